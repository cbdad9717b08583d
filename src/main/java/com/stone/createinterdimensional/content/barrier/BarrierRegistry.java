package com.stone.createinterdimensional.content.barrier;

import com.stone.createinterdimensional.network.BarrierSyncPayload;

import io.netty.buffer.ByteBuf;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Registry of active barriers.
 *
 * <p>Barrier block entities stamp themselves in here each tick. Entries carry the tick they
 * were last refreshed on and are dropped once that exceeds a small grace window, so a barrier
 * that stops being refreshed disappears on its own.
 *
 * <p>Storage is per-dimension, and each dimension keeps a prebuilt chunk-indexed
 * {@link Index} so lookups only read one bucket. The server index is rebuilt once a dimension
 * changes, and dimensions are swept for expiry once per tick. The client keeps the same index
 * inside a volatile reference the sync payload swaps.
 *
 * <p>Sync to the client is delta-style: a player's set is re-sent only when it changed (or on
 * login / dimension change), checked whenever anything changed or on a periodic beat.
 */
public final class BarrierRegistry {
    /**
     * Static-only holder; all state lives in the maps below and is cleared when the server stops.
     */
    private BarrierRegistry() {}

    /** Ticks an unrefreshed barrier survives. Barriers refresh every tick, so this is ~2s of slack. */
    private static final long STALE_TICKS = 40L;

    /** Blocks of slack added to a barrier's radius for player sync. */
    private static final int SYNC_MARGIN = 16;

    /** Period, in ticks, of the background re-check of player sets. */
    private static final int SYNC_INTERVAL = 10;

    public enum Mode {
        IN,    // blocks ingress only
        OUT,   // blocks egress only
        BOTH;  // complete isolation

        public boolean blocksIn() {
            return this != OUT;
        }

        public boolean blocksOut() {
            return this != IN;
        }

        public Mode next() {
            return values()[(ordinal() + 1) % values().length];
        }

        public String id() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    public record Barrier(BlockPos pos, int radius, int level, Mode mode, boolean allowEmergency,
                          boolean allowGates) {
        /**
         * Mode is sent as its ordinal, so reordering or inserting enum constants changes the wire
         * format and breaks decoding against a peer on the other ordering.
         */
        public static final StreamCodec<ByteBuf, Barrier> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, Barrier::pos,
                ByteBufCodecs.VAR_INT, Barrier::radius,
                ByteBufCodecs.VAR_INT, Barrier::level,
                ByteBufCodecs.idMapper(i -> Mode.values()[i], Enum::ordinal), Barrier::mode,
                ByteBufCodecs.BOOL, Barrier::allowEmergency,
                ByteBufCodecs.BOOL, Barrier::allowGates,
                Barrier::new);

        public boolean covers(Vec3 point) {
            return reaches(point, 0.0);
        }

        /** Whether {@code point} lies within the barrier sphere expanded by {@code margin}. */
        public boolean reaches(Vec3 point, double margin) {
            // Distances are measured from the block centre, hence the 0.5 offsets.
            double dx = pos.getX() + 0.5 - point.x;
            double dy = pos.getY() + 0.5 - point.y;
            double dz = pos.getZ() + 0.5 - point.z;
            double r = radius + margin;
            return dx * dx + dy * dy + dz * dz <= r * r;
        }
    }

    /**
     * Chunk-indexed view of one dimension's barriers. Every barrier is registered under the
     * chunks its bounding box touches; queries read exactly one bucket.
     */
    private static final class Index {
        static final Index EMPTY = new Index(List.of());
        private static final Barrier[] NONE = new Barrier[0];

        final Long2ObjectMap<Barrier[]> byChunk = new Long2ObjectOpenHashMap<>();
        /** Every barrier exactly once (the per-chunk buckets contain duplicates for big radii). */
        final Barrier[] all;

