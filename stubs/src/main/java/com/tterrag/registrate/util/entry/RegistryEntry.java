// Stand-in for Registrate 1.3: only what this mod calls; not the real code.
package com.tterrag.registrate.util.entry;

import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.util.nullness.NonNullSupplier;

import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.registries.DeferredHolder;

/** An entry a registrate will register when its registry's RegisterEvent fires; get() fails before that. */
public class RegistryEntry<R, T extends R> extends DeferredHolder<R, T> implements NonNullSupplier<T> {
    /**
     * The owner is dropped here; Registrate's entry keeps it, for lookups such as getSibling.
     */
    public RegistryEntry(AbstractRegistrate<?> owner, ResourceKey<R> key) { super(key); }
}
