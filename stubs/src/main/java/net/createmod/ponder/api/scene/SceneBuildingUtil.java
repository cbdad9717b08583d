// Stand-in for Ponder 1.0: only what this mod calls; not the real code.
package net.createmod.ponder.api.scene;

import net.minecraft.core.BlockPos;

public class SceneBuildingUtil {
    private final SelectionUtil select = new SelectionUtil();

    public SelectionUtil select() { return select; }

    public static class SelectionUtil {
        public Selection fromTo(BlockPos from, BlockPos to) { return Selection.fromTo(from, to); }
        public Selection position(BlockPos pos) { return Selection.fromTo(pos, pos); }
    }
}
