package com.stone.createinterdimensional.content.gun;

import com.simibubi.create.content.kinetics.deployer.DeployerApplicationRecipe;
import com.simibubi.create.content.kinetics.deployer.DeployerBlockEntity;
import com.simibubi.create.content.kinetics.deployer.DeployerRecipeSearchEvent;
import com.simibubi.create.content.kinetics.deployer.ItemApplicationRecipe;
import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.content.condensing.CondensingManager;
import com.stone.createinterdimensional.registry.ModDataComponents;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.items.wrapper.RecipeWrapper;

/**
 * Lets a Deployer install and remove vials:
 *
 * <ul>
 *   <li>gun (vial-less) + vial held by the deployer -> the vial is consumed, the gun comes out
 *       with {@code vial} and {@code loadedBy}</li>
 *   <li>empty-handed deployer applied to a loaded gun -> vial pops out, gun returned, unless
 *       this same deployer loaded it</li>
 * </ul>
 */
public class PortalGunDeploying {

    /** Priority the dynamic loading/removal recipes are offered with. */
    private static final int PRIORITY = 150;

    /** Whether an empty-handed deployer should remove the vial from {@code target}
     *  (mirrors the removal recipe's matching exactly). */
    public static boolean canRemoveWithEmptyHand(ItemStack target, DeployerBlockEntity deployer) {
        // These conditions must match the empty-hand branch of findRecipe exactly, or the
        // deployer's expectation and the offered recipe disagree.
        return target.getItem() instanceof PortalGunItem
                && !CondensingManager.isCondensing(target)
                && PortalGunItem.hasVial(target)
                && !deployer.getBlockPos().equals(target.get(ModDataComponents.LOADED_BY));
    }

    @SubscribeEvent
    public static void onDeployerRecipeSearch(DeployerRecipeSearchEvent event) {
        // Skips the work when the event will not take a recipe at this priority.
        if (!event.shouldAddRecipeWithPriority(PRIORITY)) return;
        RecipeWrapper inv = event.getInventory();
        ItemStack target = inv.getItem(0);
        if (!(target.getItem() instanceof PortalGunItem)) return;

        ItemStack held = inv.getItem(1);
        BlockPos deployerPos = event.getBlockEntity().getBlockPos();
        // The supplier captures this tick's target and held stacks, so the recipe reflects their
        // actual components.
        event.addRecipe(() -> Optional.ofNullable(findRecipe(target, held, deployerPos)), PRIORITY);
    }

    /**
     * Recipe for this exact (gun, held item) pairing, or null. Built per stack so the result
     * carries the gun's actual components.
     */
    @Nullable
    private static RecipeHolder<DeployerApplicationRecipe> findRecipe(ItemStack gun, ItemStack held, BlockPos deployerPos) {
        // A condensing gun is left alone
        if (CondensingManager.isCondensing(gun)) {
            // A condensing gun gets no recipe at all, so neither installing nor removing can
            // interfere with condensing.
            return null;
        }
        // Empty hand: remove the vial, unless this deployer is the one that loaded it
        if (held.isEmpty()) {
            if (PortalGunItem.hasVial(gun)) {
                // The loading deployer is barred from removing the vial, otherwise it could load
                // and unload the same gun repeatedly.
                if (deployerPos.equals(gun.get(ModDataComponents.LOADED_BY))) return null;
                return removeRecipe("remove_vial", gun);
            }
            return null;
        }
        if (!PortalGunItem.hasVial(gun) && PortalGunItem.canInstall(held)) {
            // Working on a one-item copy keeps the input stack unchanged and yields exactly one
            // loaded gun.
            ItemStack loaded = PortalGunItem.withVial(gun.copyWithCount(1), held);
            // Recording the loader's position is what later lets removal skip this same deployer.
            loaded.set(ModDataComponents.LOADED_BY, deployerPos);
            return installRecipe("install_vial", gun, held, loaded);
        }
        return null;
    }

    /** Gun + vial in, loaded gun out. */
    public static RecipeHolder<DeployerApplicationRecipe> installRecipe(
            String name, ItemStack gun, ItemStack vial, ItemStack loadedGun
    ) {
        ResourceLocation id = CreateInterdimensional.asResource("deploying/" + name);
        // Ingredients are built from the exact stacks, so only a gun and vial with these same
        // components match.
        DeployerApplicationRecipe recipe = new ItemApplicationRecipe.Builder<>(DeployerApplicationRecipe::new, id)
                .require(Ingredient.of(gun.copyWithCount(1)))
                .require(Ingredient.of(vial.copyWithCount(1)))
                .output(loadedGun)
                .build();
        return new RecipeHolder<>(id, recipe);
    }

    public static RecipeHolder<DeployerApplicationRecipe> removeRecipe(String name, ItemStack loadedGun) {
        ResourceLocation id = CreateInterdimensional.asResource("deploying/" + name);
        ItemStack vial = PortalGunItem.getVial(loadedGun);
        // The emptied gun starts from a one-item copy, so the loaded input stack is not modified.
        ItemStack emptiedGun = PortalGunItem.withVial(loadedGun.copyWithCount(1), ItemStack.EMPTY);
        // the emptied gun no longer remembers which deployer loaded it
        emptiedGun.remove(ModDataComponents.LOADED_BY);
        DeployerApplicationRecipe recipe = new ItemApplicationRecipe.Builder<>(DeployerApplicationRecipe::new, id)
                .require(loadedGun == null ? Ingredient.EMPTY : Ingredient.of(loadedGun.copyWithCount(1)))
                // the deployer's hand must be empty
                .require(Ingredient.EMPTY)
                .output(emptiedGun)
                .output(vial)
                .toolNotConsumed()
                .build();
        return new RecipeHolder<>(id, recipe);
    }
}
