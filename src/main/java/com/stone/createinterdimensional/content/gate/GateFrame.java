package com.stone.createinterdimensional.content.gate;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The 5x5 frame around a gate plane. The ring is Portal Frame, the four
 * corners are Portal Emitters, and the controller takes the place of one
 * non-corner ring block. The 3x3 opening inside must have no collision shape
 * and no fluid.
 */
public final class GateFrame {
    /**
     * Frame side length; ring slots are those with u or v equal to 0 or SIZE - 1, so the opening
     * is the 3x3 block inside.
     */
    public static final int SIZE = 5;

    /** Corners, as plane coordinates over (0..4, 0..4) from the bottom-left. */
    public enum Corner {
        /**
         * The ordinal order here fixes the index of each corner in Result.emitters, so reordering
         * the constants reorders that array.
         */
        TOP_LEFT(0, 4), TOP_RIGHT(4, 4), BOTTOM_LEFT(0, 0), BOTTOM_RIGHT(4, 0);

        public final int u, v;

        Corner(int u, int v) {
            this.u = u;
            this.v = v;
        }
    }

    /**
     * A plane found by {@link #check}: the position of plane coordinate (0, 0),
     * its axes, the frame positions that still need a block, the opening
     * positions that are obstructed, and the emitter positions by corner.
     */
    public record Result(BlockPos origin, Direction right, Direction up,
                         List<BlockPos> missing, List<BlockPos> blocked,
                         BlockPos[] emitters) {
        public boolean isComplete() {
            return missing.isEmpty();
        }

        /** Nothing blocks the opening. */
        public boolean isOpeningClear() {
            return blocked.isEmpty();
        }

        public BlockPos center() {
            // Plane coordinate (2, 2), the middle of the 3x3 opening, two steps along each axis
            // from the origin.
            return origin.relative(right, 2).relative(up, 2);
        }

        public boolean flat() {
            // A vertical plane always has UP as its up axis, so any other up axis means the plane
            // lies flat.
            return up.getAxis() != Direction.Axis.Y;
        }
    }

    private GateFrame() {
    }

    /** The horizontal in-plane axis of a vertical gate whose controller faces {@code facing}. */
    public static Direction right(Direction facing) {
        // Counter-clockwise of the facing, so a controller facing north gives west as the right
        // axis.
        return facing.getCounterClockWise();
    }

    /**
     * The controller's plane as a right/up pair: a vertical plane when the
     * controller faces horizontally, otherwise a flat plane laid out along
     * its LAYOUT direction.
     */
    public static Direction[] axes(BlockState controller) {
        Direction facing = controller.getValue(PortalControllerBlock.FACING);
        // A horizontal facing always gives a vertical plane; only UP or DOWN facings read LAYOUT.
        if (facing.getAxis() != Direction.Axis.Y)
            return new Direction[]{right(facing), Direction.UP};
        Direction look = controller.getValue(PortalControllerBlock.LAYOUT);
        // Flat plane: up runs along LAYOUT and right is its clockwise turn, so LAYOUT north gives
        // right east and up north.
        return new Direction[]{look.getClockWise(), look};
    }

    /**
     * Another facing of the controller under which the frame around it is
     * complete, or null when the current state is already complete or no
     * candidate is.
     */
    @Nullable
    public static BlockState reoriented(Level level, BlockPos controller, BlockState state) {
        // Returns null at once when the current state already fits, so a complete frame is never
        // reoriented.
        if (check(level, controller, state).isComplete())
            return null;
        Direction look = state.getValue(PortalControllerBlock.LAYOUT);
        // Candidates are tried in this order and the first complete one wins: flat, then two
        // vertical facings derived from LAYOUT.
        BlockState[] candidates = {
                state.setValue(PortalControllerBlock.FACING, Direction.UP),
                state.setValue(PortalControllerBlock.FACING, look.getOpposite()),
                state.setValue(PortalControllerBlock.FACING, look.getClockWise())};
        for (BlockState candidate : candidates)
            if (!candidate.equals(state) && check(level, controller, candidate).isComplete())
                return candidate;
        return null;
    }

    /** @see #check(Level, BlockPos, Direction, Direction) */
    public static Result check(Level level, BlockPos controller, BlockState state) {
        Direction[] axes = axes(state);
        return check(level, controller, axes[0], axes[1]);
    }

