/*
 * Tests the Sub-Ether Barrier from three sides. A placed block's blocking level follows its speed
 * and drops when the block is stopped, overstressed or broken. Its client screen, driven by mouse
 * and key events, sets radius, mode and permissions and shows stress. BarrierRegistry's rules tie
 * the level to RPM thresholds in the config, while each barrier's mode and permissions decide
 * which way and what it stops. Configs changed here are restored in finally.
 */
package com.stone.createinterdimensional.content.barrier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.stone.createinterdimensional.client.BarrierScreen;
import com.stone.createinterdimensional.config.ClientConfigs;
import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.barrier.BarrierRegistry.Barrier;
import com.stone.createinterdimensional.content.barrier.BarrierRegistry.Direction;
import com.stone.createinterdimensional.content.barrier.BarrierRegistry.Mode;
import com.stone.createinterdimensional.content.gate.Gates;
import com.stone.createinterdimensional.registry.ModBlocks;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Actions;
import standin.Game;

/** Running a barrier, its screen, and the rules of level and mode. */
class SubEtherBarrierTest {
    /**
     * Written out in full because the imported BarrierRegistry.Direction takes the short name.
     */
    private static final net.minecraft.core.Direction UP = net.minecraft.core.Direction.UP;

    /** How strongly the barriers over the point stop the way in. */
    static int in(Vec3 point) {
        // false asks about an ordinary crossing; the emergency checks below pass true.
        return BarrierRegistry.blockingLevel(Game.get().server.overworld(), point, Direction.IN, false);
    }

    @Test
    void aTurningBarrierIsListedAtTheLevelOfItsSpeedAndLeavesWhenStoppedOverstressedOrBroken() {
        ServerLevel level = Game.get().server.overworld();
        BlockPos pos = new BlockPos(12010, 70, 880);
        // inside is 15 blocks east of the barrier and outside 25, either side of its radius of 20.
        Vec3 inside = Vec3.atCenterOf(pos).add(15, 0, 0), outside = Vec3.atCenterOf(pos).add(25, 0, 0);
        ServerPlayer player = Gates.player(level, new Vec3(12012.5, 70, 880.5));
        try {
            player.setItemInHand(InteractionHand.MAIN_HAND, ModBlocks.SUB_ETHER_BARRIER.asStack());
            Actions.useOn(player, InteractionHand.MAIN_HAND, pos, UP);
            SubEtherBarrierBlockEntity barrier = (SubEtherBarrierBlockEntity) level.getBlockEntity(pos);
            Game.get().tick();
            // Placed but not turning, it stops nothing.
            assertEquals(0, in(inside), "still");
            // A motor turns it: its level follows the speed, whichever way it turns.
            int[][] levels = {{32, 1}, {100, 2}, {-200, 3}};
            for (int[] rpm : levels) {
                barrier.setSpeed(rpm[0]);
                Game.get().tick();
                assertEquals(rpm[1], in(inside), rpm[0] + " rpm");
            }
            // 25 blocks out is past the radius, so no barrier covers it.
            assertEquals(0, in(outside));
            // On a network its stress is (4 + 0.25 per block of its radius 20) per RPM; with no source
            // to carry it the network is overstressed and the barrier drops out.
            barrier.setNetwork(pos.asLong());
            // Speed is still -200 and radius 20: 4 plus 0.25 × 20 gives 9 su per RPM, and 9 × 200
            // is 1800, so stress uses the speed's size.
            assertEquals(9 * 200, barrier.getOrCreateNetwork().getCurrentStress(), 1e-3);
            Game.get().tick();
            assertEquals(0, in(inside), "overstressed");
            // Leaving the network brings level 3 back at the same speed.
            barrier.setNetwork(null);
            Game.get().tick();
            assertEquals(3, in(inside));
            barrier.setSpeed(0);
            Game.get().tick();
            assertEquals(0, in(inside), "stopped");
            barrier.setSpeed(32);
            Game.get().tick();
            // It is started again at 32 before breaking, so the drop to 0 comes from the break
            // alone.
            Actions.breakBlock(player, pos);
            assertEquals(0, in(inside), "broken");
        } finally {
            level.removeBlock(pos, false);
        }
    }

