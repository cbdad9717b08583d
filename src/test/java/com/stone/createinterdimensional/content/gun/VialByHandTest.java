/*
 * Tests putting a vial into the gun by right-clicking it onto the gun's inventory slot, and taking
 * it out with EjectVialPayload. Click tests go through Actions.clickSlot, which returns the stack
 * left on the cursor. Eject tests send the payload from the client and read slot 0 and the slots
 * after it. PortalFluidLostEvent posts are collected in LOST by a listener registered once for the
 * class. Before each test the inventory, position, LOST and the client's action-bar lines are
 * reset, and afterwards both vial settings return to their defaults.
 */
package com.stone.createinterdimensional.content.gun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.PortalFluidLostEvent;
import com.stone.createinterdimensional.content.condensing.Condensing;
import com.stone.createinterdimensional.content.vial.PortalVialItem;
import com.stone.createinterdimensional.network.ActionIds;
import com.stone.createinterdimensional.network.EjectVialPayload;
import com.stone.createinterdimensional.registry.ModDataComponents;
import com.stone.createinterdimensional.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Actions;
import standin.Game;

/** Vials into the gun by an inventory click, and out of it by the screen's eject payload. */
class VialByHandTest {
    /**
     * Static, with the listener added once in the static block, so events from every test land
     * here. clean empties it before each test.
     */
    private static final List<PortalFluidLostEvent> LOST = new ArrayList<>();

    static {
        NeoForge.EVENT_BUS.addListener(PortalFluidLostEvent.class, LOST::add);
    }

    private final ServerPlayer player = Game.get().player();
    private final Inventory inv = player.getInventory();
    /**
     * The gun's slot for click tests, in the main inventory rather than the hotbar.
     */
    private static final int SLOT = 12;

    @BeforeEach
    void clean() {
        player.teleportTo(10100.5, 80, 10.5);
        inv.clearContent();
        // Selected slot 0, so a gun placed in slot 0 is in the main hand.
        inv.selected = 0;
        LOST.clear();
        // Refusal messages are read from the client player's lines, so those are cleared as well.
        Minecraft.getInstance().player.actionBarLines.clear();
    }

    @AfterEach
    void restore() {
        inv.clearContent();
        ModConfigs.VIAL_ALLOW_HAND_INSTALL.set(ModConfigs.VIAL_ALLOW_HAND_INSTALL.getDefault());
        ModConfigs.VIAL_HAND_EJECT_VOIDS_FLUID.set(ModConfigs.VIAL_HAND_EJECT_VOIDS_FLUID.getDefault());
    }

    private static ItemStack vial(PortalFluid fluid, int amount) {
        return PortalVialItem.withContents(new ItemStack(ModItems.EMPTY_PORTAL_VIAL.get()), fluid, amount);
    }

    /**
     * Gives a translatable component's key so checks don't depend on translated text. Any other
     * component falls back to its plain string.
     */
    private static String key(Component c) {
        return c.getContents() instanceof TranslatableContents t ? t.getKey() : c.getString();
    }

    @Test
    void rightClickingAFilledVialOntoTheGunInstallsOneAndAnEmptyVialIsRefused() {
        ModConfigs.VIAL_ALLOW_HAND_INSTALL.set(true);
        inv.setItem(SLOT, new ItemStack(ModItems.PORTAL_GUN.get()));

        // A stack of 3 empty vials: the refusal leaves all three on the cursor and the gun stays
        // empty.
        ItemStack cursor = Actions.clickSlot(player, SLOT, ClickAction.SECONDARY, new ItemStack(ModItems.EMPTY_PORTAL_VIAL.get(), 3));
        assertEquals(3, cursor.getCount());
        assertFalse(PortalGunItem.hasVial(inv.getItem(SLOT)));
        assertEquals("create_interdimensional.message.gun.empty_vial", key(Minecraft.getInstance().player.actionBarLines.get(0)));

        // One filled vial of 400: the whole stack leaves the cursor and the amount carries over
        // into the gun.
        cursor = Actions.clickSlot(player, SLOT, ClickAction.SECONDARY, vial(PortalFluid.INTRADIMENSIONAL, 400));
        assertTrue(cursor.isEmpty(), "the vial leaves the cursor");
        ItemStack installed = PortalGunItem.getVial(inv.getItem(SLOT));
        assertEquals(ModItems.INTRADIMENSIONAL_PORTAL_VIAL.get(), installed.getItem());
        assertEquals(400, PortalVialItem.getAmount(installed));
    }

