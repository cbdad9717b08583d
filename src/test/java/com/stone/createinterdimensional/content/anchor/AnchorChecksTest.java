package com.stone.createinterdimensional.content.anchor;

import static com.stone.createinterdimensional.content.anchor.AnchorChecks.Problem.BAD_DIMENSION;
import static com.stone.createinterdimensional.content.anchor.AnchorChecks.Problem.CONFLICTS;
import static com.stone.createinterdimensional.content.anchor.AnchorChecks.Problem.DISABLED;
import static com.stone.createinterdimensional.content.anchor.AnchorChecks.Problem.NO_DESTINATION;
import static com.stone.createinterdimensional.content.anchor.AnchorChecks.Problem.OVERLAP;
import static com.stone.createinterdimensional.content.anchor.AnchorChecks.Problem.PROTECTED;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.stone.createinterdimensional.config.ModConfigs;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.junit.jupiter.api.Test;

import standin.Game;

/** What keeps an anchor's bubble from moving: each problem the check reports, alone or together. */
class AnchorChecksTest {
    private static final BlockPos NAV = new BlockPos(14300, 70, 10), TARGET = new BlockPos(14300, 70, 60);

    private static List<AnchorChecks.Problem> check(ServerLevel dest, BlockPos target, boolean isFinal) {
        return AnchorChecks.check(Anchors.overworld(), NAV, dest, target, 2, false, Game.get().player().getUUID(), isFinal).problems();
    }

    @Test
    void eachProblemIsReportedWithTheConflictsCountedAndTheFirstSixListed() {
        ServerLevel level = Anchors.overworld();
        // A 3x3 slab under the nav moves; the same slab of stone waits at the target.
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            level.setBlock(NAV.offset(dx, -1, dz), Blocks.OAK_PLANKS.defaultBlockState(), 3);
            level.setBlock(TARGET.offset(dx, -1, dz), Blocks.STONE.defaultBlockState(), 3);
        }
        Consumer<BlockEvent.BreakEvent> claim = e -> e.setCanceled(true);
        try {
            assertEquals(List.of(NO_DESTINATION), check(level, null, false));
            assertEquals(List.of(OVERLAP), check(level, NAV.east(4), false));
            AnchorChecks.Result conflicts = AnchorChecks.check(level, NAV, level, TARGET, 2, false, null, false);
            assertEquals(List.of(CONFLICTS), conflicts.problems());
            assertEquals(9, conflicts.conflictCount());
            assertEquals(AnchorChecks.LISTED_CONFLICTS, conflicts.conflicts().size());

            // Overwriting terrain: stone gives way, but a chest where the bubble is empty doesn't.
            ModConfigs.ANCHOR_OVERWRITE_TERRAIN.set(true);
            assertEquals(List.of(), check(level, TARGET, false));
            level.setBlock(TARGET.above(), Blocks.CHEST.defaultBlockState(), 3);
            assertEquals(List.of(CONFLICTS), check(level, TARGET, false));
            level.removeBlock(TARGET.above(), false);

            ModConfigs.ANCHOR_ENABLED.set(false);
            ModConfigs.DIMENSIONS_BLACKLIST.set(List.of("minecraft:the_nether"));
            assertEquals(List.of(DISABLED), check(level, TARGET, false));
            assertEquals(List.of(DISABLED, BAD_DIMENSION), check(Game.get().server.getLevel(net.minecraft.world.level.Level.NETHER), TARGET, false));
            ModConfigs.ANCHOR_ENABLED.set(true);

            // A claim refusing the breaking at home: asked only on the final check.
            NeoForge.EVENT_BUS.addListener(claim);
            assertEquals(List.of(), check(level, TARGET, false));
            assertEquals(List.of(PROTECTED), check(level, TARGET, true));
        } finally {
            NeoForge.EVENT_BUS.unregister(claim);
            ModConfigs.ANCHOR_ENABLED.set(true);
            ModConfigs.ANCHOR_OVERWRITE_TERRAIN.set(ModConfigs.ANCHOR_OVERWRITE_TERRAIN.getDefault());
            ModConfigs.DIMENSIONS_BLACKLIST.set(ModConfigs.DIMENSIONS_BLACKLIST.getDefault());
            Anchors.clear(level, NAV, 2);
            Anchors.clear(level, TARGET, 2);
        }
    }
}
