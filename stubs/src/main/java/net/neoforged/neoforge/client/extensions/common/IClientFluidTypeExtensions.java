// Stand-in for NeoForge 21.1: only what this mod calls; not the real code.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;

public interface IClientFluidTypeExtensions {
    IClientFluidTypeExtensions DEFAULT = new IClientFluidTypeExtensions() {};
    // Filled by RegisterClientExtensionsEvent.
    Map<FluidType, IClientFluidTypeExtensions> REGISTERED = new HashMap<>();

    static IClientFluidTypeExtensions of(Fluid fluid) { return of(fluid.getFluidType()); }
    static IClientFluidTypeExtensions of(FluidType type) { return REGISTERED.getOrDefault(type, DEFAULT); }

    default int getTintColor() { return 0xFFFFFFFF; }
    default @Nullable ResourceLocation getStillTexture() { return null; }
    default @Nullable ResourceLocation getFlowingTexture() { return null; }
    default int getTintColor(FluidStack stack) { return getTintColor(); }
    default @Nullable ResourceLocation getStillTexture(FluidStack stack) { return getStillTexture(); }
}
