/*
 * Generates one Create crushing recipe under the create_interdimensional namespace. The recipe is
 * built while the field is initialised, which Java does after the super constructor returns.
 */
package com.stone.createinterdimensional.data.recipe;

import com.simibubi.create.api.data.recipe.CrushingRecipeGen;
import com.stone.createinterdimensional.registry.ModItems;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.world.item.Items;

public class ModCrushingRecipeGen extends CrushingRecipeGen {
    /**
     * One amethyst shard over 150 ticks always gives one warp dust, plus a second one at a 0.5
     * chance, so the average is 1.5.
     */
    GeneratedRecipe WARP_DUST = create("warp_dust", b -> b.duration(150)
            .require(Items.AMETHYST_SHARD)
            .output(ModItems.WARP_DUST.get())
            .output(0.5f, ModItems.WARP_DUST.get()));

    public ModCrushingRecipeGen(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries, "create_interdimensional");
    }
}
