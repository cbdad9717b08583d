/*
 * Runs in-world GameTests for the anchor. Each test builds a small rig from relative positions: a
 * creative motor under the controller, a tank west of it and a nav unit on top. It sets shared
 * static config values through fastConfig, then drives the controller through a GameTestHelper
 * sequence and checks phases, leaks, stress, conflicts, barriers and the final move. rig clears
 * the destination UP blocks above the nav unit and returns it. fill and setUp look up block
 * entities that rig placed, so they run inside the sequence after it. The two tests that wait for
 * arrival clear the destination volume at the end.
 */
package com.stone.createinterdimensional.gametest;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.base.HorizontalKineticBlock;
import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.anchor.AnchorChecks;
import com.stone.createinterdimensional.content.anchor.AnchorControllerBlockEntity;
import com.stone.createinterdimensional.content.anchor.AnchorFoot;
import com.stone.createinterdimensional.content.anchor.AnchorLanding;
import com.stone.createinterdimensional.content.anchor.AnchorNavUnitBlock;
import com.stone.createinterdimensional.content.anchor.AnchorTankBlockEntity;
import com.stone.createinterdimensional.content.barrier.BarrierRegistry;
import com.stone.createinterdimensional.registry.ModAnchor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * In-world tests for the anchor's moves, warmup and drain. The configs are
 * turned down for each test so the runs stay short.
 */
@GameTestHolder("create_interdimensional")
@PrefixGameTestTemplate(false)
public final class AnchorMoveTests {

    /**
     * Relative positions inside the template. The motor sits under the controller, the tank one
     * block west of it, the nav unit on top and the chest east of the nav unit. After a move, the
     * same offsets are expected around the destination: with dest at the nav unit, the controller
     * is dest.below(), the tank dest.below().west(), the motor dest.below(2) and the chest
     * dest.east().
     */
    private static final BlockPos MOTOR = new BlockPos(5, 1, 5);
    private static final BlockPos CONTROLLER = new BlockPos(5, 2, 5);
    private static final BlockPos TANK = new BlockPos(4, 2, 5);
    private static final BlockPos NAV = new BlockPos(5, 3, 5);
    private static final BlockPos CHEST = new BlockPos(6, 3, 5);

    /**
     * Bubble radius given to the controller. Clearing and cleanup pass RADIUS + 1 to forEachCell,
     * one step wider than the bubble.
     */
    private static final int RADIUS = 2;
    /** How far above the nav unit the destination lies. */
    private static final int UP = 40;
    /**
     * Fluid amount used for filling and checking. fastConfig also sets the tank capacity to this
     * value, so one fill(FULL) fills a single tank.
     */
    private static final int FULL = 8000;
    /** A drain length so long that the tanks effectively never run dry. */
    static final double NO_DRAIN = 1.0E7;

    /**
     * Holds only static tests and helpers, so it is never instantiated.
     */
    private AnchorMoveTests() {}

    // --- fixtures --------------------------------------------------------

    private static void fastConfig(double warmupSeconds, double drainSeconds) {
        // Config values are static and shared by every test, so each test sets them before
        // building. A warmup of 0.05 seconds is a single tick at 20 ticks per second.
        ModConfigs.ANCHOR_WARMUP_SECONDS.set(warmupSeconds);
        ModConfigs.ANCHOR_DRAIN_SECONDS.set(drainSeconds);
        ModConfigs.ANCHOR_STALL_GRACE_SECONDS.set(0.0);
        ModConfigs.ANCHOR_TANK_CAPACITY.set(FULL);
    }

    /**
     * Places a creative motor facing up into the controller above it. The interruption test calls
     * this again to restore power after removing the motor block.
     */
    private static void motor(GameTestHelper helper) {
        helper.setBlock(MOTOR, AllBlocks.CREATIVE_MOTOR.getDefaultState()
                .setValue(BlockStateProperties.FACING, Direction.UP));
    }

