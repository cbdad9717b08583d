// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.api.data.recipe;

import com.simibubi.create.content.kinetics.mixer.MixingRecipe;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;

public abstract class MixingRecipeGen extends ProcessingRecipeGen<MixingRecipe> {
    public MixingRecipeGen(PackOutput output, CompletableFuture<HolderLookup.Provider> registries, String defaultNamespace) {
        super(output, registries, defaultNamespace, "mixing", MixingRecipe::new);
    }
}
