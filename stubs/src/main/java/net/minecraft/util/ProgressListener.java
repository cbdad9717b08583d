// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.util;

/** Told how a long task (a save) goes; nothing here listens. */
public interface ProgressListener {
}
