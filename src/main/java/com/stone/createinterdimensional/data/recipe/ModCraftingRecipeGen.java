/*
 * Generates one shaped crafting-table recipe for the empty portal vial. It takes one copper nugget
 * on top, two glass at the sides and one brass plate at the bottom, with the middle cell left
 * empty.
 */
package com.stone.createinterdimensional.data.recipe;

import com.stone.createinterdimensional.registry.ModItems;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Items;

public class ModCraftingRecipeGen extends RecipeProvider {
    public ModCraftingRecipeGen(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries);
    }

    @Override
    protected void buildRecipes(RecipeOutput output) {
        // With no explicit id, save(output) names the recipe after the result item's registry id.
        ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, ModItems.EMPTY_PORTAL_VIAL.get())
                .pattern(" N ")
                .pattern("G G")
                .pattern(" S ")
                .define('N', ItemTags.create(ResourceLocation.parse("c:nuggets/copper")))
                .define('G', Items.GLASS)
                .define('S', ItemTags.create(ResourceLocation.parse("c:plates/brass")))
                .unlockedBy("has_glass", has(Items.GLASS))
                .save(output);
    }
}
