/*
 * Moves a sphere of blocks, block entities and entities from one spot (possibly in another
 * dimension) to a target over several server ticks, and keeps each unfinished move in overworld
 * saved data so a restart can resume it or roll it back. start() runs the checks, fires protection
 * events for the skirt, records history, drains the anchor tanks, scans the sphere into an
 * AnchorMove, saves it, clears the origin and hands the move to the tick handler. Each server tick
 * places a budget of cells; after the last one, arrive() reconnects kinetics, spawns entities and
 * teleports players, then a POPPING phase runs out its ticks and the move is dropped. Meanwhile
 * clients get periodic field payloads and both ends are kept chunk-loaded; the shared state is the
 * Data list of moves.
 */
package com.stone.createinterdimensional.content.anchor;

import com.mojang.logging.LogUtils;
import com.simibubi.create.api.contraption.BlockMovementChecks;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.kinetics.RotationPropagator;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.gate.GatePortalEntity;
import com.stone.createinterdimensional.content.portal.PortalEntity;
import com.stone.createinterdimensional.content.portal.PortalMeltEntity;
import com.stone.createinterdimensional.network.AnchorFieldPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;

public final class AnchorMoves {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Key under which Data is stored in the overworld's data storage, whatever dimensions a move
     * spans.
     */
    private static final String DATA_NAME = "create_interdimensional_anchor_moves";
    /**
     * Region ticket keyed by the chunk itself, with a lifetime of 20 * 60 = 1200 ticks; tick()
     * re-adds it every TICKET_REFRESH_TICKS, well inside that lifetime.
     */
    private static final TicketType<ChunkPos> TICKET = TicketType.create(
            "create_interdimensional_anchor", Comparator.comparingLong(ChunkPos::toLong), 20 * 60);

    /**
     * While placing, the origin field reports stage 2 for stageTicks 1 through 30 and stage 0
     * after that.
     */
    public static final int COLLAPSE_TICKS = 30;
    /**
     * A move in POPPING is finished and removed once its stageTicks reach 95.
     */
    public static final int POP_TICKS = 95;
    /**
     * Fields are sent when stageTicks % 10 == 1, so on ticks 1, 11, 21 and so on of a stage.
     */
    private static final int FIELD_SYNC_TICKS = 10;
    /**
     * Tickets are re-added on stageTicks 1, 101, 201 and so on of each stage.
     */
    private static final int TICKET_REFRESH_TICKS = 100;
    /**
     * Added to the move's radius, so a radius-8 move reaches players within 168 blocks of either
     * centre.
     */
    private static final double FIELD_RANGE = 160.0;

    /**
     * Block writes reach clients but drop nothing and skip neighbour shape updates, so
     * updateBorder notifies the outer shell of each end by hand after clearing or placing.
     */
    private static final int FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE | Block.UPDATE_SUPPRESS_DROPS
            | Block.UPDATE_MOVE_BY_PISTON;

    private AnchorMoves() {
    }

    /**
     * Persistent list of every move that has not yet finished; the tick and startup handlers walk
     * and prune it.
     */
    public static final class Data extends SavedData {
        final List<AnchorMove> moves = new ArrayList<>();

        /**
         * Reads each saved move; an entry AnchorMove.load can't read (it returns null) is logged
         * and left out, and the rest still load.
         */
        static Data load(CompoundTag tag, HolderLookup.Provider registries) {
            Data data = new Data();
            for (Tag t : tag.getList("Moves", Tag.TAG_COMPOUND)) {
                AnchorMove move = AnchorMove.load((CompoundTag) t, registries.lookupOrThrow(Registries.BLOCK));
                if (move != null) data.moves.add(move);
                else LOGGER.error("Portal Anchor: a saved move couldn't be read and was dropped");
            }
            return data;
        }

