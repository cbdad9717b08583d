// Stand-in for NeoForge 21.1: only what this mod calls; not the real code.
package net.neoforged.neoforge.client.model.generators;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

// One model choice of a block state: the model and its rotations.
public final class ConfiguredModel {
    public final ModelFile model;
    public final int rotationX, rotationY;
    public final boolean uvLock;
    public final int weight;

    /**
     * This constructor checks nothing, so a rotation that is not a multiple of 90 or a weight
     * below 1 is kept; NeoForge rejects such values when the model is configured.
     */
    public ConfiguredModel(ModelFile model, int rotationX, int rotationY, boolean uvLock, int weight) {
        this.model = model; this.rotationX = rotationX; this.rotationY = rotationY; this.uvLock = uvLock; this.weight = weight;
    }

    // One model as a block state file names it; rotations, uvlock and weight only where they differ from the default.
    public JsonObject toJSON() {
        JsonObject json = new JsonObject();
        json.addProperty("model", model.getLocation().toString());
        if (rotationX != 0) json.addProperty("x", rotationX);
        if (rotationY != 0) json.addProperty("y", rotationY);
        if (uvLock) json.addProperty("uvlock", true);
        if (weight != 1) json.addProperty("weight", weight);
        return json;
    }

    // One model as an object, more as an array of them.
    static JsonElement toJSON(ConfiguredModel[] models) {
        if (models.length == 1) return models[0].toJSON();
        JsonArray array = new JsonArray();
        for (ConfiguredModel m : models) array.add(m.toJSON());
        return array;
    }

    public static Builder<?> builder() { return new Builder<>(models -> models, new ArrayList<>()); }

    public static final class Builder<T> {
        private final Function<ConfiguredModel[], T> callback;
        private final List<ConfiguredModel> done;
        private ModelFile model;
        private int rotationX, rotationY, weight = 1;
        private boolean uvLock;

        Builder(Function<ConfiguredModel[], T> callback, List<ConfiguredModel> done) { this.callback = callback; this.done = done; }

        public Builder<T> modelFile(ModelFile model) { this.model = model; return this; }
        public Builder<T> rotationX(int value) { rotationX = value; return this; }
        public Builder<T> rotationY(int value) { rotationY = value; return this; }
        public Builder<T> uvLock(boolean value) { uvLock = value; return this; }
        public Builder<T> weight(int value) { weight = value; return this; }

        public ConfiguredModel buildLast() {
            if (model == null) throw new IllegalStateException("No model set");
            return new ConfiguredModel(model, rotationX, rotationY, uvLock, weight);
        }

        public ConfiguredModel[] build() {
            List<ConfiguredModel> all = new ArrayList<>(done);
            all.add(buildLast());
            return all.toArray(ConfiguredModel[]::new);
        }

        public T addModel() { return callback.apply(build()); }
    }

    static <T> Builder<T> builder(Function<ConfiguredModel[], T> callback) { return new Builder<>(callback, new ArrayList<>()); }
}
