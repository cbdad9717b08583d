package com.stone.createinterdimensional.client.ponder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.gun.PortalGunItem;
import com.stone.createinterdimensional.content.vial.PortalVialItem;
import com.stone.createinterdimensional.dev.DirectorServerTest;
import com.stone.createinterdimensional.registry.ModItems;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;

import net.createmod.ponder.api.element.EntityElement;
import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.PonderStoryBoardEntry;
import net.createmod.ponder.foundation.PonderTag;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Game;

/**
 * Covers the Ponder plugin's registration, scene compiling and playing, the self-test, scene-file
 * parsing, and the step value grammars.
 */
class PonderScenesTest {
    private static final ResourceLocation GUN = CreateInterdimensional.asResource("portal_gun");
    private static final ResourceLocation VIAL = CreateInterdimensional.asResource("empty_portal_vial");

    /** What the mod's logger prints while {@code run} runs. */
    static String logOf(Runnable run) {
        // The logger's output is caught from System.err; the old stream is put back even if run
        // throws.
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try { run.run(); } finally { System.setErr(err); }
        return out.toString();
    }

    @AfterEach
    void restore() {
        // Every test's scene workspace is undone afterwards.
        DirectorServerTest.restoreWorkspace();
    }

    /** The test's scene file in a workspace of its own, and Ponder rebuilt from it. */
    private static void sceneWorkspace() throws IOException {
        DirectorServerTest.workspace();
        // Ponder's index is rebuilt so it reads the scene file from the test's workspace.
        PonderIndex.reload();
    }

    @Test
    void thePluginRegistersTheSceneFileAndTheStoryboardPlaysItsSteps() throws IOException {
        sceneWorkspace();
        // The plugin put the scene on each known component and in the tag.
        for (ResourceLocation component : List.of(GUN, VIAL)) {
            List<PonderStoryBoardEntry> entries = PonderIndex.getSceneAccess().scenes.get(component);
            assertTrue(entries.stream().anyMatch(e -> e.getSchematicLocation().equals(CreateInterdimensional.asResource("demo_scene"))
                    && e.getTags().contains(ModPonderPlugin.TAG)), component.toString());
        }
        // An item that isn't one of the known components gets no scene.
        assertFalse(PonderIndex.getSceneAccess().scenes.containsKey(CreateInterdimensional.asResource("no_such_item")));
        PonderTag tag = PonderIndex.getTagAccess().tags.get(ModPonderPlugin.TAG);
        assertEquals("Interdimensional Travel", tag.title);
        assertTrue(tag.inIndex);
        assertEquals(ModItems.PORTAL_GUN.get(), tag.icon);
        assertTrue(tag.components.containsAll(List.of(GUN, VIAL)));
        assertFalse(tag.components.contains(CreateInterdimensional.asResource("no_such_item")));

        // Opening the gun's Ponder page compiles its storyboards; the bad step is logged and skipped.
        PonderScene[] scene = new PonderScene[1];
        // Compiling runs inside logOf so the log line for the bad step is captured.
        String log = logOf(() -> scene[0] = PonderIndex.getSceneAccess().compile(GUN).stream()
                .filter(s -> s.getId().equals(CreateInterdimensional.asResource("demo_scene"))).findFirst().orElseThrow());
        assertTrue(log.contains("Ponder scene demo_scene: bad step"), log);
        PonderScene s = scene[0];
        assertEquals("Loading the Portal Gun", s.getTitle());
        // Read back from the scene file: plate offset x 1, z 0, and size 3.
        assertEquals(List.of(1, 0, 3), List.of(s.basePlateOffsetX, s.basePlateOffsetZ, s.basePlateSize));
        assertTrue(s.localization.containsValue("Fill a vial first"));

        s.begin();
        int ticks = 0;
        // The 1000-tick cap makes a scene that never finishes fail the count below instead of
        // hanging.
        while (!s.isFinished() && ticks < 1000) {
            s.tick();
            ticks++;
            // The glass is set when the plate's 5-tick wait ends, and the break comes after the unknown
            // step's 20-tick wait.
            if (ticks == 6) assertEquals(Blocks.GLASS, s.getWorld().getBlockState(new BlockPos(2, 1, 1)).getBlock());
            // At tick 25 the glass is still standing, because the break comes after the unknown
            // step's 20-tick wait.
            if (ticks == 25) assertEquals(Blocks.GLASS, s.getWorld().getBlockState(new BlockPos(2, 1, 1)).getBlock());
        }
        // 5 (plate) + 20 (the unknown step as a wait) + 2 (the move) + 1 (idle 0 clamped to 1) + 24 (the slice) + 1 (finish).
        assertEquals(53, ticks);
        assertEquals(45f, s.cameraYRotation);
        assertTrue(s.basePlateShown);
        // The slice cut the block at its centre.
        assertTrue(s.getWorld().getBlockState(new BlockPos(1, 1, 1)).isAir());
        assertTrue(s.getWorld().getBlockState(new BlockPos(2, 1, 1)).isAir());
        // The named item entity was made and then moved by its name, twice.
        ItemEntity item = s.elements.stream().filter(e -> e instanceof EntityElement).map(e -> (ItemEntity) ((EntityElement) e).getEntity())
                .findFirst().orElseThrow();
        assertEquals(new Vec3(1.5, 2, 2.5), item.position());
        assertEquals(PortalFluid.INTRADIMENSIONAL, PortalVialItem.getPortalFluid(item.getItem()));
    }

