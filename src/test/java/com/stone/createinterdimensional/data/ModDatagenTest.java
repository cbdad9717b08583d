/*
 * Runs the mod's data generation into temporary folders, over a temporary dev workspace, and
 * checks what it produces. The checks cover the exact set of recipe ids, the Ponder plate
 * structures, the lang file, and one sample each of the blockstate, item model, loot table, tag
 * and recipe files, compared as JSON. Further runs check that server-only data has recipes but no
 * assets, client-only data has no recipes, and a run for another mod's id writes nothing under
 * this mod's id. The workspace comes from DirectorServerTest's helpers and is pointed back to the
 * configured one after each test.
 */
package com.stone.createinterdimensional.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.dev.DirectorServerTest;
import com.stone.createinterdimensional.registry.ModLang;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Vec3i;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.DataRun;
import standin.Game;

class ModDatagenTest {
    private static final String ID = CreateInterdimensional.ID;

    @AfterEach
    void restore() {
        // Points the dev workspace back at the configured path and rebuilds Ponder, so the scenes
        // written here don't leak into later tests.
        DirectorServerTest.restoreWorkspace();
    }

    /**
     * Gathers the keys of every RecipeProvider's recipe map as "namespace:path" strings; because
     * they go into a set, an id registered by two providers counts once.
     */
    private static Set<String> recipeIds(DataGenerator generator) {
        Set<String> ids = new HashSet<>();
        generator.providers.stream().filter(p -> p instanceof RecipeProvider).forEach(p -> ((RecipeProvider) p).recipes.keySet()
                .forEach(id -> ids.add(id.toString())));
        return ids;
    }

    private static JsonElement json(String text) {
        // Gson's parseString reads leniently, so the expected values can be written with unquoted
        // keys and single quotes; JsonElement equality then compares structure, not text.
        return JsonParser.parseString(text);
    }

    /** A file the run wrote, read back from the disk. */
    private static JsonObject file(DataGenerator run, String path) throws IOException {
        // The data-pack output folder is the run root plus "data", so its parent is the root and
        // paths are given with their "assets/" or "data/" prefix.
        return JsonParser.parseString(Files.readString(run.getPackOutput().getOutputFolder(PackOutput.Target.DATA_PACK).getParent().resolve(path)))
                .getAsJsonObject();
    }

