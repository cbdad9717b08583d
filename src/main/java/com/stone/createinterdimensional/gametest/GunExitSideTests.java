/*
 * Game tests that open an intradimensional portal pair and push a pig through the entry to check
 * where it comes out. In both tests the entry is the upright, north-facing portal from freeSpot,
 * and the exit is either a wall portal or a floor portal built in the test. Each test waits 26
 * ticks, then sets the shared go flag; only after that does the per-tick walker from
 * walkThroughTheBack start stepping the pig north into the entry. Once the pig shows up within 1.5
 * blocks of the exit's x, the tests check that it is clear of blocks and on the open side of the
 * exit. The floor test also checks that the pig lands unhurt.
 */
package com.stone.createinterdimensional.gametest;

import com.mojang.authlib.GameProfile;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.portal.PortalEntity;
import com.stone.createinterdimensional.content.portal.PortalManager;
import com.stone.createinterdimensional.content.portal.PortalPlacement;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Walking through a portal must take you out in front of the other end, not behind it or inside the block
 * it sits on.
 */
@GameTestHolder("create_interdimensional")
@PrefixGameTestTemplate(false)
public final class GunExitSideTests {
    private GunExitSideTests() {}

    /** A free-standing upright portal, the one the walker enters. */
    private static PortalPlacement.Spot freeSpot(GameTestHelper helper) {
        // Entry at relative (2.5, 2, 5.5). The walker starts two blocks south of it at z 7.5 and
        // reaches z 5.5 after 8 steps.
        return PortalPlacement.Spot.upright(helper.absoluteVec(new Vec3(2.5, 2, 5.5)), Direction.NORTH);
    }

    /**
     * While the gate is open, moves the pig a quarter block north each tick, until it reaches z 3.5 or has
     * been carried past x 5.
     */
    private static void walkThroughTheBack(GameTestHelper helper, Mob pig, boolean[] go) {
        // Held in a one-element array so the tick lambda can change it.
        double[] z = {7.5};
        helper.onEachTick(() -> {
            // Three cases end the walk. The gate is still closed. z has dropped below 3.5, so the
            // last position set is 3.25. Or the pig is already past relative x 5, which means it
            // has been moved to an exit at x 8 or 8.5; without that check the walker would drag it
            // back to the entry.
            if (!go[0] || z[0] < 3.5 || pig.getX() > helper.absoluteVec(new Vec3(5, 0, 0)).x) return;
            z[0] -= 0.25;
            var p = helper.absoluteVec(new Vec3(2.5, 2, z[0]));
            // Yaw 180 faces north. Each tick the velocity is set to match the quarter-block step,
            // so the pig carries a northward motion as well as a new position.
            pig.moveTo(p.x, p.y, p.z, 180, 0);
            pig.setDeltaMovement(0, 0, -0.25);
        });
    }

    /**
     * The box is shrunk by 0.001 so that touching a block face flush does not count; any
     * intersecting block collision shape gives true.
     */
    private static boolean inABlock(ServerLevel level, Mob mob) {
        return level.getBlockCollisions(null, mob.getBoundingBox().deflate(0.001)).iterator().hasNext();
    }

