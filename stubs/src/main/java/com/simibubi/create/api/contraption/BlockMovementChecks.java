// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.api.contraption;

import com.simibubi.create.AllTags;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class BlockMovementChecks {
    /** Whether the block rests on another (hangs, is attached to a face, or is tagged brittle). */
    public static boolean isBrittle(BlockState state) {
        return state.hasProperty(BlockStateProperties.HANGING) || state.hasProperty(BlockStateProperties.ATTACH_FACE)
                || AllTags.AllBlockTags.BRITTLE.matches(state);
    }
}
