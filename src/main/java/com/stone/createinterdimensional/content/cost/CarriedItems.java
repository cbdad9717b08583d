package com.stone.createinterdimensional.content.cost;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;

/** Counts the total item pieces a player carries, for the inventory cost multiplier. */
public final class CarriedItems {

    private static final int MAX_DEPTH = 8; // recursion guard against deeply nested containers

    private CarriedItems() {}

    /** Total piece count across {@code player}'s inventory, optionally including nested
     *  bundle and item-container contents. */
    public static long count(Player player, boolean countContainerContents) {
        Inventory inv = player.getInventory();
        long total = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            total += count(inv.getItem(i), countContainerContents, 0);
        }
        return total;
    }

    private static long count(ItemStack stack, boolean countContainerContents, int depth) {
        if (stack.isEmpty()) return 0;
        // Each piece counts once, so a stack of 16 adds 16; an empty stack adds nothing.
        long total = stack.getCount();
        // At MAX_DEPTH the stack still counts, but what it holds does not, which bounds the
        // recursion.
        if (!countContainerContents || depth >= MAX_DEPTH) return total;

        long contents = 0;
        ItemContainerContents container = stack.get(DataComponents.CONTAINER);
        if (container != null) {
            for (ItemStack inner : container.nonEmptyItems()) {
                // Nested items always count their own contents, whatever flag the caller gave.
                contents += count(inner, true, depth + 1);
            }
        }
        // A stack with both a container and bundle contents adds both.
        BundleContents bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
        if (bundle != null) {
            for (ItemStack inner : bundle.items()) {
                contents += count(inner, true, depth + 1);
            }
        }
        // Scale the held container's contents by its own stack count.
        return total + contents * stack.getCount();
    }
}
