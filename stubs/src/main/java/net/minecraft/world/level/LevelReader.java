// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockAndTintGetter {
    ChunkAccess getChunk(int x, int z);
    boolean hasChunk(int x, int z);
    boolean isClientSide();
    DimensionType dimensionType();
    RegistryAccess registryAccess();

    default ChunkAccess getChunk(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    @Override default int getMinBuildHeight() { return dimensionType().minY(); }
    @Override default int getHeight() { return dimensionType().height(); }

    /** The first y above the column's highest block that the heightmap type counts, found by scanning down. */
    default int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--)
            if (type.isOpaque().test(getBlockState(pos.set(x, y, z)))) return y + 1;
        return getMinBuildHeight();
    }
}
