/*
 * Builds rows of gate pairs in the running game, 30 blocks apart along z, and feeds only the near
 * gate of each with chosen supply readings. The warm-up test checks that the warm-up time follows
 * the mean supply within its bounds and that unbalanced emitters keep a gate idle. The cost test
 * checks the running cost each controller reports for fluid, distance and dimension. The last test
 * checks that two pipes running dry past the shutdown window end in an error close. Each test
 * clears its box in finally so later tests find no gate there.
 */
package com.stone.createinterdimensional.content.gate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.gate.PortalControllerBlockEntity.Phase;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The rules the running gate rests on: pressure balance, warm-up time, running cost, the shutdown window. */
class GateRulesTest {

    /** Gates at z, z + 40 (and so on) in a row, each the receiving partner of a fed gate 20 blocks east. */
    private static PortalControllerBlockEntity fedGate(ServerPlayer player, ServerLevel level, BlockPos at, ServerLevel farLevel,
                                                       BlockPos far, PortalFluid fluid, double... supply) {
        // Only this near gate gets pipes; the far gate is built but never fed.
        GateFrame.Result gate = Gates.build(level, at, Gates.upright(Direction.NORTH));
        Gates.build(farLevel, far, Gates.upright(Direction.NORTH));
        Gates.feed(level, gate, fluid, supply[0]);
        // feed sets all four emitters to supply[0], and any later values then override emitters 1,
        // 2, 3 in order, so a single value leaves all four equal.
        for (int i = 1; i < supply.length; i++) Gates.emitter(level, gate.emitters()[i]).setTestSupply(supply[i]);
        // The code joins z and the far x, for example "rules " + 500 + 12030 = "rules 50012030",
        // so no two pairs here share a code.
        String code = "rules " + at.getZ() + far.getX();
        // The far gate gets the code first, so the near one, coded last, finds its partner at once
        // and drives the pair.
        Gates.code(player, farLevel, far, code);
        Gates.code(player, level, at, code);
        return Gates.controller(level, at);
    }

    @Test
    void theWarmUpFollowsTheMeanSupplyWithinItsBoundsAndNeedsBalancedEmitters() {
        ServerLevel level = Gates.overworld();
        ServerPlayer player = Gates.player(level, new Vec3(12050.5, 70, 520.5));
        try {
            // 10 s at 400 mB/s: 800 mB/s takes 5 s (100 ticks), 4000 mB/s would take 1 s but waits the 2 s minimum.
            PortalControllerBlockEntity slow = fedGate(player, level, new BlockPos(12010, 70, 500), level,
                    new BlockPos(12030, 70, 500), PortalFluid.INTERDIMENSIONAL, 800);
            // At 4000 mB/s the 10 s budget would take 1 s, so the 2 s minimum applies: 40 ticks.
            PortalControllerBlockEntity quick = fedGate(player, level, new BlockPos(12010, 70, 530), level,
                    new BlockPos(12030, 70, 530), PortalFluid.INTERDIMENSIONAL, 4000);
            // 1700 against a mean of 1925 is more than 10% off; 1800 against 1950 is not.
            PortalControllerBlockEntity uneven = fedGate(player, level, new BlockPos(12010, 70, 560), level,
                    new BlockPos(12030, 70, 560), PortalFluid.INTERDIMENSIONAL, 2000, 2000, 2000, 1700);
            // The means work out to (3 × 2000 + 1700) / 4 = 1925, about 11.7% above 1700, and (3 ×
            // 2000 + 1800) / 4 = 1950, about 7.7% above 1800.
            PortalControllerBlockEntity even = fedGate(player, level, new BlockPos(12010, 70, 590), level,
                    new BlockPos(12030, 70, 590), PortalFluid.INTERDIMENSIONAL, 2000, 2000, 2000, 1800);
            Gates.until(slow, Phase.WARMING, 20);
            // The first warming status comes nine ticks into the warm-up.
            assertEquals(9 / 100f, slow.getStatus().progress(), 1e-6);
            // The same nine ticks, over the 40-tick minimum warm-up instead of 100.
            assertEquals(9 / 40f, quick.getStatus().progress(), 1e-6);
            assertTrue(uneven.getStatus().has(GateStatus.Type.UNBALANCED));
            // Out of balance, the gate stays idle and never starts warming.
            assertEquals(Phase.IDLE.ordinal(), uneven.getStatus().phase());
            assertEquals(Phase.WARMING.ordinal(), even.getStatus().phase());
        } finally {
            // One box covers all four rows, z 500 to 590, with a block to spare.
            Gates.clear(level, new BlockPos(12007, 70, 499), new BlockPos(12033, 75, 591));
        }
    }

