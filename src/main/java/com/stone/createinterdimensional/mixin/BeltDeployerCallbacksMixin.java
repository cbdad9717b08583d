package com.stone.createinterdimensional.mixin;

import com.simibubi.create.content.kinetics.belt.behaviour.TransportedItemStackHandlerBehaviour;
import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;
import com.simibubi.create.content.kinetics.deployer.BeltDeployerCallbacks;
import com.simibubi.create.content.kinetics.deployer.DeployerBlockEntity;
import com.stone.createinterdimensional.content.gun.PortalGunDeploying;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * A deployer over a belt or depot holds, and searches no recipe, while its hand is empty; over a
 * loaded gun it may take the vial out with that empty hand, so there the check passes and the
 * removal recipe is found.
 */
@Mixin(BeltDeployerCallbacks.class)
public abstract class BeltDeployerCallbacksMixin {

    /** The empty-hand check of both callbacks: the hand reads empty unless it can remove the vial. */
    @Redirect(method = {"onItemReceived", "whenItemHeld"},
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/ItemStack;isEmpty()Z"))
    private static boolean create_interdimensional$emptyHandRemovesVial(ItemStack held, TransportedItemStack transported,
                                                                      TransportedItemStackHandlerBehaviour handler,
                                                                      DeployerBlockEntity deployer) {
        // Both conditions must hold. An empty hand that can remove the vial reads as not empty, so
        // the callback goes on and finds the removal recipe, while a held item always reads as not
        // empty. The parameters after held are the target methods' own arguments, captured by the
        // redirect.
        return held.isEmpty() && !PortalGunDeploying.canRemoveWithEmptyHand(transported.stack, deployer);
    }
}
