// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;

/** Create's recipe types that the processing recipes here belong to. */
public enum AllRecipeTypes {
    CRUSHING, DEPLOYING, FILLING, MIXING, PRESSING, SEQUENCED_ASSEMBLY;

    private final ResourceLocation id = Create.asResource(name().toLowerCase(Locale.ROOT));
    /**
     * Unlike in Create, this type is never registered.
     */
    private final RecipeType<?> type = new RecipeType<Recipe<?>>() {
        @Override
        public String toString() { return id.toString(); }
    };

    public ResourceLocation getId() { return id; }

    @SuppressWarnings("unchecked")
    public <T extends RecipeType<?>> T getType() { return (T) type; }
}