    @Test
    void theRunningCostFollowsFluidDistanceAndDimension() {
        ServerLevel level = Gates.overworld(), nether = Gates.nether();
        ServerPlayer player = Gates.player(level, new Vec3(12050.5, 70, 620.5));
        try {
            PortalControllerBlockEntity green = fedGate(player, level, new BlockPos(12010, 70, 620), level,
                    new BlockPos(12030, 70, 620), PortalFluid.INTERDIMENSIONAL, 2000);
            // The far gate sits at the same coordinates in the nether, so the pair crosses
            // dimensions.
            PortalControllerBlockEntity greenAcross = fedGate(player, level, new BlockPos(12010, 70, 650), nether,
                    new BlockPos(12010, 70, 650), PortalFluid.INTERDIMENSIONAL, 2000);
            // 300 blocks east means 100 blocks past the 200 free, so blue costs 0.898 + 0.0469 =
            // 0.9449.
            PortalControllerBlockEntity blueFar = fedGate(player, level, new BlockPos(12010, 70, 680), level,
                    new BlockPos(12310, 70, 680), PortalFluid.INTRADIMENSIONAL, 2000);
            PortalControllerBlockEntity blueAcross = fedGate(player, level, new BlockPos(12010, 70, 710), nether,
                    new BlockPos(12010, 70, 710), PortalFluid.INTRADIMENSIONAL, 2000);
            // One tick is enough for the statuses to carry distance and cost.
            Gates.tick(1);
            // Green: 2 mB/s up to 200 blocks, 1 across dimensions; blue: 0.898 + 0.000469 a block past 200,
            // refused across dimensions.
            assertEquals(2, green.getStatus().runningCost(), 1e-9);
            // The distance is the 20 blocks between the two controllers on one level.
            assertEquals(20, green.getStatus().distance(), 1e-9);
            assertEquals(1, greenAcross.getStatus().runningCost(), 1e-9);
            assertEquals(0.898 + 0.000469 * 100, blueFar.getStatus().runningCost(), 1e-9);
            assertEquals(-1, blueAcross.getStatus().runningCost(), 1e-9);
            assertTrue(blueAcross.getStatus().has(GateStatus.Type.BLUE_CROSS_DIMENSION));
        } finally {
            // Coding the nether gates moved the player into the nether, so it is brought back to
            // the overworld before the clearing.
            Gates.player(level, new Vec3(12050.5, 70, 620.5));
            Gates.clear(level, new BlockPos(12007, 70, 619), new BlockPos(12313, 75, 711));
            // The nether gates need their own box, since clear works on one level.
            Gates.clear(nether, new BlockPos(12007, 70, 649), new BlockPos(12013, 75, 711));
        }
    }

    @Test
    void someEmittersRunningDryPastTheWindowIsAnErrorClose() {
        ServerLevel level = Gates.overworld();
        BlockPos a = new BlockPos(12010, 70, 780), b = new BlockPos(12010, 70, 820);
        try {
            ServerPlayer player = Gates.player(level, new Vec3(12020.5, 70, 800.5));
            // The far gate gets no pipes; only gate a is fed and drives the pair.
            Gates.openPair(player, level, a, Gates.upright(Direction.NORTH), PortalFluid.INTERDIMENSIONAL,
                    level, b, Gates.upright(Direction.NORTH), null, "window");
            PortalControllerBlockEntity here = Gates.controller(level, a);
            // The frame check is run again here only to get the emitter positions.
            GateFrame.Result gate = GateFrame.check(level, a, level.getBlockState(a));
            // Two pipes stop, two go on: the dry pair outlasts the window.
            Gates.stop(level, gate.emitters()[0], gate.emitters()[1]);
            Gates.until(here, Phase.CLOSING, 100);
            // An error close shows the portal as UNSTABLE, where a clean close would show
            // CLEAN_CLOSE.
            assertEquals(GatePortalEntity.Phase.UNSTABLE, Gates.portals(level, a).getFirst().getPhase());
            Gates.until(here, Phase.IDLE, 120);
            // Dry pipes on only some emitters are recorded as a partial pressure loss.
            assertEquals(GateStatus.CloseReason.PARTIAL_PRESSURE_LOSS, here.getStatus().closeReason());
        } finally {
            // The box spans both gates with eight blocks to spare on each side along x.
            Gates.clear(level, a.offset(-8, 0, -1), b.offset(8, 5, 1));
        }
    }
}
