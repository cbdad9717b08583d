/*
 * Forces shouldRenderEffect to false only when all four tests hold: infinite duration, not
 * visible, no icon, and an effect id listed in Veiling.XAERO_EFFECTS. Any effect failing one test
 * keeps its normal HUD decision.
 */
package com.stone.createinterdimensional.mixin.client;

import com.stone.createinterdimensional.content.veil.Veiling;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.neoforge.client.ClientHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps the veil's infinite, invisible, icon-less effects out of the effect HUD. Any finite or visible effect is
 * untouched.
 */
@Mixin(value = ClientHooks.class, remap = false)
public abstract class ClientHooksMixin {

    /**
     * The target is a static hook on a NeoForge class whose names are not remapped, hence remap =
     * false and a static handler.
     */
    @Inject(method = "shouldRenderEffect", at = @At("HEAD"), cancellable = true)
    private static void create_interdimensional$hideVeilEffects(MobEffectInstance instance,
                                                                CallbackInfoReturnable<Boolean> cir) {
        // The flag checks come first, so the registry lookup of the effect's id runs only for
        // infinite, hidden, icon-less effects.
        if (instance.isInfiniteDuration() && !instance.isVisible() && !instance.showIcon()
                && Veiling.XAERO_EFFECTS.contains(BuiltInRegistries.MOB_EFFECT.getKey(instance.getEffect().value())))
            cir.setReturnValue(false);
    }
}
