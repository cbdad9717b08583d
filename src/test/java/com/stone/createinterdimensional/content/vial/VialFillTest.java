/*
 * Tests the fluid handler the mod gives portal vials, through the item fluid capability the way a
 * Spout uses it. A Spout asks a one-item copy how much it takes, fills that much, then keeps the
 * container the handler hands back. Filling turns an empty vial into the filled vial of that
 * fluid, and draining to nothing turns it back. The capacity comes from config and is reset after
 * each test. PortalGunItem.canInstall is checked against the vials these fills and drains produce,
 * and a last test clicks a block with a vial to see the refusal.
 */
package com.stone.createinterdimensional.content.vial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.gun.PortalGunItem;
import com.stone.createinterdimensional.registry.ModBlocks;
import com.stone.createinterdimensional.registry.ModDataComponents;
import com.stone.createinterdimensional.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Actions;
import standin.Game;

/** Vials filled through the item fluid capability the mod registers, as a Spout uses it. */
class VialFillTest {
    static { Game.get(); }

    @AfterEach
    void restore() {
        // Puts back the default vial capacity, which one test lowers to 800.
        ModConfigs.VIAL_CAPACITY.set(ModConfigs.VIAL_CAPACITY.getDefault());
    }

    private static FluidStack fluid(PortalFluid kind, int amount) {
        return new FluidStack(kind.fluid(), amount);
    }

    private static IFluidHandlerItem tank(ItemStack stack) {
        // Null when the item has no fluid capability, as for the creative vial.
        return Capabilities.FluidHandler.ITEM.getCapability(stack, null);
    }

    /**
     * A Spout over {@code stack} with {@code available} in its tank: it asks a one-item copy how much
     * it takes, pours that much in and takes one item off the stack; returns the filled item, or
     * empty when the item takes nothing.
     */
    private static ItemStack spout(ItemStack stack, FluidStack available) {
        // A one-item copy, so the stack passed in changes only by the shrink below.
        IFluidHandlerItem tank = tank(stack.copyWithCount(1));
        // A simulated fill says how much fits; with no handler or nothing fitting, an empty stack
        // is returned and nothing is taken.
        int wanted = tank == null ? 0 : tank.fill(available, FluidAction.SIMULATE);
        if (wanted <= 0) return ItemStack.EMPTY;
        // The real fill of exactly that amount must take all of it before the spout's fluid and
        // the stack are reduced.
        assertEquals(wanted, tank.fill(available.copyWithAmount(wanted), FluidAction.EXECUTE));
        available.shrink(wanted);
        stack.shrink(1);
        // The container is the changed item, such as the filled vial in place of the empty copy.
        return tank.getContainer();
    }

    @Test
    void aSpoutFillsOneEmptyVialOfAStackIntoTheFilledVialOfThatFluid() {
        ItemStack empties = new ItemStack(ModItems.EMPTY_PORTAL_VIAL.get(), 3);
        FluidStack inSpout = fluid(PortalFluid.INTERDIMENSIONAL, 1500);

        // From 1500 in the spout, one vial of 3 takes 1000: the filled vial holds 1000, 2 empties
        // remain and 500 stays in the spout.
        ItemStack filled = spout(empties, inSpout);

        assertEquals(ModItems.INTERDIMENSIONAL_PORTAL_VIAL.get(), filled.getItem());
        assertEquals(1, filled.getCount());
        assertEquals(1000, PortalVialItem.getAmount(filled));
        assertEquals(2, empties.getCount());
        assertEquals(500, inSpout.getAmount());
        assertTrue(PortalGunItem.canInstall(filled));
    }

    @Test
    void fillsArePartialUpToTheConfiguredCapacity() {
        // At capacity 800, 300 fills and turns the item into the intradimensional vial; of a
        // further 900 only 500 fits (800 - 300), and after that nothing does.
        ModConfigs.VIAL_CAPACITY.set(800);
        IFluidHandlerItem tank = tank(new ItemStack(ModItems.EMPTY_PORTAL_VIAL.get()));
        assertEquals(300, tank.fill(fluid(PortalFluid.INTRADIMENSIONAL, 300), FluidAction.EXECUTE));
        assertEquals(ModItems.INTRADIMENSIONAL_PORTAL_VIAL.get(), tank.getContainer().getItem());
        assertEquals(800, tank.getTankCapacity(0));
        // A simulated fill says how much fits and changes nothing.
        assertEquals(500, tank.fill(fluid(PortalFluid.INTRADIMENSIONAL, 900), FluidAction.SIMULATE));
        assertEquals(300, tank.getFluidInTank(0).getAmount());
        assertEquals(500, tank.fill(fluid(PortalFluid.INTRADIMENSIONAL, 900), FluidAction.EXECUTE));
        assertEquals(800, PortalVialItem.getAmount(tank.getContainer()));
        assertEquals(0, tank.fill(fluid(PortalFluid.INTRADIMENSIONAL, 1), FluidAction.EXECUTE));
    }

