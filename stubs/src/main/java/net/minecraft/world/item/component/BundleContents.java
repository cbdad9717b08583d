// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** A bundle's stacks, first-in last. */
public final class BundleContents {
    public static final BundleContents EMPTY = new BundleContents(List.of());
    private final List<ItemStack> items;

    public BundleContents(List<ItemStack> items) { this.items = List.copyOf(items); }

    public Iterable<ItemStack> items() { return items.stream().map(ItemStack::copy)::iterator; }
    public int size() { return items.size(); }
    public boolean isEmpty() { return items.isEmpty(); }

    @Override public boolean equals(Object o) { return this == o || o instanceof BundleContents b && ItemStack.listMatches(items, b.items); }
    @Override public int hashCode() { return items.size(); }

}
