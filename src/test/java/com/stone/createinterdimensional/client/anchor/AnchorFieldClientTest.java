/*
 * Checks the anchor field that the server sends to clients and how it tints fog. It also checks
 * the /anchorfx preview. The move test rigs a controller, fills it, aims it and launches it. It
 * then keeps only the AnchorFieldPayload packets sent after launch whose centre is one of the
 * move's two ends. Each fog check posts a ComputeFogColor event for a camera at a chosen point and
 * compares the result with the grey it started from. Config changes, op status and placed blocks
 * are undone in finally blocks, so a failed assertion does not leak into other tests.
 */
package com.stone.createinterdimensional.client.anchor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.anchor.AnchorControllerBlockEntity;
import com.stone.createinterdimensional.content.anchor.Anchors;
import com.stone.createinterdimensional.content.gun.Destination;
import com.stone.createinterdimensional.network.AnchorFieldPayload;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.Actions;
import standin.Game;

/** The anchor's field on the client: sent by a move to the players near it, and previewed with /anchorfx. */
class AnchorFieldClientTest {
    private final Game game = Game.get();

    /**
     * The colour that fog() starts from, so an unchanged result equals this list exactly.
     */
    private static final List<Float> GREY = List.of(0.5f, 0.5f, 0.5f);

    /** The fog colour a frame gets with the camera at {@code at}, from a grey start. */
    private static List<Float> fog(Vec3 at) {
        // Only the camera's position is set, so any fog change comes from where the camera stands.
        // The event starts at partial tick 0 with grey, and the listeners' final colour is read
        // back.
        Camera camera = new Camera();
        camera.setPosition(at);
        ViewportEvent.ComputeFogColor event = new ViewportEvent.ComputeFogColor(camera, 0, 0.5f, 0.5f, 0.5f);
        NeoForge.EVENT_BUS.post(event);
        return List.of(event.getRed(), event.getGreen(), event.getBlue());
    }

    @Test
    void playersNearAMoveSeeItsFieldPlayersFarAwayGetNothing() {
        BlockPos floor = new BlockPos(14200, 64, 10), to = new BlockPos(14200, 70, 40);
        ServerPlayer dev = Anchors.dev(floor.offset(0, 1, -4));
        ServerPlayer far = game.join("AnchorFar");
        // This player stands 360 blocks from the destination along z, so it should get none of the
        // move's field packets.
        far.teleportTo(14200, 70, 400);
        // Shortens the anchor warm-up to half a second for this test; the finally block puts the
        // default back.
        ModConfigs.ANCHOR_WARMUP_SECONDS.set(0.5);
        try {
            AnchorControllerBlockEntity c = Anchors.rig(dev, floor, Direction.EAST);
            c.setSpeed(64);
            Anchors.fill(floor.east().above(), PortalFluid.INTERDIMENSIONAL, 8000);
            Anchors.aim(c, 1, true, new Destination(to, Level.OVERWORLD));
            // Remembers how many packets were sent before launch, so the sublist below holds only
            // the packets from this move.
            int sent = PacketDistributor.SENT.size();
            Anchors.launch(c);
            game.tick(3);
            List<Vec3> ends = List.of(floor.above(2).getCenter(), to.getCenter());
            // Only payloads centred on the origin (two blocks above the floor) or on the
            // destination are kept. The peek fails if any of them went to a player other than dev,
            // which covers the far player.
            List<AnchorFieldPayload> fields = PacketDistributor.SENT.subList(sent, PacketDistributor.SENT.size()).stream()
                    .filter(s -> s.payload() instanceof AnchorFieldPayload f && ends.contains(f.centre()))
                    .peek(s -> assertEquals(dev, s.player())).map(s -> (AnchorFieldPayload) s.payload()).toList();
            // The origin's field ends; the destination's pops.
            assertEquals(List.of(false, true), fields.stream().map(AnchorFieldPayload::destination).toList());
            // In the same order, the origin's field reports stage NONE and the destination's
            // reports POPPING.
            assertEquals(List.of(AnchorFieldPayload.NONE, AnchorFieldPayload.POPPING), fields.stream().map(AnchorFieldPayload::stage).toList());
            assertEquals(to.getCenter(), fields.get(1).centre());
            // Inside it the fog leans to the green fluid's colour; outside it, and once it has popped, it doesn't.
            List<Float> inside = fog(to.getCenter());
            // Green above 0.5 and red below 0.5 means the colour moved from grey toward green.
            assertTrue(inside.get(1) > 0.5f && inside.get(0) < 0.5f, inside.toString());
            // A camera 30 blocks east of the destination's centre gets unchanged grey.
            assertEquals(GREY, fog(to.getCenter().add(30, 0, 0)));
            // After 100 more ticks the pop is over, and the same point gives plain grey again.
            game.tick(100);
            assertEquals(GREY, fog(to.getCenter()));
        } finally {
            // Restores the config, removes the extra player and clears both ends even if an
            // assertion above failed.
            ModConfigs.ANCHOR_WARMUP_SECONDS.set(ModConfigs.ANCHOR_WARMUP_SECONDS.getDefault());
            game.leave(far);
            Anchors.clear(Anchors.overworld(), floor.above(), 2);
            Anchors.clear(Anchors.overworld(), to, 2);
        }
    }

    private static String lastChat() {
        // Reads the client player's chat; this throws if no line has been added yet.
        List<net.minecraft.network.chat.Component> lines = Minecraft.getInstance().player.chatLines;
        return lines.get(lines.size() - 1).getString();
    }

    @Test
    void anchorfxPlaysAPreviewOnTheBlockLookedAtAndStopsIt() {
        // The client set-up also adds the controller's needle to the models it loads.
        assertTrue(game.extraModels.contains(AnchorControllerRenderer.NEEDLE));
        BlockPos at = new BlockPos(14210, 65, 10);
        ServerPlayer dev = Anchors.dev(at);
        // A stone block five blocks along z from dev serves as the block looked at.
        Anchors.overworld().setBlock(at.offset(0, 1, 5), Blocks.STONE.defaultBlockState(), 3);
        // Records whether dev was already an operator, so the finally block only undoes an op this
        // test granted.
        boolean wasOp = game.server.getPlayerList().isOp(dev.getGameProfile());
        game.server.getPlayerList().op(dev.getGameProfile());
        try {
            game.tick();
            Actions.command(dev, "anchorfx play 3 green origin");
            // Radius, colour and mode come from the command; the 64 RPM is not part of the
            // command.
            assertEquals("Anchor preview: radius 3, green, origin, 64 RPM", lastChat());
            // Its warm-up grows until the field reaches the camera in front of the wall.
            Vec3 centre = at.offset(0, 1, 4).getCenter();
            // 120 ticks of warm-up growth lets the field reach that point.
            game.tick(120);
            assertTrue(fog(centre).get(1) > 0.5f);
            Actions.command(dev, "anchorfx stop");
            assertEquals("Anchor preview stopped", lastChat());
            // Stopping takes effect without a tick: fog at the same point is grey straight away.
            assertEquals(GREY, fog(centre));
            // A second stop with nothing playing gives its own message and no error.
            Actions.command(dev, "anchorfx stop");
            assertEquals("No Anchor preview is playing", lastChat());
        } finally {
            if (!wasOp) game.server.getPlayerList().deop(dev.getGameProfile());
            Anchors.overworld().removeBlock(at.offset(0, 1, 5), false);
        }
    }
}