    @Test
    void otherFluidsASecondKindAndTheCreativeFluidAreRefused() {
        ItemStack empty = new ItemStack(ModItems.EMPTY_PORTAL_VIAL.get());
        // Water and the creative fluid fill nothing, so the empty stack keeps its one item.
        assertTrue(spout(empty, new FluidStack(Fluids.WATER, 1000)).isEmpty());
        assertTrue(spout(empty, fluid(PortalFluid.CREATIVE, 1000)).isEmpty());
        assertEquals(1, empty.getCount());
        // A vial holding 200 of one portal fluid refuses the other kind.
        IFluidHandlerItem blue = tank(PortalVialItem.withContents(empty, PortalFluid.INTRADIMENSIONAL, 200));
        assertEquals(0, blue.fill(fluid(PortalFluid.INTERDIMENSIONAL, 100), FluidAction.EXECUTE));
        assertFalse(blue.isFluidValid(0, new FluidStack(Fluids.WATER, 1)));
        // The creative vial has no fluid capability: nothing fills or drains it.
        assertNull(tank(PortalVialItem.full(PortalFluid.CREATIVE)));
    }

    @Test
    void drainingToNothingTurnsTheVialBackIntoTheEmptyOne() {
        IFluidHandlerItem tank = tank(PortalVialItem.withContents(new ItemStack(ModItems.EMPTY_PORTAL_VIAL.get()), PortalFluid.INTERDIMENSIONAL, 400));
        // Draining the wrong fluid gives nothing; draining 100 of 400 leaves 300 and the same
        // filled item.
        assertTrue(tank.drain(fluid(PortalFluid.INTRADIMENSIONAL, 100), FluidAction.EXECUTE).isEmpty());
        assertEquals(100, tank.drain(100, FluidAction.EXECUTE).getAmount());
        assertEquals(ModItems.INTERDIMENSIONAL_PORTAL_VIAL.get(), tank.getContainer().getItem());
        // Asking for 1000 drains only the 300 left. At zero the item is the empty vial again, with
        // no amount component, and it can't be installed.
        FluidStack rest = tank.drain(fluid(PortalFluid.INTERDIMENSIONAL, 1000), FluidAction.EXECUTE);
        assertEquals(300, rest.getAmount());
        ItemStack after = tank.getContainer();
        assertEquals(ModItems.EMPTY_PORTAL_VIAL.get(), after.getItem());
        assertFalse(after.has(ModDataComponents.FLUID_AMOUNT));
        assertFalse(PortalGunItem.canInstall(after));
    }

    @Test
    void canInstallOnlyAVialWithPortalFluidInIt() {
        ItemStack empty = new ItemStack(ModItems.EMPTY_PORTAL_VIAL.get());
        ItemStack drained = new ItemStack(ModItems.INTRADIMENSIONAL_PORTAL_VIAL.get());
        // A filled-vial item with amount 0 counts as drained and can't be installed.
        drained.set(ModDataComponents.FLUID_AMOUNT, 0);
        assertFalse(PortalGunItem.canInstall(empty));
        assertFalse(PortalGunItem.canInstall(drained));
        assertFalse(PortalGunItem.canInstall(new ItemStack(ModItems.PORTAL_GUN.get())));
        assertTrue(PortalGunItem.canInstall(PortalVialItem.full(PortalFluid.CREATIVE)));
        // A filled vial made without an amount counts as full.
        assertTrue(PortalGunItem.canInstall(new ItemStack(ModItems.INTERDIMENSIONAL_PORTAL_VIAL.get())));
    }

    @Test
    void clickingAFluidBlockWithAVialIsRefusedWithTheSpoutMessage() {
        ServerPlayer player = Game.get().player();
        player.teleportTo(10200.5, 80, 10.5);
        BlockPos pos = new BlockPos(10201, 80, 10);
        player.level().setBlock(pos, ModBlocks.PORTAL_EMITTER.get().defaultBlockState(), 3);
        // Slot 0 is selected, so the main hand is the slot the vial is put in.
        player.getInventory().selected = 0;
        ItemStack vial = new ItemStack(ModItems.EMPTY_PORTAL_VIAL.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, vial);
        // Cleared so that entry 0 is the message from this click.
        Minecraft.getInstance().player.actionBarLines.clear();
        try {
            // The click fails with the spout-only message key and leaves the empty vial in hand.
            assertEquals(InteractionResult.FAIL, Actions.useOn(player, InteractionHand.MAIN_HAND, pos, Direction.UP));
            assertEquals("create_interdimensional.message.vial.spout_only",
                    ((TranslatableContents) Minecraft.getInstance().player.actionBarLines.get(0).getContents()).getKey());
            assertEquals(ModItems.EMPTY_PORTAL_VIAL.get(), player.getMainHandItem().getItem());
        } finally {
            player.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }
}
