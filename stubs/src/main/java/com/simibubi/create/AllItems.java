// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create;

import com.tterrag.registrate.util.entry.ItemEntry;

import net.minecraft.world.item.Item;

/** The Create items this mod names. */
public class AllItems {
    public static final ItemEntry<Item> ANDESITE_ALLOY = simple("andesite_alloy");
    public static final ItemEntry<Item> ELECTRON_TUBE = simple("electron_tube");
    public static final ItemEntry<Item> PRECISION_MECHANISM = simple("precision_mechanism");

    private static ItemEntry<Item> simple(String name) {
        return Create.REGISTRATE.item(name, Item::new).register();
    }

    /** Loads the class, queuing the entries above. */
    public static void register() {}
}
