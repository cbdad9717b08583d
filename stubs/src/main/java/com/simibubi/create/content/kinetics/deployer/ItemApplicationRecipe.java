// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.content.kinetics.deployer;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;
import com.simibubi.create.content.processing.recipe.ProcessingRecipeBuilder;
import com.simibubi.create.content.processing.recipe.ProcessingRecipeParams;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.wrapper.RecipeWrapper;

/** An item (slot 0) worked on with a held item (slot 1). */
public abstract class ItemApplicationRecipe extends ProcessingRecipe<RecipeWrapper> {
    protected ItemApplicationRecipe(AllRecipeTypes type, ProcessingRecipeParams params) { super(type, params); }

    public boolean matches(RecipeWrapper inv, Level level) {
        return getIngredients().size() >= 2 && getProcessedItem().test(inv.getItem(0)) && getRequiredHeldItem().test(inv.getItem(1));
    }

    public Ingredient getProcessedItem() { return getIngredients().get(0); }

    public Ingredient getRequiredHeldItem() { return getIngredients().get(1); }

    public boolean shouldKeepHeldItem() { return params.keepHeldItem(); }

    public static class Builder<R extends ItemApplicationRecipe> extends ProcessingRecipeBuilder<R> {
        public Builder(ProcessingRecipe.Factory<R> factory, ResourceLocation recipeId) { super(factory, recipeId); }

        @Override
        public Builder<R> require(Ingredient ingredient) { super.require(ingredient); return this; }

        @Override
        public Builder<R> output(ItemStack stack) { super.output(stack); return this; }

        /** The held item is kept instead of used up. */
        public Builder<R> toolNotConsumed() { params.setKeepHeldItem(true); return this; }
    }
}
