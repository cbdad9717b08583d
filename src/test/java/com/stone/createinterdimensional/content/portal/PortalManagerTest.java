/*
 * Exercises open gun portals on the server: crossing, lifetime, one-way sealing, closing by
 * attack, expiry, replacement, and the throttles on transit requests. Pairs are fired with a
 * creative gun through firePair. A crossing is simulated by stepping the player past a mouth and
 * sending an EnterPortalPayload, as a client does. The transit itself happens on the next server
 * tick. The server's PortalTransitPayload answers are read from PacketDistributor.SENT after a
 * saved mark: true for a transit, false for a refusal, nothing for a dropped request. Lifetimes
 * are compared in ticks, with CLOSE_TICKS added for the closing animation.
 */
package com.stone.createinterdimensional.content.portal;

import static com.stone.createinterdimensional.content.portal.GunRig.floor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.gun.Destination;
import com.stone.createinterdimensional.network.ActionIds;
import com.stone.createinterdimensional.network.EnterPortalPayload;
import com.stone.createinterdimensional.network.GunActionPayload;
import com.stone.createinterdimensional.network.PortalTransitPayload;
import com.stone.createinterdimensional.registry.ModLang;
import com.stone.createinterdimensional.registry.ModSounds;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Actions;

/** Travelling through gun portals and closing them. */
class PortalManagerTest {
    private static final int Y = 64;
    private final ServerLevel world = GunRig.level(Level.OVERWORLD);
    private final GunRig.Configs configs = GunRig.configs();

    @AfterEach
    void cleanUp() {
        GunRig.cleanUp();
        // The travel cooldown a crossing leaves runs out before the next test.
        GunRig.game().tick(PortalManager.TRAVEL_COOLDOWN_TICKS);
        configs.close();
    }

    /** A floor at both ends and a fired pair from (9100, z) to (9600, z) in the given dimension: {entry, exit}. */
    private PortalEntity[] firePair(ServerPlayer player, int z, ResourceKey<Level> to, boolean oneWay) {
        floor(world, 9100, Y, z, 6);
        floor(GunRig.level(to), 9600, Y, z, 6);
        GunRig.place(player, GunRig.gun(PortalFluid.CREATIVE, 1, new Destination(new BlockPos(9600, Y, z), to)), 9100.5, Y, z + 0.5, -90, 0);
        // The toggle travels as a payload from the client, so it can only reach the client's own
        // player's gun. Other players always fire two-way pairs.
        if (oneWay && player == GunRig.game().player())
            PacketDistributor.sendToServer(new GunActionPayload(true, GunActionPayload.Action.TOGGLE_CLOSING, "", ActionIds.next()));
        Actions.useItem(player, InteractionHand.MAIN_HAND);
        return new PortalEntity[] {GunRig.onlyPortal(world, new Vec3(9103, Y + 1, z), 2), GunRig.onlyPortal(GunRig.level(to), new Vec3(9600, Y + 1, z), 2)};
    }

    /** The client's player steps a block past the plane of a free portal from its front and says so, as the client does. */
    private static void cross(ServerPlayer player, PortalEntity portal) {
        // Moves the player to one block behind the mouth's centre along its normal, and one block
        // lower.
        Actions.stepTo(player, portal.center().subtract(portal.normal()).subtract(0, 1, 0));
        PacketDistributor.sendToServer(new EnterPortalPayload(portal.getId(), 1));
    }

    /** The transit answers sent to the client since the mark. */
    private static List<CustomPacketPayload> sentSince(int mark) {
        // Copies the answers recorded from the mark onward, keeping only transit answers.
        return PacketDistributor.SENT.subList(mark, PacketDistributor.SENT.size()).stream()
                .map(PacketDistributor.Sent::payload).filter(p -> p instanceof PortalTransitPayload).toList();
    }

    @Test
    void aPlayerCrossingTheEntryComesOutOfTheExitInTheOtherDimension() {
        // The initial lifetime is 20 ticks and each crossing lifetime is 40 ticks.
        configs.set(ModConfigs.PORTAL_INITIAL_LIFETIME_SECONDS, 1.0).set(ModConfigs.PORTAL_LIFETIME_SECONDS, 2.0);
        ServerPlayer player = GunRig.game().player();
        PortalEntity[] pair = firePair(player, 200, Level.NETHER, false);
        long opened = GunRig.game().server.getTickCount();
        GunRig.game().tick(5);

        cross(player, pair[0]);
        // Sending the request alone moves nothing; the transit happens on the next tick.
        assertEquals(Level.OVERWORLD, player.level().dimension());
        int mark = PacketDistributor.SENT.size();
        GunRig.game().tick();

        assertEquals(Level.NETHER, player.level().dimension());
        assertTrue(player.position().distanceTo(pair[1].center()) < 1.5, player.position().toString());
        // Exactly one answer is sent, and it reports a transit.
        assertEquals(List.of(new PortalTransitPayload(true)), sentSince(mark));
        // The crossing keeps both ends open for one more lifetime from now.
        long expected = GunRig.game().server.getTickCount() + 40 - opened + PortalEntity.CLOSE_TICKS;
        assertEquals(expected, pair[0].getLifetime());
        assertEquals(expected, pair[1].getLifetime());
    }

