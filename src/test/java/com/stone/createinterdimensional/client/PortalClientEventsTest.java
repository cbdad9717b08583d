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
import java.util.function.LongToIntFunction;

import net.minecraft.Util;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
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
        // Posting the Post event makes the overlay draw into this GuiGraphics.
        GuiGraphics g = new GuiGraphics(Minecraft.getInstance(), new MultiBufferSource.BufferSource());
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(g, DeltaTracker.ZERO));
        List<GuiGraphics.Fill> fills = g.fills;
        // The last fill is the one drawn on top. Its colour carries the alpha in the high byte.
        return fills.isEmpty() ? 0 : fills.get(fills.size() - 1).color();
    }

    private static int alpha(int argb) {
        // Unsigned shift, so an alpha of 0xFF reads 255 and not -1.
        return argb >>> 24;
    }

    /** The fade-in's alpha {@code dt} ms after it began, as the overlay works it out: up over 250 ms. */
    private static int fadeIn(long dt) {
        // For example, dt 125 gives 0.5 × 255 = 127.5, which rounds to 128. A negative dt clamps
        // to 0.
        return Math.round(Mth.clamp(dt / 250f, 0f, 1f) * 255f);
    }

    /** The fade-out's alpha {@code dt} ms after it began from full: down over 500 ms. */
    private static int fadeOut(long dt) {
        // For example, dt 100 gives 0.8 × 255 = 204. From 500 ms on, the result is 0.
        return dt >= 500 ? 0 : Math.round((1f - dt / 500f) * 255f);
    }

    /**
     * The overlay one frame draws, its alpha checked against the phase's {@code alpha} for the least and the most
     * time that can have passed since the phase began, somewhere between {@code from} and {@code to}.
     */
    private static int overlaySince(long from, long to, LongToIntFunction alpha) {
        long before = Util.getMillis();
        int argb = overlay();
        long after = Util.getMillis();
        // The phase began between from and to, so the least time passed is before - to and the
        // most is after - from. Taking the min and max of their alphas works for a rising and for
        // a falling curve alike.
        int a = alpha.applyAsInt(before - to), b = alpha.applyAsInt(after - from);
        assertTrue(alpha(argb) >= Math.min(a, b) && alpha(argb) <= Math.max(a, b), alpha(argb) + " not within " + a + ".." + b);
        return argb;
    }

    /** The re-entry cooldown begun between {@code from} and {@code to}: on while surely under 1000 ms, off once surely past. */
    private static void checkCooldown(long from, long to) {
        long before = Util.getMillis();
        boolean on = PortalClientEvents.onCooldown();
        long after = Util.getMillis();
        // Asserts only where the answer is certain. Readings near the 1000 ms mark may go either
        // way and pass unchecked.
        if (after < from + 1000) assertTrue(on, "cooldown on");
        if (before >= to + 1000) assertFalse(on, "cooldown over");
    }

    /** Lets any overlay and cooldown left from before run out, so each test starts from none. */
    private void settle() throws InterruptedException {
        // At most 30 rounds of 100 ms, about 3 s. That covers a 1750 ms hold, a 500 ms fade-out
        // and the 1000 ms cooldown. Each round ticks the game so the client timers advance.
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
        long sent = Util.getMillis();
        PacketDistributor.sendToPlayer(player, new StartFadePayload(RED));
        long begun = Util.getMillis();
        // 40 ms into the rise the alpha is about 41, so the fill exists and its colour can be
        // read.
        Thread.sleep(40);
        // Masks off the alpha to compare only the colour sent.
        assertEquals(RED, overlaySince(sent, begun, PortalClientEventsTest::fadeIn) & 0xFFFFFF);

        // A gun crossing: the client holds the overlay in the portal's colour and asks to travel; the
        // server carries the player to the exit and the answer starts the fade-out and the cooldown.
        Vec3 bottom = new Vec3(15400.5, 70, 400.5);
        // An intra-dimensional pair of portals, the exit 30 blocks along z from the entry.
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
            // While the gun crosses, the overlay is held fully opaque in the fluid's colour, and
            // not in the fade's colour.
            assertEquals(0xFF000000 | PortalFluid.INTRADIMENSIONAL.color(), held);
            assertFalse(PortalClientEvents.onCooldown());
            long asked = Util.getMillis();
            // The travel request and the server's answer each need a tick.
            game.tick(2);
            long answered = Util.getMillis();
            assertTrue(player.position().distanceTo(bottom.add(0, 0, 30)) < 3, "carried to the exit: " + player.position());
            checkCooldown(asked, answered);
            Thread.sleep(50);
            overlaySince(asked, answered, PortalClientEventsTest::fadeOut);
        } finally {
            // Closed in finally so a failed assertion leaves no portal for later tests.
            PortalManager.close(game.server, player.getUUID());
        }

        // A gate's flash starts at full strength.
        long flashed = Util.getMillis();
        PacketDistributor.sendToPlayer(player, new PortalFlashPayload(RED));
        // A flash starts at full strength, so it follows the fade-out curve from 0 ms.
        overlaySince(flashed, Util.getMillis(), PortalClientEventsTest::fadeOut);

        // A pit arrival for this player flashes in the pit's colour; one for a portal the client
        // hasn't got yet is kept until it turns up.
        GatePortalEntity early = ModEntities.GATE_PORTAL.get().create(Minecraft.getInstance().level);
        // The entity is never added to the level. It reaches the client code only through
        // PitPassageClient.tick below.
        early.setId(-15001);
        long arrived = Util.getMillis();
        PacketDistributor.sendToPlayer(player, new PitArrivalPayload(-15001, player.getUUID(), 0x2040E0));
        int pit = overlaySince(arrived, Util.getMillis(), PortalClientEventsTest::fadeOut);
        // The flash may already have faded to nothing on a slow run, so the colour is checked only
        // while it is visible.
        if (alpha(pit) > 0) assertEquals(0x2040E0, pit & 0xFFFFFF);
        // Ticking the late portal hands it the arrival that was kept for its id.
        PitPassageClient.tick(early);
        assertTrue(early.pitArrivals().contains(player.getUUID()));

        // Logging out drops the overlay and the kept arrivals.
        PacketDistributor.sendToPlayer(player, new StartFadePayload(RED));
        // An arrival for an id the client never sees before logging out.
        PacketDistributor.sendToPlayer(player, new PitArrivalPayload(-15002, player.getUUID(), RED));
        game.leave(player);
        // The player is fetched again after leaving.
        player = game.player();
        assertEquals(0, overlay());
        GatePortalEntity late = ModEntities.GATE_PORTAL.get().create(Minecraft.getInstance().level);
        late.setId(-15002);
        PitPassageClient.tick(late);
        // The kept arrival was dropped at logout, so the late portal never gets it.
        assertFalse(late.pitArrivals().contains(player.getUUID()));
    }

    /** The phase timings: 250 ms in, held until a transit or 1750 ms, 500 ms out; a flash starts 1000 ms of cooldown. */
    @Test
    void theOverlayPhaseTimings() throws InterruptedException {
        settle();
        long sent = Util.getMillis();
        PacketDistributor.sendToPlayer(player, new StartFadePayload(RED));
        long begun = Util.getMillis();
        // At 125 ms the rise is about halfway, around 128.
        Thread.sleep(125);
        overlaySince(sent, begun, PortalClientEventsTest::fadeIn);
        Thread.sleep(150);
        // Now 275 ms in, past the 250 ms rise, so the overlay is fully opaque.
        assertEquals(255, alpha(overlay()));
        // Held, until a client tick finds 1750 ms gone with no transit and starts the fade-out.
        long outFrom = -1, outTo;
        // Ticks every 100 ms. outFrom is the first tick at which 1750 ms might have passed; outTo
        // is the first tick at which it surely has. The fade-out began between the two.
        while (true) {
            Thread.sleep(100);
            long before = Util.getMillis();
            game.tick();
            long after = Util.getMillis();
            // Checks "held" only while even the latest reading is within 1750 ms of the earliest
            // send.
            if (after - sent <= 1750) assertEquals(255, alpha(overlay()), "held");
            else if (outFrom < 0) outFrom = before;
            if (before - begun > 1750) {
                outTo = after;
                break;
            }
        }
        Thread.sleep(100);
        overlaySince(outFrom, outTo, PortalClientEventsTest::fadeOut);
        // With the 100 ms above, over 500 ms have passed since outTo, so the fade-out is over.
        Thread.sleep(420);
        assertEquals(0, overlay());

        // A flash: full at once, gone after 500 ms, the re-entry cooldown for 1000 ms.
        long flashed = Util.getMillis();
        PacketDistributor.sendToPlayer(player, new PortalFlashPayload(RED));
        long flashBegun = Util.getMillis();
        overlaySince(flashed, flashBegun, PortalClientEventsTest::fadeOut);
        checkCooldown(flashed, flashBegun);
        // 520 ms on, the flash has faded but the 1000 ms cooldown may still be on.
        Thread.sleep(520);
        assertEquals(0, overlay());
        checkCooldown(flashed, flashBegun);
        // Over 1000 ms since flashBegun, so the cooldown is surely off.
        Thread.sleep(500);
        assertFalse(PortalClientEvents.onCooldown());
    }
}
