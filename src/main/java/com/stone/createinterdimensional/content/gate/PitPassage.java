package com.stone.createinterdimensional.content.gate;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.portal.PassThrough;
import com.stone.createinterdimensional.network.PitArrivalPayload;
import com.stone.createinterdimensional.registry.ModSounds;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The pit zones of a gate portal. Entities falling into the entry shaft below
 * the portal layer are sent to the partner portal, where they arrive in its
 * exit column above the layer.
 */
public final class PitPassage {

    /** Max landing offset from the destination portal's centre, in the portal plane. */
    public static final double MAX_OFFSET = 0.6;

    /** An arrival is cleared at the latest this many ticks after it arrived. */
    public static final int ARRIVAL_SAFETY_TICKS = 100;

    /** Persistent-data flag marking a player as inside a pit; checked on login. */
    private static final String IN_PIT_TAG = "create_interdimensional:in_pit";

    private PitPassage() {}

    public static double radius() {
        return ModConfigs.get(ModConfigs.GATE_PIT_RADIUS);
    }
    public static double teleportDepth() {
        return ModConfigs.get(ModConfigs.GATE_PIT_TELEPORT_DEPTH);
    }
    public static int shaftDepth() {
        return ModConfigs.get(ModConfigs.GATE_PIT_SHAFT_DEPTH);
    }
    public static double arriveHeight() {
        return ModConfigs.get(ModConfigs.GATE_PIT_ARRIVE_HEIGHT);
    }

    /** Height of the exit column above the layer: at least the shaft depth,
     *  and enough to hold an entity at the arrival height. */
    public static int exitHeight() {
        // With an arrival height of 2.0 the column needs ceil(2.0 - 0.5 + 3.0) = 5 blocks, so a
        // shaft depth of 4 gives 5 and a depth of 6 gives 6.
        return Math.max(shaftDepth(), (int) Math.ceil(arriveHeight() - 0.5 + 3.0));
    }

    /** Pass-through area of the entry shaft below the portal layer. */
    public static PassThrough.Area entryArea(GatePortalEntity portal) {
        Vec3 c = portal.layerCenter();
        // Blocks are counted from half a block below the layer centre, pointing up into the
        // portal, so the shaft lies wholly beneath the layer.
        Set<BlockPos> blocks = PassThrough.blocksBehind(c.subtract(0, 0.5, 0),
                new Vec3(0, 1, 0), radius(), shaftDepth());
        return new PassThrough.Area(portal.getId(), portal.level().dimension(),
                null, true, c, new Vec3(0, 1, 0), radius(), blocks, true,
                Double.POSITIVE_INFINITY, portal.pitEntered());
    }

    /** Pass-through area of the exit column above the portal layer. */
    public static PassThrough.Area exitArea(GatePortalEntity portal) {
        Vec3 c = portal.layerCenter();
        // Mirrors the entry shaft: starts half a block above the layer and points down, covering
        // exitHeight() blocks upward.
        Set<BlockPos> blocks = PassThrough.blocksBehind(c.add(0, 0.5, 0), new Vec3(0, -1, 0),
                radius(), exitHeight());
        return new PassThrough.Area(exitId(portal), portal.level().dimension(),
                null, true, c, new Vec3(0, -1, 0), radius(), blocks, true,
                Double.POSITIVE_INFINITY, portal.pitArrivals());
    }

    /** Id of an exit area: the bitwise complement of the portal's entity id,
     *  so it differs from the entry area's id. */
    public static int exitId(GatePortalEntity portal) {
        // The complement of a non-negative id is negative, so the exit id can never equal any
        // portal's entry id.
        return ~portal.getId();
    }

