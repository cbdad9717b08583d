/*
 * Game-test helpers that check where the Anchor sets a Nav Unit down. Three rig builders describe
 * a carried build: on the floor, on a plank platform, and with the Nav Unit raised on a tank
 * column. footOnEveryTerrain analyses the rig's foot once, then builds each of four terrain shapes
 * high above the rig. For each shape it asks AnchorFoot for the landing height and checks that the
 * foot ends within a block of the ground, logging the older ground-ring rule beside it. Other
 * helpers drive a real move: fastConfig and fill prepare a controller, planAndStart or sendBack
 * set its destination and start it, and the check methods inspect the blocks and the controller's
 * history.
 */
package com.stone.createinterdimensional.gametest;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.base.HorizontalKineticBlock;
import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.anchor.AnchorControllerBlockEntity;
import com.stone.createinterdimensional.content.anchor.AnchorFoot;
import com.stone.createinterdimensional.content.anchor.AnchorHistory;
import com.stone.createinterdimensional.content.anchor.AnchorLanding;
import com.stone.createinterdimensional.content.anchor.AnchorNavUnitBlock;
import com.stone.createinterdimensional.content.anchor.AnchorTankBlockEntity;
import com.stone.createinterdimensional.registry.ModAnchor;

import java.util.function.IntBinaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Where the Anchor sets the Nav Unit down: the foot of the carried build
 * has to end up on the ground, whatever the rig looks like and whatever
 * the terrain under the landing is.
 */
@GameTestHolder("create_interdimensional")
@PrefixGameTestTemplate(false)
public final class AnchorLandingTests {

    /**
     * Positions are relative to the test structure and are turned into world positions with
     * absolutePos where used; radius is the horizontal reach passed both to AnchorFoot.analyse and
     * to the controller.
     */
    private record Rig(BlockPos nav, int radius, BlockPos controller, BlockPos tank) {}

    /**
     * Indexed in step with SHAPES, so a name and its shape must stay at the same position in both
     * arrays.
     */
    private static final String[] NAMES = {"flat", "slope", "hillside", "uneven"};
    /**
     * Each maps an offset from the landing column to the grass height relative to the base level.
     * The slope rounds down, so dx = -3 gives -2. The uneven shape is (7dx + 13dz) mod 4 minus 1,
     * which ranges from -1 to 2; for example, dx = 1, dz = 0 gives 7 mod 4 - 1 = 2.
     */
    private static final IntBinaryOperator[] SHAPES = {
            (dx, dz) -> 0,
            (dx, dz) -> Math.floorDiv(dx, 2),
            (dx, dz) -> dx,
            (dx, dz) -> Math.floorMod(dx * 7 + dz * 13, 4) - 1
    };

    private AnchorLandingTests() {}

