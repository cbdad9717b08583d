/*
 * Intercepts each decoration added to map saved data and asks Veiling whether the decoration id is
 * veiled. For a veiled id it removes whatever decoration is already stored under that id and then
 * cancels the add. A marker stored before the id became veiled is therefore cleared the next time
 * an add is attempted for it, not just left frozen.
 */
package com.stone.createinterdimensional.mixin;

import com.stone.createinterdimensional.content.veil.Veiling;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.saveddata.maps.MapDecorationType;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * A veiled marker is never added to a map; any existing decoration with that id is removed instead.
 */
@Mixin(MapItemSavedData.class)
public abstract class MapItemSavedDataMixin {

    /**
     * Shadow of the target's own removeDecoration, so the call below runs the map data's normal
     * removal on this instance.
     */
    @Shadow
    public abstract void removeDecoration(String id);

    @Inject(method = "addDecoration", at = @At("HEAD"), cancellable = true)
    private void create_interdimensional$noVeiledMarker(Holder<MapDecorationType> type, @Nullable LevelAccessor level,
                                                        String id, double x, double z, double yRot,
                                                        @Nullable Component name, CallbackInfo ci) {
        if (Veiling.isVeiledName(id)) {
            // Removal must come before cancelling; cancelling alone would leave an earlier marker
            // with this id on the map.
            removeDecoration(id);
            ci.cancel();
        }
    }
}
