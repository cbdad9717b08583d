// Stand-in for Registrate 1.3: only what this mod calls; not the real code.
package com.tterrag.registrate.util.entry;

import com.tterrag.registrate.AbstractRegistrate;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class ItemProviderEntry<R extends ItemLike, T extends R> extends RegistryEntry<R, T> implements ItemLike {
    public ItemProviderEntry(AbstractRegistrate<?> owner, ResourceKey<R> key) { super(owner, key); }

    public ItemStack asStack() { return new ItemStack(this); }
    @Override public net.minecraft.world.item.Item asItem() { return get().asItem(); }
}
