package com.stone.createinterdimensional.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stone.createinterdimensional.client.pit.PitPassageClient;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.gate.GatePortalEntity;
import com.stone.createinterdimensional.content.portal.PortalEntity;
import com.stone.createinterdimensional.content.portal.PortalManager;
import com.stone.createinterdimensional.content.portal.PortalPlacement;
import com.stone.createinterdimensional.network.PitArrivalPayload;
import com.stone.createinterdimensional.network.PortalFlashPayload;
import com.stone.createinterdimensional.network.StartFadePayload;
import com.stone.createinterdimensional.registry.ModEntities;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.Actions;
import standin.Game;

/** The full-screen portal overlay: fades, flashes, a gun crossing, pit arrivals, and logging out. */
class PortalClientEventsTest {
    private static final int RED = 0xC03020;
    private final Game game = Game.get();
    private ServerPlayer player = game.player();

    /** The overlay one frame draws, as 0xAARRGGBB; 0 when it draws none. */
    private static int overlay() {
        GuiGraphics g = new GuiGraphics(Minecraft.getInstance(), new MultiBufferSource.BufferSource());
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(g, DeltaTracker.ZERO));
        List<GuiGraphics.Fill> fills = g.fills;
        return fills.isEmpty() ? 0 : fills.get(fills.size() - 1).color();
    }

    private static int alpha(int argb) {
        return argb >>> 24;
    }

    /** Lets any overlay and cooldown left from before run out, so each test starts from none. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 30 && (overlay() != 0 || PortalClientEvents.onCooldown()); i++) {
            Thread.sleep(100);
            game.tick();
        }
        assertEquals(0, overlay());
    }

    @Test
    void fadesFlashesAndAGunCrossingDriveTheOverlayAndLoggingOutClearsIt() throws InterruptedException {
        settle();
        // The server starts a fade: it rises from nothing in the colour sent.
        PacketDistributor.sendToPlayer(player, new StartFadePayload(RED));
        Thread.sleep(40);
        int fade = overlay();
        assertEquals(RED, fade & 0xFFFFFF);
        assertTrue(alpha(fade) < 128, "fade-in starts low: " + alpha(fade));

        // A gun crossing: the client holds the overlay in the portal's colour and asks to travel; the
        // server carries the player to the exit and the answer starts the fade-out and the cooldown.
        Vec3 bottom = new Vec3(15400.5, 70, 400.5);
        PortalManager.open(player, game.server.overworld(), PortalPlacement.Spot.upright(bottom, Direction.NORTH),
                game.server.overworld(), PortalPlacement.Spot.upright(bottom.add(0, 0, 30), Direction.NORTH),
                PortalFluid.INTRADIMENSIONAL);
        try {
            PortalEntity entry = game.server.overworld().getEntitiesOfClass(PortalEntity.class,
                    new AABB(bottom, bottom).inflate(2)).get(0);
            Actions.stepTo(player, bottom.add(0, 0, 0.35));
            game.tick();
            // PortalVisuals calls this when the client sees its player pass (the stand-in doesn't tick client copies).
            PortalClientEvents.passGun(entry.getId(), 1);
            int held = overlay();
            assertEquals(0xFF000000 | PortalFluid.INTRADIMENSIONAL.color(), held);
            assertFalse(PortalClientEvents.onCooldown());
            game.tick(2);
            assertTrue(player.position().distanceTo(bottom.add(0, 0, 30)) < 3, "carried to the exit: " + player.position());
            assertTrue(PortalClientEvents.onCooldown());
            Thread.sleep(50);
            int out = overlay();
            assertTrue(alpha(out) < 255 && alpha(out) > 150, "fading out: " + alpha(out));
        } finally {
            PortalManager.close(game.server, player.getUUID());
        }

        // A gate's flash starts at full strength.
        PacketDistributor.sendToPlayer(player, new PortalFlashPayload(RED));
        assertTrue(alpha(overlay()) > 240);

        // A pit arrival for this player flashes in the pit's colour; one for a portal the client
        // hasn't got yet is kept until it turns up.
        GatePortalEntity early = ModEntities.GATE_PORTAL.get().create(Minecraft.getInstance().level);
        early.setId(-15001);
        PacketDistributor.sendToPlayer(player, new PitArrivalPayload(-15001, player.getUUID(), 0x2040E0));
        assertEquals(0x2040E0, overlay() & 0xFFFFFF);
        PitPassageClient.tick(early);
        assertTrue(early.pitArrivals().contains(player.getUUID()));

        // Logging out drops the overlay and the kept arrivals.
        PacketDistributor.sendToPlayer(player, new StartFadePayload(RED));
        PacketDistributor.sendToPlayer(player, new PitArrivalPayload(-15002, player.getUUID(), RED));
        game.leave(player);
        player = game.player();
        assertEquals(0, overlay());
        GatePortalEntity late = ModEntities.GATE_PORTAL.get().create(Minecraft.getInstance().level);
        late.setId(-15002);
        PitPassageClient.tick(late);
        assertFalse(late.pitArrivals().contains(player.getUUID()));
    }

    /** The phase timings: 250 ms in, held until a transit or 1750 ms, 500 ms out; a flash starts 1000 ms of cooldown. */
    @Test
    void theOverlayPhaseTimings() throws InterruptedException {
        settle();
        PacketDistributor.sendToPlayer(player, new StartFadePayload(RED));
        Thread.sleep(125);
        int half = alpha(overlay());
        assertTrue(half > 90 && half < 200, "half-way in: " + half);
        Thread.sleep(150);
        assertEquals(255, alpha(overlay()));
        // Held, until the client tick gives up on the transit at 1750 ms.
        Thread.sleep(1250);
        game.tick();
        assertEquals(255, alpha(overlay()));
        Thread.sleep(300);
        game.tick();
        Thread.sleep(100);
        int out = alpha(overlay());
        assertTrue(out > 128 && out < 255, "forced out: " + out);
        Thread.sleep(420);
        assertEquals(0, overlay());

        // A flash: full at once, gone after 500 ms, the re-entry cooldown for 1000 ms.
        PacketDistributor.sendToPlayer(player, new PortalFlashPayload(RED));
        assertTrue(alpha(overlay()) > 240);
        assertTrue(PortalClientEvents.onCooldown());
        Thread.sleep(520);
        assertEquals(0, overlay());
        assertTrue(PortalClientEvents.onCooldown());
        Thread.sleep(500);
        assertFalse(PortalClientEvents.onCooldown());
    }
}
