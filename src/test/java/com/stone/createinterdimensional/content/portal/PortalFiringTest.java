/*
 * Drives the portal gun on the server the way a client would, through the use key and through
 * GunActionPayload and SetDestinationPayload as the gun screen sends them. Each test lays floors
 * with GunRig on its own z row, at the shooter's x = 9100 and a destination at x = 9600 or beyond,
 * so the tests do not meet. It then fires and checks the result. Successful shots are measured
 * against JumpPlanner: the fluid left equals the amount loaded minus the planned cost, and the
 * opened portals are found near the expected points with the expected orientation. Refused shots
 * go through GunRig.assertRefused, which takes the expected message and the fluid amount that must
 * be left untouched. The rig and the configs are reset after each test.
 */
package com.stone.createinterdimensional.content.portal;

import static com.stone.createinterdimensional.content.portal.GunRig.assertRefused;
import static com.stone.createinterdimensional.content.portal.GunRig.fill;
import static com.stone.createinterdimensional.content.portal.GunRig.floor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.barrier.SubEtherBarrierBlockEntity;
import com.stone.createinterdimensional.content.cloud.CloudSync;
import com.stone.createinterdimensional.content.cloud.Sharing;
import com.stone.createinterdimensional.content.gun.Destination;
import com.stone.createinterdimensional.content.gun.HistoryEntry;
import com.stone.createinterdimensional.content.gun.JumpPlanner;
import com.stone.createinterdimensional.content.gun.PortalGunItem;
import com.stone.createinterdimensional.content.portal.PortalEntity.Orientation;
import com.stone.createinterdimensional.network.ActionIds;
import com.stone.createinterdimensional.network.GunActionPayload;
import com.stone.createinterdimensional.network.SetDestinationPayload;
import com.stone.createinterdimensional.registry.ModBlocks;
import com.stone.createinterdimensional.registry.ModDataComponents;
import com.stone.createinterdimensional.registry.ModLang;
import com.stone.createinterdimensional.registry.ModSounds;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Actions;

/** Firing the portal gun from the use key (and the screen's payloads). */
class PortalFiringTest {
    private static final int Y = 64;
    private final ServerLevel world = GunRig.level(Level.OVERWORLD);
    private final GunRig.Configs configs = GunRig.configs();

    @AfterEach
    void cleanUp() {
        GunRig.cleanUp();
        configs.close();
    }

    /**
     * A destination in the overworld at floor height, so only x and z vary between targets.
     */
    private static Destination at(int x, int z) {
        return new Destination(new BlockPos(x, Y, z), Level.OVERWORLD);
    }

    /**
     * Finds the single portal within two blocks of the given point.
     */
    private static PortalEntity onlyPortal(ServerLevel level, Vec3 around) {
        return GunRig.onlyPortal(level, around, 2);
    }

    /**
     * Sends a gun-screen action to the server as the client would. ActionIds.next() gives each
     * request a fresh id.
     */
    private static void send(GunActionPayload.Action action, String text) {
        PacketDistributor.sendToServer(new GunActionPayload(true, action, text, ActionIds.next()));
    }

