package com.stone.createinterdimensional.content.anchor;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.registry.ModTags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Measures the underside of an anchored structure and works out where it rests on the
 * destination's ground.
 */
public final class AnchorFoot {
    /** How far below a column's lowest cell the ground search goes. */
    private static final int GROUND_SEARCH = 24;

    /**
     * The shape of a structure's underside.
     *
     * @param columns the footed XZ columns as {@code {dx, dz, lowest dy}}, relative to the navigator
     * @param footDy  the lower median of the columns' lowest cells, relative to the navigator
     * @param depth   the median ground height minus the foot's height
     * @see #NONE
     */
    public record Foot(List<int[]> columns, int footDy, int depth) {
        /** No footable column. */
        public static final Foot NONE = new Foot(List.of(), 0, 0);

        /** Whether a structure was found to foot. */
        public boolean built() {
            return !columns.isEmpty();
        }
    }

    private AnchorFoot() {
    }

    /** Cells the structure's underside cuts into the ground (config). */
    public static int sink() {
        return ModConfigs.get(ModConfigs.ANCHOR_LANDING_SINK);
    }

    /** The landing skirt setting (config). */
    public static int maxSkirt() {
        return ModConfigs.get(ModConfigs.ANCHOR_LANDING_SKIRT);
    }

    /**
     * Whether a cell is natural terrain: air, replaceable, liquid, plants, leaves, snow or an
     * authored {@link ModTags#ANCHOR_OVERWRITABLE}. A block entity is never natural.
     */
    public static boolean natural(BlockState state) {
        if (state.hasBlockEntity()) {
            return false;
        }
        return state.isAir()
                || state.canBeReplaced()
                || state.getBlock() instanceof LiquidBlock
                || state.getBlock() instanceof BushBlock
                || state.is(BlockTags.LEAVES)
                || state.is(BlockTags.SNOW)
                || state.is(ModTags.ANCHOR_OVERWRITABLE);
    }

    // --- measuring ------------------------------------------------------------------------

    /** Reads the structure around the navigator and measures its footprint. */
    public static Foot analyse(ServerLevel origin, BlockPos nav, int radius) {
        // One entry per footed XZ column: {dx, dz, lowest structure cell}.
        Map<Long, int[]> lowest = new HashMap<>();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();

        AnchorChecks.forEachCell(radius, (dx, dy, dz) -> {
            p.set(nav.getX() + dx, nav.getY() + dy, nav.getZ() + dz);
            if (origin.isOutsideBuildHeight(p)) {
                return;
            }
            BlockState state = origin.getBlockState(p);
            // Only payload that is not natural terrain counts as structure.
            if (!AnchorChecks.isPayload(origin, p, state) || natural(state)) {
                return;
            }
            // The key packs dx into the high 32 bits and dz into the low 32; masking dz stops a
            // negative dz from sign-extending over dx.
            int[] column = lowest.computeIfAbsent((long) dx << 32 ^ (dz & 0xffffffffL), key -> new int[]{dx, dz, dy});
            // The array is created with the first dy seen, then lowered to the column's lowest
            // structure cell.
            column[2] = Math.min(column[2], dy);
        });

        if (lowest.isEmpty()) {
            return Foot.NONE;
        }

        List<int[]> columns = new ArrayList<>(lowest.values());
        // The lower median keeps a few overhanging columns from dragging the foot down.
        int footDy = lowerMedian(columns.stream().mapToInt(col -> col[2]).toArray());

        // The first solid cell below each column's lowest cell is its ground; columns without one
        // do not vote.
        List<Integer> grounds = new ArrayList<>();
        for (int[] col : columns) {
            for (int k = 1; k <= GROUND_SEARCH; k++) {
                p.set(nav.getX() + col[0], nav.getY() + col[2] - k, nav.getZ() + col[1]);
                // The search stops at the world floor; such a column casts no ground vote.
                if (origin.isOutsideBuildHeight(p)) {
                    break;
                }
                if (solid(origin, p)) {
                    grounds.add(p.getY());
                    break;
                }
            }
        }

        int footY = nav.getY() + footDy;
        // With no ground found in any column, the ground is taken as the cell just below the foot,
        // giving a depth of -1.
        int ground = grounds.isEmpty() ? footY - 1 : lowerMedian(grounds.stream().mapToInt(Integer::intValue).toArray());
        return new Foot(List.copyOf(columns), footDy, ground - footY);
    }