    /**
     * Drives both zones of one portal: clears finished arrivals, tracks who is
     * in the entry zone, centres them on the server and sends those that fell
     * deep enough to the partner portal.
     */
    public static void tick(GatePortalEntity portal, @Nullable GatePortalEntity partner) {
        Level level = portal.level();
        boolean server = !level.isClientSide;
        Vec3 c = portal.center();
        double face = c.y;
        double r = radius();
        // The extra half block lets an entity already below the layer drift slightly outside the
        // circle without dropping out of the zone.
        double reach = r + 0.5;
        long now = level.getGameTime();

        // One query covers both the shaft below and the exit column above.
        AABB scan = new AABB(c.x - reach - 1, face - 0.5 - shaftDepth() - 1, c.z - reach - 1,
                c.x + reach + 1, face + exitHeight() + 8, c.z + reach + 1);
        // The same list drives arrivals, entries and sends this tick, so an entity outside this
        // box counts as gone for all three.
        List<Entity> near = level.getEntities(portal, scan, GatePortalEntity::canPass);

        // Exit zone first.
        Set<UUID> arrivals = portal.pitArrivals();
        Map<UUID, Long> arrivedAt = portal.pitArrivedAt();
        arrivals.removeIf(id -> {
            Entity found = find(near, id);
            // An arrival with no recorded time gets age 0 and is cleared only by the other
            // conditions.
            long age = now - arrivedAt.getOrDefault(id, now);
            // Cleared once below the layer, after the safety time, or when no
            // longer nearby (on the client only after a short grace).
            boolean gone = (found != null && found.getBoundingBox().maxY < face)
                    || age > ARRIVAL_SAFETY_TICKS
                    || (found == null && (server || age > 40L));
            if (gone) {
                arrivedAt.remove(id);
                // The player stays tagged only when also in the entry set; otherwise the in-pit
                // flag is dropped.
                if (found != null && server) tag(found, portal.pitEntered().contains(id));
            }
            return gone;
        });

        // Entry zone.
        Set<UUID> entered = portal.pitEntered();
        // Entries not found in the scan are dropped silently, with no untagging.
        entered.removeIf(id -> find(near, id) == null);
        for (Entity e : near) {
            UUID id = e.getUUID();
            if (arrivals.contains(id)) {
                // An arrival falls back through the layer into the entry shaft; without this it
                // would be sent straight back to the partner.
                entered.remove(id); // an arrival is never also entering
                continue;
            }
            AABB box = e.getBoundingBox();
            double mx = (box.minX + box.maxX) / 2 - c.x;
            double mz = (box.minZ + box.maxZ) / 2 - c.z;
            double across = Math.sqrt(mx * mx + mz * mz);
            double mid = (box.minY + box.maxY) / 2 - face;
            double fall = Math.max(0, -velocity(e).y);
            if (!entered.contains(id)) {
                // Enters when inside the circle, above the layer and low enough;
                // the allowed height grows with the falling speed.
                if (across <= r && mid > 0 && box.minY <= face + 2 + 2 * fall
                        && !onCooldown(e)) {
                    entered.add(id);
                    if (server) tag(e, true);
                }
            } else {
                // Stays while inside the circle (the wider reach once below the
                // layer) and not too high above it.
                boolean keep = (mid > -0.5 ? across <= r : across <= reach) && mid <= 4 + 2 * fall;
                if (!keep) {
                    entered.remove(id);
                    if (server) tag(e, false);
                }
            }
        }

        // Entry times for those still inside.
        Map<UUID, Long> enteredAt = portal.pitEnteredAt();
        // Keeps only times for current entries; an entity that leaves and comes back gets a new
        // start time.
        enteredAt.keySet().retainAll(entered);
        for (UUID id : entered) enteredAt.putIfAbsent(id, now);

        if (server) centre(portal, near, entered, now);

        // Sent once below the teleport depth or near the bottom of the shaft.
        if (server && partner != null && partner.isPassable()) {
            double carryAt = face - teleportDepth();
            double bottom = face - 0.5 - shaftDepth();
            for (Entity e : near) {
                if (!entered.contains(e.getUUID())) continue;
                AABB box = e.getBoundingBox();
                // Sent when its top is below the teleport depth or its feet are within 0.3 of the
                // shaft floor, so an entity standing on a shallow floor still goes through.
                if (!(box.maxY < carryAt) && !(box.minY < bottom + 0.3)) continue;
                // Removed before sending so a failed or same-level send cannot fire a second time
                // this tick.
                entered.remove(e.getUUID());
                send(e, portal, partner);
            }
        }
    }

    /** Pulls non-player entities in the entry zone towards the portal's centre. */
    private static void centre(GatePortalEntity portal, List<Entity> near,
                               Set<UUID> entered, long now) {
        Vec3 c = portal.center();
        double strength = ModConfigs.get(ModConfigs.GATE_PIT_PULL_STRENGTH);
        double damping = ModConfigs.get(ModConfigs.GATE_PIT_DAMPING);
        for (Entity e : near) {
            if (!entered.contains(e.getUUID())) continue;
            // Players are not pulled; only their gliding is stopped.
            if (e instanceof ServerPlayer player) {
                // Elytra gliding would carry a player sideways out of the shaft.
                if (player.isFallFlying()) player.stopFallFlying();
                continue;
            }
            Vec3 v = e.getDeltaMovement();
            double[] step = PitPull.step(e.getX(), e.getZ(), c.x, c.z, v.x, v.z,
                    strength, damping);
            e.setDeltaMovement(step[0], v.y, step[1]);
            // Without this flag the server does not push the changed motion to clients, and the
            // entity would appear to snap back.
            e.hurtMarked = true; // sync the new motion
        }
    }