    @Test
    void theBodyHangsUnderACeilingExitAndStandsKickedUpOnAFloorMouthWithNoFallDamage() {
        floor(world, 9100, Y, 650, 6);
        floor(world, 9600, Y, 650, 6);
        // A 7 by 7 roof at Y + 3 over the landing, so the exit hangs as a ceiling mouth.
        GunRig.fill(world, 9597, Y + 3, 647, 9603, Y + 3, 653, net.minecraft.world.level.block.Blocks.STONE);
        // A pitch of 90 aims down, so the entry is a floor mouth.
        ServerPlayer player = GunRig.shooter(GunRig.gun(PortalFluid.CREATIVE, 1,
                new Destination(new BlockPos(9600, Y, 650), Level.OVERWORLD)), 9100.5, Y, 650.5, -90, 90);
        Actions.useItem(player, InteractionHand.MAIN_HAND);
        PortalEntity floorMouth = GunRig.onlyPortal(world, new Vec3(9100, Y, 650), 2);
        PortalEntity ceilingMouth = GunRig.onlyPortal(world, new Vec3(9600, Y + 3, 650), 2);

        // Sunk into the floor mouth (its blocks let the owner through).
        Actions.stepTo(player, floorMouth.center().subtract(0, 1.5, 0));
        PacketDistributor.sendToServer(new EnterPortalPayload(floorMouth.getId(), 1));
        GunRig.game().tick();
        // The body hangs with its top 0.1 below the ceiling mouth: its position is the centre
        // minus the body height minus 0.1.
        assertTrue(ceilingMouth.center().subtract(0, player.getBbHeight() + 0.1, 0).distanceTo(player.position()) < 1e-6);

        // Back up through the ceiling mouth once the cooldown has passed.
        GunRig.game().tick(PortalManager.TRAVEL_COOLDOWN_TICKS);
        Actions.stepTo(player, ceilingMouth.center().subtract(0, 0.5, 0));
        PacketDistributor.sendToServer(new EnterPortalPayload(ceilingMouth.getId(), 1));
        GunRig.game().tick();
        // The player is set 0.06 above the floor mouth, with an upward push.
        assertEquals(floorMouth.getY() + 0.06, player.getY(), 1e-6);
        assertTrue(player.getDeltaMovement().y > 0);
        // causeFallDamage returns false for a 20-block fall, and health stays at maximum.
        assertFalse(player.causeFallDamage(20, 1, player.damageSources().fall()));
        assertEquals(player.getMaxHealth(), player.getHealth());
    }

    @Test
    void aMobWalkedAcrossThePlaneIsCarriedByThePortalsOwnTickWhenMobsMayPass() {
        PortalEntity[] pair = firePair(GunRig.game().player(), 250, Level.OVERWORLD, false);
        Pig pig = EntityType.PIG.create(world);
        world.addFreshEntity(pig);
        // The same walk is run with mobs forbidden first, then allowed.
        for (boolean allowed : new boolean[] {false, true}) {
            configs.set(ModConfigs.PORTAL_ALLOW_MOBS, allowed);
            // Moves the pig across the entry plane in half-block steps from 9102 to 9105, ticking
            // after each step. The walk stops once the pig has been carried past x = 9500.
            for (double x = 9102.0; x <= 9105.0; x += 0.5) {
                pig.moveTo(x, Y, 250.0, 0, 0);
                GunRig.game().tick();
                if (pig.getX() > 9500) break;
            }
            // The pig ends near the exit only when mobs are allowed.
            assertEquals(allowed, pig.position().distanceTo(pair[1].center()) < 1.5, pig.position().toString());
        }
    }

    @Test
    void aOneWayPairSealsOnceItsOwnerHasCrossed() {
        ServerPlayer player = GunRig.game().player();
        // The client's own player fires, so the one-way toggle is applied.
        PortalEntity[] pair = firePair(player, 300, Level.OVERWORLD, true);
        // Cleared so that only close sounds from this pair are counted.
        world.playedSounds.clear();
        cross(player, pair[0]);
        GunRig.game().tick();
        assertTrue(player.position().distanceTo(pair[1].center()) < 1.5);
        // The owner's crossing starts both ends closing.
        assertTrue(pair[0].isClosing() && pair[1].isClosing());
        // Nobody goes back through a sealed pair.
        GunRig.game().tick(PortalManager.TRAVEL_COOLDOWN_TICKS);
        int mark = PacketDistributor.SENT.size();
        cross(player, pair[1]);
        GunRig.game().tick();
        assertEquals(List.of(new PortalTransitPayload(false)), sentSince(mark));
        // It closes once: a close sound at each end, both gone when that close has run.
        GunRig.game().tick(PortalEntity.CLOSE_TICKS);
        assertTrue(pair[0].isRemoved() && pair[1].isRemoved());
        // Exactly two close sounds are heard: one per end, with no second close.
        assertEquals(2, world.playedSounds.stream().filter(p -> p.sound() == ModSounds.PORTAL_CLOSE.get()).count());
    }

