/*
 * Exercises restart recovery for anchor moves. Each test builds a radius-1 rig in the overworld,
 * launches it toward a point 30 blocks south and 6 up, and restarts the server while the move is
 * under way. When restartServer gets true, the stored move finishes on the next ticks and carries
 * the blocks, chest contents, history and player. When it gets false after a save taken before
 * launch, the move is undone and the rig stands at the origin. Configs are slowed before each test
 * and restored after, and each test clears both build sites in finally.
 */
package com.stone.createinterdimensional.content.anchor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.gun.Destination;
import com.stone.createinterdimensional.network.AnchorSettingsPayload;
import com.stone.createinterdimensional.registry.ModAnchor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

import standin.Game;

/** A move cut short by a server restart: resumed, or rolled back when the origin still stands. */
// Runs after the other classes: a restart makes every level, player and block entity anew.
@Order(Integer.MAX_VALUE)
class AnchorRestartTest {
    /**
     * Anchors.overworld() and game.server are looked up on each use rather than held, which
     * matters once a restart rebuilds the levels.
     */
    private final Game game = Game.get();

    @BeforeEach
    void slowPlacing() {
        // A half-second warmup and one block placed per tick keep the move unfinished long enough
        // for the restart to land in the middle of it.
        ModConfigs.ANCHOR_WARMUP_SECONDS.set(0.5);
        ModConfigs.ANCHOR_PLACE_PER_TICK.set(1);
    }

    @AfterEach
    void restore() {
        // Back to defaults, so later classes see the normal move speed.
        ModConfigs.ANCHOR_WARMUP_SECONDS.set(ModConfigs.ANCHOR_WARMUP_SECONDS.getDefault());
        ModConfigs.ANCHOR_PLACE_PER_TICK.set(ModConfigs.ANCHOR_PLACE_PER_TICK.getDefault());
    }

    /** A radius-1 rig with a chest in its bubble, aimed at {@code to} and filled; the player stands in the bubble. */
    private AnchorControllerBlockEntity rig(BlockPos floor, BlockPos to) {
        // The player starts four blocks north of the controller and is moved into the bubble once
        // the rig is built.
        ServerPlayer dev = Anchors.dev(floor.offset(0, 1, -4));
        AnchorControllerBlockEntity c = Anchors.rig(dev, floor, Direction.EAST);
        BlockPos nav = floor.above(2);
        // The chest goes west of the nav unit, inside the radius-1 bubble. Its 5 diamonds show
        // whether its contents travel or stay.
        Anchors.overworld().setBlock(nav.west(), Blocks.CHEST.defaultBlockState(), 3);
        ((ChestBlockEntity) Anchors.overworld().getBlockEntity(nav.west())).setItem(0, new ItemStack(Items.DIAMOND, 5));
        // This is one block south of the nav unit, at the block's centre. The first test expects
        // the player at the same offset from the destination afterward.
        dev.teleportTo(nav.getX() + 0.5, nav.getY(), nav.getZ() + 1.5);
        // A still anchor's tanks leak, so the rig is given speed before it is filled.
        c.setSpeed(64);
        // 8000 mB fills the single tank east of the controller.
        Anchors.fill(floor.east().above(), PortalFluid.INTERDIMENSIONAL, 8000);
        // Radius 1, exact landing, and a destination in the same overworld.
        Anchors.aim(c, 1, true, new Destination(to, Level.OVERWORLD));
        return c;
    }

