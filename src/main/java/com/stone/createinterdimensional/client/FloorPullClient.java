package com.stone.createinterdimensional.client;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.gate.GatePortalEntity;
import com.stone.createinterdimensional.content.portal.FloorPull;
import com.stone.createinterdimensional.content.portal.PassThrough;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Pulls the local player standing in a floor portal toward its center, while still letting them steer.
 */
public final class FloorPullClient {

    /**
     * How far the feet must be below the portal surface before the pull applies
     */
    private static final double SINKING = 0.05;

    private FloorPullClient() {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Pre event) {
        // Runs only for this client's own player, not for other players in the level, passengers
        // or spectators.
        if (!(event.getEntity() instanceof LocalPlayer player) || player != Minecraft.getInstance().player
                || player.isPassenger() || player.isSpectator())
            return;

        double strength = ModConfigs.get(ModConfigs.PORTAL_FLOOR_PULL);
        // A strength of zero or less turns the pull off.
        if (strength <= 0)
            return;

        PassThrough.Area area = PassThrough.inside(player);
        // Only a floor-facing portal without users
        if (area == null || area.users() != null || area.normal().y < 0.5)
            return;

        Vec3 surface = area.center();
        if (area.anyEntity()) {
            // Applies only to a flat gate with no pit and no attached side; anything else,
            // including a portal entity not loaded on the client, gets no pull.
            if (!(player.level().getEntity(area.portalId()) instanceof GatePortalEntity gate)
                    || !gate.isFlat() || gate.hasPit() || gate.attachedSide() > 0)
                return;
            // A flat gate portal pulls toward its own center
            surface = gate.center();
        }

        // Only when the feet are below the surface
        if (player.getBoundingBox().minY > surface.y - SINKING)
            return;

        Vec3 motion = player.getDeltaMovement();
        double[] steer = FloorPull.steering(player.xxa, player.zza, player.getYRot());
        double[] v = FloorPull.pull(player.getX(), player.getZ(), surface.x, surface.z, motion.x, motion.z,
                steer[0], steer[1], strength);
        // Only horizontal motion is changed; vertical motion is kept so falling and jumping behave
        // as usual.
        player.setDeltaMovement(v[0], motion.y, v[1]);
    }
}
