// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.BlockGetter;

/** Every chunk counts as loaded here. */
public abstract class ChunkSource implements AutoCloseable {
    public abstract BlockGetter getLevel();
    public boolean hasChunk(int x, int z) { return true; }
    @Override public void close() {}
}