    @Test
    void theSelfTestPlaysEachOfTheModsScenesOnceOnTheFirstTickInAWorld() throws ReflectiveOperationException, IOException {
        sceneWorkspace();
        Game game = Game.get();
        game.player();
        // It ran on the run's first tick in a world; this lets it run again, as in a new session.
        Field done = PonderSelfTest.class.getDeclaredField("done");
        done.setAccessible(true);
        done.setBoolean(null, false);
        String log = logOf(() -> game.tick(2));
        String played = "[Ponder self-test] create_interdimensional:demo_scene \"Loading the Portal Gun\": 53 ticks";
        // Pattern.quote handles the brackets and quotes, and the -1 limit keeps trailing pieces,
        // so pieces minus one is the exact count; the scene must play exactly once.
        assertEquals(1, log.split(java.util.regex.Pattern.quote(played), -1).length - 1, log);
        assertTrue(log.contains("[Ponder self-test] create_interdimensional:empty_portal_vial -> [demo_scene"), log);
        assertTrue(log.contains("scenes played, 0 problems"), log);
    }

    @Test
    void sceneFileParseFillsDefaultsAndRoundTrips() {
        // Absent fields take defaults: title and structure fall back to the id, and the plate size
        // to 5.
        SceneFile min = SceneFile.parse("{\"id\":\"a\",\"plate\":{\"x\":2}}");
        assertEquals(List.of("a", "a", 0), List.of(min.title, min.structure, min.order));
        assertEquals(List.of(2, 0, 5), List.of(min.plateX, min.plateZ, min.plateSize));
        assertEquals(List.of(1f, 0f, 0f), List.of(min.scale, min.yOffset, min.angle));
        assertTrue(min.components.isEmpty() && min.steps.isEmpty());
        SceneFile none = SceneFile.parse("{}");
        assertEquals("", none.id);
        assertEquals(5, none.plateSize);

        SceneFile full = SceneFile.parse("{\"id\":\"b\",\"title\":\"T\",\"order\":4,\"structure\":\"s\",\"components\":[\"x:y\"],"
                + "\"plate\":{\"x\":1,\"z\":2,\"size\":7},\"scale\":0.5,\"yOffset\":1.25,\"angle\":90,\"steps\":[{\"type\":\"idle\"}]}");
        // Serialising a parsed file gives the same JSON, so a file survives a round trip
        // unchanged.
        assertEquals(full.toJson(), SceneFile.parse(full.toJson()).toJson());
        SceneFile copy = full.copy();
        // The copy's steps are separate objects: editing one leaves the original's step untouched.
        copy.steps.get(0).addProperty("ticks", 3);
        assertFalse(full.steps.get(0).has("ticks"));

        // A step that isn't an object, or a file that isn't one, rejects the whole file.
        assertThrows(IllegalStateException.class, () -> SceneFile.parse("{\"id\":\"c\",\"steps\":[1]}"));
        assertThrows(IllegalStateException.class, () -> SceneFile.parse("[]"));
    }

