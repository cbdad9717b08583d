// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.network.chat;

/** What a component itself says, before its siblings: plain text or a translation key. */
public interface ComponentContents {
    /** The text this content stands for, in the current language. */
    String resolve();
}
