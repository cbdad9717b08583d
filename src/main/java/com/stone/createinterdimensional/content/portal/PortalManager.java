package com.stone.createinterdimensional.content.portal;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.gate.GatePassage;
import com.stone.createinterdimensional.content.gate.GatePortalEntity;
import com.stone.createinterdimensional.content.gate.PublicGates;
import com.stone.createinterdimensional.network.ActionGuard;
import com.stone.createinterdimensional.network.PortalTransitPayload;
import com.stone.createinterdimensional.network.StartFadePayload;
import com.stone.createinterdimensional.registry.ModEntities;
import com.stone.createinterdimensional.registry.ModLang;
import com.stone.createinterdimensional.registry.ModSounds;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Owns the portals themselves — who is open to whom, when they close, and where a crossing sends you.
 *
 * <p>The portal does the <em>geometry</em> (it sees you and tells the server you crossed, see {@link PortalEntity});
 * this does the <em>logic</em>: which two portals belong together, and the teleport. A portal is only ever an anchor —
 * the teleport always runs on the server, never trusted from the client.
 */
public final class PortalManager {

    public static final int TRAVEL_DELAY_TICKS = 5;

    /** Ticks after a transit before the same player may travel again. */
    public static final int TRAVEL_COOLDOWN_TICKS = 20;

    /** Farthest a player's center may be from the portal's center for a crossing to count. */
    private static final double MAX_CROSSING_DISTANCE = 3.0;
    /** Slop around the portal plane when deciding whether a player has gone through it. */
    private static final double CROSSING_TOLERANCE = 0.8;
    /** Slop around the portal's rim, so the face and frame of the model still count as "going through it". */
    private static final double CIRCLE_TOLERANCE = 0.5;

    /** Minimum ticks between travel requests from the same player, so a held key is not spammed at the server. */
    private static final int REQUEST_INTERVAL_TICKS = 4;

    /** A push clear of the exit plane. */
    private static final double EXIT_PUSH = 0.35;

    /** Chunk ticket that keeps a portal's chunks loaded. */
    private static final TicketType<UUID> PORTAL_TICKET = TicketType.create(
            "create_interdimensional_portal", Comparator.comparing(UUID::toString), 18000);

    /** The chunks around the portal itself, wherever the other end turns out to be. */
    private static final int TICKET_DISTANCE = 2;

    private record End(ResourceKey<Level> dimension, UUID portalId, BlockPos pos) {}

    /** Entry and exit belong together — go one way, come back the other. */
    private record Pair(End a, End b, long openTick, long closeTick,
                        /** True when the owner's own crossing seals the pair. */
                        boolean oneWayTrip,
                        /** One-way trip already used: both ends are closing, and the pair carries nobody any more. */
                        boolean sealed) {

        @Nullable
        End other(UUID portalId) {
            return a.portalId().equals(portalId) ? b : b.portalId().equals(portalId) ? a : null;
        }

        Pair withCloseTick(long tick) {
            return new Pair(a, b, openTick, tick, oneWayTrip, sealed);
        }
    }

    /** A crossing that has been decided but not yet carried out. */
    private record Travel(UUID owner, ResourceKey<Level> fromDimension, UUID fromPortal, int side, long executeTick) {}

    /** A single portal whose crossing leads to a public gate. */
    private record OneWay(End entry, String gateKey, long openTick, long closeTick) {}

    /** A scheduled emergency trip to a fixed position. */
    private record EmergencyTravel(ResourceKey<Level> dimension, Vec3 pos, long executeTick) {}

    private static final Map<UUID, Pair> PAIRS = new HashMap<>();
    /** Owner → one-way portal to a public gate. */
    private static final Map<UUID, OneWay> ONE_WAY = new HashMap<>();
    private static final Map<UUID, Travel> PENDING = new HashMap<>();
    /** Pending emergency trips, keyed by traveller. */
    private static final Map<UUID, EmergencyTravel> EMERGENCY = new HashMap<>();
    private static final Map<UUID, Long> FIRE_COOLDOWN_UNTIL = new HashMap<>();

    private static final Map<UUID, Long> TRAVEL_COOLDOWN_UNTIL = new HashMap<>();

    private static final Map<UUID, Long> LAST_REQUEST = new HashMap<>();

    /** Close enough to a portal for the close key to do something. */
    public static final double CLOSE_REACH = 32;

    private PortalManager() {
    }

    /** The server's tick count. */
    private static long now(MinecraftServer server) {
        return server.getTickCount();
    }

    public static long fireCooldownLeft(ServerPlayer player) {
        return Math.max(0, FIRE_COOLDOWN_UNTIL.getOrDefault(player.getUUID(), 0L) - now(player.server));
    }

    public static void startFireCooldown(ServerPlayer player, int ticks) {
        FIRE_COOLDOWN_UNTIL.put(player.getUUID(), now(player.server) + ticks);
    }

    /**
     * Opens a pair. Whatever this player had open before is closed first — a shooter cannot have two portals of its
     * own.
     */
    public static void open(ServerPlayer owner, ServerLevel entryLevel, PortalPlacement.Spot entrySpot,
                            ServerLevel exitLevel, PortalPlacement.Spot exitSpot, PortalFluid fluid) {
        open(owner, entryLevel, entrySpot, exitLevel, exitSpot, fluid, false);
    }