    @Test
    void stepValueGrammars() {
        Game.get();
        // Item specs: presets, bare ids, SNBT; blank or bad gives nothing.
        ItemStack vial = StepType.item("preset:full_vial:blue", () -> null);
        assertEquals(PortalFluid.INTRADIMENSIONAL, PortalVialItem.getPortalFluid(vial));
        assertEquals(PortalVialItem.full(PortalFluid.INTRADIMENSIONAL).getCount(), vial.getCount());
        ItemStack gun = StepType.item("preset:loaded_gun:purple", () -> null);
        assertEquals(ModItems.PORTAL_GUN.get(), gun.getItem());
        assertEquals(PortalFluid.CREATIVE, PortalVialItem.getPortalFluid(PortalGunItem.getVial(gun)));
        assertEquals(Items.GLASS, StepType.item("minecraft:glass", () -> null).getItem());
        // SNBT needs registry access, so only this call supplies it; presets and bare ids work
        // with a null supplier.
        ItemStack snbt = StepType.item("{id:\"minecraft:glass\",count:3}", () -> Game.get().server.registryAccess());
        assertEquals(List.of(Items.GLASS, 3), List.of(snbt.getItem(), snbt.getCount()));
        // Blank, null, malformed, and bad ids all yield an empty stack rather than throwing.
        for (String bad : new String[] {"", "  ", null, "Not An Id", "{id:"})
            assertTrue(StepType.item(bad, () -> Game.get().server.registryAccess()).isEmpty(), bad);

        // Fluid specs: the three colours, any other colour name is green, else a registry id.
        assertEquals(PortalFluid.INTERDIMENSIONAL.fluid(), StepType.fluid("green", 5).getFluid());
        assertEquals(PortalFluid.INTRADIMENSIONAL.fluid(), StepType.fluid("blue", 5).getFluid());
        assertEquals(PortalFluid.CREATIVE.fluid(), StepType.fluid("purple", 5).getFluid());
        assertEquals(PortalFluid.INTERDIMENSIONAL, StepType.portalFluid("pink"));
        assertEquals(Fluids.WATER, StepType.fluid("minecraft:water", 250).getFluid());
        assertEquals(250, StepType.fluid("minecraft:water", 250).getAmount());
        // Unlike an unknown colour name, a malformed id throws instead of falling back.
        assertThrows(RuntimeException.class, () -> StepType.fluid("Bad Id", 1));

        // Positions and vectors: three numbers, else the origin; extra entries are ignored.
        JsonObject o = JsonParser.parseString("{\"a\":[1,2,3,4],\"b\":[1,2],\"c\":\"1,2,3\",\"v\":[0.5,1,-2]}").getAsJsonObject();
        assertEquals(new BlockPos(1, 2, 3), StepType.pos(o, "a"));
        for (String k : new String[] {"b", "c", "missing"}) {
            // Too few numbers, a string, or a missing key all give zero.
            assertEquals(BlockPos.ZERO, StepType.pos(o, k));
            assertEquals(Vec3.ZERO, StepType.vec(o, k));
        }
        assertEquals(new Vec3(0.5, 1, -2), StepType.vec(o, "v"));

        // Names: unknown directions and colours fall back; unknown or missing types play as a wait.
        JsonObject names = JsonParser.parseString("{\"d\":\"west\",\"e\":\"sideways\",\"c\":\"Red\",\"x\":\"pink\"}").getAsJsonObject();
        assertEquals(Direction.WEST, StepType.dir(names, "d", Direction.UP));
        assertEquals(Direction.UP, StepType.dir(names, "e", Direction.UP));
        assertEquals(net.createmod.ponder.api.PonderPalette.RED, StepType.color(names, "c"));
        assertEquals(net.createmod.ponder.api.PonderPalette.WHITE, StepType.color(names, "x"));
        assertEquals(StepType.IDLE, StepType.of(new JsonObject()));
        // An upper-case type name is not matched, so it also plays as a wait.
        assertEquals(StepType.IDLE, StepType.of(JsonParser.parseString("{\"type\":\"SHOW\"}").getAsJsonObject()));
        // Every type's new step holds its fields' defaults and reads back as that type.
        for (StepType type : StepType.values()) {
            JsonObject step = type.create();
            assertEquals(type, StepType.of(step));
            // A new step holds its type entry plus one entry for each field.
            assertEquals(type.fields.size() + 1, step.size(), type.id());
        }
    }
}
