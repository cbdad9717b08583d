// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create;

import java.util.Locale;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class AllTags {
    public enum AllBlockTags {
        /** Blocks that hang on or lean against others; moved after the solid ones. */
        BRITTLE,
        /** Blocks contraptions never move. */
        NON_MOVABLE;

        public final TagKey<Block> tag = TagKey.create(Registries.BLOCK, Create.asResource(name().toLowerCase(Locale.ROOT)));

        public boolean matches(BlockState state) { return state.is(tag); }
    }
}
