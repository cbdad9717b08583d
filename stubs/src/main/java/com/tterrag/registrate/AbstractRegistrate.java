// Stand-in for Registrate 1.3: only what this mod calls; not the real code.
package com.tterrag.registrate;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tterrag.registrate.builders.BlockBuilder;
import com.tterrag.registrate.builders.BlockEntityBuilder;
import com.tterrag.registrate.builders.EntityBuilder;
import com.tterrag.registrate.builders.FluidBuilder;
import com.tterrag.registrate.builders.ItemBuilder;
import com.tterrag.registrate.builders.NoConfigBuilder;
import com.tterrag.registrate.providers.ProviderType;
import com.tterrag.registrate.providers.RegistrateBlockstateProvider;
import com.tterrag.registrate.providers.RegistrateItemModelProvider;
import com.tterrag.registrate.providers.RegistrateLangProvider;
import com.tterrag.registrate.providers.RegistrateLootTableProvider;
import com.tterrag.registrate.providers.RegistrateProvider;
import com.tterrag.registrate.providers.RegistrateTagsProvider;
import com.tterrag.registrate.util.entry.RegistryEntry;
import com.tterrag.registrate.util.nullness.NonNullConsumer;
import com.tterrag.registrate.util.nullness.NonNullFunction;
import com.tterrag.registrate.util.nullness.NonNullSupplier;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Keeps the entries its builders make and registers them when the RegisterEvent of their registry fires on
 * the mod bus. Data generators are kept per provider type and run in a data run, which writes what they make.
 */
public abstract class AbstractRegistrate<S extends AbstractRegistrate<S>> {
    /** One entry to register: its registry, id, how to make it, and what to run once it exists. */
    public record Registration<R, T extends R>(ResourceKey<? extends Registry<R>> registry, ResourceLocation id,
            NonNullSupplier<? extends T> creator, List<NonNullConsumer<? super T>> callbacks) {}

    private final String modid;
    private final List<Registration<?, ?>> registrations = new ArrayList<>();
    private final Map<ProviderType<?>, List<NonNullConsumer<?>>> dataGenerators = new LinkedHashMap<>();
    private final List<Consumer<EntityRenderersEvent.RegisterRenderers>> renderers = new ArrayList<>();
    private final List<Consumer<RegisterClientExtensionsEvent>> clientExtensions = new ArrayList<>();

    protected AbstractRegistrate(String modid) { this.modid = modid; }

    public String getModid() { return modid; }

    @SuppressWarnings("unchecked")
    protected S self() { return (S) this; }

    public S registerEventListeners(IEventBus bus) {
        bus.addListener(RegisterEvent.class, this::onRegister);
        bus.addListener(EntityRenderersEvent.RegisterRenderers.class, event -> renderers.forEach(r -> r.accept(event)));
        bus.addListener(RegisterClientExtensionsEvent.class, event -> clientExtensions.forEach(c -> c.accept(event)));
        bus.addListener(GatherDataEvent.class, this::onData);
        return self();
    }