    @Test
    void theGunOpensAPairToItsDestinationAndChargesThePlannedCost() {
        // A one-second cooldown between shots, which the second use below must hit.
        configs.set(ModConfigs.GUN_COOLDOWN_SECONDS, 1.0);
        floor(world, 9100, Y, 100, 6);
        floor(world, 9600, Y, 100, 6);
        // Faces +x with level aim over open floor, so the entry stands free a few blocks ahead.
        ServerPlayer player = GunRig.shooter(GunRig.gun(PortalFluid.INTERDIMENSIONAL, 1000, at(9600, 100)), 9100.5, Y, 100.5, -90, 0);
        // The cost is planned before firing, from the gun in hand, so it can be compared with the
        // charge afterwards.
        int cost = JumpPlanner.plan(player, player.getMainHandItem()).cost();
        // Cleared so that only sounds from this shot are searched below.
        world.playedSounds.clear();

        Actions.useItem(player, InteractionHand.MAIN_HAND);

        ItemStack gun = player.getMainHandItem();
        assertEquals(1000 - cost, GunRig.fluidLeft(gun));
        PortalEntity entry = onlyPortal(world, new Vec3(9103, Y + 1, 100));
        PortalEntity exit = onlyPortal(world, new Vec3(9600, Y + 1, 100));
        assertEquals(Orientation.FREE, entry.getOrientation());
        // The entry lies ahead of the shooter, and the exit is within 1.5 blocks of the bottom
        // centre of the target block.
        assertTrue(entry.getX() > player.getX() && exit.position().distanceTo(Vec3.atBottomCenterOf(at(9600, 100).pos())) < 1.5);
        HistoryEntry last = gun.get(ModDataComponents.HISTORY).get(0);
        // The newest history entry runs from the destination back to the origin as a JUMP with the
        // charged cost. The day is taken from the entry itself, so only the other fields are
        // really checked.
        assertEquals(new HistoryEntry(at(9600, 100), at(9100, 100), HistoryEntry.Kind.JUMP, cost, last.day(), ""), last);
        assertTrue(world.playedSounds.stream().anyMatch(s -> s.sound() == ModSounds.GUN_FIRE.get()));
        // Each mouth keeps its chunks loaded.
        for (PortalEntity end : List.of(entry, exit))
            assertTrue(world.getChunkSource().tickets.stream().anyMatch(t -> end.getUUID().equals(t.getKey())));

        // The cooldown refuses the next shot and charges nothing, until it runs out.
        assertRefused(player, ModLang.FIRE_RECHARGING, 1000 - cost);
        // Twenty ticks is one second at the game's 20 ticks per second. The cooldown is also set
        // to zero, so the next use must fire and take a second cost: 1000 - 2 * cost.
        GunRig.game().tick(20);
        configs.set(ModConfigs.GUN_COOLDOWN_SECONDS, 0.0);
        Actions.useItem(player, InteractionHand.MAIN_HAND);
        assertEquals(1000 - 2 * cost, GunRig.fluidLeft(gun));
    }

    @Test
    void aRefusedShotShowsWhyPlaysTheErrorAndChargesNothing() {
        floor(world, 9100, Y, 150, 6);
        floor(world, 9600, Y, 150, 6);
        // A roof right over the landing leaves a floor shot nowhere safe to come out.
        fill(world, 9600, Y + 1, 150, 9600, Y + 1, 150, Blocks.STONE);
        Destination nether = new Destination(new BlockPos(9600, Y, 150), Level.NETHER);
        // Blacklists the End, which the fourth case aims at.
        configs.set(ModConfigs.DIMENSIONS_BLACKLIST, List.of("minecraft:the_end"));
        // Each row holds the fluid, the amount, the destination, the pitch and the expected
        // refusal. 9150 is only 50 blocks away, so it is too close. 0 fluid means no fluid, and 10
        // is not enough. The End is blacklisted. Intradimensional fluid cannot reach the Nether. A
        // pitch of 90 aims at the floor, and under the roof that leaves no safe landing.
        Object[][] cases = {
                {PortalFluid.INTERDIMENSIONAL, 1000, at(9150, 150), 0f, ModLang.TOO_CLOSE},
                {PortalFluid.INTERDIMENSIONAL, 0, at(9600, 150), 0f, ModLang.FIRE_NO_FLUID},
                {PortalFluid.INTERDIMENSIONAL, 10, at(9600, 150), 0f, ModLang.FIRE_NOT_ENOUGH},
                {PortalFluid.INTERDIMENSIONAL, 1000, new Destination(nether.pos(), Level.END), 0f, ModLang.BLACKLISTED},
                {PortalFluid.INTRADIMENSIONAL, 1000, nether, 0f, ModLang.BLUE_CROSS_DIMENSION},
                {PortalFluid.INTERDIMENSIONAL, 1000, at(9600, 150), 90f, ModLang.NO_SAFE_LANDING},
        };
        for (Object[] c : cases) {
            // Each case gets a fresh gun and shooter, so an earlier refusal cannot affect the
            // next.
            ItemStack gun = GunRig.gun((PortalFluid) c[0], (int) c[1], (Destination) c[2]);
            ServerPlayer player = GunRig.shooter(gun, 9100.5, Y, 150.5, -90, (float) c[3]);
            assertRefused(player, (ModLang.Entry) c[4], (int) c[1]);
        }
        // No case opened anything within 300 blocks of the midpoint, x = 9350.
        assertTrue(GunRig.portals(world, new Vec3(9350, Y, 150), 300).isEmpty());
    }

