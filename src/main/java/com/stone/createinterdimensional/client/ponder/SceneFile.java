package com.stone.createinterdimensional.client.ponder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * One Ponder scene, as it sits in {@code assets/create_interdimensional/ponder_scenes/<id>.json}.
 *
 * <p>Which index entries the scene shows up on is {@link #components}.
 *
 * <p>Scenes are read leniently: a field a file leaves out takes the default
 * named here.
 */
public final class SceneFile {

    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /**
     * An empty id makes SceneFiles.add drop the scene, so every file needs a non-empty id.
     */
    public String id = "";
    public String title = "";
    /** Scenes sort by this, then by id. */
    public int order = 0;

    /** The structure to show; defaults to the id. */
    public String structure = "";
    /** Which item pages the scene shows up on. */
    public List<String> components = new ArrayList<>();

    /** The basePlate, as placed in the structure. */
    public int plateX = 0, plateZ = 0;
    public int plateSize = 5;

    public float scale = 1.0f;
    public float yOffset = 0f;
    /** Camera Y-rotation. */
    public float angle = 0f;

    public List<JsonObject> steps = new ArrayList<>();

    // ---- IO ----------------------------------------------------------------

    public static SceneFile parse(String json) {
        // Anything other than a JSON object throws here; SceneFiles.add catches the exception and
        // skips the file.
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        SceneFile f = new SceneFile();

        f.id = str(o, "id", "");
        // Title and structure fall back to the id, so a minimal file only needs id, components and
        // steps.
        f.title = str(o, "title", f.id);
        f.order = o.has("order") ? o.get("order").getAsInt() : 0;
        f.structure = str(o, "structure", f.id);

        if (o.has("components")) {
            for (JsonElement e : o.getAsJsonArray("components")) f.components.add(e.getAsString());
        }

        if (o.has("plate")) {
            JsonObject p = o.getAsJsonObject("plate");
            f.plateX = p.has("x") ? p.get("x").getAsInt() : 0;
            f.plateZ = p.has("z") ? p.get("z").getAsInt() : 0;
            // If plate is present but leaves out a key, that key gets the same default as when
            // plate is missing entirely.
            f.plateSize = p.has("size") ? p.get("size").getAsInt() : 5;
        }

        f.scale = o.has("scale") ? o.get("scale").getAsFloat() : 1f;
        f.yOffset = o.has("yOffset") ? o.get("yOffset").getAsFloat() : 0f;
        f.angle = o.has("angle") ? o.get("angle").getAsFloat() : 0f;

        if (o.has("steps")) {
            // Each step must be a JSON object; any other element throws and the whole file is
            // rejected, not only that step.
            for (JsonElement e : o.getAsJsonArray("steps")) f.steps.add(e.getAsJsonObject());
        }
        return f;
    }

    public String toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", title);
        o.addProperty("order", order);
        o.addProperty("structure", structure);

        JsonArray comps = new JsonArray();
        components.forEach(comps::add);
        o.add("components", comps);

        JsonObject plate = new JsonObject();
        plate.addProperty("x", plateX);
        plate.addProperty("z", plateZ);
        plate.addProperty("size", plateSize);
        o.add("plate", plate);

        o.addProperty("scale", scale);
        o.addProperty("yOffset", yOffset);
        o.addProperty("angle", angle);

        JsonArray list = new JsonArray();
        steps.forEach(list::add);
        o.add("steps", list);
        // toJson always writes every field, even defaults, so a parse of its output restores the
        // same values.
        return GSON.toJson(o) + "\n";
    }

    public SceneFile copy() {
        // A deep copy through JSON, so the steps' JsonObjects aren't shared with the original.
        return parse(toJson());
    }

    private static String str(JsonObject o, String key, String fallback) {
        return o.has(key) ? o.get(key).getAsString() : fallback;
    }
}
