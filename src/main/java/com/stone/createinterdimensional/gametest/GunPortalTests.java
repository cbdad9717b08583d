/*
 * Game tests for the portal gun, all run in the pit_shaft template with fake players as owners.
 * The first two tests open an intradimensional pair through PortalManager and step a pig across
 * the entry: it should come out at the exit, or stay on the entry side once the pair is sealed.
 * The pair, portalNear and walker helpers share per-test state through one-element arrays that the
 * tick lambdas capture. The other two tests claim a gun stack through CloudSync, then check that a
 * borrowed gun shows the owner's bookmarks and that only the owner can reset it.
 */
package com.stone.createinterdimensional.gametest;

import com.mojang.authlib.GameProfile;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.cloud.CloudData;
import com.stone.createinterdimensional.content.cloud.CloudSync;
import com.stone.createinterdimensional.content.gun.Destination;
import com.stone.createinterdimensional.content.portal.PortalEntity;
import com.stone.createinterdimensional.content.portal.PortalManager;
import com.stone.createinterdimensional.content.portal.PortalPlacement;
import com.stone.createinterdimensional.registry.ModDataComponents;
import com.stone.createinterdimensional.registry.ModItems;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Game tests for the portal gun: real {@link PortalEntity pairs} opened
 * for a fake player as owner.
 */
@GameTestHolder("create_interdimensional")
@PrefixGameTestTemplate(false)
public final class GunPortalTests {

    /**
     * No instances; every test and helper is static and reached through the class.
     */
    private GunPortalTests() {}