    /**
     * A data run of this mod: client data, the lang, block states and models; server data, the loot tables and
     * tags. Each provider runs the kept generators of its kind and writes what they made as the game reads it.
     */
    protected void onData(GatherDataEvent event) {
        if (!event.getMods().contains(modid)) return;
        PackOutput output = event.getGenerator().getPackOutput();
        Path assets = output.getOutputFolder(PackOutput.Target.RESOURCE_PACK), data = output.getOutputFolder(PackOutput.Target.DATA_PACK);
        // In this stub only en_us.json is written, while Registrate's lang provider also writes an
        // upside-down en_ud.json from the same entries.
        addProvider(event, event.includeClient(), "Lang (en_us)", files -> {
            RegistrateLangProvider lang = new RegistrateLangProvider();
            genData(ProviderType.LANG, lang);
            JsonObject json = new JsonObject();
            lang.entries.forEach(json::addProperty);
            files.put(assets.resolve(modid + "/lang/en_us.json"), json);
        });
        addProvider(event, event.includeClient(), "Block states", files -> {
            RegistrateBlockstateProvider states = new RegistrateBlockstateProvider(this);
            genData(ProviderType.BLOCKSTATE, states);
            states.registeredBlocks.forEach((block, state) -> files.put(file(assets, BuiltInRegistries.BLOCK.getKey(block), "blockstates"), state.toJson()));
            states.models().generatedModels.forEach((id, model) -> files.put(file(assets, id, "models"), model.toJson()));
        });
        addProvider(event, event.includeClient(), "Item models", files -> {
            RegistrateItemModelProvider models = new RegistrateItemModelProvider(this);
            genData(ProviderType.ITEM_MODEL, models);
            models.generatedModels.forEach((id, model) -> files.put(file(assets, id, "models"), model.toJson()));
        });
        addProvider(event, event.includeServer(), "Loot tables", files -> {
            RegistrateLootTableProvider loot = new RegistrateLootTableProvider();
            genData(ProviderType.LOOT, loot);
            loot.tables.forEach((id, table) -> files.put(file(data, id, "loot_table/blocks"), table));
        });
        addProvider(event, event.includeServer(), "Tags", files -> {
            tags(data, Registries.BLOCK, ProviderType.BLOCK_TAGS, files);
            tags(data, Registries.ITEM, ProviderType.ITEM_TAGS, files);
        });
    }

    private static void addProvider(GatherDataEvent event, boolean run, String name, Consumer<Map<Path, JsonElement>> make) {
        event.getGenerator().addProvider(run, new DataProvider() {
            @Override public CompletableFuture<?> run(CachedOutput cache) {
                Map<Path, JsonElement> files = new LinkedHashMap<>();
                make.accept(files);
                files.forEach((path, json) -> DataProvider.saveStable(cache, json, path));
                return CompletableFuture.completedFuture(null);
            }
            @Override public String getName() { return name; }
        });
    }

    /** <root>/<namespace>/<folder>/<path>.json */
    private static Path file(Path root, ResourceLocation id, String folder) {
        return root.resolve(id.getNamespace()).resolve(folder).resolve(id.getPath() + ".json");
    }

    private <T> void tags(Path data, ResourceKey<? extends Registry<T>> key, ProviderType<RegistrateTagsProvider.IntrinsicImpl<T>> type,
            Map<Path, JsonElement> files) {
        RegistrateTagsProvider.IntrinsicImpl<T> prov = new RegistrateTagsProvider.IntrinsicImpl<>(key);
        genData(type, prov);
        @SuppressWarnings("unchecked")
        Registry<T> registry = (Registry<T>) BuiltInRegistries.REGISTRY.get(key.location());
        prov.builders.forEach((tag, values) -> files.put(file(data, tag.location(), "tags/" + key.location().getPath()), prov.toJson(tag, registry)));
    }

    /** A builder's renderer, handed to the client's renderer registration when it fires on the mod bus. */
    public void addRenderer(Consumer<EntityRenderersEvent.RegisterRenderers> renderer) { renderers.add(renderer); }

    /** A builder's client extensions, handed to the client's registration when it fires on the mod bus. */
    public void addClientExtension(Consumer<RegisterClientExtensionsEvent> extension) { clientExtensions.add(extension); }

    public <R, T extends R> void addRegistration(ResourceKey<? extends Registry<R>> registry, ResourceLocation id,
            NonNullSupplier<? extends T> creator, List<NonNullConsumer<? super T>> callbacks) {
        registrations.add(new Registration<>(registry, id, creator, callbacks));
    }

    protected void onRegister(RegisterEvent event) {
        List<Runnable> after = new ArrayList<>();
        for (Registration<?, ?> r : registrations)
            if (r.registry() == event.getRegistryKey()) after.add(register(event, r));
        after.forEach(Runnable::run);
    }

