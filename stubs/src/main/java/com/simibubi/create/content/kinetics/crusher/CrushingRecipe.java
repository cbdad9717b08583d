// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.content.kinetics.crusher;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;
import com.simibubi.create.content.processing.recipe.ProcessingRecipeParams;

import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.wrapper.RecipeWrapper;

public class CrushingRecipe extends ProcessingRecipe<RecipeWrapper> {
    public CrushingRecipe(ProcessingRecipeParams params) { super(AllRecipeTypes.CRUSHING, params); }

    public boolean matches(RecipeWrapper inv, Level level) {
        return !getIngredients().isEmpty() && getIngredients().get(0).test(inv.getItem(0));
    }
}
