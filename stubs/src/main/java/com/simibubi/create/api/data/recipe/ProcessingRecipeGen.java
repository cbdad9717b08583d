// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.api.data.recipe;

import com.simibubi.create.content.processing.recipe.ProcessingRecipe;
import com.simibubi.create.content.processing.recipe.ProcessingRecipeBuilder;

import java.util.concurrent.CompletableFuture;
import java.util.function.UnaryOperator;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;

/** Processing recipes of one kind, under <namespace>:<kind>/<name>. */
public abstract class ProcessingRecipeGen<R extends ProcessingRecipe<?>> extends BaseRecipeProvider {
    private final String kind;
    private final ProcessingRecipe.Factory<R> factory;

    protected ProcessingRecipeGen(PackOutput output, CompletableFuture<HolderLookup.Provider> registries, String defaultNamespace,
            String kind, ProcessingRecipe.Factory<R> factory) {
        super(output, registries, defaultNamespace);
        this.kind = kind; this.factory = factory;
    }

    protected GeneratedRecipe create(String name, UnaryOperator<ProcessingRecipeBuilder<R>> transform) {
        ResourceLocation id = asResource(kind + "/" + name);
        return register(out -> out.accept(id, transform.apply(new ProcessingRecipeBuilder<>(factory, id)).build()));
    }
}
