// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader {
    boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft);
    default boolean setBlock(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }
    boolean removeBlock(BlockPos pos, boolean isMoving);
    boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity, int recursionLeft);
    default boolean destroyBlock(BlockPos pos, boolean dropBlock) { return destroyBlock(pos, dropBlock, null); }
    default boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity) { return destroyBlock(pos, dropBlock, entity, 512); }
    boolean addFreshEntity(Entity entity);
    @Nullable MinecraftServer getServer();
    RandomSource getRandom();
    long getGameTime();
    void blockUpdated(BlockPos pos, Block block);

    /** The block at pos recomputes its state against its changed neighbour (the game's shape update). */
    default void neighborShapeChanged(Direction direction, BlockState neighborState, BlockPos pos, BlockPos neighborPos, int flags, int recursionLeft) {
        // The shape update runs at once on the call stack, unlike the game, where this goes
        // through the level's neighbour updater, which can queue it.
        BlockState old = getBlockState(pos);
        BlockState updated = old.updateShape(direction, neighborState, this, pos, neighborPos);
        Block.updateOrDestroy(old, updated, this, pos, flags, recursionLeft - 1);
    }
}
