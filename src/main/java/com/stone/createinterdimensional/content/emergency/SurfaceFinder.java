package com.stone.createinterdimensional.content.emergency;

import com.stone.createinterdimensional.content.portal.PortalPlacement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Terrain discovery for landing spots: given target coordinates, where is there ground to land on?
 *
 * <p><b>No-ceiling dimensions</b>: each column is scanned downward from one block above the
 * motion-blocking-no-leaves heightmap to just above the minimum build height.
 *
 * <p><b>Ceiling dimensions</b>: each column is scanned outward from the reference height, alternating
 * up and down (or only up), at most {@link #CEILING_SEARCH} blocks each way and never above the
 * logical roof.
 *
 * <p>Columns are tried nearest-first within the given radius.
 */
public final class SurfaceFinder {

    /** Vertical reach of a ceiling-dimension column scan, in blocks each way from the reference height. */
    private static final int CEILING_SEARCH = 96;

    private SurfaceFinder() {}

    /**
     * The first landable spot within {@code radius} columns of {@code x, z}, or empty for the caller to
     * fail gracefully. See {@link #isLandable(ServerLevel, BlockPos)}.
     */
    public static Optional<BlockPos> find(ServerLevel level, int x, int z, int refY, boolean aboveOnly, int radius) {
        return find(level, x, z, refY, aboveOnly, radius, pos -> isLandable(level, pos));
    }

    /** A fitted portal spot, found with the same column search scanning upward only. */
    public static Optional<Vec3> findPortalSpot(ServerLevel level, int x, int z, int refY, int radius, Direction facing) {
        // The fit runs twice: once to accept the column, then again to get the fitted position.
        return find(level, x, z, refY, true, radius, pos -> PortalPlacement.fit(level, pos, facing, true, 1).isPresent())
                .flatMap(pos -> PortalPlacement.fit(level, pos, facing, true, 1));
    }

    private static Optional<BlockPos> find(ServerLevel level, int x, int z, int refY, boolean aboveOnly, int radius, Predicate<BlockPos> ok) {
        // The first column with a spot wins, so nearer columns always come first.
        for (int[] offset : columns(radius)) {
            Optional<BlockPos> spot = inColumn(level, x + offset[0], z + offset[1], refY, aboveOnly, ok);
            if (spot.isPresent()) {
                return spot;
            }
        }
        return Optional.empty();
    }

    private static Optional<BlockPos> inColumn(
            ServerLevel level, int x, int z, int refY, boolean aboveOnly, Predicate<BlockPos> ok) {
        int min = level.getMinBuildHeight() + 1;
        if (!level.dimensionType().hasCeiling()) {
            // Starting one block above the heightmap lets the scan take the top surface before any
            // cave beneath it.
            int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            for (int y = top + 1; y >= min; y--) {
                BlockPos pos = new BlockPos(x, y, z);
                if (ok.test(pos)) {
                    return Optional.of(pos);
                }
            }
            return Optional.empty();
        }
        // Two below the logical top keeps the scan under the roof layer.
        int roof = level.getMinBuildHeight() + level.getLogicalHeight() - 2;
        // The reference height is pulled into the range from min to roof before the scan starts.
        int start = Math.max(min, Math.min(refY, roof));
        // Each step tries above before below, so at equal distance upward wins; aboveOnly never
        // tries the start height.
        for (int d = aboveOnly ? 1 : 0; d <= CEILING_SEARCH; d++) {
            if (start + d <= roof && ok.test(new BlockPos(x, start + d, z))) {
                return Optional.of(new BlockPos(x, start + d, z));
            }
            // The check d > 0 keeps the start height from being tested twice.
            if (!aboveOnly && d > 0 && start - d >= min && ok.test(new BlockPos(x, start - d, z))) {
                return Optional.of(new BlockPos(x, start - d, z));
            }
        }
        return Optional.empty();
    }

    /**
     * A random landable spot in the nearest column (within {@code radius}) that has any, picked uniformly
     * among that column's landable heights.
     */
    public static Optional<BlockPos> randomSpot(ServerLevel level, int x, int z, int radius, RandomSource random) {
        int min = level.getMinBuildHeight() + 1;
        for (int[] offset : columns(radius)) {
            int cx = x + offset[0];
            int cz = z + offset[1];
            int top = level.dimensionType().hasCeiling()
                    ? level.getMinBuildHeight() + level.getLogicalHeight() - 2
                    : level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, cx, cz) + 1;
            List<BlockPos> spots = new ArrayList<>();
            // Scans the whole column upward so the pick is uniform, which costs a check for every
            // height.
            for (int y = min; y <= top; y++) {
                BlockPos pos = new BlockPos(cx, y, cz);
                if (isLandable(level, pos)) {
                    spots.add(pos);
                }
            }
            if (!spots.isEmpty()) {
                return Optional.of(spots.get(random.nextInt(spots.size())));
            }
        }
        return Optional.empty();
    }

    /**
     * A spot is landable when it is passable ({@link PortalPlacement#isPassable}) and has ground below
     * ({@link PortalPlacement#hasGround}) or water directly below.
     */
    public static boolean isLandable(ServerLevel level, BlockPos pos) {
        if (!PortalPlacement.isPassable(level, pos)) {
            return false;
        }
        // Water directly below counts as something to land on even without solid ground.
        return PortalPlacement.hasGround(level, pos) || level.getFluidState(pos.below()).is(FluidTags.WATER);
    }

    /** All column offsets within the square of {@code radius}, sorted from the centre outward. */
    private static List<int[]> columns(int radius) {
        List<int[]> list = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                list.add(new int[] {dx, dz});
            }
        }
        // Distance is squared Euclidean, so the corners of the square come last; columns at equal
        // distance stay in generation order because List.sort is stable.
        list.sort(Comparator.comparingInt(o -> o[0] * o[0] + o[1] * o[1]));
        return list;
    }
}
