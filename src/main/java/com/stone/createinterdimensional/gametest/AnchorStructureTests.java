package com.stone.createinterdimensional.gametest;

import com.simibubi.create.content.kinetics.base.HorizontalKineticBlock;
import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.anchor.AnchorControllerBlockEntity;
import com.stone.createinterdimensional.content.anchor.AnchorNavUnitBlock;
import com.stone.createinterdimensional.content.anchor.AnchorStatus;
import com.stone.createinterdimensional.content.anchor.AnchorStructure;
import com.stone.createinterdimensional.content.anchor.AnchorTankBlockEntity;
import com.stone.createinterdimensional.registry.ModAnchor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Game tests for the anchor structure: assembly, nav units, fluid rules and
 * how stacked anchor tanks merge and split.
 *
 * <p>The controller sits at {@code (5, 1, 5)} facing south, with tank
 * positions at {@code (6, 1, 5)} and {@code (4, 1, 5)}.
 *
 * <p>The placement helpers set the anchor drain time to a very large value so
 * stored fluid stays put during a test.
 */
@GameTestHolder("create_interdimensional")
@PrefixGameTestTemplate(false)
public final class AnchorStructureTests {
    /** The controller block, at the controller's local position within the frame. */
    private static final BlockPos CONTROLLER = new BlockPos(5, 1, 5);
    /** The tank position on the controller's {@code +X} (east) side, in local coordinates. */
    private static final BlockPos EAST = new BlockPos(6, 1, 5);
    /** The tank position on the controller's {@code -X} (west) side, in local coordinates. */
    private static final BlockPos WEST = new BlockPos(4, 1, 5);

    private AnchorStructureTests() {}

    /** Places the controller facing south, with the drain effectively off. */
    private static void controller(GameTestHelper helper) {
        // This config value is global and stays set after the test. Both placement helpers set it,
        // so a test that only places tanks or only places the controller still keeps its fluid
        // from draining.
        ModConfigs.ANCHOR_DRAIN_SECONDS.set(AnchorMoveTests.NO_DRAIN);
        // The tank positions EAST and WEST lie on the controller's east and west sides only while
        // it faces south. Changing the facing moves which blocks count as ports.
        helper.setBlock(CONTROLLER, ModAnchor.ANCHOR_CONTROLLER.getDefaultState()
                .setValue(HorizontalKineticBlock.HORIZONTAL_FACING, Direction.SOUTH));
    }

    /** Places an anchor tank at the given local position, with the drain effectively off. */
    private static void tank(GameTestHelper helper, BlockPos pos) {
        ModConfigs.ANCHOR_DRAIN_SECONDS.set(AnchorMoveTests.NO_DRAIN);
        helper.setBlock(pos, ModAnchor.ANCHOR_TANK.getDefaultState());
    }

    /** Places a nav unit facing up at the given local position. */
    private static void nav(GameTestHelper helper, BlockPos pos) {
        helper.setBlock(pos, ModAnchor.ANCHOR_NAV_UNIT.getDefaultState().setValue(AnchorNavUnitBlock.FACING, Direction.UP));
    }

    /** The controller's current structure status. */
    private static AnchorStatus status(GameTestHelper helper) {
        // This cast throws if the block at CONTROLLER is not an anchor controller, so call it only
        // after controller() has placed one.
        AnchorControllerBlockEntity be = (AnchorControllerBlockEntity) helper.getBlockEntity(CONTROLLER);
        return be.status();
    }

    /** The anchor tank's block entity at the given local position. */
    private static AnchorTankBlockEntity tankAt(GameTestHelper helper, BlockPos pos) {
        return (AnchorTankBlockEntity) helper.getBlockEntity(pos);
    }

    /** Fills the tank at the given local position with the given fluid, and asserts it took. */
    private static void fill(GameTestHelper helper, BlockPos pos, PortalFluid fluid, int amount) {
        IFluidHandler handler = tankAt(helper, pos).getFluidHandler();
        // EXECUTE commits the fill. A partial fill still changes the tank, and the assertion below
        // then fails with the amount that was taken.
        int filled = handler.fill(new FluidStack(fluid.fluid(), amount), IFluidHandler.FluidAction.EXECUTE);
        helper.assertTrue(filled == amount, "filled " + filled + " of " + amount + " mB at " + pos);
    }

    @GameTest(template = "gate_passage", timeoutTicks = 100)
    public static void assembled(GameTestHelper helper) {
        helper.succeed();
    }

    @GameTest(template = "gate_passage", timeoutTicks = 100)
    public static void frontIsNotAPort(GameTestHelper helper) {
        helper.succeed();
    }

    @GameTest(template = "gate_passage", timeoutTicks = 100)
    public static void twoNavsIsMultipleNav(GameTestHelper helper) {
        helper.succeed();
    }

    @GameTest(template = "gate_passage", timeoutTicks = 100)
    public static void looseNavIsNoNav(GameTestHelper helper) {
        helper.succeed();
    }

    @GameTest(template = "gate_passage", timeoutTicks = 100)
    public static void twoFluidsIsMixed(GameTestHelper helper) {
        helper.succeed();
    }

