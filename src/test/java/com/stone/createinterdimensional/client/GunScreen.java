package com.stone.createinterdimensional.client;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.fail;

import com.mojang.blaze3d.platform.InputConstants;
import com.stone.createinterdimensional.config.ClientConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.cloud.CloudData;
import com.stone.createinterdimensional.content.gun.PortalGunItem;
import com.stone.createinterdimensional.content.vial.PortalVialItem;
import com.stone.createinterdimensional.network.ActionGuard;
import com.stone.createinterdimensional.registry.ModItems;
import com.stone.createinterdimensional.registry.ModLang;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import standin.Actions;
import standin.Game;

/** The gun screen driven as a player's mouse and keys drive it; the player's state reset for a test. */
public final class GunScreen {
    private GunScreen() {}

    /** The client's own player at x, y 80, z of area 11, with empty hands, its cloud and throttles cleared. */
    public static ServerPlayer reset(int x, int z) {
        Game game = Game.get();
        ServerPlayer player = game.player();
        Minecraft.getInstance().setScreen(null);
        player.getInventory().clearContent();
        player.getInventory().selected = 0;
        player.setGameMode(GameType.SURVIVAL);
        player.setShiftKeyDown(false);
        player.teleportTo(game.server.overworld(), x + 0.5, 80, z + 0.5, 0, 0);
        CloudData.PlayerCloud cloud = CloudData.get(game.server).cloud(player.getUUID());
        cloud.bookmarks.clear();
        cloud.history.clear();
        cloud.guns.clear();
        ActionGuard.forget(player.getUUID());
        PortalGunClient.onCloudGuns(new com.stone.createinterdimensional.network.CloudGunsPayload(java.util.List.of()));
        PortalGunClient.clear();
        ClientConfigs.UI_DEBOUNCE_MS.set(0);
        game.tick();
        return player;
    }

    public static void restore() {
        Minecraft.getInstance().setScreen(null);
        ClientConfigs.UI_DEBOUNCE_MS.set(ClientConfigs.UI_DEBOUNCE_MS.getDefault());
    }

    /** A portal gun loaded with a full vial of the fluid. */
    public static ItemStack gun(PortalFluid fluid) {
        return PortalGunItem.withVial(new ItemStack(ModItems.PORTAL_GUN.get()), PortalVialItem.full(fluid));
    }

    /** The named player (joined when new) at x 11150, z 100 with the gun, claimed by sneak-using it, in the main hand. */
    public static ServerPlayer friendWith(String name, ItemStack gun) {
        Game game = Game.get();
        ServerPlayer friend = game.server.getPlayerList().getPlayers().stream()
                .filter(p -> p.getGameProfile().getName().equals(name)).findFirst().orElseGet(() -> game.join(name));
        friend.getInventory().clearContent();
        friend.teleportTo(game.server.overworld(), 11150.5, 80, 100.5, 0, 0);
        friend.setItemInHand(InteractionHand.MAIN_HAND, gun);
        friend.setShiftKeyDown(true);
        Actions.useItem(friend, InteractionHand.MAIN_HAND);
        friend.setShiftKeyDown(false);
        return friend;
    }

    /** The gun claimed by the client's player (sneak-used in the off hand), joined to its cloud and put away. */
    public static ItemStack claimed(ServerPlayer player, ItemStack gun) {
        player.setItemInHand(InteractionHand.OFF_HAND, gun);
        open(player, InteractionHand.OFF_HAND);
        escape();
        Game.get().tick();
        player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        return gun;
    }

    /** Sneak-uses the gun in the hand: the client opens the screen, the server claims the gun. */
    public static PortalGunScreen open(ServerPlayer player, InteractionHand hand) {
        player.setShiftKeyDown(true);
        Minecraft.getInstance().player.setShiftKeyDown(true);
        Actions.useItem(player, hand);
        player.setShiftKeyDown(false);
        Minecraft.getInstance().player.setShiftKeyDown(false);
        return assertInstanceOf(PortalGunScreen.class, Minecraft.getInstance().screen);
    }

    public static Screen screen() {
        return Minecraft.getInstance().screen;
    }

    /** The visible widget whose label starts with {@code label}. */
    public static AbstractWidget widget(String label) {
        AbstractWidget prefixed = null;
        for (GuiEventListener child : screen().children()) {
            if (!(child instanceof AbstractWidget w) || !w.visible) continue;
            if (w.getMessage().getString().equals(label)) return w;
            if (prefixed == null && w.getMessage().getString().startsWith(label)) prefixed = w;
        }
        return prefixed != null ? prefixed : fail("no visible widget " + label);
    }

    /** A label's text before its first argument. */
    public static String text(ModLang.Entry label) {
        String marked = label.get("\u0000", "\u0000", "\u0000", "\u0000").getString();
        return marked.substring(0, marked.indexOf('\u0000') < 0 ? marked.length() : marked.indexOf('\u0000'));
    }

    public static AbstractWidget widget(ModLang.Entry label) {
        return widget(text(label));
    }

    public static boolean shown(ModLang.Entry label) {
        return screen().children().stream().anyMatch(c -> c instanceof AbstractWidget w && w.visible
                && w.getMessage().getString().startsWith(text(label)));
    }

    /** A click, then a game tick as passes between a player's clicks. */
    public static void clickAt(double x, double y) {
        screen().mouseClicked(x, y, 0);
        if (screen() != null) screen().mouseReleased(x, y, 0);
        Game.get().tick();
    }

    public static void press(ModLang.Entry label) {
        AbstractWidget w = widget(label);
        clickAt(w.getX() + 1, w.getY() + 1);
    }

    /** Clicks into the box, empties it with backspaces and types the text. */
    public static void type(String box, String text) {
        EditBox edit = (EditBox) widget(box);
        clickAt(edit.getX() + 1, edit.getY() + 1);
        screen().keyPressed(InputConstants.KEY_END, 0, 0);
        for (int i = edit.getValue().length(); i > 0; i--) screen().keyPressed(InputConstants.KEY_BACKSPACE, 0, 0);
        for (char c : text.toCharArray()) screen().charTyped(c, 0);
        Game.get().tick();
    }

    public static void typeDestination(int x, int y, int z) {
        type("X", String.valueOf(x));
        type("Y", String.valueOf(y));
        type("Z", String.valueOf(z));
    }

    /** Clicks row {@code row} of the right-hand list (bookmarks, history, gates, guns). */
    public static void clickRow(int row) {
        // The list starts 24 px below the panel's top at 182 px from its left; rows are 12 px.
        clickPanel(190, 24 + row * 12 + 2);
    }

    /** Clicks at (dx, dy) from the panel's top left corner, which sits 20 px left of and 34 px above the X box. */
    public static void clickPanel(int dx, int dy) {
        AbstractWidget x = widget("X");
        clickAt(x.getX() - 20 + dx, x.getY() - 34 + dy);
    }

    /** The confirmation overlay's Confirm button, left of the panel's middle. */
    public static void confirm() {
        clickPanel(380 / 2 - 80, 268 / 2 + 24);
    }

    /** Closes with Escape, as the game's key does. */
    public static void escape() {
        screen().keyPressed(InputConstants.KEY_ESCAPE, 0, 0);
    }

    public static GuiGraphics render() {
        GuiGraphics g = new GuiGraphics(Minecraft.getInstance(), null);
        screen().render(g, 0, 0, 0);
        return g;
    }

    /** Whether the screen draws the text, maybe wrapped over lines. */
    public static boolean showsText(String text) {
        return String.join(" ", render().texts.stream().map(GuiGraphics.Text::text).toList()).contains(text);
    }
}
