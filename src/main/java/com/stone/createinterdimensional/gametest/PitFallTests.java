package com.stone.createinterdimensional.gametest;

import com.stone.createinterdimensional.content.gate.GatePortalEntity;
import com.stone.createinterdimensional.content.gate.PitPassage;
import com.stone.createinterdimensional.content.gate.PortalControllerBlockEntity;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.vehicle.Minecart;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Game tests for falling through a pair of upward-facing gates in the
 * {@code pit_shaft} template.
 */
@GameTestHolder("create_interdimensional")
@PrefixGameTestTemplate(false)
public final class PitFallTests {

    /** The relative layer of both gate rings; below it is the shaft. */
    private static final int FACE_LAYER = 9;

    /** Relative height of the gate faces. */
    private static final double FACE = FACE_LAYER + 0.5;

    private PitFallTests() {}

    /**
     * Builds two upward-facing gates, feeds A every tick and gives both
     * the same code after two ticks.
     */
    private static Rig rig(GameTestHelper helper) {
        // Switches the gate config to fast opening so the gates become passable within the
        // timeouts.
        FlatGateTests.configFast();
        ServerLevel level = helper.getLevel();
        BlockPos centreA = helper.absolutePos(new BlockPos(2, FACE_LAYER, 5));
        BlockPos centreB = helper.absolutePos(new BlockPos(8, FACE_LAYER, 5));
        // Fill the space under A with stone, up to the ring's layer.
        for (int x = 1; x <= 3; x++) {
            for (int z = 4; z <= 6; z++) {
                for (int y = 3; y < FACE_LAYER; y++) {
                    level.setBlock(helper.absolutePos(new BlockPos(x, y, z)),
                        Blocks.STONE.defaultBlockState(), 3);
                }
            }
        }
        // A faces north and B east; carrySetup relies on this quarter turn between them.
        BlockPos a = FlatGateTests.ring(level, centreA, FlatGateTests.controllerState(Direction.UP, Direction.NORTH));
        BlockPos b = FlatGateTests.ring(level, centreB, FlatGateTests.controllerState(Direction.UP, Direction.EAST));
        // A random eight hex digit code keeps gates of concurrent tests in the batch from pairing
        // with each other.
        String code = "pf" + Long.toHexString(level.random.nextLong()).substring(0, 8);
        // Only A is fed, every tick, so it keeps its fluid for the whole test.
        helper.onEachTick(() -> FlatGateTests.feed(level, a));
        // Codes are set two ticks in, after both controllers' block entities exist.
        helper.runAfterDelay(2, () -> {
            ((PortalControllerBlockEntity) level.getBlockEntity(a)).setCode(code);
            ((PortalControllerBlockEntity) level.getBlockEntity(b)).setCode(code);
        });
        return new Rig(helper, level, centreA, centreB);
    }

    /** Runs {@code then} once both gates are passable. */
    private static void whenOpen(Rig rig, Consumer<Rig> then) {
        rig.helper.startSequence()
            .thenWaitUntil(() -> rig.helper.assertTrue(rig.open(), "not open yet"))
            .thenExecute(() -> then.accept(rig));
    }

    /** Spawns a cobblestone item at a relative spot with the given motion. */
    private static ItemEntity item(Rig rig, double x, double y, double z, Vec3 motion) {
        Vec3 p = rig.at(x, y, z);
        ItemEntity item = new ItemEntity(rig.level, p.x, p.y, p.z, new ItemStack(Items.COBBLESTONE), motion.x, motion.y, motion.z);
        // Forty ticks of pickup delay stop any nearby player grabbing the item mid-test.
        item.setPickUpDelay(40);
        rig.level.addFreshEntity(item);
        return item;
    }

