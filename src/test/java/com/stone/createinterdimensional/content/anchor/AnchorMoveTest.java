/*
 * Moves a real anchor in the running game. Each test builds a rig at its own spot, sets its speed,
 * fills its tank, aims it and sends START, then ticks until it moves or its checks report. The
 * first test follows a move and a Return; the second walks through each problem the checks report,
 * changing blocks and config between calls to problems; the third checks where a safe landing
 * settles. Each finally block clears the built areas so later tests start on empty ground.
 */
package com.stone.createinterdimensional.content.anchor;

import static com.stone.createinterdimensional.content.anchor.AnchorChecks.Problem.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.stone.createinterdimensional.config.ClientConfigs;
import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.gun.Destination;
import com.stone.createinterdimensional.network.AnchorSettingsPayload.Action;
import com.stone.createinterdimensional.registry.ModAnchor;
import com.stone.createinterdimensional.registry.ModBlocks;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Actions;
import standin.Game;

/** Charging an anchor and moving its bubble; the moves it refuses. */
class AnchorMoveTest {
    /**
     * Game.get() runs as each test instance is built, before the BeforeEach setup.
     */
    private final Game game = Game.get();

    @BeforeEach
    void quickWarmup() {
        // Half a second of warmup lets a move finish inside the 60-tick loops below.
        ModConfigs.ANCHOR_WARMUP_SECONDS.set(0.5);
        // A zero debounce lets clicks on the anchor screen take effect at once.
        ClientConfigs.UI_DEBOUNCE_MS.set(0);
    }

    @AfterEach
    void restore() {
        ModConfigs.ANCHOR_WARMUP_SECONDS.set(ModConfigs.ANCHOR_WARMUP_SECONDS.getDefault());
        ClientConfigs.UI_DEBOUNCE_MS.set(ClientConfigs.UI_DEBOUNCE_MS.getDefault());
        Minecraft.getInstance().setScreen(null);
    }

