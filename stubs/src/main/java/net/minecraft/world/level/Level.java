// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.world.level;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityInLevelCallback;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A level keeps its blocks (absent = air), block entities and entities. A level made with
 * {@link #Level(Level, boolean)} shares them with another (the client's view of the server's world).
 */
public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final Codec<ResourceKey<Level>> RESOURCE_KEY_CODEC = ResourceKey.codec(Registries.DIMENSION);
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final RegistryAccess registryAccess;
    private final World world;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final ChunkSource chunkSource;
    @Nullable private DamageSources damageSources;

    /** A sound the level was asked to play (playback itself is inert). */
    public record PlayedSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public final List<PlayedSound> playedSounds = new ArrayList<>();

    /** What levels sharing one world have in common. */
    private static final class World {
        final Map<Long, BlockState> blocks = new HashMap<>();
        final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
        final List<BlockEntity> freshBlockEntities = new ArrayList<>();
        final Map<UUID, Entity> entities = new LinkedHashMap<>();
        final Map<Integer, Entity> entitiesById = new HashMap<>();
        final GameRules gameRules = new GameRules();
        long gameTime, dayTime;
    }

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, RegistryAccess registryAccess, boolean isClientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
        this.world = new World();
        this.chunkSource = makeChunkSource();
    }
    /** A level that reads and writes the same world as {@code shareWith}. */
    protected Level(Level shareWith, boolean isClientSide) {
        this.dimension = shareWith.dimension;
        this.dimensionType = shareWith.dimensionType;
        this.registryAccess = shareWith.registryAccess;
        this.isClientSide = isClientSide;
        this.world = shareWith.world;
        this.chunkSource = makeChunkSource();
    }
    private ChunkSource makeChunkSource() {
        return new ChunkSource() { @Override public Level getLevel() { return Level.this; } };
    }

    public ResourceKey<Level> dimension() { return dimension; }
    @Override public DimensionType dimensionType() { return dimensionType; }
    @Override public RegistryAccess registryAccess() { return registryAccess; }
    @Override public boolean isClientSide() { return isClientSide; }
    @Override public RandomSource getRandom() { return random; }
    @Override @Nullable public MinecraftServer getServer() { return null; }
    public ChunkSource getChunkSource() { return chunkSource; }
    public GameRules getGameRules() { return world.gameRules; }
    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess());
        return damageSources;
    }
    public int getLogicalHeight() { return dimensionType.logicalHeight(); }
    @Override public long getGameTime() { return world.gameTime; }
    public long getDayTime() { return world.dayTime; }
    /** Advances game time and day time by one tick. */
    protected void tickTime() { world.gameTime++; world.dayTime++; }
    @Override public void close() {}

    // ---- chunks: every chunk counts as loaded
    @Override public boolean hasChunk(int x, int z) { return true; }
    /**
     * Any position inside the build height counts as loaded here, unlike the game, which also
     * needs the chunk holding it to be loaded.
     */
    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos); }
    public boolean isInWorldBounds(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && pos.getX() >= -30000000 && pos.getZ() >= -30000000 && pos.getX() < 30000000 && pos.getZ() < 30000000;
    }
    @Override public LevelChunk getChunk(int x, int z) { return chunks.computeIfAbsent(ChunkPos.asLong(x, z), k -> new LevelChunk(this, new ChunkPos(x, z))); }

    // ---- blocks
    @Override public BlockState getBlockState(BlockPos pos) {
        // Block states are read from and written to the map shared by the levels over one world,
        // never through the chunk objects, unlike the game, which keeps them in chunk sections.
        BlockState s = world.blocks.get(pos.asLong());
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }
    @Override public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    /**
     * Stores the state; the old block's onRemove, the new block entity (of an EntityBlock), the new
     * block's onPlace, then neighbour updates (flag 1) and neighbour shape updates (unless flag 16).
     */
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state.isAir()) world.blocks.remove(pos.asLong()); else world.blocks.put(pos.asLong(), state);
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        if (!isClientSide) old.onRemove(this, pos, state, moved);
        else if (!old.is(state.getBlock()) && old.hasBlockEntity()) removeBlockEntity(pos);
        if (!getBlockState(pos).is(state.getBlock())) return false;
        if (state.hasBlockEntity()) {
            BlockEntity be = world.blockEntities.get(pos.asLong());
            if (be != null && !be.isValidBlockState(state)) { removeBlockEntity(pos); be = null; }
            if (be == null) {
                be = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (be != null) addAndRegisterBlockEntity(be);
            } else be.setBlockState(state);
        }
        if (!isClientSide) state.onPlace(this, pos, old, moved);
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) blockUpdated(pos, old.getBlock());
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0)
            state.updateNeighbourShapes(this, pos, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS), recursionLeft - 1);
        return true;
    }
    @Override public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL | (isMoving ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }
    @Override public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) Block.dropResources(state, this, pos, state.hasBlockEntity() ? getBlockEntity(pos) : null, entity, net.minecraft.world.item.ItemStack.EMPTY);
        // Unlike the game, no break level event (sound and particles) and no block-destroy game
        // event are sent around the replacement.
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL, recursionLeft);
    }
    @Override public void blockUpdated(BlockPos pos, Block block) { updateNeighborsAt(pos, block); }
    private static final Direction[] UPDATE_ORDER = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
    public void updateNeighborsAt(BlockPos pos, Block block) {
        // Each neighbour is told at once, so chained updates recurse depth-first on the call
        // stack, unlike the game, which routes them through its neighbour updater that queues and
        // limits them.
        for (Direction d : UPDATE_ORDER) neighborChanged(pos.relative(d), block, pos);
    }
    public void neighborChanged(BlockPos pos, Block neighborBlock, BlockPos neighborPos) {
        if (!isClientSide) getBlockState(pos).handleNeighborChanged(this, pos, neighborBlock, neighborPos, false);
    }
    /** Tells clients about a block change; the client here reads the same world, so there is nothing to send. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}
    /**
     * Both are empty here: the game's blockEntityChanged marks the chunk as needing a save, and
     * NeoForge's invalidateCapabilities clears cached capability lookups at the position.
     */
    public void blockEntityChanged(BlockPos pos) {}
    public void invalidateCapabilities(BlockPos pos) {}
    /** NeoForge: the capability's providers answer for the block at pos. */
    @Nullable public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, @Nullable C context) {
        return capability.getCapability(this, pos, null, null, context);
    }

    // ---- block entities
    /** The block entity at pos; an EntityBlock's block entity is made on demand when missing, as in the game. */
    @Override @Nullable public BlockEntity getBlockEntity(BlockPos pos) {
        // There is no thread check here; the game's server level returns null when this is asked
        // from a thread other than its own.
        if (isOutsideBuildHeight(pos)) return null;
        BlockEntity be = world.blockEntities.get(pos.asLong());
        if (be != null && be.isRemoved()) { world.blockEntities.remove(pos.asLong()); return null; }
        if (be == null) {
            BlockState state = getBlockState(pos);
            if (state.hasBlockEntity()) {
                be = ((EntityBlock) state.getBlock()).newBlockEntity(pos.immutable(), state);
                if (be != null) addAndRegisterBlockEntity(be);
            }
        }
        return be;
    }
    public void setBlockEntity(BlockEntity be) {
        if (isOutsideBuildHeight(be.getBlockPos()) || !getBlockState(be.getBlockPos()).hasBlockEntity()) return;
        be.setLevel(this);
        be.clearRemoved();
        BlockEntity old = world.blockEntities.put(be.getBlockPos().asLong(), be);
        if (old != null && old != be) old.setRemoved();
    }
    private void addAndRegisterBlockEntity(BlockEntity be) {
        setBlockEntity(be);
        if (world.blockEntities.get(be.getBlockPos().asLong()) == be) world.freshBlockEntities.add(be);
    }
    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = world.blockEntities.remove(pos.asLong());
        if (be != null) { be.setRemoved(); world.freshBlockEntities.remove(be); }
    }
    /** Every block entity in the world, in the order they were added. */
    public List<BlockEntity> blockEntities() { return List.copyOf(world.blockEntities.values()); }

    /** What a save of the chunks keeps of the blocks: each stored state by position, each block entity's NBT. */
    protected CompoundTag saveBlocks() {
        // The tag layout is this stub's own list of packed positions and states, not the game's
        // per-section palette chunk format.
        ListTag blocks = new ListTag(), entities = new ListTag();
        world.blocks.forEach((pos, state) -> {
            CompoundTag entry = NbtUtils.writeBlockState(state);
            entry.putLong("Pos", pos);
            blocks.add(entry);
        });
        for (BlockEntity be : world.blockEntities.values()) if (!be.isRemoved()) entities.add(be.saveWithFullMetadata(registryAccess));
        CompoundTag tag = new CompoundTag();
        tag.put("Blocks", blocks);
        tag.put("BlockEntities", entities);
        return tag;
    }

    /** Puts back what {@link #saveBlocks} kept, as loading the chunks does: no block updates; block entities made from their NBT. */
    protected void loadBlocks(CompoundTag tag) {
        for (Tag t : tag.getList("Blocks", Tag.TAG_COMPOUND))
            world.blocks.put(((CompoundTag) t).getLong("Pos"), NbtUtils.readBlockState(registryAccess.lookupOrThrow(Registries.BLOCK), (CompoundTag) t));
        for (Tag t : tag.getList("BlockEntities", Tag.TAG_COMPOUND)) {
            CompoundTag nbt = (CompoundTag) t;
            BlockPos pos = new BlockPos(nbt.getInt("x"), nbt.getInt("y"), nbt.getInt("z"));
            BlockEntity be = BlockEntity.loadStatic(pos, getBlockState(pos), nbt, registryAccess);
            if (be != null) addAndRegisterBlockEntity(be);
        }
    }

    /** NeoForge's onLoad for the block entities added since last time, then each block entity's ticker. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickBlockEntities() {
        if (!world.freshBlockEntities.isEmpty()) {
            List<BlockEntity> fresh = List.copyOf(world.freshBlockEntities);
            world.freshBlockEntities.clear();
            fresh.forEach(BlockEntity::onLoad);
        }
        for (BlockEntity be : List.copyOf(world.blockEntities.values())) {
            if (be.isRemoved()) continue;
            BlockState state = getBlockState(be.getBlockPos());
            if (!be.getType().isValid(state)) continue;
            BlockEntityTicker ticker = state.getTicker(this, be.getType());
            if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
        }
    }

    // ---- entities
    /** Adds the entity unless it is removed or its UUID is already here; hooks its removal to this level. */
    @Override public boolean addFreshEntity(Entity entity) { return addEntity(entity); }
    protected boolean addEntity(Entity entity) {
        // No NeoForge join event is posted and nothing can veto the add, unlike the game's server
        // level, which posts EntityJoinLevelEvent and drops the entity when it is cancelled.
        if (entity.isRemoved() || world.entities.containsKey(entity.getUUID())) return false;
        world.entities.put(entity.getUUID(), entity);
        world.entitiesById.put(entity.getId(), entity);
        entity.setLevelCallback(new EntityInLevelCallback() {
            @Override public void onMove() {}
            @Override public void onRemove(Entity.RemovalReason reason) {
                if (world.entities.get(entity.getUUID()) == entity) {
                    world.entities.remove(entity.getUUID());
                    world.entitiesById.remove(entity.getId());
                }
                entity.onRemovedFromLevel();
            }
        });
        entity.onAddedToLevel();
        return true;
    }
    protected LevelEntityGetter<Entity> getEntities() {
        return new LevelEntityGetter<>() {
            @Override @Nullable public Entity get(int id) { return world.entitiesById.get(id); }
            @Override @Nullable public Entity get(UUID uuid) { return world.entities.get(uuid); }
            @Override public Iterable<Entity> getAll() { return List.copyOf(world.entities.values()); }
        };
    }
    @Nullable public Entity getEntity(int id) { return world.entitiesById.get(id); }
    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : world.entities.values()) if (e instanceof Player p) out.add(p);
        return out;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box) { return getEntities(except, box, e -> true); }
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : List.copyOf(world.entities.values()))
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : List.copyOf(world.entities.values()))
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    // ---- collisions and explosions
    /** The collision shapes (moved to their positions) of the blocks that the box overlaps. */
    public Iterable<VoxelShape> getBlockCollisions(@Nullable Entity entity, AABB box) {
        CollisionContext context = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
        List<VoxelShape> out = new ArrayList<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int x0 = (int) Math.floor(box.minX - 1e-7) - 1, x1 = (int) Math.floor(box.maxX + 1e-7) + 1;
        int y0 = (int) Math.floor(box.minY - 1e-7) - 1, y1 = (int) Math.floor(box.maxY + 1e-7) + 1;
        int z0 = (int) Math.floor(box.minZ - 1e-7) - 1, z1 = (int) Math.floor(box.maxZ + 1e-7) + 1;
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) {
            BlockState state = world.blocks.get(BlockPos.asLong(x, y, z));
            if (state == null) continue;
            VoxelShape shape = state.getCollisionShape(this, pos.set(x, y, z), context);
            if (shape.isEmpty()) continue;
            VoxelShape placed = shape.move(x, y, z);
            if (placed.toAabbs().stream().anyMatch(b -> b.intersects(box))) out.add(placed);
        }
        return out;
    }
    /** Boxes of the entities in the way that others collide with (boats, shulkers...). */
    public List<VoxelShape> getEntityCollisions(@Nullable Entity entity, AABB box) {
        if (box.getSize() < 1e-7) return List.of();
        List<VoxelShape> out = new ArrayList<>();
        // Only canBeCollidedWith filters here; the game asks the moving entity's canCollideWith,
        // which also leaves out spectators and entities riding the same vehicle.
        for (Entity e : getEntities(entity, box.inflate(1e-7), Entity::canBeCollidedWith)) out.add(Shapes.create(e.getBoundingBox()));
        return out;
    }
    public boolean noCollision(AABB box) { return noCollision(null, box); }
    public boolean noCollision(Entity entity) { return noCollision(entity, entity.getBoundingBox()); }
    public boolean noCollision(@Nullable Entity entity, AABB box) {
        // Unlike the game, the world border is never checked when an entity is given.
        return !getBlockCollisions(entity, box).iterator().hasNext() && (entity == null || getEntityCollisions(entity, box).isEmpty());
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }

    /** Explosions this level has had, in order. */
    public final List<Explosion> explosions = new ArrayList<>();
    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, x, y, z, radius, false, interaction);
    }
    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        // Every interaction but NONE maps to DESTROY here; the game picks per kind, e.g. MOB keeps
        // blocks when mobGriefing is off, BLOCK and TNT follow their decay game rules, and TRIGGER
        // uses TRIGGER_BLOCK.
        Explosion explosion = new Explosion(this, source, x, y, z, radius, fire,
                interaction == ExplosionInteraction.NONE ? Explosion.BlockInteraction.KEEP : Explosion.BlockInteraction.DESTROY);
        explosion.explode();
        explosion.finalizeExplosion(true);
        explosions.add(explosion);
        return explosion;
    }

    // ---- sound and particles: sounds are recorded, particles are inert
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source) { playSound(player, pos, sound, source, 1f, 1f); }
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(player, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }
    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(new PlayedSound(player, x, y, z, sound, source, volume, pitch));
    }
    public void playSound(@Nullable Player player, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
        playSound(player, x, y, z, sound.value(), source, volume, pitch);
    }
    public void playSound(@Nullable Player player, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(player, entity.getX(), entity.getY(), entity.getZ(), sound, source, volume, pitch);
    }
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
    public void addParticle(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) {}

    @Override public String toString() { return getClass().getSimpleName() + "[" + dimension.location() + "]"; }
}
