/*
 * Reads the portal formation path from the mod resource portal_formation_path.json on the first
 * call to at, then serves per-frame point pairs from the cached arrays. A failed read is logged
 * and cached as an empty path.
 */
package com.stone.createinterdimensional.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.stone.createinterdimensional.CreateInterdimensional;

import java.io.Reader;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;

/**
 * The portal formation path, loaded from portal_formation_path.json.
 */
public final class FormationPath {
    /**
     * Index i holds frame i's "a" point (first) or "b" point (second) as {x, y}; null until
     * loaded.
     */
    private static double[][] first;
    private static double[][] second;

    private FormationPath() {
    }

    /**
     * The two path points of a frame, clamped to the path's range; zeros if the path couldn't be read.
     */
    public static double[] at(int frame) {
        load();
        if (first.length == 0)
            return new double[4];
        // Out-of-range frames are clamped: with 40 entries, frame 55 reads entry 39 and frame -3
        // reads entry 0.
        int index = Mth.clamp(frame, 0, first.length - 1);
        return new double[]{first[index][0], first[index][1], second[index][0], second[index][1]};
    }

    private static void load() {
        if (first != null)
            return;
        try (Reader reader = Minecraft.getInstance().getResourceManager()
                .openAsReader(CreateInterdimensional.asResource("portal_formation_path.json"))) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            JsonArray path = root.getAsJsonArray("path");
            // Arrays are sized by entry count and filled by each entry's "frame" value, so frames
            // must run from 0 to size - 1; a frame outside that range throws and is caught below.
            first = new double[path.size()][];
            second = new double[path.size()][];
            for (JsonElement element : path) {
                JsonObject entry = element.getAsJsonObject();
                int index = entry.get("frame").getAsInt();
                first[index] = point(entry.getAsJsonArray("a"));
                second[index] = point(entry.getAsJsonArray("b"));
            }
        } catch (Exception e) {
            CreateInterdimensional.LOGGER.warn("Couldn't read portal_formation_path.json", e);
            // Caching the empty path stops the file from being read again on every call.
            first = second = new double[0][];
        }
    }

    private static double[] point(JsonArray xy) {
        return new double[]{xy.get(0).getAsDouble(), xy.get(1).getAsDouble()};
    }
}
