package com.stone.createinterdimensional.content.gate;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.portal.FloorKick;
import com.stone.createinterdimensional.content.portal.PortalManager;
import com.stone.createinterdimensional.network.PortalFlashPayload;
import com.stone.createinterdimensional.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Transfers from one gate to another and keeps the cooldown clocks.
 * <p>
 * Cooldowns are kept by UUID rather than on the entity because an entity
 * changing dimension may arrive as a new instance with the same UUID. The
 * maps are cleared when the server stops; expired entries are pruned once
 * the maps grow large.
 */
public final class GatePassage {
    /**
     * 20 ticks, one second at the normal tick rate.
     */
    private static final int COOLDOWN_TICKS = 20;

    /** Gap between the exit plane and the near side of the body. */
    private static final double INSIDE = 0.02;

    /** Deeper exit gap, used when the body does not fit just past the plane. */
    private static final double CLEARANCE = 0.3;

    /** How long after an arrival the entity still counts as having just emerged. */
    private static final int ARRIVAL_TICKS = 10;

    // UUID -> gameTime of the cooldown expiry
    private static final Map<UUID, Long> COOLDOWN_UNTIL = new HashMap<>();

    private GatePassage() {
    }

    /** Starts the cooldown without teleporting, pruning expired entries when the map is large. */
    public static void startCooldown(Entity entity) {
        long now = gameTime(entity);
        // Pruning runs only past 512 entries and drops only expired ones, so an unexpired cooldown
        // is never lost.
        if (COOLDOWN_UNTIL.size() > 512)
            COOLDOWN_UNTIL.values().removeIf(until -> until <= now);
        COOLDOWN_UNTIL.put(entity.getUUID(), now + COOLDOWN_TICKS);
    }

    public static boolean onCooldown(Entity entity) {
        Long until = COOLDOWN_UNTIL.get(entity.getUUID());
        return until != null && until > gameTime(entity);
    }

    /**
     * Records that the entity has just come out of {@code portal}: starts its
     * cooldown now and remembers the portal and the time.
     */
    public static void arrived(Entity entity, GatePortalEntity portal) {
        long now = gameTime(entity);
        COOLDOWN_UNTIL.put(entity.getUUID(), now + COOLDOWN_TICKS);
        // Records the arriving portal so justArrived can keep that portal from sending the entity
        // straight back.
        ARRIVED.put(entity.getUUID(), new Arrival(portal.getUUID(), now));
    }

    /** Whether this entity just emerged from this portal (so the portal must not immediately re-fire for it). */
    public static boolean justArrived(Entity entity, GatePortalEntity portal) {
        Arrival arrival = ARRIVED.get(entity.getUUID());
        return arrival != null
                && arrival.portal().equals(portal.getUUID())
                && gameTime(entity) - arrival.time() <= ARRIVAL_TICKS;
    }

    private record Arrival(UUID portal, long time) {
    }

    // UUID -> the portal emerged from and when
    private static final Map<UUID, Arrival> ARRIVED = new HashMap<>();

    private static long gameTime(Entity entity) {
        // Read from the overworld so all dimensions share one clock; with no server every time
        // reads 0.
        return entity.getServer() == null ? 0 : entity.getServer().overworld().getGameTime();
    }

