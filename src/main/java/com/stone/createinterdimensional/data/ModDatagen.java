/*
 * Registers this mod's data generators when the data run includes the create_interdimensional mod
 * id and does nothing otherwise. Five recipe providers share one pack output and one registry
 * lookup, and each runs only when the event asks for server data. The ponder structure provider
 * runs only when client data is requested.
 */
package com.stone.createinterdimensional.data;

import com.stone.createinterdimensional.data.recipe.ModCraftingRecipeGen;
import com.stone.createinterdimensional.data.recipe.ModCrushingRecipeGen;
import com.stone.createinterdimensional.data.recipe.ModMechanicalCraftingRecipeGen;
import com.stone.createinterdimensional.data.recipe.ModMixingRecipeGen;
import com.stone.createinterdimensional.data.recipe.ModSequencedAssemblyRecipeGen;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.neoforged.neoforge.data.event.GatherDataEvent;

public class ModDatagen {
    public static void gatherData(GatherDataEvent event) {
        // The event can carry several mod ids, so this skips registration for runs that leave this
        // mod out.
        if(!event.getMods().contains("create_interdimensional")) {
            return;
        }
        DataGenerator generator = event.getGenerator();
        PackOutput output = generator.getPackOutput();
        // The lookup is a future, so providers resolve registry holders when they run, not when
        // they are built here.
        CompletableFuture<HolderLookup.Provider> lookup = event.getLookupProvider();

        // Passing includeServer() keeps recipe output out of client-only runs.
        generator.addProvider(event.includeServer(), new ModCrushingRecipeGen(output, lookup));
        generator.addProvider(event.includeServer(), new ModMixingRecipeGen(output, lookup));
        generator.addProvider(event.includeServer(), new ModSequencedAssemblyRecipeGen(output, lookup));
        generator.addProvider(event.includeServer(), new ModCraftingRecipeGen(output, lookup));
        generator.addProvider(event.includeServer(), new ModMechanicalCraftingRecipeGen(output, lookup));

        generator.addProvider(event.includeClient(), new PonderStructureGen(output));
    }
}
