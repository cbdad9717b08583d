/*
 * Loads JEI's recipe registration after the game starts and checks what the plugin registered: one
 * create:deploying install recipe and one remove recipe for each gun and portal fluid pair, plus
 * two ingredient info pages. Recipes are keyed by id path, so each pair's two recipes are looked
 * up by names built from the gun id and the lower-cased fluid name. Install must take exactly that
 * fluid's full vial and yield the same gun loaded with it. Remove must take the loaded gun with an
 * empty, kept hand and give back the bare gun and an identical vial.
 */
package com.stone.createinterdimensional.compat.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.content.kinetics.deployer.DeployerApplicationRecipe;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.gun.PortalGunItem;
import com.stone.createinterdimensional.content.vial.PortalVialItem;
import com.stone.createinterdimensional.registry.ModItems;
import com.stone.createinterdimensional.registry.ModLang;
import com.tterrag.registrate.util.entry.ItemEntry;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.library.load.registration.RecipeRegistration;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.junit.jupiter.api.Test;

import standin.Game;
import standin.Jei;

class ModJEIPluginTest {

    @Test
    @SuppressWarnings("unchecked")
    void jeiGetsTheVialDeployingRecipesOfEveryGunAndFluidAndTheTwoInfoPages() {
        // Game.get() comes first so the items and registries exist before JEI's recipes are
        // loaded.
        Game.get();
        RecipeRegistration jei = Jei.loadRecipes();
        Map.Entry<RecipeType<?>, List<Object>> deploying = jei.recipes.entrySet().stream()
                .filter(e -> e.getKey().uid().equals(ResourceLocation.fromNamespaceAndPath("create", "deploying"))).findFirst().orElseThrow();
        // Collectors.toMap throws on a duplicate key, so two recipes sharing an id path would also
        // fail the test here.
        Map<String, DeployerApplicationRecipe> byId = deploying.getValue().stream().map(r -> (RecipeHolder<DeployerApplicationRecipe>) r)
                .collect(Collectors.toMap(h -> h.id().getPath(), RecipeHolder::value));
        // Two recipes per gun and fluid pair: with two guns and three fluids, for example, the
        // expected count would be 2 * 3 * 2 = 12.
        assertEquals(ModItems.guns().size() * PortalFluid.values().length * 2, byId.size());

        for (ItemEntry<PortalGunItem> entry : ModItems.guns()) {
            ItemStack gun = entry.asStack();
            for (PortalFluid fluid : PortalFluid.values()) {
                // A gun with id path portal_gun and the fluid INTERDIMENSIONAL gives
                // portal_gun_interdimensional, which is looked up as
                // deploying/install_portal_gun_interdimensional_vial.
                String name = entry.getId().getPath() + "_" + fluid.name().toLowerCase();
                ItemStack vial = PortalVialItem.full(fluid);
                // Install: this gun on the depot, a full vial in the deployer's hand, the loaded gun out.
                DeployerApplicationRecipe install = byId.get("deploying/install_" + name + "_vial");
                assertTrue(install.getProcessedItem().test(gun) && install.getRequiredHeldItem().test(vial), name);
                // A full vial of a different fluid must be refused; the other fluid is CREATIVE
                // unless this one is CREATIVE, in which case it is INTRADIMENSIONAL, so the two
                // always differ.
                assertFalse(install.getRequiredHeldItem().test(PortalVialItem.full(fluid == PortalFluid.CREATIVE ? PortalFluid.INTRADIMENSIONAL : PortalFluid.CREATIVE)));
                ItemStack loaded = install.getRollableResults().get(0).getStack();
                assertEquals(entry.get(), loaded.getItem());
                // The vial stored in the loaded gun must hold the same fluid that was installed.
                assertEquals(fluid, PortalVialItem.getPortalFluid(PortalGunItem.getVial(loaded)));
                // Remove: the loaded gun and an empty hand give the bare gun and the vial back.
                DeployerApplicationRecipe remove = byId.get("deploying/remove_" + name + "_vial");
                // The remove recipe is tested on the install recipe's own output, so the two
                // recipes must round-trip.
                assertTrue(remove.getProcessedItem().test(loaded) && remove.getRequiredHeldItem().isEmpty() && remove.shouldKeepHeldItem());
                List<ItemStack> out = remove.getRollableResults().stream().map(o -> o.getStack()).toList();
                // Output order matters: the first result is the emptied gun and the second is the
                // vial.
                assertFalse(PortalGunItem.hasVial(out.get(0)));
                assertTrue(ItemStack.isSameItemSameComponents(vial, out.get(1)), name);
            }
        }

        assertEquals(2, jei.ingredientInfo.size());
        RecipeRegistration.IngredientInfo guns = jei.ingredientInfo.get(0), vials = jei.ingredientInfo.get(1);
        assertEquals(VanillaTypes.ITEM_STACK, guns.type());
        // The gun page must list items in ModItems.guns() order; only items are compared, not
        // stack sizes or components.
        assertEquals(ModItems.guns().stream().map(e -> (Object) e.get()).toList(), guns.ingredients().stream().map(s -> ((ItemStack) s).getItem()).toList());
        assertEquals(ModLang.JEI_GUN_INFO.get().getString(), guns.description().get(0).getString());
        assertEquals(List.of(ModItems.EMPTY_PORTAL_VIAL.get(), ModItems.INTRADIMENSIONAL_PORTAL_VIAL.get(), ModItems.INTERDIMENSIONAL_PORTAL_VIAL.get()),
                vials.ingredients().stream().map(s -> ((ItemStack) s).getItem()).toList());
        assertEquals(ModLang.JEI_VIAL_INFO.get().getString(), vials.description().get(0).getString());
    }
}
