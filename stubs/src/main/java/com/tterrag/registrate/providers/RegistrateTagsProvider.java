// Stand-in for Registrate 1.3: only what this mod calls; not the real code.
package com.tterrag.registrate.providers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.data.tags.IntrinsicHolderTagsProvider.IntrinsicTagAppender;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** Collects tag contents from the tag generators; resolve() turns them into registry holders for bindTags. */
public class RegistrateTagsProvider<T> implements RegistrateProvider {
    protected final ResourceKey<? extends Registry<T>> registryKey;
    protected final Map<TagKey<T>, IntrinsicTagAppender<T>> builders = new LinkedHashMap<>();

    public RegistrateTagsProvider(ResourceKey<? extends Registry<T>> registryKey) { this.registryKey = registryKey; }

    /** Each tag's members: its values, and the members of the tags it includes (from here or already bound). */
    public Map<TagKey<T>, List<Holder<T>>> resolve(Registry<T> registry) {
        Map<TagKey<T>, List<Holder<T>>> out = new LinkedHashMap<>();
        for (TagKey<T> tag : builders.keySet()) out.put(tag, members(registry, tag, new HashSet<>()));
        return out;
    }

    private List<Holder<T>> members(Registry<T> registry, TagKey<T> tag, Set<TagKey<T>> seen) {
        List<Holder<T>> out = new ArrayList<>();
        if (!seen.add(tag)) return out;
        registry.getTagOrEmpty(tag).forEach(out::add);
        IntrinsicTagAppender<T> b = builders.get(tag);
        if (b == null) return out;
        for (T value : b.values) out.add(registry.wrapAsHolder(value));
        for (TagKey<T> inner : b.tags) out.addAll(members(registry, inner, seen));
        for (TagKey<T> inner : b.optionalTags) out.addAll(members(registry, inner, seen));
        return out;
    }

    public static class IntrinsicImpl<T> extends RegistrateTagsProvider<T> {
        public IntrinsicImpl(ResourceKey<? extends Registry<T>> registryKey) { super(registryKey); }

        public IntrinsicTagAppender<T> addTag(TagKey<T> tag) { return builders.computeIfAbsent(tag, t -> new IntrinsicTagAppender<>()); }
    }
}
