/*
 * Hooks the server packet listener's teleport so Veiling.beforeTeleport sees same-level teleports.
 * It passes the player's current server level and an absolute target computed from arguments that
 * may be relative offsets.
 */
package com.stone.createinterdimensional.mixin;

import com.stone.createinterdimensional.content.veil.Veiling;

import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets the veil react before a player is teleported within their level. Relative coordinates are resolved to the
 * absolute target first.
 */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerTeleportMixin {

    @Shadow
    public ServerPlayer player;

    /**
     * The descriptor picks the overload taking x, y, z, yaw, pitch and a set of relative flags; at
     * HEAD the player has not moved yet, so getX, getY and getZ still give the old position.
     */
    @Inject(method = "teleport(DDDFFLjava/util/Set;)V", at = @At("HEAD"))
    private void create_interdimensional$veilBeforeTeleport(double x, double y, double z, float yaw, float pitch,
                                                            Set<RelativeMovement> relative, CallbackInfo ci) {
        // A flagged axis is an offset from the current position: a player at x 100 with
        // RelativeMovement.X and x 5 targets 105, while unflagged x 5 stays 5. Yaw and pitch play
        // no part.
        Vec3 to = new Vec3(
                relative.contains(RelativeMovement.X) ? player.getX() + x : x,
                relative.contains(RelativeMovement.Y) ? player.getY() + y : y,
                relative.contains(RelativeMovement.Z) ? player.getZ() + z : z);
        Veiling.beforeTeleport(player, player.serverLevel(), to);
    }
}