    /** Places the rig and clears the destination; returns where the nav unit
     * will land. */
    private static BlockPos rig(GameTestHelper helper, boolean withMotor) {
        // dest is an absolute position: the nav unit's world position plus UP blocks. Code that
        // uses it therefore goes through level rather than the relative helper calls.
        BlockPos dest = helper.absolutePos(NAV).above(UP);
        ServerLevel level = helper.getLevel();
        // Flag 2 only sends the change to clients, without neighbour updates, so clearing the
        // destination volume sets off no block updates.
        AnchorChecks.forEachCell(RADIUS + 1,
                (dx, dy, dz) -> level.setBlock(dest.offset(dx, dy, dz),
                        net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 2));
        // Leaving the motor out gives a rig without SU, which the unpowered leak test uses.
        if (withMotor) motor(helper);
        helper.setBlock(CONTROLLER, ModAnchor.ANCHOR_CONTROLLER.get().defaultBlockState()
                .setValue(HorizontalKineticBlock.HORIZONTAL_FACING, Direction.SOUTH));
        helper.setBlock(TANK, ModAnchor.ANCHOR_TANK.get().defaultBlockState());
        helper.setBlock(NAV, ModAnchor.ANCHOR_NAV_UNIT.get().defaultBlockState()
                .setValue(AnchorNavUnitBlock.FACING, Direction.UP));
        return dest;
    }

    private static AnchorControllerBlockEntity controller(GameTestHelper helper) {
        // Re-read on each call. After a move the origin no longer holds the controller, so the
        // arrival checks read the level directly instead.
        return (AnchorControllerBlockEntity) helper.getBlockEntity(CONTROLLER);
    }

    private static void fill(GameTestHelper helper, int amount) {
        // Fills through the tank's own handler with EXECUTE, so the fluid really enters the tank.
        // An IFluidHandler takes no more than its capacity, which lets poweredTanksHold top up to
        // exactly FULL.
        AnchorTankBlockEntity tank = (AnchorTankBlockEntity) helper.getBlockEntity(TANK);
        tank.getFluidHandler().fill(new FluidStack(PortalFluid.INTERDIMENSIONAL.fluid(), amount),
                IFluidHandler.FluidAction.EXECUTE);
    }

    private static void setUp(GameTestHelper helper, BlockPos dest) {
        AnchorControllerBlockEntity c = controller(helper);
        // Safe landing is switched off so the tests can look for the nav unit at dest itself.
        // safeLandingFindsFlushGround skips setUp and so keeps the controller's own landing
        // setting.
        c.setRadius(RADIUS);
        c.setSafeLanding(false);
        c.setDestination(GlobalPos.of(helper.getLevel().dimension(), dest));
        // start comes last, after the radius, the landing mode and the destination are set.
        c.start();
    }

    // --- tests -----------------------------------------------------------

