// Stand-in for NeoForge 21.1: only what this mod calls; not the real code.
package net.neoforged.neoforge.client.model.generators;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

// A generated model: its location, parent and textures (data generation only).
public class ModelBuilder<T extends ModelBuilder<T>> extends ModelFile {
    protected ModelFile parent;
    protected final Map<String, ResourceLocation> textures = new LinkedHashMap<>();

    protected ModelBuilder(ResourceLocation location) { super(location); }

    @SuppressWarnings("unchecked")
    public T parent(ModelFile parent) { this.parent = parent; return (T) this; }

    /**
     * NeoForge rejects a texture missing from the resources; this stub takes any.
     */
    @SuppressWarnings("unchecked")
    public T texture(String key, ResourceLocation texture) { textures.put(key, texture); return (T) this; }

    // The model file as the game reads it.
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        if (parent != null) json.addProperty("parent", parent.getLocation().toString());
        if (!textures.isEmpty()) {
            JsonObject t = new JsonObject();
            textures.forEach((key, texture) -> t.addProperty(key, texture.toString()));
            json.add("textures", t);
        }
        return json;
    }
}