    @Test
    void vanillaTakesTheClickWhenHandInstallIsOffTheGunIsLoadedOrTheClickIsALeftClick() {
        ItemStack filled = vial(PortalFluid.INTERDIMENSIONAL, 700);
        ItemStack gun = new ItemStack(ModItems.PORTAL_GUN.get());
        inv.setItem(SLOT, gun);
        // Off (the default): the stacks swap.
        ModConfigs.VIAL_ALLOW_HAND_INSTALL.set(false);
        // assertSame proves a vanilla swap: the cursor now holds the very gun object and the slot
        // holds the very vial.
        assertSame(gun, Actions.clickSlot(player, SLOT, ClickAction.SECONDARY, filled));
        assertSame(filled, inv.getItem(SLOT));

        ModConfigs.VIAL_ALLOW_HAND_INSTALL.set(true);
        ItemStack loaded = PortalGunItem.withVial(gun, vial(PortalFluid.INTRADIMENSIONAL, 100));
        inv.setItem(SLOT, loaded);
        // A gun that already holds a vial is not loaded again, and the swap hands back the loaded
        // stack.
        assertSame(loaded, Actions.clickSlot(player, SLOT, ClickAction.SECONDARY, filled));
        inv.setItem(SLOT, gun);
        // A left click also swaps, and the empty gun object is left without a vial.
        assertSame(gun, Actions.clickSlot(player, SLOT, ClickAction.PRIMARY, filled));
        assertFalse(PortalGunItem.hasVial(gun));
    }

    @Test
    void theEjectPayloadEmptiesTheVialIntoTheInventoryAndPostsTheLoss() {
        // A gun holding 600 of interdimensional fluid in slot 0. The emptied vial is expected in
        // slot 1.
        inv.setItem(0, PortalGunItem.withVial(new ItemStack(ModItems.PORTAL_GUN.get()), vial(PortalFluid.INTERDIMENSIONAL, 600)));

        PacketDistributor.sendToServer(new EjectVialPayload(true, ActionIds.next()));

        assertFalse(PortalGunItem.hasVial(inv.getItem(0)));
        // Voiding is on by default, so the vial comes back with no FLUID_AMOUNT. One loss event
        // then reports the player, the fluid and the 600.
        assertEquals(ModItems.EMPTY_PORTAL_VIAL.get(), inv.getItem(1).getItem());
        assertFalse(inv.getItem(1).has(ModDataComponents.FLUID_AMOUNT));
        assertEquals(1, LOST.size());
        assertSame(player, LOST.get(0).getCause());
        assertEquals(PortalFluid.INTERDIMENSIONAL.fluid(), LOST.get(0).getFluid().getFluid());
        assertEquals(600, LOST.get(0).getFluid().getAmount());
    }

    @Test
    void ejectKeepsTheFluidWhenVoidingIsOffOrTheVialIsCreativeDropsOnAFullInventoryAndNotWhileCondensing() {
        // With voiding off, the 300 stays in the returned vial in slot 1.
        ModConfigs.VIAL_HAND_EJECT_VOIDS_FLUID.set(false);
        inv.setItem(0, PortalGunItem.withVial(new ItemStack(ModItems.PORTAL_GUN.get()), vial(PortalFluid.INTRADIMENSIONAL, 300)));
        PacketDistributor.sendToServer(new EjectVialPayload(true, ActionIds.next()));
        assertEquals(300, PortalVialItem.getAmount(inv.getItem(1)));

        ModConfigs.VIAL_HAND_EJECT_VOIDS_FLUID.set(true);
        // Fills slots 1 up to the inventory size, so with the gun in slot 0 there is no room left
        // and the ejected vial is dropped.
        for (int i = 1; i < Inventory.INVENTORY_SIZE; i++) inv.setItem(i, new ItemStack(Items.COBBLESTONE));
        // A creative vial with voiding on: no loss event follows, and the dropped vial is found
        // within 3 blocks of the player.
        inv.setItem(0, PortalGunItem.withVial(new ItemStack(ModItems.PORTAL_GUN.get()), PortalVialItem.full(PortalFluid.CREATIVE)));
        PacketDistributor.sendToServer(new EjectVialPayload(true, ActionIds.next()));
        List<ItemEntity> dropped = player.level().getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(3),
                e -> e.getItem().is(ModItems.CREATIVE_PORTAL_VIAL.get()));
        assertEquals(1, dropped.size());
        // Discarded so the dropped vial does not remain near the spot the other tests use.
        dropped.forEach(ItemEntity::discard);
        assertTrue(LOST.isEmpty());

        ItemStack condensing = PortalGunItem.withVial(new ItemStack(ModItems.PORTAL_GUN.get()), vial(PortalFluid.INTRADIMENSIONAL, 300));
        // A CONDENSING component owned by this player. Eject leaves the vial in such a gun.
        condensing.set(ModDataComponents.CONDENSING, new Condensing(UUID.randomUUID(), player.getUUID(), Long.MAX_VALUE, 0f, 10, false, ""));
        inv.setItem(0, condensing);
        PacketDistributor.sendToServer(new EjectVialPayload(true, ActionIds.next()));
        assertTrue(PortalGunItem.hasVial(inv.getItem(0)));
    }
}
