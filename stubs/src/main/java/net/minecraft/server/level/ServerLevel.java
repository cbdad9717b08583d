// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ProgressListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** A server level: knows its server, keeps chunk tickets and saved data, and ticks time, block entities and entities. */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;
    @Nullable private final Path chunksFile;
    @Nullable private StructureTemplateManager structureManager;
    private BlockPos spawnPos = BlockPos.ZERO;
    private float spawnAngle;

    /** dataFolder: where saved data is read and written (null keeps it in memory). */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType, @Nullable Path dataFolder) {
        super(dimension, dimensionType, server.registryAccess(), false);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this);
        this.dataStorage = new DimensionDataStorage(dataFolder, server.registryAccess());
        // The blocks live next to the saved data, in region/: read back when a save left them there.
        this.chunksFile = dataFolder == null ? null : dataFolder.resolveSibling("region").resolve("chunks.dat");
        if (chunksFile != null && Files.exists(chunksFile)) {
            try { loadBlocks(NbtIo.readCompressed(chunksFile, NbtAccounter.unlimitedHeap())); }
            catch (IOException e) { throw new UncheckedIOException(e); }
        }
    }

    /** Saves the level: its blocks and block entities (region/chunks.dat) and its saved data. */
    public void save(@Nullable ProgressListener progress, boolean flush, boolean skipSave) {
        if (skipSave) return;
        if (chunksFile != null) {
            try {
                Files.createDirectories(chunksFile.getParent());
                NbtIo.writeCompressed(saveBlocks(), chunksFile);
            } catch (IOException e) { throw new UncheckedIOException(e); }
        }
        dataStorage.save();
    }

    /**
     * A level of one of the three vanilla dimensions, by its key, with its saved data in the world
     * folder (the server directory): data, DIM-1/data or DIM1/data; in memory without a directory.
     */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) { this(server, dimension, vanillaType(dimension), dataFolder(server, dimension)); }
    @Nullable private static Path dataFolder(MinecraftServer server, ResourceKey<Level> dimension) {
        Path world = server.getServerDirectory();
        if (world == null) return null;
        return (dimension == Level.NETHER ? world.resolve("DIM-1") : dimension == Level.END ? world.resolve("DIM1") : world).resolve("data");
    }
    private static DimensionType vanillaType(ResourceKey<Level> dimension) {
        if (dimension == Level.NETHER) return new DimensionType(false, true, true, false, 8.0, 0, 256, 128, dimension.location());
        if (dimension == Level.END) return new DimensionType(false, false, false, false, 1.0, 0, 256, 256, dimension.location());
        return new DimensionType(true, false, false, true, 1.0, -64, 384, 384, dimension.location());
    }

    @Override public MinecraftServer getServer() { return server; }
    public BlockPos getSharedSpawnPos() { return spawnPos; }
    public float getSharedSpawnAngle() { return spawnAngle; }
    public void setDefaultSpawnPos(BlockPos pos, float angle) { spawnPos = pos.immutable(); spawnAngle = angle; }
    @Override public ServerLevel getLevel() { return this; }
    @Override public ServerChunkCache getChunkSource() { return chunkSource; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    @Override public GameRules getGameRules() { return server.getGameRules(); }
    public StructureTemplateManager getStructureManager() {
        // Each level builds its own manager here; Minecraft's levels all return the server's one.
        if (structureManager == null) structureManager = new StructureTemplateManager(registryAccess().lookupOrThrow(Registries.BLOCK));
        return structureManager;
    }

    /** One game tick: time, chunk tickets, block entities, then entities (passengers ride along with their vehicle). */
    public void tick(BooleanSupplier hasTimeLeft) {
        tickTime();
        chunkSource.tick();
        // Block entities tick before entities here; Minecraft ticks them after the entities.
        tickBlockEntities();
        for (Entity e : getAllEntities()) {
            if (e.isRemoved() || e.isPassenger()) continue;
            e.tick();
            tickPassengers(e);
        }
    }
    private void tickPassengers(Entity vehicle) {
        for (Entity p : List.copyOf(vehicle.getPassengers())) {
            if (p.isRemoved() || p.getVehicle() != vehicle) { p.stopRiding(); continue; }
            p.rideTick();
            tickPassengers(p);
        }
    }

    // ---- entities and players
    @Override public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }
    @Nullable public Entity getEntity(UUID uuid) { return getEntities().get(uuid); }
    public Iterable<Entity> getAllEntities() { return getEntities().getAll(); }
    public void addNewPlayer(ServerPlayer player) { addEntity(player); }
    public void addRespawnedPlayer(ServerPlayer player) { addEntity(player); }
    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) { player.remove(reason); }
    /** Adds an entity arriving from another level (no fresh-spawn handling). */
    public void addDuringTeleport(Entity entity) { addEntity(entity); }
    public boolean tryAddFreshEntityWithPassengers(Entity entity) {
        if (entity.getSelfAndPassengers().anyMatch(e -> getEntities().get(e.getUUID()) != null)) return false;
        addFreshEntityWithPassengers(entity);
        return true;
    }

    // ---- particles are inert
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return 0; }
    /**
     * Always false; Minecraft returns true when the player was near enough to be sent the
     * particles.
     */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean force, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return false; }
}
