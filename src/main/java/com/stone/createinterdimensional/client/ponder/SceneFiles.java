package com.stone.createinterdimensional.client.ponder;

import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.dev.DevWorkspace;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

/**
 * Where scenes come from.
 *
 * <p>When a dev workspace folder exists, the scene files are read straight from
 * it. Anywhere else they are loaded from the mod's assets through the resource
 * manager. The result is cached until {@link #invalidate()}.
 */
public final class SceneFiles {

    public static final String FOLDER = "ponder_scenes";

    @Nullable
    private static Map<String, SceneFile> cache;

    private SceneFiles() {}

    /**
     * Returns a new list sorted by order and then id, so callers may change it without touching
     * the cache.
     */
    public static synchronized List<SceneFile> all() {
        if (cache == null) cache = load();
        List<SceneFile> list = new ArrayList<>(cache.values());
        // Sorting here, and not in load, gives the same order whether the files come from the
        // workspace or from resources.
        list.sort(Comparator.<SceneFile>comparingInt(f -> f.order).thenComparing(f -> f.id));
        return list;
    }

    @Nullable
    public static synchronized SceneFile get(String id) {
        all(); // ensure loaded
        // After all() the cache is non-null within the same synchronized call.
        return cache.get(id);
    }

    public static synchronized void put(SceneFile file) {
        all();
        // Keyed by id, so a file with an id already cached replaces the cached one.
        cache.put(file.id, file);
    }

    public static synchronized void invalidate() {
        cache = null;
    }

    /** The {@code ponder_scenes} folder in the dev workspace, if there is one. */
    public static Optional<Path> workspaceFolder() {
        return DevWorkspace.assets(FOLDER).filter(Files::isDirectory);
    }

    /** Newest mtime across the workspace's scene files, or 0 if there are none. */
    public static long lastModified() {
        // Any file that can't be read counts as 0, and a missing folder also gives 0, so callers
        // comparing values see no change.
        return workspaceFolder().map(dir -> {
            try (Stream<Path> files = Files.list(dir)) {
                return files.filter(p -> p.toString().endsWith(".json"))
                        .mapToLong(p -> {
                            try { return Files.getLastModifiedTime(p).toMillis(); }
                            catch (IOException e) { return 0L; }
                        })
                        .max()
                        .orElse(0L);
            } catch (IOException e) {
                return 0L;
            }
        }).orElse(0L);
    }

    private static Map<String, SceneFile> load() {
        Map<String, SceneFile> map = new LinkedHashMap<>();

        Optional<Path> workspace = workspaceFolder();
        if (workspace.isPresent()) {
            // In the workspace the files are read directly from the folder
            // that save() writes to.
            try (Stream<Path> files = Files.list(workspace.get())) {
                files.filter(p -> p.toString().endsWith(".json"))
                        .sorted()
                        .forEach(p -> {
                            try { add(map, Files.readString(p, StandardCharsets.UTF_8), p.toString()); }
                            catch (IOException e) {
                                CreateInterdimensional.LOGGER.warn("Couldn't read Ponder scene {}", p, e);
                            }
                        });
            } catch (IOException e) {
                CreateInterdimensional.LOGGER.warn("Couldn't list Ponder scenes in {}", workspace.get(), e);
            }
        } else {
            // Otherwise the files come through the resource manager like any other asset.
            Map<ResourceLocation, Resource> found = Minecraft.getInstance()
                    .getResourceManager()
                    .listResources(FOLDER, rl -> rl.getNamespace().equals("create_interdimensional")
                            && rl.getPath().endsWith(".json"));
            for (Map.Entry<ResourceLocation, Resource> e : found.entrySet()) {
                try (Reader reader = e.getValue().openAsReader()) {
                    StringBuilder sb = new StringBuilder();
                    char[] buf = new char[4096];
                    int n;
                    while ((n = reader.read(buf)) > 0) sb.append(buf, 0, n);
                    add(map, sb.toString(), e.getKey().toString());
                } catch (IOException ex) {
                    CreateInterdimensional.LOGGER.warn("Couldn't read Ponder scene {}", e.getKey(), ex);
                }
            }
        }
        return map;
    }

    private static void add(Map<String, SceneFile> map, String json, String source) {
        try {
            SceneFile file = SceneFile.parse(json);
            // Parse errors are logged per file, so one bad file doesn't stop the rest from
            // loading.
            if (!file.id.isEmpty()) map.put(file.id, file);
        } catch (RuntimeException e) {
            CreateInterdimensional.LOGGER.warn("Bad Ponder scene file {}", source, e);
        }
    }

    /** Writes the scene to the workspace folder, creating it if needed. Returns the file path. */
    public static Path save(SceneFile file) throws IOException {
        Path folder = DevWorkspace.assets(FOLDER).orElseThrow(
                () -> new IOException("No dev workspace found"));
        // Writes first and updates the cache only afterwards, so a failed write leaves the cache
        // as it was.
        Files.createDirectories(folder);
        Path path = folder.resolve(file.id + ".json");
        Files.writeString(path, file.toJson(), StandardCharsets.UTF_8);
        put(file);
        return path;
    }
}
