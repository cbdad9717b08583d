// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** A working registry: ids, keys, holders and tags; registering after freeze() throws. */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    @Nullable private final ResourceLocation defaultId;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<Holder<T>>> tags = new LinkedHashMap<>();
    private boolean frozen;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this(key, null); }
    /** With a default id, unknown look-ups answer the default entry, as the game's defaulted registries do. */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, @Nullable ResourceLocation defaultId) { this.key = key; this.defaultId = defaultId; }

    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value, RegistrationInfo info) {
        if (frozen) throw new IllegalStateException("Registry is already frozen (trying to add key " + entryKey + ")");
        // Only the location is checked, so the same location under a different registry key still
        // counts as a duplicate.
        if (byLocation.containsKey(entryKey.location())) throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry");
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
        Holder.Reference<T> ref = new Holder.Reference<>(entryKey, value);
        toId.put(value, byId.size());
        byId.add(ref);
        byLocation.put(entryKey.location(), ref);
        byValue.put(value, ref);
        return ref;
    }

    @Override public Registry<T> freeze() { frozen = true; return this; }

    @Nullable private T defaultValue() { Holder.Reference<T> d = defaultId == null ? null : byLocation.get(defaultId); return d == null ? null : d.value(); }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }
    @Override @Nullable public ResourceLocation getKey(T value) { Holder.Reference<T> r = byValue.get(value); return r != null ? r.key().location() : defaultId; }
    @Override public int getId(@Nullable T value) { Integer i = toId.get(value); return i != null ? i : defaultId != null && byLocation.containsKey(defaultId) ? toId.get(defaultValue()) : -1; }
    @Override @Nullable public T byId(int id) { return id >= 0 && id < byId.size() ? byId.get(id).value() : defaultValue(); }
    @Override @Nullable public T get(@Nullable ResourceLocation id) { Holder.Reference<T> r = id == null ? null : byLocation.get(id); return r != null ? r.value() : defaultValue(); }
    @Override @Nullable public T get(@Nullable ResourceKey<T> k) { return k == null ? defaultValue() : get(k.location()); }
    @Override public boolean containsKey(@Nullable ResourceLocation id) { return id != null && byLocation.containsKey(id); }
    @Override public Iterator<T> iterator() { return byId.stream().map(Holder.Reference::value).iterator(); }

    @Override public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { return Optional.ofNullable(byLocation.get(id)); }
    /**
     * Only the location is compared, so a key of another registry with the same location still
     * finds the entry; Minecraft looks up the whole key.
     */
    @Override public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> k) { return getHolder(k.location()); }
    @Override public Holder<T> wrapAsHolder(T value) { Holder.Reference<T> r = byValue.get(value); return r != null ? r : Holder.direct(value); }

    @Override public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) { return List.copyOf(tags.getOrDefault(tag, Set.of())); }
    /**
     * Earlier members are never removed here, whereas Minecraft's binding replaces all tag
     * contents.
     */
    @Override public void bindTags(Map<TagKey<T>, List<Holder<T>>> add) {
        add.forEach((tag, members) -> {
            tags.computeIfAbsent(tag, t -> new LinkedHashSet<>()).addAll(members);
            for (Holder<T> h : members) if (h instanceof Holder.Reference<T> r) r.tags.add(tag);
        });
    }

    @Override public HolderLookup.RegistryLookup<T> asLookup() {
        return this::getHolder;
    }
    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
