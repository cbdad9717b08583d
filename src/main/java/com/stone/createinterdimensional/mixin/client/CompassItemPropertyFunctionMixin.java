/*
 * Replaces the compass needle angle with the target class's own random-spin rotation whenever the
 * client-side veil flag is set, for any compass this property function evaluates.
 */
package com.stone.createinterdimensional.mixin.client;

import com.stone.createinterdimensional.content.veil.Veiling;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.CompassItemPropertyFunction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * While veiled, a compass spins randomly instead of pointing at its target.
 */
@Mixin(CompassItemPropertyFunction.class)
public abstract class CompassItemPropertyFunctionMixin {

    /**
     * Shadow of the spin the target uses for a compass without a usable target, reused so a veiled
     * compass spins the same way.
     */
    @Shadow
    protected abstract float getRandomlySpinningRotation(int seed, long gameTime);

    @Inject(method = "getCompassRotation", at = @At("HEAD"), cancellable = true)
    private void create_interdimensional$spinWhileVeiled(ItemStack stack, ClientLevel level, int seed,
                                                         Entity entity, CallbackInfoReturnable<Float> cir) {
        // Reads a static client flag, not the holding entity, so the holder makes no difference;
        // seed and game time feed the spin as they would otherwise.
        if (Veiling.clientVeiled)
            cir.setReturnValue(getRandomlySpinningRotation(seed, level.getGameTime()));
    }
}
