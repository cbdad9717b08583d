// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.core;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    ResourceLocation ROOT_REGISTRY_NAME = ResourceLocation.withDefaultNamespace("root");

    ResourceKey<? extends Registry<T>> key();
    @Nullable ResourceLocation getKey(T value);
    int getId(@Nullable T value);
    @Nullable T byId(int id);
    @Nullable T get(@Nullable ResourceLocation id);
    @Nullable T get(@Nullable ResourceKey<T> key);
    default Optional<T> getOptional(@Nullable ResourceLocation id) { return Optional.ofNullable(containsKey(id) ? get(id) : null); }
    default Optional<T> getOptional(@Nullable ResourceKey<T> key) { return Optional.ofNullable(key != null && containsKey(key.location()) ? get(key) : null); }
    boolean containsKey(@Nullable ResourceLocation id);

    Optional<Holder.Reference<T>> getHolder(ResourceLocation id);
    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);
    default Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) { return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key)); }
    /** The registered entry of a value, or a direct holder when it is not registered. */
    Holder<T> wrapAsHolder(T value);

    Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag);
    /** Adds the given members to the tags (the stand-in's tags come from several sources, so this merges). */
    void bindTags(Map<TagKey<T>, List<Holder<T>>> tags);

    Registry<T> freeze();
    HolderLookup.RegistryLookup<T> asLookup();

    static <T> T register(Registry<? super T> registry, String name, T value) { return register(registry, ResourceLocation.parse(name), value); }
    @SuppressWarnings("unchecked")
    static <T> T register(Registry<? super T> registry, ResourceLocation id, T value) {
        return register(registry, ResourceKey.create((ResourceKey<? extends Registry<Object>>) (Object) registry.key(), id), value);
    }
    /**
     * Casts to this stub's MappedRegistry, so any other Registry implementation throws
     * ClassCastException here; the game casts to its writable-registry interface instead.
     */
    @SuppressWarnings("unchecked")
    static <V, T extends V> T register(Registry<? super T> registry, ResourceKey<V> key, T value) {
        ((MappedRegistry<V>) registry).register(key, value, RegistrationInfo.BUILT_IN);
        return value;
    }
}