    /** Cancels ender pearl and chorus fruit teleports of entities in an entry zone. */
    @SubscribeEvent
    public static void onTeleport(EntityTeleportEvent event) {
        if (!(event instanceof EntityTeleportEvent.EnderPearl)
                && !(event instanceof EntityTeleportEvent.ChorusFruit)) return;
        Entity e = event.getEntity();
        for (GatePortalEntity portal : e.level().getEntitiesOfClass(
                GatePortalEntity.class, e.getBoundingBox().inflate(12))) {
            if (portal.pitEntered().contains(e.getUUID())) {
                event.setCanceled(true);
                return;
            }
        }
    }

    @Nullable
    private static Entity find(List<Entity> near, UUID id) {
        for (Entity e : near) if (e.getUUID().equals(id)) return e;
        return null;
    }

    private static boolean onCooldown(Entity e) {
        // The client has no cooldown state, so it never blocks entry there.
        return !e.level().isClientSide && GatePassage.onCooldown(e);
    }

    /** Movement of an entity; for server players their known movement. */
    private static Vec3 velocity(Entity e) {
        // A server player's delta movement is client-driven and often zero on the server, so the
        // known movement gives the real falling speed.
        return e instanceof ServerPlayer player ? player.getKnownMovement() : e.getDeltaMovement();
    }

    private static void tag(Entity e, boolean inPit) {
        if (!(e instanceof ServerPlayer player)) return;
        if (inPit) {
            player.getPersistentData().putBoolean(IN_PIT_TAG, true);
        } else {
            player.getPersistentData().remove(IN_PIT_TAG);
        }
    }

    /** Sends an entity from one portal to the other, keeping its offset in the
     *  portal plane (clamped to {@link #MAX_OFFSET}) and its turned motion. */
    public static void send(Entity entity, GatePortalEntity from, GatePortalEntity to) {
        if (!(to.level() instanceof ServerLevel targetLevel)) return;
        Vec3 offset = entity.position().subtract(from.center());
        // a and b are coordinates in the source portal's plane; an offset of (0.6, 0.8) has length
        // 1.0 and is scaled to (0.36, 0.48).
        double a = offset.dot(from.right());
        double b = offset.dot(from.planeUp());
        double len = Math.sqrt(a * a + b * b);
        if (len > MAX_OFFSET) {
            a *= MAX_OFFSET / len;
            b *= MAX_OFFSET / len;
        }
        Vec3 c = to.center();
        Vec3 destination = c.add(to.right().scale(a))
                .add(to.planeUp().scale(b))
                // Raised by the arrival height above the destination portal.
                .add(0, arriveHeight(), 0);
        // Horizontal motion re-expressed along the destination portal's axes.
        Vec3 motion = turn(velocity(entity), from, to);
        // The yaw turns by the same angle as the motion, so the entity keeps facing the same way
        // relative to the portal.
        float yaw = entity.getYRot() + turnDegrees(from, to);
        // Fall distance is kept or reset per config.
        float fallen = entity.fallDistance;
        boolean keepFall = ModConfigs.get(ModConfigs.GATE_PIT_KEEP_FALL_DISTANCE);
        // The cooldown is set before the move so the departing entity cannot enter any pit on the
        // way.
        GatePassage.startCooldown(entity);

        // Same level: plain teleport; otherwise a dimension change, which may
        // return a new entity or none.
        Entity arrived;
        if (targetLevel == entity.level()) {
            entity.teleportTo(targetLevel, destination.x, destination.y, destination.z,
                    Set.of(), yaw, entity.getXRot());
            arrived = entity;
        } else {
            arrived = entity.changeDimension(new DimensionTransition(targetLevel,
                    destination, motion, yaw, entity.getXRot(), DimensionTransition.DO_NOTHING));
        }
        if (arrived == null) return;
        // Set again after the transfer because a teleport can reset motion.
        arrived.setDeltaMovement(motion);
        arrived.hurtMarked = true;
        arrived.fallDistance = keepFall ? fallen : 0;
        // Cooldown on the arrived entity and its passengers.
        GatePassage.startCooldown(arrived);
        for (Entity passenger : arrived.getIndirectPassengers()) {
            GatePassage.startCooldown(passenger);
        }

        // Register the arrival at the destination portal and tell the clients
        // that see it, plus any player passengers.
        to.pitArrive(arrived.getUUID());
        // The arrival is tagged so that a logout inside the exit column is repaired on login.
        tag(arrived, true);
        if (arrived instanceof ServerPlayer player) {
            // Send the new motion to the player's client.
            player.connection.send(new ClientboundSetEntityMotionPacket(player));
        }
        PitArrivalPayload payload = new PitArrivalPayload(to.getId(),
                arrived.getUUID(), to.getFluid().color());
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(arrived, payload);
        for (Entity passenger : arrived.getIndirectPassengers()) {
            if (passenger instanceof ServerPlayer player) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        }

        targetLevel.playSound(null, destination.x, destination.y, destination.z,
                ModSounds.PORTAL_TRAVEL.get(), SoundSource.NEUTRAL, 0.6f, 1.1f);
    }

