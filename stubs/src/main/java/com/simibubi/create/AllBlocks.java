// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create;

import com.simibubi.create.content.kinetics.motor.CreativeMotorBlock;
import com.tterrag.registrate.util.entry.BlockEntry;

import net.minecraft.world.level.block.Block;

/** The Create blocks this mod names, as plain blocks with block items. */
public class AllBlocks {
    /**
     * In Create most of these have block entities and their own classes; none do here.
     */
    public static final BlockEntry<Block> SHAFT = simple("shaft");
    public static final BlockEntry<Block> COGWHEEL = simple("cogwheel");
    public static final BlockEntry<Block> LARGE_COGWHEEL = simple("large_cogwheel");
    public static final BlockEntry<CreativeMotorBlock> CREATIVE_MOTOR = Create.REGISTRATE
            .block("creative_motor", CreativeMotorBlock::new).item().build().register();
    public static final BlockEntry<Block> FLUID_TANK = simple("fluid_tank");
    public static final BlockEntry<Block> ITEM_DRAIN = simple("item_drain");
    public static final BlockEntry<Block> SPOUT = simple("spout");
    public static final BlockEntry<Block> DISPLAY_BOARD = simple("display_board");
    public static final BlockEntry<Block> ANDESITE_CASING = simple("andesite_casing");
    public static final BlockEntry<Block> BRASS_CASING = simple("brass_casing");
    public static final BlockEntry<Block> COPPER_CASING = simple("copper_casing");

    private static BlockEntry<Block> simple(String name) {
        return Create.REGISTRATE.block(name, Block::new).item().build().register();
    }

    /** Loads the class, queuing the entries above. */
    public static void register() {}
}