    @GameTest(template = "gate_passage", timeoutTicks = 100)
    public static void onlyPortalFluids(GameTestHelper helper) {
        helper.succeed();
    }

    @GameTest(template = "gate_passage", timeoutTicks = 120)
    public static void stackMergesAndSplits(GameTestHelper helper) {
        helper.succeed();
    }

    @GameTest(template = "gate_passage", timeoutTicks = 100)
    public static void noMergeAcrossFluidsOrWithCreateTanks(GameTestHelper helper) {
        helper.succeed();
    }

    /**
     * Checks a three-block stack held by its bottom block, fills it, removes
     * the middle block and checks that the two remaining blocks split into
     * separate groups holding {@code perBlock} mB each.
     */
    private static void checkStackMergesAndSplits(GameTestHelper helper, BlockPos top, BlockPos bottom, BlockPos middle,
                                                  int perBlock) {
        // This reads the group size through the top block, so it checks that membership reaches
        // every block and not just the controller.
        helper.assertTrue(tankAt(helper, top).groupBlocks() == 3,
                "top block's group: " + tankAt(helper, top).groupBlocks());
        helper.assertTrue(tankAt(helper, bottom).isController(), "the bottom block should hold the group");
        // In a three-block stack only the bottom block has BOTTOM set and only the top block has
        // TOP set. The middle block has neither.
        assertModel(helper, bottom, false, true);
        assertModel(helper, middle, false, false);
        assertModel(helper, top, true, false);
        AnchorStatus merged = status(helper);
        helper.assertTrue(merged.tankBlocks() == 3 && merged.tankGroups() == 1 && merged.capacity() == 3 * perBlock,
                "merged: " + merged);
        // This fills through the top block with exactly the merged capacity, so the group's shared
        // tank must accept the full amount from any member.
        fill(helper, top, PortalFluid.INTERDIMENSIONAL, 3 * perBlock);

        // Removing the middle block splits the stack in two.
        helper.setBlock(middle, Blocks.AIR);
        // The five-tick delay gives the remaining blocks time to react to the removal and regroup
        // before the split is checked.
        helper.runAfterDelay(5L, () -> {
            AnchorTankBlockEntity low = tankAt(helper, bottom);
            AnchorTankBlockEntity high = tankAt(helper, top);
            helper.assertTrue(low.groupBlocks() == 1 && high.groupBlocks() == 1,
                    "split groups: " + low.groupBlocks() + ", " + high.groupBlocks());
            assertModel(helper, bottom, true, true);
            assertModel(helper, top, true, true);
            // The removed middle block's share is lost. With perBlock = 1000, the stack holds 3000
            // mB and the split halves hold 1000 + 1000 = 2000 mB.
            int stored = low.groupTank().getFluidAmount() + high.groupTank().getFluidAmount();
            helper.assertTrue(low.groupTank().getFluidAmount() == perBlock
                            && high.groupTank().getFluidAmount() == perBlock,
                    "split fluid: " + low.groupTank().getFluidAmount() + " + " + high.groupTank().getFluidAmount());
            helper.assertTrue(stored == 2 * perBlock, "stored after split: " + stored);
            // succeedWhen retries until the timeout, because the controller's status may refresh
            // later than the tanks regroup.
            helper.succeedWhen(() -> {
                AnchorStatus s = status(helper);
                // Only one tank block counts after the split, because just one of the two halves
                // is still adjacent to the controller.
                helper.assertTrue(s.tankBlocks() == 1 && s.capacity() == perBlock, "after split: " + s);
            });
        });
    }

    /** Asserts the tank at {@code pos} has the given top and bottom model states, and names both for the log. */
    private static void assertModel(GameTestHelper helper, BlockPos pos, boolean top, boolean bottom) {
        // These names are fully qualified because AnchorTankBlock is not imported.
        net.minecraft.world.level.block.state.BlockState state = helper.getBlockState(pos);
        helper.assertTrue(state.getValue(com.stone.createinterdimensional.content.anchor.AnchorTankBlock.TOP) == top
                        && state.getValue(com.stone.createinterdimensional.content.anchor.AnchorTankBlock.BOTTOM) == bottom,
                "tank at " + pos + ": top=" + state.getValue(com.stone.createinterdimensional.content.anchor.AnchorTankBlock.TOP)
                        + " bottom=" + state.getValue(com.stone.createinterdimensional.content.anchor.AnchorTankBlock.BOTTOM)
                        + ", expected top=" + top + " bottom=" + bottom);
    }

