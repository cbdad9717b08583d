/*
 * Checks that PassThrough.isPassable opens the stone behind a wall portal only where the mouth
 * sits, only for those the passage setting admits, and only while the portal is open. With the
 * passage set to OWNER_ONLY, the owner fires at a wall, stands in front of the hole and probes
 * blocks on and off the mouth. A second player and a pig then stand on the same spot. The owner
 * then closes the portal by attacking it. That shuts the wall again and leaves PassThrough.inside
 * with nothing for the owner.
 */
package com.stone.createinterdimensional.content.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.gun.Destination;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Actions;

/**
 * The blocks behind a wall portal, as the block collision hook ({@code BlockStateCollisionMixin})
 * asks {@link PassThrough#isPassable} about them.
 */
class PassThroughTest {
    /**
     * Floor height shared by every coordinate in the test.
     */
    private static final int Y = 64;
    private final ServerLevel world = GunRig.level(Level.OVERWORLD);
    /**
     * Config handle changed by the test and closed after each test in cleanUp.
     */
    private final GunRig.Configs configs = GunRig.configs();

    @AfterEach
    void cleanUp() {
        GunRig.cleanUp();
        configs.close();
    }

    @Test
    void theWallBehindAPortalHoleLetsThroughOnlyThoseThePortalAdmitsWhileItIsOpen() {
        // Only the owner among players may pass. The pig further down shows a mob is still
        // admitted under this setting.
        configs.set(ModConfigs.PORTAL_PASSAGE, ModConfigs.PortalPassage.OWNER_ONLY);
        GunRig.floor(world, 9100, Y, 950, 6);
        GunRig.floor(world, 9600, Y, 950, 6);
        // A stone wall one block thick at x = 9103, four blocks high and nine wide (z 946 to 954),
        // two and a half blocks in front of the shooter.
        GunRig.fill(world, 9103, Y, 946, 9103, Y + 3, 954, Blocks.STONE);
        // Yaw -90 with pitch 0 aims level along +x, straight at the wall. The creative gun carries
        // an amount of 1.
        ServerPlayer player = GunRig.shooter(GunRig.gun(PortalFluid.CREATIVE, 1,
                new Destination(new BlockPos(9600, Y, 950), Level.OVERWORLD)), 9100.5, Y, 950.5, -90, 0);
        Actions.useItem(player, InteractionHand.MAIN_HAND);
        PortalEntity wall = GunRig.onlyPortal(world, new Vec3(9102, Y + 1, 950), 2);
        GunRig.game().tick();

        BlockPos hole = new BlockPos(9103, Y + 1, 950);
        Actions.stepTo(player, new Vec3(9102.5, Y, 950.5));
        assertTrue(PassThrough.isPassable(player, hole));
        // hole.below() is (9103, Y, 950), so the opening spans both blocks a player needs.
        assertTrue(PassThrough.isPassable(player, hole.below()));
        // Three blocks to the side, at z = 947, the wall stays solid for the owner.
        assertFalse(PassThrough.isPassable(player, hole.offset(0, 0, -3)));
        // Off the hole's axis the wall is solid again.
        Actions.stepTo(player, new Vec3(9102.5, Y, 952.5));
        assertFalse(PassThrough.isPassable(player, hole));

        // The stranger is removed in the finally block so the joined player does not carry into
        // later tests.
        ServerPlayer stranger = GunRig.game().join("PortalStranger");
        Pig pig = EntityType.PIG.create(world);
        try {
            stranger.moveTo(9102.5, Y, 950.5, 0, 0);
            pig.moveTo(9102.5, Y + 0.4, 950.5, 0, 0);
            world.addFreshEntity(pig);
            assertFalse(PassThrough.isPassable(stranger, hole));
            assertTrue(PassThrough.isPassable(pig, hole));
        } finally {
            GunRig.game().server.getPlayerList().remove(stranger);
        }

        // A closing portal gives the wall back at once.
        Actions.stepTo(player, new Vec3(9102.5, Y, 950.5));
        Actions.attack(player, wall);
        GunRig.game().tick();
        assertTrue(wall.isClosing());
        assertFalse(PassThrough.isPassable(player, hole));
        // After closing, the owner is no longer counted inside any portal.
        assertEquals(null, PassThrough.inside(player));
    }
}