    /** Assumes a vertical plane in front of a horizontal facing. */
    public static Result check(Level level, BlockPos controller, Direction facing) {
        return check(level, controller, right(facing), Direction.UP);
    }

    /**
     * The best fit for the controller at {@code controller} in the plane
     * spanned by {@code right} and {@code up}: of every non-corner ring slot
     * the controller could occupy, the one with the fewest missing frame
     * blocks, ties broken by fewer obstructed opening positions.
     */
    public static Result check(Level level, BlockPos controller, Direction right, Direction up) {
        Result best = null;
        // Tries the controller in each of the 12 non-corner ring slots; origin is moved back so
        // that slot lands on the controller.
        for (int cv = 0; cv < SIZE; cv++) for (int cu = 0; cu < SIZE; cu++) {
            if (!isRing(cu, cv) || isCorner(cu, cv)) continue;
            BlockPos origin = controller.relative(right, -cu).relative(up, -cv);
            Result result = evaluate(level, origin, right, up, controller);
            // Strict comparisons keep the earliest slot on a full tie, so the scan order (v outer,
            // u inner) breaks ties.
            if (best == null
                    || result.missing.size() < best.missing.size()
                    || result.missing.size() == best.missing.size() && result.blocked.size() < best.blocked.size())
                best = result;
        }
        // Never null, because the loop always visits at least one ring slot.
        return best;
    }

    private static Result evaluate(Level level, BlockPos origin, Direction right, Direction up, BlockPos controller) {
        List<BlockPos> missing = new ArrayList<>();
        List<BlockPos> blocked = new ArrayList<>();
        for (int u = 0; u < SIZE; u++) for (int v = 0; v < SIZE; v++) {
            BlockPos pos = at(origin, right, up, u, v);
            BlockState state = level.getBlockState(pos);
            if (!isRing(u, v)) {
                // Any collision shape, not just full solidity, obstructs the
                // opening, and so does any fluid.
                if (!state.getCollisionShape(level, pos).isEmpty() || !state.getFluidState().isEmpty())
                    blocked.add(pos);
            } else if (!pos.equals(controller) && (isCorner(u, v)
                    ? !(state.getBlock() instanceof PortalEmitterBlock)
                    : !(state.getBlock() instanceof PortalFrameBlock)))
                missing.add(pos);
        }
        // Emitter positions are filled from the geometry even when those corners are missing
        // emitters.
        BlockPos[] emitters = new BlockPos[Corner.values().length];
        for (Corner corner : Corner.values())
            emitters[corner.ordinal()] = at(origin, right, up, corner.u, corner.v);
        return new Result(origin, right, up, missing, blocked, emitters);
    }

    private static boolean isRing(int u, int v) {
        return u == 0 || v == 0 || u == SIZE - 1 || v == SIZE - 1;
    }

    private static boolean isCorner(int u, int v) {
        return (u == 0 || u == SIZE - 1) && (v == 0 || v == SIZE - 1);
    }

    public static BlockPos at(BlockPos origin, Direction right, Direction up, int u, int v) {
        return origin.relative(right, u).relative(up, v);
    }

    public static BlockState orientEmitter(BlockState state, Corner corner, Direction right, Direction up) {
        // Each emitter points inward along both axes: a corner at u = 0 faces right, one at u = 4
        // faces left.
        Direction alongU = corner.u == 0 ? right : right.getOpposite();
        Direction alongV = corner.v == 0 ? up : up.getOpposite();
        return state.setValue(PortalEmitterBlock.INWARD_H, alongU)
                .setValue(PortalEmitterBlock.INWARD_V, alongV);
    }

    /**
     * The full ring in a fixed order (along the bottom edge, up the right
     * side, back along the top, down the left side), so adjacent entries are
     * adjacent blocks.
     */
    public static List<BlockPos> ringInOrder(Result result) {
        List<BlockPos> ring = new ArrayList<>();
        // Yields 16 positions with no repeats; each loop starts one step past the previous corner
        // so corners appear once.
        for (int u = 0; u < SIZE; u++) ring.add(at(result.origin, result.right, result.up, u, 0));
        for (int v = 1; v < SIZE; v++) ring.add(at(result.origin, result.right, result.up, SIZE - 1, v));
        for (int u = SIZE - 2; u >= 0; u--) ring.add(at(result.origin, result.right, result.up, u, SIZE - 1));
        for (int v = SIZE - 2; v >= 1; v--) ring.add(at(result.origin, result.right, result.up, 0, v));
        return ring;
    }
}
