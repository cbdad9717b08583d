// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The (integrated) server: its levels by dimension key, its players, its tick count and its commands.
 * The start-up builds one with the server directory, then creates the levels and ticks it.
 * Messages sent to the server console are kept in {@link #consoleMessages}.
 */
public class MinecraftServer implements CommandSource {
    private final Path serverDirectory;
    private final RegistryAccess.Frozen registries = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Commands commands = new Commands(Commands.CommandSelection.INTEGRATED, (CommandBuildContext) registries::lookup);
    public final List<Component> consoleMessages = new ArrayList<>();
    @Nullable private GameProfile singleplayerProfile;
    private int tickCount;

    public MinecraftServer(Path serverDirectory) { this.serverDirectory = serverDirectory; }

    /** Makes the overworld, the nether and the end. */
    public void createLevels() {
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) levels.put(key, new ServerLevel(this, key));
    }

    public Path getServerDirectory() { return serverDirectory; }
    public WorldData getWorldData() { return () -> serverDirectory.getFileName() == null ? "world" : serverDirectory.getFileName().toString(); }
    public RegistryAccess.Frozen registryAccess() { return registries; }
    @Nullable public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public Set<ResourceKey<Level>> levelKeys() { return levels.keySet(); }
    public PlayerList getPlayerList() { return playerList; }
    private final net.minecraft.world.level.GameRules gameRules = new net.minecraft.world.level.GameRules();
    public net.minecraft.world.level.GameRules getGameRules() { return gameRules; }
    @Nullable public GameProfileCache getProfileCache() { return profileCache; }
    public Commands getCommands() { return commands; }
    public int getTickCount() { return tickCount; }
    public void setSingleplayerProfile(@Nullable GameProfile profile) { singleplayerProfile = profile; }
    /**
     * This stub compares whole profiles with equals, while the game matches only the profile name,
     * ignoring case.
     */
    public boolean isSingleplayerOwner(GameProfile profile) { return profile.equals(singleplayerProfile); }
    public int getOperatorUserPermissionLevel() { return 4; }
    /**
     * Every op gets level 4 here, while the game uses the level stored in the player's op-list
     * entry when there is one.
     */
    public int getProfilePermissions(GameProfile profile) { return playerList.isOp(profile) ? getOperatorUserPermissionLevel() : 0; }
    /**
     * The task runs at once on the calling thread, while the game queues tasks from other threads
     * onto the server thread.
     */
    public void execute(Runnable task) { task.run(); }

    public CommandSourceStack createCommandSourceStack() {
        ServerLevel level = overworld();
        return new CommandSourceStack(this, level == null ? Vec3.ZERO : Vec3.atLowerCornerOf(level.getSharedSpawnPos()), Vec2.ZERO, level, 4,
                "Server", Component.literal("Server"), this, null);
    }
    @Override public void sendSystemMessage(Component message) { consoleMessages.add(message); }
    @Override public boolean acceptsSuccess() { return true; }
    @Override public boolean acceptsFailure() { return true; }
    @Override public boolean shouldInformAdmins() { return false; }

    /** Saves every level (its blocks, block entities and saved data) to the server directory. */
    public boolean saveAllChunks(boolean suppressLogs, boolean flush, boolean forced) {
        for (ServerLevel level : levels.values()) level.save(null, flush, false);
        return true;
    }

    /** One server tick: the tick events around the levels' ticks (which tick their entities and players). */
    public void tickServer(BooleanSupplier haveTime) {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(haveTime, this));
        tickCount++;
        for (ServerLevel level : List.copyOf(levels.values())) level.tick(haveTime);
        // No periodic autosave runs in this tick, unlike the game's, so level state reaches disk
        // only through saveAllChunks.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(haveTime, this));
    }
}
