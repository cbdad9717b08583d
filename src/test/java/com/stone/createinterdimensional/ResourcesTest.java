/*
 * Checks that resource files agree with the code and registries. The mixin config must list the
 * compiled mixin classes exactly, and each sound event registered under the mod's namespace must
 * appear in sounds.json with a known subtitle and existing .ogg files. Each mod particle needs a
 * definition whose sprites exist, and the sliced damage type's JSON must be present with a
 * translated death message. All files are read from the test classpath.
 */
package com.stone.createinterdimensional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.stone.createinterdimensional.content.gate.GateSlice;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;

import org.junit.jupiter.api.Test;

import standin.Game;

class ResourcesTest {

    /**
     * Fails with the path in the message when the resource is missing, and requires the top-level
     * JSON to be an object; try-with-resources closes the stream.
     */
    private static JsonObject json(String path) throws IOException {
        try (InputStream in = ResourcesTest.class.getClassLoader().getResourceAsStream(path)) {
            assertNotNull(in, path + " is missing");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static boolean exists(String path) {
        return ResourcesTest.class.getClassLoader().getResource(path) != null;
    }

    /**
     * Returns the sorted paths of the entries in the mod's namespace, so the sets compare by
     * content alone; Game.get() runs before the registry is walked.
     */
    private static <T> Set<String> ours(Registry<T> registry) {
        Game.get();
        Set<String> ids = new TreeSet<>();
        for (T value : registry) {
            var key = registry.getKey(value);
            if (key.getNamespace().equals(CreateInterdimensional.ID)) ids.add(key.getPath());
        }
        return ids;
    }

    @Test
    void theMixinConfigListsExactlyTheMixinClasses() throws IOException, URISyntaxException {
        JsonObject config = json("create_interdimensional.mixins.json");
        String pkg = config.get("package").getAsString();
        Set<String> listed = new TreeSet<>();
        // Names from both the "mixins" and the "client" arrays go into one set, since the classes
        // on disk are not split by side.
        for (String side : new String[] {"mixins", "client"})
            config.getAsJsonArray(side).forEach(e -> listed.add(e.getAsString()));
        // The package becomes a classpath folder, so com.stone.createinterdimensional.mixin is
        // looked up as com/stone/createinterdimensional/mixin; Path.of needs that URI to be a
        // plain directory.
        Path root = Path.of(getClass().getClassLoader().getResource(pkg.replace('.', '/')).toURI());
        Set<String> classes;
        try (Stream<Path> files = Files.walk(root)) {
            // Paths are taken relative to the package, "$" inner classes are dropped, the six
            // characters of ".class" are cut off and slashes become dots, so a file
            // client/Foo.class yields "client.Foo", in the form the config lists.
            classes = files.map(p -> root.relativize(p).toString())
                    .filter(p -> p.endsWith(".class") && !p.contains("$"))
                    .map(p -> p.substring(0, p.length() - 6).replace('/', '.'))
                    .collect(Collectors.toCollection(TreeSet::new));
        }
        // Exact equality fails both for a class missing from the config and for a listed name with
        // no class.
        assertEquals(classes, listed);
    }

    @Test
    void soundsJsonHoldsEveryRegisteredSoundWithItsSubtitle() throws IOException {
        JsonObject sounds = json("assets/create_interdimensional/sounds.json");
        // An id missing from sounds.json, or an extra key with no registered sound, fails this
        // equality.
        assertEquals(ours(BuiltInRegistries.SOUND_EVENT), new TreeSet<>(sounds.keySet()));
        for (String id : sounds.keySet()) {
            JsonObject sound = sounds.getAsJsonObject(id);
            assertTrue(Language.getInstance().has(sound.get("subtitle").getAsString()), id);
            // Each entry "namespace:path" keeps only its path after the colon, so
            // "create_interdimensional:gun_fire" must exist as sounds/gun_fire.ogg in this mod's
            // assets.
            for (JsonElement file : sound.getAsJsonArray("sounds"))
                assertTrue(exists("assets/create_interdimensional/sounds/" + file.getAsString().split(":")[1] + ".ogg"), id);
        }
    }

    @Test
    void everyParticleHasADefinitionWithSprites() throws IOException {
        Set<String> particles = ours(BuiltInRegistries.PARTICLE_TYPE);
        // Without this guard, an empty registry would let the loop pass with nothing checked.
        assertFalse(particles.isEmpty());
        for (String id : particles) {
            var textures = json("assets/create_interdimensional/particles/" + id + ".json").getAsJsonArray("textures");
            assertFalse(textures.isEmpty(), id);
            // A sprite "namespace:name" must exist as textures/particle/name.png under this mod's
            // assets, whatever its namespace.
            for (JsonElement sprite : textures)
                assertTrue(exists("assets/create_interdimensional/textures/particle/" + sprite.getAsString().split(":")[1] + ".png"), id);
        }
    }

    @Test
    void theSlicedDamageTypeIsInTheDataPackWithItsDeathMessage() throws IOException {
        // The key's namespace and path give the data-pack location
        // data/<namespace>/damage_type/<path>.json.
        var key = GateSlice.SLICED.location();
        JsonObject type = json("data/" + key.getNamespace() + "/damage_type/" + key.getPath() + ".json");
        Game.get();
        // The death message key is "death.attack." plus the type's message_id, and it must be in
        // the loaded language.
        assertTrue(Language.getInstance().has("death.attack." + type.get("message_id").getAsString()));
    }
}
