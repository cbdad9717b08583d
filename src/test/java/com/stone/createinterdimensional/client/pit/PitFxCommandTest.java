/*
 * Checks the /pitfx command and the timeline that PitMath.preview gives a preview. stand() puts
 * the player on a stone floor looking straight up or down. say() runs a command and collects the
 * chat it produced. drawn() posts one render-stage event and records each box the frustum is asked
 * about, which is how the tests count previews. The tests check where previews are placed, the cap
 * of 16, clearing, ageing out, a level change, the refusal for non-operators, and worked timeline
 * values.
 */
package com.stone.createinterdimensional.client.pit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Actions;
import standin.Game;

/** {@code /pitfx}: previews added where the player looks, capped, cleared, aged out; and their timeline. */
class PitFxCommandTest {
    private final Game game = Game.get();
    private final ServerPlayer player = game.player();
    private final BlockPos floor = new BlockPos(15100, 70, 100);
    /**
     * The player's starting rotation, saved so tidy() can put it back after each test.
     */
    private final float yRot = player.getYRot(), xRot = player.getXRot();

    /**
     * Revokes op, removes the floor block, restores the rotation and moves the player back above
     * the floor. The final tick applies these before the next test.
     */
    @AfterEach
    void tidy() {
        game.server.getPlayerList().deop(player.getGameProfile());
        player.level().setBlock(floor, Blocks.AIR.defaultBlockState(), 3);
        player.setYRot(yRot);
        player.setXRot(xRot);
        Actions.stepTo(player, new Vec3(15100.5, 80, 100.5));
        game.tick();
    }

    /** Stands the player on the floor block looking straight down, or up at the sky. */
    private void stand(boolean lookDown) {
        // Places the stone floor, stands the player on top of it and sets pitch 90 to look
        // straight down or -90 to look up. The tick applies the new stance.
        player.level().setBlock(floor, Blocks.STONE.defaultBlockState(), 3);
        Actions.stepTo(player, Vec3.atBottomCenterOf(floor.above()));
        player.setYRot(180);
        player.setXRot(lookDown ? 90 : -90);
        game.tick();
    }

    /** Runs a command and returns the chat lines it gave the client's player. */
    private List<String> say(String command) {
        // Clears the client's chat first, so only this command's lines are returned. Lines on the
        // server player are collected as well and then cleared.
        var lines = Minecraft.getInstance().player.chatLines;
        lines.clear();
        Actions.command(player, command);
        List<String> said = new ArrayList<>();
        lines.forEach(c -> said.add(c.getString()));
        player.chatLines.forEach(c -> said.add(c.getString()));
        player.chatLines.clear();
        return said;
    }

