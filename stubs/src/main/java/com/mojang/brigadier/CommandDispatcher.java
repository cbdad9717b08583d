// Stand-in for Brigadier 1.3: only what this mod calls; not the real code.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The command tree: parses typed input against the nodes the source may use and runs the command reached. */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root;

    public CommandDispatcher() { this(new RootCommandNode<>()); }
    public CommandDispatcher(RootCommandNode<S> root) { this.root = root; }

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getException() != null) throw parse.getException();
        CommandContext<S> ctx = parse.getContext();
        return ctx.getCommand().run(ctx);
    }

    public ParseResults<S> parse(String input, S source) {
        StringReader reader = new StringReader(input);
        try {
            return new ParseResults<>(walk(root, reader, source, new LinkedHashMap<>()), null);
        } catch (CommandSyntaxException e) {
            return new ParseResults<>(null, e);
        }
    }

    private CommandContext<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args) throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node.getCommand() == null) throw fail("Unknown or incomplete command", reader);
            return new CommandContext<>(source, reader.getString(), args, node.getCommand());
        }
        if (node != root) {
            if (reader.peek() != ' ') throw fail("Expected whitespace to end one argument, but found trailing data", reader);
            reader.skip();
        }
        int start = reader.getCursor();
        // literals are tried before arguments
        List<CommandNode<S>> order = new ArrayList<>();
        for (CommandNode<S> c : node.getChildren()) if (c instanceof LiteralCommandNode) order.add(c);
        for (CommandNode<S> c : node.getChildren()) if (!(c instanceof LiteralCommandNode)) order.add(c);
        CommandSyntaxException best = null;
        // When a literal matches but the input under it then fails, this loop goes on to try the
        // argument siblings; in Brigadier a literal that matches the next word is the only child
        // followed, so its argument siblings are never tried.
        for (CommandNode<S> child : order) {
            if (!child.canUse(source)) continue;
            Map<String, Object> childArgs = new LinkedHashMap<>(args);
            try {
                child.parse(reader, childArgs);
                return walk(child, reader, source, childArgs);
            } catch (CommandSyntaxException e) {
                // a literal that does not match is not an error of its own; deeper errors win
                boolean mismatch = child instanceof LiteralCommandNode && e.getCursor() == start;
                if (!mismatch && (best == null || e.getCursor() > best.getCursor())) best = e;
                reader.setCursor(start);
            }
        }
        if (best != null) throw best;
        throw fail("Unknown or incomplete command", reader);
    }

    private static CommandSyntaxException fail(String message, StringReader reader) {
        return new SimpleCommandExceptionType(new LiteralMessage(message)).createWithContext(reader);
    }
}
