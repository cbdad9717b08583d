// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.api.data.recipe;

import com.google.gson.JsonObject;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;
import com.simibubi.create.content.processing.sequenced.SequencedAssemblyRecipeBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.resources.ResourceLocation;

/** A recipe provider whose recipes are the GeneratedRecipe fields its subclass makes; they are built when it runs. */
public abstract class BaseRecipeProvider extends RecipeProvider {
    @FunctionalInterface
    public interface GeneratedRecipe { void register(RecipeOutput output); }

    protected final String modid;
    protected final List<GeneratedRecipe> all = new ArrayList<>();

    public BaseRecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries, String defaultNamespace) {
        super(output, registries);
        this.modid = defaultNamespace;
    }

    protected ResourceLocation asResource(String path) { return ResourceLocation.fromNamespaceAndPath(modid, path); }

    protected GeneratedRecipe register(GeneratedRecipe recipe) { all.add(recipe); return recipe; }

    @Override protected void buildRecipes(RecipeOutput output) { all.forEach(r -> r.register(output)); }

    /**
     * This stub turns Create's recipe objects into JSON by hand here; Minecraft's own
     * RecipeProvider for 1.21 has no such hook and writes each recipe through its codec.
     */
    @Override protected JsonObject toJson(Object recipe) {
        if (recipe instanceof ProcessingRecipe<?> processing) return processing.toJson();
        if (recipe instanceof SequencedAssemblyRecipeBuilder sequenced) return sequenced.toJson();
        if (recipe instanceof MechanicalCraftingRecipeBuilder mechanical) return mechanical.toJson();
        return super.toJson(recipe);
    }
}