    @Test
    void theEntryFollowsTheAimAndTheExitSuitsIt() {
        floor(world, 9100, Y, 600, 6);
        floor(world, 9600, Y, 600, 6);
        floor(world, 9700, Y, 600, 6);
        // A roof strip at Y + 3 over the 9700 landing, seven blocks long in z.
        fill(world, 9700, Y + 3, 597, 9700, Y + 3, 603, Blocks.STONE);
        ItemStack gun = GunRig.gun(PortalFluid.CREATIVE, 1, at(9700, 600));
        // Looking down at the floor: a floor mouth, and the exit hangs under the roof over the landing.
        ServerPlayer player = GunRig.shooter(gun, 9100.5, Y, 600.5, -90, 90);
        Actions.useItem(player, InteractionHand.MAIN_HAND);
        assertEquals(Orientation.FLOOR, onlyPortal(world, new Vec3(9100, Y, 600)).getOrientation());
        PortalEntity exit = onlyPortal(world, new Vec3(9700, Y + 2, 600));
        assertEquals(Orientation.CEILING, exit.getOrientation());
        // The ceiling exit hangs 0.051 below the underside of the roof block at Y + 3.
        assertEquals(Y + 3 - 0.051, exit.getY(), 1e-3);

        // With no roof within reach the ceiling exit hangs in the open, freeExitHeight over the landing.
        PacketDistributor.sendToServer(new SetDestinationPayload(true, at(9600, 600)));
        Actions.useItem(player, InteractionHand.MAIN_HAND);
        exit = onlyPortal(world, new Vec3(9600, Y + 2, 600));
        assertEquals(Orientation.CEILING, exit.getOrientation());
        // With no roof to hang from, the height comes from PORTAL_FREE_EXIT_HEIGHT above the
        // landing.
        assertEquals(Y + ModConfigs.get(ModConfigs.PORTAL_FREE_EXIT_HEIGHT), exit.getY(), 1e-6);

        // Looking at a wall: a wall mouth facing back at the shooter, and an upright exit standing on the ground.
        fill(world, 9103, Y, 597, 9103, Y + 3, 603, Blocks.STONE);
        // Puts the same gun back in hand with pitch 0, so the shot hits the wall instead of the
        // floor.
        GunRig.place(player, player.getMainHandItem(), 9100.5, Y, 600.5, -90, 0);
        Actions.useItem(player, InteractionHand.MAIN_HAND);
        PortalEntity wall = onlyPortal(world, new Vec3(9102, Y + 1, 600));
        assertEquals(Orientation.WALL, wall.getOrientation());
        // WEST points back toward the shooter, who stands at a lower x than the wall.
        assertEquals(Direction.WEST, wall.getFacing());
        exit = onlyPortal(world, new Vec3(9600, Y + 1, 600));
        assertEquals(Orientation.FREE, exit.getOrientation());
        assertEquals(Y + 1, exit.getY(), 1e-6);

        // Safe landing off: the exit stands on the bare target, ground or not.
        send(GunActionPayload.Action.TOGGLE_SAFE_LANDING, "");
        // No floor was laid at 9800, so the exit has no ground to settle on.
        PacketDistributor.sendToServer(new SetDestinationPayload(true, at(9800, 600)));
        Actions.useItem(player, InteractionHand.MAIN_HAND);
        // The exit sits exactly at the target block's centre, one block up: (9800.5, Y + 1,
        // 600.5).
        assertEquals(new Vec3(9800.5, Y + 1, 600.5), onlyPortal(world, new Vec3(9800, Y + 1, 600)).position());
    }

