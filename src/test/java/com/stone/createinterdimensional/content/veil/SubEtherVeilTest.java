/*
 * Drives the Sub-Ether Veil block through one shared running game. Each test places a veil on
 * stone through Veils, then works it by speed changes, right-clicks, commands or a second server.
 * It checks the block entity, the field VeilRegistry lists for that spot, and the last action-bar
 * line. Each speed change is followed by game.tick() before the field is checked. Every test
 * removes its blocks in a finally block, and the players this class joined leave after all tests.
 */
package com.stone.createinterdimensional.content.veil;

import static com.stone.createinterdimensional.content.veil.Veils.actionBar;
import static com.stone.createinterdimensional.content.veil.Veils.field;
import static com.stone.createinterdimensional.content.veil.Veils.overworld;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.stone.createinterdimensional.registry.ModBlocks;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import standin.Actions;
import standin.Game;

/** The Sub-Ether Veil block: placing, running, right-clicking; its field's shape and save. */
class SubEtherVeilTest {
    /**
     * Shared game instance; players fetched through Veils join it once per run and are reused by
     * every later test.
     */
    private final Game game = Game.get();

    @AfterAll
    static void leave() {
        // Deops and removes the players Veils joined, once after all tests of this class.
        Veils.leave();
    }

    @Test
    void aPlayerPlacingTheVeilOwnsItAVeilSetOtherwiseIsForOperatorsOnly() {
        ServerPlayer dev = Veils.player(game.player().getGameProfile().getName(), false);
        BlockPos ground = new BlockPos(13100, 64, 100), unowned = new BlockPos(13110, 65, 100);
        ServerPlayer op = Veils.player("VeilOp", true);
        try {
            // Placed from dev's hand, so the block entity records dev's UUID and name as its
            // owner.
            SubEtherVeilBlockEntity veil = Veils.place(dev, ground);
            assertEquals(dev.getUUID(), veil.getOwner());
            assertEquals(dev.getGameProfile().getName(), veil.getOwnerName());

            // Set straight into the world rather than placed by a player, so no owner is recorded;
            // flag 3 also updates neighbours and clients.
            overworld().setBlock(unowned, ModBlocks.SUB_ETHER_VEIL.getDefaultState(), 3);
            SubEtherVeilBlockEntity set = (SubEtherVeilBlockEntity) overworld().getBlockEntity(unowned);
            assertNull(set.getOwner());
            // An operator clicking an ownerless veil gets its status, with owner "-" and the
            // default radius 56.
            Actions.useOn(op, InteractionHand.MAIN_HAND, unowned, Direction.NORTH);
            assertEquals("Sub-Ether Veil: radius 56, stopped, owner -, trusted: -", actionBar(op));
        } finally {
            // ground.above() is where the placed veil sits; the ownerless block is removed as
            // well.
            Veils.clear(ground, ground.above(), unowned);
        }
    }

    @Test
    void turningItProjectsTheFieldStoppingOrBreakingItTakesItAway() {
        ServerPlayer dev = Veils.player(game.player().getGameProfile().getName(), false);
        BlockPos ground = new BlockPos(13300, 64, 100), pos = ground.above();
        try {
            SubEtherVeilBlockEntity veil = Veils.place(dev, ground);
            // A stopped veil lists no field, even a tick after placing.
            game.tick();
            assertNull(field(pos));
            // At speed 32 the field's radius is 48, below the 56 the stopped block reports, and
            // the field keeps the block's owner.
            veil.setSpeed(32);
            game.tick();
            VeilRegistry.Veil on = field(pos);
            assertEquals(48, on.radius());
            assertEquals(dev.getUUID(), on.owner());
            // Speed 0 drops the field on the next tick; speed -16 brings it back at radius 48, so
            // a negative speed runs it too.
            veil.setSpeed(0);
            game.tick();
            assertNull(field(pos));
            veil.setSpeed(-16);
            game.tick();
            assertEquals(48, field(pos).radius());
            // Breaking the block removes the field with no tick in between.
            Actions.breakBlock(dev, pos);
            assertNull(field(pos));
        } finally {
            Veils.clear(ground, pos);
        }
    }