    /** Registers one entry and answers its onRegister callbacks, to run after the rest of its registry. */
    private <R, T extends R> Runnable register(RegisterEvent event, Registration<R, T> r) {
        List<T> made = new ArrayList<>(1);
        event.<R>register(r.registry(), r.id(), () -> { T value = r.creator().get(); made.add(value); return value; });
        return () -> made.forEach(value -> {
            onEntryRegistered(r.registry(), value);
            r.callbacks().forEach(c -> c.accept(value));
        });
    }

    /** Hook for subclasses, called once an entry exists (before its onRegister callbacks). */
    protected <R, T extends R> void onEntryRegistered(ResourceKey<? extends Registry<R>> registry, T value) {}

    public <T extends RegistrateProvider> S addDataGenerator(ProviderType<T> type, NonNullConsumer<? extends T> cons) {
        dataGenerators.computeIfAbsent(type, t -> new ArrayList<>()).add(cons);
        return self();
    }

    /** Runs the kept generators of one provider type against a provider (a data run, or the tag binding). */
    @SuppressWarnings("unchecked")
    public <T extends RegistrateProvider> void genData(ProviderType<? extends T> type, T provider) {
        for (NonNullConsumer<?> c : dataGenerators.getOrDefault(type, List.of())) ((NonNullConsumer<T>) c).accept(provider);
    }

    public S addRawLang(String key, String value) {
        addDataGenerator(ProviderType.LANG, prov -> prov.add(key, value));
        return self();
    }

    public <T extends Block> BlockBuilder<T, S> block(String name, NonNullFunction<BlockBehaviour.Properties, T> factory) {
        return block(self(), name, factory);
    }

    public <T extends Block, P> BlockBuilder<T, P> block(P parent, String name, NonNullFunction<BlockBehaviour.Properties, T> factory) {
        return new BlockBuilder<>(this, parent, name, factory);
    }

    public <T extends Item> ItemBuilder<T, S> item(String name, NonNullFunction<Item.Properties, T> factory) {
        return item(self(), name, factory);
    }

    public <T extends Item, P> ItemBuilder<T, P> item(P parent, String name, NonNullFunction<Item.Properties, T> factory) {
        return new ItemBuilder<>(this, parent, name, factory);
    }

    public <T extends BlockEntity> BlockEntityBuilder<T, S> blockEntity(String name, BlockEntityBuilder.BlockEntityFactory<T> factory) {
        return new BlockEntityBuilder<>(this, self(), name, factory);
    }

    public <T extends Entity> EntityBuilder<T, S> entity(String name, EntityType.EntityFactory<T> factory, MobCategory category) {
        return new EntityBuilder<>(this, self(), name, factory, category);
    }

    public FluidBuilder<BaseFlowingFluid.Flowing, S> standardFluid(String name, FluidBuilder.FluidTypeFactory typeFactory) {
        return new FluidBuilder<>(this, self(), name, ResourceLocation.fromNamespaceAndPath(modid, "block/" + name + "_still"),
                ResourceLocation.fromNamespaceAndPath(modid, "block/" + name + "_flow"), typeFactory, BaseFlowingFluid.Flowing::new);
    }

    /** A creative tab for the mod's items. */
    public NoConfigBuilder<CreativeModeTab, CreativeModeTab, S> defaultCreativeTab(String name, Consumer<CreativeModeTab.Builder> config) {
        // In this stub the tab is only built and registered, unlike Registrate, whose
        // defaultCreativeTab also makes it the tab that items built afterwards are added to.
        return new NoConfigBuilder<>(this, self(), name, Registries.CREATIVE_MODE_TAB, () -> {
            CreativeModeTab.Builder builder = CreativeModeTab.builder();
            config.accept(builder);
            return builder.build();
        });
    }

    /** The entry of a name in a registry, for builders that refer to each other. */
    public <R, T extends R> RegistryEntry<R, T> entry(ResourceKey<? extends Registry<R>> registry, String name) {
        return new RegistryEntry<>(this, ResourceKey.create(registry, ResourceLocation.fromNamespaceAndPath(modid, name)));
    }
}
