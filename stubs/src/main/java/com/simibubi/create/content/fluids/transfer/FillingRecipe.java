// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.content.fluids.transfer;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;
import com.simibubi.create.content.processing.recipe.ProcessingRecipeParams;

import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.items.wrapper.RecipeWrapper;

/** Spout filling: the item in slot 0 with the recipe's fluid poured on it. */
public class FillingRecipe extends ProcessingRecipe<RecipeWrapper> {
    public FillingRecipe(ProcessingRecipeParams params) { super(AllRecipeTypes.FILLING, params); }

    public boolean matches(RecipeWrapper inv, Level level) {
        return !getIngredients().isEmpty() && getIngredients().get(0).test(inv.getItem(0));
    }

    /**
     * A recipe with no fluid gives EMPTY in this stub, where Create throws IllegalStateException.
     */
    public FluidStack getRequiredFluid() { return getFluidIngredients().isEmpty() ? FluidStack.EMPTY : getFluidIngredients().get(0); }
}
