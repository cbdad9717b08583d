/*
 * Tests whether a Create deployer over a portal gun on a depot gets a recipe from the mod: one to
 * load a filled vial, one to take it out again, and none in the refused cases. Each deployer is
 * built bare and then loaded from a tag holding its HeldItem. apply asks the deployer for a recipe
 * and checks that it matches the depot item in slot 0 and the held item in slot 1. It then rolls
 * the results and works out what stays in the deployer's hand. A loaded gun records its loader's
 * position in LOADED_BY. The tests show that the loader itself cannot unload the gun until a tick
 * in a player's inventory drops that mark.
 */
package com.stone.createinterdimensional.content.gun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.content.kinetics.deployer.DeployerBlockEntity;
import com.simibubi.create.content.kinetics.deployer.ItemApplicationRecipe;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.condensing.Condensing;
import com.stone.createinterdimensional.content.vial.PortalVialItem;
import com.stone.createinterdimensional.registry.ModDataComponents;
import com.stone.createinterdimensional.registry.ModItems;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.wrapper.RecipeWrapper;

import org.junit.jupiter.api.Test;

import standin.Game;

/** A Deployer over a gun on a depot: Create posts its recipe search event; the offered recipe is applied as Create does. */
class PortalGunDeployingTest {
    /**
     * The server overworld. Every deployer built here is bound to it.
     */
    private final ServerLevel level = Game.get().server.overworld();

    /** A deployer at {@code pos} holding {@code held}, loaded the way a saved deployer is (Create's deployer type is not in the stand-in). */
    private DeployerBlockEntity deployer(BlockPos pos, ItemStack held) {
        // Built with no type and an air block state. setLevel comes before loading, so the
        // registry access used for the held item is the level's.
        DeployerBlockEntity deployer = new DeployerBlockEntity(null, pos, Blocks.AIR.defaultBlockState());
        deployer.setLevel(level);
        CompoundTag tag = new CompoundTag();
        // The held item goes in under the same HeldItem key a saved deployer uses, so the deployer
        // reads it as it reads its own save.
        tag.put("HeldItem", held.saveOptional(level.registryAccess()));
        deployer.loadWithComponents(tag, level.registryAccess());
        return deployer;
    }

    /** What the deployer does with the recipe Create found: the depot's item and the held item go in, the results come out. */
    private record Applied(List<ItemStack> results, ItemStack heldAfter) {}

    /**
     * Fails the test if no recipe is offered. Otherwise it checks that the recipe matches, then
     * returns the rolled results and a copy of the held stack, reduced by one unless the recipe
     * keeps the held item. The deployer itself is left unchanged.
     */
    private Applied apply(DeployerBlockEntity deployer, ItemStack onDepot) {
        var holder = deployer.getRecipe(onDepot);
        assertNotNull(holder, "the mod offers a recipe");
        ItemApplicationRecipe recipe = (ItemApplicationRecipe) holder.value();
        // A two-slot handler wrapped as a recipe input: slot 0 holds the depot item and slot 1 the
        // held item.
        RecipeWrapper inv = new RecipeWrapper(new ItemStackHandler(2));
        inv.setItem(0, onDepot);
        inv.setItem(1, deployer.getHeldItem());
        assertTrue(recipe.matches(inv, level), "the offered recipe takes the depot's item and the held item");
        // Copied so that shrinking it leaves the deployer's own held stack alone.
        ItemStack held = deployer.getHeldItem().copy();
        if (!recipe.shouldKeepHeldItem()) held.shrink(1);
        return new Applied(recipe.rollResults(level.getRandom()), held);
    }

    /**
     * An empty vial item given the fluid and the amount.
     */
    private static ItemStack vial(PortalFluid fluid, int amount) {
        return PortalVialItem.withContents(new ItemStack(ModItems.EMPTY_PORTAL_VIAL.get()), fluid, amount);
    }