    @Test
    void aDataRunBuildsEveryRecipeThePonderStructuresAndThePonderLang() throws IOException {
        // The workspace starts with the demo_scene scene file copied in.
        Path root = DirectorServerTest.workspace();
        Path scenes = root.resolve(DirectorServerTest.ASSETS).resolve("ponder_scenes");
        // A second scene on the same structure, and one whose structure is authored.
        Files.writeString(scenes.resolve("twin.json"), "{\"id\":\"twin\",\"structure\":\"demo_scene\",\"plate\":{\"size\":9}}");
        Files.writeString(scenes.resolve("authored.json"), "{\"id\":\"authored\"}");
        DirectorServerTest.writeStructure(root.resolve(DirectorServerTest.ASSETS).resolve("ponder/authored.nbt"));
        Path out = Files.createTempDirectory("data-run");

        // The two flags turn on client data (structures, lang, models) and server data (recipes,
        // loot, tags); the later runs turn off one at a time.
        DataGenerator run = DataRun.run(out, Set.of(ID), true, true);
        Set<String> recipes = recipeIds(run);
        for (String id : List.of("crushing/warp_dust", "mixing/intradimensional_portal_fluid", "mixing/interdimensional_portal_fluid",
                "sequenced_assembly/ender_catalyst", "empty_portal_vial", "mechanical_crafting/portal_gun",
                "mechanical_crafting/portal_gun_crossbow_coupler", "mechanical_crafting/portal_gun_pocket_condenser",
                "mechanical_crafting/portal_frame", "mechanical_crafting/portal_emitter", "mechanical_crafting/portal_controller",
                "mechanical_crafting/sub_ether_barrier", "mechanical_crafting/sub_ether_veil", "mechanical_crafting/anchor_controller",
                "mechanical_crafting/anchor_tank", "mechanical_crafting/anchor_nav_unit"))
            assertTrue(recipes.contains(ID + ":" + id), id);
        // Sixteen ids listed and a total of sixteen, so nothing outside the list is generated.
        assertEquals(16, recipes.size(), recipes.toString());

        // One plate structure per structure name without an authored file: the first scene's plate (x 1, size 3).
        Path ponder = out.resolve("assets/create_interdimensional/ponder");
        // Only one plate file is written: twin shares demo_scene's structure, which is built from
        // the first scene, and authored already has its file.
        assertEquals(Set.of(ponder.resolve("demo_scene.nbt")), Set.copyOf(run.written.keySet().stream().filter(p -> p.startsWith(ponder)).toList()));
        // Read from the bytes the run recorded in memory, as compressed NBT.
        CompoundTag tag = NbtIo.readCompressed(new ByteArrayInputStream(run.written.get(ponder.resolve("demo_scene.nbt"))), NbtAccounter.unlimitedHeap());
        // The size is 4 wide because the 3-wide plate starts at x 1: 1 + 3 = 4; it is 1 high and 3
        // deep.
        assertEquals(new Vec3i(4, 1, 3), Game.get().server.overworld().getStructureManager().readStructure(tag).getSize());
        ListTag blocks = tag.getList("blocks", Tag.TAG_COMPOUND);
        // A 3 × 3 plate gives 9 blocks, and the first sits at (1, 0, 0).
        assertEquals(9, blocks.size());
        assertEquals(List.of(1, 0, 0), List.of(blocks.getCompound(0).getList("pos", Tag.TAG_INT).getInt(0),
                blocks.getCompound(0).getList("pos", Tag.TAG_INT).getInt(1), blocks.getCompound(0).getList("pos", Tag.TAG_INT).getInt(2)));
        assertEquals("minecraft:snow_block", tag.getList("palette", Tag.TAG_COMPOUND).getCompound(0).getString("Name"));

        // The lang file holds the mod's raw lang and, through PonderLang, the tag and the scenes' texts.
        JsonObject lang = JsonParser.parseString(new String(run.written.get(out.resolve("assets/create_interdimensional/lang/en_us.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // Raw lang entries are copied through unchanged, so this one equals the text ModLang gives
        // at runtime.
        assertEquals(ModLang.JEI_GUN_INFO.get().getString(), lang.get(ID + ".jei.gun_info").getAsString());
        // The Ponder tag's name and the scene's header and first text line come from PonderLang,
        // keyed by scene id.
        assertEquals("Interdimensional Travel", lang.get(ID + ".ponder.tag.interdimensional_travel").getAsString());
        assertEquals("Loading the Portal Gun", lang.get(ID + ".ponder.demo_scene.header").getAsString());
        assertEquals("Fill a vial first", lang.get(ID + ".ponder.demo_scene.text_1").getAsString());

        // One written file of each kind, as the game reads it.
        assertEquals(json("{model: 'create_interdimensional:block/anchor/anchor_nav_unit', x: 90, y: 90}"),
                file(run, "assets/" + ID + "/blockstates/anchor_nav_unit.json").getAsJsonObject("variants").get("facing=east"));
        assertEquals(json("{apply: {model: 'create_interdimensional:block/gate/portal_frame_arm', x: 90, y: 180}, when: {south: 'true'}}"),
                file(run, "assets/" + ID + "/blockstates/portal_frame.json").getAsJsonArray("multipart").get(4));
        assertEquals(json("{parent: 'minecraft:item/generated', textures: {layer0: 'create_interdimensional:item/warp_dust'}}"),
                file(run, "assets/" + ID + "/models/item/warp_dust.json"));
        assertEquals(json("{parent: 'create_interdimensional:block/gate/portal_frame_item'}"), file(run, "assets/" + ID + "/models/item/portal_frame.json"));
        // The portal frame's loot table drops the block itself.
        assertEquals("create_interdimensional:portal_frame", file(run, "data/" + ID + "/loot_table/blocks/portal_frame.json")
                .getAsJsonArray("pools").get(0).getAsJsonObject().getAsJsonArray("entries").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(json("{values: ['create_interdimensional:portal_gun', 'create_interdimensional:portal_gun_crossbow_coupler',"
                + " 'create_interdimensional:portal_gun_pocket_condenser']}"), file(run, "data/" + ID + "/tags/item/portal_guns.json"));
        // Entry 12 refers to another mod's tag with required false, so the tag still loads when
        // that tag is absent.
        assertEquals(json("{id: '#create:relocation_not_supported', required: false}"),
                file(run, "data/" + ID + "/tags/block/anchor_exclude.json").getAsJsonArray("values").get(12));
        JsonObject shaped = file(run, "data/" + ID + "/recipe/empty_portal_vial.json");
        assertEquals(json("{tag: 'c:nuggets/copper'}"), shaped.getAsJsonObject("key").get("N"));
        assertEquals("minecraft:crafting_shaped", shaped.get("type").getAsString());
        assertEquals(json("{type: 'create:mixing', heat_requirement: 'superheated', ingredients: [{item: 'create_interdimensional:ender_catalyst'},"
                + " {item: 'minecraft:popped_chorus_fruit'}, {fluid: 'create_interdimensional:intradimensional_portal_fluid', amount: 1000}],"
                + " results: [{id: 'create_interdimensional:interdimensional_portal_fluid', amount: 500}]}"),
                file(run, "data/" + ID + "/recipe/mixing/interdimensional_portal_fluid.json"));
        JsonObject sequenced = file(run, "data/" + ID + "/recipe/sequenced_assembly/ender_catalyst.json");
        // The sequenced assembly's steps must run in this order: deploy, fill, press.
        assertEquals(List.of("create:deploying", "create:filling", "create:pressing"), sequenced.getAsJsonArray("sequence").asList().stream()
                .map(step -> step.getAsJsonObject().get("type").getAsString()).toList());
        assertEquals(json("{id: 'create_interdimensional:incomplete_ender_catalyst'}"), sequenced.get("transitional_item"));
        JsonObject frame = file(run, "data/" + ID + "/recipe/mechanical_crafting/portal_frame.json");
        assertEquals(json("{id: 'create_interdimensional:portal_frame', count: 8}"), frame.get("result"));
        // Eight frames from a ring of two ingredients around an empty center.
        assertEquals(json("['CEC', 'E E', 'CEC']"), frame.get("pattern"));

        // Server data alone has no structures, lang or models; client data alone no recipes; another mod's run nothing of ours.
        DataGenerator server = DataRun.run(Files.createTempDirectory("data-run"), Set.of(ID), false, true);
        // A server-only run still builds all sixteen recipes, and everything it writes lies under
        // a data folder.
        assertEquals(16, recipeIds(server).size());
        assertTrue(server.written.keySet().stream().allMatch(p -> p.toString().contains("/data/")), server.written.keySet().toString());
        // A client-only run builds no recipes.
        assertTrue(recipeIds(DataRun.run(Files.createTempDirectory("data-run"), Set.of(ID), true, false)).isEmpty());
        DataGenerator other = DataRun.run(Files.createTempDirectory("data-run"), Set.of("create"), true, true);
        // A run for the "create" id alone builds no recipes and writes no path containing this
        // mod's id.
        assertTrue(recipeIds(other).isEmpty() && other.written.keySet().stream().noneMatch(p -> p.toString().contains(ID)));
    }
}
