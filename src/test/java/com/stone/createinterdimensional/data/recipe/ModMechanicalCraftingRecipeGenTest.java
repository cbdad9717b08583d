package com.stone.createinterdimensional.data.recipe;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.simibubi.create.api.data.recipe.MechanicalCraftingRecipeBuilder;
import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.registry.ModAnchor;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.data.event.GatherDataEvent;

import org.junit.jupiter.api.Test;

import standin.Game;

/** A data run's mechanical crafting recipes for the anchor's blocks. */
class ModMechanicalCraftingRecipeGenTest {

    @Test
    void eachAnchorBlockIsMadeFromTheBuilderThatMatchesIt() {
        Game game = Game.get();
        DataGenerator generator = new DataGenerator(Path.of("generated"));
        CompletableFuture<HolderLookup.Provider> lookup = CompletableFuture.completedFuture(game.server.registryAccess());
        game.mods.stream().filter(m -> m.getModId().equals(CreateInterdimensional.ID)).findFirst().orElseThrow().getEventBus()
                .post(new GatherDataEvent(List.of(CreateInterdimensional.ID), generator, lookup, false, true));
        ModMechanicalCraftingRecipeGen gen = generator.providers.stream().filter(ModMechanicalCraftingRecipeGen.class::isInstance)
                .map(ModMechanicalCraftingRecipeGen.class::cast).findFirst().orElseThrow();
        gen.run((path, data, hash) -> {}).join();

        assertEquals(List.of("BKDKB", "LPCPL", "BKSKB"), recipe(gen, ModAnchor.ANCHOR_CONTROLLER.get().asItem()).pattern);
        assertEquals(List.of(" B ", "ETE", " B "), recipe(gen, ModAnchor.ANCHOR_TANK.get().asItem()).pattern);
        assertEquals(List.of(" K ", "BPB", " S ", "BGB"), recipe(gen, ModAnchor.ANCHOR_NAV_UNIT.get().asItem()).pattern);
    }

    private static MechanicalCraftingRecipeBuilder recipe(ModMechanicalCraftingRecipeGen gen, Item result) {
        String path = "mechanical_crafting/" + net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(result).getPath();
        MechanicalCraftingRecipeBuilder recipe = (MechanicalCraftingRecipeBuilder) gen.recipes.get(CreateInterdimensional.asResource(path));
        assertEquals(result, recipe.result);
        return recipe;
    }
}
