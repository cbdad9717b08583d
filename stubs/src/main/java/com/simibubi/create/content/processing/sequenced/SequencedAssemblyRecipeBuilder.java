// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.content.processing.sequenced;

import com.simibubi.create.content.processing.recipe.ProcessingOutput;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;
import com.simibubi.create.content.processing.recipe.ProcessingRecipeBuilder;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

/** An ingredient passed through ordered processing steps as a transitional item, a number of loops. */
public class SequencedAssemblyRecipeBuilder {
    private final ResourceLocation id;
    private Ingredient ingredient = Ingredient.EMPTY;
    private ItemStack transitionalItem = ItemStack.EMPTY;
    private final List<ProcessingOutput> outputs = new ArrayList<>();
    private final List<ProcessingRecipe<?>> steps = new ArrayList<>();
    private int loops = 5;

    public SequencedAssemblyRecipeBuilder(ResourceLocation id) { this.id = id; }

    public SequencedAssemblyRecipeBuilder require(ItemLike item) { return require(Ingredient.of(item)); }
    public SequencedAssemblyRecipeBuilder require(Ingredient ingredient) { this.ingredient = ingredient; return this; }
    public SequencedAssemblyRecipeBuilder transitionTo(ItemLike item) { transitionalItem = new ItemStack(item); return this; }
    public SequencedAssemblyRecipeBuilder addOutput(ItemLike item, float weight) { return addOutput(new ItemStack(item), weight); }
    public SequencedAssemblyRecipeBuilder addOutput(ItemStack stack, float weight) { outputs.add(new ProcessingOutput(stack, weight)); return this; }
    public SequencedAssemblyRecipeBuilder loops(int loops) { this.loops = loops; return this; }

    /** Each step takes the transitional item and gives it back; the operator adds the step's own needs. */
    public <T extends ProcessingRecipe<?>> SequencedAssemblyRecipeBuilder addStep(ProcessingRecipe.Factory<T> factory,
            UnaryOperator<ProcessingRecipeBuilder<T>> builder) {
        ProcessingRecipeBuilder<T> step = new ProcessingRecipeBuilder<>(factory, ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath() + "_step_" + steps.size()));
        Ingredient transitional = Ingredient.of(transitionalItem.getItem());
        steps.add(builder.apply(step.require(transitional).output(transitionalItem.copy())).build());
        return this;
    }

    /** The sequenced_assembly file: the ingredient, the transitional item, each step's own recipe, the results and loops. */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", "create:sequenced_assembly");
        json.add("ingredient", ingredient.toJson());
        JsonObject transitional = new JsonObject();
        transitional.addProperty("id", BuiltInRegistries.ITEM.getKey(transitionalItem.getItem()).toString());
        json.add("transitional_item", transitional);
        JsonArray sequence = new JsonArray();
        steps.forEach(step -> sequence.add(step.toJson()));
        json.add("sequence", sequence);
        JsonArray results = new JsonArray();
        outputs.forEach(o -> results.add(o.toJson()));
        json.add("results", results);
        json.addProperty("loops", loops);
        return json;
    }

    public ResourceLocation getId() { return id; }
    public Ingredient getIngredient() { return ingredient; }
    public ItemStack getTransitionalItem() { return transitionalItem; }
    public List<ProcessingOutput> getOutputs() { return outputs; }
    public List<ProcessingRecipe<?>> getSteps() { return steps; }
    public int getLoops() { return loops; }
}
