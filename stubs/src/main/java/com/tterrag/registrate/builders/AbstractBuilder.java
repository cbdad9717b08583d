// Stand-in for Registrate 1.3: only what this mod calls; not the real code.
package com.tterrag.registrate.builders;

import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.providers.DataGenContext;
import com.tterrag.registrate.providers.ProviderType;
import com.tterrag.registrate.providers.RegistrateLangProvider;
import com.tterrag.registrate.providers.RegistrateProvider;
import com.tterrag.registrate.providers.RegistrateTagsProvider;
import com.tterrag.registrate.util.entry.RegistryEntry;
import com.tterrag.registrate.util.nullness.NonNullBiConsumer;
import com.tterrag.registrate.util.nullness.NonNullConsumer;
import com.tterrag.registrate.util.nullness.NonNullFunction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** Common part of the builders: name, parent, entry, onRegister callbacks, lang name, tags and data callbacks. */
public abstract class AbstractBuilder<R, T extends R, P, S extends AbstractBuilder<R, T, P, S>> {
    protected final AbstractRegistrate<?> owner;
    protected final P parent;
    protected final String name;
    protected final ResourceKey<? extends Registry<R>> registryKey;
    private final List<NonNullConsumer<? super T>> callbacks = new ArrayList<>();
    @SuppressWarnings("rawtypes") private final Map<ProviderType, NonNullConsumer> data = new LinkedHashMap<>();
    @Nullable private String langName;
    @Nullable private RegistryEntry<R, T> entry;
    protected boolean registered;

    protected AbstractBuilder(AbstractRegistrate<?> owner, P parent, String name, ResourceKey<? extends Registry<R>> registryKey) {
        this.owner = owner; this.parent = parent; this.name = name; this.registryKey = registryKey;
    }

    /** Makes the object, when its registry's event fires. */
    protected abstract T createEntry();

    protected RegistryEntry<R, T> createEntryWrapper(ResourceKey<R> key) { return new RegistryEntry<>(owner, key); }

    /** The lang key this entry's English name goes under, or null when it has none of its own. */
    @Nullable protected String langKey() { return null; }

    @SuppressWarnings("unchecked")
    protected S self() { return (S) this; }

    public ResourceLocation id() { return ResourceLocation.fromNamespaceAndPath(owner.getModid(), name); }

    public RegistryEntry<R, T> getEntry() {
        if (entry == null) entry = createEntryWrapper(ResourceKey.create(registryKey, id()));
        return entry;
    }

    public S onRegister(NonNullConsumer<? super T> callback) { callbacks.add(callback); return self(); }

    public S lang(String name) { langName = name; return self(); }

    public <R2> R2 transform(NonNullFunction<S, R2> func) { return func.apply(self()); }

    /** Sets the data callback (blockstate, model, loot) of one kind for a data run, in place of the one before. */
    protected <D extends RegistrateProvider> S setData(ProviderType<D> type, NonNullBiConsumer<DataGenContext<R, T>, D> cons) {
        data.put(type, (NonNullConsumer<D>) prov -> cons.accept(new DataGenContext<>(getEntry(), name, id()), prov));
        return self();
    }

    protected S tag(ProviderType<RegistrateTagsProvider.IntrinsicImpl<R>> type, TagKey<R>[] tags) {
        for (TagKey<R> tag : tags) owner.addDataGenerator(type, (RegistrateTagsProvider.IntrinsicImpl<R> prov) -> prov.addTag(tag).add(getEntry().get()));
        return self();
    }

    public RegistryEntry<R, T> register() {
        if (!registered) {
            registered = true;
            owner.addRegistration(registryKey, id(), this::createEntry, callbacks);
            data.forEach(owner::addDataGenerator);
            String key = langKey();
            if (key != null) owner.addRawLang(key, langName != null ? langName : RegistrateLangProvider.toEnglishName(name));
        }
        return getEntry();
    }

    public P build() { register(); return parent; }
}
