// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    public static final TagKey<Fluid> WATER = create(ResourceLocation.withDefaultNamespace("water"));
    public static final TagKey<Fluid> LAVA = create(ResourceLocation.withDefaultNamespace("lava"));

    private FluidTags() {}
    private static TagKey<Fluid> create(ResourceLocation id) { return TagKey.create(Registries.FLUID, id); }
}
