// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.data.recipes;

import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.advancements.Criterion;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

/**
 * Builds its recipes when run; they are kept in {@link #recipes} by id (an id used twice fails, as in the game) and
 * each is written to data/<namespace>/recipe/<path>.json.
 */
public abstract class RecipeProvider implements DataProvider {
    protected final PackOutput output;
    protected final CompletableFuture<HolderLookup.Provider> registries;
    public final Map<ResourceLocation, Object> recipes = new LinkedHashMap<>();

    public RecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        this.output = output; this.registries = registries;
    }

    protected abstract void buildRecipes(RecipeOutput output);

    /** Unlocked when the player has the item. */
    protected static Criterion<ItemLike> has(ItemLike item) { return new Criterion<>(item); }

    @Override public CompletableFuture<?> run(CachedOutput cache) {
        recipes.clear();
        buildRecipes((id, recipe) -> {
            if (recipes.putIfAbsent(id, recipe) != null) throw new IllegalStateException("Duplicate recipe " + id);
        });
        Path data = output.getOutputFolder(PackOutput.Target.DATA_PACK);
        // Writes recipes only; the game also writes each recipe's unlock advancement.
        recipes.forEach((id, recipe) -> DataProvider.saveStable(cache, toJson(recipe),
                data.resolve(id.getNamespace()).resolve("recipe").resolve(id.getPath() + ".json")));
        return CompletableFuture.completedFuture(null);
    }

    /** A recipe as its file holds it. */
    protected JsonObject toJson(Object recipe) {
        if (recipe instanceof ShapedRecipeBuilder shaped) return shaped.toJson();
        throw new IllegalArgumentException("No recipe format for " + recipe);
    }

    @Override public String getName() { return "Recipes"; }
}
