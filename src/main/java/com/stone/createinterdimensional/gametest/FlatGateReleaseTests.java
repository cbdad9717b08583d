/*
 * Game tests that build two linked gates in a "pit_shaft" room, A at local x 2 and B at x 8, send
 * a cobblestone item or a pig into A, and check where and how it leaves B. rig() builds both
 * gates, finds their controllers, calls FlatGateTests.feed on A's controller every tick and gives
 * both controllers the same code two ticks in, so every sequence first waits for open(). Per-tick
 * callbacks record the first tick the entity is near B into shared one-element arrays, and from
 * then on fail the test if its box overlaps any block collision. The sequence then checks the
 * recorded position and velocity against B's disc and waits for the entity to land.
 */
package com.stone.createinterdimensional.gametest;

import com.stone.createinterdimensional.content.gate.GatePortalEntity;
import com.stone.createinterdimensional.content.gate.PortalControllerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * What comes out of a flat gate: dropping out of its underside, being kicked clear of its
 * top, and the upright-to-flat and flat-to-upright combinations. Nothing may be left
 * inside a block after arriving.
 */
@GameTestHolder("create_interdimensional")
@PrefixGameTestTemplate(false)
public final class FlatGateReleaseTests {
    /** Height of a gate on the floor. */
    private static final int LAYER = 4;
    /** Height of a gate under the ceiling, or one with nothing against it. */
    private static final int CEILING_LAYER = 6;

    /**
     * Only static tests live here, so no instance is ever made.
     */
    private FlatGateReleaseTests() {}

    /**
     * Chooses how build() places a gate: GROUND and CEILING get a 3x3 stone slab below or above
     * the centre, while UPRIGHT uses a controller facing NORTH instead of UP.
     */
    private enum Gate {
        GROUND, CEILING,
        /** Upright, in the north wall. */
        UPRIGHT,
        /** Flat, with no stone against either side. */
        FREE
    }

    /**
     * a() and b() repeat the portal lookup on each call rather than caching it, so a portal that
     * appears later is still found.
     */
    private record Rig(GameTestHelper helper, ServerLevel level, BlockPos centreA, BlockPos centreB) {
        GatePortalEntity a() { return FlatGateTests.portalAt(level, centreA); }
        GatePortalEntity b() { return FlatGateTests.portalAt(level, centreB); }

        /**
         * The null checks come before isPassable, so a missing portal just reads as not open and
         * the waiting step retries.
         */
        boolean open() {
            return a() != null && b() != null && a().isPassable() && b().isPassable();
        }

        /** Whether {@code e} is within a few blocks of {@code centre}. */
        boolean near(Entity e, BlockPos centre) {
            // A box, not a sphere: within 2.6 blocks of the block's centre on X and Z and 5 blocks
            // of its bottom on Y, so a centre at x 8 accepts X from 5.9 to 11.1. A sits 6 blocks
            // away on X, so an entity still at A never counts as near B.
            return Math.abs(e.getX() - (centre.getX() + 0.5)) < 2.6
                && Math.abs(e.getZ() - (centre.getZ() + 0.5)) < 2.6
                && Math.abs(e.getY() - centre.getY()) < 5;
        }
    }

