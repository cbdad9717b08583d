// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.content.kinetics.deployer;

import com.simibubi.create.content.kinetics.belt.behaviour.BeltProcessingBehaviour.ProcessingResult;
import com.simibubi.create.content.kinetics.belt.behaviour.TransportedItemStackHandlerBehaviour;
import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;

/** A deployer over an item on a belt or depot: with an empty hand it holds the item and searches no recipe. */
public class BeltDeployerCallbacks {
    /** An item arrives under the deployer. */
    public static ProcessingResult onItemReceived(TransportedItemStack s, TransportedItemStackHandlerBehaviour i, DeployerBlockEntity deployer) {
        // Unlike Create, a stopped deployer still holds items here.
        if (deployer.getHeldItem().isEmpty()) return ProcessingResult.HOLD;
        return deployer.getRecipe(s.stack) == null ? ProcessingResult.PASS : ProcessingResult.HOLD;
    }

    /** The item waits under the deployer. */
    public static ProcessingResult whenItemHeld(TransportedItemStack s, TransportedItemStackHandlerBehaviour i, DeployerBlockEntity deployer) {
        if (deployer.getHeldItem().isEmpty()) return ProcessingResult.HOLD;
        return deployer.getRecipe(s.stack) == null ? ProcessingResult.PASS : ProcessingResult.HOLD;
    }
}
