package com.stone.createinterdimensional.client.pit;

import com.stone.createinterdimensional.client.PortalClientEvents;
import com.stone.createinterdimensional.config.ClientConfigs;
import com.stone.createinterdimensional.content.gate.GatePortalEntity;
import com.stone.createinterdimensional.content.gate.PitPassage;
import com.stone.createinterdimensional.network.PitArrivalPayload;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderBlockScreenEffectEvent;

/**
 * Client half of {@code PitPassage}.
 */
public final class PitPassageClient {
    private PitPassageClient() {
    }

    /**
     * Arrivals for portals this client does not have yet, keyed by the portal's entity id, each with
     * the game time it came in. {@link #tick} applies them once the portal turns up.
     */
    private static final Map<Integer, Map<UUID, Long>> PENDING = new HashMap<>();

    /** Applies the packet's occupants to their pit, or remembers them for when it exists here. */
    public static void onArrival(PitArrivalPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        // If the portal is already here, the arrival is applied at once; otherwise it is parked
        // with the time it came in.
        if (mc.level.getEntity(payload.portalId()) instanceof GatePortalEntity portal) {
            portal.pitArrive(payload.entity());
        } else {
            PENDING.computeIfAbsent(payload.portalId(), k -> new HashMap<>())
                    .put(payload.entity(), mc.level.getGameTime());
        }

        // The entry fades as the edge passes overhead, so only the exit has a screen event.
        if (mc.player != null
                && (payload.entity().equals(mc.player.getUUID())
                || mc.player.getRootVehicle().getUUID().equals(payload.entity()))
                && ClientConfigs.get(ClientConfigs.PIT_FADE)) {
            PortalClientEvents.flash(payload.color());
        }
    }

    /**
     * Withdraws whatever was parked for a portal that is here now, and drops entries too old to be for
     * one that no longer exists.
     */
    public static void tick(GatePortalEntity portal) {
        Minecraft mc = Minecraft.getInstance();

        // Removing the entry while applying it means each parked arrival is applied only once.
        Map<UUID, Long> pending = PENDING.remove(portal.getId());
        if (pending != null) pending.keySet().forEach(portal::pitArrive);

        // Pruning runs only past 32 parked portals; an entry goes once all its arrivals are over
        // 100 ticks old.
        if (PENDING.size() > 32 && mc.level != null) {
            PENDING.values().removeIf(m -> m.values().stream()
                    .allMatch(t -> mc.level.getGameTime() - t > 100));
        }

        // Fade the screen to the fluid's colour over the last 1.3 blocks before the teleport depth.
        if (mc.player == null || !ClientConfigs.get(ClientConfigs.PIT_FADE)
                || PortalClientEvents.onCooldown()) return;
        Entity me = mc.player.getRootVehicle();
        if (!portal.pitEntered().contains(me.getUUID())) return;

        // Measured from the top of the hitbox.
        double depth = portal.center().y - me.getBoundingBox().maxY;
        double teleportDepth = PitPassage.teleportDepth();
        // Alpha is 0 at 1.3 above the teleport depth and 1 at it; halfway through that band it is
        // 0.5.
        double alpha = (depth - (teleportDepth - 1.3)) / 1.3;
        int color = portal.getFluid().color();
        if (alpha >= 1.0) {
            // Fully under: hold the colour.
            PortalClientEvents.hold(color);
        } else if (alpha > 0.0) {
            PortalClientEvents.depth(color, alpha);
        }
    }

    // ---------------------------------------------------------------- Vetoing it altogether

    /** Hides the in-block overlay while the player is passing through a nearby pit. */
    @SubscribeEvent
    public static void onBlockOverlay(RenderBlockScreenEffectEvent event) {
        if (event.getOverlayType() != RenderBlockScreenEffectEvent.OverlayType.BLOCK) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;

        Entity me = mc.player.getRootVehicle();
        UUID id = me.getUUID();
        // Only pits within 16 blocks of the root vehicle are checked.
        AABB around = me.getBoundingBox().inflate(16);
        for (GatePortalEntity portal : mc.level.getEntitiesOfClass(GatePortalEntity.class, around)) {
            // Both on the way in and on the way out.
            if (!portal.pitEntered().contains(id) && !portal.pitArrivals().contains(id)) continue;
            // One matching pit is enough to hide the overlay.
            event.setCanceled(true);
            return;
        }
    }

    public static void clear() {
        PENDING.clear();
    }
}
