// Stand-in for NeoForge 21.1: only what this mod calls; not the real code.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

// An item handler seen as a recipe's input.
public class RecipeWrapper implements RecipeInput {
    protected final IItemHandlerModifiable inv;

    public RecipeWrapper(IItemHandlerModifiable inv) { this.inv = inv; }

    @Override public ItemStack getItem(int slot) { return inv.getStackInSlot(slot); }
    public void setItem(int slot, ItemStack stack) { inv.setStackInSlot(slot, stack); }
    @Override public int size() { return inv.getSlots(); }
}
