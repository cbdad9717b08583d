package com.stone.createinterdimensional.client;

import com.stone.createinterdimensional.config.ClientConfigs;
import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.gate.GatePortalEntity;
import com.stone.createinterdimensional.content.portal.PassThrough;
import com.stone.createinterdimensional.content.portal.PortalClock;
import com.stone.createinterdimensional.content.portal.PortalCrossing;
import com.stone.createinterdimensional.content.portal.PortalEntity;
import com.stone.createinterdimensional.content.portal.PortalRipples;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Client side portal visuals: ripples when something crosses, clipping of entities part way through, screen effects
 * for the local player and a small movement assist through floor and ceiling portals.
 */
public final class PortalVisuals {
    /**
     * How an entity part way through a portal is clipped.
     *
     * @param point the portal's centre
     * @param hidden the portal normal scaled towards the side already gone through
     * @param time the game time at which the clip was recorded
     */
    public record Clip(Vec3 point, Vec3 hidden, long time) {
    }

    // Clips by entity id, refreshed every tick while the entity is crossing.
    private static final Map<Integer, Clip> CLIPS = new HashMap<>();

    /**
     * Squared distance; players whose centre is 4 blocks or more from the portal's centre are
     * skipped.
     */
    private static final double PLAYER_RANGE_SQR = 16.0;

    private PortalVisuals() {
    }

    @Nullable
    public static Clip clipFor(Entity entity) {
        if (CLIPS.isEmpty()) {
            return null;
        }
        Clip clip = CLIPS.get(entity.getId());
        // Only a clip recorded within the last game tick counts; older ones belong to entities that stopped crossing.
        return clip != null && entity.level().getGameTime() - clip.time() <= 1 ? clip : null;
    }

    /**
     * Forgets all recorded clips.
     */
    public static void clear() {
        CLIPS.clear();
    }

    /**
     * Tracks players crossing a gun portal: ripples and clips, and for the local player the screen effects and the
     * movement assist.
     */
    public static void tickGunPortal(PortalEntity portal) {
        Level level = portal.level();
        PortalCrossing tracker = portal.crossing();
        // Every path ends with endTick, including the early return for a closing portal.
        tracker.beginTick();
        if (portal.isClosing()) {
            tracker.endTick();
            return;
        }
        Vec3 center = portal.center();
        for (Player player : level.players()) {
            if (!portal.mayPass(player) || player.isSpectator()) {
                continue;
            }
            if (player.getBoundingBox().getCenter().distanceToSqr(center) >= PLAYER_RANGE_SQR) {
                continue;
            }
            PortalCrossing.Result result = tracker.update(portal, player, true);
            react(portal, portal.ripples(), player, result);

            // Screen effects and the assist apply only to the local player and are skipped during
            // the client cooldown.
            if (player == Minecraft.getInstance().player && !PortalClientEvents.onCooldown()) {
                int color = portal.getFluid().color();
                if (result.crossing()) {
                    PortalClientEvents.depth(color, result.depth());
                }
                if (result.passedFrom() != 0) {
                    PortalClientEvents.passGun(portal.getId(), result.passedFrom());
                }
                // The cast holds because the entity is the client's own player.
                assistMovement(portal, (LocalPlayer) player);
            }
        }
        tracker.endTick();
    }

    /**
     * Assists the local player through a floor or ceiling portal while they are inside its circle.
     */
    private static void assistMovement(PortalEntity portal, LocalPlayer player) {
        if (!PortalAssist.applies(portal.getOrientation()) || !PassThrough.isInsideCircle(portal, player)) {
            return;
        }
        assistMovement(portal.getOrientation() == PortalEntity.Orientation.FLOOR, portal.center().y, player);
    }

    private static void assistMovement(boolean floor, double surface, LocalPlayer player) {
        Vec3 motion = player.getDeltaMovement();
        if (floor) {
            // Cap how fast the player sinks into a floor portal.
            double cap = ModConfigs.get(ModConfigs.PORTAL_FLOOR_SINK_SPEED);
            // Only once the player's feet are within 0.05 above the surface or below it; a slower
            // fall is left alone.
            if (player.getY() < surface + 0.05 && motion.y < -cap) {
                player.setDeltaMovement(motion.x, -cap, motion.z);
            }
            return;
        }
        // Ceiling: lift the player up through it unless they are sneaking.
        double top = player.getBoundingBox().maxY;
        // jumpingIn catches a player rising with their head within 0.6 of the portal; inside keeps
        // lifting once the head is past it, unless they are falling faster than 0.3.
        boolean jumpingIn = motion.y > 0.05 && top > surface - 0.6;
        boolean inside = top > surface + 0.05 && motion.y > -0.3;
        if (!player.isShiftKeyDown() && (jumpingIn || inside)) {
            // Lifts to at least 0.22 upward but never slows a faster rise.
            player.setDeltaMovement(motion.x, Math.max(motion.y, 0.22), motion.z);
        }
    }