    /** The pits a frame would draw, by the boxes it asks the frustum about (answered "not visible"). */
    private List<AABB> drawn() {
        List<AABB> asked = new ArrayList<>();
        Frustum frustum = new Frustum(new Matrix4f(), new Matrix4f()) {
            @Override public boolean isVisible(AABB box) { asked.add(box); return false; }
        };
        Camera camera = new Camera();
        camera.setPosition(player.getEyePosition());
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
                new PoseStack(), camera, DeltaTracker.ZERO, frustum));
        return asked;
    }

    @Test
    void anOperatorPlaysPreviewsWhereTheyLookAndClearsThem() {
        // Opped first, because a non-operator gets no preview.
        game.server.getPlayerList().op(player.getGameProfile());
        stand(true);
        // Clears any previews left by earlier tests before counting.
        say("pitfx clear");
        assertEquals(List.of("Pit preview: down, green (60 s)"), say("pitfx down green"));
        // Drawn on the air block above the looked-at face.
        List<AABB> boxes = drawn();
        assertEquals(1, boxes.size());
        // Looking down at the floor, the preview's box is centred on the air block above it.
        assertEquals(Vec3.atCenterOf(floor.above()), boxes.get(0).getCenter());
        assertEquals(List.of("Pit preview: up, purple, replaying (60 s)"), say("pitfx up purple replay"));
        // Twenty more previews on top of the two already added still give only 16 drawn, and clear
        // reports removing 16.
        for (int i = 0; i < 20; i++) say("pitfx up blue");
        assertEquals(16, drawn().size());
        assertEquals(List.of("Removed 16 pit preview(s)"), say("pitfx clear"));
        assertEquals(List.of("No pit previews to remove"), say("pitfx clear"));

        // Nothing in sight: the refusal, and no preview.
        player.setXRot(-90);
        game.tick();
        assertEquals(List.of("Look at a block (within 128 blocks) first"), say("pitfx down blue"));
        assertTrue(drawn().isEmpty());
    }

    @Test
    void previewsEndWithTheirLifetimeOrALevelChange() {
        game.server.getPlayerList().op(player.getGameProfile());
        stand(true);
        say("pitfx clear");
        say("pitfx down green");
        // A preview lasts PitMath.PREVIEW_TICKS. Two ticks before the end it is still drawn, and
        // two ticks later it is gone.
        game.tick(PitMath.PREVIEW_TICKS - 2);
        assertEquals(1, drawn().size());
        game.tick(2);
        assertTrue(drawn().isEmpty());

        say("pitfx down green");
        // Going to the nether and back ends the preview, even though its lifetime had not run out.
        ServerLevel nether = game.server.getLevel(Level.NETHER);
        player.teleportTo(nether, 15100.5, 80, 100.5, 0, 0);
        game.tick();
        player.teleportTo(game.server.overworld(), 15100.5, 71, 100.5, 180, 90);
        game.tick();
        assertEquals(List.of("No pit previews to remove"), say("pitfx clear"));
    }

    @Test
    void aPlayerWhoIsNotAnOperatorIsRefused() {
        // Without op the command is treated as unknown: exactly one chat line, and nothing drawn.
        game.server.getPlayerList().deop(player.getGameProfile());
        stand(true);
        List<String> said = say("pitfx down green");
        assertEquals(1, said.size(), said.toString());
        assertTrue(said.get(0).toLowerCase().contains("unknown"), said.toString());
        assertTrue(drawn().isEmpty());
    }

    /** The preview timeline: a one-shot opens over 48 ticks, holds, closes over its last 48; a replay cycles. */
    @Test
    void thePreviewOpensHoldsAndCloses() {
        // The three entries are openness (0 to 48), ticks since fully open (t - 48) and a closing
        // flag. At t = 1176 a one-shot is closing with 1200 - 1176 = 24 left; at 1200 or below 0
        // it returns -1.
        assertArrayEquals(new double[] {0, -48, 0}, PitMath.preview(0, false));
        assertArrayEquals(new double[] {24, -24, 0}, PitMath.preview(24, false));
        assertArrayEquals(new double[] {48, 552, 0}, PitMath.preview(600, false));
        assertArrayEquals(new double[] {24, 1128, 1}, PitMath.preview(1176, false));
        assertEquals(-1, PitMath.preview(1200, false)[0]);
        assertEquals(-1, PitMath.preview(-1, false)[0]);
        // Replay: open 0-48, held to 128, closing to 176, shut to 200, then again.
        assertArrayEquals(new double[] {10, -38, 0}, PitMath.preview(10, true));
        assertArrayEquals(new double[] {48, 79, 0}, PitMath.preview(127, true));
        assertArrayEquals(new double[] {48, 80, 1}, PitMath.preview(128, true));
        assertArrayEquals(new double[] {16, 112, 1}, PitMath.preview(160, true));
        assertEquals(-1, PitMath.preview(190, true)[0]);
        assertArrayEquals(new double[] {5, -43, 0}, PitMath.preview(205, true));
        assertEquals(-1, PitMath.preview(1205, true)[0]);
    }
}
