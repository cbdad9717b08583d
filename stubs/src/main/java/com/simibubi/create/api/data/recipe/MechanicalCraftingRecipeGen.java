// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.api.data.recipe;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

/** Mechanical crafting recipes, under <namespace>:mechanical_crafting/<result item path>; the builder is the output. */
public abstract class MechanicalCraftingRecipeGen extends BaseRecipeProvider {
    public MechanicalCraftingRecipeGen(PackOutput output, CompletableFuture<HolderLookup.Provider> registries, String defaultNamespace) {
        super(output, registries, defaultNamespace);
    }

    protected GeneratedRecipeBuilder create(Supplier<ItemLike> result) { return new GeneratedRecipeBuilder(result); }

    protected class GeneratedRecipeBuilder {
        private final Supplier<ItemLike> result;
        private int amount = 1;

        public GeneratedRecipeBuilder(Supplier<ItemLike> result) { this.result = result; }

        public GeneratedRecipeBuilder returns(int amount) { this.amount = amount; return this; }

        public GeneratedRecipe recipe(UnaryOperator<MechanicalCraftingRecipeBuilder> builder) {
            return register(out -> {
                ItemLike item = result.get();
                ResourceLocation id = asResource("mechanical_crafting/" + BuiltInRegistries.ITEM.getKey(item.asItem()).getPath());
                out.accept(id, builder.apply(MechanicalCraftingRecipeBuilder.shapedRecipe(item, amount)));
            });
        }
    }
}