    /**
     * @param oneWayTrip when true, the pair is sealed as soon as its owner crosses it.
     */
    public static void open(ServerPlayer owner, ServerLevel entryLevel, PortalPlacement.Spot entrySpot,
                            ServerLevel exitLevel, PortalPlacement.Spot exitSpot, PortalFluid fluid,
                            boolean oneWayTrip) {
        // The initial lifetime is capped by the maximum, so a config with initial above max still
        // honours the cap.
        int lifetimeTicks = Math.min(initialLifetimeTicks(), maxLifetimeTicks());
        // The old portals are closed before the new ones are spawned. This also removes the
        // owner's ONE_WAY entry and cancels pending travels tied to the owner's old portals.
        close(owner.server, owner.getUUID(), "a new shot replaced it");

        PortalEntity entry = spawn(owner, entryLevel, entrySpot, fluid, lifetimeTicks);
        PortalEntity exit = spawn(owner, exitLevel, exitSpot, fluid, lifetimeTicks);
        entry.setEndName("entry");
        exit.setEndName("exit");
        PortalDebug.log(entry, "opened, lifetime " + lifetimeTicks + " + 24 closing");
        PortalDebug.log(exit, "opened, lifetime " + lifetimeTicks + " + 24 closing");
        // The pair replaces any earlier map entry for this owner; the close above has already
        // released its portals.
        PAIRS.put(owner.getUUID(), new Pair(
                new End(entryLevel.dimension(), entry.getUUID(), BlockPos.containing(entrySpot.center())),
                new End(exitLevel.dimension(), exit.getUUID(), BlockPos.containing(exitSpot.center())),
                now(owner.server), now(owner.server) + lifetimeTicks, oneWayTrip, false));
    }

    /**
     * Opens a single portal that sends whoever enters it to the public gate {@code gateKey}. Nothing comes back
     * through it — the entry IS the whole trip.
     */
    public static void openOneWay(ServerPlayer owner, ServerLevel level, PortalPlacement.Spot spot,
                                  PortalFluid fluid, String gateKey) {
        int lifetimeTicks = Math.min(initialLifetimeTicks(), maxLifetimeTicks());
        // Opening a one-way portal also closes any pair this owner has, since close clears both
        // maps.
        close(owner.server, owner.getUUID(), "a new shot replaced it");
        PortalEntity entry = spawn(owner, level, spot, fluid, lifetimeTicks);
        ONE_WAY.put(owner.getUUID(), new OneWay(
                new End(level.dimension(), entry.getUUID(), BlockPos.containing(spot.center())),
                gateKey, now(owner.server), now(owner.server) + lifetimeTicks));
    }

    private static int lifetimeTicks() {
        return (int) Math.round(ModConfigs.get(ModConfigs.PORTAL_LIFETIME_SECONDS) * 20);
    }

    private static int initialLifetimeTicks() {
        return (int) Math.round(ModConfigs.get(ModConfigs.PORTAL_INITIAL_LIFETIME_SECONDS) * 20);
    }

    private static int maxLifetimeTicks() {
        return (int) Math.round(ModConfigs.get(ModConfigs.PORTAL_MAX_LIFETIME_SECONDS) * 20);
    }

    /**
     * A crossing extends the pair toward its cap without ever shortening it. Refreshes BOTH ends, so they always
     * share the same lifetime.
     */
    private static void extend(MinecraftServer server, UUID owner) {
        Pair pair = PAIRS.get(owner);
        if (pair == null || pair.sealed()) {
            return;
        }
        // The new close is the earlier of two ticks: the cap counted from opening, and one full
        // lifetime from now. For example, opened at 0 with a cap of 6000 and a lifetime of 1200, a
        // crossing at 5500 gives min(6000, 6700) = 6000.
        long newClose = Math.min(pair.openTick() + maxLifetimeTicks(), now(server) + lifetimeTicks());
        // A crossing late in a long initial lifetime could give a tick before the current close;
        // the close is never pulled earlier.
        if (newClose <= pair.closeTick()) {
            return;
        }
        Pair extended = pair.withCloseTick(newClose);
        PAIRS.put(owner, extended);
        for (End end : new End[]{extended.a(), extended.b()}) {
            // Both ends get the same countdown counted from opening, so they close together.
            setLifetime(server, end, newClose - extended.openTick());
        }
    }

    /** Same cap semantics as the pair path, for the single portal of a one-way trip. */
    private static void extendOneWay(MinecraftServer server, UUID owner) {
        OneWay oneWay = ONE_WAY.get(owner);
        if (oneWay == null) {
            return;
        }
        long newClose = Math.min(oneWay.openTick() + maxLifetimeTicks(), now(server) + lifetimeTicks());
        if (newClose <= oneWay.closeTick()) {
            return;
        }
        ONE_WAY.put(owner, new OneWay(oneWay.entry(), oneWay.gateKey(), oneWay.openTick(), newClose));
        setLifetime(server, oneWay.entry(), newClose - oneWay.openTick());
    }

    /**
     * Sets one end's countdown, counted from when it opened, with the same trailing 24 ticks for the close animation.
     */
    private static void setLifetime(MinecraftServer server, End end, long openTicks) {
        ServerLevel level = server.getLevel(end.dimension());
        if (level != null && level.getEntity(end.portalId()) instanceof PortalEntity portal) {
            // The trailing 24 ticks are added for the close animation, matching spawn and
            // closeEnd.
            portal.setLifetime((int) openTicks + PortalEntity.CLOSE_TICKS);
        }
    }

