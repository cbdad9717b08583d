/*
 * Calls Veiling.beforeTeleport with the destination level and position each time a server player's
 * dimension change begins, before the player is moved.
 */
package com.stone.createinterdimensional.mixin;

import com.stone.createinterdimensional.content.veil.Veiling;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.portal.DimensionTransition;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets the veil react before a player changes dimension.
 */
@Mixin(ServerPlayer.class)
public abstract class ServerPlayerDimensionMixin {

    /**
     * Not cancellable: the hook only observes, and the dimension change proceeds.
     */
    @Inject(method = "changeDimension", at = @At("HEAD"))
    private void create_interdimensional$veilBeforeDimensionChange(DimensionTransition transition,
                                                                   CallbackInfoReturnable<Entity> cir) {
        // The cast through Object is needed because the mixin class is not statically a
        // ServerPlayer; at runtime this is the target instance.
        Veiling.beforeTeleport((ServerPlayer) (Object) this, transition.newLevel(), transition.pos());
    }
}
