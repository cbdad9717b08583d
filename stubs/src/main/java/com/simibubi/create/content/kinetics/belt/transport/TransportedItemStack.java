// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.content.kinetics.belt.transport;

import net.minecraft.world.item.ItemStack;

/** An item riding a belt or lying on a depot. */
public class TransportedItemStack {
    public ItemStack stack = ItemStack.EMPTY;
}
