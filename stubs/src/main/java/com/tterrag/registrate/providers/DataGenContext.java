// Stand-in for Registrate 1.3: only what this mod calls; not the real code.
package com.tterrag.registrate.providers;

import com.tterrag.registrate.util.nullness.NonNullSupplier;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** The entry a data callback is for. */
public record DataGenContext<R, E extends R>(Supplier<E> entry, String name, ResourceLocation id) implements NonNullSupplier<E> {
    @Override public E get() { return entry.get(); }
    public String getName() { return name; }
    public ResourceLocation getId() { return id; }
}
