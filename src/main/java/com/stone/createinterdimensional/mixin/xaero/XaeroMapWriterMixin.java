package com.stone.createinterdimensional.mixin.xaero;

import com.stone.createinterdimensional.content.veil.Veiling;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Pauses Xaero's map writer while the map is paused, so nothing new is drawn and nothing is wiped.
 */
@Pseudo
@Mixin(targets = "xaero.map.MapWriter", remap = false)
public abstract class XaeroMapWriterMixin {

    /**
     * require = 0 keeps this optional, so the game still starts without the map mod or with a
     * renamed method.
     */
    @Inject(method = "onRender", at = @At("HEAD"), cancellable = true, require = 0)
    private void create_interdimensional$pauseWhileVeiled(CallbackInfo ci) {
        // Cancelling the writer's render step stops both new drawing and clearing, so the map
        // keeps what it had before the pause.
        if (Veiling.clientMapPaused)
            ci.cancel();
    }
}
