/*
 * Generates Create mechanical crafting recipes for this mod's portal tools, portal blocks and
 * anchor parts. Each field calls create() with the result item's supplier while the instance is
 * being built, after the super constructor has set the namespace. Inline lambdas define most
 * grids, and the three anchor recipes pass static builder methods instead. Several recipes take
 * items made by the other generators, such as the ender catalyst, and the sub-ether veil takes the
 * sub-ether barrier made here.
 */
package com.stone.createinterdimensional.data.recipe;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.api.data.recipe.MechanicalCraftingRecipeBuilder;
import com.simibubi.create.api.data.recipe.MechanicalCraftingRecipeGen;
import com.stone.createinterdimensional.registry.ModAnchor;
import com.stone.createinterdimensional.registry.ModBlocks;
import com.stone.createinterdimensional.registry.ModItems;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Items;

public class ModMechanicalCraftingRecipeGen extends MechanicalCraftingRecipeGen {
    /**
     * Three rows, four cells wide, for a total of three brass ingots, two glass, one ender pearl,
     * one brass casing and one precision mechanism. The two variants below keep this exact layout
     * and swap only the material and the casing.
     */
    GeneratedRecipe PORTAL_GUN = create(ModItems.PORTAL_GUN::get)
            .recipe(b -> b.key('B', ItemTags.create(ResourceLocation.parse("c:ingots/brass")))
                    .key('P', AllItems.PRECISION_MECHANISM.asItem())
                    .key('G', Items.GLASS)
                    .key('E', Items.ENDER_PEARL)
                    .key('C', AllBlocks.BRASS_CASING.asItem())
                    .patternLine(" CGE")
                    .patternLine("BBPG")
                    .patternLine(" B  "));

    /**
     * This is the portal gun layout with copper: copper plates take the place of brass ingots and
     * a copper casing takes the place of the brass casing.
     */
    GeneratedRecipe PORTAL_GUN_CROSSBOW_COUPLER = create(ModItems.PORTAL_GUN_CROSSBOW_COUPLER::get)
            .recipe(b -> b.key('S', ItemTags.create(ResourceLocation.parse("c:plates/copper")))
                    .key('P', AllItems.PRECISION_MECHANISM.asItem())
                    .key('G', Items.GLASS)
                    .key('E', Items.ENDER_PEARL)
                    .key('C', AllBlocks.COPPER_CASING.asItem())
                    .patternLine(" CGE")
                    .patternLine("SSPG")
                    .patternLine(" S  "));

    /**
     * This is the portal gun layout with andesite: andesite alloy takes the place of brass ingots
     * and an andesite casing takes the place of the brass casing.
     */
    GeneratedRecipe PORTAL_GUN_POCKET_CONDENSER = create(ModItems.PORTAL_GUN_POCKET_CONDENSER::get)
            .recipe(b -> b.key('A', AllItems.ANDESITE_ALLOY.asItem())
                    .key('P', AllItems.PRECISION_MECHANISM.asItem())
                    .key('G', Items.GLASS)
                    .key('E', Items.ENDER_PEARL)
                    .key('C', AllBlocks.ANDESITE_CASING.asItem())
                    .patternLine(" CGE")
                    .patternLine("AAPG")
                    .patternLine(" A  "));

    /**
     * Four casings at the corners and four pearls at the edges, with the centre left empty, yield
     * eight frames because of returns(8).
     */
    GeneratedRecipe PORTAL_FRAME = create(ModBlocks.PORTAL_FRAME::get)
            .returns(8)
            .recipe(b -> b.key('C', AllBlocks.BRASS_CASING.asItem())
                    .key('E', Items.ENDER_PEARL)
                    .patternLine("CEC")
                    .patternLine("E E")
                    .patternLine("CEC"));

    /**
     * A cross of one catalyst, two mechanisms, a spout and a brass casing, which makes a single
     * emitter.
     */
    GeneratedRecipe PORTAL_EMITTER = create(ModBlocks.PORTAL_EMITTER::get)
            .recipe(b -> b.key('K', ModItems.ENDER_CATALYST.get())
                    .key('P', AllItems.PRECISION_MECHANISM.asItem())
                    .key('S', AllBlocks.SPOUT.asItem())
                    .key('C', AllBlocks.BRASS_CASING.asItem())
                    .patternLine(" K ")
                    .patternLine("PSP")
                    .patternLine(" C "));

    /**
     * It takes two catalysts, a display board, a mechanism and a brass casing, and makes one
     * controller.
     */
    GeneratedRecipe PORTAL_CONTROLLER = create(ModBlocks.PORTAL_CONTROLLER::get)
            .recipe(b -> b.key('K', ModItems.ENDER_CATALYST.get())
                    .key('D', AllBlocks.DISPLAY_BOARD.asItem())
                    .key('P', AllItems.PRECISION_MECHANISM.asItem())
                    .key('C', AllBlocks.BRASS_CASING.asItem())
                    .patternLine("KDK")
                    .patternLine(" P ")
                    .patternLine(" C "));