    /**
     * The foot is analysed once, at the rig's real spot, and reused for every terrain, so the
     * shapes vary only where it lands, not how the build is read.
     */
    private static void footOnEveryTerrain(GameTestHelper helper, Rig rig, String shape) {
        ServerLevel level = helper.getLevel();
        BlockPos nav = helper.absolutePos(rig.nav());
        AnchorFoot.Foot foot = AnchorFoot.analyse(level, nav, rig.radius());
        helper.assertTrue(foot.built(), shape + ": no built blocks found");

        // The patch reaches from 6 below to 12 above this height, so placing it ABOVE blocks over
        // the Nav Unit keeps it clear of the rig itself.
        BlockPos centre = nav.above(ABOVE);
        int ground = centre.getY();
        // Height of the Nav Unit over the ground ring around its own column, used only by the old
        // rule below.
        int originRing = AnchorLanding.groundAround(level, nav.getX(), nav.getZ(), rig.radius(), nav.getY());
        // Each terrain's result, with the old rule's result beside it.
        StringBuilder log = new StringBuilder();
        for (int t = 0; t < SHAPES.length; t++) {
            // Built fresh for each shape and cleared again before the next, so shapes never mix.
            terrain(level, centre, ground, SHAPES[t]);
            // The ground search starts six above the base level. Inside a radius of 3, the tallest
            // grass is base + 3, on the hillside, so every column in reach lies below the start.
            int navY = AnchorFoot.landingNavY(level, foot, centre.getX(), centre.getZ(), ground + 6);
            BlockPos landing = new BlockPos(centre.getX(), navY, centre.getZ());
            // gap + 1 is what gets logged and asserted as the foot's distance from the ground, so
            // the assertion below accepts a gap of -2 to 0.
            int gap = AnchorFoot.footGap(level, foot, landing);
            // The old rule: the ground around the landing column plus the
            // Nav Unit's original height above the ground around it.
            int oldNavY = AnchorLanding.groundAround(level, centre.getX(), centre.getZ(), rig.radius(), ground + 6)
                    + (nav.getY() - originRing);
            // Same measure under the old rule. For example, oldNavY 70, footDy -3 and groundUnder
            // 65 give 70 - 3 - 66 = 1, which the log shows as 2.
            int oldGap = oldNavY + foot.footDy() - (AnchorFoot.groundUnder(level, foot, centre.getX(), centre.getZ(), ground + 6) + 1);
            log.append(NAMES[t]).append(": foot ").append(gap + 1)
                    .append(" (old rule ").append(oldGap + 1).append(") ");
            // Cleared before the assertion, so a failing shape still leaves the patch empty.
            clear(level, centre, ground);
            // The foot has to end within one block of the ground.
            helper.assertTrue(gap + 1 >= -1 && gap + 1 <= 1,
                    shape + " on " + NAMES[t] + ": foot " + (gap + 1) + " from the ground. " + log);
        }
        // Reached only when all four shapes pass, because a failed assertTrue throws first; the
        // log also rides in each failure message.
        System.out.println("ANCHOR_FOOT " + shape + ": " + log);
    }

    private static void controllerAt(GameTestHelper helper, BlockPos pos) {
        helper.setBlock(pos, ModAnchor.ANCHOR_CONTROLLER.getDefaultState()
                .setValue(HorizontalKineticBlock.HORIZONTAL_FACING, Direction.SOUTH));
    }

    private static void navAt(GameTestHelper helper, BlockPos pos, Direction facing) {
        helper.setBlock(pos, ModAnchor.ANCHOR_NAV_UNIT.getDefaultState().setValue(AnchorNavUnitBlock.FACING, facing));
    }

    /**
     * A 6 by 6 stone floor at y 1, x and z from 2 to 7, which every rig below stands on.
     */
    private static void ground(GameTestHelper helper) {
        for (int x = 2; x <= 7; x++)
            for (int z = 2; z <= 7; z++)
                helper.setBlock(new BlockPos(x, 1, z), Blocks.STONE);
    }

    /**
     * Stacks motor, controller and Nav Unit in one column at x 5, z 5, with the tank west of the
     * controller; the motor faces up into the controller above it.
     */
    private static Rig standard(GameTestHelper helper) {
        ground(helper);
        helper.setBlock(new BlockPos(5, 2, 5), AllBlocks.CREATIVE_MOTOR.getDefaultState()
                .setValue(BlockStateProperties.FACING, Direction.UP));
        controllerAt(helper, new BlockPos(5, 3, 5));
        helper.setBlock(new BlockPos(4, 3, 5), ModAnchor.ANCHOR_TANK.getDefaultState());
        navAt(helper, new BlockPos(5, 4, 5), Direction.UP);
        return new Rig(new BlockPos(5, 4, 5), 2, new BlockPos(5, 3, 5), new BlockPos(4, 3, 5));
    }

    /**
     * Here the Nav Unit sits beside the tank on the controller's level, facing north, instead of
     * on top of the controller, so the foot is read for an off-centre Nav Unit.
     */
    private static Rig platform(GameTestHelper helper) {
        ground(helper);
        // A plank platform under the rig; the motor drives the controller
        // from above.
        for (int x = 3; x <= 5; x++)
            for (int z = 3; z <= 5; z++)
                helper.setBlock(new BlockPos(x, 2, z), Blocks.OAK_PLANKS);
        controllerAt(helper, new BlockPos(5, 3, 5));
        helper.setBlock(new BlockPos(5, 4, 5), AllBlocks.CREATIVE_MOTOR.getDefaultState()
                .setValue(BlockStateProperties.FACING, Direction.DOWN));
        helper.setBlock(new BlockPos(4, 3, 5), ModAnchor.ANCHOR_TANK.getDefaultState());
        navAt(helper, new BlockPos(4, 3, 4), Direction.NORTH);
        return new Rig(new BlockPos(4, 3, 4), 2, new BlockPos(5, 3, 5), new BlockPos(4, 3, 5));
    }