    public static void send(Entity entity, GatePortalEntity from, GatePortalEntity to, int entrySide) {
        if (!(to.level() instanceof ServerLevel targetLevel)) return;

        Vec3 offset = entity.position().subtract(from.center());
        // u and v are the entity's in-plane offset from the source center, kept when the body is
        // placed at the destination.
        double u = offset.dot(from.right());
        double v = offset.dot(from.planeUp());

        // Between a flat and a vertical gate, pull the offset toward the
        // center so the body fits in the 3-wide opening; into a vertical
        // gate, come out near its bottom.
        if (from.isFlat() != to.isFlat()) {
            // Half the 3-wide opening, minus half the body width and a 0.1 margin, floored at 0
            // for very wide bodies.
            double reach = Math.max(0, 1.5F - entity.getBbWidth() / 2 - 0.1);
            u = Math.clamp(u, -reach, reach);
            // -1.49 puts the offset just above the opening's bottom edge, which lies 1.5 below the
            // center.
            v = to.isFlat() ? Math.clamp(v, -reach, reach) : -1.49;
        }

        Vec3 across = to.center()
                .add(to.right().scale(-u))
                .add(to.planeUp().scale(v));

        Vec3 motion = map(entity.getDeltaMovement(), from, to);
        Vec3 look = map(Vec3.directionFromRotation(0, entity.getYRot()), from, to);

        // leaving a flat gate through a vertical one drops the vertical motion
        if (from.isFlat() && !to.isFlat())
            motion = new Vec3(motion.x, 0, motion.z);

        // Flat destinations are handled separately. For vertical ones, if the
        // exit side is blocked but the other side is free, come out on the
        // other side with motion and look mirrored.
        if (to.isFlat()) {
            sendFlat(entity, from, to, entrySide, targetLevel, across, motion, look);
            return;
        }
        // Only swaps sides when the other side is free; if both are blocked, the original side is
        // kept.
        if (blockedOut(targetLevel, entity, across, to.normal(), entrySide)
                && !blockedOut(targetLevel, entity, across, to.normal(), -entrySide)) {
            entrySide = -entrySide;
            motion = mirror(motion, to.normal());
            look = mirror(look, to.normal());
        }

        // Sets the body just behind the plane on the entry side, its near face INSIDE from the
        // plane.
        Vec3 destination = across.add(to.normal().scale(-(entity.getBbWidth() / 2 + INSIDE) * entrySide));

        // if the body does not fit at that depth, emerge further out on the
        // other side of the plane instead
        var dims = entity.getDimensions(entity.getPose());
        if (targetLevel.getBlockCollisions(null, dims.makeBoundingBox(destination)).iterator().hasNext())
            destination = across.add(to.normal().scale((entity.getBbWidth() / 2 + CLEARANCE) * entrySide));

        // face along the mapped look direction
        float yaw = (float) Math.toDegrees(Math.atan2(-look.x, look.z));

        move(entity, to, targetLevel, destination, motion, yaw, true);
    }

    private static void sendFlat(Entity entity, GatePortalEntity from, GatePortalEntity to, int entrySide,
                                 ServerLevel targetLevel, Vec3 across, Vec3 motion, Vec3 look) {
        double h = entity.getBbHeight();
        Vec3 top = across.add(0, 0.01, 0);
        Vec3 under = across.subtract(0, h + 0.05, 0);
        // positive side is on top of the flat exit, negative hangs below it;
        // fall back to the other side, then to the nearest open spot
        int side = from.isFlat() ? -entrySide : entrySide;
        Vec3 feet = side > 0 ? top : under;
        if (!PortalManager.fitsAt(targetLevel, entity, feet)) {
            Vec3 other = side > 0 ? under : top;
            if (PortalManager.fitsAt(targetLevel, entity, other)) {
                side = -side;
                feet = other;
            } else
                feet = PortalManager.nearestOpenSpot(targetLevel, entity, top);
        }

        // only adopt the mapped yaw when it has a horizontal component
        float yaw = from.isFlat() && look.horizontalDistanceSqr() > 1.0E-6
                ? (float) Math.toDegrees(Math.atan2(-look.x, look.z)) : entity.getYRot();

        Vec3 out;
        if (side > 0) {
            // kick out along the horizontal motion, or along the facing when
            // there is next to none
            Vec3 heading = motion.horizontalDistanceSqr() > 0.05 * 0.05 ? motion
                    : from.isFlat() ? look
                    : Vec3.directionFromRotation(0, yaw);
            double[] k = FloorKick.launch(
                    ModConfigs.get(ModConfigs.PORTAL_FLOOR_KICK_UP),
                    ModConfigs.get(ModConfigs.PORTAL_FLOOR_KICK_OUT),
                    heading.x, heading.z);
            out = new Vec3(k[0], k[1], k[2]);
        } else
            out = Vec3.ZERO;
        Entity arrived = move(entity, to, targetLevel, feet, out, yaw, false);
        // applied to the entity that actually arrived
        if (arrived != null && side > 0)
            PortalManager.noFallDamage(arrived);
    }

