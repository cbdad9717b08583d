// Stand-in for JEI 19.21: only what this mod calls; not the real code.
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
    Class<? extends T> getIngredientClass();
}
