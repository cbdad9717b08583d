/*
 * Checks what the inventory screen shows when a vial or portal gun is hovered: the tooltip lines
 * below the name, and the fluid bar's visibility, width and color. The tests change shared state
 * (the vial capacity config, the player's sneak flag and main hand, the open screen), and
 * restore() puts each back after every test so the next one starts from defaults. The gun test
 * must claim the gun by sneak-use before sending a destination, and it reads the stack back from
 * the hand afterwards, because the server changes it.
 */
package com.stone.createinterdimensional.content.vial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.cloud.CloudSync;
import com.stone.createinterdimensional.content.gun.Destination;
import com.stone.createinterdimensional.content.gun.PortalGunItem;
import com.stone.createinterdimensional.network.SetDestinationPayload;
import com.stone.createinterdimensional.registry.ModItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Actions;
import standin.Game;

/** What the inventory screen shows for a vial and a gun: the tooltip lines and the fluid bar. */
class VialTooltipTest {
    /**
     * The single server player from the running game, shared with other tests, so anything done to
     * its hand or sneak flag is undone in restore().
     */
    private final ServerPlayer player = Game.get().player();

    @AfterEach
    void restore() {
        // The first test sets the capacity to 800, and the config outlives this class, so it goes
        // back to its default here.
        ModConfigs.VIAL_CAPACITY.set(ModConfigs.VIAL_CAPACITY.getDefault());
        player.setShiftKeyDown(false);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Closes any screen left open, such as one the gun test's sneak-use may open.
        Minecraft.getInstance().setScreen(null);
    }

    /** The lines the client shows when the stack is hovered, after the name. */
    private static List<String> tooltip(ItemStack stack) {
        Minecraft mc = Minecraft.getInstance();
        // TooltipFlag.NORMAL gives the plain, non-advanced tooltip, and skip(1) drops the name
        // line, so the expected lists hold only the body lines.
        return stack.getTooltipLines(Item.TooltipContext.of(mc.level), mc.player, TooltipFlag.NORMAL)
                .stream().skip(1).map(Component::getString).toList();
    }

    private static ItemStack vial(PortalFluid fluid, int amount) {
        // Writes the fluid and amount onto a fresh empty-vial stack, giving a partly filled vial.
        return PortalVialItem.withContents(new ItemStack(ModItems.EMPTY_PORTAL_VIAL.get()), fluid, amount);
    }

    @Test
    void vialsShowTheirContentsAmountOutOfCapacityAndAFluidBar() {
        // A known capacity makes both the "x / 800 mB" lines and the bar width predictable.
        ModConfigs.VIAL_CAPACITY.set(800);
        ItemStack empty = new ItemStack(ModItems.EMPTY_PORTAL_VIAL.get());
        ItemStack green = vial(PortalFluid.INTERDIMENSIONAL, 400);
        // A full creative vial shows the infinity sign instead of an amount, and its bar spans the
        // whole 13 pixels.
        ItemStack creative = PortalVialItem.full(PortalFluid.CREATIVE);
        assertEquals(List.of("Empty", "0 / 800 mB"), tooltip(empty));
        assertEquals(List.of("Interdimensional Portal Fluid", "400 / 800 mB"), tooltip(green));
        assertEquals(List.of("Creative Portal Energy", "\u221e mB", "Never runs out. Works like interdimensional fluid."), tooltip(creative));

        // An empty vial has no bar, while any fluid amount shows one.
        assertFalse(empty.isBarVisible());
        assertTrue(green.isBarVisible());
        // 400 of 800 is half of the 13-pixel bar, rounded: 7.
        assertEquals(7, green.getBarWidth());
        assertEquals(PortalFluid.INTERDIMENSIONAL.color(), green.getBarColor());
        // The creative vial is drawn as full: 13 of 13 pixels.
        assertEquals(13, creative.getBarWidth());
    }

    @Test
    void theGunShowsItsOwnerItsVialAndItsJumpAndItsBarFollowsTheVial() {
        // Moves to a spot well away from where the other tests work, then ticks once so the move
        // settles before the gun is used.
        player.teleportTo(10300.5, 80, 10.5);
        Game.get().tick();
        // Selecting hotbar slot 0 ties the main hand to a known slot for setItemInHand and
        // getMainHandItem.
        player.getInventory().selected = 0;
        ItemStack gun = new ItemStack(ModItems.PORTAL_GUN.get());
        // A fresh gun lists no owner, no vial and no destination, and says to install a vial and
        // use a Deployer.
        assertEquals(List.of("No owner yet: the first player to open its menu claims it", "No vial installed",
                "No destination set (sneak + use to program)", "Surface: install a vial",
                "Use a Deployer to install or remove vials"), tooltip(gun));
        // With no vial installed there is no fluid to show, so no bar.
        assertFalse(gun.isBarVisible());

        // Sneak-use claims it; the screen sets a destination.
        player.setItemInHand(InteractionHand.MAIN_HAND, PortalGunItem.withVial(gun, vial(PortalFluid.INTRADIMENSIONAL, 250)));
        // Sneak is on only for the use that claims the gun, and is turned off straight after so
        // later steps see a normal player.
        player.setShiftKeyDown(true);
        Actions.useItem(player, InteractionHand.MAIN_HAND);
        player.setShiftKeyDown(false);
        // Sent as if from the client's screen, this sets a destination 3000 blocks along z in the
        // Overworld.
        PacketDistributor.sendToServer(new SetDestinationPayload(true, new Destination(new BlockPos(10300, 80, 3010), Level.OVERWORLD)));
        // The server replaced or changed the held stack, so the stack is read back from the hand
        // instead of using the local gun.
        ItemStack loaded = player.getMainHandItem();

        List<String> lines = tooltip(loaded);
        // The first body line is the gun's display name from CloudSync, so it is compared with
        // that name instead of a fixed string.
        assertEquals(CloudSync.displayName(loaded).getString(), lines.get(0));
        assertEquals(List.of("Owner: " + player.getGameProfile().getName(), "Vial:", "Intradimensional Portal Fluid", "250 / 1000 mB",
                "Destination: 10300, 80, 3010 (Overworld)"), lines.subList(1, 6));
        // The jump and surface lines change with the world, so only their prefixes are checked;
        // the full list is the failure message.
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("Next jump: ")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("Surface: ")), lines.toString());
        assertTrue(loaded.isBarVisible());
        // The bar follows the vial: 250 of 1000 mB is 13 × 0.25 = 3.25 pixels, rounded to 3.
        assertEquals(3, loaded.getBarWidth());
        assertEquals(PortalFluid.INTRADIMENSIONAL.color(), loaded.getBarColor());
    }
}