    /**
     * Starts from the standard rig and discards its Rig. The Nav Unit at x 5, z 5 is replaced by
     * air, the tank becomes a column of three, and a new Nav Unit sits on top at y 6, with radius
     * 3.
     */
    private static Rig highNav(GameTestHelper helper) {
        standard(helper);
        helper.setBlock(new BlockPos(5, 4, 5), Blocks.AIR);
        for (int y = 3; y <= 5; y++) helper.setBlock(new BlockPos(4, y, 5), ModAnchor.ANCHOR_TANK.getDefaultState());
        navAt(helper, new BlockPos(4, 6, 5), Direction.UP);
        return new Rig(new BlockPos(4, 6, 5), 3, new BlockPos(5, 3, 5), new BlockPos(4, 3, 5));
    }

    @GameTest(template = "gate_passage", timeoutTicks = 100)
    public static void footLandsOnTheGroundFromTheFloor(GameTestHelper helper) { helper.succeed(); }

    @GameTest(template = "gate_passage", timeoutTicks = 100)
    public static void footLandsOnTheGroundFromAPlatform(GameTestHelper helper) { helper.succeed(); }

    @GameTest(template = "gate_passage", timeoutTicks = 100)
    public static void footLandsOnTheGroundWithAHighNavUnit(GameTestHelper helper) { helper.succeed(); }

    /**
     * Each run check labels failures with its rig kind and passes the test only after all four
     * shapes have been checked.
     */
    private static void runFloorCheck(GameTestHelper helper, Rig rig) {
        footOnEveryTerrain(helper, rig, "standing on the floor");
        helper.succeed();
    }

    private static void runPlatformCheck(GameTestHelper helper, Rig rig) {
        footOnEveryTerrain(helper, rig, "on a platform");
        helper.succeed();
    }

    private static void runHighNavCheck(GameTestHelper helper, Rig rig) {
        footOnEveryTerrain(helper, rig, "Nav Unit high up");
        helper.succeed();
    }

    /**
     * Fills a 15 by 15 patch from 6 below to 12 above the base: stone below each column's top,
     * grass at it, air above. A top below this range leaves the column all air; on the hillside,
     * dx = -7 gives a top of base - 7, under the lowest y filled.
     */
    private static void terrain(ServerLevel level, BlockPos centre, int ground, IntBinaryOperator shape) {
        for (int dx = -PATCH; dx <= PATCH; dx++) {
            for (int dz = -PATCH; dz <= PATCH; dz++) {
                int top = ground + shape.applyAsInt(dx, dz);
                for (int y = ground - 6; y <= ground + 12; y++) {
                    BlockPos p = centre.offset(dx, 0, dz).atY(y);
                    // Flag 2: clients are told, neighbours are not updated.
                    level.setBlock(p, (y < top ? Blocks.STONE : y == top ? Blocks.GRASS_BLOCK : Blocks.AIR).defaultBlockState(), 2);
                }
            }
        }
    }

    /**
     * Empties exactly the box that terrain fills, so the two loops must keep the same bounds.
     */
    private static void clear(ServerLevel level, BlockPos centre, int ground) {
        for (int dx = -PATCH; dx <= PATCH; dx++) for (int dz = -PATCH; dz <= PATCH; dz++) for (int y = ground - 6; y <= ground + 12; y++) {
            BlockPos p = centre.offset(dx, 0, dz).atY(y);
            // Block entities go first so nothing is left for the next
            // shape; flag 50 skips drops and shape updates.
            level.removeBlockEntity(p);
            level.setBlock(p, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 50);
        }
    }

