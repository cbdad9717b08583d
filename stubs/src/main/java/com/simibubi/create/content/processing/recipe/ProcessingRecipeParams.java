// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.content.processing.recipe;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.fluids.FluidStack;

/** Everything a processing recipe is made of, filled in by ProcessingRecipeBuilder. */
public class ProcessingRecipeParams {
    protected final ResourceLocation id;
    protected final List<Ingredient> ingredients = new ArrayList<>();
    protected final List<ProcessingOutput> results = new ArrayList<>();
    /** Fluid ingredients as fluid + amount. */
    protected final List<FluidStack> fluidIngredients = new ArrayList<>();
    protected final List<FluidStack> fluidResults = new ArrayList<>();
    protected int processingDuration;
    protected HeatCondition requiredHeat = HeatCondition.NONE;
    protected boolean keepHeldItem;

    public ProcessingRecipeParams(ResourceLocation id) { this.id = id; }

    public boolean keepHeldItem() { return keepHeldItem; }
    public void setKeepHeldItem(boolean keep) { keepHeldItem = keep; }
}