    private static PortalEntity spawn(ServerPlayer owner, ServerLevel level, PortalPlacement.Spot spot,
                                      PortalFluid fluid, int lifetimeTicks) {
        Vec3 pos = spot.center();
        ChunkPos chunk = new ChunkPos(BlockPos.containing(pos));
        PortalEntity portal = ModEntities.PORTAL.get().create(level);
        // The portal keeps its own chunks loaded, wherever it is.
        level.getChunkSource().addRegionTicket(PORTAL_TICKET, chunk, TICKET_DISTANCE, portal.getUUID());
        PortalDebug.log("chunk ticket added for {} at chunk {} in {}",
                portal.getUUID(), chunk, level.dimension().location());

        portal.moveTo(pos.x, pos.y, pos.z, spot.facing().toYRot(), 0);
        // The entity's lifetime includes the 24 closing ticks, while the pair's closeTick does
        // not. The manager therefore starts closing before the entity expires.
        portal.setup(owner.getUUID(), spot.facing(), spot.orientation(), fluid, lifetimeTicks + PortalEntity.CLOSE_TICKS,
                ModConfigs.get(ModConfigs.PORTAL_PASSAGE) == ModConfigs.PortalPassage.ANYONE);
        level.addFreshEntity(portal);
        burst(level, portal, fluid);
        level.playSound(null, pos.x, pos.y, pos.z, ModSounds.PORTAL_OPEN.get(), SoundSource.PLAYERS, 1, 1);
        return portal;
    }

    /** Closes this player's portals early. */
    public static void close(MinecraftServer server, UUID owner) {
        close(server, owner, "closed early");
    }

    /** Closes with full logging — the reason says <em>what</em> closed a portal. */
    public static void close(MinecraftServer server, UUID owner, String reason) {
        // A one-way portal goes as well.
        OneWay oneWay = ONE_WAY.remove(owner);
        if (oneWay != null) {
            closeEnd(server, oneWay.entry(), reason);
        }
        // Pending travels are cancelled even when there is no pair, because a one-way owner may
        // also have entries queued.
        Pair pair = PAIRS.remove(owner);
        // Pending travels through this owner's portals are cancelled, and the travellers told so.
        PENDING.entrySet().removeIf(e -> {
            if (!e.getValue().owner().equals(owner)) {
                return false;
            }
            ServerPlayer traveller = server.getPlayerList().getPlayer(e.getKey());
            if (traveller != null) {
                PacketDistributor.sendToPlayer(traveller, new PortalTransitPayload(false));
            }
            return true;
        });
        if (pair == null) {
            return;
        }
        closeEnd(server, pair.a(), reason);
        closeEnd(server, pair.b(), reason);
    }

    /**
     * Closes both ends of a one-way pair once it is used. The pair stays listed, sealed, until the close animation
     * has finished.
     */
    public static void seal(MinecraftServer server, UUID owner) {
        Pair pair = PAIRS.get(owner);
        if (pair == null || pair.sealed()) {
            return;
        }
        closeEnd(server, pair.a(), "one-way trip sealed");
        closeEnd(server, pair.b(), "one-way trip sealed");
        // The sealed pair's closeTick is set 25 ticks ahead, one past the ends' last closing tick,
        // so the tick handler removes it only once the animation has ended.
        PAIRS.put(owner, new Pair(pair.a(), pair.b(), pair.openTick(), now(server) + PortalEntity.CLOSE_TICKS + 1, pair.oneWayTrip(), true));
    }

    /**
     * Closes the portal's pair if the player owns it and is within {@link #CLOSE_REACH}; otherwise tells them it is
     * not theirs.
     */
    public static void requestClose(ServerPlayer player, PortalEntity portal) {
        // Requests for a portal in another level, or one already closing, are ignored without a
        // reply.
        if (!portal.isAlive() || portal.level() != player.level() || portal.isClosing()) {
            return;
        }
        if (player.distanceToSqr(portal) > CLOSE_REACH * CLOSE_REACH) {
            return;
        }
        UUID owner = portal.getOwner();
        // A portal with no owner is reported as not yours.
        if (owner == null || !owner.equals(player.getUUID())) {
            player.displayClientMessage(ModLang.PORTAL_NOT_YOURS.get().withColor(0xFF5555), true);
            return;
        }
        close(player.server, owner, "punched or closed with the key");
    }

    private static void closeEnd(MinecraftServer server, End end, String reason) {
        ServerLevel level = server.getLevel(end.dimension());
        if (level == null) {
            return;
        }
        Entity entity = level.getEntity(end.portalId());
        if (!(entity instanceof PortalEntity)) {
            PortalDebug.log("close ({}): end {} in {} has no entity (chunk {}), releasing its ticket",
                    reason, end.portalId(), end.dimension().location(),
                    level.isLoaded(end.pos()) ? "loaded" : "NOT loaded");
        }
        if (entity instanceof PortalEntity portal) {
            // A portal already closing keeps its countdown, up to and including its last tick, rather
            // than getting a fresh 24 ticks.
            boolean closeAlreadyScheduled = portal.isClosing() && portal.getLifetime() >= portal.ageTicks();
            PortalDebug.log(portal, "close: " + reason
                    + (closeAlreadyScheduled ? " (already closing)" : ""));
            // Push anyone inside the portal out before it closes.
            for (Entity inside : level.getEntities(portal, portal.getBoundingBox().inflate(3),
                    e -> e instanceof ServerPlayer || PortalEntity.isMob(e))) {
                // Only bodies still registered as inside this portal are pushed; others in the
                // inflated box are left where they are.
                if (PassThrough.isInside(inside, portal.getId())) {
                    Vec3 out = portal.pushOutPosition(inside);
                    inside.teleportTo(out.x, out.y, out.z);
                }
            }
            burst(level, portal, portal.getFluid());
            level.playSound(null, portal.getX(), portal.getY(), portal.getZ(),
                    ModSounds.PORTAL_CLOSE.get(), SoundSource.PLAYERS, 1, 1);
            if (!closeAlreadyScheduled) {
                // 24 more ticks for the closing animation.
                portal.setLifetime(portal.ageTicks() + PortalEntity.CLOSE_TICKS);
            }
        } else {
            // With no loaded entity there is nothing to despawn and release its own ticket, so the
            // ticket is removed here. Otherwise the chunks would stay loaded until the ticket
            // times out.
            releaseTicket(level, end.portalId(), end.pos());
        }
    }

