/*
 * Checks the anchor controller's screen from the client side. The screen is opened by using the
 * controller, and its widgets are driven by mouse clicks, key presses and typed characters. Each
 * change is checked on the server-side block entity after a tick. The second test compares an
 * owner with another player under the owner-only rule, sending settings payloads directly to
 * bypass disabled widgets. Every test runs with UI_DEBOUNCE_MS at zero. Afterwards the debounce
 * and owner-only configs go back to their defaults and the screen is closed.
 */
package com.stone.createinterdimensional.client.anchor;

import static com.stone.createinterdimensional.content.anchor.Anchors.click;
import static com.stone.createinterdimensional.content.anchor.Anchors.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.stone.createinterdimensional.config.ClientConfigs;
import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.anchor.AnchorControllerBlockEntity;
import com.stone.createinterdimensional.content.anchor.AnchorControllerBlockEntity.Phase;
import com.stone.createinterdimensional.content.anchor.Anchors;
import com.stone.createinterdimensional.network.AnchorSettingsPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Actions;
import standin.Game;

/** The anchor's screen: opened by right-clicking the controller, its widgets set the controller through the server. */
class AnchorScreenTest {
    /**
     * The harness and the client are shared singletons, so state left behind by one test is seen
     * by the next.
     */
    private final Game game = Game.get();
    private final Minecraft mc = Minecraft.getInstance();

    /**
     * Before each test, sets the UI debounce to zero.
     */
    @BeforeEach
    void noDeadTime() { ClientConfigs.UI_DEBOUNCE_MS.set(0); }

    /**
     * Resets both configs this class changes and closes any open screen, whether or not the test
     * passed.
     */
    @AfterEach
    void restore() {
        ClientConfigs.UI_DEBOUNCE_MS.set(ClientConfigs.UI_DEBOUNCE_MS.getDefault());
        ModConfigs.ANCHOR_OWNER_ONLY.set(ModConfigs.ANCHOR_OWNER_ONLY.getDefault());
        mc.setScreen(null);
    }

    /**
     * Uses the controller with the main hand on its north face. Returns whatever screen the client
     * shows afterwards, or null if none opened.
     */
    private Screen open(ServerPlayer player, BlockPos controller) {
        Actions.useOn(player, InteractionHand.MAIN_HAND, controller, Direction.NORTH);
        return mc.screen;
    }

    /**
     * Clicks one pixel inside the box to focus it, sends each character, then ticks once.
     */
    private void type(Screen screen, String box, String text) {
        AbstractWidget w = widget(screen, box);
        screen.mouseClicked(w.getX() + 1, w.getY() + 1, 0);
        for (char ch : text.toCharArray()) screen.charTyped(ch, 0);
        game.tick();
    }

    @Test
    void theScreenSetsRadiusDestinationSafeLandingAndStartsAndStopsTheAnchor() throws InterruptedException {
        BlockPos floor = new BlockPos(14050, 64, 10);
        ServerPlayer dev = Anchors.dev(floor.offset(0, 1, -4));
        try {
            AnchorControllerBlockEntity c = Anchors.rig(dev, floor, Direction.EAST);
            Screen screen = open(dev, c.getBlockPos());
            assertInstanceOf(AnchorScreen.class, screen);

            // This click on the radius slider takes the radius from 10 to 2.
            click(screen, widget(screen, "Radius: 10 blocks"), 9);
            assertEquals(2, c.radius());
            // The focused slider moves with the arrow keys too.
            AbstractWidget slider = widget(screen, "Radius: 2 blocks");
            // Presses Right and ticks until the radius moves, giving up after 100 tries so a
            // broken key handler fails the assertions instead of hanging.
            for (int i = 0; i < 100 && c.radius() == 2; i++) {
                screen.keyPressed(InputConstants.KEY_RIGHT, 0, 0);
                game.tick();
            }
            assertEquals("Radius: 3 blocks", slider.getMessage().getString());
            assertEquals(3, c.radius());
            // Coordinates go into the X, Y and Z boxes; Set then sends them, and the destination
            // becomes that block in the overworld.
            type(screen, "X", "14050");
            type(screen, "Y", "90");
            type(screen, "Z", "10");
            click(screen, widget(screen, "Set"), 1);
            assertEquals(GlobalPos.of(Level.OVERWORLD, new BlockPos(14050, 90, 10)), c.destination());
            // Here followed by Set makes the destination dev's own block position.
            click(screen, widget(screen, "Here"), 1);
            // Waits 260 ms of real time before the next click.
            Thread.sleep(260);
            click(screen, widget(screen, "Set"), 1);
            assertEquals(GlobalPos.of(Level.OVERWORLD, dev.blockPosition()), c.destination());
            click(screen, widget(screen, "Clear"), 1);
            assertNull(c.destination());
            // Turning the landing option off also leaves the "Mode 2" button inactive.
            click(screen, widget(screen, "Safe landing: On"), 1);
            assertFalse(c.safeLanding());
            assertFalse(widget(screen, "Mode 2").active);

            // Start arms the controller, and Stop, 260 ms later, disarms it.
            click(screen, widget(screen, "Start"), 1);
            assertTrue(c.isArmed());
            Thread.sleep(260);
            click(screen, widget(screen, "Stop"), 1);
            assertFalse(c.isArmed());

            // Walking away closes it.
            dev.teleportTo(dev.getX(), dev.getY(), dev.getZ() - 10);
            game.tick();
            assertNull(mc.screen);
        } finally {
            Anchors.clear(Anchors.overworld(), floor.above(), 2);
        }
    }

