// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Where a command's feedback goes (a player's chat, the server console). */
public interface CommandSource {
    /**
     * Unlike the game's, this NULL accepts all feedback.
     */
    CommandSource NULL = message -> {};

    void sendSystemMessage(Component message);
    default boolean acceptsSuccess() { return true; }
    default boolean acceptsFailure() { return true; }
    default boolean shouldInformAdmins() { return true; }
}