    @GameTest(template = "gate_passage", timeoutTicks = 600)
    public static void landsInTheGround(GameTestHelper helper) {
        // A destination inside solid ground: the move clears the terrain in
        // the moved volume.
        fastConfig(0.05, NO_DRAIN);
        // The destination is a solid cube of ground for this test.
        BlockPos dest = rig(helper, true);
        ServerLevel level = helper.getLevel();
        // Refills the cells rig just cleared: dirt where dy is below zero, stone at dy zero and
        // above. This leaves the landing spot fully solid.
        AnchorChecks.forEachCell(RADIUS + 1,
                (dx, dy, dz) -> level.setBlock(dest.offset(dx, dy, dz),
                        (dy < 0 ? Blocks.DIRT : Blocks.STONE).defaultBlockState(), 2));
        // Air above the nav unit at the origin; it stays stone if the terrain
        // isn't cleared.
        BlockPos airCell = dest.above();
        // Fill and start run inside the first sequence step, after the rig's blocks are in place.
        helper.startSequence()
                .thenExecute(() -> {
                    fill(helper, FULL);
                    setUp(helper, dest);
                })
                .thenWaitUntil(() -> {
                    // thenWaitUntil reruns this check each tick until it stops throwing or the
                    // test times out. On failure, the message reports the origin controller's
                    // phase, checks and failure, or "gone" once it has left.
                    boolean arrived = level.getBlockState(dest.below()).is(ModAnchor.ANCHOR_CONTROLLER.get());
                    BlockEntity origin = level.getBlockEntity(helper.absolutePos(CONTROLLER));
                    helper.assertTrue(arrived,
                            "not arrived: " + (origin instanceof AnchorControllerBlockEntity c
                                    ? c.phase() + " " + c.checks() + " " + c.failure()
                                    : "gone"));
                })
                .thenExecute(() -> {
                    helper.assertTrue(level.getBlockState(dest).is(ModAnchor.ANCHOR_NAV_UNIT.get()),
                            "no nav unit");
                    // airCell lies one above the nav unit's landing spot and was set to stone
                    // above. Air here therefore means the move replaced the terrain in the moved
                    // volume.
                    helper.assertTrue(level.getBlockState(airCell).isAir(),
                            "the terrain wasn't cleared: " + level.getBlockState(airCell));
                    // Removes the moved rig from the destination. Block entities are removed
                    // before each cell is set to air.
                    AnchorChecks.forEachCell(RADIUS + 1, (dx, dy, dz) -> {
                        level.removeBlockEntity(dest.offset(dx, dy, dz));
                        // Flags 50 combine 2, 16 and 32: send to clients, skip shape updates to
                        // neighbours and suppress drops.
                        level.setBlock(dest.offset(dx, dy, dz), Blocks.AIR.defaultBlockState(), 50);
                    });
                })
                .thenSucceed();
    }

    /**
     * Tests in one batch run together; this test has a batch of its own.
     */
    @GameTest(template = "gate_passage", timeoutTicks = 1200, batch = "anchor_landing")
    public static void safeLandingFindsFlushGround(GameTestHelper helper) {
        // With safe landing on, the bubble settles flush on the ground near the
        // typed spot.
        fastConfig(0.05, NO_DRAIN);
        // typed is the spot entered as the destination. With safe landing, the actual landing may
        // lie elsewhere near it.
        BlockPos typed = rig(helper, true);
        ServerLevel level = helper.getLevel();
        BlockPos nav = helper.absolutePos(NAV);
        helper.startSequence()
                .thenExecute(() -> {
                    fill(helper, FULL);
                    // setUp isn't used, so setSafeLanding(false) is never applied in this test.
                    AnchorControllerBlockEntity c = controller(helper);
                    c.setRadius(RADIUS);
                    c.setDestination(GlobalPos.of(level.dimension(), typed));
                    c.start();
                })
                .thenWaitUntil(() -> helper.assertTrue(controller(helper).landing() != null,
                        "no landing yet: " + controller(helper).checks() + "; " + AnchorLanding.lastSummary))
                .thenExecute(() -> {
                    // landing() stays null until a spot is found, which the wait above polls for.
                    BlockPos spot = controller(helper).landing();
                    // The foot is analysed on the origin rig around the nav unit.
                    AnchorFoot.Foot foot = AnchorFoot.analyse(level, nav, RADIUS);
                    int footY = spot.getY() + foot.footDy();
                    int under = AnchorFoot.groundUnder(level, foot, spot.getX(), spot.getZ(), typed.getY());
                    // footY is the landing Y plus the foot's offset, and under is the ground
                    // height in the landing column. The check requires footY = under - depth -
                    // sink. Example: with under 64, depth 2 and sink 1, the foot must be at 61.
                    helper.assertTrue(footY - under == -foot.depth() - AnchorFoot.sink(),
                            "foot " + footY + ", ground " + under + ", origin depth " + foot.depth());
                    // The landing must lie within 8 blocks of the typed spot on both X and Z.
                    helper.assertTrue(Math.abs(spot.getX() - typed.getX()) <= 8
                                    && Math.abs(spot.getZ() - typed.getZ()) <= 8,
                            "too far from the typed spot: " + spot);
                    // Stops the controller once the landing is checked; the move itself is not
                    // awaited here. The shared search-radius config is then written to 64.
                    controller(helper).stop();
                    ModConfigs.ANCHOR_SAFE_SEARCH_RADIUS.set(64);
                })
                .thenSucceed();
    }

