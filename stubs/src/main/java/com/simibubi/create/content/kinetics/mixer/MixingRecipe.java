// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.content.kinetics.mixer;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;
import com.simibubi.create.content.processing.recipe.ProcessingRecipeParams;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.wrapper.RecipeWrapper;

/** Basin mixing: every item ingredient is met by a different slot (fluids are not checked here). */
public class MixingRecipe extends ProcessingRecipe<RecipeWrapper> {
    public MixingRecipe(ProcessingRecipeParams params) { super(AllRecipeTypes.MIXING, params); }

    public boolean matches(RecipeWrapper inv, Level level) {
        Set<Integer> used = new HashSet<>();
        Search:
        for (Ingredient ingredient : getIngredients()) {
            for (int slot = 0; slot < inv.size(); slot++) {
                if (!used.contains(slot) && ingredient.test(inv.getItem(slot))) { used.add(slot); continue Search; }
            }
            return false;
        }
        return true;
    }
}
