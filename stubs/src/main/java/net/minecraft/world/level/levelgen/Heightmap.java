// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.world.level.block.state.BlockState;

/** Heights come from scanning the level's columns (LevelReader.getHeight); this holds what each type counts. */
public class Heightmap {
    static final Predicate<BlockState> NOT_AIR = s -> !s.isAir();
    static final Predicate<BlockState> MATERIAL_MOTION_BLOCKING = BlockState::blocksMotion;

    /**
     * Lacks Minecraft's WORLD_SURFACE_WG and OCEAN_FLOOR_WG, so ordinals differ.
     */
    public enum Types {
        WORLD_SURFACE(NOT_AIR), OCEAN_FLOOR(MATERIAL_MOTION_BLOCKING),
        MOTION_BLOCKING(s -> s.blocksMotion() || !s.getFluidState().isEmpty()),
        MOTION_BLOCKING_NO_LEAVES(s -> (s.blocksMotion() || !s.getFluidState().isEmpty()) && !s.is(net.minecraft.tags.BlockTags.LEAVES));

        private final Predicate<BlockState> isOpaque;
        Types(Predicate<BlockState> isOpaque) { this.isOpaque = isOpaque; }
        public Predicate<BlockState> isOpaque() { return isOpaque; }
    }
}