    /** Releases the chunk ticket of a portal, so its chunks can unload. */
    static void releaseTicket(ServerLevel level, UUID portalId, BlockPos pos) {
        ChunkPos chunk = new ChunkPos(pos);
        level.getChunkSource().removeRegionTicket(PORTAL_TICKET, chunk, TICKET_DISTANCE, portalId);
        PortalDebug.log("chunk ticket released for {} at chunk {} in {}",
                portalId, chunk, level.dimension().location());
    }

    private static void burst(ServerLevel level, PortalEntity portal, PortalFluid fluid) {
        level.sendParticles(new DustParticleOptions(PortalEntity.colorVector(fluid), 1.2F),
                portal.getX(), portal.getY(), portal.getZ(), 30, 0.5, 0.5, 0.5, 0.02);
    }

    /**
     * Checks a player's reported crossing. A one-way portal sends them to its gate at once; a pair queues the travel
     * for the server tick. A rejected request tells the client so.
     */
    public static void requestTravel(ServerPlayer player, PortalEntity portal, int fromSide) {
        long now = now(player.server);
        Long last = LAST_REQUEST.put(player.getUUID(), now);
        // Only a request inside the interval whose stamp is not ahead of the clock is dropped; if
        // the tick count went backwards, the request goes through. The stamp is stored even for a
        // dropped request, so a key held down keeps pushing its own window forward.
        if (last != null && now - last < REQUEST_INTERVAL_TICKS && now >= last) {
            return;
        }
        boolean valid = portal.isAlive()
                && portal.level() == player.level()
                && portal.mayPass(player)
                && !portal.isClosing()
                && player.isAlive()
                && !player.isSpectator()
                && TRAVEL_COOLDOWN_UNTIL.getOrDefault(player.getUUID(), 0L) <= now
                && !PENDING.containsKey(player.getUUID())
                && player.getBoundingBox().getCenter().distanceTo(portal.center())
                    <= MAX_CROSSING_DISTANCE
                && isThrough(player, portal, fromSide);

        // When valid is false, both owner lookups are skipped, and the request falls through to
        // the rejection packet below.
        UUID oneWayOwner = valid ? ownerOfOneWay(portal.getUUID()) : null;
        if (oneWayOwner != null) {
            travelToGate(player, oneWayOwner, ONE_WAY.get(oneWayOwner));
            return;
        }

        UUID owner = valid ? ownerOfPair(portal.getUUID()) : null;
        // A sealed pair no longer carries anyone.
        if (owner != null && PAIRS.get(owner).sealed()) {
            owner = null;
        }
        if (owner == null) {
            PacketDistributor.sendToPlayer(player, new PortalTransitPayload(false));
            return;
        }
        // Only a free-standing portal carries over the side the player came from.
        int side = portal.getOrientation() != PortalEntity.Orientation.FREE ? 1 : -fromSide;
        // The travel is queued with executeTick equal to now, so the next server tick carries it
        // out; TRAVEL_DELAY_TICKS is not added here.
        PENDING.put(player.getUUID(), new Travel(owner, player.level().dimension(), portal.getUUID(), side, now));
    }

    private static boolean isThrough(ServerPlayer player, PortalEntity portal, int fromSide) {
        // A one-sided portal only takes crossings from its front (side 1).
        if (!portal.twoSided() && fromSide != 1) {
            return false;
        }
        AABB box = player.getBoundingBox();
        Vec3 center = portal.center();
        Vec3 normal = portal.normal();
        double[] extent = PortalCrossing.extent(box, center, normal);
        // extent holds the body's nearest and farthest distance along the normal. Coming from side
        // 1, the whole box must be behind the plane within 0.8; coming from the other side, the
        // whole box must be in front of it within 0.8.
        boolean past = fromSide == 1 ? extent[1] <= CROSSING_TOLERANCE : extent[0] >= -CROSSING_TOLERANCE;
        Vec3 offset = box.getCenter().subtract(center);
        // This removes the part of the offset along the normal, which leaves the distance from the
        // portal's axis measured in its plane. With a pass radius of 1.0, a centre up to 1.5
        // blocks off the axis still counts.
        Vec3 inPlane = offset.subtract(normal.scale(offset.dot(normal)));
        double radius = portal.passRadius() + CIRCLE_TOLERANCE;
        return past && inPlane.lengthSqr() <= radius * radius;
    }

