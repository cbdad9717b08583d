// Stand-in for JEI 19.21: only what this mod calls; not the real code.
package mezz.jei.library.load.registration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.network.chat.Component;

/** Records what plugins register: recipes per type, and info pages. */
public class RecipeRegistration implements IRecipeRegistration {
    public record IngredientInfo(List<?> ingredients, IIngredientType<?> type, List<Component> description) {}

    public final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    public final List<IngredientInfo> ingredientInfo = new ArrayList<>();

    /**
     * Only collects the recipes in this map; JEI's own registration passes them to its recipe
     * manager instead.
     */
    @Override public <T> void addRecipes(RecipeType<T> recipeType, List<T> recipes) {
        this.recipes.computeIfAbsent(recipeType, t -> new ArrayList<>()).addAll(recipes);
    }

    @Override public <T> void addIngredientInfo(List<T> ingredients, IIngredientType<T> ingredientType, Component... descriptionComponents) {
        ingredientInfo.add(new IngredientInfo(List.copyOf(ingredients), ingredientType, List.of(descriptionComponents)));
    }
}