    @Test
    void aTurningFilledAnchorMovesItsBubbleThereAndReturnTakesItBack() {
        ServerLevel level = Anchors.overworld();
        // nav is where the rig's nav unit sits, two blocks above the floor, with the controller
        // below it; to is where the nav unit should land.
        BlockPos floor = new BlockPos(14100, 64, 10), nav = floor.above(2), to = new BlockPos(14100, 70, 40);
        ServerPlayer dev = Anchors.dev(floor.offset(0, 1, -4));
        try {
            AnchorControllerBlockEntity c = Anchors.rig(dev, floor, Direction.EAST);
            AnchorTankBlockEntity tank = (AnchorTankBlockEntity) level.getBlockEntity(floor.east().above());
            // A chest beside the nav unit, holding three diamonds in slot 4, shows that block
            // entities and their contents travel with the bubble.
            level.setBlock(nav.west(), Blocks.CHEST.defaultBlockState(), 3);
            ((ChestBlockEntity) level.getBlockEntity(nav.west())).setItem(4, new ItemStack(Items.DIAMOND, 3));
            Pig pig = EntityType.PIG.create(level);
            // The pig and the player both stand inside the radius-1 bubble, so the move should
            // carry them.
            pig.moveTo(nav.getX() + 0.5, nav.getY(), nav.getZ() - 0.5);
            level.addFreshEntity(pig);
            dev.teleportTo(nav.getX() + 0.5, nav.getY(), nav.getZ() + 1.5);

            c.setSpeed(64);
            Anchors.fill(tank.getBlockPos(), PortalFluid.INTERDIMENSIONAL, 8000);
            Anchors.aim(c, 1, true, new Destination(to, Level.OVERWORLD));
            Anchors.send(c.getBlockPos(), Action.START, 0, null);
            int before = 0;
            // The loop stops on the tick that removes the controller, which is when it moves;
            // before holds the tank level just ahead of that tick, so the difference is what the
            // move drew.
            for (int i = 0; i < 60 && !c.isRemoved(); i++) {
                before = tank.groupTank().getFluidAmount();
                game.tick();
            }
            // radius 1, under 200 blocks: 2051 mB from the tank left outside the bubble.
            assertEquals(before - 2051, tank.groupTank().getFluidAmount());
            // The extra tick lets the move settle before the destination is inspected.
            game.tick();

            for (BlockPos p : List.of(nav, nav.below(), nav.west())) assertTrue(level.getBlockState(p).isAir(), p + " left behind");
            assertTrue(level.getBlockState(to).is(ModAnchor.ANCHOR_NAV_UNIT.get()));
            AnchorControllerBlockEntity moved = (AnchorControllerBlockEntity) level.getBlockEntity(to.below());
            assertEquals(dev.getUUID(), moved.owner());
            AnchorHistory.Entry entry = moved.history().get(0);
            assertEquals(List.of(nav, to, 1, "Dev"), List.of(entry.origin(), entry.landing(), entry.radius(), entry.playerName()));
            assertEquals(3, ((ChestBlockEntity) level.getBlockEntity(to.west())).getItem(4).getCount());
            // The original pig is removed and one pig stands near the destination, so entities
            // arrive as new ones.
            assertTrue(pig.isRemoved());
            assertEquals(1, level.getEntitiesOfClass(Pig.class, new AABB(to).inflate(2)).size());
            // The player keeps the same offset from the nav unit, 0.5, 0, 1.5, before and after
            // the move.
            assertEquals(new Vec3(to.getX() + 0.5, to.getY(), to.getZ() + 1.5), dev.position());

            // Return and Start on its screen: back into the crater, exactly, with a tank added there.
            Anchors.place(dev, ModAnchor.ANCHOR_TANK.get(), to.below(), Direction.EAST);
            Anchors.fill(to.below().east(), PortalFluid.INTERDIMENSIONAL, 8000);
            moved.setSpeed(64);
            // Using the controller opens its screen; Return then aims back at the origin and Start
            // begins the move.
            Actions.useOn(dev, InteractionHand.MAIN_HAND, moved.getBlockPos(), Direction.NORTH);
            Screen screen = Minecraft.getInstance().screen;
            Anchors.click(screen, Anchors.widget(screen, "Return"), 1);
            Anchors.click(screen, Anchors.widget(screen, "Start"), 1);
            for (int i = 0; i < 60 && !moved.isRemoved(); i++) game.tick();
            game.tick();
            assertTrue(level.getBlockState(nav).is(ModAnchor.ANCHOR_NAV_UNIT.get()));
            // History travels with the anchor, so the return adds a second entry to the first.
            assertEquals(2, ((AnchorControllerBlockEntity) level.getBlockEntity(nav.below())).history().size());
        } finally {
            // These lines run even when an assertion fails, so the built blocks are not left
            // behind for later tests.
            Anchors.clear(level, floor.above(), 3);
            Anchors.clear(level, to, 3);
        }
    }

