// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.content.kinetics.deployer;

import java.util.Optional;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.items.wrapper.RecipeWrapper;

/**
 * Posted on NeoForge.EVENT_BUS when a deployer looks for a recipe for the item in front of it
 * (slot 0) and the item it holds (slot 1). The recipe offered with the highest priority wins.
 */
public class DeployerRecipeSearchEvent extends Event implements ICancellableEvent {
    private final DeployerBlockEntity blockEntity;
    private final RecipeWrapper inventory;
    @Nullable
    private RecipeHolder<? extends Recipe<?>> recipe;
    private int maxPriority = 0;

    public DeployerRecipeSearchEvent(DeployerBlockEntity blockEntity, RecipeWrapper inventory) {
        this.blockEntity = blockEntity;
        this.inventory = inventory;
    }

    public DeployerBlockEntity getBlockEntity() { return blockEntity; }

    public RecipeWrapper getInventory() { return inventory; }

    public boolean shouldAddRecipeWithPriority(int priority) { return !isCanceled() && priority > maxPriority; }

    @Nullable
    public RecipeHolder<? extends Recipe<?>> getRecipe() { return isCanceled() ? null : recipe; }

    /** The supplier is only asked when its priority beats the best so far. */
    public void addRecipe(Supplier<Optional<? extends RecipeHolder<? extends Recipe<?>>>> recipeSupplier, int priority) {
        if (!shouldAddRecipeWithPriority(priority)) return;
        recipeSupplier.get().ifPresent(found -> {
            recipe = found;
            maxPriority = priority;
        });
    }
}