    @Test
    void firingAtASharedGunOpensThePairBesideItsHolder() {
        floor(world, 9100, Y, 300, 6);
        floor(world, 9600, Y, 300, 6);
        ServerPlayer holder = GunRig.game().join("PortalHolder");
        try {
            // The holder's gun has no destination of its own; it is only the target.
            GunRig.place(holder, GunRig.gun(PortalFluid.INTERDIMENSIONAL, 1000, null), 9600.5, Y, 300.5, 0, 0);
            // The holder claims the gun (sneak + use).
            holder.setShiftKeyDown(true);
            Actions.useItem(holder, InteractionHand.MAIN_HAND);
            // The designation is the name the shooter uses to pick this gun as a target.
            String designation = CloudSync.id(holder.getMainHandItem()).designation();
            ServerPlayer player = GunRig.shooter(GunRig.gun(PortalFluid.INTERDIMENSIONAL, 1000, null), 9100.5, Y, 300.5, -90, 0);
            // Makes the holder's gun the target of the shooter's gun.
            send(GunActionPayload.Action.TARGET_GUN, designation);
            // Hidden, the gun can't be found...
            assertRefused(player, ModLang.TARGET_UNAVAILABLE, 1000);

            // ...shared with everyone, it can.
            holder.getMainHandItem().set(ModDataComponents.SHARING, Sharing.DEFAULT.withVisibility(Sharing.Visibility.EVERYONE));
            ItemStack gun = player.getMainHandItem();
            // The expected cost is planned toward the holder's block position with the shooter's
            // carried items, passing 1.0 as the last argument.
            int cost = JumpPlanner.plan(player, PortalGunItem.getVial(gun), new Destination(holder.blockPosition(), Level.OVERWORLD),
                    JumpPlanner.carriedItems(player), 1.0).cost();
            Actions.useItem(player, InteractionHand.MAIN_HAND);
            // The pair opens within two blocks of the holder.
            assertTrue(GunRig.onlyPortal(world, holder.position(), 3).position().distanceTo(holder.position()) < 2);
            assertEquals(1000 - cost, GunRig.fluidLeft(gun));
        } finally {
            // The holder is removed even if an assertion fails, so no extra player outlives the
            // test.
            GunRig.game().server.getPlayerList().remove(holder);
        }
    }

