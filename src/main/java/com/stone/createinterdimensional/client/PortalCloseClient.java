/*
 * Turns two player inputs into a request to close one portal: an attack with the portal gun in the
 * main hand, and presses of the close key, which are polled once per client tick. Both inputs go
 * through lookedAt, which picks the portal under the crosshair. Both then send a
 * ClosePortalPayload that carries only the portal's entity id, so the server decides whether the
 * portal really closes. The key only works once registerKeys has added it to the game's key
 * registry.
 */
package com.stone.createinterdimensional.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.stone.createinterdimensional.content.gun.PortalGunItem;
import com.stone.createinterdimensional.content.portal.PortalEntity;
import com.stone.createinterdimensional.network.ClosePortalPayload;

import javax.annotation.Nullable;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client input for closing portals: the close key and attacking the portal while holding
 * the gun both ask the server to close the portal being looked at. The attack is swallowed
 * when it hits a portal, so it doesn't also reach whatever is behind it.
 */
public final class PortalCloseClient {

    /** Close the portal being looked at. Unbound by default. */
    public static final KeyMapping CLOSE_PORTAL = new KeyMapping(
        "create_interdimensional.key.close_portal",
        InputConstants.Type.KEYSYM,
        -1,
        "create_interdimensional.key.category");

    private PortalCloseClient() {}

    /**
     * Adding CLOSE_PORTAL to the registry is what makes it bindable; onClientTick only polls it
     * and never registers it.
     */
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(CLOSE_PORTAL);
    }

    @SubscribeEvent
    public static void onInput(InputEvent.InteractionKeyMappingTriggered event) {
        // Only main-hand attacks are handled; use clicks and off-hand actions pass through
        // unchanged.
        if (!event.isAttack() || event.getHand() != InteractionHand.MAIN_HAND) return;
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || !(player.getMainHandItem().getItem() instanceof PortalGunItem)) return;
        PortalEntity portal = lookedAt(player);
        if (portal == null) return;

        // The request is sent before the event is cancelled. Setting the swing flag keeps the arm
        // animation even though the attack itself is suppressed.
        PacketDistributor.sendToServer(new ClosePortalPayload(portal.getId()));
        event.setSwingHand(true);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        LocalPlayer player = Minecraft.getInstance().player;
        // consumeClick is drained in a loop, so several presses queued within one tick each send a
        // request. The player is read once, before the loop.
        while (CLOSE_PORTAL.consumeClick()) {
            PortalEntity portal = player == null ? null : lookedAt(player);
            if (portal != null) PacketDistributor.sendToServer(new ClosePortalPayload(portal.getId()));
        }
    }

    /** The nearest portal that is not already closing along the look ray, stopping at the first solid block. */
    @Nullable
    static PortalEntity lookedAt(LocalPlayer player) {
        // The same 32-block reach bounds both the block ray and the entity search box.
        double reach = 32.0D;
        Vec3 eye = player.getEyePosition();
        Vec3 dir = player.getViewVector(1.0F);
        BlockHitResult block = player.level().clip(
            new ClipContext(eye, eye.add(dir.scale(reach)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // The view vector has unit length, so the ray parameter t is a distance in blocks. If a
        // block is hit 5 blocks away, the limit is 5.25, so a portal lying on that block's face
        // still counts.
        double limit = block.getType() == HitResult.Type.MISS ? reach : block.getLocation().distanceTo(eye) + 0.25D;

        PortalEntity best = null;
        double bestT = Double.MAX_VALUE;
        for (PortalEntity portal : player.level().getEntitiesOfClass(PortalEntity.class,
            player.getBoundingBox().inflate(reach))) {
            if (portal.isClosing()) continue;
            Vec3 n = portal.normal();
            double denom = dir.dot(n);
            // Rays nearly parallel to the portal plane are skipped rather than divided by a value
            // close to zero.
            if (Math.abs(denom) < 1.0E-4D) continue;
            // This solves (eye + dir*t - center)·n = 0. With the eye at the origin, dir (0,0,1),
            // the center at (0,0,6) and n (0,0,-1): denom is -1 and t = (6*-1)/-1 = 6.
            double t = portal.center().subtract(eye).dot(n) / denom;
            // A portal is rejected if its hit is behind the eye, past the block limit, or not
            // nearer than the best portal found so far.
            if (t < 0.0D || t > limit || t >= bestT) continue;
            // The hit test is a 1-block radius around the portal's center, not the portal's actual
            // outline.
            if (eye.add(dir.scale(t)).distanceTo(portal.center()) <= 1.0D) {
                best = portal;
                bestT = t;
            }
        }
        return best;
    }
}
