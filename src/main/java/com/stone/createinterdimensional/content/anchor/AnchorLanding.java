package com.stone.createinterdimensional.content.anchor;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.barrier.BarrierRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public final class AnchorLanding {
    /**
     * Candidates lie on a grid this many blocks apart, so a radius of 16 gives 4 steps each way
     * and at most 81 grid points before the disc cut.
     */
    private static final int STEP = 4;
    private static final int RING_POINTS = 8;
    /**
     * Only this many candidates reach the full AnchorChecks pass; after that the search gives up
     * even if grid points remain, bounding its cost.
     */
    private static final int FULL_CHECKS = 12;

    /**
     * landing is null when nothing fit; notLoaded is true only when loading was not allowed and
     * the destination area was not loaded yet.
     */
    public record Result(@Nullable BlockPos landing, boolean notLoaded) {
    }

    /** A summary of the last search: where it landed, or why every candidate was rejected. */
    public static volatile String lastSummary = "";

    private AnchorLanding() {
    }

    /** How far around the typed spot a landing is searched for. */
    public static int searchRadius() {
        return ModConfigs.get(ModConfigs.ANCHOR_SAFE_SEARCH_RADIUS);
    }

    /** How far out the area must be loaded for a search: the search plus the anchor plus a margin. */
    public static int areaRadius(int anchorRadius) {
        // The 3-block margin covers the ring that groundAround and wetAround sample 2 blocks
        // outside the sphere, plus one more.
        return searchRadius() + anchorRadius + 3;
    }

    public static Result find(ServerLevel origin, BlockPos originNav, ServerLevel dest,
                              BlockPos anchored, int anchorRadius, boolean waterOk,
                              @Nullable UUID owner, boolean allowLoad) {
        return find(origin, originNav, dest, anchored, anchorRadius, waterOk, owner, allowLoad,
                AnchorFoot.analyse(origin, originNav, anchorRadius));
    }

    /**
     * When the foot was built, every candidate is placed by how that base fits on the ground
     * there; otherwise the nav keeps its height above the median ground around it.
     */
    public static Result find(ServerLevel origin, BlockPos originNav, ServerLevel dest,
                              BlockPos anchored, int anchorRadius, boolean waterOk,
                              @Nullable UUID owner, boolean allowLoad, AnchorFoot.Foot foot) {
        int area = areaRadius(anchorRadius);
        // Without permission to load, the search stops at once rather than reading unloaded
        // chunks, and the caller learns why from notLoaded.
        if (allowLoad) {
            AnchorChecks.loadChunks(dest, anchored, area);
        } else if (!AnchorChecks.chunksLoaded(dest, anchored, area)) {
            return new Result(null, true);
        }

        // What the travel must keep: the player's stance relative to the ground, and
        // whether the ground around the sphere at home was under fluid.
        int originGround = groundAround(origin, originNav.getX(), originNav.getZ(),
                anchorRadius, originNav.getY());
        // Height of the nav above the median ground at home, e.g. nav at y=70 over ground 64 gives
        // 6, which is reused at each candidate when no foot was built.
        int height = originNav.getY() - originGround;
        boolean originWet = wetAround(origin, originNav.getX(), originNav.getZ(),
                anchorRadius, originGround, originNav.getY());
        // Overlap is only possible in the same dimension, so only then is distance to the origin
        // checked.
        boolean sameDimension = origin.dimension() == dest.dimension();

        int world = 0;
        int overlap = 0;
        int wet = 0;
        int barrier = 0;
        int solid = 0;
        int blocked = 0;
        int checked = 0;
        AnchorChecks.Result lastFail = null;
        double maxSolid = ModConfigs.get(ModConfigs.ANCHOR_SAFE_MAX_SOLID);

        // Grid points every STEP blocks within the search radius, nearest to the typed spot first.
        List<int[]> offsets = new ArrayList<>();
        // Integer division drops any remainder, so a radius of 18 still uses 4 steps of 4 blocks.
        int steps = searchRadius() / STEP;
        for (int i = -steps; i <= steps; i++) {
            for (int j = -steps; j <= steps; j++) {
                // Keeps only points inside the search disc, comparing squared distances to avoid a
                // square root.
                if ((i * i + j * j) * STEP * STEP <= searchRadius() * searchRadius()) {
                    offsets.add(new int[]{i * STEP, j * STEP});
                }
            }
        }
        // Stable sort by squared distance, so the first acceptable candidate is the one nearest
        // the typed spot.
        offsets.sort(Comparator.comparingInt(p -> p[0] * p[0] + p[1] * p[1]));
        outer:
        for (int[] offset : offsets) {
            int tx = anchored.getX() + offset[0];
            int tz = anchored.getZ() + offset[1];
            int groundY;
            BlockPos feet;
            if (foot.built()) {
                groundY = AnchorFoot.groundUnder(dest, foot, tx, tz, anchored.getY());
                feet = new BlockPos(tx, AnchorFoot.landingNavY(dest, foot, tx, tz, anchored.getY()), tz);
            } else {
                groundY = groundAround(dest, tx, tz, anchorRadius, anchored.getY());
                feet = new BlockPos(tx, groundY + height, tz);
            }

            // The whole sphere must fit in the build height, from feet minus radius up to, but not
            // including, the max build height.
            if (feet.getY() - anchorRadius < dest.getMinBuildHeight()
                    || feet.getY() + anchorRadius >= dest.getMaxBuildHeight()) {
                world++;
                continue;
            }
            // Rejects spots where the two spheres would touch: centres must be at least 2r+1
            // apart, e.g. 11 blocks for radius 5.
            if (sameDimension
                    && originNav.distSqr(feet) < (2.0 * anchorRadius + 1) * (2.0 * anchorRadius + 1)) {
                overlap++;
                continue;
            }
            // Dry ground at home may not land on wet ground; wet ground at home may land anywhere.
            if (!originWet && wetAround(dest, tx, tz, anchorRadius, groundY, anchored.getY())) {
                wet++;
                continue;
            }
            if (BarrierRegistry.blocksAnchor(dest, feet.getCenter(), anchorRadius)) {
                barrier++;
                continue;
            }
            // The cheap filters above run first so the costly full check runs on as few candidates
            // as possible.
            if (solidShare(dest, feet, anchorRadius, groundY) > maxSolid) {
                solid++;
                continue;
            }
            // The counter is bumped before comparing, so exactly FULL_CHECKS full checks run, and
            // the next candidate that would need one ends the search.
            if (checked++ >= FULL_CHECKS) {
                break outer;
            }
            // The final false is passed through unchanged; its meaning lies in AnchorChecks.
            AnchorChecks.Result result = AnchorChecks.check(origin, originNav, dest, feet,
                    anchorRadius, waterOk, owner, false);
            if (result.ok()) {
                lastSummary = "found " + feet + " after " + Arrays.toString(
                        new int[]{world, overlap, wet, barrier, solid, blocked});
                return new Result(feet, false);
            }
            blocked++;
            lastFail = result;
        }
        // The summary counts each rejection reason in order; blocked counts candidates that failed
        // the full check.
        lastSummary = "none of " + offsets.size() + " (world, overlap, wet, barrier, solid, checks) "
                + Arrays.toString(new int[]{world, overlap, wet, barrier, solid, blocked})
                + "; origin ground " + originGround + ", height " + height
                + ", foot " + foot.footDy() + " depth " + foot.depth()
                + " over " + foot.columns().size() + " columns; last check " + lastFail;
        return new Result(null, false);
    }

    /**
     * The highest solid block at (x, z): searched down from the ocean-floor heightmap, or,
     * in a dimension with a ceiling, from refY after climbing up to 32 blocks out of solid ground.
     */
    public static int ground(ServerLevel level, int x, int z, int refY) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int y;
        // In a dimension with a ceiling the heightmap would find the roof, so the search starts
        // from refY instead.
        if (level.dimensionType().hasCeiling()) {
            // No sky to read a surface from: climb out of whatever is overhead instead.
            y = Math.min(refY, level.getMaxBuildHeight() - 1);
            // Climbs at most 32 blocks; if still inside solid ground, the downward scan starts
            // from there.
            for (int i = 0; i < 32 && solid(level, cursor.set(x, y, z)); i++) {
                y++;
            }
        } else {
            // OCEAN_FLOOR counts the top motion-blocking block, ignoring fluids, and returns the y
            // above it, hence the minus one.
            y = level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z) - 1;
        }
        // Stops at the minimum build height even if nothing solid is found, so an empty column
        // returns that height.
        while (y > level.getMinBuildHeight() && !solid(level, cursor.set(x, y, z))) {
            y--;
        }
        return y;
    }

    private static boolean solid(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Leaves, barriers and unbreakable blocks, whose destroy speed is negative, are not
        // counted as ground.
        return state.blocksMotion()
                && !state.is(BlockTags.LEAVES)
                && !state.is(Blocks.BARRIER)
                && state.getDestroySpeed(level, pos) >= 0;
    }

    /** The median solid-ground y on a ring just outside the disc, reading around outliers such as a cliff edge. */
    public static int groundAround(ServerLevel level, int cx, int cz, int radius, int refY) {
        int[] ys = new int[RING_POINTS];
        // The ring lies 2 blocks outside the sphere's radius so the sphere's own blocks do not
        // count as ground.
        double ring = radius + 2;
        for (int k = 0; k < RING_POINTS; k++) {
            double angle = Math.PI * 2 * k / RING_POINTS;
            int x = cx + (int) Math.round(ring * Math.cos(angle));
            int z = cz + (int) Math.round(ring * Math.sin(angle));
            ys[k] = ground(level, x, z, refY);
        }
        Arrays.sort(ys);
        // With 8 points this averages the 4th and 5th sorted values, e.g. 62,63,64,64,65,65,70,90
        // gives (64+65)/2 = 64, so one cliff edge or pit does not shift the result.
        return (ys[RING_POINTS / 2 - 1] + ys[RING_POINTS / 2]) / 2;
    }

    /** Whether most of the ring points just outside the disc, plus its centre, have fluid right above the ground. */
    private static boolean wetAround(ServerLevel level, int cx, int cz, int radius, int groundY, int refY) {
        int wet = 0;
        double ring = radius + 2;
        // Runs RING_POINTS+1 times; the last pass, k == RING_POINTS, samples the centre itself.
        for (int k = 0; k <= RING_POINTS; k++) {
            int x = cx;
            int z = cz;
            if (k < RING_POINTS) {
                double angle = Math.PI * 2 * k / RING_POINTS;
                x = cx + (int) Math.round(ring * Math.cos(angle));
                z = cz + (int) Math.round(ring * Math.sin(angle));
            }
            if (!level.getFluidState(new BlockPos(x, ground(level, x, z, refY) + 1, z)).isEmpty()) {
                wet++;
            }
        }
        // A strict majority of the 9 samples: at least 5 wet.
        return wet * 2 > RING_POINTS + 1;
    }

    /**
     * The buried share of the sphere's cells above groundY, by column: the solid part is
     * where the column's own ground comes up through it. Every second column is sampled.
     */
    static double solidShare(ServerLevel level, BlockPos center, int radius, int groundY) {
        long total = 0;
        long solid = 0;
        // Every second column only, which cuts ground lookups about fourfold.
        for (int dx = -radius; dx <= radius; dx += 2) {
            for (int dz = -radius; dz <= radius; dz += 2) {
                int rSq = dx * dx + dz * dz;
                if (rSq > radius * radius) {
                    continue;
                }
                // Half-height of the sphere in this column, e.g. radius 5 at dx=3, dz=0 gives
                // floor(sqrt(16)) = 4.
                int half = (int) Math.floor(Math.sqrt((double) radius * radius - rSq));
                int top = center.getY() + half;
                // Cells at or below groundY are not counted; they are the expected floor, not
                // burial.
                int bottom = Math.max(groundY + 1, center.getY() - half);
                if (top < bottom) {
                    continue;
                }
                total += top - bottom + 1;
                int ground = ground(level, center.getX() + dx, center.getZ() + dz, center.getY());
                // Counts cells from bottom up to this column's own ground; a column whose ground
                // lies below bottom counts none.
                solid += Math.max(0, Math.min(top, ground) - bottom + 1);
            }
        }
        // With no cells above groundY the share is 0, so the candidate passes this filter.
        return total == 0 ? 0 : (double) solid / total;
    }
}