    @Test
    void theScreenSendsRadiusModeAndTogglesAndReadsOverstress() throws InterruptedException {
        ServerLevel level = Game.get().server.overworld();
        BlockPos pos = new BlockPos(12010, 70, 920);
        // The debounce is saved and set to 0 so each click sends at once; finally restores it.
        int debounce = ClientConfigs.get(ClientConfigs.UI_DEBOUNCE_MS);
        ClientConfigs.UI_DEBOUNCE_MS.set(0);
        try {
            level.setBlock(pos, ModBlocks.SUB_ETHER_BARRIER.getDefaultState(), 3);
            SubEtherBarrierBlockEntity barrier = (SubEtherBarrierBlockEntity) level.getBlockEntity(pos);
            barrier.setSpeed(32);
            ServerPlayer player = Gates.player(level, new Vec3(12012.5, 70, 920.5));
            Actions.useOn(player, InteractionHand.MAIN_HAND, pos, UP);
            // Using the block opened BarrierScreen on the client, which this checks and keeps.
            Screen screen = assertInstanceOf(BarrierScreen.class, Minecraft.getInstance().screen);

            // The slider dragged to its middle and let go: radius 55.
            AbstractWidget slider = (AbstractWidget) screen.children().get(0);
            screen.mouseClicked(slider.getX() + 4 + 116, slider.getY() + 2, 0);
            screen.mouseReleased(slider.getX() + 4 + 116, slider.getY() + 2, 0);
            // Children 1 to 3 are clicked once each. Together they leave the mode IN and allow
            // both emergencies and gates.
            for (int button = 1; button <= 3; button++) {
                AbstractWidget w = (AbstractWidget) screen.children().get(button);
                screen.mouseClicked(w.getX() + 2, w.getY() + 2, 0);
                screen.mouseReleased(w.getX() + 2, w.getY() + 2, 0);
            }
            assertEquals(55, barrier.getRadius());
            assertEquals(Mode.IN, barrier.getMode());
            assertTrue(barrier.allowsEmergency() && barrier.allowsGates());
            // A tick for the registry to take up the new radius before it is asked.
            Game.get().tick();
            Vec3 far = Vec3.atCenterOf(pos).add(40, 0, 0);
            // 40 blocks out is inside radius 55 but would have been outside 20.
            assertEquals(1, in(far));
            assertEquals(0, BarrierRegistry.blockingLevel(level, far, Direction.OUT, false), "it only keeps things out");
            GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance(), new MultiBufferSource.BufferSource());
            screen.render(graphics, 0, 0, 0);
            // At 32 RPM and radius 55, 4 plus 0.25 × 55 gives 17.75 su per RPM, and 17.75 × 32 is
            // 568.
            assertTrue(graphics.texts.stream().anyMatch(t -> t.text().equals("Stress: 568 su (17.75 per RPM)")));
            // Overstressed, it reads so, not as stopped.
            barrier.setNetwork(pos.asLong());
            Game.get().tick();
            screen.render(graphics, 0, 0, 0);
            assertTrue(graphics.texts.stream().anyMatch(t -> t.text().equals("Off: overstressed")));
            // The slider, focused again, moves with the arrow keys.
            screen.mouseClicked(slider.getX() + 4 + 116, slider.getY() + 2, 0);
            screen.mouseReleased(slider.getX() + 4 + 116, slider.getY() + 2, 0);
            // Presses left until the radius leaves 55, at most ten times, then expects exactly one
            // step down.
            for (int i = 0; i < 10 && barrier.getRadius() == 55; i++) screen.keyPressed(InputConstants.KEY_LEFT, 0, 0);
            assertEquals(54, barrier.getRadius());
        } finally {
            ClientConfigs.UI_DEBOUNCE_MS.set(debounce);
            // Closes the screen so later tests start with none open.
            Minecraft.getInstance().setScreen(null);
            level.removeBlock(pos, false);
        }
    }

    @Test
    void theLevelComesFromTheRpmThresholdsAndTheModeDecidesWhichWayItStops() {
        ServerLevel level = Game.get().server.overworld();
        BlockPos pos = new BlockPos(12010, 70, 960);
        // Saved so the threshold change below can be undone.
        int level2 = ModConfigs.get(ModConfigs.BARRIER_LEVEL2_RPM);
        try {
            level.setBlock(pos, ModBlocks.SUB_ETHER_BARRIER.getDefaultState(), 3);
            SubEtherBarrierBlockEntity barrier = (SubEtherBarrierBlockEntity) level.getBlockEntity(pos);
            // With the config as it stands, levels step up at 1, 86 and 171 RPM: 85 is still 1 and
            // 170 still 2.
            int[][] levels = {{0, 0}, {1, 1}, {85, 1}, {86, 2}, {170, 2}, {171, 3}};
            for (int[] rpm : levels) {
                barrier.setSpeed(rpm[0]);
                // level() is read straight after setSpeed, with no tick between.
                assertEquals(rpm[1], barrier.level(), rpm[0] + " rpm");
            }
            // Lowering the level-2 threshold to 40 puts 50 RPM at level 2.
            ModConfigs.BARRIER_LEVEL2_RPM.set(40);
            barrier.setSpeed(50);
            assertEquals(2, barrier.level());
            // The block goes now; the rest works on registry entries alone.
            level.removeBlock(pos, false);

            // Which way a barrier stops depends on its mode; emergencies pass only where allowed,
            // and the strongest barrier that stops them decides.
            Vec3 point = Vec3.atCenterOf(pos);
            long now = Game.get().server.getTickCount();
            BlockPos low = pos.east(), high = pos.above(2);
            // Level 1, radius 10, mode IN, one block east, with both flags true.
            BarrierRegistry.refresh(Level.OVERWORLD, new Barrier(low, 10, 1, Mode.IN, true, true), now);
            assertEquals(1, in(point));
            // Mode IN stops only inward crossings.
            assertEquals(0, BarrierRegistry.blockingLevel(level, point, Direction.OUT, false));
            // An emergency crossing passes, since this barrier allows it.
            assertEquals(0, BarrierRegistry.blockingLevel(level, point, Direction.IN, true));
            assertTrue(BarrierRegistry.gateNetworkAllowed(level, pos));
            // Level 2, radius 10, mode OUT, two blocks up, allowing neither emergencies nor gates.
            BarrierRegistry.refresh(Level.OVERWORLD, new Barrier(high, 10, 2, Mode.OUT, false, false), now);
            // Outward, even an emergency is stopped, at the stronger barrier's level 2.
            assertEquals(2, BarrierRegistry.blockingLevel(level, point, Direction.OUT, true));
            // Inward, only the first barrier applies.
            assertEquals(1, BarrierRegistry.blockingLevel(level, point, Direction.IN, false));
            // One barrier that forbids gates closes the gate network at pos.
            assertFalse(BarrierRegistry.gateNetworkAllowed(level, pos));
            // An anchor is stopped when its sphere reaches a barrier block, or a barrier covers its centre.
            assertTrue(BarrierRegistry.blocksAnchor(level, point.add(0, 0, 15), 15));
            // A centre 9 blocks off lies within the barriers' radius 10, so even a radius-1 anchor
            // is stopped.
            assertTrue(BarrierRegistry.blocksAnchor(level, point.add(0, 0, 9), 1));
            // A centre 15 blocks off is outside radius 10, and a radius-3 sphere does not reach
            // the blocks.
            assertFalse(BarrierRegistry.blocksAnchor(level, point.add(0, 0, 15), 3));
        } finally {
            ModConfigs.BARRIER_LEVEL2_RPM.set(level2);
            // These entries were made directly, with no block, so each is removed by its position.
            BarrierRegistry.remove(Level.OVERWORLD, pos.east());
            BarrierRegistry.remove(Level.OVERWORLD, pos.above(2));
            level.removeBlock(pos, false);
        }
    }
}