    @Test
    void aBarrierMeltsTheShotAndLatchesTheGunUntilEnoughPowerPunchesThrough() {
        floor(world, 9100, Y, 400, 6);
        floor(world, 9600, Y, 400, 6);
        // The barrier core sits three blocks under the target.
        BlockPos core = new BlockPos(9600, Y - 3, 400);
        world.setBlock(core, ModBlocks.SUB_ETHER_BARRIER.get().defaultBlockState(), 3);
        ((SubEtherBarrierBlockEntity) world.getBlockEntity(core)).setSpeed(32);
        GunRig.game().tick();
        try {
            ServerPlayer player = GunRig.shooter(GunRig.gun(PortalFluid.INTERDIMENSIONAL, 1000, at(9600, 400)), 9100.5, Y, 400.5, -90, 0);
            JumpPlanner.Plan plan = JumpPlanner.plan(player, player.getMainHandItem());
            // The plan already reports BLOCKED before anything is fired.
            assertEquals(JumpPlanner.Status.BLOCKED, plan.status());

            Actions.useItem(player, InteractionHand.MAIN_HAND);
            ItemStack gun = player.getMainHandItem();
            // A blocked shot is still charged its full planned cost.
            assertEquals(1000 - plan.cost(), GunRig.fluidLeft(gun));
            // The last chat line is BARRIER_MELTED with argument 1, in the red 0xFF5555.
            assertEquals(ModLang.BARRIER_MELTED.get(1).withColor(0xFF5555), GunRig.lastLine(player));
            // The gun is now latched as having met a barrier.
            assertTrue(JumpPlanner.detected(gun));
            // One melt effect appears in a box around the shooter's end, not at the target.
            assertEquals(1, world.getEntitiesOfClass(PortalMeltEntity.class, new AABB(9095, Y, 395, 9110, Y + 4, 405)).size());
            assertTrue(GunRig.portals(world, new Vec3(9350, Y, 400), 300).isEmpty());

            // Power 1 from the screen meets the level 1 barrier and pays the punch multiplier.
            send(GunActionPayload.Action.SET_POWER_LEVEL, "1");
            int left = GunRig.fluidLeft(gun);
            Actions.useItem(player, InteractionHand.MAIN_HAND);
            // The charge is ceil(baseCost * punchMultiplier(1)). For instance, a base of 100 with
            // a multiplier of 1.5 would take 150 units.
            assertEquals(left - (int) Math.ceil(plan.baseCost() * ModConfigs.punchMultiplier(1)), GunRig.fluidLeft(gun));
            assertNotNull(onlyPortal(world, new Vec3(9600, Y + 1, 400)));
        } finally {
            // Removes the barrier in all cases so it cannot block the shots of later tests.
            world.setBlock(core, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    @Test
    void theLatchHoldsOnlyWhileABarrierKeepsTheShooterIn() {
        floor(world, 9100, Y, 700, 6);
        floor(world, 9600, Y, 700, 6);
        // This time the barrier core sits under the shooter, not the target.
        BlockPos core = new BlockPos(9100, Y - 3, 700);
        world.setBlock(core, ModBlocks.SUB_ETHER_BARRIER.get().defaultBlockState(), 3);
        ((SubEtherBarrierBlockEntity) world.getBlockEntity(core)).setSpeed(32);
        GunRig.game().tick();
        ItemStack gun = GunRig.gun(PortalFluid.INTERDIMENSIONAL, 1000, at(9600, 700));
        // The gun starts latched, as after a melted shot.
        gun.set(ModDataComponents.BARRIER_DETECTED, true);
        try {
            ServerPlayer player = GunRig.shooter(gun, 9100.5, Y, 700.5, -90, 0);
            // Inside the barrier's reach, a latched gun is refused with BARRIER_BLOCKED and
            // charged nothing.
            assertRefused(player, ModLang.BARRIER_BLOCKED, 1000);
            assertTrue(JumpPlanner.detected(player.getMainHandItem()));
        } finally {
            world.setBlock(core, Blocks.AIR.defaultBlockState(), 3);
        }
        // Out of the barrier's reach the latch clears on the next shot, which then fires.
        ServerPlayer player = GunRig.shooter(gun, 9100.5, Y, 700.5, -90, 0);
        Actions.useItem(player, InteractionHand.MAIN_HAND);
        assertFalse(JumpPlanner.detected(player.getMainHandItem()));
        // The shot opens both mouths of the pair.
        assertEquals(2, GunRig.portals(world, new Vec3(9350, Y, 700), 300).size());
    }

    @Test
    void goToSurfaceOpensAPairOntoTheRoofAboveAtTheSurfaceCost() {
        floor(world, 9100, Y, 500, 6);
        // A 13 by 13 stone roof at Y + 4 over the shooter.
        fill(world, 9094, Y + 4, 494, 9106, Y + 4, 506, Blocks.STONE);
        ServerPlayer player = GunRig.shooter(GunRig.gun(PortalFluid.INTERDIMENSIONAL, 1000, null), 9100.5, Y, 500.5, -90, 0);
        // The surface plan has its own cost, separate from the plan for a set destination.
        int cost = JumpPlanner.surfacePlan(player, player.getMainHandItem()).cost();

        send(GunActionPayload.Action.GO_TO_SURFACE, "");

        ItemStack gun = player.getMainHandItem();
        assertEquals(1000 - cost, GunRig.fluidLeft(gun));
        // The exit stands at Y + 6, one block above the roof's top face at Y + 5.
        PortalEntity exit = onlyPortal(world, new Vec3(9100, Y + 7, 500));
        assertEquals(Y + 6, exit.getY(), 1e-6);
        // The shot is recorded in the history as a SURFACE entry.
        assertEquals(HistoryEntry.Kind.SURFACE, gun.get(ModDataComponents.HISTORY).get(0).kind());
    }
}
