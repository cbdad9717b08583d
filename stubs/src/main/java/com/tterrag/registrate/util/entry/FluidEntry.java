// Stand-in for Registrate 1.3: only what this mod calls; not the real code.
package com.tterrag.registrate.util.entry;

import com.tterrag.registrate.AbstractRegistrate;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;

/** The flowing fluid of a registrate fluid; its source, block and bucket are registered beside it. */
public class FluidEntry<T extends BaseFlowingFluid> extends RegistryEntry<Fluid, T> {
    public FluidEntry(AbstractRegistrate<?> owner, ResourceKey<Fluid> key) { super(owner, key); }
}