    private static BlockPos build(GameTestHelper helper, int x, Gate gate) {
        ServerLevel level = helper.getLevel();
        // Worked example: CEILING and FREE give layer 6, so their centre is local (x, 6, 5);
        // GROUND and UPRIGHT give (x, 4, 5).
        int layer = gate == Gate.CEILING || gate == Gate.FREE ? CEILING_LAYER : LAYER;
        BlockPos centre = helper.absolutePos(new BlockPos(x, layer, 5));

        // UPRIGHT returns here, before any stone is laid.
        if (gate == Gate.UPRIGHT) {
            FlatGateTests.ring(level, centre,
                    FlatGateTests.controllerState(Direction.NORTH, Direction.NORTH));
            return centre;
        }

        // GROUND lays the slab one block below the centre and CEILING one above; FREE gets none,
        // which is why its test expects attachedSide 0.
        if (gate != Gate.FREE) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // Flag 3 is a block update plus sending the change to clients.
                    level.setBlock(centre.offset(dx, gate == Gate.GROUND ? -1 : 1, dz),
                            Blocks.STONE.defaultBlockState(), 3);
                }
            }
        }
        // Flat gates differ from upright ones only in the controller's first direction, UP instead
        // of NORTH.
        FlatGateTests.ring(level, centre, FlatGateTests.controllerState(Direction.UP, Direction.NORTH));
        return centre;
    }

    /**
     * Returns the first PortalControllerBlockEntity in the 5x5x5 cube around the centre, as an
     * immutable copy because betweenClosed reuses one mutable position while iterating.
     */
    private static BlockPos controller(Rig rig, BlockPos centre) {
        for (BlockPos p : BlockPos.betweenClosed(centre.offset(-2, -2, -2), centre.offset(2, 2, 2))) {
            if (rig.level.getBlockEntity(p) instanceof PortalControllerBlockEntity) return p.immutable();
        }
        // Reached when no controller lies within two blocks on any axis of the centre.
        throw new IllegalStateException("no controller around " + centre);
    }

    private static Rig rig(GameTestHelper helper, Gate a, Gate b) {
        // Called before either gate is built.
        FlatGateTests.configFast();
        ServerLevel level = helper.getLevel();
        Rig rig = new Rig(helper, level, build(helper, 2, a), build(helper, 8, b));
        BlockPos ca = controller(rig, rig.centreA);
        BlockPos cb = controller(rig, rig.centreB);
        // Both controllers get this same code, built from "fr" and the first 8 hex digits of a
        // random long from the level.
        String code = "fr" + Long.toHexString(level.random.nextLong()).substring(0, 8);
        // Runs every tick for the rest of the test, for A's controller only.
        helper.onEachTick(() -> FlatGateTests.feed(level, ca));
        // Both codes are set on the same tick, two ticks after setup; the casts rely on the
        // controllers found above still being in place.
        helper.runAfterDelay(2, () -> {
            ((PortalControllerBlockEntity) level.getBlockEntity(ca)).setCode(code);
            ((PortalControllerBlockEntity) level.getBlockEntity(cb)).setCode(code);
        });
        return rig;
    }

    private static boolean inABlock(ServerLevel level, Entity e) {
        // Shrinking the box by 0.001 on each side means resting on or touching a block face does
        // not count; any one overlapping collision shape does.
        return level.getBlockCollisions(null, e.getBoundingBox().deflate(1.0E-3)).iterator().hasNext();
    }

    /** Fails the test if the entity is ever inside a block after arriving. */
    private static void neverInABlockAfterArriving(Rig rig, Entity e, boolean[] arrived) {
        // Shares the arrived flag with the arrival watcher, so checking starts on the tick arrival
        // is recorded; an entity that is no longer alive is not checked.
        rig.helper.onEachTick(() -> {
            if (arrived[0] && e.isAlive() && inABlock(rig.level, e)) {
                rig.helper.fail("inside a block at " + e.position());
            }
        });
    }

    /**
     * Records only the first tick the entity is near B, position into at[0] and velocity into
     * at[1], so the assertions see the exit state rather than where it later settles.
     */
    private static void watchArrival(Rig rig, Entity e, boolean[] arrived, Vec3[] at) {
        rig.helper.onEachTick(() -> {
            if (!arrived[0] && e.isAlive() && rig.near(e, rig.centreB)) {
                arrived[0] = true;
                at[0] = e.position();
                at[1] = e.getDeltaMovement();
            }
        });
    }

    /**
     * Built with zero velocity and not yet added to the level; each test adds it only once the
     * gates are open.
     */
    private static ItemEntity item(Rig rig, Vec3 abs) {
        ItemEntity item = new ItemEntity(rig.level, abs.x, abs.y, abs.z,
            new ItemStack(Items.COBBLESTONE), 0, 0, 0);
        item.setPickUpDelay(40);
        return item;
    }

    /** Whether a case should be skipped; currently none are. */
    private static boolean skip(GameTestHelper helper) {
        return false;
    }

    /**
     * Exit B on the ceiling drops whatever comes out of it below its disc, and it lands
     * near B.
     */
    @GameTest(template = "pit_shaft", timeoutTicks = 600, batch = "flat_release", skyAccess = true)
    public static void itemSinksInAndDropsOutUnderACeilingGate(GameTestHelper helper) {
        if (skip(helper)) return;
        Rig rig = rig(helper, Gate.GROUND, Gate.CEILING);
        // 0.6 above the bottom of A's centre block, so it falls onto A from above.
        ItemEntity item = item(rig, Vec3.atBottomCenterOf(rig.centreA).add(0, 0.6, 0));
        boolean[] arrived = { false };
        Vec3[] at = new Vec3[2];
        watchArrival(rig, item, arrived, at);
        neverInABlockAfterArriving(rig, item, arrived);

        helper.startSequence()
            .thenWaitUntil(() -> helper.assertTrue(rig.open(), "not open yet"))
            .thenExecute(() -> rig.level.addFreshEntity(item))
            .thenWaitUntil(() -> helper.assertTrue(arrived[0],
                "never came out of B (at " + item.position() + ")"))
            .thenExecute(() -> {
                double disc = rig.b().center().y;
                helper.assertTrue(rig.b().attachedSide() == 1,
                    "B isn't on the ceiling: " + rig.b().attachedSide());
                // The whole box must be under the disc: with a disc at 6.5 and an item 0.25 tall,
                // feet must be below 6.25.
                helper.assertTrue(at[0].y + item.getBbHeight() < disc,
                    "not below B's disc: " + at[0].y + " vs " + disc);
                // Zero vertical speed passes; only upward motion fails.
                helper.assertTrue(at[1].y <= 0, "not dropping: " + at[1]);
            })
            // It must then fall and land near B.
            .thenWaitUntil(() -> helper.assertTrue(item.onGround(),
                "didn't land: " + item.position()))
            .thenExecute(() -> helper.assertTrue(rig.near(item, rig.centreB),
                "landed away from B: " + item.position()))
            .thenSucceed();
    }

    /**
     * Entering a ground gate from the top and exiting a free-standing one comes out of its
     * underside, falling, and lands below it.
     */
    @GameTest(template = "pit_shaft", timeoutTicks = 600, batch = "flat_release", skyAccess = true)
    public static void inAtTheTopOutOfTheUnderside(GameTestHelper helper) {
        if (skip(helper)) return;
        Rig rig = rig(helper, Gate.GROUND, Gate.FREE);
        ItemEntity item = item(rig, Vec3.atBottomCenterOf(rig.centreA).add(0, 0.6, 0));
        boolean[] arrived = { false };
        Vec3[] at = new Vec3[2];
        watchArrival(rig, item, arrived, at);
        neverInABlockAfterArriving(rig, item, arrived);

        helper.startSequence()
            .thenWaitUntil(() -> helper.assertTrue(rig.open(), "not open yet"))
            .thenExecute(() -> rig.level.addFreshEntity(item))
            .thenWaitUntil(() -> helper.assertTrue(arrived[0],
                "never came out of B (at " + item.position() + ")"))
            .thenExecute(() -> {
                double disc = rig.b().center().y;
                helper.assertTrue(rig.b().attachedSide() == 0,
                    "B is attached: " + rig.b().attachedSide());
                // Same box-below-disc rule as the ceiling case, here for a gate with nothing
                // attached.
                helper.assertTrue(at[0].y + item.getBbHeight() < disc,
                    "not out of B's underside: " + at[0].y + " vs " + disc);
                helper.assertTrue(at[1].y <= 0, "not falling: " + at[1]);
            })
            .thenWaitUntil(() -> helper.assertTrue(item.onGround(),
                "didn't land: " + item.position()))
            .thenExecute(() -> helper.assertTrue(item.getY() < rig.b().center().y - 1,
                "landed on top of B: " + item.position()))
            .thenSucceed();
    }

    /**
     * A pig coming out on top of a ground gate is kicked up and out, lands clear of B's
     * disc and is unhurt.
     */
    @GameTest(template = "pit_shaft", timeoutTicks = 600, batch = "flat_release", skyAccess = true)
    public static void pigSinksInAndIsKickedClearOfAGroundGate(GameTestHelper helper) {
        if (skip(helper)) return;
        Rig rig = rig(helper, Gate.GROUND, Gate.GROUND);

        // The pig is created later in the sequence, so the slot starts null and the tick callback
        // guards on it.
        Pig[] pig = { null };
        boolean[] arrived = { false };
        Vec3[] at = new Vec3[2];
        helper.onEachTick(() -> {
            if (pig[0] != null && !arrived[0] && pig[0].isAlive() && rig.near(pig[0], rig.centreB)) {
                arrived[0] = true;
                at[0] = pig[0].position();
                at[1] = pig[0].getDeltaMovement();
            }
            // Only runs once arrived is true, which needs pig[0] to have been set.
            if (arrived[0] && pig[0].isAlive() && inABlock(rig.level, pig[0])) {
                helper.fail("inside a block at " + pig[0].position());
            }
        });

        helper.startSequence()
            .thenWaitUntil(() -> helper.assertTrue(rig.open(), "not open yet"))
            .thenExecute(() -> {
                pig[0] = EntityType.PIG.create(rig.level);
                // 0.3 off-centre on X and 0.1 above A's block bottom, so it enters through A's
                // top.
                Vec3 p = Vec3.atBottomCenterOf(rig.centreA).add(0.3, 0.1, 0);
                pig[0].moveTo(p.x, p.y, p.z, 0, 0);
                rig.level.addFreshEntity(pig[0]);
            })
            .thenWaitUntil(() -> helper.assertTrue(arrived[0],
                "never came out of B (at " + pig[0].position() + ")"))
            .thenExecute(() -> {
                double disc = rig.b().center().y;
                // Feet must be at or above the disc, with 0.001 allowed for rounding.
                helper.assertTrue(at[0].y >= disc - 1.0E-3,
                    "not out on top of B: feet " + at[0].y + ", disc " + disc);
                helper.assertTrue(at[1].y > 0.2, "not kicked up: " + at[1]);
                // The kick needs more than 0.2 upward and over 0.05 horizontal speed at the exit
                // tick.
                helper.assertTrue(at[1].horizontalDistance() > 0.05, "not kicked out: " + at[1]);
            })
            // Let the kick play out; it must land off B's disc.
            .thenIdle(3)
            .thenWaitUntil(() -> helper.assertTrue(pig[0].onGround(),
                "didn't land: " + pig[0].position()))
            .thenExecute(() -> {
                Vec3 c = rig.b().center();
                // Horizontal distance from B's centre; landing 1.0 east and 1.0 south gives 1.41,
                // which passes the 1.35 limit.
                double off = Math.hypot(pig[0].getX() - c.x, pig[0].getZ() - c.z);
                helper.assertTrue(off > 1.35,
                    "landed back on B's disc (" + off + " from its centre)");
                // Full health means neither the kick nor the landing hurt it.
                helper.assertTrue(pig[0].getHealth() >= pig[0].getMaxHealth(),
                    "hurt: " + pig[0].getHealth());
            })
            .thenSucceed();
    }

    /** Upright to flat: comes out on top of B's disc, kicked up, and lands. */
    @GameTest(template = "pit_shaft", timeoutTicks = 600, batch = "flat_release", skyAccess = true)
    public static void uprightToFlatComesOutOnTop(GameTestHelper helper) {
        if (skip(helper)) return;
        Rig rig = rig(helper, Gate.UPRIGHT, Gate.GROUND);
        // Starts 2 blocks along -Z from A's centre and half a block lower, on the far side of A's
        // plane.
        ItemEntity item = item(rig, Vec3.atCenterOf(rig.centreA).add(0, -0.5, -2));
        // With gravity off, only the stepping below moves it.
        item.setNoGravity(true);

        // Pushed step by step through A's plane with gravity off until it arrives at B.
        boolean[] go = { false }, arrived = { false };
        Vec3[] at = new Vec3[2];
        double[] z = { -2 };
        helper.onEachTick(() -> {
            // Stepping stops before the start, after arrival, once the item is gone, or when z has
            // passed +2.
            if (!go[0] || arrived[0] || !item.isAlive() || z[0] > 2) return;
            // Only moves the item while it is still within a block of A's centre on X, so after
            // teleporting away it is not pulled back.
            if (rig.near(item, rig.centreA) && Math.abs(item.getX() - (rig.centreA.getX() + 0.5)) < 1.0) {
                // Each step is 0.25 along +Z, with velocity to match; from -2 it reaches +2 after
                // 16 steps.
                z[0] += 0.25;
                Vec3 p = Vec3.atCenterOf(rig.centreA).add(0, -0.5, z[0]);
                item.moveTo(p.x, p.y, p.z);
                item.setDeltaMovement(0, 0, 0.25);
            }
        });
        helper.onEachTick(() -> {
            if (!arrived[0] && item.isAlive() && rig.near(item, rig.centreB)) {
                arrived[0] = true;
                at[0] = item.position();
                at[1] = item.getDeltaMovement();
                // Gravity is restored only on arrival, so the item can then fall and land.
                item.setNoGravity(false);
            }
        });
        neverInABlockAfterArriving(rig, item, arrived);

        helper.startSequence()
            .thenWaitUntil(() -> helper.assertTrue(rig.open(), "not open yet"))
            .thenExecute(() -> {
                rig.level.addFreshEntity(item);
                go[0] = true;
            })
            .thenWaitUntil(() -> helper.assertTrue(arrived[0],
                "never came out of B (at " + item.position() + ")"))
            .thenExecute(() -> {
                // Same on-top rule and upward kick as the pig on a ground gate, without the
                // horizontal check.
                helper.assertTrue(at[0].y >= rig.b().center().y - 1.0E-3,
                    "not out on top of B: " + at[0]);
                helper.assertTrue(at[1].y > 0.2, "not kicked up: " + at[1]);
            })
            .thenWaitUntil(() -> helper.assertTrue(item.onGround(),
                "didn't land: " + item.position()))
            .thenSucceed();
    }

    /** Flat to upright: the pig comes out with its feet in B's opening and stays at B. */
    @GameTest(template = "pit_shaft", timeoutTicks = 600, batch = "flat_release", skyAccess = true)
    public static void flatToUprightComesOutOfTheOpening(GameTestHelper helper) {
        if (skip(helper)) return;
        Rig rig = rig(helper, Gate.GROUND, Gate.UPRIGHT);

        Pig[] pig = { null };
        boolean[] arrived = { false };
        Vec3[] at = new Vec3[2];
        helper.onEachTick(() -> {
            // Only the position is recorded here; this case asserts nothing about velocity.
            if (pig[0] != null && !arrived[0] && pig[0].isAlive() && rig.near(pig[0], rig.centreB)) {
                arrived[0] = true;
                at[0] = pig[0].position();
            }
            if (arrived[0] && pig[0].isAlive() && inABlock(rig.level, pig[0])) {
                helper.fail("inside a block at " + pig[0].position());
            }
        });

        helper.startSequence()
            .thenWaitUntil(() -> helper.assertTrue(rig.open(), "not open yet"))
            .thenExecute(() -> {
                pig[0] = EntityType.PIG.create(rig.level);
                Vec3 p = Vec3.atBottomCenterOf(rig.centreA).add(0, 0.1, 0);
                pig[0].moveTo(p.x, p.y, p.z, 0, 0);
                rig.level.addFreshEntity(pig[0]);
            })
            .thenWaitUntil(() -> helper.assertTrue(arrived[0],
                "never came out of B (at " + pig[0].position() + ")"))
            .thenExecute(() -> {
                // The opening is taken to start one block below B's centre: with centre Y 4, feet
                // from 2.95 up to, but not including, 4.5 pass.
                double bottom = rig.centreB.getY() - 1;
                helper.assertTrue(at[0].y >= bottom - 0.05 && at[0].y < bottom + 1.5,
                    "feet not in the opening: " + at[0]);
            })
            .thenIdle(20)
            // ...and it stays there.
            .thenExecute(() -> helper.assertTrue(rig.near(pig[0], rig.centreB),
                "didn't stay at B: " + pig[0].position()))
            .thenSucceed();
    }
}
