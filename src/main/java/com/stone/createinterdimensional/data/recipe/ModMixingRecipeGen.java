/*
 * Generates two Create mixing recipes that form a chain. The first turns water and solids into
 * intradimensional portal fluid, and the second turns that fluid into interdimensional portal
 * fluid. Both use the create_interdimensional namespace and are built while the fields are
 * initialised.
 */
package com.stone.createinterdimensional.data.recipe;

import com.simibubi.create.api.data.recipe.MixingRecipeGen;
import com.simibubi.create.content.processing.recipe.HeatCondition;
import com.stone.createinterdimensional.registry.ModFluids;
import com.stone.createinterdimensional.registry.ModItems;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.common.Tags;

public class ModMixingRecipeGen extends MixingRecipeGen {
    /**
     * Calling require twice with the lapis tag asks for two lapis gems. Since no heat condition is
     * set, 1000 mB of water, one warp dust, two lapis and one redstone yield only 10 mB.
     */
    GeneratedRecipe INTRADIMENSIONAL_PORTAL_FLUID = create("intradimensional_portal_fluid",
            b -> b.require(Fluids.WATER, 1000)
                    .require(ModItems.WARP_DUST.get())
                    .require(Tags.Items.GEMS_LAPIS)
                    .require(Tags.Items.GEMS_LAPIS)
                    .require(Tags.Items.DUSTS_REDSTONE)
                    .output(ModFluids.INTRADIMENSIONAL_PORTAL_FLUID.get(), 10));

    /**
     * This takes 1000 mB of the first recipe's fluid, so it needs 100 first-stage mixes. Those
     * give 500 mB of interdimensional fluid and only run over superheated heat.
     */
    GeneratedRecipe INTERDIMENSIONAL_PORTAL_FLUID = create("interdimensional_portal_fluid",
            b -> b.require(ModFluids.INTRADIMENSIONAL_PORTAL_FLUID.get(), 1000)
                    .require(ModItems.ENDER_CATALYST.get())
                    .require(Items.POPPED_CHORUS_FRUIT)
                    .output(ModFluids.INTERDIMENSIONAL_PORTAL_FLUID.get(), 500)
                    .requiresHeat(HeatCondition.SUPERHEATED));

    public ModMixingRecipeGen(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries, "create_interdimensional");
    }
}