    /**
     * @return the entity that arrived: itself on a same-dimension teleport,
     * otherwise what the dimension change produced, or null if it produced none.
     */
    private static @Nullable Entity move(Entity entity, GatePortalEntity to, ServerLevel targetLevel,
                                         Vec3 destination, Vec3 motion, float yaw, boolean emerges) {
        // Cooldown is set on the departing UUID before moving, so the source cannot fire again
        // while the move is underway.
        long now = gameTime(entity);
        if (COOLDOWN_UNTIL.size() > 512)
            COOLDOWN_UNTIL.values().removeIf(until -> until <= now);
        COOLDOWN_UNTIL.put(entity.getUUID(), now + COOLDOWN_TICKS);

        Entity arrived;
        if (targetLevel == entity.level()) {
            entity.teleportTo(targetLevel, destination.x, destination.y, destination.z,
                    Set.of(), yaw, entity.getXRot());
            arrived = entity;
        } else {
            arrived = entity.changeDimension(new DimensionTransition(targetLevel, destination, motion, yaw, entity.getXRot(), DimensionTransition.DO_NOTHING));
            // A refused dimension change returns null before any clocks or effects are applied.
            if (arrived == null) return null;
        }

        // apply the exit motion and restart the clocks on the arrived entity
        arrived.setDeltaMovement(motion);
        // Marks the entity so its new motion is sent to clients.
        arrived.hurtMarked = true; // sync the player to their new motion
        arrived.resetFallDistance();
        // Set again on the arrived entity, whose time is read from the destination side.
        COOLDOWN_UNTIL.put(arrived.getUUID(), gameTime(arrived) + COOLDOWN_TICKS);
        if (ARRIVED.size() > 512)
            ARRIVED.values().removeIf(a -> gameTime(arrived) - a.time() > ARRIVAL_TICKS);
        if (emerges)
            ARRIVED.put(arrived.getUUID(), new Arrival(to.getUUID(), gameTime(arrived)));
        else
            ARRIVED.remove(arrived.getUUID());
        // Passengers get cooldowns too, so a ridden mount cannot send its riders back through.
        for (Entity passenger : arrived.getIndirectPassengers())
            COOLDOWN_UNTIL.put(passenger.getUUID(), gameTime(arrived) + COOLDOWN_TICKS);

        if (arrived instanceof ServerPlayer player) {
            // Sends the motion straight away, since the client would otherwise predict its own.
            player.connection.send(new ClientboundSetEntityMotionPacket(player));
            PacketDistributor.sendToPlayer(player, new PortalFlashPayload(to.getFluid().color()));
        }
        for (Entity passenger : arrived.getIndirectPassengers())
            if (passenger instanceof ServerPlayer player)
                PacketDistributor.sendToPlayer(player, new PortalFlashPayload(to.getFluid().color()));
        targetLevel.playSound(null, destination.x, destination.y, destination.z,
                ModSounds.PORTAL_TRAVEL.get(), SoundSource.NEUTRAL, 0.6F, 1.1F);
        return arrived;
    }

    /** Whether the body would collide with blocks just outside the plane on the given side. */
    private static boolean blockedOut(ServerLevel level, Entity entity, Vec3 across, Vec3 normal, int side) {
        // Probes 0.6 beyond half the body width, past the spot the body would occupy on exit.
        Vec3 out = across.add(normal.scale(side * (entity.getBbWidth() / 2 + 0.6)));
        return level.getBlockCollisions(null, entity.getDimensions(entity.getPose())
                .makeBoundingBox(out)).iterator().hasNext();
    }

    private static Vec3 mirror(Vec3 v, Vec3 normal) {
        // Reflects v across the plane; the normal is taken as unit length.
        return v.subtract(normal.scale(2 * v.dot(normal)));
    }

    // re-expresses a vector from the source gate's axes in the destination's,
    // flipping right and normal so moving in through one means moving out of the other
    private static Vec3 map(Vec3 vec, GatePortalEntity from, GatePortalEntity to) {
        double r = vec.dot(from.right());
        double up = vec.dot(from.planeUp());
        double n = vec.dot(from.normal());
        // Right and normal are negated, up is kept, so moving into one gate means moving out of
        // the other.
        return to.right().scale(-r)
                .add(to.planeUp().scale(up))
                .add(to.normal().scale(-n));
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // static maps outlive a server running in the same JVM
        COOLDOWN_UNTIL.clear();
        ARRIVED.clear();
    }
}