    // --- the destination's surface --------------------------------------------------------

    /**
     * The ground under the foot at the destination, for a landing at {@code [x, z]} and height
     * {@code refY}: the lower median of the ground under every foot column.
     */
    public static int groundUnder(ServerLevel dest, Foot foot, int x, int z, int refY) {
        int[] grounds = new int[foot.columns().size()];
        for (int i = 0; i < grounds.length; i++) {
            int[] col = foot.columns().get(i);
            grounds[i] = AnchorLanding.ground(dest, x + col[0], z + col[1], refY);
        }
        return lowerMedian(grounds);
    }

    /**
     * The navigator height that rests the structure on the destination's ground, sunk
     * {@link #sink} cells into it.
     */
    public static int landingNavY(ServerLevel dest, Foot foot, int x, int z, int refY) {
        // Depth and sink push the foot into the ground; with depth -1 and sink 0 the foot sits one
        // cell above the median ground.
        int footY = groundUnder(dest, foot, x, z, refY) - foot.depth() - sink();

        return footY - foot.footDy();
    }

    /** The gap between the foot and the cell above the median ground under it, at {@code landing}. */
    public static int footGap(ServerLevel dest, Foot foot, BlockPos landing) {
        int ground = groundUnder(dest, foot, landing.getX(), landing.getZ(), landing.getY());

        // Zero means the foot is exactly on top of the ground; negative means sunk into it.
        return landing.getY() + foot.footDy() - (ground + 1);
    }

    /** Whether a landing gap of {@code gap} cells counts as resting on the ground (see {@link #footGap}). */
    public static boolean onGround(int gap) {
        // Accepted gaps run from 0 down to -(sink + 1); with sink 2 that is 0 to -3.
        return gap <= 0 && gap >= -(sink() + 1);
    }

    /**
     * What a root column is built from: dirt under dirt, sandstone under sand, the ground itself
     * when it is a solid, non-falling natural block, and dirt otherwise.
     */
    public static BlockState rootMaterial(BlockState ground) {
        if (ground.is(BlockTags.DIRT)) {
            return Blocks.DIRT.defaultBlockState();
        }
        if (ground.is(BlockTags.SAND)) {
            // Red sand gets red sandstone; every other sand gets plain sandstone.
            return ground.is(Blocks.RED_SAND) ? Blocks.RED_SANDSTONE.defaultBlockState() : Blocks.SANDSTONE.defaultBlockState();
        }
        if (!(ground.getBlock() instanceof FallingBlock)
                && natural(ground)
                && !ground.is(BlockTags.LEAVES)
                && !ground.is(BlockTags.LOGS)
                && ground.isSolid()) {
            return ground;
        }
        return Blocks.DIRT.defaultBlockState();
    }

    // --- shared readings ------------------------------------------------------------------

    /** Whether {@code pos} is ground a structure may stand on. */
    static boolean solid(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.blocksMotion()
                && !state.is(BlockTags.LEAVES)
                && !state.is(Blocks.BARRIER)
                && state.getDestroySpeed(level, pos) >= 0f;
    }

    /** The median, taking the lower one of two medial values. */
    static int lowerMedian(int[] values) {
        int[] sorted = values.clone();
        Arrays.sort(sorted);
        // Index (n-1)/2 picks the lower middle: for four values, the second smallest. An empty
        // array throws.
        return sorted[(sorted.length - 1) / 2];
    }
}
