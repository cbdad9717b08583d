// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.world.level;

import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter extends LevelHeightAccessor {
    @Nullable BlockEntity getBlockEntity(BlockPos pos);
    BlockState getBlockState(BlockPos pos);
    FluidState getFluidState(BlockPos pos);

    @SuppressWarnings("unchecked")
    default <T extends BlockEntity> Optional<T> getBlockEntity(BlockPos pos, BlockEntityType<T> type) {
        BlockEntity be = getBlockEntity(pos);
        return be != null && be.getType() == type ? Optional.of((T) be) : Optional.empty();
    }

    /** Walks the blocks along the segment in order and returns the first hit on a block's (or fluid's) shape. */
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        Vec3 d = from.subtract(to);
        BlockHitResult miss = BlockHitResult.miss(to, Direction.getNearest(d.x, d.y, d.z), BlockPos.containing(to.x, to.y, to.z));
        if (from.equals(to)) return miss;
        double ex = to.x + (to.x - from.x) * 1e-7, ey = to.y + (to.y - from.y) * 1e-7, ez = to.z + (to.z - from.z) * 1e-7;
        double sx = from.x + (from.x - to.x) * 1e-7, sy = from.y + (from.y - to.y) * 1e-7, sz = from.z + (from.z - to.z) * 1e-7;
        int x = Mth.floor(sx), y = Mth.floor(sy), z = Mth.floor(sz);
        double dx = ex - sx, dy = ey - sy, dz = ez - sz;
        int stepX = dx > 0 ? 1 : dx < 0 ? -1 : 0, stepY = dy > 0 ? 1 : dy < 0 ? -1 : 0, stepZ = dz > 0 ? 1 : dz < 0 ? -1 : 0;
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : stepX / dx, tDeltaY = stepY == 0 ? Double.MAX_VALUE : stepY / dy, tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : stepZ / dz;
        double tMaxX = tDeltaX * (stepX > 0 ? 1 - (sx - Math.floor(sx)) : sx - Math.floor(sx));
        double tMaxY = tDeltaY * (stepY > 0 ? 1 - (sy - Math.floor(sy)) : sy - Math.floor(sy));
        double tMaxZ = tDeltaZ * (stepZ > 0 ? 1 - (sz - Math.floor(sz)) : sz - Math.floor(sz));
        while (true) {
            BlockHitResult hit = clipAt(context, new BlockPos(x, y, z));
            if (hit != null) return hit;
            if (tMaxX > 1 && tMaxY > 1 && tMaxZ > 1) return miss;
            if (tMaxX < tMaxY) {
                if (tMaxX < tMaxZ) { x += stepX; tMaxX += tDeltaX; } else { z += stepZ; tMaxZ += tDeltaZ; }
            } else if (tMaxY < tMaxZ) { y += stepY; tMaxY += tDeltaY; } else { z += stepZ; tMaxZ += tDeltaZ; }
        }
    }

    /** The nearer of the block-shape hit and the fluid-shape hit at one position, or null. */
    @Nullable
    private BlockHitResult clipAt(ClipContext context, BlockPos pos) {
        BlockState state = getBlockState(pos);
        FluidState fluid = getFluidState(pos);
        Vec3 from = context.getFrom(), to = context.getTo();
        // The block hit is the plain shape clip here; the game's clip also passes it through
        // clipWithInteractionOverride, which can take the hit face from the block's interaction
        // shape.
        BlockHitResult block = context.getBlockShape(state, this, pos).clip(from, to, pos);
        BlockHitResult liquid = context.getFluidShape(fluid, this, pos).clip(from, to, pos);
        if (block == null) return liquid;
        if (liquid == null) return block;
        return from.distanceToSqr(block.getLocation()) <= from.distanceToSqr(liquid.getLocation()) ? block : liquid;
    }
}
