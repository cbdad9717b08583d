/*
 * Cancels the map processor's footprint update at its start whenever Veiling.clientMapPaused is
 * set.
 */
package com.stone.createinterdimensional.mixin.xaero;

import com.stone.createinterdimensional.content.veil.Veiling;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * No footprints are recorded on Xaero's map while it is paused.
 */
@Pseudo
@Mixin(targets = "xaero.map.MapProcessor", remap = false)
public abstract class XaeroFootprintsMixin {

    /**
     * Pseudo with require = 0 lets the game load when this class or method is absent, so the hook
     * takes effect only if that map mod is present.
     */
    @Inject(method = "updateFootprints(I)V", at = @At("HEAD"), cancellable = true, require = 0)
    private void create_interdimensional$noFootstepsWhileHidden(int step, CallbackInfo ci) {
        if (Veiling.clientMapPaused)
            ci.cancel();
    }
}
