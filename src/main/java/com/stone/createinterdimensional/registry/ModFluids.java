/*
 * Registers the three tiers of portal fluid (intradimensional, interdimensional and creative) with
 * one shared helper. They differ only in registry name and map color. Each call builds the source
 * and flowing fluids, a placeable fluid block and a bucket in a single registrate chain. The
 * entries are static fields created on class load, which is what the empty register() triggers.
 */
package com.stone.createinterdimensional.registry;

import com.simibubi.create.foundation.data.CreateRegistrate;
import com.stone.createinterdimensional.CreateInterdimensional;
import com.tterrag.registrate.util.entry.FluidEntry;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;

public class ModFluids {

    private static final CreateRegistrate REGISTRATE = CreateInterdimensional.registrate();

    /**
     * The fluid type and its placed block both use this value, so the liquid and the block it sits
     * in give off the same light.
     */
    private static final int LIGHT_LEVEL = 10;

    /** Intradimensional tier. */
    public static final FluidEntry<BaseFlowingFluid.Flowing> INTRADIMENSIONAL_PORTAL_FLUID =
        portalFluid("intradimensional_portal_fluid", MapColor.COLOR_BLUE);

    /** Interdimensional tier. */
    public static final FluidEntry<BaseFlowingFluid.Flowing> INTERDIMENSIONAL_PORTAL_FLUID =
        portalFluid("interdimensional_portal_fluid", MapColor.COLOR_GREEN);

    /** Creative tier. */
    public static final FluidEntry<BaseFlowingFluid.Flowing> CREATIVE_PORTAL_FLUID =
        portalFluid("creative_portal_fluid", MapColor.COLOR_PURPLE);

    /**
     * Shared portal-fluid setup: a translucent, thick, glowing fluid with a source block
     * and a bucket tagged as a bucket.
     */
    private static FluidEntry<BaseFlowingFluid.Flowing> portalFluid(String name, MapColor color) {
        // Viscosity 1500 and density 1200 make it thicker and heavier than NeoForge's water
        // defaults of 1000. A level drop of 2 per block shortens how far it spreads: from a
        // level-8 source the neighbours get 6, then 4, then 2, and the next step reaches 0, so the
        // flow stops about three blocks out. It ticks every 20 game ticks, which is once a second.
        // The block gets the tier's map color, and the bucket goes into the common buckets tag.
        return REGISTRATE
            .standardFluid(name, CreateRegistrate::defaultFluidType)
            .renderType(() -> RenderType::translucent)
            .properties(b -> b
                .viscosity(1500)
                .density(1200)
                .lightLevel(LIGHT_LEVEL))
            .fluidProperties(p -> p
                .levelDecreasePerBlock(2)
                .tickRate(20)
                .slopeFindDistance(3)
                .explosionResistance(100f))
            .source(BaseFlowingFluid.Source::new)
            .block()
                .properties(p -> p.mapColor(color).lightLevel(state -> LIGHT_LEVEL))
                .build()
            .bucket()
                .tag(Tags.Items.BUCKETS)
                .build()
            .register();
    }

    /** Class-loading trigger. */
    public static void register() {
    }

}
