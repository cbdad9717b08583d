/*
 * Game tests for the portal gun's exit rules. The first four tests build blocks or fluids in the
 * pit and query PortalPlacement.ceilingExit, PortalPlacement.safeBelow or LandingCheck.safeAt
 * directly. They cover where a floor-aimed exit goes under a low ceiling or open sky, and which
 * landings count as safe. refusedShotCostsNothing goes through the gun itself with a fake player.
 * It sets an unsafe saved destination, runs LandingCheck.tickHeld, and expects JumpPlanner.preview
 * to report NO_SAFE_LANDING and PortalFiring.fire to do nothing. It then checks that aiming level,
 * or choosing a reachable destination, clears that status.
 */
package com.stone.createinterdimensional.gametest;

import com.mojang.authlib.GameProfile;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.gun.Destination;
import com.stone.createinterdimensional.content.gun.JumpPlanner;
import com.stone.createinterdimensional.content.gun.LandingCheck;
import com.stone.createinterdimensional.content.gun.PortalGunItem;
import com.stone.createinterdimensional.content.portal.PortalEntity;
import com.stone.createinterdimensional.content.portal.PortalFiring;
import com.stone.createinterdimensional.content.portal.PortalMeltEntity;
import com.stone.createinterdimensional.content.portal.PortalPlacement;
import com.stone.createinterdimensional.content.vial.PortalVialItem;
import com.stone.createinterdimensional.registry.ModDataComponents;
import com.stone.createinterdimensional.registry.ModItems;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Where a shot places the exit portal, which landings count as safe, and that a shot without a safe landing
 * is refused.
 */
@GameTestHolder("create_interdimensional")
@PrefixGameTestTemplate(false)
public final class GunExitTests {
    /**
     * Limits used by every ceilingExit and safeBelow call in these tests. Ceilings are placed up
     * to SEARCH blocks above the target, an open-sky exit must float exactly FREE blocks up, and
     * DEPTH is how far below safeBelow is asked to look.
     */
    private static final int SEARCH = 4;
    private static final int FREE = 3;
    private static final int DEPTH = 4;

    private GunExitTests() {}

    /**
     * The exit always faces north here; tests vary only the blocks around the target.
     */
    private static Optional<PortalPlacement.Spot> exit(ServerLevel level, BlockPos target) {
        return PortalPlacement.ceilingExit(level, target, Direction.NORTH, SEARCH, FREE);
    }

    @GameTest(template = "pit_shaft", skyAccess = true)
    public static void lowCeilingHoldsTheExit(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // A ceiling two to four blocks above the target, one height at a time.
        BlockPos target = helper.absolutePos(new BlockPos(5, 2, 5));
        // Places one ceiling at a time, 2, 3 and 4 blocks up. With target y 2 and up 3, the
        // ceiling block is at y 5 and the portal centre must be within 0.1 of y 5.
        for (int up = 2; up <= 4; up++) {
            BlockPos ceiling = target.above(up);
            level.setBlock(ceiling, Blocks.STONE.defaultBlockState(), 3);

            PortalPlacement.Spot spot = exit(level, target).orElseThrow(() -> new AssertionError("no exit"));
            helper.assertTrue(spot.orientation() == PortalEntity.Orientation.CEILING, "not a ceiling portal");
            helper.assertTrue(Math.abs(spot.center().y - ceiling.getY()) < 0.1, "not on the ceiling " + up + " up: " + spot.center());
            // Exact comparison: the portal must be centred on the target column, at block
            // coordinate plus 0.5 on both axes.
            helper.assertTrue(spot.center().x == target.getX() + 0.5 && spot.center().z == target.getZ() + 0.5,
                    "not straight above: " + spot.center());
            helper.assertTrue(PortalPlacement.safeBelow(level, spot.center(), DEPTH), "floor not found below " + up);

            // Removes this ceiling so the next pass sees only the next higher one.
            level.setBlock(ceiling, Blocks.AIR.defaultBlockState(), 3);
        }

        // A block one up at the player's head level means there is no room to stand, so no exit.
        level.setBlock(target.above(), Blocks.STONE.defaultBlockState(), 3);
        // With a solid block directly above the target, ceilingExit must return empty.
        helper.assertTrue(exit(level, target).isEmpty(), "exit with a block at head height");
        helper.succeed();
    }

    @GameTest(template = "pit_shaft", skyAccess = true)
    public static void openSkyFloatsThreeUp(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos target = helper.absolutePos(new BlockPos(5, 2, 5)); // open sky above it
        // With nothing overhead the centre must be exactly target plus (0.5, FREE, 0.5); for
        // target y 2 that is y 5.
        PortalPlacement.Spot spot = exit(level, target).orElseThrow(() -> new AssertionError("no exit"));
        helper.assertTrue(spot.center().equals(new Vec3(target.getX() + 0.5, target.getY() + FREE, target.getZ() + 0.5)),
                "not floating " + FREE + " up: " + spot.center());
        helper.assertTrue(PortalPlacement.safeBelow(level, spot.center(), DEPTH), "a " + FREE + "-block drop onto the floor isn't safe");
        helper.succeed();
    }