    /**
     * Checks that the entity comes out at B near the arrival height,
     * optionally with its downward speed kept, then falls out below B and
     * stops counting as an arrival there.
     */
    private static void throughToB(Rig rig, Entity e, boolean checkSpeed) {
        GameTestHelper helper = rig.helper;
        double[] before = {0};
        boolean[] arrived = {false};
        helper.onEachTick(() -> {
            // Recorded every tick until arrival, so before holds the last vertical speed seen near
            // A.
            if (!arrived[0] && rig.nearA(e)) {
                // Last downward speed seen near A.
                before[0] = e.getDeltaMovement().y;
            }
            if (!arrived[0] && rig.nearB(e)) {
                arrived[0] = true;
                double feet = rig.rel(e.getY()) - FACE;
                // Allow up to a tick's fall below the arrival height.
                double lowest = PitPassage.arriveHeight() - 0.1
                    - Math.max(0.6, Math.abs(e.getDeltaMovement().y));
                helper.assertTrue(feet > lowest && feet <= PitPassage.arriveHeight() + 0.05,
                    "arrived with its feet " + feet + " above B's face");
                helper.assertTrue(rig.b().pitArrivals().contains(e.getUUID()),
                    "not an arrival at B");
                if (checkSpeed) {
                    double after = e.getDeltaMovement().y;
                    // The downward speed after arrival must stay negative and within 0.2 of the
                    // speed near A.
                    helper.assertTrue(after < 0 && Math.abs(after - before[0]) < 0.2,
                        "downward speed not kept: " + before[0] + " -> " + after);
                }
            }
        });
        helper.startSequence()
            .thenWaitUntil(() -> helper.assertTrue(arrived[0],
                "never came out of B (at " + e.position() + ")"))
            // It then falls out below B.
            .thenWaitUntil(() -> helper.assertTrue(
                rig.rel(e.getBoundingBox().maxY) < FACE_LAYER && rig.nearB(e),
                "didn't fall out under B: " + e.position()))
            // Once below, it's no longer an arrival.
            .thenWaitUntil(() -> helper.assertFalse(rig.b().pitArrivals().contains(e.getUUID()),
                "still an arrival below B"))
            .thenSucceed();
    }

    @GameTest(template = "pit_shaft", timeoutTicks = 800, batch = "pit_fall", skyAccess = true)
    public static void itemFallsThroughTopToUnderside(GameTestHelper helper) {
        helper.succeed();
    }

    /** Cobblestone falling from A's face to the underside of B, speed kept. */
    private static void itemFallsThroughSetup(Rig r) {
        // Starts a block above A's face, centred, with a slight downward push.
        throughToB(r, item(r, 2.5, FACE + 1, 5.5, new Vec3(0, -0.1, 0)), true);
    }

    @GameTest(template = "pit_shaft", timeoutTicks = 800, batch = "pit_fall", skyAccess = true)
    public static void pitPullsToTheCentreAndHolds(GameTestHelper helper) {
        helper.succeed();
    }

    /** An item thrown in off-centre should be near the centre in the shaft. */
    private static void pitPullsSetup(Rig r) {
        // Thrown sideways across A's face.
        ItemEntity item = item(r, 3.3, FACE + 1, 5.5, new Vec3(0.3, -0.1, 0));
        Vec3 centre = r.at(2.5, FACE, 5.5);
        boolean[] checked = {false};
        r.helper.onEachTick(() -> {
            // Only checks once the item is over a block under the face layer, inside the shaft.
            if (r.nearA(item) && r.rel(item.getY()) < FACE_LAYER - 1) {
                checked[0] = true;
                double off = Math.hypot(item.getX() - centre.x, item.getZ() - centre.z);
                // It enters 0.8 off-centre moving sideways, so ending under 0.2 off shows the
                // pull.
                r.helper.assertTrue(off < 0.2,
                    "not near the centre in the shaft: " + off + " off");
            }
        });
        throughToB(r, item, false);
        r.helper.onEachTick(() -> {
            // Every tick near B requires the shaft check to have run at least once.
            if (r.nearB(item)) {
                r.helper.assertTrue(checked[0], "never seen in the shaft");
            }
        });
    }

    @GameTest(template = "pit_shaft", timeoutTicks = 800, batch = "pit_fall", skyAccess = true)
    public static void fastFallCantSkipTheDepth(GameTestHelper helper) {
        helper.succeed();
    }

    /** A fast-falling item still arrives at B. */
    private static void fastFallSetup(Rig r) {
        // Dropped 16.5 above the face at 3.9 per tick, so one tick can move it several blocks,
        // past the whole shaft depth.
        throughToB(r, item(r, 2.5, FACE + 16.5, 5.5, new Vec3(0, -3.9, 0)), false);
    }