    @Test
    void eachProblemTheChecksFindRefusesTheMoveAndAClaimIsAskedOnlyOnTheFinalCheck() {
        ServerLevel level = Anchors.overworld();
        BlockPos floor = new BlockPos(14120, 64, 10), nav = floor.above(2), to = new BlockPos(14120, 66, 70);
        ServerPlayer dev = Anchors.dev(floor.offset(0, 1, -4));
        // Cancels every block break, as a land claim would.
        Consumer<BlockEvent.BreakEvent> claim = e -> e.setCanceled(true);
        try {
            AnchorControllerBlockEntity c = Anchors.rig(dev, floor, Direction.EAST);
            c.setSpeed(64);
            Anchors.fill(floor.east().above(), PortalFluid.INTRADIMENSIONAL, 8000);
            // Aimed with no destination, so the first check can only report NO_DESTINATION.
            Anchors.aim(c, 1, true, null);
            Anchors.send(c.getBlockPos(), Action.START, 0, null);
            // Twenty-one ticks give the armed anchor time for its first check; the third test
            // waits the same before reading the landing.
            game.tick(21);
            assertEquals(List.of(NO_DESTINATION), c.checks().problems());
            // A spot only two blocks east still overlaps the anchor's own bubble.
            assertEquals(List.of(OVERLAP), problems(c, nav.east(2), Level.OVERWORLD));

            level.setBlock(to, Blocks.STONE.defaultBlockState(), 3);
            level.setBlock(to.below(), Blocks.STONE.defaultBlockState(), 3);
            assertEquals(List.of(CONFLICTS), problems(c, to, Level.OVERWORLD));
            // Both stone blocks are reported, the lower one first.
            assertEquals(List.of(to.below(), to), c.checks().conflicts());
            // Overwriting terrain: stone gives way, but a chest where the bubble is empty doesn't.
            ModConfigs.ANCHOR_OVERWRITE_TERRAIN.set(true);
            level.setBlock(to.west(), Blocks.CHEST.defaultBlockState(), 3);
            assertEquals(List.of(CONFLICTS), problems(c, to, Level.OVERWORLD));
            assertEquals(List.of(to.west()), c.checks().conflicts());
            // All conflicts are counted, the first six listed.
            AnchorChecks.forEachCell(1, (dx, dy, dz) -> level.setBlock(to.offset(dx, dy, dz), Blocks.CHEST.defaultBlockState(), 3));
            problems(c, to, Level.OVERWORLD);
            assertEquals(List.of(7, AnchorChecks.LISTED_CONFLICTS), List.of(c.checks().conflictCount(), c.checks().conflicts().size()));
            // The config and blocks are put back before the next cases, so those see an empty
            // destination again.
            ModConfigs.ANCHOR_OVERWRITE_TERRAIN.set(ModConfigs.ANCHOR_OVERWRITE_TERRAIN.getDefault());
            Anchors.clear(level, to, 1);

            // y 319 is the top buildable layer of the vanilla overworld, so the bubble does not
            // fit there.
            assertEquals(List.of(OUT_OF_WORLD), problems(c, to.atY(319), Level.OVERWORLD));
            assertEquals(List.of(BLUE_CROSS_DIMENSION), problems(c, to, Level.NETHER));
            // A refused cross-dimension trip shows as the cost sentinel rather than as a fluid
            // amount.
            assertEquals(AnchorControllerBlockEntity.COST_NOT_ALLOWED, c.required());
            // Anchors turned off and the nether blacklisted: the armed anchor's next check, 100 ticks on, finds both.
            ModConfigs.ANCHOR_ENABLED.set(false);
            ModConfigs.DIMENSIONS_BLACKLIST.set(List.of("minecraft:the_nether"));
            game.tick(100);
            // Both problems are reported together, DISABLED before BAD_DIMENSION.
            assertEquals(List.of(DISABLED, BAD_DIMENSION), c.checks().problems());
            ModConfigs.DIMENSIONS_BLACKLIST.set(ModConfigs.DIMENSIONS_BLACKLIST.getDefault());
            ModConfigs.ANCHOR_ENABLED.set(true);

            // A claim refusing the breaking at home: the previews pass, the final check before the move refuses.
            NeoForge.EVENT_BUS.addListener(claim);
            Anchors.send(c.getBlockPos(), Action.DESTINATION, 0, new Destination(to, Level.OVERWORLD));
            // Waits up to 60 ticks for a failure; with the short warmup the final check before the
            // move comes within that time.
            for (int i = 0; i < 60 && c.failure() == AnchorControllerBlockEntity.Failure.NONE; i++) game.tick();
            assertEquals(AnchorControllerBlockEntity.Failure.CHECKS, c.failure());
            assertEquals(List.of(PROTECTED), c.checks().problems());

            // A turning barrier 15 blocks past the destination, then one beside the anchor.
            Anchors.send(c.getBlockPos(), Action.START, 0, null);
            BlockPos far = to.offset(0, 0, 15), near = floor.offset(3, 1, 0);
            for (BlockPos b : List.of(far, near)) {
                level.setBlock(b, ModBlocks.SUB_ETHER_BARRIER.getDefaultState(), 3);
                ((KineticBlockEntity) level.getBlockEntity(b)).setSpeed(32);
            }
            game.tick();
            assertEquals(List.of(BARRIER_ORIGIN, BARRIER_DESTINATION), problems(c, to.east(3), Level.OVERWORLD));
            // Refused by the barriers, the anchor stays FILLING rather than moving.
            assertEquals(AnchorControllerBlockEntity.Phase.FILLING, c.phase());
        } finally {
            NeoForge.EVENT_BUS.unregister(claim);
            ModConfigs.ANCHOR_ENABLED.set(true);
            ModConfigs.ANCHOR_OVERWRITE_TERRAIN.set(ModConfigs.ANCHOR_OVERWRITE_TERRAIN.getDefault());
            ModConfigs.DIMENSIONS_BLACKLIST.set(ModConfigs.DIMENSIONS_BLACKLIST.getDefault());
            Anchors.clear(level, floor.above(), 3);
            // Radius 16 reaches the barrier placed 15 blocks past the destination.
            Anchors.clear(level, to, 16);
        }
    }