    /** The pair, entry or exit — it makes no difference which side a player entered on. */
    @Nullable
    private static UUID ownerOfPair(UUID portalId) {
        for (Map.Entry<UUID, Pair> entry : PAIRS.entrySet()) {
            if (entry.getValue().other(portalId) != null) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Nullable
    private static UUID ownerOfOneWay(UUID portalId) {
        for (Map.Entry<UUID, OneWay> entry : ONE_WAY.entrySet()) {
            if (entry.getValue().entry().portalId().equals(portalId)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private static void travel(ServerPlayer player, Travel travel) {
        Pair pair = PAIRS.get(travel.owner());
        // The pair may have closed between queuing and now; in that case the player is told the
        // transit failed.
        End target = pair == null ? null : pair.other(travel.fromPortal());
        ServerLevel targetLevel = target == null ? null : player.server.getLevel(target.dimension());
        Entity exit = targetLevel == null ? null : targetLevel.getEntity(target.portalId());

        if (!(exit instanceof PortalEntity exitPortal) || !player.isAlive()) {
            PacketDistributor.sendToPlayer(player, new PortalTransitPayload(false));
            return;
        }

        Arrival arrival = arrival(player, exitPortal, travel.side(), targetLevel, heading(player));
        Vec3 destination = arrival.destination();
        // Dismount first.
        if (player.isPassenger()) {
            // The player dismounts before the teleport, so the vehicle is not taken along or left
            // holding a passenger in another level.
            player.stopRiding();
        }
        player.teleportTo(targetLevel, destination.x, destination.y, destination.z, arrival.yaw(), player.getXRot());
        player.resetFallDistance();
        player.setDeltaMovement(arrival.motion());
        // The motion packet is sent explicitly so the client gets the exit push straight away.
        player.connection.send(new ClientboundSetEntityMotionPacket(player));
        // This cooldown guards requestTravel, which blocks a second crossing straight after
        // arrival and stops a bounce between the ends.
        TRAVEL_COOLDOWN_UNTIL.put(player.getUUID(), now(player.server) + TRAVEL_COOLDOWN_TICKS);
        // Travelling THROUGH the pair keeps this shooter's portals alive (extends their timer, capped).
        extend(player.server, travel.owner());
        // A one-way pair is used up once its owner steps through; other players crossing do not seal it.
        if (pair.oneWayTrip() && player.getUUID().equals(travel.owner())) {
            seal(player.server, travel.owner());
        }
        targetLevel.playSound(null, destination.x, destination.y + 1, destination.z,
                ModSounds.PORTAL_TRAVEL.get(), SoundSource.PLAYERS, 1, 1);
        // The client is told only after the transfer has happened.
        PacketDistributor.sendToPlayer(player, new PortalTransitPayload(true));
    }

    /** Entities kicked out of a floor portal, and the tick until which their next fall does no damage. */
    private static final Map<UUID, Long> NO_FALL_DAMAGE = new HashMap<>();
    /** Long enough to cover any real fall. */
    private static final int NO_FALL_DAMAGE_TICKS = 200;

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        // The entry is removed on the first fall whether it has expired or not, so each marking
        // covers one landing only.
        Long until = NO_FALL_DAMAGE.remove(event.getEntity().getUUID());
        if (until != null && event.getEntity().getServer() != null
                && until >= now(event.getEntity().getServer())) {
            event.setCanceled(true);
        }
    }

    /** A mob's last arrival: which portal it came out of, and when. */
    private record MobArrival(UUID portal, long tick) {}

    private static final Map<UUID, MobArrival> MOB_ARRIVED = new HashMap<>();
    /** Independent per-mob transit cooldown — a mob's crossing must not lock a player (and vice-versa). */
    private static final Map<UUID, Long> MOB_COOLDOWN_UNTIL = new HashMap<>();
    /** Ticks a fresh arrival counts as still coming out of its portal. */
    private static final int MOB_ARRIVAL_TICKS = 10;

    /**
     * Sends MOBS through a portal. Players are handled by the client + {@link #travel}; mobs are watched here, and
     * {@link PortalCrossing} decides when one has crossed.
     */
    static void tickMobs(PortalEntity portal) {
        if (!(portal.level() instanceof ServerLevel level) || !ModConfigs.get(ModConfigs.PORTAL_ALLOW_MOBS)) {
            return;
        }
        PortalCrossing crossing = portal.crossing();
        crossing.beginTick();
        if (portal.isClosing()) {
            // A closing portal lets nothing through.
            crossing.endTick();
            return;
        }
        long now = now(level.getServer());
        for (Entity entity : level.getEntities(portal, portal.getBoundingBox().inflate(2.5), PortalEntity::isMob)) {
            MobArrival arrived = MOB_ARRIVED.get(entity.getUUID());
            // A mob that came out of this same portal within 10 ticks is flagged as coming out.
            // This is so the crossing check does not count it as entering again.
            boolean comingOut = arrived != null && arrived.portal().equals(portal.getUUID())
                    && now - arrived.tick() <= MOB_ARRIVAL_TICKS;
            PortalCrossing.Result result = crossing.update(portal, entity, comingOut);
            // A one-sided portal only sends mobs that crossed from its front.
            if (result.passedFrom() != 0 && (portal.twoSided() || result.passedFrom() == 1)
                    && MOB_COOLDOWN_UNTIL.getOrDefault(entity.getUUID(), 0L) <= now) {
                // Gone from this simulation — if the transfer below does not take, it is simply re-detected next tick.
                crossing.forget(entity);
                sendMob(entity, portal, result.passedFrom());
            }
        }
        crossing.endTick();
    }

    private static void sendMob(Entity mob, PortalEntity portal, int fromSide) {
        MinecraftServer server = portal.level().getServer();
        UUID owner = ownerOfPair(portal.getUUID());
        Pair pair = owner == null ? null : PAIRS.get(owner);
        if (pair == null || pair.sealed()) {
            return;
        }
        End target = pair.other(portal.getUUID());
        ServerLevel targetLevel = target == null ? null : server.getLevel(target.dimension());
        Entity exit = targetLevel == null ? null : targetLevel.getEntity(target.portalId());
        if (!(exit instanceof PortalEntity exitPortal) || exitPortal.isClosing()) {
            return;
        }
        int side = portal.getOrientation() != PortalEntity.Orientation.FREE ? 1 : -fromSide;
        Arrival arrival = arrival(mob, exitPortal, side, targetLevel, heading(mob));
        Vec3 destination = arrival.destination();

        Entity arrived;
        // Within one level, teleportTo keeps the same entity. changeDimension returns a new entity
        // or null, so the code after it works on the returned one.
        if (targetLevel == mob.level()) {
            // Within one level the mob is simply moved.
            mob.teleportTo(targetLevel, destination.x, destination.y, destination.z, Set.of(),
                    arrival.yaw(), mob.getXRot());
            arrived = mob;
        } else {
            arrived = mob.changeDimension(
                    new DimensionTransition(targetLevel, destination, arrival.motion(), arrival.yaw(),
                            mob.getXRot(), DimensionTransition.DO_NOTHING));
        }
        if (arrived == null) {
            return;
        }
        arrived.setDeltaMovement(arrival.motion());
        arrived.hurtMarked = true;
        arrived.resetFallDistance();
        long now = now(server);
        // Prune while adding: a mob that ceases to exist never comes back through here, so an unpruned map only grows.
        if (MOB_ARRIVED.size() > 512) {
            MOB_ARRIVED.values().removeIf(a -> now - a.tick() > MOB_ARRIVAL_TICKS);
        }
        if (MOB_COOLDOWN_UNTIL.size() > 512) {
            MOB_COOLDOWN_UNTIL.values().removeIf(until -> until <= now);
        }
        MOB_ARRIVED.put(arrived.getUUID(), new MobArrival(exitPortal.getUUID(), now));
        // The mob's cooldown is TRAVEL_COOLDOWN_TICKS, as a player's, but kept in its own map.
        MOB_COOLDOWN_UNTIL.put(arrived.getUUID(), now + TRAVEL_COOLDOWN_TICKS);
        // Traffic through the pair keeps it alive — both ends together.
        extend(server, owner);
        targetLevel.playSound(null, destination.x, destination.y + 0.5, destination.z,
                ModSounds.PORTAL_TRAVEL.get(), SoundSource.NEUTRAL, 0.6F, 1.1F);
    }

    /**
     * Sends a player through a one-way portal to its public gate. There is no exit portal and no return.
     */
    private static void travelToGate(ServerPlayer player, UUID owner, OneWay oneWay) {
        // The lifetime is extended before the gate is checked, so even a failed attempt through
        // the portal keeps it open.
        extendOneWay(player.server, owner);
        PublicGates.Entry gate = PublicGates.get(player.server, oneWay.gateKey());
        ServerLevel level = gate == null ? null : player.server.getLevel(gate.dimension());
        Entity entity = level == null ? null : level.getEntity(gate.portal());
        if (!(entity instanceof GatePortalEntity portal) || !portal.isPassable() || !player.isAlive()) {
            // Gate gone or not passable: the player hears about it.
            player.displayClientMessage(ModLang.TARGET_GATE_CLOSED.get().withColor(0xFF5555), true);
            PacketDistributor.sendToPlayer(player, new PortalTransitPayload(false));
            return;
        }
        Vec3 out = portal.normal();
        // The arrival point is 1.5 below the gate's centre.
        Vec3 bottom = portal.center().subtract(0, 1.5, 0);
        // The first choice is just behind the gate plane, by half the body width plus 0.05. If
        // that spot is blocked, the player lands 0.3 past the plane on the front side.
        Vec3 destination = bottom.subtract(out.scale(player.getBbWidth() / 2f + 0.05));
        if (!level.noCollision(player, player.getDimensions(player.getPose()).makeBoundingBox(destination))) {
            destination = bottom.add(out.scale(player.getBbWidth() / 2f + 0.3));
        }
        float yaw = (float) Math.toDegrees(Math.atan2(-out.x, out.z));
        if (player.isPassenger()) {
            player.stopRiding();
        }
        player.teleportTo(level, destination.x, destination.y, destination.z, yaw, player.getXRot());
        player.resetFallDistance();
        player.setDeltaMovement(out.scale(EXIT_PUSH));
        player.connection.send(new ClientboundSetEntityMotionPacket(player));
        // Let the gate know the player has just arrived through it.
        GatePassage.arrived(player, portal);
        TRAVEL_COOLDOWN_UNTIL.put(player.getUUID(), now(player.server) + TRAVEL_COOLDOWN_TICKS);
        level.playSound(null, destination.x, destination.y + 1, destination.z,
                ModSounds.PORTAL_TRAVEL.get(), SoundSource.PLAYERS, 1, 1);
        PacketDistributor.sendToPlayer(player, new PortalTransitPayload(true));
    }

    /** Starts the client's fade and teleports the player to {@code pos} five ticks later. */
    public static void scheduleEmergencyTravel(ServerPlayer player, ServerLevel level, Vec3 pos, int color) {
        PacketDistributor.sendToPlayer(player, new StartFadePayload(color));
        // The trip runs five ticks later, which gives the client's fade time to start.
        EMERGENCY.put(player.getUUID(), new EmergencyTravel(level.dimension(), pos, now(player.server) + 5L));
    }

    private static void emergencyTravel(ServerPlayer player, EmergencyTravel travel) {
        ServerLevel level = player.server.getLevel(travel.dimension());
        if (level == null || !player.isAlive()) {
            PacketDistributor.sendToPlayer(player, new PortalTransitPayload(false));
            return;
        }
        Vec3 pos = travel.pos();
        if (player.isPassenger()) {
            player.stopRiding();
        }
        player.teleportTo(level, pos.x, pos.y, pos.z, player.getYRot(), player.getXRot());
        player.resetFallDistance();
        level.playSound(null, pos.x, pos.y + 1, pos.z,
                ModSounds.PORTAL_TRAVEL.get(), SoundSource.PLAYERS, 1, 1);
        PacketDistributor.sendToPlayer(player, new PortalTransitPayload(true));
    }

    private record Arrival(Vec3 destination, Vec3 motion, float yaw) {}

    /** Where a body lands on the exit portal, with what motion and which way it faces. */
    private static Arrival arrival(Entity entity, PortalEntity exitPortal, int side, ServerLevel level, Vec3 heading) {
        Vec3 c = exitPortal.center();
        Vec3 n = exitPortal.normal();
        double w = entity.getBbWidth();
        double h = entity.getBbHeight();
        // Half the body width plus about 0.1 is the distance at which the box is fully clear of
        // the plane. For a width of 0.6 this is about 0.4.
        double out = w / 2 + 0.05f + 0.05;

        // Each orientation tries its preferred spots first, then falls back to the nearest spot the body fits.
        return switch (exitPortal.getOrientation()) {
            case FREE -> {
                // Feet level, on the given side first, then the other; both just past the plane and further out
                // must be free.
                Vec3 bottom = c.subtract(0, 1, 0); // the legs
                Arrival found = null;
                for (int s : new int[] {side, -side}) {
                    // The start spot is tried for a body just clear of the plane; the further spot
                    // must also be open, so the body is not pushed into a wall.
                    Vec3 start = bottom.subtract(n.scale(s * (w / 2 + 0.05))); // just clear of the plane
                    Vec3 end = bottom.add(n.scale(s * (out + 0.3))); // and then fully clear of it
                    if (open(level, entity, start) && open(level, entity, end)) {
                        found = new Arrival(start, n.scale(s * EXIT_PUSH), yaw(n.scale(s)));
                        break;
                    }
                }
                // No room on either side: the nearest open spot in front of the face.
                yield found != null ? found : new Arrival(nearestOpen(level, entity, bottom.add(n.scale(side * (out + 0.3)))),
                        Vec3.ZERO, entity.getYRot());
            }
            case CEILING -> {
                // Hanging just below the plane.
                Vec3 at = c.subtract(0, h + 0.05f + 0.05, 0);
                if (open(level, entity, at)) {
                    yield new Arrival(at, Vec3.ZERO, entity.getYRot());
                }
                // Nowhere to hang: step out and down rather than be put inside the ceiling.
                for (Vec3 p : exitPortal.arrivalPoints(side, h)) {
                    if (open(level, entity, p)) {
                        yield new Arrival(p, Vec3.ZERO, entity.getYRot());
                    }
                }
                yield new Arrival(nearestOpen(level, entity, at), Vec3.ZERO, entity.getYRot());
            }
            case FLOOR -> {
                // Standing on the portal, kicked up and along the heading; the landing does no fall damage.
                Vec3 at = c.add(0, 0.05f + 0.01, 0);
                if (open(level, entity, at)) {
                    double[] v = FloorKick.launch(ModConfigs.get(ModConfigs.PORTAL_FLOOR_KICK_UP),
                            ModConfigs.get(ModConfigs.PORTAL_FLOOR_KICK_OUT), heading.x, heading.z);
                    // The no-fall-damage mark is set only when the kick is applied; it is not set
                    // for the fallback spot.
                    NO_FALL_DAMAGE.put(entity.getUUID(), now(level.getServer()) + NO_FALL_DAMAGE_TICKS);
                    yield new Arrival(at, new Vec3(v[0], v[1], v[2]), entity.getYRot());
                }
                yield new Arrival(nearestOpen(level, entity, at), Vec3.ZERO, entity.getYRot());
            }
            case WALL -> {
                // Centred on the portal's height, just clear of the plane.
                Vec3 at = c.subtract(0, h / 2, 0).add(n.scale(out));
                if (open(level, entity, at)) {
                    yield new Arrival(at, n.scale(EXIT_PUSH), yaw(n));
                }
                // Wall portals always search their arrival points on the front side (1), whatever
                // side was passed in.
                for (Vec3 p : exitPortal.arrivalPoints(1, h)) {
                    if (open(level, entity, p)) {
                        yield new Arrival(p, n.scale(EXIT_PUSH), yaw(n));
                    }
                }
                yield new Arrival(nearestOpen(level, entity, c.subtract(0, h / 2, 0).add(n.scale(out))),
                        Vec3.ZERO, entity.getYRot());
            }
        };
    }

    /** Whether the entity's box fits with its feet at {@code feet}, touching no blocks and no entities. */
    private static boolean open(ServerLevel level, Entity entity, Vec3 feet) {
        AABB box = entity.getDimensions(entity.getPose()).makeBoundingBox(feet);
        return !level.getBlockCollisions(null, box).iterator().hasNext()
                && level.getEntityCollisions(entity, box).isEmpty();
    }

    /** The nearest spot around {@code from} where the entity fits: straight up first, then in rings around it. */
    private static Vec3 nearestOpen(ServerLevel level, Entity entity, Vec3 from) {
        // Up first, in half blocks.
        for (int up = 0; up <= 6; up++) {
            if (open(level, entity, from.add(0, up * 0.5, 0))) {
                return from.add(0, up * 0.5, 0);
            }
        }
        // Otherwise in rings around it.
        for (int ring = 1; ring <= 4; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    // Only cells on the edge of the current ring are tried; inner cells were
                    // covered by earlier rings.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) {
                        continue;
                    }
                    // Each cell is tried from one block down up to three blocks up.
                    for (int dy = -1; dy <= 3; dy++) {
                        Vec3 p = from.add(dx, dy, dz);
                        if (open(level, entity, p)) {
                            return p;
                        }
                    }
                }
            }
        }
        // When no open spot is found within four rings, the original spot is used, even though it
        // is blocked.
        return from;
    }

    /** Yaw that faces a horizontal direction. */
    private static float yaw(Vec3 d) {
        return (float) Math.toDegrees(Math.atan2(-d.x, d.z));
    }

    /** Which way the body was going — facing if it was standing still, and only the horizontal part of it. */
    private static Vec3 heading(Entity entity) {
        Vec3 v = entity instanceof ServerPlayer player ? player.getKnownMovement() : entity.getDeltaMovement();
        // Horizontal speed under 0.05 blocks per tick counts as standing still, and the facing
        // direction is used instead.
        if (v.x * v.x + v.z * v.z > 0.05 * 0.05) {
            return new Vec3(v.x, 0, v.z);
        }
        return Vec3.directionFromRotation(0f, entity.getYRot());
    }

    /** Whether the entity fits with its feet at this spot. */
    public static boolean fitsAt(ServerLevel level, Entity entity, Vec3 feet) {
        return open(level, entity, feet);
    }

    /** The nearest spot around {@code from} where the entity fits. */
    public static Vec3 nearestOpenSpot(ServerLevel level, Entity entity, Vec3 from) {
        return nearestOpen(level, entity, from);
    }

    /** The entity's horizontal heading, or its facing if it is standing still. */
    public static Vec3 entryHeading(Entity entity) {
        return heading(entity);
    }

    /**
     * Cancels this entity's next fall damage if it lands within {@link #NO_FALL_DAMAGE_TICKS} (see
     * {@link #NO_FALL_DAMAGE}).
     */
    public static void noFallDamage(Entity entity) {
        if (entity.getServer() != null) {
            NO_FALL_DAMAGE.put(entity.getUUID(), now(entity.getServer()) + NO_FALL_DAMAGE_TICKS);
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        long now = now(server);

        var pending = PENDING.entrySet().iterator();
        while (pending.hasNext()) {
            var entry = pending.next();
            // Entries are kept until their executeTick is reached. A traveller who is offline when
            // it comes due is dropped without travelling.
            if (entry.getValue().executeTick() > now) {
                continue;
            }
            pending.remove();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player != null) {
                travel(player, entry.getValue());
            }
        }

        var emergency = EMERGENCY.entrySet().iterator();
        while (emergency.hasNext()) {
            var entry = emergency.next();
            if (entry.getValue().executeTick() > now) {
                continue;
            }
            emergency.remove();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player != null) {
                emergencyTravel(player, entry.getValue());
            }
        }

        // A one-way portal closes when its time runs out or its gate is no longer listed.
        ONE_WAY.entrySet().removeIf(entry -> {
            OneWay oneWay = entry.getValue();
            // closeEnd runs inside removeIf on ONE_WAY only, and it never changes that map.
            if (oneWay.closeTick() <= now || PublicGates.get(server, oneWay.gateKey()) == null) {
                closeEnd(server, oneWay.entry(), oneWay.closeTick() > now
                        ? "its gate stopped being listed" : "lifetime ran out");
                return true;
            }
            return false;
        });

        PAIRS.entrySet().removeIf(entry -> {
            // Sealed pairs pass through here too, once their 24 closing ticks have run out and
            // their ends are gone.
            if (entry.getValue().closeTick() <= now) {
                String why = entry.getValue().sealed()
                        ? "sealed pair finished closing" : "lifetime ran out";
                closeEnd(server, entry.getValue().a(), why);
                closeEnd(server, entry.getValue().b(), why);
                return true;
            }
            return false;
        });
    }