    /**
     * This is a diamond of four rows, five cells wide. It takes five catalysts, four mechanisms,
     * and one netherite ingot, brass casing and ender pearl each.
     */
    GeneratedRecipe SUB_ETHER_BARRIER = create(ModBlocks.SUB_ETHER_BARRIER::get)
            .recipe(b -> b.key('N', Items.NETHERITE_INGOT)
                    .key('K', ModItems.ENDER_CATALYST.get())
                    .key('P', AllItems.PRECISION_MECHANISM.asItem())
                    .key('C', AllBlocks.BRASS_CASING.asItem())
                    .key('E', Items.ENDER_PEARL)
                    .patternLine(" KEK ")
                    .patternLine("KPCPK")
                    .patternLine(" PNP ")
                    .patternLine("  K  "));

    /**
     * The middle slot needs a sub-ether barrier, so a veil costs a whole barrier on top of six
     * tinted glass, two electron tubes and two catalysts.
     */
    GeneratedRecipe SUB_ETHER_VEIL = create(ModBlocks.SUB_ETHER_VEIL::get)
            .recipe(b -> b.key('B', ModBlocks.SUB_ETHER_BARRIER.get())
                    .key('G', Items.TINTED_GLASS)
                    .key('T', AllItems.ELECTRON_TUBE.asItem())
                    .key('K', ModItems.ENDER_CATALYST.get())
                    .patternLine(" GKG ")
                    .patternLine("GTBTG")
                    .patternLine(" GKG "));

    /**
     * The method reference receives the builder from recipe() and returns the same configured
     * builder.
     */
    GeneratedRecipe ANCHOR_CONTROLLER = create(ModAnchor.ANCHOR_CONTROLLER::get)
            .recipe(ModMechanicalCraftingRecipeGen::displayBoardLargeCogBuilder);

    GeneratedRecipe ANCHOR_TANK = create(ModAnchor.ANCHOR_TANK::get)
            .recipe(ModMechanicalCraftingRecipeGen::fluidTankBuilder);

    GeneratedRecipe ANCHOR_NAV_UNIT = create(ModAnchor.ANCHOR_NAV_UNIT::get)
            .recipe(ModMechanicalCraftingRecipeGen::brassShaftCogwheelBuilder);

    /**
     * The namespace given here is where every recipe field above is written.
     */
    public ModMechanicalCraftingRecipeGen(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries, "create_interdimensional");
    }


    //the rest of the class is for subroutines that construct recipe builders

    private static MechanicalCraftingRecipeBuilder brassShaftCogwheelBuilder(MechanicalCraftingRecipeBuilder recipe) {
        // Four brass ingots, a catalyst, a mechanism, a shaft and a cogwheel, laid out in four
        // rows, three cells wide.
        return recipe
                .key('B', ItemTags.create(ResourceLocation.parse("c:ingots/brass")))
                .key('K', ModItems.ENDER_CATALYST.get())
                .key('P', AllItems.PRECISION_MECHANISM.asItem())
                .key('S', AllBlocks.SHAFT.asItem())
                .key('G', AllBlocks.COGWHEEL.asItem())
                .patternLine(" K ")
                .patternLine("BPB")
                .patternLine(" S ")
                .patternLine("BGB");
    }
    /**
     * Two brass plates, two ender pearls and one fluid tank.
     */
    private static MechanicalCraftingRecipeBuilder fluidTankBuilder(MechanicalCraftingRecipeBuilder recipe) {
        return recipe
                .key('B', ItemTags.create(ResourceLocation.parse("c:plates/brass")))
                .key('T', AllBlocks.FLUID_TANK.asItem())
                .key('E', Items.ENDER_PEARL)
                .patternLine(" B ")
                .patternLine("ETE")
                .patternLine(" B ");
        /*
        This is how the recipe looks:
        ###################
        ###################
        ##      B        ##
        ##                 ##
        ##    E T E      ##
        ##                 ##
        ##      B        ##
        ###################
         */
    }
    /**
     * A grid of three rows, five cells wide, that takes four brass ingots, four catalysts, two
     * large cogwheels, two mechanisms and one each of display board, brass casing and shaft.
     */
    private static MechanicalCraftingRecipeBuilder displayBoardLargeCogBuilder(MechanicalCraftingRecipeBuilder recipe) {
        return recipe.key('B', ItemTags.create(ResourceLocation.parse("c:ingots/brass")))
                .key('K', ModItems.ENDER_CATALYST.get())
                .key('D', AllBlocks.DISPLAY_BOARD.asItem())
                .key('L', AllBlocks.LARGE_COGWHEEL.asItem())
                .key('P', AllItems.PRECISION_MECHANISM.asItem())
                .key('C', AllBlocks.BRASS_CASING.asItem())
                .key('S', AllBlocks.SHAFT.asItem())
                .patternLine("BKDKB")
                .patternLine("LPCPL")
                .patternLine("BKSKB");
        /*
        The recipe looks like this:
        #####################
        ## B   K   D   K   B       ##
        ## L   P   C   P   L       ##
        ## B   K   S   K   B       ##
        #####################
         */
    }

}