    @Test
    void onlyTheOwnerEditsWhenOwnerOnlyAndAWarmingAnchorKeepsItsSettings() {
        BlockPos floor = new BlockPos(14060, 64, 10);
        ServerPlayer dev = Anchors.dev(floor.offset(0, 1, -4));
        ServerPlayer owner = game.join("AnchorOwner");
        // dev is de-opped for this test; the finally block re-ops it only if it was an operator
        // before.
        boolean wasOp = game.server.getPlayerList().isOp(dev.getGameProfile());
        game.server.getPlayerList().deop(dev.getGameProfile());
        try {
            // The owner stands where dev stands, facing yaw 0, and rigs the anchor, so the
            // controller records the owner rather than dev.
            owner.teleportTo(dev.getX(), dev.getY(), dev.getZ());
            owner.setYRot(0);
            AnchorControllerBlockEntity c = Anchors.rig(owner, floor, Direction.EAST);
            assertEquals(owner.getUUID(), c.owner());
            Screen screen = open(dev, c.getBlockPos());
            // Under owner-only, the radius slider is disabled for a player who is not the owner.
            assertFalse(widget(screen, "Radius: 10 blocks").active);
            // Sending the payload directly bypasses the disabled widget. The server refuses it,
            // keeps radius 10 and shows the refusal on dev's action bar.
            Anchors.send(c.getBlockPos(), AnchorSettingsPayload.Action.RADIUS, 2, null);
            assertEquals(10, c.radius());
            assertEquals("Only this Anchor's owner can change it.", dev.actionBarLines.get(dev.actionBarLines.size() - 1).getString());
            // With owner-only off and one tick passed, the same slider click by dev now sets
            // radius 2.
            ModConfigs.ANCHOR_OWNER_ONLY.set(false);
            game.tick();
            click(screen, widget(screen, "Radius: 10 blocks"), 9);
            assertEquals(2, c.radius());

            // Armed, filled, turning and headed somewhere: it warms up, and the radius stays put.
            type(screen, "X", "14060");
            type(screen, "Y", "90");
            type(screen, "Z", "10");
            click(screen, widget(screen, "Set"), 1);
            click(screen, widget(screen, "Safe landing: On"), 1);
            Anchors.fill(floor.east().above(), PortalFluid.INTERDIMENSIONAL, 8000);
            c.setSpeed(16);
            click(screen, widget(screen, "Start"), 1);
            game.tick(21);
            assertEquals(Phase.WARMUP, c.phase());
            // During warm-up the slider is disabled, and a direct RADIUS payload of 5 leaves the
            // radius at 2.
            assertFalse(widget(screen, "Radius: 2 blocks").active);
            Anchors.send(c.getBlockPos(), AnchorSettingsPayload.Action.RADIUS, 5, null);
            assertEquals(2, c.radius());
        } finally {
            if (wasOp) game.server.getPlayerList().op(dev.getGameProfile());
            game.leave(owner);
            Anchors.clear(Anchors.overworld(), floor.above(), 2);
        }
    }
}