    /**
     * Only the tank is placed: there is no controller, motor or nav unit.
     */
    @GameTest(template = "gate_passage", timeoutTicks = 200, batch = "anchor_leak")
    public static void looseTankLeaks(GameTestHelper helper) {
        // A tank without a controller leaks.
        fastConfig(0.05, 2.0);
        helper.setBlock(TANK, ModAnchor.ANCHOR_TANK.get().defaultBlockState());
        helper.startSequence()
                .thenExecute(() -> fill(helper, FULL))
                .thenExecuteAfter(100, () -> {
                    AnchorTankBlockEntity tank = (AnchorTankBlockEntity) helper.getBlockEntity(TANK);
                    helper.assertTrue(tank.groupTank().getFluidAmount() < FULL * 0.9,
                            "no leak: " + tank.groupTank().getFluidAmount());
                    // With no controller, the tank must give NOT_LINKED as its leak reason.
                    helper.assertTrue(tank.leak() == AnchorTankBlockEntity.Leak.NOT_LINKED,
                            "leak " + tank.leak());
                })
                .thenSucceed();
    }

    @GameTest(template = "gate_passage", timeoutTicks = 200, batch = "anchor_leak")
    public static void unpoweredControllerLeaks(GameTestHelper helper) {
        // Without SU the controller's tanks leak.
        fastConfig(0.05, 2.0);
        // A rig without a motor, so the controller gets no SU.
        rig(helper, false);
        helper.startSequence()
                .thenExecute(() -> fill(helper, FULL))
                .thenExecuteAfter(100, () -> {
                    AnchorTankBlockEntity tank = (AnchorTankBlockEntity) helper.getBlockEntity(TANK);
                    helper.assertTrue(tank.groupTank().getFluidAmount() < FULL * 0.9,
                            "no leak: " + tank.groupTank().getFluidAmount());
                    // The tank reports NO_SU, and the controller itself must also report draining.
                    helper.assertTrue(tank.leak() == AnchorTankBlockEntity.Leak.NO_SU,
                            "leak " + tank.leak());
                    helper.assertTrue(controller(helper).isDraining(),
                            "controller doesn't report draining");
                })
                .thenSucceed();
    }

    @GameTest(template = "gate_passage", timeoutTicks = 200, batch = "anchor_leak")
    public static void poweredTanksHold(GameTestHelper helper) {
        fastConfig(0.05, 2.0);
        rig(helper, true);
        // A one-element array, because lambdas can capture only effectively final locals. It
        // carries the amount from the second step to the third.
        int[] amount = new int[1];
        helper.startSequence()
                .thenExecute(() -> fill(helper, FULL))
                .thenExecuteAfter(50, () -> {
                    // Top up whatever the controller drew while spinning up.
                    fill(helper, FULL);
                    // Read right after topping up, so the last step can tell a failed top-up apart
                    // from a later leak.
                    amount[0] = ((AnchorTankBlockEntity) helper.getBlockEntity(TANK)).groupTank().getFluidAmount();
                })
                .thenExecuteAfter(50, () -> {
                    AnchorTankBlockEntity tank = (AnchorTankBlockEntity) helper.getBlockEntity(TANK);
                    // The top-up reached capacity, and 50 ticks later the tank still holds all of
                    // it with no leak reason.
                    helper.assertTrue(amount[0] == FULL, "not full after topping up: " + amount[0]);
                    helper.assertTrue(tank.groupTank().getFluidAmount() == FULL,
                            "leaked while powered: " + tank.groupTank().getFluidAmount());
                    helper.assertTrue(tank.leak() == AnchorTankBlockEntity.Leak.NONE,
                            "leak " + tank.leak());
                })
                .thenSucceed();
    }

