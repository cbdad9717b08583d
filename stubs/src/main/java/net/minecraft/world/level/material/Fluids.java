// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.world.level.material;

import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.FluidTags;

/** The vanilla fluids, registered under minecraft: ids, with their water and lava tags. */
public class Fluids {
    public static final Fluid EMPTY = register("empty", new EmptyFluid());
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new WaterFluid.Flowing());
    public static final FlowingFluid WATER = register("water", new WaterFluid.Source());
    public static final FlowingFluid FLOWING_LAVA = register("flowing_lava", new LavaFluid.Flowing());
    public static final FlowingFluid LAVA = register("lava", new LavaFluid.Source());

    static {
        Registry<Fluid> r = BuiltInRegistries.FLUID;
        // Tags are bound here at class load; Minecraft loads them from data packs.
        r.bindTags(Map.of(FluidTags.WATER, List.<Holder<Fluid>>of(r.wrapAsHolder(WATER), r.wrapAsHolder(FLOWING_WATER)),
                FluidTags.LAVA, List.<Holder<Fluid>>of(r.wrapAsHolder(LAVA), r.wrapAsHolder(FLOWING_LAVA))));
    }

    private static <T extends Fluid> T register(String name, T fluid) { return Registry.register(BuiltInRegistries.FLUID, name, fluid); }
}
