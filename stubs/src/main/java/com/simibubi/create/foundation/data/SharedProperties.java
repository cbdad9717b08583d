// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.foundation.data;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Blocks whose properties Create's blocks start from. */
public class SharedProperties {
    public static Block softMetal() { return Blocks.GOLD_BLOCK; }
}