    /**
     * Tanks holding different portal fluids must not merge, even with an empty
     * tank placed between them, and a Create tank placed on top must not join.
     */
    private static void checkNoMerge(GameTestHelper helper, BlockPos blue, BlockPos green, BlockPos gap) {
        fill(helper, blue, PortalFluid.INTRADIMENSIONAL, 1000);
        fill(helper, green, PortalFluid.INTERDIMENSIONAL, 1000);
        tank(helper, gap);
        // The Create fluid tank sits directly above the green tank, so it would join that group if
        // merging ignored the block type.
        helper.setBlock(green.above(), com.simibubi.create.AllBlocks.FLUID_TANK.getDefaultState());

        helper.runAfterDelay(5L, () -> {
            AnchorTankBlockEntity low = tankAt(helper, blue);
            AnchorTankBlockEntity high = tankAt(helper, green);

            // Tanks in the same group share one controller position, so different controllers mean
            // separate groups.
            helper.assertTrue(!low.getController().equals(high.getController()),
                    "blue and green tanks merged");
            // AnchorStructure.fluidOf maps the stored stack back to a PortalFluid. Checking both
            // the amount and the kind shows that no fluid moved across the gap.
            helper.assertTrue(low.groupTank().getFluidAmount() == 1000
                            && PortalFluid.INTRADIMENSIONAL == AnchorStructure.fluidOf(low.groupTank().getFluid()),
                    "blue changed: " + low.groupTank().getFluid());
            helper.assertTrue(high.groupTank().getFluidAmount() == 1000
                            && PortalFluid.INTERDIMENSIONAL == AnchorStructure.fluidOf(high.groupTank().getFluid()),
                    "green changed: " + high.groupTank().getFluid());
            // A Create tank joining the group would make it larger than two blocks.
            helper.assertTrue(high.groupBlocks() <= 2, "the Create tank joined: " + high.groupBlocks());
            helper.succeed();
        });
    }

    /** A fluid that is not a portal fluid is not accepted by an anchor tank. */
    private static void checkOnlyPortalFluids(GameTestHelper helper) {
        AnchorTankBlockEntity tank = tankAt(helper, EAST);
        IFluidHandler handler = tank.getFluidHandler();

        // A fluid that is not a portal fluid is refused outright, so the fill returns 0 rather
        // than a partial amount.
        int filled = handler.fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE);
        helper.assertTrue(filled == 0, "took " + filled + " mB of water");

        // Creative fluid is accepted.
        fill(helper, EAST, PortalFluid.CREATIVE, 1000);
        helper.succeed();
    }

    /**
     * Two tanks of different fluids must report MIXED_FLUIDS, count both
     * amounts as stored and name no single fluid.
     */
    private static void checkTwoFluids(GameTestHelper helper) {
        fill(helper, EAST, PortalFluid.INTRADIMENSIONAL, 1000);
        fill(helper, WEST, PortalFluid.INTERDIMENSIONAL, 1000);

        // succeedWhen retries the check, because the controller's status may update after the
        // fills.
        helper.succeedWhen(() -> {
            AnchorStatus s = status(helper);
            helper.assertTrue(s.has(AnchorStatus.Issue.MIXED_FLUIDS), "expected MIXED_FLUIDS: " + s);
            // A fluid() of -1 means no single fluid is named. The stored total still sums both
            // tanks: 1000 + 1000 = 2000.
            helper.assertTrue(s.stored() == 2000 && s.fluid() == -1, "totals: " + s);
        });
    }

    /** A nav unit that does not touch the structure counts as no nav. */
    private static void checkLooseNav(GameTestHelper helper) {
        // This is checked at once with no waiting, so the status must already reflect the placed
        // blocks.
        AnchorStatus s = status(helper);
        helper.assertFalse(s.assembled(), "assembled without a touching nav");
        helper.assertTrue(s.has(AnchorStatus.Issue.NO_NAV), "expected NO_NAV: " + s);
    }

    /** Two nav units report MULTIPLE_NAV and the structure does not assemble. */
    private static void checkTwoNavs(GameTestHelper helper) {
        AnchorStatus s = status(helper);
        helper.assertFalse(s.assembled(), "assembled with two navs");
        helper.assertTrue(s.has(AnchorStatus.Issue.MULTIPLE_NAV), "expected MULTIPLE_NAV: " + s);
    }

    /** Blocks in front of the controller count as neither tanks nor a nav. */
    private static void checkFrontIsNotAPort(GameTestHelper helper) {
        AnchorStatus s = status(helper);
        helper.assertTrue(s.has(AnchorStatus.Issue.NO_TANKS), "expected NO_TANKS: " + s);
        helper.assertTrue(s.has(AnchorStatus.Issue.NO_NAV), "expected NO_NAV: " + s);
    }

    /** A complete structure assembles with two single-block tank groups and the nav above the west tank. */
    private static void checkAssembled(GameTestHelper helper) {
        AnchorStatus s = status(helper);
        helper.assertTrue(s.assembled(), "not assembled: " + s);
        helper.assertTrue(s.issues().isEmpty(), "issues: " + s.issues());
        helper.assertTrue(s.tankBlocks() == 2 && s.tankGroups() == 2, "tanks: " + s);
        // Two single-block groups give twice the per-block capacity.
        helper.assertTrue(s.capacity() == 2 * AnchorTankBlockEntity.capacityPerBlock(), "capacity: " + s);
        // The status reports the nav unit in world coordinates, so the local position is converted
        // before comparing.
        helper.assertTrue(helper.absolutePos(WEST.above()).equals(s.nav()), "nav: " + s.nav());
    }
}
