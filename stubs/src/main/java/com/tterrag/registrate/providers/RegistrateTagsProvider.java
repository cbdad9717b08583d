// Stand-in for Registrate 1.3: only what this mod calls; not the real code.
package com.tterrag.registrate.providers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.data.tags.IntrinsicHolderTagsProvider.IntrinsicTagAppender;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** Collects tag contents from the tag generators; toJson() gives each tag's file as the game reads it. */
public class RegistrateTagsProvider<T> implements RegistrateProvider {
    protected final ResourceKey<? extends Registry<T>> registryKey;
    public final Map<TagKey<T>, IntrinsicTagAppender<T>> builders = new LinkedHashMap<>();

    public RegistrateTagsProvider(ResourceKey<? extends Registry<T>> registryKey) { this.registryKey = registryKey; }

    /** The tag's values: each value's id, each included tag as #id, and each optional tag as {"id": "#id", "required": false}. */
    public JsonObject toJson(TagKey<T> tag, Registry<T> registry) {
        IntrinsicTagAppender<T> b = builders.get(tag);
        JsonArray values = new JsonArray();
        for (T value : b.values) values.add(registry.getKey(value).toString());
        for (TagKey<T> inner : b.tags) values.add("#" + inner.location());
        for (TagKey<T> inner : b.optionalTags) {
            JsonObject optional = new JsonObject();
            optional.addProperty("id", "#" + inner.location());
            optional.addProperty("required", false);
            values.add(optional);
        }
        JsonObject json = new JsonObject();
        json.add("values", values);
        return json;
    }

    public static class IntrinsicImpl<T> extends RegistrateTagsProvider<T> {
        public IntrinsicImpl(ResourceKey<? extends Registry<T>> registryKey) { super(registryKey); }

        public IntrinsicTagAppender<T> addTag(TagKey<T> tag) { return builders.computeIfAbsent(tag, t -> new IntrinsicTagAppender<>()); }
    }
}