        Index(List<Barrier> barriers) {
            all = barriers.toArray(Barrier[]::new);
            Long2ObjectOpenHashMap<List<Barrier>> lists = new Long2ObjectOpenHashMap<>();
            for (Barrier b : barriers) {
                // Shifting by 4 is a floor division by 16, so negative coordinates land in the
                // right chunk: x = -5 with radius 10 gives -15 >> 4 = -1 and 5 >> 4 = 0, so chunks
                // -1..0.
                int minX = (b.pos().getX() - b.radius()) >> 4;
                int maxX = (b.pos().getX() + b.radius()) >> 4;
                int minZ = (b.pos().getZ() - b.radius()) >> 4;
                int maxZ = (b.pos().getZ() + b.radius()) >> 4;
                for (int cx = minX; cx <= maxX; cx++) {
                    for (int cz = minZ; cz <= maxZ; cz++) {
                        lists.computeIfAbsent(ChunkPos.asLong(cx, cz), k -> new ArrayList<>()).add(b);
                    }
                }
            }
            // Buckets become arrays so lookups hand out a fixed array without copying; a barrier
            // appears in every chunk its square footprint touches.
            lists.long2ObjectEntrySet().forEach(e -> byChunk.put(e.getLongKey(), e.getValue().toArray(Barrier[]::new)));
        }

        Barrier[] at(Vec3 point) {
            // Floor before the cast so -0.5 maps to block -1 and chunk -1; a plain cast would
            // truncate to 0 and read the wrong bucket.
            Barrier[] found = byChunk.get(ChunkPos.asLong(((int) Math.floor(point.x)) >> 4,
                    ((int) Math.floor(point.z)) >> 4));
            return found == null ? NONE : found;
        }
    }

    /** Which side of the bubble an operation asks about. */
    public enum Direction {IN, OUT}

    private record Entry(Barrier barrier, long refreshed) {
    }

    private static final Map<ResourceKey<Level>, Map<BlockPos, Entry>> SERVER = new HashMap<>();
    /** Dimensions whose membership changed since their index was last built. */
    private static final Set<ResourceKey<Level>> DIRTY = new HashSet<>();
    private static final Map<ResourceKey<Level>, Index> SERVER_INDEX = new HashMap<>();
    /** Last barrier set pushed to each player, for delta sync. */
    private static final Map<UUID, List<Barrier>> SENT = new HashMap<>();
    private static volatile Index client = Index.EMPTY;

    /** Server-only: stamps (or refreshes) a barrier for this tick. */
    public static void refresh(ResourceKey<Level> dimension, Barrier barrier, long tick) {
        Map<BlockPos, Entry> map = SERVER.computeIfAbsent(dimension, k -> new HashMap<>());
        Entry old = map.put(barrier.pos(), new Entry(barrier, tick));
        // Only a changed or new barrier marks the dimension dirty, so a steady per-tick refresh
        // does not rebuild the index or trigger a sync.
        if (old == null || !old.barrier().equals(barrier)) {
            DIRTY.add(dimension);
        }
    }

    /** Server-only: drops a barrier immediately. */
    public static void remove(ResourceKey<Level> dimension, BlockPos pos) {
        Map<BlockPos, Entry> map = SERVER.get(dimension);
        if (map != null && map.remove(pos) != null) DIRTY.add(dimension);
    }

    private static List<Barrier> serverList(ResourceKey<Level> dimension) {
        Map<BlockPos, Entry> map = SERVER.get(dimension);
        if (map == null) return List.of();
        List<Barrier> list = new ArrayList<>(map.size());
        for (Entry e : map.values()) list.add(e.barrier());
        return list;
    }

    private static Index serverIndex(ResourceKey<Level> dimension) {
        // Builds lazily for a dimension never indexed; the tick handler clears DIRTY after its own
        // rebuild.
        if (DIRTY.contains(dimension) || !SERVER_INDEX.containsKey(dimension)) {
            SERVER_INDEX.put(dimension, new Index(serverList(dimension)));
        }
        return SERVER_INDEX.get(dimension);
    }

    private static Index index(Level level) {
        return level.isClientSide ? client : serverIndex(level.dimension());
    }

    /** Strongest barrier level over {@code point} blocking {@code direction}, 0 if none. */
    public static int blockingLevel(Level level, Vec3 point, Direction direction, boolean emergency) {
        int best = 0;
        for (Barrier b : index(level).at(point)) {
            // Skipping levels not above the current best keeps only the strongest blocking
            // barrier, and it also skips the sphere test for weaker ones.
            if (b.level() <= best || !b.covers(point)) continue;
            // Emergency traffic passes only the barriers that allow it; a stronger barrier without
            // the flag still blocks.
            if (emergency && b.allowEmergency()) continue;
            if (direction == Direction.IN ? !b.mode().blocksIn() : !b.mode().blocksOut()) continue;
            best = b.level();
        }
        return best;
    }

