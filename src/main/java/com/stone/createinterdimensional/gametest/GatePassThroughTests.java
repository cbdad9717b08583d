package com.stone.createinterdimensional.gametest;

import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.gate.GatePassage;
import com.stone.createinterdimensional.content.gate.GatePortalEntity;
import com.stone.createinterdimensional.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * A gate standing against a wall: while open, the blocks behind its faces are passable to
 * entities near the face, entities inside the wall are moved out when it closes, and
 * arrivals come out in front of the exit face.
 *
 * <p>Geometry, in room-local blocks: the gate's centre is at (5.5, 3.5, 5.5), set up facing
 * {@link Direction#SOUTH}. Stone is laid at Z=6 and Z=4 across X 4..6 and Y 2..4, plus one
 * block at (7, 3, 5) in the gate's own plane.
 */
@GameTestHolder("create_interdimensional")
@PrefixGameTestTemplate(false)
public final class GatePassThroughTests {
    /**
     * Half-block coordinates put the gate at the centre of block (5, 3, 5), in the same plane as
     * the stone at Z=5 and between the walls at Z=4 and Z=6.
     */
    private static final Vec3 CENTER = new Vec3(5.5, 3.5, 5.5);

    private GatePassThroughTests() {}

    private static GatePortalEntity openGate(GameTestHelper helper, Vec3 relativeCenter) {
        GatePortalEntity portal = ModEntities.GATE_PORTAL.get().create(helper.getLevel());
        Vec3 c = helper.absoluteVec(relativeCenter);
        portal.moveTo(c.x, c.y, c.z, 0, 0);
        portal.setup(Direction.SOUTH, PortalFluid.INTERDIMENSIONAL);
        helper.getLevel().addFreshEntity(portal);
        // The phase is forced to OPEN so the test does not depend on the usual opening sequence or
        // on timing.
        portal.setPhase(GatePortalEntity.Phase.OPEN);
        // ...and keep it open for the test.
        portal.keepAlive();
        return portal;
    }

    /** Stone either side of the gate's plane, and one block in the plane itself. */
    private static void walls(GameTestHelper helper) {
        for (int x = 4; x <= 6; x++) {
            for (int y = 2; y <= 4; y++) {
                helper.setBlock(new BlockPos(x, y, 6), Blocks.STONE);
                helper.setBlock(new BlockPos(x, y, 4), Blocks.STONE);
            }
        }
        // A block in the gate's own plane, which must stay solid for everything.
        helper.setBlock(new BlockPos(7, 3, 5), Blocks.STONE);
    }

    private static Pig still(GameTestHelper helper, Vec3 relativeFeet) {
        Pig pig = helper.spawnWithNoFreeWill(EntityType.PIG, relativeFeet);
        // Keep it where it was put.
        pig.setNoGravity(true);
        return pig;
    }

    /** Whether {@code entity} has no collision at a block, in room-local coordinates. */
    private static boolean passable(GameTestHelper helper, Entity entity, BlockPos relative) {
        BlockPos pos = helper.absolutePos(relative);
        return helper.getLevel().getBlockState(pos)
            .getCollisionShape(helper.getLevel(), pos, CollisionContext.of(entity))
            .isEmpty();
    }

    /**
     * While open, the wall on both sides is passable to something near the face, while it
     * stays solid for something that isn't, and the block in the gate's own plane stays
     * solid for everything.
     */
    @GameTest(template = "gate_passage", timeoutTicks = 100)
    public static void wallBehindFaceIsPassableNearTheFace(GameTestHelper helper) {
        walls(helper);
        GatePortalEntity portal = openGate(helper, CENTER);
        // Close to the front face.
        Pig near = still(helper, new Vec3(5.5, 2.6, 5.9));
        // Beyond the wall, out of reach of the face.
        Pig far = still(helper, new Vec3(5.5, 2.6, 7.6));

        // Give the portal a few ticks before checking.
        helper.runAfterDelay(3, () -> {
            // It is kept alive again here in case the keep-alive from setup has expired over the
            // delay.
            portal.keepAlive();

            helper.assertTrue(passable(helper, near, new BlockPos(5, 3, 6)),
                "the block behind the front face should be passable near the face");
            // (4, 2, 4) is a corner of the back wall, so this checks that the whole 3x3 on the
            // back is included, not just its centre.
            helper.assertTrue(passable(helper, near, new BlockPos(4, 2, 4)),
                "the block behind the back face should be passable too");

            // Still a wall for the thing that can't get there.
            helper.assertFalse(passable(helper, far, new BlockPos(5, 3, 6)),
                "the wall must stay solid for something on its far side");

            // The block in the gate's own plane is not part of this.
            helper.assertFalse(passable(helper, near, new BlockPos(7, 3, 5)),
                "blocks in the gate's own plane must stay solid");
            helper.succeed();
        });
    }

    /**
     * Closing with something inside the wall moves it onto the portal's plane and makes
     * the wall solid again.
     */
    @GameTest(template = "gate_passage", timeoutTicks = 100)
    public static void closingMovesEntitiesOutOfTheWall(GameTestHelper helper) {
        walls(helper);
        GatePortalEntity portal = openGate(helper, CENTER);
        Pig near = still(helper, new Vec3(5.5, 2.6, 5.9));

        helper.runAfterDelay(3, () -> {
            // UNSTABLE is the state in which the gate can't be passed; the wall has to become
            // solid and the pig has to be moved out at that point.
            portal.setPhase(GatePortalEntity.Phase.UNSTABLE);
            helper.runAfterDelay(2, () -> {
                helper.assertFalse(passable(helper, near, new BlockPos(5, 3, 6)),
                    "the wall should be solid again once the portal can't be passed");
                // The plane is at the portal's centre along Z.
                double z = near.getZ() - helper.absoluteVec(Vec3.ZERO).z;
                helper.assertTrue(Math.abs(z - CENTER.z) < 0.01,
                    "the pig should have been moved onto the portal's plane, was at z " + z);
                helper.succeed();
            });
        });
    }

    /**
     * Sending a pig to an exit with a wall behind it puts it in front of the exit's face,
     * not inside the wall.
     */
    @GameTest(template = "gate_passage", timeoutTicks = 100)
    public static void arrivalWithWallBehindComesOutInFront(GameTestHelper helper) {
        walls(helper);
        GatePortalEntity exit = openGate(helper, CENTER);
        // The entry stands apart from the walls, so only the passage can move the pig to the exit.
        GatePortalEntity entry = openGate(helper, new Vec3(2.5, 3.5, 1.5));
        // Away from the exit, so only the passage can put it in front of it.
        Pig pig = still(helper, new Vec3(2.5, 2.6, 1.0));

        helper.runAfterDelay(2, () -> {
            // The pig is sent directly, which tests where the arrival is placed and not how it was
            // triggered.
            GatePassage.send(pig, entry, exit, 1);
            double z = pig.getZ() - helper.absoluteVec(Vec3.ZERO).z;
            // Facing SOUTH puts the front at higher Z; any Z above 5.5 is in front of the exit
            // even though stone lies behind it.
            helper.assertTrue(z > CENTER.z,
                "the pig should come out in front of the exit face, was at z " + z);
            helper.succeed();
        });
    }
}
