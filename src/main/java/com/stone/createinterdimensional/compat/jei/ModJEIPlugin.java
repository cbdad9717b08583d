package com.stone.createinterdimensional.compat.jei;

import com.simibubi.create.content.kinetics.deployer.DeployerApplicationRecipe;
import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.gun.PortalGunDeploying;
import com.stone.createinterdimensional.content.gun.PortalGunItem;
import com.stone.createinterdimensional.content.vial.PortalVialItem;
import com.stone.createinterdimensional.registry.ModItems;
import com.stone.createinterdimensional.registry.ModLang;
import com.tterrag.registrate.util.entry.ItemEntry;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * Adds the Portal Gun's vial install and remove deploying recipes to JEI for every gun style, plus info pages for the
 * guns and vials. Registration only, nothing to render.
 */
@JeiPlugin
public class ModJEIPlugin implements IModPlugin {

    /**
     * Identifies this plugin to JEI; it lives in the mod's own namespace so it cannot clash with
     * another mod's plugin id.
     */
    private static final ResourceLocation UID = CreateInterdimensional.asResource("jei_plugin");

    /**
     * Points at Create's own deploying category, so the recipes built here appear beside Create's
     * deployer recipes rather than in a category of their own.
     */
    private static final RecipeType<RecipeHolder<DeployerApplicationRecipe>> CREATE_DEPLOYING =
            RecipeType.createRecipeHolderType(ResourceLocation.fromNamespaceAndPath("create", "deploying"));

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        List<RecipeHolder<DeployerApplicationRecipe>> recipes = new ArrayList<>();
        List<ItemStack> guns = new ArrayList<>();

        for (ItemEntry<PortalGunItem> entry : ModItems.guns()) {
            ItemStack gun = entry.asStack();
            guns.add(gun);
            String style = entry.getId().getPath();

            // An install and a remove recipe per portal fluid for this gun style.
            for (PortalFluid pf : PortalFluid.values()) {
                // Recipe ids must be unique: gun style plus lower-cased fluid name, e.g. a style
                // path "portal_gun" with INTERDIMENSIONAL gives "portal_gun_interdimensional".
                String name = style + "_" + pf.name().toLowerCase();
                ItemStack vial = PortalVialItem.full(pf);
                // The loaded gun is built from the same gun stack and vial, so the install output
                // and the remove input are the same item.
                ItemStack loaded = PortalGunItem.withVial(gun, vial);
                recipes.add(PortalGunDeploying.installRecipe("install_" + name + "_vial", gun, vial, loaded));
                recipes.add(PortalGunDeploying.removeRecipe("remove_" + name + "_vial", loaded));
            }
        }

        // Added once, after every style and fluid has been looped over; with no gun styles the
        // list is empty and no deploying recipes are added.
        registration.addRecipes(CREATE_DEPLOYING, recipes);

        // All the gun styles grouped in one item info page, and the empty and two filled vials in another.
        registration.addIngredientInfo(guns, VanillaTypes.ITEM_STACK, ModLang.JEI_GUN_INFO.get());
        // The creative vial is left out of this info page; only the empty vial and the two
        // non-creative filled vials share it.
        registration.addIngredientInfo(List.of(ModItems.EMPTY_PORTAL_VIAL.asStack(), PortalVialItem.full(PortalFluid.INTRADIMENSIONAL), PortalVialItem.full(PortalFluid.INTERDIMENSIONAL)),
                VanillaTypes.ITEM_STACK, ModLang.JEI_VIAL_INFO.get());
    }

}