    /** A velocity carried through the portals: the horizontal part, taken along
     *  the source portal's axes, is re-expressed along the exit's axes.
     *  Vertical motion is kept whole. */
    static Vec3 turn(Vec3 v, GatePortalEntity from, GatePortalEntity to) {
        double a = v.x * from.right().x + v.z * from.right().z;
        double b = v.x * from.planeUp().x + v.z * from.planeUp().z;
        Vec3 side = to.right().scale(a).add(to.planeUp().scale(b));
        return new Vec3(side.x, v.y, side.z);
    }

    /** Rotation from one portal's right axis to the other's, around Y. */
    static float turnDegrees(GatePortalEntity from, GatePortalEntity to) {
        // An east-facing right axis (+X) gives yaw -90 and a south-facing one (+Z) gives 0, so the
        // turn is 90 degrees.
        return yaw(to.right()) - yaw(from.right());
    }

    /** Minecraft's facing yaw (0 = south/+Z, 90 = west/-X) of a horizontal axis. */
    private static float yaw(Vec3 d) {
        return (float) Math.toDegrees(Math.atan2(-d.x, d.z));
    }

    /** Frees everyone in the zones of a closed portal: arrivals are moved just
     *  below the layer, entered entities out of any block they are stuck in,
     *  and all are untagged before the zones are cleared. */
    public static void closed(GatePortalEntity portal) {
        if (!(portal.level() instanceof ServerLevel level)) return;
        Vec3 c = portal.center();
        double reach = radius() + 0.5;
        AABB scan = new AABB(c.x - reach - 1, c.y - 0.5 - shaftDepth() - 2,
                c.z - reach - 1, c.x + reach + 1, c.y + exitHeight() + 2, c.z + reach + 1);
        for (Entity e : level.getEntities(portal, scan, GatePortalEntity::canPass)) {
            UUID id = e.getUUID();
            if (portal.pitArrivals().contains(id)) {
                // Head just below the layer.
                double feet = c.y - 0.05 - e.getBbHeight();
                moveToFree(level, e, new Vec3(e.getX(), feet, e.getZ()));
                tag(e, false);
            } else if (portal.pitEntered().contains(id)) {
                // Only moved when stuck in a block.
                if (!level.noCollision(e)) {
                    moveToFree(level, e, new Vec3(e.getX(), Math.floor(c.y), e.getZ()));
                }
                tag(e, false);
            }
        }
        // Clearing after the loop means entities outside the scan keep their tags until login
        // repairs them.
        portal.pitEntered().clear();
        portal.pitArrivals().clear();
        portal.pitArrivedAt().clear();
    }

    /** Moves {@code e} to {@code preferred} if it is clear, otherwise to the
     *  nearest clear spot found by {@link #freeSpot}; stays put if none. */
    static void moveToFree(ServerLevel level, Entity e, Vec3 preferred) {
        Vec3 spot = freeSpot(level, e, preferred);
        // No teleport when already in place, which avoids a needless position sync.
        if (spot != null && !spot.equals(e.position())) {
            e.teleportTo(spot.x, spot.y, spot.z);
        }
    }

    /** Nearest clear spot: straight up in half-block steps first, then rings
     *  of up to 8 blocks around, from 2 below to 4 above. Null when nothing
     *  is free. */
    @Nullable
    static Vec3 freeSpot(ServerLevel level, Entity e, Vec3 preferred) {
        // Rises up to 12 blocks in 25 half-block steps before searching sideways.
        for (int up = 0; up <= 24; up++) {
            Vec3 at = preferred.add(0, up * 0.5, 0);
            if (level.noCollision(e, e.getDimensions(e.getPose()).makeBoundingBox(at))) return at;
        }
        for (int ring = 1; ring <= 8; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    // Only the outline of each square ring is checked; the inner cells were tested
                    // by smaller rings.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                    for (int dy = -2; dy <= 4; dy++) {
                        // Ring spots are centred on block columns and sit on whole-block heights.
                        Vec3 at = new Vec3(Math.floor(preferred.x) + dx + 0.5,
                                Math.floor(preferred.y) + dy, Math.floor(preferred.z) + dz + 0.5);
                        if (level.noCollision(e, e.getDimensions(e.getPose()).makeBoundingBox(at))) {
                            return at;
                        }
                    }
                }
            }
        }
        return null;
    }

    /** A player who logged out inside a pit is untagged on login and moved
     *  out of any block they are stuck in. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!player.getPersistentData().getBoolean(IN_PIT_TAG)) return;
        player.getPersistentData().remove(IN_PIT_TAG);
        if (!(player.level() instanceof ServerLevel level)) return;
        // Only a player stuck in a block is moved; one in open air stays where they logged out.
        if (!level.noCollision(player)) {
            moveToFree(level, player, player.position());
        }
    }
}