    @GameTest(template = "gate_passage", timeoutTicks = 200)
    public static void emptyTanksOverstress(GameTestHelper helper) {
        // Empty tanks overstress the controller; some fluid relieves it.
        fastConfig(0.05, 2.0);
        // The tanks start empty: there is no fill before the overstress wait.
        rig(helper, true);
        // Waits for overstress, adds 2000 units (a quarter of FULL), then waits for a nonzero
        // speed as the sign that the overstress has ended.
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertTrue(controller(helper).isOverStressed(),
                        "not overstressed with empty tanks"))
                .thenExecute(() -> fill(helper, 2000))
                .thenWaitUntil(() -> helper.assertTrue(controller(helper).getSpeed() != 0.0F,
                        "still overstressed with fluid"))
                .thenSucceed();
    }

    @GameTest(template = "gate_passage", timeoutTicks = 200)
    public static void conflictsBlockIt(GameTestHelper helper) {
        fastConfig(0.05, NO_DRAIN);
        BlockPos dest = rig(helper, true);
        // rig cleared the destination, so this single stone block, one east of the nav unit's
        // landing spot and inside the radius-2 bubble, is the only obstacle.
        helper.getLevel().setBlock(dest.east(), Blocks.STONE.defaultBlockState(), 2);
        helper.startSequence()
                .thenExecute(() -> {
                    fill(helper, FULL);
                    setUp(helper, dest);
                })
                .thenWaitUntil(() -> helper.assertTrue(
                        controller(helper).checks().problems().contains(AnchorChecks.Problem.CONFLICTS),
                        "no conflict: " + controller(helper).checks()))
                .thenExecute(() -> {
                    AnchorControllerBlockEntity ctl = controller(helper);
                    // With a conflict reported, the controller must still be in FILLING.
                    helper.assertTrue(ctl.phase() == AnchorControllerBlockEntity.Phase.FILLING,
                            "phase " + ctl.phase());
                    // Exactly one conflict is expected, at dest.east(), the stone placed above.
                    helper.assertTrue(ctl.checks().conflictCount() == 1
                                    && ctl.checks().conflicts().contains(dest.east()),
                            "conflicts " + ctl.checks());
                })
                .thenSucceed();
    }

    @GameTest(template = "gate_passage", timeoutTicks = 200)
    public static void barrierBlocksIt(GameTestHelper helper) {
        fastConfig(0.05, NO_DRAIN);
        BlockPos dest = rig(helper, true);
        ServerLevel level = helper.getLevel();
        // Built from an absolute position, since the registry is keyed by dimension and world
        // position rather than by the test structure.
        BarrierRegistry.Barrier barrier = new BarrierRegistry.Barrier(
                helper.absolutePos(new BlockPos(9, 1, 6)), 6, 1, BarrierRegistry.Mode.BOTH, false, false);
        // The barrier is registered in its own step after start, with the current server tick
        // passed to refresh. The last step removes it by the same dimension and position before
        // succeeding.
        helper.startSequence()
                .thenExecute(() -> {
                    fill(helper, FULL);
                    setUp(helper, dest);
                })
                .thenExecute(() -> BarrierRegistry.refresh(level.dimension(), barrier,
                        level.getServer().getTickCount()))
                .thenWaitUntil(() -> helper.assertTrue(controller(helper).checks().problems()
                                .contains(AnchorChecks.Problem.BARRIER_DESTINATION),
                        "no barrier problem: " + controller(helper).checks()))
                .thenExecute(() -> helper.assertTrue(
                        controller(helper).phase() == AnchorControllerBlockEntity.Phase.FILLING,
                        "phase " + controller(helper).phase()))
                .thenExecute(() -> BarrierRegistry.remove(level.dimension(), barrier.pos()))
                .thenSucceed();
    }

    // --- drain and interruption ------------------------------------------

    @GameTest(template = "gate_passage", timeoutTicks = 800, batch = "anchor_interrupt")
    public static void interruptionDrainsAndResumes(GameTestHelper helper) {
        // Losing the motor mid-warmup drains the bubble; power and fluid bring
        // it back from the drained progress.
        fastConfig(10.0, 2.0);
        // A 10-second warmup leaves time to cut power midway; the drain setting is 2 seconds.
        BlockPos dest = rig(helper, true);
        // Holds the progress seen after the cut, for the later resume check.
        float[] low = new float[1];
        // Waits until warmup reaches 60%, then removes the motor block to cut SU.
        helper.startSequence()
                .thenExecute(() -> {
                    fill(helper, FULL);
                    setUp(helper, dest);
                })
                .thenWaitUntil(() -> helper.assertTrue(controller(helper).progress() >= 0.6F,
                        "progress " + controller(helper).progress() + " " + controller(helper).phase() + " "
                                + controller(helper).checks()))
                .thenExecute(() -> helper.setBlock(MOTOR, Blocks.AIR))
                .thenExecuteAfter(20, () -> {
                    AnchorControllerBlockEntity c = controller(helper);
                    helper.assertTrue(c.isDraining(), "not draining without SU");
                    int stored = c.stored();
                    // After 20 ticks without SU, the stored fluid must be below 4000, half of
                    // FULL. Progress may be at most (stored + 200) / required plus a float
                    // tolerance. Example: with 3000 stored and 8000 required, progress may not
                    // exceed 0.4001. It must also have fallen below the 0.6 reached earlier.
                    helper.assertTrue(stored < 4000, "stored " + stored);
                    // The progress can't run ahead of what the stored fluid covers.
                    helper.assertTrue(c.progress() <= (float) (stored + 200) / c.required() + 0.0001F
                                    && c.progress() < 0.6F,
                            "progress " + c.progress() + " with " + stored + " / " + c.required());
                    // Draining lowers progress but keeps the WARMUP phase.
                    helper.assertTrue(c.phase() == AnchorControllerBlockEntity.Phase.WARMUP,
                            "phase " + c.phase());
                    // Records the low point, then restores the motor and refills so warmup can
                    // climb again.
                    low[0] = c.progress();
                    motor(helper);
                    fill(helper, FULL);
                })
                .thenWaitUntil(() -> helper.assertTrue(controller(helper).progress() > low[0] + 0.05F,
                        "no resume from " + low[0] + ": " + controller(helper).progress()))
                .thenWaitUntil(() -> {
                    // After progress has climbed 0.05 above the low point, this waits for draining
                    // to end. On timeout, the message dumps speed, stress, phase, progress and
                    // status.
                    AnchorControllerBlockEntity c = controller(helper);
                    helper.assertFalse(c.isDraining(),
                            "still draining: speed " + c.getSpeed() + " (theoretical " + c.getTheoreticalSpeed()
                                    + ", overstressed " + c.isOverStressed() + ", impact " + c.calculateStressApplied()
                                    + ", low " + low[0] + "), phase " + c.phase() + ", progress " + c.progress()
                                    + ", stored " + c.stored() + ", status " + c.status());
                })
                .thenExecute(() -> controller(helper).stop())
                .thenSucceed();
    }

    @GameTest(template = "gate_passage", timeoutTicks = 600)
    public static void smallBubbleMoves(GameTestHelper helper) {
        // The whole rig, a chest with its items and a pig move to the
        // destination, and the moved controller arrives reset.
        fastConfig(0.05, NO_DRAIN);
        BlockPos dest = rig(helper, true);
        BlockPos navAbs = helper.absolutePos(NAV);
        ServerLevel level = helper.getLevel();
        // The chest sits east of the nav unit, inside the bubble, with 3 diamonds in slot 0.
        helper.setBlock(CHEST, Blocks.CHEST);
        ((ChestBlockEntity) helper.getBlockEntity(CHEST)).setItem(0, new ItemStack(Items.DIAMOND, 3));
        // The pig is spawned at the relative cell above the nav unit, inside the bubble.
        helper.spawn(EntityType.PIG, NAV.above());
        helper.startSequence()
                .thenExecute(() -> {
                    fill(helper, FULL);
                    setUp(helper, dest);
                })
                .thenWaitUntil(() -> {
                    // The controller is expected one block under the nav unit's landing spot.
                    boolean arrived =
                            level.getBlockState(dest.below()).is(ModAnchor.ANCHOR_CONTROLLER.get());
                    BlockEntity after = level.getBlockEntity(helper.absolutePos(CONTROLLER));
                    helper.assertTrue(arrived,
                            "not arrived; phase " + (after instanceof AnchorControllerBlockEntity ac
                                    ? ac.phase() + " " + ac.progress() + " " + ac.checks() + " " + ac.failure()
                                    : "gone"));
                })
                .thenExecute(() -> {
                    // Both origin cells must be air after the move.
                    helper.assertTrue(level.getBlockState(navAbs).isAir(), "the nav unit is still at the origin");
                    helper.assertTrue(level.getBlockState(helper.absolutePos(CONTROLLER)).isAir(),
                            "the controller is still here");
                    helper.assertTrue(
                            level.getBlockState(dest).is(ModAnchor.ANCHOR_NAV_UNIT.get()),
                            "no nav unit at the destination");
                    // The tank keeps its offset west of the controller, and the motor stays under
                    // it.
                    helper.assertTrue(level.getBlockState(dest.below().west()).is(ModAnchor.ANCHOR_TANK.get()),
                            "no tank there");
                    helper.assertTrue(level.getBlockState(dest.below(2)).is(AllBlocks.CREATIVE_MOTOR.get()),
                            "no motor there");
                    // The chest keeps its offset east of the nav unit and must still hold the 3
                    // diamonds.
                    BlockEntity chestEntity = level.getBlockEntity(dest.east());
                    helper.assertTrue(chestEntity instanceof ChestBlockEntity chest
                            && chest.getItem(0).is(Items.DIAMOND)
                            && chest.getItem(0).getCount() == 3, "the chest lost its items");
                    BlockEntity cEntity = level.getBlockEntity(dest.below());
                    // The moved controller must be reset: IDLE, with no destination.
                    helper.assertTrue(cEntity instanceof AnchorControllerBlockEntity moved
                            && moved.phase() == AnchorControllerBlockEntity.Phase.IDLE
                            && moved.destination() == null, "the moved controller wasn't reset");
                    // The tank was filled before the move but must arrive empty.
                    AnchorTankBlockEntity tank = (AnchorTankBlockEntity) level.getBlockEntity(dest.below().west());
                    helper.assertTrue(tank != null && tank.groupTank().isEmpty(),
                            "the tank arrived with fluid");
                })
                .thenWaitUntil(() -> helper.assertFalse(
                        level.getEntitiesOfClass(Pig.class, new AABB(dest).inflate(3.0)).isEmpty(),
                        "no pig at the destination"))
                .thenExecute(() -> {
                    // Entities are checked in their own wait after the blocks. This step then
                    // confirms that no pig remains within 3 blocks of the origin nav unit.
                    helper.assertTrue(level.getEntitiesOfClass(Pig.class, new AABB(navAbs).inflate(3.0)).isEmpty(),
                            "the pig is still at the origin");
                    // Clears the moved rig as in landsInTheGround, removing block entities first.
                    AnchorChecks.forEachCell(RADIUS + 1, (dx, dy, dz) -> {
                        level.removeBlockEntity(dest.offset(dx, dy, dz));
                        level.setBlock(dest.offset(dx, dy, dz), Blocks.AIR.defaultBlockState(), 50);
                    });
                    // Discards pigs within 4 blocks of dest, one block wider than the check used.
                    level.getEntitiesOfClass(Pig.class, new AABB(dest).inflate(4.0)).forEach(p -> p.discard());
                })
                .thenSucceed();
    }
}
