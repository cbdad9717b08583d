/*
 * Generates one Create sequenced assembly recipe that turns an ender pearl into an ender catalyst,
 * under the create_interdimensional namespace. The catalyst feeds this mod's mixing and mechanical
 * crafting recipes.
 */
package com.stone.createinterdimensional.data.recipe;

import com.simibubi.create.api.data.recipe.SequencedAssemblyRecipeGen;
import com.simibubi.create.content.fluids.transfer.FillingRecipe;
import com.simibubi.create.content.kinetics.deployer.DeployerApplicationRecipe;
import com.simibubi.create.content.kinetics.press.PressingRecipe;
import com.stone.createinterdimensional.registry.ModFluids;
import com.stone.createinterdimensional.registry.ModItems;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.world.item.Items;

public class ModSequencedAssemblyRecipeGen extends SequencedAssemblyRecipeGen {
    /**
     * While the steps run, the item sits as an incomplete catalyst. With loops(1) the deploy, fill
     * and press steps run once, in that order. Each catalyst takes 250 mB of intradimensional
     * fluid, which is 25 mixes of 10 mB each.
     */
    GeneratedRecipe ENDER_CATALYST = create("ender_catalyst",
            b -> b.require(Items.ENDER_PEARL)
                    .transitionTo(ModItems.INCOMPLETE_ENDER_CATALYST.get())
                    .addOutput(ModItems.ENDER_CATALYST.get(), 1f)
                    .loops(1)
                    .addStep(DeployerApplicationRecipe::new, rb -> rb.require(Items.BLAZE_POWDER))
                    .addStep(FillingRecipe::new, rb -> rb.require(ModFluids.INTRADIMENSIONAL_PORTAL_FLUID.get(), 250))
                    .addStep(PressingRecipe::new, rb -> rb));

    public ModSequencedAssemblyRecipeGen(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries, "create_interdimensional");
    }
}