    @Test
    void safeLandingSettlesFlushOnTheGroundNearTheTypedSpot() {
        ServerLevel level = Anchors.overworld();
        BlockPos floor = new BlockPos(14140, 64, 10), typed = new BlockPos(14140, 95, 60);
        ServerPlayer dev = Anchors.dev(floor.offset(0, 1, -4));
        try {
            // An 11 by 11 stone pad under the rig.
            for (BlockPos p : BlockPos.betweenClosed(floor.offset(-5, 0, -5), floor.offset(5, 0, 5))) level.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
            // A 17 by 17 stone floor at y 80, fifteen below the typed y 95, is the ground the
            // bubble should come down to.
            for (BlockPos p : BlockPos.betweenClosed(typed.offset(-8, -15, -8), typed.offset(8, -15, 8))) level.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
            // An invisible barrier block on the ground at the typed column keeps the bubble off it.
            level.setBlock(typed.below(14), Blocks.BARRIER.defaultBlockState(), 3);
            AnchorControllerBlockEntity c = Anchors.rig(dev, floor, Direction.EAST);
            c.setSpeed(64);
            Anchors.fill(floor.east().above(), PortalFluid.INTERDIMENSIONAL, 8000);
            Anchors.aim(c, 1, false, new Destination(typed, Level.OVERWORLD));
            Anchors.send(c.getBlockPos(), Action.START, 0, null);
            game.tick(21);
            // The ground top is y 80 and the barrier fills y 81 at x 14140, so the landing is four
            // blocks west at 14136, with the controller at y 81 and the nav unit at y 82.
            BlockPos landing = new BlockPos(14136, 82, 60);
            assertEquals(landing, c.landing());
            // A zero gap means the controller rests directly on the stone.
            assertEquals(0, c.footGap());
            for (int i = 0; i < 40 && !c.isRemoved(); i++) game.tick();
            game.tick();
            assertTrue(level.getBlockState(landing).is(ModAnchor.ANCHOR_NAV_UNIT.get()));
            assertTrue(level.getBlockState(landing.below()).is(ModAnchor.ANCHOR_CONTROLLER.get()));
            assertTrue(level.getBlockState(landing.below(2)).is(Blocks.STONE));
        } finally {
            Anchors.clear(level, floor.above(), 5);
            // Centred ten below the typed spot with radius 9, this clearing reaches down to the
            // floor at y 80 and takes in the barrier.
            Anchors.clear(level, typed.below(10), 9);
        }
    }

    /** The destination set as the screen sends it; what the armed anchor finds wrong on its next check. */
    private List<AnchorChecks.Problem> problems(AnchorControllerBlockEntity c, BlockPos to, ResourceKey<Level> dimension) {
        // Two ticks let the resent destination be checked before the problems are read.
        Anchors.send(c.getBlockPos(), Action.DESTINATION, 0, new Destination(to, dimension));
        game.tick(2);
        return c.checks().problems();
    }
}