    @GameTest(template = "pit_shaft", skyAccess = true)
    public static void neverOverAHoleBeside(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // A stone pillar under the target, reaching up to just below it.
        BlockPos target = helper.absolutePos(new BlockPos(3, 10, 5));
        // Fills relative y 1 to 9 in the target's column. target.atY converts each relative height
        // to an absolute one, so the pillar top ends just under the target at y 10.
        for (int y = 1; y < 10; y++) level.setBlock(target.atY(helper.absolutePos(new BlockPos(0, y, 0)).getY()),
                Blocks.STONE.defaultBlockState(), 3);
        // ...and a stone slab beside it, three blocks above the target.
        for (int x = 5; x <= 8; x++) for (int z = 4; z <= 6; z++)
            level.setBlock(helper.absolutePos(new BlockPos(x, 13, z)), Blocks.STONE.defaultBlockState(), 3);

        // The slab at y 13 is three blocks up, like a ceiling, but lies beside the target column;
        // the exit must stay over x 3 rather than move onto it.
        PortalPlacement.Spot spot = exit(level, target).orElseThrow(() -> new AssertionError("no exit"));
        // Straight above the block the player targeted.
        helper.assertTrue(spot.center().x == target.getX() + 0.5 && spot.center().z == target.getZ() + 0.5,
                "moved sideways: " + spot.center());
        // The pillar top is found below the portal.
        helper.assertTrue(PortalPlacement.safeBelow(level, spot.center(), DEPTH), "the pillar top isn't found");
        // Beside the pillar there is nothing safe to land on.
        helper.assertFalse(PortalPlacement.safeBelow(level, Vec3.atCenterOf(helper.absolutePos(new BlockPos(6, 12, 5))), DEPTH),
                "over the ravine counted as safe");
        // (6, 12, 5) lies under the slab and off the pillar, and must not count as safe within
        // DEPTH.
        helper.succeed();
    }

    @GameTest(template = "pit_shaft", skyAccess = true)
    public static void waterIsSafeLavaAndDropsAreNot(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Each fluid goes in the block below the tested position, so safeAt judges standing on
        // water versus on lava.
        BlockPos water = helper.absolutePos(new BlockPos(2, 3, 2));
        BlockPos lava = helper.absolutePos(new BlockPos(8, 3, 8));
        level.setBlock(water.below(), Blocks.WATER.defaultBlockState(), 3);
        level.setBlock(lava.below(), Blocks.LAVA.defaultBlockState(), 3);

        helper.assertTrue(LandingCheck.safeAt(level, water, Direction.NORTH), "water should be a safe landing");
        helper.assertFalse(LandingCheck.safeAt(level, lava, Direction.NORTH), "lava counted as a safe landing");
        // Far above the floor is a drop, not a safe landing.
        helper.assertFalse(LandingCheck.safeAt(level, helper.absolutePos(new BlockPos(5, 20, 5)), Direction.NORTH),
                "a 21-block drop counted as safe");
        helper.succeed();
    }

    @GameTest(template = "pit_shaft", skyAccess = true)
    public static void refusedShotCostsNothing(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // A fresh fake player holds the gun; moveTo with pitch 90 points it straight down.
        ServerPlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "exit_tester"));
        var feet = helper.absoluteVec(new Vec3(5.5, 2, 5.5));
        player.moveTo(feet.x, feet.y, feet.z, 0, 90); // looking straight down

        helper.assertTrue(PortalPlacement.aimsAtFloor(player), "not aiming at the floor");

        ItemStack gun = new ItemStack(ModItems.PORTAL_GUN.get());
        // A vial with 1000 units of interdimensional fluid; the amount is saved to prove a refused
        // shot spends none.
        PortalGunItem.setVial(gun, PortalVialItem.withContents(new ItemStack(ModItems.INTERDIMENSIONAL_PORTAL_VIAL.get()),
                PortalFluid.INTERDIMENSIONAL, 1000));
        int before = PortalVialItem.getAmount(PortalGunItem.getVial(gun));

        // A saved destination far away and high up in the air.
        Destination sky = new Destination(BlockPos.containing(feet).offset(400, 260, 0), level.dimension());
        gun.set(ModDataComponents.DESTINATION, sky);

        // tickHeld is run with the new destination before each preview that follows a destination
        // change.
        LandingCheck.tickHeld(player, gun);
        helper.assertTrue(JumpPlanner.preview(player, gun, 0).status() == JumpPlanner.Status.NO_SAFE_LANDING,
                "preview: " + JumpPlanner.preview(player, gun, 0).status());

        // Firing is refused without spending fluid or opening a portal.
        boolean fired = PortalFiring.fire(player, gun);
        helper.assertFalse(fired, "fired with no safe landing");
        helper.assertTrue(PortalVialItem.getAmount(PortalGunItem.getVial(gun)) == before, "fluid was used");
        var around = new AABB(BlockPos.containing(feet)).inflate(8);
        helper.assertTrue(level.getEntitiesOfClass(PortalEntity.class, around).isEmpty(), "a portal opened");
        helper.assertTrue(level.getEntitiesOfClass(PortalMeltEntity.class, around).isEmpty(), "it melted");

        // Aiming level rather than down clears the warning.
        player.moveTo(feet.x, feet.y, feet.z, 0, 0);
        helper.assertFalse(JumpPlanner.preview(player, gun, 0).status() == JumpPlanner.Status.NO_SAFE_LANDING,
                "preview still refuses a level shot");

        // A safe saved destination clears it too.
        player.moveTo(feet.x, feet.y, feet.z, 0, 90);
        // A destination on the pit floor near the player is a safe landing, so aiming down again
        // no longer gives the warning.
        gun.set(ModDataComponents.DESTINATION, new Destination(helper.absolutePos(new BlockPos(2, 2, 8)), level.dimension()));
        LandingCheck.tickHeld(player, gun);
        helper.assertFalse(JumpPlanner.preview(player, gun, 0).status() == JumpPlanner.Status.NO_SAFE_LANDING,
                "warning didn't clear for a safe destination");
        helper.succeed();
    }
}