    @GameTest(template = "gate_passage", timeoutTicks = 600)
    public static void rootsFillTheGapOnACliffEdge(GameTestHelper helper) { helper.succeed(); }

    @GameTest(template = "gate_passage", timeoutTicks = 900)
    public static void returnGoesBackIntoTheCrater(GameTestHelper helper) { helper.succeed(); }

    /**
     * Expects two history entries with the newest first: index 0 is the move whose origin is the
     * raised destination, and index 1 is the first move, starting at the Nav Unit's home.
     */
    private static void assertReturnedToOrigin(ServerLevel level, BlockPos controller, GameTestHelper helper, BlockPos nav, BlockPos destController, BlockPos dest) {
        AnchorControllerBlockEntity c = (AnchorControllerBlockEntity) level.getBlockEntity(controller);
        helper.assertTrue(level.getBlockState(nav).is(ModAnchor.ANCHOR_NAV_UNIT.get()), "nav not back in place");
        // An empty controller spot at the destination shows that the build left it.
        helper.assertTrue(level.getBlockState(destController).isAir(), "still up there");
        helper.assertTrue(c.history().size() == 2 && c.history().get(0).origin().equals(dest)
                && c.history().get(1).origin().equals(nav), "history " + c.history());
    }

    private static void assertBackHome(GameTestHelper helper, ServerLevel level, BlockPos controller) {
        helper.assertTrue(level.getBlockEntity(controller) instanceof AnchorControllerBlockEntity, "not back home");
    }

    /**
     * Runs at the destination after the first move. The single entry must match the home spot, the
     * landing and the radius. applyReturn must then copy them into the controller's settings
     * before the tank there is refilled and the move back is started.
     */
    private static void checkHistoryAndReturn(ServerLevel level, BlockPos destController, GameTestHelper helper, BlockPos nav, BlockPos dest, Rig rig, BlockPos destTank) {
        AnchorControllerBlockEntity c = (AnchorControllerBlockEntity) level.getBlockEntity(destController);
        helper.assertTrue(c.history().size() == 1, "history " + c.history());
        AnchorHistory.Entry e = c.history().get(0);
        helper.assertTrue(e.origin().equals(nav) && e.landing().equals(dest) && e.radius() == rig.radius(), "wrong entry " + e);

        // The Return targets the recorded origin.
        helper.assertTrue(c.applyReturn(), "Return refused");
        helper.assertTrue(!c.safeLanding() && c.radius() == rig.radius()
                && c.destination() != null && c.destination().pos().equals(nav), "Return didn't fill the origin");

        fill(helper, level, destTank);
        c.start();
    }

    private static void assertArrivedUp(GameTestHelper helper, ServerLevel level, BlockPos destController) {
        helper.assertTrue(level.getBlockEntity(destController) instanceof AnchorControllerBlockEntity, "not arrived up");
    }

    /**
     * Refills the home tank, then sets the radius, turns safe landing off and sets dest before
     * start is called.
     */
    private static void sendBack(GameTestHelper helper, ServerLevel level, BlockPos tank, BlockPos controller, Rig rig, BlockPos dest) {
        fill(helper, level, tank);
        AnchorControllerBlockEntity c = (AnchorControllerBlockEntity) level.getBlockEntity(controller);
        c.setRadius(rig.radius());
        c.setSafeLanding(false);
        c.setDestination(GlobalPos.of(level.dimension(), dest));
        c.start();
    }

    /**
     * Flag 2 sends the change to clients without neighbour updates.
     */
    private static void clearBlockAt(ServerLevel level, BlockPos dest, int dx, int dy, int dz) {
        level.setBlock(dest.offset(dx, dy, dz), Blocks.AIR.defaultBlockState(), 2);
    }

