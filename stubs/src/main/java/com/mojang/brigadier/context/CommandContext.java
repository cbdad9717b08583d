// Stand-in for Brigadier 1.3: only what this mod calls; not the real code.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import java.util.Map;

/** What a command runs with: its source, the typed input and the parsed arguments by name. */
public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;
    private final Command<S> command;

    public CommandContext(S source, String input, Map<String, Object> arguments, Command<S> command) {
        this.source = source; this.input = input; this.arguments = arguments; this.command = command;
    }

    public S getSource() { return source; }
    public String getInput() { return input; }
    public Command<S> getCommand() { return command; }
    public <V> V getArgument(String name, Class<V> clazz) {
        Object v = arguments.get(name);
        if (v == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        // Primitive classes skip the type check; Brigadier compares with the wrapper type.
        if (clazz.isInstance(v) || clazz.isPrimitive()) {
            @SuppressWarnings("unchecked") V out = (V) v;
            return out;
        }
        throw new IllegalArgumentException("Argument '" + name + "' is defined as " + v.getClass().getSimpleName() + ", not " + clazz);
    }
}