    /** A player's portals close, and their pending trips are dropped, when they log out. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        close(player.server, player.getUUID(), "its shooter logged out");
        ActionGuard.forget(player.getUUID());
        // close only drops pending trips through this player's own portals; this drops the
        // player's own trips through anyone's portals.
        PENDING.remove(player.getUUID());
        EMERGENCY.remove(player.getUUID());
        LAST_REQUEST.remove(player.getUUID());
    }

    /** Forgets all portal state when the server stops. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        PAIRS.clear();
        NO_FALL_DAMAGE.clear();
        MOB_ARRIVED.clear();
        MOB_COOLDOWN_UNTIL.clear();
        ONE_WAY.clear();
        PENDING.clear();
        EMERGENCY.clear();
        FIRE_COOLDOWN_UNTIL.clear();
        TRAVEL_COOLDOWN_UNTIL.clear();
        LAST_REQUEST.clear();
        ActionGuard.clear();
        PassThrough.clear(false);
    }

    /** Entities passing through a portal, or riding something that is, take no suffocation damage. */
    @SubscribeEvent
    public static void onDamage(LivingIncomingDamageEvent event) {
        if (event.getSource().is(DamageTypes.IN_WALL)
                && (PassThrough.inside(event.getEntity()) != null
                    || event.getEntity().isPassenger()
                       && PassThrough.inside(event.getEntity().getRootVehicle()) != null)) {
            event.setCanceled(true);
        }
    }
}