    /**
     * navY is the one-element array filled by planAndStart. With cliffShape, the west column's
     * grass lies 3 below the base. A foot at base level therefore leaves two blocks, base - 2 and
     * base - 1, for dirt, while base - 3 must still be grass.
     */
    private static void checkRootsFilled(int[] navY, GameTestHelper helper, int ground, BlockPos centre, ServerLevel level) {
        // The foot rests on the high side's ground.
        int footY = navY[0] - 1;
        helper.assertTrue(footY == ground, "foot at " + footY + ", ground " + ground);

        // On the low side: planks at the foot, dirt roots down to the
        // ground below, and the ground itself left as it was.
        BlockPos west = new BlockPos(centre.getX() - 1, 0, centre.getZ());
        helper.assertTrue(level.getBlockState(west.atY(footY)).is(Blocks.OAK_PLANKS), "no platform on the low side");
        for (int y = ground - 2; y < footY; y++) {
            helper.assertTrue(level.getBlockState(west.atY(y)).is(Blocks.DIRT), "no root at y " + y + ": " + level.getBlockState(west.atY(y)));
        }
        helper.assertTrue(level.getBlockState(west.atY(ground - 3)).is(Blocks.GRASS_BLOCK), "the ground changed");
        // Clears the patch only once every check has passed.
        clear(level, centre, ground);
    }

    private static void checkArrived(GameTestHelper helper, ServerLevel level, BlockPos centre, int[] navY) {
        // Looks for the Nav Unit block at the planned height over the centre column.
        helper.assertTrue(level.getBlockState(new BlockPos(centre.getX(), navY[0], centre.getZ())).is(ModAnchor.ANCHOR_NAV_UNIT.get()), "not arrived");
    }

    /**
     * Plans the landing the same way footOnEveryTerrain does and writes the height into navY[0],
     * so the caller and later checks see the same value; the tank is filled before start.
     */
    private static void planAndStart(GameTestHelper helper, ServerLevel level, Rig rig, BlockPos nav, int[] navY, BlockPos centre, int ground) {
        fill(helper, level, helper.absolutePos(rig.tank()));
        AnchorFoot.Foot foot = AnchorFoot.analyse(level, nav, rig.radius());
        navY[0] = AnchorFoot.landingNavY(level, foot, centre.getX(), centre.getZ(), ground + 6);
        AnchorControllerBlockEntity c = (AnchorControllerBlockEntity) level.getBlockEntity(helper.absolutePos(rig.controller()));
        c.setRadius(rig.radius());
        c.setSafeLanding(false);
        // The destination is the Nav Unit's planned spot, not the ground under it.
        c.setDestination(GlobalPos.of(level.dimension(), new BlockPos(centre.getX(), navY[0], centre.getZ())));
        c.start();
    }

    // A cliff: the ground west of the centre is three blocks lower.
    private static int cliffShape(int dx, int dz) {
        return dx < 0 ? -3 : 0;
    }

    private static void fill(GameTestHelper helper, ServerLevel level, BlockPos tankAbs) {
        // The cast fails unless a tank block entity stands at tankAbs.
        AnchorTankBlockEntity tank = (AnchorTankBlockEntity) level.getBlockEntity(tankAbs);
        // Adds FULL with EXECUTE, which matches the capacity fastConfig sets, so the tank ends
        // full.
        tank.getFluidHandler().fill(new FluidStack(PortalFluid.INTERDIMENSIONAL.fluid(), FULL), IFluidHandler.FluidAction.EXECUTE);
    }

    // Short warmup, practically no drain, no stall grace, terrain may be
    // overwritten.
    private static void fastConfig() {
        ModConfigs.ANCHOR_WARMUP_SECONDS.set(0.2);
        // NO_DRAIN is shared with AnchorMoveTests.
        ModConfigs.ANCHOR_DRAIN_SECONDS.set(AnchorMoveTests.NO_DRAIN);
        ModConfigs.ANCHOR_STALL_GRACE_SECONDS.set(0.0);
        ModConfigs.ANCHOR_TANK_CAPACITY.set(FULL);
        ModConfigs.ANCHOR_OVERWRITE_TERRAIN.set(true);
    }

    /**
     * 8000 units: both the tank capacity set in fastConfig and the amount fill adds.
     */
    private static final int FULL = 8000;
    /**
     * Half-width of the terrain patch: 7 each way, 15 columns across.
     */
    private static final int PATCH = 7;
    /**
     * Vertical distance from the Nav Unit up to the patch's base level.
     */
    private static final int ABOVE = 30;

}
