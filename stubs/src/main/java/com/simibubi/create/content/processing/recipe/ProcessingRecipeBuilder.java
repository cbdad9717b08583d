// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.content.processing.recipe;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

public class ProcessingRecipeBuilder<R extends ProcessingRecipe<?>> {
    protected final ProcessingRecipe.Factory<R> factory;
    protected final ProcessingRecipeParams params;

    public ProcessingRecipeBuilder(ProcessingRecipe.Factory<R> factory, ResourceLocation recipeId) {
        this.factory = factory;
        this.params = new ProcessingRecipeParams(recipeId);
    }

    public ProcessingRecipeBuilder<R> require(Ingredient ingredient) { params.ingredients.add(ingredient); return this; }
    public ProcessingRecipeBuilder<R> require(ItemLike item) { return require(Ingredient.of(item)); }
    public ProcessingRecipeBuilder<R> require(TagKey<Item> tag) { return require(Ingredient.of(tag)); }
    public ProcessingRecipeBuilder<R> require(Fluid fluid, int amount) { params.fluidIngredients.add(new FluidStack(still(fluid), amount)); return this; }

    public ProcessingRecipeBuilder<R> output(ItemStack stack) { return output(1f, stack); }
    public ProcessingRecipeBuilder<R> output(ItemLike item) { return output(1f, item, 1); }
    public ProcessingRecipeBuilder<R> output(ItemLike item, int amount) { return output(1f, item, amount); }
    public ProcessingRecipeBuilder<R> output(float chance, ItemLike item) { return output(chance, item, 1); }
    public ProcessingRecipeBuilder<R> output(float chance, ItemLike item, int amount) { return output(chance, new ItemStack(item, amount)); }
    public ProcessingRecipeBuilder<R> output(float chance, ItemStack stack) { params.results.add(new ProcessingOutput(stack, chance)); return this; }
    public ProcessingRecipeBuilder<R> output(Fluid fluid, int amount) { params.fluidResults.add(new FluidStack(still(fluid), amount)); return this; }

    /** A recipe's fluid is the still one, as a tank holds it. */
    private static Fluid still(Fluid fluid) { return fluid instanceof FlowingFluid flowing ? flowing.getSource() : fluid; }

    public ProcessingRecipeBuilder<R> duration(int ticks) { params.processingDuration = ticks; return this; }
    public ProcessingRecipeBuilder<R> requiresHeat(HeatCondition condition) { params.requiredHeat = condition; return this; }

    public ResourceLocation getId() { return params.id; }

    public R build() { return factory.create(params); }
}