    /**
     * Assists the local player through a flat gate attached to a floor or ceiling while they are inside it.
     */
    private static void assistFlatGate(GatePortalEntity portal, LocalPlayer player) {
        int attached = portal.attachedSide();
        // Attached side 0 means the gate is not on a floor or ceiling, so no assist applies.
        if (attached == 0 || !PassThrough.isInside(player, portal.getId())) {
            return;
        }
        // A negative attached side is treated as a floor.
        assistMovement(attached < 0, portal.center().y, player);
    }

    /**
     * Tracks entities crossing a gate portal: ripples and clips, and for the local player (or the vehicle they ride)
     * the screen effects and, on a flat gate, the movement assist.
     */
    public static void tickGatePortal(GatePortalEntity portal) {
        PortalCrossing tracker = portal.crossing();
        tracker.beginTick();
        // A gate that cannot be passed, or has a pit, tracks no crossings this tick.
        if (!portal.isPassable() || portal.hasPit()) {
            tracker.endTick();
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        for (Entity entity : portal.level()
                .getEntities(portal, portal.getBoundingBox().inflate(3.0), GatePortalEntity::canPass)) {
            // Only a gate that is not flat gets the last argument as true; gun portals always pass
            // true.
            PortalCrossing.Result result = tracker.update(portal, entity, !portal.isFlat());
            react(portal, portal.ripples(), entity, result);

            // The local player, or the root vehicle they are riding.
            boolean mine = entity == mc.player
                    || mc.player != null && mc.player.getVehicle() != null && mc.player.getRootVehicle() == entity;
            if (mine && !PortalClientEvents.onCooldown()) {
                int color = portal.getFluid().color();
                if (result.crossing()) {
                    PortalClientEvents.depth(color, result.depth());
                }
                if (result.passedFrom() != 0) {
                    PortalClientEvents.hold(color);
                }
                // The movement assist is applied to the player alone, never to a vehicle.
                if (portal.isFlat() && entity == mc.player) {
                    assistFlatGate(portal, mc.player);
                }
            }
        }
        tracker.endTick();
    }

    /**
     * Splashes the ripples for a crossing and records the clip for the crossing entity.
     *
     * @param portal the surface being crossed
     * @param ripples the ripples to splash
     * @param entity what crossed
     * @param result what the crossing did
     */
    private static void react(PortalCrossing.Surface portal, PortalRipples ripples, Entity entity,
                              PortalCrossing.Result result) {
        // Portal entities use their own clock for ripples; other surfaces use game time.
        double time = portal instanceof Entity portalEntity
                ? PortalClock.now(portalEntity)
                : entity.level().getGameTime();
        Vec3 at = result.point().subtract(portal.center());
        if (result.crossing()) {
            // Splash strength grows with speed and size, capped at 1.5.
            double speed = entity.position().subtract(entity.xo, entity.yo, entity.zo).length();
            double size = Math.sqrt(entity.getBbWidth() * entity.getBbHeight());
            // Speed is the distance moved since the last tick; for example 0.2 blocks per tick
            // with size 1 gives 0.25 + 0.8 = 1.05.
            ripples.splash(at, Math.min(1.5, 0.25 + speed * 4.0 * size), time);

            if (ClientConfigs.get(ClientConfigs.PORTAL_CLIP)) {
                // Clip time is always game time, whatever clock the ripples use, because clipFor
                // compares against game time.
                Clip clip = new Clip(portal.center(), portal.normal().scale(result.hiddenSide()),
                        entity.level().getGameTime());
                CLIPS.put(entity.getId(), clip);
                // Passengers are clipped along with their vehicle.
                for (Entity passenger : entity.getIndirectPassengers()) {
                    CLIPS.put(passenger.getId(), clip);
                }
            }
        }
        if (result.passedFrom() != 0) {
            ripples.splash(at, 1.4, time);
        }
        if (result.emerging()) {
            ripples.splash(at, 1.2, time);
        }

        // Prune stale clips once the map grows large.
        if (CLIPS.size() > 256) {
            // This compares the ripple clock with game-time stamps; clipFor still ignores any
            // entry more than a tick old.
            CLIPS.values().removeIf(c -> time - c.time() > 1.0);
        }
    }
}
