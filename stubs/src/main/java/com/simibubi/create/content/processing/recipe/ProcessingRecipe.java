// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.content.processing.recipe;

import com.simibubi.create.AllRecipeTypes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.fluids.FluidStack;

/** A Create machine recipe: item and fluid ingredients, chanced results, duration and heat. */
public abstract class ProcessingRecipe<I extends RecipeInput> implements Recipe<I> {

    @FunctionalInterface
    public interface Factory<R extends ProcessingRecipe<?>> {
        R create(ProcessingRecipeParams params);
    }

    protected final AllRecipeTypes typeInfo;
    protected final ProcessingRecipeParams params;

    protected ProcessingRecipe(AllRecipeTypes typeInfo, ProcessingRecipeParams params) {
        this.typeInfo = typeInfo;
        this.params = params;
    }

    public ResourceLocation getId() { return params.id; }

    public NonNullList<Ingredient> getIngredients() {
        NonNullList<Ingredient> list = NonNullList.create();
        list.addAll(params.ingredients);
        return list;
    }

    public List<ProcessingOutput> getRollableResults() { return List.copyOf(params.results); }

    public List<FluidStack> getFluidIngredients() { return List.copyOf(params.fluidIngredients); }

    public List<FluidStack> getFluidResults() { return List.copyOf(params.fluidResults); }

    public int getProcessingDuration() { return params.processingDuration; }

    public HeatCondition getRequiredHeat() { return params.requiredHeat; }

    public List<ItemStack> rollResults(RandomSource random) {
        List<ItemStack> out = new ArrayList<>();
        for (ProcessingOutput o : params.results) {
            ItemStack stack = o.rollOutput(random);
            if (!stack.isEmpty()) out.add(stack);
        }
        return out;
    }

    /**
     * The recipe's file: item ingredients and fluid ones ({"fluid": id, "amount": mB}), item results and fluid ones
     * ({"id": id, "amount": mB}), and the processing time, heat and held item where they are set.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", typeInfo.getId().toString());
        JsonArray ingredients = new JsonArray();
        params.ingredients.forEach(i -> ingredients.add(i.toJson()));
        for (FluidStack fluid : params.fluidIngredients) ingredients.add(fluid(fluid, "fluid"));
        json.add("ingredients", ingredients);
        JsonArray results = new JsonArray();
        params.results.forEach(r -> results.add(r.toJson()));
        for (FluidStack fluid : params.fluidResults) results.add(fluid(fluid, "id"));
        json.add("results", results);
        if (params.processingDuration > 0) json.addProperty("processing_time", params.processingDuration);
        if (params.requiredHeat != HeatCondition.NONE) json.addProperty("heat_requirement", params.requiredHeat.name().toLowerCase(Locale.ROOT));
        if (params.keepHeldItem) json.addProperty("keep_held_item", true);
        return json;
    }

    private static JsonObject fluid(FluidStack fluid, String key) {
        JsonObject json = new JsonObject();
        json.addProperty(key, BuiltInRegistries.FLUID.getKey(fluid.getFluid()).toString());
        json.addProperty("amount", fluid.getAmount());
        return json;
    }

    public ItemStack assemble(I input, HolderLookup.Provider registries) { return getResultItem(registries).copy(); }

    public boolean canCraftInDimensions(int width, int height) { return true; }

    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return params.results.isEmpty() ? ItemStack.EMPTY : params.results.get(0).getStack();
    }

    public boolean isSpecial() { return true; }

    /**
     * Throws for every recipe in this stub, unlike Create, where a processing recipe returns the
     * serializer registered for its recipe type.
     */
    public RecipeSerializer<?> getSerializer() {
        throw new UnsupportedOperationException("no recipe serializers in the stand-in (" + typeInfo.getId() + ")");
    }

    public RecipeType<?> getType() { return typeInfo.getType(); }
}