    /** {@code false} if the gate block itself lies inside a bubble that forbids networking. */
    public static boolean gateNetworkAllowed(Level level, BlockPos pos) {
        Vec3 point = Vec3.atCenterOf(pos);
        for (Barrier b : index(level).at(point)) {
            if (b.covers(point) && !b.allowGates()) return false;
        }
        return true;
    }

    /**
     * Server-only: true if any barrier's block centre lies within the sphere (centre, radius),
     * or any barrier covers {@code centre}.
     */
    public static boolean blocksAnchor(Level level, Vec3 centre, double radius) {
        // Scans the raw entries, not the chunk index, because the query sphere can reach chunks no
        // barrier bucket covers.
        Map<BlockPos, Entry> map = SERVER.get(level.dimension());
        if (map == null) return false;
        for (Entry e : map.values()) {
            Barrier b = e.barrier();
            // The negated comparison counts a centre exactly on the expanded sphere's edge as a
            // hit; the extra 0.5 widens the radius by half a block.
            if (!(Vec3.atCenterOf(b.pos()).distanceToSqr(centre) > (radius + .5) * (radius + .5))
                    || b.covers(centre)) {
                return true;
            }
        }
        return false;
    }

    /** Server entry point that needs no Level reference up front. */
    public static int blockingLevel(MinecraftServer server, ResourceKey<Level> dimension, Vec3 point) {
        Level level = server.getLevel(dimension);
        return level == null ? 0 : blockingLevel(level, point, Direction.IN, false);
    }

    /* ---------------------------------------------------------------- expiry + player sync */

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        long tick = server.getTickCount();

        for (var dim : SERVER.entrySet()) {
            // Drops entries older than STALE_TICKS: refreshed at tick 100, an entry is still kept
            // at 140 and removed at 141.
            if (dim.getValue().values().removeIf(e -> tick - e.refreshed() > STALE_TICKS)) DIRTY.add(dim.getKey());
        }
        // Captured before clear so the sync below still sees that a rebuild happened this tick.
        boolean changed = !DIRTY.isEmpty();
        for (ResourceKey<Level> dimension : DIRTY) SERVER_INDEX.put(dimension, new Index(serverList(dimension)));
        DIRTY.clear();

        // The periodic pass catches players who moved into or out of range while no barrier
        // changed.
        if (changed || tick % SYNC_INTERVAL == 0) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                syncNearby(player, false);
            }
        }
    }

    /** Sends {@code player} the barriers relevant to them, if their set changed (or if forced). */
    private static void syncNearby(ServerPlayer player, boolean force) {
        Vec3 at = player.position();
        List<Barrier> near = new ArrayList<>();
        for (Barrier b : serverIndex(player.level().dimension()).all) {
            if (b.reaches(at, SYNC_MARGIN)) near.add(b);
        }
        // List equality relies on record equality and on index order, which is stable between
        // rebuilds; a reorder just causes one extra send.
        if (!force && near.equals(SENT.getOrDefault(player.getUUID(), List.of()))) return;
        // The stored list is this fresh one, so later comparisons never see mutation from the
        // payload.
        SENT.put(player.getUUID(), near);
        PacketDistributor.sendToPlayer(player, new BarrierSyncPayload(near));
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) syncNearby(player, true);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        SENT.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Forced because the new dimension's set may equal the old one, yet the client still needs
        // it replaced.
        if (event.getEntity() instanceof ServerPlayer player) syncNearby(player, true);
    }

    /** Every barrier and sync record is keyed to the server, so none of it outlives a session. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        SERVER.clear();
        DIRTY.clear();
        SERVER_INDEX.clear();
        SENT.clear();
    }

    /* ---------------------------------------------------------------- client mirror */

    /** Swaps the client's visible barrier set (from the sync payload). */
    public static void setClient(List<Barrier> barriers) {
        // Builds a fresh index and swaps the volatile reference, so client readers see either the
        // old or the new index, never a partial one.
        client = new Index(barriers);
    }

    public static void clearClient() {
        client = Index.EMPTY;
    }
}
