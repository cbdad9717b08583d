// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.api.stress;

import com.simibubi.create.api.registry.SimpleRegistry;

import java.util.function.DoubleSupplier;

import net.minecraft.world.level.block.Block;

/** Stress impact (SU per RPM used) and capacity (SU per RPM given) of kinetic blocks. */
public class BlockStressValues {
    public static final SimpleRegistry<Block, DoubleSupplier> IMPACTS = SimpleRegistry.create();
    public static final SimpleRegistry<Block, DoubleSupplier> CAPACITIES = SimpleRegistry.create();

    public static double getImpact(Block block) {
        DoubleSupplier s = IMPACTS.get(block);
        return s == null ? 0 : s.getAsDouble();
    }

    public static double getCapacity(Block block) {
        DoubleSupplier s = CAPACITIES.get(block);
        return s == null ? 0 : s.getAsDouble();
    }
}