        /**
         * Writes the moves in list order under the same "Moves" key that load reads back.
         */
        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            for (AnchorMove move : moves) list.add(move.save());
            tag.put("Moves", list);
            return tag;
        }
    }

    /**
     * Creates an empty Data the first time it is asked for; the overworld's storage is always
     * used.
     */
    static Data data(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(Data::new, Data::load), DATA_NAME);
    }

    /**
     * Marks the data dirty and writes the overworld storage at once instead of waiting for the
     * next autosave, so the disk already holds a move before the risky steps that follow.
     */
    private static void saveNow(MinecraftServer server) {
        data(server).setDirty();
        server.overworld().getDataStorage().save();
    }

    /**
     * Linear scan of the active moves by id.
     */
    public static boolean isMoving(MinecraftServer server, UUID id) {
        for (AnchorMove move : data(server).moves) {
            if (move.id.equals(id)) return true;
        }
        return false;
    }

    /**
     * Returns the checks result: NO_DESTINATION if the controller lacks a nav position, target or
     * fluid, PROTECTED if any skirt cell is refused, the failing checks as they are, otherwise the
     * passing checks after the move has begun. Order matters: the scan reads the origin, so it
     * runs before removeOrigin, and the move is saved before the origin is cleared.
     */
    public static AnchorChecks.Result start(AnchorControllerBlockEntity controller, int cost) {
        ServerLevel origin = (ServerLevel) controller.getLevel();
        MinecraftServer server = origin.getServer();
        BlockPos nav = controller.status().nav();
        GlobalPos target = controller.effectiveTarget();
        PortalFluid fluid = controller.status().portalFluid();
        if (nav == null || target == null || fluid == null) {
            return new AnchorChecks.Result(List.of(AnchorChecks.Problem.NO_DESTINATION), 0, List.of());
        }
        ServerLevel dest = server.getLevel(target.dimension());
        int radius = controller.radius();
        // The move always gets a non-null owner, while the possibly null controller.owner() is
        // still what the checks and the skirt protection test receive.
        UUID owner = controller.owner() != null ? controller.owner() : new UUID(0L, 0L);

        AnchorChecks.Result checks = AnchorChecks.check(origin, nav, dest, target.pos(), radius,
                fluid == PortalFluid.INTRADIMENSIONAL, controller.owner(), true);
        // A move only goes ahead when every check passed and the destination level exists.
        if (!checks.ok() || dest == null) return checks;

        // The foot is worked out on the origin side; skirt() returns nothing unless it reports
        // itself built.
        AnchorFoot.Foot foot = AnchorFoot.analyse(origin, nav, radius);
        List<int[]> skirt = skirt(origin, nav, dest, target.pos(), radius, foot);

        // Each skirt cell fires a place event at the destination on the owner's behalf; one
        // cancellation aborts before any history, fluid or block changes. With no owner this test
        // is skipped.
        if (!skirt.isEmpty() && controller.owner() != null) {
            Player actor = AnchorChecks.actor(origin, controller.owner());
            for (int[] cell : skirt) {
                BlockPos pos = target.pos().offset(AnchorMove.dx(cell[0]), AnchorMove.dy(cell[0]), AnchorMove.dz(cell[0]));
                BlockEvent.EntityPlaceEvent place = new BlockEvent.EntityPlaceEvent(
                        BlockSnapshot.create(dest.dimension(), dest, pos),
                        Blocks.AIR.defaultBlockState(), actor);
                NeoForge.EVENT_BUS.post(place);
                if (place.isCanceled()) {
                    return new AnchorChecks.Result(List.of(AnchorChecks.Problem.PROTECTED), 0, List.of());
                }
            }
        }

        // History is written only after every check and protection event has passed.
        controller.recordMove(new AnchorHistory.Entry(
                origin.dimension(), nav, dest.dimension(), target.pos(), radius,
                fluid.name(), origin.getGameTime(), System.currentTimeMillis(),
                controller.startedBy(), controller.startedByName()));

        // Squared radius as a long so the distSqr tests below match the sphere test; a group
        // exactly radius blocks from nav counts as inside.
        long r2 = (long) radius * radius;
        List<AnchorTankBlockEntity> groups = AnchorStructure.groups(origin, controller.getBlockPos(), controller.facing());
        spend(groups, cost);
        //Tanks inside the moved sphere are emptied entirely.
        for (AnchorTankBlockEntity group : groups) {
            if (group.getBlockPos().distSqr(nav) <= r2) {
                group.groupTank().setFluid(FluidStack.EMPTY);
            }
        }

        // Reads the origin while it is still whole; the fluid spend and tank emptying before it
        // are already part of the scanned block entities.
        AnchorMove move = scan(origin, nav, dest, target.pos(), radius, fluid, owner,
                controller.getBlockPos(), skirt);

        // Persisted before the origin is cleared, so a crash from here on finds the move in saved
        // data at startup.
        data(server).moves.add(move);
        saveNow(server);

        // A controller inside the sphere travels with the payload and gets arrived() when placed;
        // one outside stays put and is told beginTeleport now and teleportFinished from arrive().
        boolean controllerMoves = controller.getBlockPos().distSqr(nav) <= r2;
        if (!controllerMoves) controller.beginTeleport(move.id);

        removeOrigin(origin, move);
        // Goes straight to PLACING, so the SCANNED branch in tick() only changes a move that is
        // still in that stage.
        move.stage = AnchorMove.Stage.PLACING;
        move.stageTicks = 0;
        data(server).setDirty();

        LOGGER.info("Portal Anchor: moving {} blocks and {} entities from {} {} to {} {}",
                move.size(), move.entities.size() + move.players.size(),
                origin.dimension().location(), nav, dest.dimension().location(), target.pos());
        return checks;
    }

    /**
     * Drains the cost from the fullest group first, moving on only while some is left: with a cost
     * of 1500 and groups holding 200, 1000 and 800, it takes 1000, then 500 from the 800 group.
     */
    private static void spend(List<AnchorTankBlockEntity> groups, int cost) {
        List<AnchorTankBlockEntity> richest = new ArrayList<>(groups);
        richest.sort(Comparator.comparingInt((AnchorTankBlockEntity g) -> g.groupTank().getFluidAmount()).reversed());
        int left = cost;
        for (AnchorTankBlockEntity group : richest) {
            if (left <= 0) break;
            left -= group.groupTank().drain(left, IFluidHandler.FluidAction.EXECUTE).getAmount();
        }
    }

    //The skirt: ground 2+ blocks below the footprint, on terrain only. Packed like payload
    // offsets but each entry carries a material id. Empty when the foot isn't built.
    static List<int[]> skirt(ServerLevel origin, BlockPos nav, ServerLevel dest, BlockPos target,
                             int radius, AnchorFoot.Foot foot) {
        // Each column is probed from k = 1 to max + 1 below its lowest cell (column[2]); the extra
        // step only looks for ground. With max 3 and column[2] = -5, dy -6 to -9 are read, and
        // ground at -8 makes -6 and -7 skirt cells.
        int max = AnchorFoot.maxSkirt();
        List<int[]> cells = new ArrayList<>();
        if (!foot.built() || max <= 0) return cells;

        // In overwrite mode, origin air inside the sphere counts as what a destination cell will
        // hold.
        boolean overwrite = AnchorChecks.overwriteTerrain();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int[] column : foot.columns()) {
            int dx = column[0];
            int dz = column[1];
            //Cells to fill below the foot, kept only if ground is found beneath them.
            List<int[]> pending = new ArrayList<>();
            BlockState ground = null;
            for (int k = 1; k <= max + 1; k++) {
                int dy = column[2] - k;
                p.set(target.getX() + dx, target.getY() + dy, target.getZ() + dz);
                // Running past the build limit stops the column with no ground, so its pending
                // cells are dropped.
                if (dest.isOutsideBuildHeight(p)) break;
                BlockState after = stateAfter(origin, nav, dest, p, dx, dy, dz, radius, overwrite);
                // Any state that blocks motion counts as ground, whether it comes from the payload
                // or the destination.
                if (after.blocksMotion()) {
                    ground = after; //solid ground once the move has landed
                    break;
                }
                //Nothing to anchor until ground is found within the allowance.
                if (k > max) break;
                //Fill only through payload or overwritable cells that would be empty, replaceable or fluid.
                boolean inPayload = dx * dx + dy * dy + dz * dz <= radius * radius;
                // One cell that lies outside the payload and isn't overwritable, or will hold
                // something solid or non-replaceable, ends the column without ground, so none of
                // its cells are kept.
                if ((inPayload || AnchorChecks.overwritable(dest, p, dest.getBlockState(p)))
                        && (after.isAir() || after.canBeReplaced()
                            || after.getBlock() instanceof LiquidBlock)) {
                    pending.add(new int[]{AnchorMove.pack(dx, dy, dz)});
                } else break;
            }
            // Nothing is added when no ground was found or the ground sits directly under the
            // column.
            if (ground == null || pending.isEmpty()) continue;
            // Every filled cell in a column gets the same root material of the ground that was
            // found.
            int id = Block.getId(AnchorFoot.rootMaterial(ground));
            for (int[] packed : pending) cells.add(new int[]{packed[0], id});
        }
        return cells;
    }

    //What a skirt position will read once the whole move has landed: payload cells arrive,
    // everything else keeps the destination's own state.
    private static BlockState stateAfter(ServerLevel origin, BlockPos nav, ServerLevel dest, BlockPos destPos,
                                         int dx, int dy, int dz, int radius, boolean overwrite) {
        // Inside the sphere, a payload block or (in overwrite mode) origin air is what will land;
        // otherwise, and above or below the origin's build height, the destination's current state
        // stays.
        if (dx * dx + dy * dy + dz * dz <= radius * radius) {
            BlockPos from = nav.offset(dx, dy, dz);
            if (!origin.isOutsideBuildHeight(from)) {
                BlockState state = origin.getBlockState(from);
                if (AnchorChecks.isPayload(origin, from, state)) return state;
                if (overwrite && state.isAir()) return state;
            }
        }
        return dest.getBlockState(destPos);
    }

    /**
     * Builds the AnchorMove: distinct states share one palette index, cells are sorted into five
     * ordered passes and flattened into the parallel offsets and states arrays, skirtStart marks
     * where the skirt begins, and block entity data is keyed by final array index.
     */
    private static AnchorMove scan(ServerLevel origin, BlockPos nav, ServerLevel dest, BlockPos target,
                                   int radius, PortalFluid fluid, UUID owner, BlockPos controller,
                                   List<int[]> skirt) {
        AnchorMove move = new AnchorMove(UUID.randomUUID(), owner, origin.dimension(), nav,
                dest.dimension(), target, controller, radius, fluid);
        // State to palette index; the first sighting of a state appends it to move.palette, so
        // indices follow first-seen order.
        Map<BlockState, Integer> palette = new HashMap<>();
        // Each list holds {packed offset, palette index} pairs for one placing pass.
        List<int[]> clears = new ArrayList<>();
        List<int[]> solid = new ArrayList<>();
        List<int[]> brittle = new ArrayList<>();
        List<int[]> fluids = new ArrayList<>();
        // Keyed by packed offset because a cell's final index is only known once the passes are
        // joined.
        Map<Integer, CompoundTag> nbtByPacked = new HashMap<>();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos q = new BlockPos.MutableBlockPos();
        boolean overwrite = AnchorChecks.overwriteTerrain();

        AnchorChecks.forEachCell(radius, (dx, dy, dz) -> {
            p.set(nav.getX() + dx, nav.getY() + dy, nav.getZ() + dz);
            // Cells beyond the origin's build height are left out entirely.
            if (origin.isOutsideBuildHeight(p)) return;
            BlockState state = origin.getBlockState(p);

            //Overwrite mode: air at the origin clears whatever stands at the destination.
            if (overwrite && state.isAir()) {
                q.set(target.getX() + dx, target.getY() + dy, target.getZ() + dz);
                BlockState there = dest.getBlockState(q);
                //Hardness below zero is a permanent block arriving air can't displace.
                if (!there.isAir() && there.getDestroySpeed(dest, q) >= 0f) {
                    // The air state enters the palette only once, on the first cell that needs
                    // clearing.
                    int air = palette.computeIfAbsent(Blocks.AIR.defaultBlockState(),
                            s -> { move.palette.add(s); return move.palette.size() - 1; });
                    clears.add(new int[]{AnchorMove.pack(dx, dy, dz), air});
                }
                // Origin air never becomes payload, whether or not it cleared something.
                return;
            }
            // Anything the checks don't treat as payload stays behind at the origin and is not
            // removed.
            if (!AnchorChecks.isPayload(origin, p, state)) return;

            int index = palette.computeIfAbsent(state, s -> {
                move.palette.add(s);
                return move.palette.size() - 1;
            });
            int packed = AnchorMove.pack(dx, dy, dz);
            int[] cell = {packed, index};
            //Physics order: solid ground settles before what's resting on it.
            if (state.getBlock() instanceof LiquidBlock) fluids.add(cell);
            else if (BlockMovementChecks.isBrittle(state)) brittle.add(cell);
            else solid.add(cell);

            BlockEntity be = origin.getBlockEntity(p);
            // Full metadata is saved while the block entity is still in place; AnchorNbt rewrites
            // it for the new position when it is placed.
            if (be != null) nbtByPacked.put(packed, be.saveWithFullMetadata(origin.registryAccess()));
        });

        //The skirt goes last: terrain foundations settle after everything the footprint raised.
        List<int[]> roots = new ArrayList<>();
        for (int[] cell : skirt) {
            // The skirt carries a block id, which is turned back into a state here and given a
            // palette index like any other.
            BlockState state = Block.stateById(cell[1]);
            int index = palette.computeIfAbsent(state, s -> {
                move.palette.add(s);
                return move.palette.size() - 1;
            });
            roots.add(new int[]{cell[0], index});
        }

        // For example, 2 clears, 10 solid, 3 brittle, 1 fluid and 4 skirt cells give 20 entries,
        // with skirtStart 16: indices 0-1 clear, 2-11 solid, 12-14 brittle, 15 fluid, 16-19 skirt.
        int total = clears.size() + solid.size() + brittle.size() + fluids.size() + roots.size();
        move.offsets = new int[total];
        move.states = new int[total];
        move.skirtStart = total - roots.size();
        int i = 0;
        // This list order is the placing order; removeOrigin walks the non-skirt part backwards.
        for (List<int[]> pass : List.of(clears, solid, brittle, fluids, roots)) {
            for (int[] cell : pass) {
                move.offsets[i] = cell[0];
                move.states[i] = cell[1];
                //Skirt cells are pure terrain and never carry nbt.
                CompoundTag nbt = i < move.skirtStart ? nbtByPacked.get(cell[0]) : null;
                // Stored under the final index, which is what place() and arrive() look up.
                if (nbt != null) move.blockEntities.put(i, nbt);
                i++;
            }
        }
        // Entities are only recorded when the config allows it; recording here, before
        // removeOrigin, is what lets those entities be discarded at the origin.
        if (ModConfigs.get(ModConfigs.ANCHOR_MOVE_ENTITIES)) scanEntities(origin, move);
        return move;
    }

    /**
     * Sphere test against the block's centre with half a block of slack: radius 4 allows a squared
     * distance up to 20.25.
     */
    private static boolean inside(Vec3 point, BlockPos centre, int radius) {
        return point.distanceToSqr(centre.getCenter()) <= (radius + 0.5) * (radius + 0.5);
    }

    /**
     * Contraptions, the mod's portal entities, spectators and removed entities are never carried.
     */
    private static boolean excludedEntity(Entity e) {
        return e instanceof AbstractContraptionEntity || e instanceof PortalEntity
                || e instanceof GatePortalEntity || e instanceof PortalMeltEntity
                || e.isSpectator() || e.isRemoved();
    }

    //Riders are gathered with their vehicles; riding players are dismounted and remember their vehicle.
    private static void scanEntities(ServerLevel origin, AnchorMove move) {
        // Entity and player positions are stored relative to the centre of the origin block, and
        // restored against the destination block's centre.
        Vec3 c = move.origin.getCenter();
        // The box is a coarse prefilter one block wider than the radius; inside() makes the exact
        // test on each entity's bounding-box centre.
        AABB box = new AABB(move.origin).inflate(move.radius + 1);
        List<Entity> roots = new ArrayList<>();
        // Only entities that aren't passengers become roots; their riders are saved inside the
        // root's nbt.
        for (Entity e : origin.getEntities((Entity) null, box, e -> !e.isPassenger())) {
            if (!inside(e.getBoundingBox().getCenter(), move.origin, move.radius)) continue;
            if (excludedEntity(e)) continue;
            roots.add(e);
        }
        for (Entity root : roots) {
            // A player root is recorded for teleporting, not serialised, and is never discarded.
            if (root instanceof ServerPlayer player) {
                move.players.add(playerRecord(player, c, null));
                continue;
            }
            // Riding players are dismounted before the vehicle is saved, with the vehicle's UUID
            // kept so arrive() can seat them again.
            for (Entity rider : root.getIndirectPassengers()) {
                if (rider instanceof ServerPlayer player && !player.isSpectator()) {
                    UUID vehicle = player.getVehicle() != null ? player.getVehicle().getUUID() : null;
                    player.stopRiding();
                    move.players.add(playerRecord(player, c, vehicle));
                }
            }
            CompoundTag nbt = new CompoundTag();
            // An entity that saveAsPassenger refuses is neither recorded nor discarded later, so
            // it stays at the origin.
            if (root.saveAsPassenger(nbt)) {
                Vec3 pos = root.position();
                move.entities.add(new AnchorMove.EntityRecord(nbt, pos.x - c.x, pos.y - c.y, pos.z - c.z));
            }
        }
    }

    /**
     * Records the player's offset from the centre, look angles and optional vehicle UUID.
     */
    private static AnchorMove.PlayerRecord playerRecord(ServerPlayer player, Vec3 c, @Nullable UUID vehicle) {
        Vec3 pos = player.position();
        return new AnchorMove.PlayerRecord(player.getUUID(), pos.x - c.x, pos.y - c.y,
                pos.z - c.z, player.getYRot(), player.getXRot(), vehicle);
    }

    /**
     * Discards the recorded entities, clears the moved blocks in reverse placing order, then
     * notifies the neighbours of the emptied shell.
     */
    private static void removeOrigin(ServerLevel origin, AnchorMove move) {
        if (!move.entities.isEmpty()) {
            Set<UUID> saved = new HashSet<>();
            // The UUIDs of each root and its nested passengers are collected, so whole stacks are
            // discarded together.
            for (AnchorMove.EntityRecord record : move.entities) collectUuids(record.nbt(), saved);
            // Searches two blocks beyond the radius, one more than the scan, so entities that
            // drifted slightly are still found.
            AABB box = new AABB(move.origin).inflate(move.radius + 2);
            for (Entity e : origin.getEntities((Entity) null, box, e -> saved.contains(e.getUUID()))) {
                // Players stay in the world; freezePlayers and arrive() move them.
                if (!(e instanceof ServerPlayer)) e.discard();
            }
        }
        //Removed in reverse placing order: fluids and brittle blocks go before what holds them.
        for (int i = move.skirtStart - 1; i >= 0; i--) {
            // Air entries are destination clears and have nothing to remove at the origin.
            if (move.state(i).isAir()) continue;
            BlockPos pos = move.originPos(i);
            BlockEntity be = origin.getBlockEntity(pos);
            // Kinetic block entities get their own remove() call before the block entity is
            // dropped and the block set to air.
            if (be instanceof KineticBlockEntity kinetic) kinetic.remove();
            if (be != null) origin.removeBlockEntity(pos);
            origin.setBlock(pos, Blocks.AIR.defaultBlockState(), FLAGS);
        }
        updateBorder(origin, move, false);
    }

    private static void collectUuids(CompoundTag nbt, Set<UUID> into) {
        if (nbt.hasUUID("UUID")) into.add(nbt.getUUID("UUID"));
        for (Tag t : nbt.getList("Passengers", Tag.TAG_COMPOUND)) collectUuids((CompoundTag) t, into);
    }

    /**
     * Notifies neighbours only for cells on the edge of the moved set, that is cells with at least
     * one of their six neighbours outside it; in a 3x3x3 cube all 26 outer cells notify and the
     * centre doesn't.
     */
    private static void updateBorder(ServerLevel level, AnchorMove move, boolean destination) {
        //the skirt only exists at the destination
        int end = destination ? move.size() : move.skirtStart;
        // Sized at twice the cell count so the set needn't grow while filling.
        Set<Integer> cells = new HashSet<>(end * 2);
        for (int i = 0; i < end; i++) cells.add(move.offsets[i]);
        for (int i = 0; i < end; i++) {
            int p = move.offsets[i];
            boolean edge = false;
            for (Direction d : Direction.values()) {
                if (!cells.contains(AnchorMove.pack(AnchorMove.dx(p) + d.getStepX(),
                        AnchorMove.dy(p) + d.getStepY(), AnchorMove.dz(p) + d.getStepZ()))) {
                    edge = true;
                    break;
                }
            }
            if (edge) {
                BlockPos pos = destination ? move.destPos(i) : move.originPos(i);
                level.updateNeighborsAt(pos, level.getBlockState(pos).getBlock());
            }
        }
    }

    /**
     * Runs after every server tick. A move whose level is gone is logged and dropped; a finished
     * move gets a final field with both stages zeroed, loses its tickets and is removed. The data
     * is marked dirty every tick while any move exists.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        Data data = data(server);
        if (data.moves.isEmpty()) return;

        Iterator<AnchorMove> it = data.moves.iterator();
        while (it.hasNext()) {
            AnchorMove m = it.next();
            ServerLevel origin = server.getLevel(m.originDim);
            ServerLevel dest = server.getLevel(m.destDim);
            if (origin == null || dest == null) {
                LOGGER.error("Portal Anchor: a move's dimension is gone; dropping it ({} -> {})", m.originDim, m.destDim);
                it.remove();
                data.setDirty();
                continue;
            }
            if (tick(server, origin, dest, m)) {
                sendFields(server, origin, dest, m, true);
                removeTickets(origin, dest, m);
                it.remove();
            }
            data.setDirty();
        }
    }

    private static boolean tick(MinecraftServer server, ServerLevel origin, ServerLevel dest, AnchorMove m) {
        // Counting up first makes the first tick of each stage 1, which is what the % == 1 tests
        // for tickets and fields look for.
        m.stageTicks++;
        if (m.stageTicks % TICKET_REFRESH_TICKS == 1) addTickets(origin, dest, m);

        switch (m.stage) {
            // Moves created by start() skip this stage; only a move still saved as SCANNED passes
            // through here.
            case SCANNED -> {
                m.stage = AnchorMove.Stage.PLACING;
                m.stageTicks = 0;
            }
            case PLACING -> {
                // The destination chunks are loaded again each placing tick, and players still at
                // the origin are pinned in place.
                AnchorChecks.loadChunks(dest, m.dest, m.radius);
                freezePlayers(server, origin, m);
                // With 1000 cells and a budget of 256, the ticks place indices 0-255, 256-511,
                // 512-767 and 768-999, and arrive() runs on that fourth tick.
                int budget = ModConfigs.get(ModConfigs.ANCHOR_PLACE_PER_TICK);
                int end = Math.min(m.size(), m.placeIndex + budget);
                for (int i = m.placeIndex; i < end; i++) place(dest, m, i);
                m.placeIndex = end;
                if (m.placeIndex >= m.size()) arrive(server, dest, m);
            }
            case POPPING -> {
                // POPPING only counts down; returning true lets the caller send the ended fields
                // and drop the move.
                if (m.stageTicks >= POP_TICKS) return true;
            }
        }

        // After arrive() resets stageTicks to 0 this test fails, so no field goes out on the
        // arrival tick.
        if (m.stageTicks % FIELD_SYNC_TICKS == 1) sendFields(server, origin, dest, m, false);
        return false;
    }

    /**
     * Places one cell and, if it had a block entity, loads its moved data; a missing block entity
     * or a load that throws is logged and skipped, so one bad cell doesn't stop the move.
     */
    private static void place(ServerLevel dest, AnchorMove m, int i) {
        BlockPos pos = m.destPos(i);
        BlockState state = m.state(i);
        //Clear any block entity already at the spot so the moved one starts fresh.
        if (dest.getBlockEntity(pos) != null) dest.removeBlockEntity(pos);
        // Setting the state after the old block entity is gone gives the new block a fresh one to
        // load into.
        dest.setBlock(pos, state, FLAGS);

        CompoundTag nbt = m.blockEntities.get(i);
        if (nbt == null) return;
        BlockEntity be = dest.getBlockEntity(pos);
        if (be == null) {
            LOGGER.warn("Portal Anchor: no block entity for {} at {} after moving it", state, pos);
            return;
        }
        CompoundTag moved = AnchorNbt.moveBlockEntity(nbt, m, pos);
        try {
            be.loadWithComponents(moved, dest.registryAccess());
        } catch (RuntimeException e) {
            LOGGER.warn("Portal Anchor: {} at {} didn't take its moved data", state, pos, e);
        }
        // A controller that moved inside its own sphere learns here that it has landed.
        if (be instanceof AnchorControllerBlockEntity controller) controller.arrived();
        be.setChanged();
        // Pushes the loaded data to clients, since FLAGS alone only sent the bare state.
        dest.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
    }

    /**
     * Runs once every cell is placed: reconnects kinetics, notifies the destination border, spawns
     * entities and delivers players once only, tells a controller left behind, then starts
     * POPPING.
     */
    private static void arrive(MinecraftServer server, ServerLevel dest, AnchorMove m) {
        for (int i = 0; i < m.size(); i++) {
            if (!m.blockEntities.containsKey(i)) continue;
            //Only moved block entities rejoin their kinetic networks.
            if (dest.getBlockEntity(m.destPos(i)) instanceof KineticBlockEntity kinetic) {
                RotationPropagator.handleAdded(dest, m.destPos(i), kinetic);
            }
        }
        updateBorder(dest, m, true);

        // After a restart the blocks are placed again from index 0, but this flag keeps entities
        // and players from being delivered twice.
        if (!m.entitiesPlaced) {
            m.entitiesPlaced = true;
            //Saved before spawning so a crash can't place the entities a second time on resume.
            saveNow(server);
            Vec3 c = m.dest.getCenter();
            Map<UUID, Entity> arrived = new HashMap<>();
            for (AnchorMove.EntityRecord record : m.entities) {
                // Each loaded entity is put at the destination centre plus the recorded offset of
                // its root.
                Entity e = EntityType.loadEntityRecursive(record.nbt(), dest, loaded -> {
                    loaded.moveTo(c.x + record.dx(), c.y + record.dy(), c.z + record.dz(),
                            loaded.getYRot(), loaded.getXRot());
                    return loaded;
                });
                if (e == null) continue;
                // Passengers and added roots are indexed by UUID so players can find the vehicle
                // they were riding.
                e.getIndirectPassengers().forEach(p -> arrived.put(p.getUUID(), p));
                if (dest.tryAddFreshEntityWithPassengers(e)) arrived.put(e.getUUID(), e);
            }
            for (AnchorMove.PlayerRecord record : m.players) {
                ServerPlayer player = server.getPlayerList().getPlayer(record.player());
                if (player == null) continue; //they've logged out in transit; nothing to deliver
                // This overload takes the target level, so players cross dimensions when the move
                // does.
                player.teleportTo(dest, c.x + record.dx(), c.y + record.dy(), c.z + record.dz(),
                        record.yaw(), record.pitch());
                player.resetFallDistance();
                player.setDeltaMovement(Vec3.ZERO);
                // Forced riding, and only when the recorded vehicle actually arrived.
                if (record.vehicle() != null && arrived.get(record.vehicle()) != null) {
                    player.startRiding(arrived.get(record.vehicle()), true);
                }
            }
        }
        //A controller left outside the moved sphere is told the move is done.
        if (m.controller.distSqr(m.origin) > (long) m.radius * m.radius) {
            ServerLevel origin = server.getLevel(m.originDim);
            // The controller is only told when its chunk is loaded and the block entity there is
            // still a controller.
            if (origin != null && origin.isLoaded(m.controller)
                    && origin.getBlockEntity(m.controller) instanceof AnchorControllerBlockEntity controller) {
                controller.teleportFinished(m.id);
            }
        }
        m.stage = AnchorMove.Stage.POPPING;
        m.stageTicks = 0;
    }

    /**
     * Each placing tick, players still in the origin level are put back at their recorded offsets
     * with no velocity or fall distance, so they don't drop into the emptied sphere. Players
     * elsewhere are left alone.
     */
    private static void freezePlayers(MinecraftServer server, ServerLevel origin, AnchorMove m) {
        Vec3 c = m.origin.getCenter();
        for (AnchorMove.PlayerRecord record : m.players) {
            ServerPlayer player = server.getPlayerList().getPlayer(record.player());
            if (player == null || player.level() != origin) continue;
            player.teleportTo(c.x + record.dx(), c.y + record.dy(), c.z + record.dz());
            player.setDeltaMovement(Vec3.ZERO);
            player.resetFallDistance();
        }
    }

    /**
     * Builds one payload per end. During PLACING at stageTicks 21 the origin reports 2/21 and the
     * destination 1/21; from tick 31 the origin reports 0. POPPING reports 0 at the origin and 3
     * at the destination; ended zeroes both stages.
     */
    private static void sendFields(MinecraftServer server, ServerLevel origin, ServerLevel dest, AnchorMove m, boolean ended) {
        int originStage, originTicks, destStage, destTicks;
        if (m.stage == AnchorMove.Stage.PLACING) {
            originStage = m.stageTicks <= COLLAPSE_TICKS ? 2 : 0;
            originTicks = m.stageTicks;
            destStage = 1;
            destTicks = m.stageTicks;
        } else {
            originStage = 0;
            originTicks = 0;
            destStage = m.stage == AnchorMove.Stage.POPPING ? 3 : 0;
            destTicks = m.stageTicks;
        }
        if (ended) { destStage = 0; originStage = 0; }

        send(origin, new AnchorFieldPayload(m.id, false, m.origin.getCenter(), m.radius,
                        m.fluid.ordinal(), originStage, originTicks), m.origin, m.radius);
        send(dest, new AnchorFieldPayload(m.id, true, m.dest.getCenter(), m.radius,
                        m.fluid.ordinal(), destStage, destTicks), m.dest, m.radius);
    }

    /**
     * Sends only to players in that level within radius + FIELD_RANGE of the centre, comparing
     * squared distances.
     */
    private static void send(ServerLevel level, AnchorFieldPayload payload, BlockPos centre, int radius) {
        double range = FIELD_RANGE + radius;
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(centre.getCenter()) <= range * range) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }

    //Keeps the chunks around one end of a move loaded, if enabled in the config.
    public static void addTickets(ServerLevel level, BlockPos centre, int radius) {
        // With chunk loading turned off in the config nothing is added; removeTickets doesn't
        // check the config.
        if (!ModConfigs.get(ModConfigs.ANCHOR_CHUNK_LOAD)) return;
        for (ChunkPos chunk : AnchorChecks.chunks(centre, radius)) {
            // A level-1 region ticket on each chunk the sphere touches, with the chunk itself as
            // the ticket key.
            level.getChunkSource().addRegionTicket(TICKET, chunk, 1, chunk);
        }
    }

    /**
     * Uses the same ticket type, level and key as addTickets so each removal matches the ticket
     * that was added.
     */
    public static void removeTickets(ServerLevel level, BlockPos centre, int radius) {
        for (ChunkPos chunk : AnchorChecks.chunks(centre, radius)) {
            level.getChunkSource().removeRegionTicket(TICKET, chunk, 1, chunk);
        }
    }

    private static void addTickets(ServerLevel origin, ServerLevel dest, AnchorMove m) {
        addTickets(origin, m.origin, m.radius);
        addTickets(dest, m.dest, m.radius);
    }

    private static void removeTickets(ServerLevel origin, ServerLevel dest, AnchorMove m) {
        removeTickets(origin, m.origin, m.radius);
        removeTickets(dest, m.dest, m.radius);
    }

    //Moves left unfinished by a restart are resumed or rolled back.
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        Data data = data(server);
        Iterator<AnchorMove> it = data.moves.iterator();
        while (it.hasNext()) {
            AnchorMove m = it.next();
            ServerLevel origin = server.getLevel(m.originDim);
            ServerLevel dest = server.getLevel(m.destDim);
            // A move whose level no longer exists is dropped without a log.
            if (origin == null || dest == null) { it.remove(); continue; }
            // A move that is already popping just runs out its remaining ticks in the tick
            // handler.
            if (m.stage == AnchorMove.Stage.POPPING) { continue; } //already placed
            // Both ends are loaded so their blocks can be compared and written.
            AnchorChecks.loadChunks(origin, m.origin, m.radius);
            AnchorChecks.loadChunks(dest, m.dest, m.radius);
            if (originIntact(origin, m)) {
                //The origin still stands: undo the partial placement instead of replaying it.
                for (int i = 0; i < Math.min(m.size(), m.placeIndex); i++) {
                    BlockPos pos = m.destPos(i);
                    if (dest.getBlockState(pos) == m.state(i)) {
                        dest.removeBlockEntity(pos);
                        dest.setBlock(pos, Blocks.AIR.defaultBlockState(), FLAGS);
                    }
                }
                LOGGER.warn("Portal Anchor: rolled back an unfinished move at {} {} (the origin was still there)",
                        m.originDim.location(), m.origin);
                it.remove();
                continue;
            }
            // Otherwise the origin is treated as already gone, and placing starts again from the
            // first cell, whatever stage was saved.
            m.stage = AnchorMove.Stage.PLACING;
            m.placeIndex = 0;
            m.stageTicks = 0;
            LOGGER.info("Portal Anchor: resuming an unfinished move to {} {}", m.destDim.location(), m.dest);
        }
        data.setDirty();
    }

    //Samples the moved blocks; the origin counts as intact if most of them are still there.
    private static boolean originIntact(ServerLevel origin, AnchorMove m) {
        if (m.size() == 0) return false;
        int step = Math.max(1, m.size() / 64);
        int checked = 0, found = 0;
        for (int i = 0; i < m.skirtStart; i += step) { //the skirt has no origin blocks
            if (m.state(i).isAir()) continue;
            checked++;
            if (origin.getBlockState(m.originPos(i)) == m.state(i)) found++;
        }
        return found * 2 > checked;
    }

    /**
     * Returns the active move with this id, or null once it has finished or was never started.
     */
    @Nullable
    public static AnchorMove find(MinecraftServer server, UUID id) {
        for (AnchorMove m : data(server).moves) if (m.id.equals(id)) return m;
        return null;
    }
}