    @Test
    void theOwnersAttackClosesThePairAndAnyoneElsesIsNotTheirs() {
        ServerPlayer other = GunRig.game().join("PortalOther");
        try {
            PortalEntity[] theirs = firePair(other, 350, Level.OVERWORLD, false);
            ServerPlayer player = GunRig.game().player();
            // The client's player holds a gun with no destination at the same spot as the other
            // player.
            GunRig.place(player, GunRig.gun(PortalFluid.CREATIVE, 1, null), 9100.5, Y, 350.5, -90, 0);
            Actions.attack(player, theirs[0]);
            // The rejection is shown in red as the last chat line, and the other player's portal
            // stays open.
            assertEquals(ModLang.PORTAL_NOT_YOURS.get().withColor(0xFF5555), GunRig.lastLine(player));
            assertFalse(theirs[0].isClosing());

            PortalEntity[] mine = firePair(player, 400, Level.OVERWORLD, false);
            // Attacking one mouth starts both closing.
            Actions.attack(player, mine[0]);
            assertTrue(mine[0].isClosing() && mine[1].isClosing());
            // One tick past CLOSE_TICKS, both ends are gone.
            GunRig.game().tick(PortalEntity.CLOSE_TICKS + 1);
            assertTrue(mine[0].isRemoved() && mine[1].isRemoved());
            // A closed mouth lets its chunks go.
            assertTrue(world.getChunkSource().tickets.stream().noneMatch(t -> mine[0].getUUID().equals(t.getKey())));
        } finally {
            GunRig.game().server.getPlayerList().remove(other);
        }
    }

    @Test
    void anUnusedPairClosesWhenItsTimeRunsOutAndANewShotReplacesTheOld() {
        // The initial lifetime is 20 ticks.
        configs.set(ModConfigs.PORTAL_INITIAL_LIFETIME_SECONDS, 1.0);
        ServerPlayer player = GunRig.game().player();
        PortalEntity[] first = firePair(player, 450, Level.OVERWORLD, false);
        PortalEntity[] second = firePair(player, 500, Level.OVERWORLD, false);
        // The second shot starts the first pair closing.
        assertTrue(first[0].isClosing() && first[1].isClosing());
        assertFalse(second[0].isClosing());
        GunRig.game().tick(20);
        // Unused for 20 ticks, the second pair starts closing on its own.
        assertTrue(second[0].isClosing() && second[1].isClosing());
        GunRig.game().tick(PortalEntity.CLOSE_TICKS + 1);
        assertTrue(second[0].isRemoved() && second[1].isRemoved() && first[0].isRemoved());
    }

    @Test
    void requestsAreThrottledTravelCoolsDownAndCrossingsExtendThePairUpToItsCap() {
        // In ticks, the initial lifetime is 20, each crossing gives 40, and the cap is 60, all
        // measured from the opening.
        configs.set(ModConfigs.PORTAL_INITIAL_LIFETIME_SECONDS, 1.0).set(ModConfigs.PORTAL_LIFETIME_SECONDS, 2.0)
                .set(ModConfigs.PORTAL_MAX_LIFETIME_SECONDS, 3.0);
        ServerPlayer player = GunRig.game().player();
        PortalEntity[] pair = firePair(player, 550, Level.OVERWORLD, false);
        long opened = GunRig.game().server.getTickCount();
        cross(player, pair[0]);
        GunRig.game().tick();
        // The crossing is handled one tick after opening, so the lifetime is 1 + 40 ticks, plus
        // CLOSE_TICKS.
        assertEquals(40 + 1 + PortalEntity.CLOSE_TICKS, pair[0].getLifetime());

        // Straight back: inside the request interval the request is dropped without a word...
        int mark = PacketDistributor.SENT.size();
        cross(player, pair[1]);
        // A request this soon after the last is dropped: no answer at all within 4 ticks.
        GunRig.game().tick(4);
        assertEquals(List.of(), sentSince(mark));
        // ...then the travel cooldown refuses it...
        cross(player, pair[1]);
        GunRig.game().tick();
        assertEquals(List.of(new PortalTransitPayload(false)), sentSince(mark));
        assertTrue(player.getX() > 9500);
        // ...and once it has run out the player goes back, the pair capped at its maximum.
        GunRig.game().tick(PortalManager.TRAVEL_COOLDOWN_TICKS);
        cross(player, pair[1]);
        GunRig.game().tick();
        assertTrue(player.getX() < 9200);
        // The lifetime is capped at 60 ticks from opening, plus CLOSE_TICKS, at both ends.
        assertEquals(60 + PortalEntity.CLOSE_TICKS, pair[0].getLifetime());
        assertEquals(60 + PortalEntity.CLOSE_TICKS, pair[1].getLifetime());
        // The return crossing happened less than 60 ticks after opening, while the capped pair was
        // still open.
        assertTrue(GunRig.game().server.getTickCount() - opened < 60);
    }
}