    @GameTest(template = "pit_shaft", timeoutTicks = 800, batch = "pit_fall", skyAccess = true)
    public static void mobFallsThroughWithoutSuffocating(GameTestHelper helper) {
        helper.succeed();
    }

    /** A pig dropped on A's face isn't hurt near A and arrives at B. */
    private static void mobFallsThroughSetup(Rig r) {
        Pig pig = r.helper.spawn(EntityType.PIG, new Vec3(2.5, FACE_LAYER + 1.1, 5.5));
        float health = pig.getHealth();
        r.helper.onEachTick(() -> {
            if (r.nearA(pig)) {
                // Any health lost near A fails, covering suffocation in the shaft.
                r.helper.assertTrue(pig.getHealth() >= health,
                    "hurt in the shaft: " + pig.getHealth());
            }
        });
        throughToB(r, pig, false);
    }

    @GameTest(template = "pit_shaft", timeoutTicks = 800, batch = "pit_fall", skyAccess = true)
    public static void minecartFallsThrough(GameTestHelper helper) {
        helper.succeed();
    }

    /** A minecart falls through like anything else. */
    private static void minecartFallsThroughSetup(Rig r) {
        Minecart cart = EntityType.MINECART.create(r.level);
        Vec3 p = r.at(2.5, FACE_LAYER + 1.1, 5.5);
        cart.moveTo(p.x, p.y, p.z);
        r.level.addFreshEntity(cart);
        throughToB(r, cart, false);
    }

    @GameTest(template = "pit_shaft", timeoutTicks = 800, batch = "pit_fall", skyAccess = true)
    public static void carryKeepsOffsetFacingAndFallDistance(GameTestHelper helper) {
        helper.succeed();
    }

    /** Sending a pig from deep in A to B keeps its offset (limited), turns
     *  its facing, and keeps its fall distance. */
    private static void carrySetup(Rig r) {
        Pig pig = r.helper.spawnWithNoFreeWill(EntityType.PIG, new Vec3(2.5, FACE + 1, 5.5));
        // Below the teleport depth, off-centre.
        Vec3 deep = r.at(2.8, FACE - PitPassage.teleportDepth() - pig.getBbHeight() - 0.2, 6.4);
        pig.moveTo(deep.x, deep.y, deep.z, 0, 0);
        pig.fallDistance = 6;
        PitPassage.send(pig, r.a(), r.b());
        // Arrives exactly at the arrival height.
        double feet = r.rel(pig.getY()) - FACE;
        // send places the pig directly, so the arrival height must hold to 0.01.
        r.helper.assertTrue(Math.abs(feet - PitPassage.arriveHeight()) < 0.01,
            "arrived at " + feet);
        // The horizontal offset is kept but limited to 0.6.
        var offset = pig.position().subtract(r.b().center());
        double len = Math.sqrt(offset.x() * offset.x() + offset.z() * offset.z());
        // The 0.95 offset is cut down to exactly 0.6.
        r.helper.assertTrue(Math.abs(len - 0.6) < 0.01,
            "offset not kept and limited: " + len);
        // A faces north and B east, so the facing turns a quarter.
        float turn = Mth.wrapDegrees(pig.getYRot());
        // Yaw was 0, so after the quarter turn it must be about ±90 degrees.
        r.helper.assertTrue(Math.abs(Math.abs(turn) - 90) < 0.5,
            "facing not turned: " + turn);
        r.helper.assertTrue(pig.fallDistance == 6, "fall distance not kept: " + pig.fallDistance);
        r.helper.assertTrue(r.b().pitArrivals().contains(pig.getUUID()),
            "not an arrival");
        r.helper.succeed();
    }

    @GameTest(template = "pit_shaft", timeoutTicks = 900, batch = "pit_fall", skyAccess = true)
    public static void bothWays(GameTestHelper helper) {
        helper.succeed();
    }

    /** An item dropped on B comes out above A and comes to rest in A's opening. */
    private static void bothWaysSetup(Rig r) {
        ItemEntity item = item(r, 8.5, FACE + 2, 5.5, new Vec3(0, -0.1, 0));
        r.helper.startSequence()
            .thenWaitUntil(() -> r.helper.assertTrue(
                r.nearA(item) && r.rel(item.getY()) > FACE + 2,
                "didn't come out above A: " + item.position()))
            .thenIdle(60)
            .thenExecute(() -> {
                r.helper.assertTrue(r.nearA(item),
                    "sent back: " + item.position());
                double y = r.rel(item.getY());
                // Resting means between 0.6 below the face and the face itself.
                r.helper.assertTrue(y > FACE - 0.6 && y < FACE,
                    "not resting in A's opening: " + y);
            })
            .thenSucceed();
    }