    @GameTest(template = "pit_shaft", skyAccess = true, timeoutTicks = 200)
    public static void backOfAFreePortalComesOutInFrontOfTheWall(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // a stone wall whose south face holds the exit portal
        for (int x = 6; x <= 10; x++) for (int y = 2; y <= 5; y++)
            level.setBlock(helper.absolutePos(new BlockPos(x, y, 2)), Blocks.STONE.defaultBlockState(), 3);
        // Sits just over 0.05 in front of the wall's south face at relative z 3, because the wall
        // blocks at z 2 fill z 2 to 3.
        Vec3 wallCenter = helper.absoluteVec(new Vec3(8, 3, 3.051000000745058));

        // A random UUID gives each run a fresh fake-player owner.
        ServerPlayer owner = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "wall_side"));
        PortalManager.open(owner, level, freeSpot(helper),
                level, new PortalPlacement.Spot(wallCenter, PortalEntity.Orientation.WALL, Direction.SOUTH),
                PortalFluid.INTRADIMENSIONAL);
        // The pig has no AI, so the walker is the only thing that moves it.
        Pig pig = helper.spawnWithNoFreeWill(EntityType.PIG, new Vec3(2.5, 2, 7.5));
        boolean[] go = {false};
        walkThroughTheBack(helper, pig, go);

        // The wait ends once the pig's x is within 1.5 of the wall centre. The entry is at x 2.5,
        // so this passes only after the pig has been moved over to the exit.
        helper.startSequence()
                .thenIdle(26)
                .thenExecute(() -> go[0] = true)
                .thenWaitUntil(() -> helper.assertTrue(Math.abs(pig.getX() - wallCenter.x) < 1.5,
                        "not through: " + pig.position()))
                .thenExecute(() -> {
                    helper.assertFalse(inABlock(level, pig), "came out inside the wall: " + pig.position());
                    // The pig's whole box must lie south of the portal plane, out in the open in
                    // front of the wall.
                    helper.assertTrue(pig.getBoundingBox().minZ > wallCenter.z - 0.001,
                            "not on the open side: " + pig.position());
                })
                .thenSucceed();
    }

    @GameTest(template = "pit_shaft", skyAccess = true, timeoutTicks = 300)
    public static void floorPortalKicksYouOutAndClear(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // A floor exit just above y 2, the height the pig is spawned at in the other test.
        Vec3 floorCenter = helper.absoluteVec(new Vec3(8.5, 2.051000000745058, 5.5));
        ServerPlayer owner = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "floor_side"));
        PortalManager.open(owner, level, freeSpot(helper),
                level, new PortalPlacement.Spot(floorCenter, PortalEntity.Orientation.FLOOR, Direction.NORTH),
                PortalFluid.INTRADIMENSIONAL);
        // Unlike the wall test this pig keeps normal AI and physics, so it can fall, land and take
        // damage; its starting health is saved for the final check.
        Pig pig = helper.spawn(EntityType.PIG, new Vec3(2.5, 2, 7.5));
        float health = pig.getHealth();
        boolean[] go = {false};
        boolean[] arrived = {false};
        walkThroughTheBack(helper, pig, go);
        // Runs its checks only once: on the first tick after the gate opens that the pig is within
        // 1.5 of the floor centre's x. The checks are no overlap with blocks, not below the portal
        // plane, and an upward velocity above 0.3.
        helper.onEachTick(() -> {
            if (arrived[0] || Math.abs(pig.getX() - floorCenter.x) >= 1.5 || !go[0]) return;
            arrived[0] = true;
            helper.assertFalse(inABlock(level, pig), "came out inside the floor: " + pig.position());
            helper.assertTrue(pig.getY() >= floorCenter.y - 0.001, "came out below the floor portal: " + pig.position());
            helper.assertTrue(pig.getDeltaMovement().y > 0.3, "not kicked up: " + pig.getDeltaMovement());
        });
        // After arrival, waits 3 idle ticks before polling onGround, so the wait does not pass on
        // the very tick of the kick.
        helper.startSequence()
                .thenIdle(26)
                .thenExecute(() -> go[0] = true)
                .thenWaitUntil(() -> helper.assertTrue(arrived[0], "never came out of the floor portal"))
                .thenIdle(3)
                .thenWaitUntil(() -> helper.assertTrue(pig.onGround(), "still in the air"))
                .thenExecute(() -> {
                    // landed clear of the portal and unhurt
                    double off = Math.hypot(pig.getX() - floorCenter.x, pig.getZ() - floorCenter.z);
                    // Horizontal distance from the portal centre. For example, a landing 1.3
                    // blocks south of (8.5, 5.5) gives off = 1.3 and passes.
                    helper.assertTrue(off > 1.2, "landed back on the portal (" + off + " from its centre)");
                    // Any fall damage from the hop would drop health below the value saved at
                    // spawn.
                    helper.assertTrue(pig.getHealth() >= health, "hurt by the hop: " + pig.getHealth());
                })
                .thenSucceed();
    }
}
