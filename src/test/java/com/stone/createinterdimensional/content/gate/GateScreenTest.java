/*
 * Opens the controller's screen by using the block, then drives it only through mouse clicks and
 * typed characters at the screen's widgets. It checks that the code reaches the controller and the
 * registry, and that the first Public press claims ownership and makes the gate public. It also
 * checks the name and the upper-cased blacklist, that another player's request changes nothing,
 * and that breaking the controller takes it out of the registry. The widget constants are indices
 * into the screen's children, so they hold only while the screen adds its widgets in that order.
 */
package com.stone.createinterdimensional.content.gate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stone.createinterdimensional.client.GateControllerScreen;
import com.stone.createinterdimensional.config.ClientConfigs;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Actions;
import standin.Game;

/** The controller's screen, its code and its public tab; and a broken controller leaving the registry. */
class GateScreenTest {
    // The screen's widgets in the order it adds them.
    static final int CODE = 0, SET_CODE = 1, STATUS_TAB = 2, PUBLIC_TAB = 3, PUBLIC = 4, NAME = 5, SET_NAME = 6,
            BLACKLIST = 7, ADD = 8, REMOVE = 9;

    static AbstractWidget widget(Screen screen, int index) {
        // The cast throws if the child at this index is not a widget.
        return (AbstractWidget) screen.children().get(index);
    }

    /** A click on the widget, as the mouse gives it. */
    static void click(Screen screen, int index) {
        AbstractWidget w = widget(screen, index);
        // The press and release both land two pixels inside the widget's top-left corner, with
        // button 0.
        screen.mouseClicked(w.getX() + 2, w.getY() + 2, 0);
        screen.mouseReleased(w.getX() + 2, w.getY() + 2, 0);
    }

    static void type(Screen screen, int index, String text) {
        // A text field must be clicked first so that it has focus to receive the typed characters.
        click(screen, index);
        for (char c : text.toCharArray()) screen.charTyped(c, 0);
        // One tick after typing lets the game catch up.
        Game.get().tick();
    }

    @Test
    void theScreenSetsTheCodeAndThePublicSettingsAndABrokenControllerLeavesTheRegistry() throws InterruptedException {
        ServerLevel level = Gates.overworld();
        BlockPos controller = new BlockPos(12010, 70, 90);
        int debounce = ClientConfigs.get(ClientConfigs.UI_DEBOUNCE_MS);
        // The old debounce is kept and restored in finally; at 0 the clicks are not held back.
        ClientConfigs.UI_DEBOUNCE_MS.set(0);
        try {
            Gates.build(level, controller, Gates.upright(Direction.NORTH));
            // The player stands 2.5 blocks north of the controller, and the use is on its north
            // face.
            ServerPlayer player = Gates.player(level, new Vec3(12010.5, 70, 87.5));
            Actions.useOn(player, InteractionHand.MAIN_HAND, controller, Direction.NORTH);
            Screen screen = assertInstanceOf(GateControllerScreen.class, Minecraft.getInstance().screen);

            type(screen, CODE, "screen");
            click(screen, SET_CODE);
            PortalControllerBlockEntity be = Gates.controller(level, controller);
            assertEquals("screen", be.getCode());
            GlobalPos self = GlobalPos.of(Level.OVERWORLD, controller);
            GateRegistry registry = GateRegistry.get(Game.get().server);
            // Asked from the same spot in the nether, the registry lists the overworld controller
            // as the one other gate with this code.
            assertEquals(List.of(self), registry.others("screen", GlobalPos.of(Level.NETHER, controller)));
            assertTrue(registry.isDirty(), "to be saved");

            // The Public tab: the first press claims the gate and makes it public; then its name and blacklist.
            click(screen, PUBLIC_TAB);
            click(screen, PUBLIC);
            assertTrue(be.isPublic() && be.isOwner(player));
            type(screen, NAME, "Twelve");
            click(screen, SET_NAME);
            type(screen, BLACKLIST, "alpha");
            click(screen, ADD);
            type(screen, BLACKLIST, "beta");
            Thread.sleep(260); // a second press of one button waits out its own dead time
            click(screen, ADD);
            assertEquals("Twelve", be.getDisplayName());
            // Names typed in lower case are stored upper case, in the order they were added.
            assertEquals(List.of("ALPHA", "BETA"), be.getBlacklist());
            // A click on the list's first row picks it for the remove button.
            AbstractWidget box = widget(screen, BLACKLIST);
            // The first row sits 64 pixels above the box (-160 + 96); the extra 2 pixels land the
            // click inside that row.
            screen.mouseClicked(box.getX() + 4, box.getY() - 160 + 96 + 2, 0);
            Game.get().tick();
            click(screen, REMOVE);
            assertEquals(List.of("BETA"), be.getBlacklist());
            // A second press of the Public button turns public off again.
            click(screen, PUBLIC);
            assertFalse(be.isPublic());

            // Only the owner changes it: another player's request is ignored.
            ServerPlayer other = Game.get().join("GateOther");
            // The call goes straight to the block entity as a player who does not own the gate.
            be.changePublic(other, PortalControllerBlockEntity.PublicAction.SET_PUBLIC, "");
            assertFalse(be.isPublic());
            // The extra player is removed so that later tests see only the client's player.
            Game.get().server.getPlayerList().remove(other);

            click(screen, STATUS_TAB);
            screen.onClose();
            Actions.breakBlock(player, controller);
            // Once the controller is broken, the same query no longer lists it.
            assertFalse(registry.others("screen", GlobalPos.of(Level.NETHER, controller)).contains(self));
        } finally {
            ClientConfigs.UI_DEBOUNCE_MS.set(debounce);
            Gates.clear(level, controller.offset(-3, 0, -1), controller.offset(3, 5, 1));
        }
    }
}