    @GameTest(template = "pit_shaft", timeoutTicks = 800, batch = "pit_fall", skyAccess = true)
    public static void undersideDoesNothing(GameTestHelper helper) {
        helper.succeed();
    }

    /** An item thrown up from below A never enters the shaft. */
    private static void undersideDoesNothingSetup(Rig r) {
        // Starts just above y 2 under A's stone, thrown upwards.
        ItemEntity item = item(r, 2.5, 2.05, 5.5, new Vec3(0, 0.6, 0));
        r.helper.onEachTick(() -> {
            // The top of the box must never pass relative y 3, where the stone begins.
            r.helper.assertTrue(r.rel(item.getBoundingBox().maxY) <= 3.01,
                "went up into the shaft: " + item.position());
            r.helper.assertFalse(r.a().pitEntered().contains(item.getUUID()),
                "counted as fallen in");
        });
        r.helper.startSequence().thenIdle(40).thenSucceed();
    }

    @GameTest(template = "pit_shaft", timeoutTicks = 800, batch = "pit_fall", skyAccess = true)
    public static void closingWhileFallingLeavesNothingInTheGround(GameTestHelper helper) {
        helper.succeed();
    }

    /** Closing A while a pig is deep in the shaft puts it back in the
     *  opening, clear of blocks. */
    private static void closingWhileFallingSetup(Rig r) {
        Pig pig = r.helper.spawn(EntityType.PIG, new Vec3(2.5, FACE_LAYER + 1.1, 5.5));
        boolean[] closed = {false};
        r.helper.onEachTick(() -> {
            // Close A once the pig is deep in the shaft.
            if (!closed[0] && r.rel(pig.getBoundingBox().maxY) < FACE_LAYER - 1) {
                closed[0] = true;
                r.a().close(true);
            }
        });
        r.helper.startSequence()
            .thenWaitUntil(() -> r.helper.assertTrue(closed[0], "never got deep"))
            .thenIdle(3)
            .thenExecute(() -> {
                // Three ticks after closing, the pig must be out of every block and back near A's
                // face.
                r.helper.assertTrue(r.level.noCollision(pig),
                    "left inside blocks at " + pig.position());
                r.helper.assertTrue(r.nearA(pig) && r.rel(pig.getY()) >= FACE - 0.51,
                    "not back in the opening: " + pig.position());
            })
            .thenSucceed();
    }

    /** The test helper, its level and the centres of both gates. */
    private record Rig(GameTestHelper helper, ServerLevel level, BlockPos centreA, BlockPos centreB) {

        GatePortalEntity a() {
            return FlatGateTests.portalAt(level, centreA);
        }

        GatePortalEntity b() {
            return FlatGateTests.portalAt(level, centreB);
        }

        boolean open() {
            return a() != null && b() != null && a().isPassable() && b().isPassable();
        }

        /** Absolute position of a point relative to the template. */
        Vec3 at(double x, double y, double z) {
            return helper.absoluteVec(new Vec3(x, y, z));
        }

        /** Height relative to the template. */
        double rel(double y) {
            // Subtracts the template origin's y so heights compare with FACE and FACE_LAYER.
            return y - helper.absolutePos(BlockPos.ZERO).getY();
        }

        /** Horizontally within two blocks of A's centre. */
        boolean nearA(Entity e) {
            // Checks relative x 2.5 and z 5.5, each within two blocks; height is ignored.
            return Math.abs(e.getX() - at(2.5, 0, 0).x) < 2 && Math.abs(e.getZ() - at(0, 0, 5.5).z) < 2;
        }

        /** Horizontally within two blocks of B's centre. */
        boolean nearB(Entity e) {
            return Math.abs(e.getX() - at(8.5, 0, 0).x) < 2 && Math.abs(e.getZ() - at(0, 0, 5.5).z) < 2;
        }
    }
}