    @Test
    void aMoveCutByARestartIsPlacedWhenTheServerStartsAgain() {
        BlockPos floor = new BlockPos(14160, 64, 10), nav = floor.above(2), to = new BlockPos(14160, 70, 40);
        try {
            // Placing one block a tick, the move has placed one when the server stops.
            Anchors.launch(rig(floor, to));
            game.restartServer(true);
            // The interrupted move survives the restart as the only stored move.
            assertEquals(1, AnchorMoves.data(game.server).moves.size());
            game.tick(5);
            // After five ticks the nav spot at the origin is empty. The nav unit, the chest with
            // its 5 diamonds, the controller one below and the player all sit at the same offsets
            // around the destination. The controller's newest history entry names the old nav
            // position as its origin.
            assertTrue(Anchors.overworld().getBlockState(nav).isAir());
            assertTrue(Anchors.overworld().getBlockState(to).is(ModAnchor.ANCHOR_NAV_UNIT.get()));
            assertEquals(5, ((ChestBlockEntity) Anchors.overworld().getBlockEntity(to.west())).getItem(0).getCount());
            assertEquals(nav, ((AnchorControllerBlockEntity) Anchors.overworld().getBlockEntity(to.below())).history().get(0).origin());
            assertEquals(new Vec3(to.getX() + 0.5, to.getY(), to.getZ() + 1.5), game.player().position());
        } finally {
            Anchors.clear(Anchors.overworld(), floor.above(), 2);
            Anchors.clear(Anchors.overworld(), to, 2);
        }
    }

    @Test
    void aMoveWhoseOriginStillStandsAfterACrashIsRolledBack() {
        BlockPos floor = new BlockPos(14170, 64, 10), nav = floor.above(2), to = new BlockPos(14170, 70, 40);
        try {
            AnchorControllerBlockEntity c = rig(floor, to);
            // The last autosave has the built rig; the crash loses everything after it.
            game.server.saveAllChunks(false, true, false);
            Anchors.launch(c);
            // False here, against true in the first test, so nothing after the save is kept.
            game.restartServer(false);
            game.tick(5);
            // No stored move is left with this origin. The saved rig stands as it was: nav unit in
            // place, destination empty, controller idle, chest still holding 5.
            assertTrue(AnchorMoves.data(game.server).moves.stream().noneMatch(m -> m.origin.equals(nav)));
            assertTrue(Anchors.overworld().getBlockState(nav).is(ModAnchor.ANCHOR_NAV_UNIT.get()));
            assertTrue(Anchors.overworld().getBlockState(to).isAir());
            AnchorControllerBlockEntity back = (AnchorControllerBlockEntity) Anchors.overworld().getBlockEntity(nav.below());
            assertEquals(AnchorControllerBlockEntity.Phase.IDLE, back.phase());
            assertEquals(5, ((ChestBlockEntity) Anchors.overworld().getBlockEntity(nav.west())).getItem(0).getCount());
        } finally {
            Anchors.clear(Anchors.overworld(), floor.above(), 2);
            Anchors.clear(Anchors.overworld(), to, 2);
        }
    }

    @Test
    void aRollBackLeavesTheDestinationsOwnTerrainThatNothingWasPlacedOn() {
        BlockPos floor = new BlockPos(14180, 64, 10), to = new BlockPos(14180, 70, 40);
        // Overwrite is turned on so the moving rig may replace the destination's stone; finally
        // resets it.
        ModConfigs.ANCHOR_OVERWRITE_TERRAIN.set(true);
        try {
            // Radius 2 takes the stone under the controller, bound for the stone already under the destination.
            Anchors.overworld().setBlock(to.below(2), Blocks.STONE.defaultBlockState(), 3);
            AnchorControllerBlockEntity c = rig(floor, to);
            // Widens the bubble after aim set radius 1 and before the save, so the saved rig
            // carries radius 2.
            Anchors.send(c.getBlockPos(), AnchorSettingsPayload.Action.RADIUS, 2, null);
            game.server.saveAllChunks(false, true, false);
            Anchors.launch(c);
            game.restartServer(false);
            game.tick(5);
            assertTrue(Anchors.overworld().getBlockState(floor.above(2)).is(ModAnchor.ANCHOR_NAV_UNIT.get()));
            // The stone that was there before the rig arrived survives the rollback.
            assertTrue(Anchors.overworld().getBlockState(to.below(2)).is(Blocks.STONE));
        } finally {
            ModConfigs.ANCHOR_OVERWRITE_TERRAIN.set(ModConfigs.ANCHOR_OVERWRITE_TERRAIN.getDefault());
            Anchors.clear(Anchors.overworld(), floor.above(), 2);
            Anchors.clear(Anchors.overworld(), to, 2);
        }
    }
}