    @Test
    void rightClickStepsTheRadiusByEightAndWrapsSneakingOnlyShowsItOthersAreRefused() {
        ServerPlayer dev = Veils.player(game.player().getGameProfile().getName(), false);
        ServerPlayer stranger = Veils.player("VeilStranger", false);
        BlockPos ground = new BlockPos(13500, 64, 100), pos = ground.above();
        try {
            SubEtherVeilBlockEntity veil = Veils.place(dev, ground);
            // The first click after placing only reports and leaves the radius at 56, so the
            // loop's clicks step it 64, 72, and so on up to 128.
            Actions.useOn(dev, InteractionHand.MAIN_HAND, pos, Direction.NORTH);
            assertEquals("Sub-Ether Veil: radius 56, stopped, owner Dev, trusted: -", actionBar(dev));
            for (int r = 64; r <= 128; r += 8) {
                Actions.useOn(dev, InteractionHand.MAIN_HAND, pos, Direction.NORTH);
                assertEquals(r, veil.getRadius());
            }
            // One click past 128 wraps the radius to 8, not back to 56.
            Actions.useOn(dev, InteractionHand.MAIN_HAND, pos, Direction.NORTH);
            assertEquals(8, veil.getRadius());

            veil.setSpeed(32);
            game.tick();
            // A sneaking click only shows the status; the radius stays 8 and the running field
            // follows it, 8 here instead of 48.
            dev.setShiftKeyDown(true);
            Actions.useOn(dev, InteractionHand.MAIN_HAND, pos, Direction.NORTH);
            assertEquals("Sub-Ether Veil: radius 8, running, owner Dev, trusted: -", actionBar(dev));
            assertEquals(8, field(pos).radius());

            // A non-owner's click is refused and leaves the radius as it was.
            Actions.useOn(stranger, InteractionHand.MAIN_HAND, pos, Direction.NORTH);
            assertEquals("This Sub-Ether Veil isn't yours.", actionBar(stranger));
            assertEquals(8, veil.getRadius());
        } finally {
            // Reset so the shared player is not left sneaking for later tests.
            dev.setShiftKeyDown(false);
            Veils.clear(ground, pos);
        }
    }

    /** A column: all heights count, horizontally up to the radius from the block's centre, the edge included. */
    @Test
    void theFieldIsAColumnOfItsRadiusEdgeIncluded() {
        ServerPlayer owner = Veils.player("VeilOwner", false);
        ServerPlayer guest = Veils.player("VeilGuest", false);
        BlockPos ground = new BlockPos(13700, 64, 400), pos = ground.above();
        try {
            Veils.place(owner, ground).setSpeed(32);
            // atBottomCenterOf gives x+0.5, y, z+0.5 of the veil block; every distance below is
            // measured from there.
            Vec3 centre = Vec3.atBottomCenterOf(pos);
            // Worked cases: 48 east lies exactly on the edge and counts; 48.01 north is out. 33.9
            // on both axes is about 47.94 across and counts even 250 blocks up. 34 on both axes is
            // about 48.08, so it is out.
            for (Object[] at : new Object[][] {{centre.add(48, 0, 0), true}, {centre.add(0, 0, -48.01), false},
                    {centre.add(33.9, 250, 33.9), true}, {centre.add(34, -120, 34), false}}) {
                // Veiling is worked out on the player's tick, so each step needs one tick before
                // the check.
                Actions.stepTo(guest, (Vec3) at[0]);
                game.tick();
                assertEquals(at[1], Veiling.isVeiled(guest), "at " + at[0]);
            }
        } finally {
            Veils.clear(ground, pos);
        }
    }

    /** The fields are saved in the overworld's data and read back by the next server over the same world. */
    @Test
    void theSavedFieldsComeBackWithTheNextServer() {
        ServerPlayer owner = Veils.player("VeilOwner", false);
        BlockPos ground = new BlockPos(13900, 64, 600), pos = ground.above();
        try {
            SubEtherVeilBlockEntity veil = Veils.place(owner, ground);
            veil.setSpeed(32);
            // Three blocks above the veil looking straight down, so the trust command acts on this
            // veil.
            owner.moveTo(pos.getX() + 0.5, pos.getY() + 3, pos.getZ() + 0.5, 0, 90);
            Actions.command(owner, "cit veil trust VeilFriend");
            game.tick();
            // Writes the overworld's saved data to disk for the next server to read.
            overworld().getDataStorage().save();

            // A second server over the same directory; createLevels and then load rebuild the
            // registry from what was saved.
            MinecraftServer next = new MinecraftServer(game.server.getServerDirectory());
            next.createLevels();
            VeilRegistry.load(next);
            VeilRegistry.Veil back = field(pos);
            assertEquals(48, back.radius());
            assertEquals(owner.getUUID(), back.owner());
            // The trusted name comes back lower-cased, though it was typed as VeilFriend.
            assertEquals(Set.of("veilfriend"), back.trusted());
        } finally {
            // Points the registry back at the running server, so later tests don't see the second
            // server's fields.
            VeilRegistry.load(game.server);
            Veils.clear(ground, pos);
        }
    }
}