    @Test
    void aDeployerInstallsAFilledVialAndAnotherEmptyHandedDeployerRemovesIt() {
        BlockPos loaderPos = new BlockPos(10010, 70, 10);
        // 600 of interdimensional fluid. The same amount must reach the installed vial and come
        // back out on removal.
        ItemStack vial = vial(PortalFluid.INTERDIMENSIONAL, 600);
        ItemStack gun = new ItemStack(ModItems.PORTAL_GUN.get());

        Applied install = apply(deployer(loaderPos, vial), gun);
        assertEquals(1, install.results().size());
        ItemStack loaded = install.results().get(0);
        assertTrue(loaded.getItem() instanceof PortalGunItem);
        ItemStack installed = PortalGunItem.getVial(loaded);
        assertEquals(ModItems.INTERDIMENSIONAL_PORTAL_VIAL.get(), installed.getItem());
        assertEquals(600, PortalVialItem.getAmount(installed));
        // The loaded gun remembers the loading deployer's position, and that mark is what denies
        // the same deployer a removal recipe below.
        assertEquals(loaderPos, loaded.get(ModDataComponents.LOADED_BY));
        assertTrue(install.heldAfter().isEmpty(), "the vial leaves the deployer's hand");
        assertFalse(PortalGunItem.hasVial(gun), "the gun on the depot is not changed in place");

        // The loader itself gets no removal recipe; a second, empty-handed deployer does, and only its
        // empty hand passes Create's empty-hand hold (through the mixin).
        assertNull(deployer(loaderPos, ItemStack.EMPTY).getRecipe(loaded));
        // Both deployers are empty-handed. The one at the loader's position is refused and the one
        // two blocks east is allowed.
        assertEquals(List.of(false, true), List.of(PortalGunDeploying.canRemoveWithEmptyHand(loaded, deployer(loaderPos, ItemStack.EMPTY)),
                PortalGunDeploying.canRemoveWithEmptyHand(loaded, deployer(loaderPos.east(2), ItemStack.EMPTY))));
        Applied remove = apply(deployer(loaderPos.east(2), ItemStack.EMPTY), loaded);
        // Removal gives the emptied gun first and the vial second, and the gun loses its LOADED_BY
        // mark.
        assertEquals(2, remove.results().size());
        ItemStack emptied = remove.results().get(0);
        assertFalse(PortalGunItem.hasVial(emptied));
        assertFalse(emptied.has(ModDataComponents.LOADED_BY));
        assertEquals(ModItems.INTERDIMENSIONAL_PORTAL_VIAL.get(), remove.results().get(1).getItem());
        assertEquals(600, PortalVialItem.getAmount(remove.results().get(1)));
        assertTrue(remove.heldAfter().isEmpty());
    }

    @Test
    void aGunThatSpentATickInAPlayersInventoryCanBeUnloadedByItsLoader() {
        BlockPos loaderPos = new BlockPos(10030, 70, 10);
        // A gun loaded with 500 of intradimensional fluid by the deployer at loaderPos.
        ItemStack loaded = apply(deployer(loaderPos, vial(PortalFluid.INTRADIMENSIONAL, 500)), new ItemStack(ModItems.PORTAL_GUN.get()))
                .results().get(0);
        ServerPlayer player = Game.get().player();
        player.teleportTo(10030.5, 80, 12.5);
        // Slot 20 is in the main inventory, past the nine hotbar slots, so the gun is carried but
        // not held.
        player.getInventory().setItem(20, loaded);
        try {
            // One game tick with the gun in the inventory. The finally block empties the slot even
            // if the tick throws.
            Game.get().tick();
        } finally {
            player.getInventory().setItem(20, ItemStack.EMPTY);
        }
        // The tick cleared LOADED_BY on this very stack object, since loaded went into the
        // inventory without a copy.
        assertFalse(loaded.has(ModDataComponents.LOADED_BY));
        // With the mark gone, the loader's own empty hand gets the two-result removal recipe.
        assertEquals(2, apply(deployer(loaderPos, ItemStack.EMPTY), loaded).results().size());
    }

    @Test
    void noRecipeForACondensingGunAnEmptyVialALoadedGunOrAnUnloadedGunWithAnEmptyHand() {
        BlockPos pos = new BlockPos(10020, 70, 10);
        ItemStack filled = vial(PortalFluid.INTRADIMENSIONAL, 250);
        ItemStack condensing = new ItemStack(ModItems.PORTAL_GUN.get());
        // A gun carrying a CONDENSING component gets no loading recipe. With a vial added, it gets
        // no removal recipe either.
        condensing.set(ModDataComponents.CONDENSING, new Condensing(UUID.randomUUID(), UUID.randomUUID(), Long.MAX_VALUE, 0f, 10, false, ""));
        assertNull(deployer(pos, filled).getRecipe(condensing));
        ItemStack loadedCondensing = PortalGunItem.withVial(condensing, filled);
        assertNull(deployer(pos, ItemStack.EMPTY).getRecipe(loadedCondensing));

        ItemStack gun = new ItemStack(ModItems.PORTAL_GUN.get());
        // An empty vial is not loaded, and an empty-handed deployer over an empty gun has nothing
        // to take out.
        assertNull(deployer(pos, new ItemStack(ModItems.EMPTY_PORTAL_VIAL.get())).getRecipe(gun));
        assertNull(deployer(pos, ItemStack.EMPTY).getRecipe(gun));
        assertFalse(PortalGunDeploying.canRemoveWithEmptyHand(loadedCondensing, deployer(pos, ItemStack.EMPTY))
                || PortalGunDeploying.canRemoveWithEmptyHand(gun, deployer(pos, ItemStack.EMPTY)));
        // A gun that already holds a vial is not given a second one, even of another fluid.
        assertNull(deployer(pos, vial(PortalFluid.INTERDIMENSIONAL, 100)).getRecipe(PortalGunItem.withVial(gun, filled)));
        // Not a gun on the depot: the mod offers nothing.
        assertNull(deployer(pos, filled).getRecipe(new ItemStack(ModItems.EMPTY_PORTAL_VIAL.get())));
    }
}
