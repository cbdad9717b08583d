// Stand-in for the game's start-up (Minecraft 1.21.1 with NeoForge 21.1): not the real code.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Stream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * The game's part, in the game's order: load the mods found on the class path (each {@code @Mod}
 * class constructed with its own mod bus and container, after the mods it depends on), fire the
 * registry events, freeze the registries and load their tags, then capabilities, payload handlers,
 * configs and the client set-up (its resources and lang files); start the integrated server with the overworld, the nether and the end; let
 * players join; tick; stop. One game per run: {@link #get()}.
 */
public final class Game {
    private static Game instance;

    public final List<ModContainer> mods = new ArrayList<>();
    public final Minecraft minecraft = Minecraft.getInstance();
    // What the client set-up registered, as the game keeps it.
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    public final Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> particleProviders = new LinkedHashMap<>();
    public final Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers = new LinkedHashMap<>();
    public final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers = new LinkedHashMap<>();
    public final List<ModelResourceLocation> extraModels = new ArrayList<>();
    public final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    public CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
    public MinecraftServer server;

    private Game() {}

    /** The running game: the mods loaded and the server started, once per run. */
    public static synchronized Game get() {
        if (instance == null) {
            instance = new Game();
            instance.loadMods();
            instance.startServer();
        }
        return instance;
    }

    private void postToMods(Event event) {
        for (ModContainer mod : mods) mod.getEventBus().post(event);
    }

    private void loadMods() {
        for (Map.Entry<String, Class<?>> mod : ModDiscovery.find().entrySet()) {
            IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
            ModContainer container = new ModContainer(mod.getKey(), bus);
            mods.add(container);
            construct(mod.getValue(), bus, container);
        }
        registerAll();
        loadTags();
        postToMods(new RegisterCapabilitiesEvent());
        postToMods(new RegisterPayloadHandlersEvent());
        for (ModContainer mod : mods) {
            for (ModConfig config : mod.getConfigs()) {
                config.getSpec().load();
                mod.getEventBus().post(new ModConfigEvent.Loading(config));
            }
        }
        clientSetup();
    }

    private static void construct(Class<?> type, IEventBus bus, ModContainer container) {
        try {
            for (Constructor<?> c : type.getConstructors()) {
                Class<?>[] p = c.getParameterTypes();
                // Only these three parameter lists are matched, and the first matching constructor
                // is used; NeoForge's loader takes the event bus, the container and Dist in any
                // order and mix, from a single public constructor.
                if (p.length == 2 && p[0] == IEventBus.class && p[1] == ModContainer.class) { c.newInstance(bus, container); return; }
                if (p.length == 1 && p[0] == IEventBus.class) { c.newInstance(bus); return; }
                if (p.length == 0) { c.newInstance(); return; }
            }
            throw new IllegalStateException("No mod constructor in " + type.getName());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + type.getName(), e.getCause() != null ? e.getCause() : e);
        }
    }

    /** RegisterEvent once per registry, fluid types before fluids and blocks before items; then all freeze. */
    private void registerAll() {
        for (String vanilla : List.of("net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
                "net.minecraft.world.level.material.Fluids", "net.minecraft.world.entity.EntityType",
                "net.minecraft.world.level.block.entity.BlockEntityType", "net.minecraft.sounds.SoundEvents",
                "net.minecraft.core.particles.ParticleTypes", "net.minecraft.core.component.DataComponents")) {
            try { Class.forName(vanilla); } catch (ClassNotFoundException e) { throw new IllegalStateException(e); }
        }
        Set<ResourceKey<? extends Registry<?>>> order = new LinkedHashSet<>(List.of(Registries.SOUND_EVENT,
                Registries.DATA_COMPONENT_TYPE, NeoForgeRegistries.Keys.FLUID_TYPES, Registries.FLUID, Registries.MOB_EFFECT,
                Registries.BLOCK, Registries.ENTITY_TYPE, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.PARTICLE_TYPE));
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) order.add(registry.key());
        for (ResourceKey<? extends Registry<?>> key : order) {
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(key.location());
            if (registry != null) postToMods(new RegisterEvent(key, registry));
        }
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) registry.freeze();
    }

    /** Every registry's tags, as the data packs on the class path hold them: data/<namespace>/tags/<registry>/<path>.json. */
    private static void loadTags() {
        ResourceManager data = new ClasspathResources("data");
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) bindTags(registry, data);
    }

    private static <T> void bindTags(Registry<T> registry, ResourceManager data) {
        String folder = "tags/" + registry.key().location().getPath();
        Map<TagKey<T>, JsonArray> files = new LinkedHashMap<>();
        // One file per tag id is read, since the listing keeps only the first copy; the game
        // merges a tag's files across packs and honours their replace flag.
        data.listResources(folder, id -> id.getPath().endsWith(".json")).forEach((id, file) -> {
            String path = id.getPath().substring(folder.length() + 1, id.getPath().length() - ".json".length());
            try (Reader reader = file.openAsReader()) {
                files.put(TagKey.create(registry.key(), ResourceLocation.fromNamespaceAndPath(id.getNamespace(), path)),
                        JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("values"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        Map<TagKey<T>, List<Holder<T>>> bound = new LinkedHashMap<>();
        for (TagKey<T> tag : files.keySet()) bound.put(tag, members(registry, tag, files, new HashSet<>()));
        registry.bindTags(bound);
    }

    /** A tag's members: its values, and the members of the tags it names (#id), from the files or bound before. */
    private static <T> List<Holder<T>> members(Registry<T> registry, TagKey<T> tag, Map<TagKey<T>, JsonArray> files, Set<TagKey<T>> seen) {
        List<Holder<T>> out = new ArrayList<>();
        if (!seen.add(tag)) return out;
        registry.getTagOrEmpty(tag).forEach(out::add);
        for (JsonElement value : files.getOrDefault(tag, new JsonArray())) {
            String id = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
            if (id.startsWith("#")) out.addAll(members(registry, TagKey.create(registry.key(), ResourceLocation.parse(id.substring(1))), files, seen));
            else registry.getHolder(ResourceLocation.parse(id)).ifPresent(out::add);
        }
        return out;
    }

    private void clientSetup() {
        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
        RegisterParticleProvidersEvent particles = new RegisterParticleProvidersEvent();
        ModelEvent.RegisterAdditional models = new ModelEvent.RegisterAdditional();
        RegisterClientReloadListenersEvent reloads = new RegisterClientReloadListenersEvent();
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        // What mods register on RegisterClientExtensionsEvent is not kept anywhere here.
        for (Event event : List.of(keys, renderers, particles, models, new RegisterClientExtensionsEvent(), reloads)) postToMods(event);
        entityRenderers.putAll(renderers.entityRenderers);
        blockEntityRenderers.putAll(renderers.blockEntityRenderers);
        keyMappings.addAll(keys.mappings);
        particleProviders.putAll(particles.spriteSets);
        extraModels.addAll(models.models);
        reloadListeners.addAll(reloads.listeners);
        minecraft.resourceManager = new ClasspathResources("assets");
        // Only en_us lang files are read, as if that were the selected language.
        for (Resource lang : minecraft.resourceManager.listResources("lang", id -> id.getPath().equals("lang/en_us.json")).values()) {
            try (Reader reader = lang.openAsReader()) {
                Map<String, String> entries = new LinkedHashMap<>();
                JsonParser.parseReader(reader).getAsJsonObject().asMap().forEach((key, text) -> entries.put(key, text.getAsString()));
                Language.addTranslations(entries);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        // Only ResourceManagerReloadListener ones are run, once and on this thread; other
        // listeners are kept but never run, unlike a real resource reload.
        for (PreparableReloadListener listener : reloadListeners)
            if (listener instanceof ResourceManagerReloadListener l) l.onResourceManagerReload(minecraft.resourceManager);
    }

    /** The integrated server of a new world. */
    public void startServer() {
        try {
            startServer(Files.createTempDirectory("standin-world"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The integrated server of the world in {@code world}: its levels, then the starting events and commands, then started. */
    public void startServer(Path world) {
        server = new MinecraftServer(world);
        server.createLevels();
        minecraft.singleplayerServer = server;
        ServerLifecycleHooks.handleServerAboutToStart(server);
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        // Commands are registered here, after ServerStartingEvent; in the game
        // RegisterCommandsEvent fires while the server's data packs load, before that event.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    /** The players leave, then the stopping event, the world is saved, then the stopped event. */
    public void stopServer() { stopServer(true); }

    private void stopServer(boolean save) {
        if (minecraft.player != null) leaveClient();
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) server.getPlayerList().remove(player);
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        if (save) server.saveAllChunks(false, true, false);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        ServerLifecycleHooks.handleServerStopped(server);
        minecraft.singleplayerServer = null;
    }

    /**
     * The server stops and starts again on the same world (its blocks, block entities and saved data
     * read back); the players who were on join again, this client's first. Unsaved, as after a crash,
     * the world comes back as the last save left it.
     */
    public void restartServer(boolean saved) {
        List<String> names = new ArrayList<>();
        ServerPlayer own = localServerPlayer();
        if (own != null) names.add(own.getGameProfile().getName());
        for (ServerPlayer p : server.getPlayerList().getPlayers()) if (p != own) names.add(p.getGameProfile().getName());
        Path world = server.getServerDirectory();
        stopServer(saved);
        startServer(world);
        names.forEach(this::join);
    }

    /** A player leaves: when it is this client's own, the client logs out first; then the server drops it. */
    public void leave(ServerPlayer player) {
        if (minecraft.player != null && player == localServerPlayer()) leaveClient();
        server.getPlayerList().remove(player);
    }

    /** A player joins the server; the first to join is this client's own player. */
    public ServerPlayer join(String name) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile, ClientInformation.createDefault());
        player.moveTo(server.overworld().getSharedSpawnPos(), 0.0F, 0.0F);
        // The player is placed with no network connection or login exchange, unlike the game's
        // placeNewPlayer, which takes the connection and its cookie.
        server.getPlayerList().placeNewPlayer(player);
        if (minecraft.player == null) joinClient(player);
        return player;
    }

    /** The client's side of joining: its connection, level and local player, its commands. */
    private void joinClient(ServerPlayer player) {
        // The integrated server belongs to the client's own player.
        server.setSingleplayerProfile(player.getGameProfile());
        minecraft.connection = new ClientPacketListener(minecraft, server.levelKeys());
        followOnClient(player);
        clientCommands = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(minecraft.player));
    }

    private void leaveClient() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(minecraft.player));
        minecraft.setScreen(null);
        minecraft.player = null;
        minecraft.level = null;
        minecraft.connection = null;
    }

    /** The server player's copy on the client: made anew in a new level, then kept in step with it. */
    private void followOnClient(ServerPlayer player) {
        // The client player is built from the server player's own state and copied from it each
        // tick, not received through packets as in the game.
        if (minecraft.level == null || minecraft.level.dimension() != player.level().dimension() || minecraft.player == null) {
            minecraft.level = new ClientLevel(minecraft.connection, player.level());
            minecraft.player = new LocalPlayer(minecraft, minecraft.level, minecraft.connection, player.getGameProfile(), player.getInventory());
            minecraft.player.setId(player.getId());
        }
        LocalPlayer local = minecraft.player;
        local.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        local.setYHeadRot(player.getYHeadRot());
        local.setDeltaMovement(player.getDeltaMovement());
        local.setShiftKeyDown(player.isShiftKeyDown());
        local.setHealth(player.getHealth());
        // The game mode's abilities and the permission level reach the client as the server sends them.
        local.getAbilities().instabuild = player.getAbilities().instabuild;
        local.setPermissionLevel(player.getPermissionLevel());
    }

    /** This client's own player on the server: "Dev" joins when nobody has joined yet. */
    public ServerPlayer player() {
        return minecraft.player == null ? join("Dev") : localServerPlayer();
    }

    /** The server player behind this client's own player. */
    public ServerPlayer localServerPlayer() {
        return minecraft.player == null ? null : server.getPlayerList().getPlayer(minecraft.player.getUUID());
    }

    /** One game tick: the server's (levels, entities, players), then the client's. */
    public void tick() {
        // The server ticks on the caller's thread with no time limit, where the game runs the
        // integrated server on its own thread.
        server.tickServer(() -> true);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        ServerPlayer own = localServerPlayer();
        if (own != null) {
            followOnClient(own);
            // A fixed reach of 4.5 blocks picks the crosshair target, not the block and entity
            // interaction range attributes the game uses.
            minecraft.hitResult = minecraft.player.pick(4.5, 1.0F, false);
            minecraft.player.tick();
        }
        minecraft.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    /** Finds the {@code @Mod} classes of the class path, each after the mods it depends on. */
    static final class ModDiscovery {
        private static final String MARKER = "Lnet/neoforged/fml/common/Mod;";

        static Map<String, Class<?>> find() {
            Map<String, Class<?>> found = new TreeMap<>();
            for (Path root : roots("")) scanFolder(root, found);
            Map<String, Set<String>> deps = dependencies();
            Map<String, Class<?>> ordered = new LinkedHashMap<>();
            for (String id : found.keySet()) addAfterDeps(id, found, deps, ordered, new LinkedHashSet<>());
            return ordered;
        }

        private static void addAfterDeps(String id, Map<String, Class<?>> found, Map<String, Set<String>> deps,
                                         Map<String, Class<?>> ordered, Set<String> visiting) {
            if (ordered.containsKey(id) || !found.containsKey(id) || !visiting.add(id)) return;
            // Every dependency listed is loaded first, whatever its type or ordering; NeoForge's
            // loader orders mods only by dependencies whose ordering is AFTER or BEFORE.
            for (String dep : deps.getOrDefault(id, Set.of())) addAfterDeps(dep, found, deps, ordered, visiting);
            ordered.put(id, found.get(id));
        }

        private static void scanFolder(Path root, Map<String, Class<?>> found) {
            try (Stream<Path> files = Files.walk(root)) {
                // Only class files in class path folders are scanned, so mods packed in jars are
                // not found, unlike the loader, which reads mod jars.
                for (Path file : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                    if (!new String(Files.readAllBytes(file), java.nio.charset.StandardCharsets.ISO_8859_1).contains(MARKER)) continue;
                    String name = root.relativize(file).toString().replace(java.io.File.separatorChar, '.');
                    Class<?> type = Class.forName(name.substring(0, name.length() - 6), false, Game.class.getClassLoader());
                    Mod mod = type.getAnnotation(Mod.class);
                    if (mod != null) found.put(mod.value(), type);
                }
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalStateException("Couldn't scan " + root, e);
            }
        }

        /** The class path's folders that hold {@code sub}, whichever class loader runs the game. */
        static Set<Path> roots(String sub) {
            Set<Path> roots = new LinkedHashSet<>();
            try {
                for (URL url : Collections.list(Game.class.getClassLoader().getResources(sub)))
                    if (url.getProtocol().equals("file")) roots.add(Path.of(url.toURI()));
            } catch (IOException | java.net.URISyntaxException e) {
                throw new IllegalStateException(e);
            }
            return roots;
        }

        /** The modId of each [[dependencies.X]] table in every META-INF/neoforge.mods.toml, by X. */
        private static Map<String, Set<String>> dependencies() {
            Map<String, Set<String>> deps = new TreeMap<>();
            try {
                Enumeration<URL> tomls = Game.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
                for (URL url : Collections.list(tomls)) {
                    String owner = null;
                    try (InputStream in = url.openStream()) {
                        for (String line : new String(in.readAllBytes()).split("\\R")) {
                            line = line.strip();
                            if (line.startsWith("[[")) owner = line.startsWith("[[dependencies.") ? line.substring(15, line.indexOf("]]")) : null;
                            else if (owner != null && line.matches("modId\\s*=\\s*\"[^\"]+\".*"))
                                deps.computeIfAbsent(owner, k -> new LinkedHashSet<>()).add(line.replaceAll("modId\\s*=\\s*\"([^\"]+)\".*", "$1"));
                        }
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return deps;
        }
    }
}