    private static ServerPlayer fake(ServerLevel level, String name) {
        // A fresh random UUID per call gives owner and friend distinct profiles, which matters
        // because the ownership checks below compare UUIDs.
        return FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), name));
    }

    /**
     * Opens a pair in the shaft through {@link PortalManager} and returns
     * both ends; an end that isn't found is null.
     */
    private static PortalEntity[] pair(GameTestHelper helper, ServerPlayer owner, boolean oneWayTrip) {
        ServerLevel level = helper.getLevel();
        // Entry and exit sit six blocks apart on x, both at z 5.5 facing north; portalNear later
        // searches at these same x values.
        var entry = PortalPlacement.Spot.upright(helper.absoluteVec(new Vec3(2.5, 2, 5.5)), Direction.NORTH);
        var exit = PortalPlacement.Spot.upright(helper.absoluteVec(new Vec3(8.5, 2, 5.5)), Direction.NORTH);
        PortalManager.open(owner, level, entry, level, exit, PortalFluid.INTRADIMENSIONAL, oneWayTrip);
        // Index 0 is always the entry and index 1 the exit; the callers rely on this order.
        return new PortalEntity[] {
            portalNear(helper, 2.5), portalNear(helper, 8.5) };
    }

    private static PortalEntity portalNear(GameTestHelper helper, double x) {
        // A zero-size box at relative (x, 3, 5.5) inflated by 1.5 spans x±1.5, heights 1.5 to 4.5
        // and z 4 to 7, which covers an upright portal placed at height 2.
        var list = helper.getLevel().getEntitiesOfClass(PortalEntity.class,
            new AABB(helper.absoluteVec(new Vec3(x, 3, 5.5)), helper.absoluteVec(new Vec3(x, 3, 5.5)))
                .inflate(1.5));
        // If several portals overlap the box, the first one listed is returned.
        return list.isEmpty() ? null : list.getFirst();
    }

    /**
     * Spawns a pig without free will at the relative spot (2.5, 2, 7.5)
     * and, once told to go, steps it towards -Z each tick until it has
     * passed z 3.5 or ended up past x 5.
     */
    private static Pig walker(GameTestHelper helper, boolean[] go) {
        Pig pig = helper.spawnWithNoFreeWill(EntityType.PIG, new Vec3(2.5, 2, 7.5));
        double[] z = {7.5};
        helper.onEachTick(() -> {
            // The pig stops moving once z is below 3.5, or once its x passes relative 5, meaning
            // it was carried towards the exit at 8.5; without the x check, the next moveTo would
            // drag it back to the entry.
            if (!go[0] || z[0] < 3.5 || pig.getX() > helper.absoluteVec(new Vec3(5, 0, 0)).x) {
                return;
            }
            // Starting from 7.5, the pig crosses the entry plane at 5.5 after 8 steps; at 3.5 the
            // guard still passes, so it makes a 17th step to 3.25 and then stops.
            z[0] -= 0.25;
            Vec3 p = helper.absoluteVec(new Vec3(2.5, 2, z[0]));
            // moveTo sets the position outright each tick, so the pig walks even though it has no
            // free will.
            pig.moveTo(p.x, p.y, p.z);
        });
        return pig;
    }

    @GameTest(template = "pit_shaft", skyAccess = true, timeoutTicks = 200)
    public static void mobGoesThroughAGunPortal(GameTestHelper helper) {
        ServerPlayer owner = fake(helper.getLevel(), "pig_owner");
        PortalEntity[] ends = pair(helper, owner, false);
        // Checked before any waiting, so a pair that failed to open ends the test at once.
        helper.assertTrue(ends[0] != null && ends[1] != null, "the pair didn't open");
        boolean[] go = {false};
        Pig pig = walker(helper, go);

        // The walk starts only after 26 idle ticks; after that, the wait re-checks every tick
        // until the pig is within 1.5 of the exit's x or the 200-tick timeout runs out.
        helper.startSequence()
            .thenIdle(26)
            .thenExecute(() -> go[0] = true)
            // The pig should come out near the exit.
            .thenWaitUntil(() -> helper.assertTrue(
                Math.abs(pig.getX() - helper.absoluteVec(new Vec3(8.5, 0, 0)).x) < 1.5,
                "the pig didn't come out of the exit: " + pig.position()))
            .thenSucceed();
    }

    @GameTest(template = "pit_shaft", skyAccess = true, timeoutTicks = 200)
    public static void sealedPairLetsNothingIn(GameTestHelper helper) {
        ServerPlayer owner = fake(helper.getLevel(), "one_way");
        // Opened as a one-way trip, then sealed by its owner's UUID.
        PortalEntity[] ends = pair(helper, owner, true);
        boolean[] go = {false};
        Pig pig = walker(helper, go);

        // The walk needs 17 ticks, so after 30 idle ticks it has finished; an x still below
        // relative 5 means the pig never crossed.
        helper.startSequence()
            .thenIdle(26)
            // Seal the pair before the walk begins; nothing may get
            // through a closing pair.
            .thenExecute(() -> {
                PortalManager.seal(helper.getLevel().getServer(), owner.getUUID());
                helper.assertTrue(
                    ends[0].isClosing() && ends[1].isClosing(), "both ends should be closing");
                // Set in the same tick as the seal, so the pig only ever moves while both ends are
                // closing.
                go[0] = true;
            })
            .thenIdle(30)
            .thenExecute(() -> helper.assertTrue(
                pig.getX() < helper.absoluteVec(new Vec3(5, 0, 0)).x,
                "the pig got through: " + pig.position()))
            .thenSucceed();
    }

    @GameTest(template = "pit_shaft", skyAccess = true)
    public static void borrowedGunShowsTheOwnersCloud(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer owner = fake(level, "owner");
        ServerPlayer friend = fake(level, "friend");
        ItemStack gun = new ItemStack(ModItems.PORTAL_GUN.get());
        CloudSync.claim(gun, owner);
        // Claiming records both the owner's UUID and name in the gun's GUN_ID component.
        com.stone.createinterdimensional.content.cloud.GunId id =
            gun.get(ModDataComponents.GUN_ID);
        helper.assertTrue(id != null && id.owner().equals(owner.getUUID())
            && id.ownerName().equals("owner"), "not claimed");

        // Give the owner something, then hand the gun across.
        CloudData data = CloudData.get(level.getServer());
        // The bookmark is added straight into the owner's cloud list, and changed is then called
        // on that same cloud.
        data.cloud(owner.getUUID()).bookmarks.add(new CloudData.CloudBookmark(
            UUID.randomUUID(), "Home", new Destination(BlockPos.ZERO, level.dimension()),
            System.currentTimeMillis(), ""));
        data.changed(data.cloud(owner.getUUID()));

        // The friend holds the gun for one tick; the BOOKMARKS component it then carries should
        // come from the owner's cloud.
        CloudSync.tickHeld(gun, friend);
        java.util.List<com.stone.createinterdimensional.content.gun.Bookmark> shown =
            gun.getOrDefault(ModDataComponents.BOOKMARKS, java.util.List.of());
        helper.assertTrue(shown.stream().anyMatch(b -> b.name().equals("Home")),
            "the friend doesn't see the owner's bookmark: " + shown);
        // existing returning null means holding the gun never created a cloud for the friend.
        helper.assertTrue(data.existing(friend.getUUID()) == null,
            "the friend's cloud was touched");
        // And the friend can't claim it away.
        CloudSync.claim(gun, friend);
        // A claim on an already-owned gun leaves the original owner in place.
        helper.assertTrue(gun.get(ModDataComponents.GUN_ID).owner().equals(owner.getUUID()),
            "the friend claimed it");
        helper.succeed();
    }

    /** Only the owner can factory-reset a gun; a reset wipes the gun's
     *  components but keeps its fluid. */
    @GameTest(template = "pit_shaft", skyAccess = true)
    public static void onlyTheOwnerCanFactoryReset(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer owner = fake(level, "owner2");
        ServerPlayer friend = fake(level, "friend2");

        ItemStack gun = new ItemStack(ModItems.PORTAL_GUN.get());
        // Load fluid and set the components a reset should wipe.
        com.stone.createinterdimensional.content.gun.PortalGunItem.setVial(gun,
            com.stone.createinterdimensional.content.vial.PortalVialItem.withContents(
                new ItemStack(ModItems.INTERDIMENSIONAL_PORTAL_VIAL.get()),
                com.stone.createinterdimensional.content.PortalFluid.INTERDIMENSIONAL, 500));
        // The vial is loaded with 500 units before the claim, so the fluid check after the reset
        // has a known amount.
        CloudSync.claim(gun, owner);
        gun.set(ModDataComponents.DESTINATION,
            new Destination(BlockPos.ZERO, level.dimension()));
        gun.set(ModDataComponents.PORTAL_ONE_WAY_TRIP, true);
        gun.set(ModDataComponents.NICKNAME, "Old Faithful");

        // A non-owner's reset is refused outright.
        helper.assertFalse(CloudSync.factoryReset(friend, gun), "a non-owner reset it");
        // A refused reset must leave both the ownership and the destination in place.
        helper.assertTrue(gun.has(ModDataComponents.GUN_ID)
            && gun.has(ModDataComponents.DESTINATION), "a refused reset changed it");

        // The owner's reset wipes all of it.
        helper.assertTrue(CloudSync.factoryReset(owner, gun), "the owner couldn't reset it");
        // The owner's reset must clear each of these four components.
        for (var type : java.util.List.of(ModDataComponents.GUN_ID,
                ModDataComponents.DESTINATION, ModDataComponents.PORTAL_ONE_WAY_TRIP,
                ModDataComponents.NICKNAME)) {
            helper.assertFalse(gun.has(type), "not wiped: " + type.getId());
        }
        // The vial's amount must still be exactly the 500 loaded above.
        helper.assertTrue(
            com.stone.createinterdimensional.content.vial.PortalVialItem.getAmount(
                com.stone.createinterdimensional.content.gun.PortalGunItem.getVial(gun)) == 500,
            "the fluid was touched");

        // And the gun is blank — the friend, now holding it, claims it.
        CloudSync.claim(gun, friend);
        // After the reset, the gun has no owner, so the friend's claim now succeeds.
        helper.assertTrue(gun.get(ModDataComponents.GUN_ID).owner().equals(friend.getUUID()),
            "the next opener isn't the owner");
        helper.succeed();
    }
}
