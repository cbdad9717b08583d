/*
 * Cancels the empty map's use at its start when Veiling reports the player as veiled, so no map
 * data is made and the held stack is handed back in a failed result.
 */
package com.stone.createinterdimensional.mixin;

import com.stone.createinterdimensional.content.veil.Veiling;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.EmptyMapItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * A veiled player cannot create a map.
 */
@Mixin(EmptyMapItem.class)
public abstract class EmptyMapItemMixin {

    /**
     * Injected at HEAD so the check runs before vanilla code touches the stack; cancellable is
     * what lets setReturnValue skip the rest of the method.
     */
    @Inject(method = "use", at = @At("HEAD"), cancellable = true)
    private void create_interdimensional$noNewMapWhileVeiled(Level level, Player player, InteractionHand hand,
                                                             CallbackInfoReturnable<InteractionResultHolder<ItemStack>> cir) {
        // fail returns the same stack that is in the hand, so the empty map is not consumed.
        if (Veiling.isVeiled(player))
            cir.setReturnValue(InteractionResultHolder.fail(player.getItemInHand(hand)));
    }
}
