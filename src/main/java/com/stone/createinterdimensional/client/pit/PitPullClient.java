package com.stone.createinterdimensional.client.pit;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.gate.GatePortalEntity;
import com.stone.createinterdimensional.content.gate.PitPull;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Client-side steering of the local player towards the centre of the pit they have entered, using
 * {@link PitPull}'s velocity model.
 */
public final class PitPullClient {
    private PitPullClient() {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Pre event) {
        // The event fires for every player on the client; only the local one is steered.
        if (!(event.getEntity() instanceof LocalPlayer player)
                || player != Minecraft.getInstance().player) {
            return;
        }
        Entity me = player.getRootVehicle();
        GatePortalEntity pit = pitOf(me);
        if (pit == null) return;

        // No elytra flight inside a pit.
        if (player.isFallFlying()) player.stopFallFlying();

        Vec3 c = pit.center();
        Vec3 v = me.getDeltaMovement();
        double[] step = PitPull.step(me.getX(), me.getZ(), c.x, c.z, v.x, v.z,
                ModConfigs.get(ModConfigs.GATE_PIT_PULL_STRENGTH),
                ModConfigs.get(ModConfigs.GATE_PIT_DAMPING));
        // Only horizontal velocity is steered; vertical motion is left to gravity.
        me.setDeltaMovement(step[0], v.y, step[1]);
    }

    /** The nearby flat pit whose entered list holds this entity, if any. */
    @Nullable
    static GatePortalEntity pitOf(Entity me) {
        // Only portals within 12 blocks of the entity's box are searched, and the first flat match
        // is returned.
        for (GatePortalEntity portal : me.level().getEntitiesOfClass(
                GatePortalEntity.class, me.getBoundingBox().inflate(12.0))) {
            if (portal.isFlat() && portal.pitEntered().contains(me.getUUID())) return portal;
        }
        return null;
    }

}
