// Stand-in for Brigadier 1.3: only what this mod calls; not the real code.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** The outcome of parsing: the context to run, or the error that stopped the parse. */
public class ParseResults<S> {
    /**
     * Null on failure; Brigadier keeps a partial builder.
     */
    private final CommandContext<S> context;
    private final CommandSyntaxException exception;

    public ParseResults(CommandContext<S> context, CommandSyntaxException exception) { this.context = context; this.exception = exception; }

    public CommandContext<S> getContext() { return context; }
    public CommandSyntaxException getException() { return exception; }
}
