// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.data.recipes;

import net.minecraft.resources.ResourceLocation;

/** Takes the recipes a provider builds: the built recipe, or the builder holding it for the recipe kinds made as JSON. */
@FunctionalInterface
public interface RecipeOutput {
    /**
     * The game's accept also takes an advancement.
     */
    void accept(ResourceLocation id, Object recipe);
}
