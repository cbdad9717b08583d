package com.stone.createinterdimensional.content.anchor;

import com.mojang.authlib.GameProfile;
import com.simibubi.create.AllTags;
import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.barrier.BarrierRegistry;
import com.stone.createinterdimensional.registry.ModTags;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Validation for the dimensional anchor. It never places, moves or breaks a block.
 *
 * <p>{@link Problem#PROTECTED} is decided by posting break and place events for an actor standing
 * in for the owner; it is only asked on a final check with an owner given.
 */
public final class AnchorChecks {

    /** Why an anchor will not form. */
    public enum Problem {
        /** {@link ModConfigs#ANCHOR_ENABLED} is off. */
        DISABLED,
        /** No destination has been addressed. */
        NO_DESTINATION,
        /** The destination level could not be resolved or its dimension is blacklisted. */
        BAD_DIMENSION,
        /** A blue anchor asked to cross dimensions, which it cannot do. */
        BLUE_CROSS_DIMENSION,
        /** Source and target zones overlap. */
        OVERLAP,
        /** The destination zone extends outside the world's build height. */
        OUT_OF_WORLD,
        /** A barrier blocks the anchor at the origin. */
        BARRIER_ORIGIN,
        /** A barrier blocks the anchor at the destination. */
        BARRIER_DESTINATION,
        /** One or more destination cells are occupied by something that cannot be replaced. */
        CONFLICTS,
        /** A permission check refused breaking at the origin or placing at the destination. */
        PROTECTED,
        /** A needed chunk is not loaded, and loading is not allowed at this point. */
        NOT_LOADED,
        /** The destination offers no place to land. */
        NO_LANDING
    }

    /**
     * The outcome of one validation.
     *
     * @param problems      every reason the anchor will not form; empty means {@link #ok()}
     * @param conflictCount how many destination cells cannot be overwritten
     * @param conflicts     up to {@link #LISTED_CONFLICTS} concrete conflicting positions
     */
    public record Result(List<Problem> problems, int conflictCount, List<BlockPos> conflicts) {
        /** The "nothing to report" result. */
        public static final Result NONE = new Result(List.of(), 0, List.of());

        /** Whether the anchor may form. */
        public boolean ok() {
            return problems.isEmpty();
        }
    }

    /** How many conflicting positions a {@link Result} carries. */
    public static final int LISTED_CONFLICTS = 6;

    private AnchorChecks() {
    }

    // --- geometry -------------------------------------------------------------------------

    /** Calls {@code visitor.visit(dx, dy, dz)} for every cell inside the ball of {@code radius}. */
    public static void forEachCell(int radius, CellVisitor visitor) {
        // The test compares squared lengths, so no square root is taken; radius 2 visits cells
        // with dx²+dy²+dz² at most 4, a ball of 33 cells.
        int r2 = radius * radius;
        // Each axis spans -radius..radius inclusive, so a radius of 0 visits the single centre
        // cell.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx * dx + dy * dy + dz * dz <= r2) {
                        visitor.visit(dx, dy, dz);
                    }
                }
            }
        }
    }

    /** A visitor over the zone's cells. */
    public interface CellVisitor {
        /** One cell, as an offset from the zone centre. */
        void visit(int dx, int dy, int dz);
    }

    // --- classification -------------------------------------------------------------------

    /** Whether {@code state} is excluded from anchoring outright. */
    public static boolean isExcluded(ServerLevel level, BlockPos pos, BlockState state) {
        // A negative destroy speed marks a block that cannot be broken by hand, so it is treated
        // like bedrock.
        return state.is(Blocks.BEDROCK)
                || state.getDestroySpeed(level, pos) < 0f
                || state.is(ModTags.ANCHOR_EXCLUDE)
                || state.is(Tags.Blocks.RELOCATION_NOT_SUPPORTED)
                || state.is(AllTags.AllBlockTags.NON_MOVABLE.tag)
                || state.is(ModTags.CREATE_RELOCATION_NOT_SUPPORTED);
    }

    /** Whether a destination cell may be replaced by the landing contents. */
    public static boolean overwritable(ServerLevel level, BlockPos pos, BlockState state) {
        // Air and replaceable cells such as grass pass before the block entity test, so they are
        // overwritable even when other rules would refuse.
        if (state.isAir() || state.canBeReplaced()) {
            return true;
        }
        // Anything with contents or an indestructible face is never silently clobbered.
        if (state.hasBlockEntity() || state.getDestroySpeed(level, pos) < 0f) {
            return false;
        }
        // Only reached for blocks without a block entity and with a non-negative destroy speed.
        return state.getBlock() instanceof LiquidBlock
                || state.getBlock() instanceof BushBlock
                || state.is(BlockTags.LEAVES)
                || state.is(BlockTags.SNOW)
                || state.is(ModTags.ANCHOR_OVERWRITABLE);
    }

    /** Whether the anchor overwrites terrain at the destination (config). */
    public static boolean overwriteTerrain() {
        return ModConfigs.get(ModConfigs.ANCHOR_OVERWRITE_TERRAIN);
    }

    /** Whether a cell at the origin is payload: real contents that the anchor would move. */
    public static boolean isPayload(ServerLevel level, BlockPos pos, BlockState state) {
        // Air is never payload, and neither is anything excluded, so an excluded block stays
        // behind at the origin.
        return !state.isAir() && !isExcluded(level, pos, state);
    }

    // --- chunk footprint ------------------------------------------------------------------

    /** Whether every chunk the zone touches is already loaded. */
    public static boolean chunksLoaded(ServerLevel level, BlockPos centre, int radius) {
        // The footprint is widened by one cell beyond the radius, so neighbouring cells of the
        // zone edge are covered too.
        int r = radius + 1;
        // Shifting right by 4 floors to the chunk index, also for negative coordinates: x = -1
        // gives chunk -1, not 0.
        for (int cx = (centre.getX() - r) >> 4; cx <= (centre.getX() + r) >> 4; cx++) {
            for (int cz = (centre.getZ() - r) >> 4; cz <= (centre.getZ() + r) >> 4; cz++) {
                if (!level.hasChunk(cx, cz)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Loads every chunk the zone touches. */
    public static void loadChunks(ServerLevel level, BlockPos centre, int radius) {
        int r = radius + 1;
        for (int cx = (centre.getX() - r) >> 4; cx <= (centre.getX() + r) >> 4; cx++) {
            for (int cz = (centre.getZ() - r) >> 4; cz <= (centre.getZ() + r) >> 4; cz++) {
                // Fetching each chunk loads it when absent; the returned chunk is not needed.
                level.getChunk(cx, cz);
            }
        }
    }

    /** The chunk positions the zone around {@code centre} touches. */
    public static List<ChunkPos> chunks(BlockPos centre, int radius) {
        List<ChunkPos> out = new ArrayList<>();
        int r = radius + 1;
        for (int cx = (centre.getX() - r) >> 4; cx <= (centre.getX() + r) >> 4; cx++) {
            for (int cz = (centre.getZ() - r) >> 4; cz <= (centre.getZ() + r) >> 4; cz++) {
                out.add(new ChunkPos(cx, cz));
            }
        }
        return out;
    }

    // --- the check ------------------------------------------------------------------------

    /**
     * Validates moving the zone of {@code radius} around {@code nav} to {@code target} in
     * {@code dest}.
     *
     * @param origin    the level the anchor stands in
     * @param nav       the navigator; this is the anchored zone's centre
     * @param dest      the destination level, or {@code null} when it cannot be resolved
     * @param target    the destination centre, or {@code null} when none is addressed
     * @param radius    the anchor's radius
     * @param blueFluid whether the anchor runs on blue fluid
     * @param player    the owner, or {@code null}. A {@code null} skips {@link Problem#PROTECTED}
     * @param isFinal   {@code true} when forming for real: only then are chunks loaded and
     *                  {@link Problem#PROTECTED} queried. {@code false} is a read-only preview
     */
    public static Result check(ServerLevel origin, BlockPos nav, @Nullable ServerLevel dest,
            @Nullable BlockPos target, int radius, boolean blueFluid, @Nullable UUID player, boolean isFinal) {
        List<Problem> problems = new ArrayList<>();

        // Disabled is recorded but the checks carry on, so the result still lists every other
        // problem.
        if (!ModConfigs.get(ModConfigs.ANCHOR_ENABLED)) {
            problems.add(Problem.DISABLED);
        }

        if (target == null) {
            problems.add(Problem.NO_DESTINATION);
            // Without a target nothing else can be measured, so this returns at once.
            return new Result(problems, 0, List.of());
        }
        if (dest == null || ModConfigs.isBlacklisted(dest.dimension())) {
            problems.add(Problem.BAD_DIMENSION);
            // With no destination level the later checks would need it, so this also returns at
            // once.
            return new Result(problems, 0, List.of());
        }

        boolean sameDim = dest.dimension() == origin.dimension();
        if (!sameDim && blueFluid) {
            problems.add(Problem.BLUE_CROSS_DIMENSION);
        }
        // Two balls of the radius overlap when their centres are closer than 2r+1 cells; for
        // radius 5 that means a squared distance under 121.
        if (sameDim && nav.distSqr(target) < (2.0 * radius + 1.0) * (2.0 * radius + 1.0)) {
            problems.add(Problem.OVERLAP);
        }
        // The whole ball must fit: its lowest cell at target.y - radius must be at or above the
        // minimum, and its highest below the maximum, which is exclusive.
        if (target.getY() - radius < dest.getMinBuildHeight()
                || target.getY() + radius >= dest.getMaxBuildHeight()) {
            problems.add(Problem.OUT_OF_WORLD);
        }

        if (BarrierRegistry.blocksAnchor(origin, nav.getCenter(), radius)) {
            problems.add(Problem.BARRIER_ORIGIN);
        }
        if (BarrierRegistry.blocksAnchor(dest, target.getCenter(), radius)) {
            problems.add(Problem.BARRIER_DESTINATION);
        }

        // Overlap / out-of-world make the cell walk meaningless; report what we have.
        if (problems.contains(Problem.OVERLAP) || problems.contains(Problem.OUT_OF_WORLD)) {
            return new Result(problems, 0, List.of());
        }

        // A final check may load chunks; a preview must not, so it reports NOT_LOADED instead of
        // reading unloaded terrain.
        if (isFinal) {
            loadChunks(origin, nav, radius);
            loadChunks(dest, target, radius);
        } else if (!chunksLoaded(dest, target, radius) || !chunksLoaded(origin, nav, radius)) {
            problems.add(Problem.NOT_LOADED);
            return new Result(problems, 0, List.of());
        }

        // True widens what a landing cell may replace and makes empty origin cells clear theirs.
        boolean overwrite = overwriteTerrain();
        List<BlockPos> conflicts = new ArrayList<>();
        // Single-element arrays let the lambda below update counters that must be effectively
        // final.
        int[] conflictCount = {0};
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos landing = new BlockPos.MutableBlockPos();
        // No actor is made for a preview or an ownerless check, which turns off every permission
        // event below.
        Player actor = isFinal && player != null ? actor(origin, player) : null;
        boolean[] protectedZone = {false};

        forEachCell(radius, (dx, dy, dz) -> {
            cursor.set(nav.getX() + dx, nav.getY() + dy, nav.getZ() + dz);
            if (origin.isOutsideBuildHeight(cursor)) {
                // Above the roof or below the floor holds nothing.
                return;
            }
            BlockState state = origin.getBlockState(cursor);
            boolean payload = isPayload(origin, cursor, state);
            // With terrain overwriting on, an empty origin cell clears its landing cell.
            boolean clearing = overwrite && state.isAir();
            if (!payload && !clearing) {
                return;
            }

            landing.set(target.getX() + dx, target.getY() + dy, target.getZ() + dz);
            BlockState there = dest.getBlockState(landing);

            // A clearing cell over air has nothing to remove, and an unbreakable one is left alone
            // rather than counted as a conflict.
            if (clearing && (there.isAir() || there.getDestroySpeed(dest, landing) < 0f)) {
                return;
            }

            // With overwriting off only air and replaceable cells take landing contents.
            boolean ok = overwrite ? overwritable(dest, landing, there) : (there.isAir() || there.canBeReplaced());
            if (!ok) {
                // All conflicts are counted, but only the first LISTED_CONFLICTS positions are
                // kept.
                if (conflicts.size() < LISTED_CONFLICTS) {
                    // The landing cursor is mutated for every cell, so a stored position must be
                    // an immutable copy.
                    conflicts.add(landing.immutable());
                }
                conflictCount[0]++;
            }

            // Permission checks; once one refuses, no further events are posted.
            if (actor != null && !protectedZone[0]) {
                boolean denied = false;
                // Only a payload cell is broken at the origin; a clearing cell asks for placement
                // at the destination alone.
                if (payload) {
                    BlockEvent.BreakEvent broken = new BlockEvent.BreakEvent(origin, cursor.immutable(), state, actor);
                    NeoForge.EVENT_BUS.post(broken);
                    denied = broken.isCanceled();
                }
                // The place event is posted with an air state, so it asks only whether the owner
                // may change that landing cell.
                BlockEvent.EntityPlaceEvent placed = new BlockEvent.EntityPlaceEvent(
                        BlockSnapshot.create(dest.dimension(), dest, landing.immutable()),
                        Blocks.AIR.defaultBlockState(), actor);
                NeoForge.EVENT_BUS.post(placed);
                if (denied || placed.isCanceled()) {
                    protectedZone[0] = true;
                }
            }
        });

        if (conflictCount[0] > 0) {
            problems.add(Problem.CONFLICTS);
        }
        if (protectedZone[0]) {
            problems.add(Problem.PROTECTED);
        }
        return new Result(problems, conflictCount[0], conflicts);
    }

    /**
     * The actor to ask permission questions of: the online player when there is one, otherwise a
     * {@link FakePlayerFactory} fake with the owner's cached profile, or a placeholder profile
     * keyed to the owner's UUID.
     */
    static Player actor(ServerLevel level, UUID player) {
        ServerPlayer online = level.getServer().getPlayerList().getPlayer(player);
        if (online != null) {
            return online;
        }
        // The profile cache may be absent, in which case the placeholder profile is used.
        GameProfile profile = level.getServer().getProfileCache() == null
                ? null
                : level.getServer().getProfileCache().get(player).orElse(null);
        // The placeholder keeps the owner's UUID, so permission handlers that key on UUID still
        // see the owner.
        return FakePlayerFactory.get(level, profile != null
                ? profile
                : new GameProfile(player, "[Anchor]"));
    }
}
