// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityInLevelCallback;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/** Position, rotation, box, synced and persistent data, passengers, NBT, teleport. No physics. */
public abstract class Entity implements SyncedDataHolder, CommandSource {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private EntityInLevelCallback levelCallback = EntityInLevelCallback.NULL;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private float yRot, xRot, yHeadRot;
    public float yRotO, xRotO;
    public double xo, yo, zo, xOld, yOld, zOld;
    public int tickCount;
    public float fallDistance;
    public boolean noPhysics, hurtMarked, horizontalCollision, verticalCollision;
    /**
     * The sneaking state is a plain field in this stub, not one of Minecraft's shared synced
     * flags, so changing it never reaches onSyncedDataUpdated.
     */
    private boolean onGround, noGravity, invulnerable, shiftKeyDown;
    private EntityDimensions dimensions;
    private float eyeHeight;
    /**
     * Pose is a plain field here, whereas Minecraft keeps it in synced data, so setPose never
     * reaches onSyncedDataUpdated.
     */
    private Pose pose = Pose.STANDING;
    @Nullable private RemovalReason removalReason;
    @Nullable private Entity vehicle;
    private List<Entity> passengers = List.of();
    @Nullable private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        // Only the subclass's entries are defined; Minecraft's constructor first defines the base
        // entity's own synced entries, such as the shared flags, air supply, custom name and pose.
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0, 0, 0);
        this.eyeHeight = dimensions.eyeHeight();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    protected abstract void readAdditionalSaveData(CompoundTag tag);
    protected abstract void addAdditionalSaveData(CompoundTag tag);
    @Override public void onSyncedDataUpdated(EntityDataAccessor<?> key) {}

    // ---- identity and level
    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    @Nullable public MinecraftServer getServer() { return level.getServer(); }
    public SynchedEntityData getEntityData() { return entityData; }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    public RandomSource getRandom() { return random; }
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }
    public Component getName() { return type.getDescription(); }
    public Component getDisplayName() { return getName(); }
    protected int getPermissionLevel() { return 0; }
    @Override public void sendSystemMessage(Component message) {}
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), new Vec2(getXRot(), getYRot()), level instanceof ServerLevel sl ? sl : null,
                getPermissionLevel(), getName().getString(), getDisplayName(), getServer(), this);
    }
    public void setLevelCallback(EntityInLevelCallback callback) { levelCallback = callback; }
    public void onAddedToLevel() {}
    public void onRemovedFromLevel() {}

    // ---- position and rotation
    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public BlockPos blockPosition() { return blockPosition; }
    public int getBlockY() { return blockPosition.getY(); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = Float.isFinite(yRot) ? yRot : this.yRot; }
    public void setXRot(float xRot) { this.xRot = Float.isFinite(xRot) ? xRot : this.xRot; }
    public float getYHeadRot() { return yHeadRot; }
    public void setYHeadRot(float rot) { yHeadRot = rot; }
    public float getViewYRot(float partialTick) { return partialTick == 1.0F ? yRot : yRotO + (yRot - yRotO) * partialTick; }
    public float getViewXRot(float partialTick) { return partialTick == 1.0F ? xRot : xRotO + (xRot - xRotO) * partialTick; }
    public Direction getDirection() { return Direction.fromYRot(yRot); }

    public final void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    public void setPos(double x, double y, double z) {
        boolean moved = position.x != x || position.y != y || position.z != z;
        position = new Vec3(x, y, z);
        blockPosition = BlockPos.containing(x, y, z);
        setBoundingBox(makeBoundingBox());
        if (moved) levelCallback.onMove();
    }
    public void setOldPosAndRot() { xo = xOld = position.x; yo = yOld = position.y; zo = zOld = position.z; yRotO = yRot; xRotO = xRot; }
    public void absMoveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot % 360.0F);
        setXRot(Math.max(-90, Math.min(90, xRot)) % 360.0F);
        setOldPosAndRot();
    }
    public void absMoveTo(double x, double y, double z) { setPos(x, y, z); setOldPosAndRot(); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }
    public void moveTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }
    public void moveTo(Vec3 pos) { moveTo(pos.x, pos.y, pos.z); }
    public void moveTo(Vec3 pos, float yRot, float xRot) { moveTo(pos.x, pos.y, pos.z, yRot, xRot); }
    public void moveTo(BlockPos pos, float yRot, float xRot) { moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot); }
    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (getX() - xo) * partialTick, yo + (getY() - yo) * partialTick, zo + (getZ() - zo) * partialTick);
    }
    public double distanceToSqr(double x, double y, double z) { double a = getX() - x, b = getY() - y, c = getZ() - z; return a * a + b * b + c * c; }
    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }
    public double distanceToSqr(Entity e) { return distanceToSqr(e.position()); }
    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }

    // ---- motion (stored, never integrated)
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
    public Vec3 getKnownMovement() { return deltaMovement; }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public void resetFallDistance() { fallDistance = 0; }
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) { return false; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }

    // ---- size and box
    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }
    public Pose getPose() { return pose; }
    public void setPose(Pose pose) { this.pose = pose; refreshDimensions(); }
    /**
     * Minecraft also moves a growing entity out of nearby blocks; here only the size, eye height
     * and box are replaced.
     */
    public void refreshDimensions() { dimensions = getDimensions(pose); eyeHeight = dimensions.eyeHeight(); setBoundingBox(makeBoundingBox()); }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }
    public double getEyeY() { return position.y + eyeHeight; }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
    public Vec3 getEyePosition(float partialTick) { Vec3 p = getPosition(partialTick); return new Vec3(p.x, p.y + eyeHeight, p.z); }
    protected AABB makeBoundingBox() { return dimensions.makeBoundingBox(position); }
    public final AABB getBoundingBox() { return bb; }
    public final void setBoundingBox(AABB bb) { this.bb = bb; }
    public AABB getBoundingBoxForCulling() { return getBoundingBox(); }
    public Vec3 getLookAngle() { return calculateViewVector(getXRot(), getYRot()); }
    public Vec3 getViewVector(float partialTick) { return calculateViewVector(getViewXRot(partialTick), getViewYRot(partialTick)); }
    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        double p = xRot * Math.PI / 180.0, y = -yRot * Math.PI / 180.0;
        double cy = Math.cos(y), sy = Math.sin(y), cp = Math.cos(p), sp = Math.sin(p);
        return new Vec3(sy * cp, -sp, cy * cp);
    }
    public HitResult pick(double distance, float partialTick, boolean hitFluids) {
        Vec3 from = getEyePosition(partialTick);
        Vec3 to = from.add(getViewVector(partialTick).scale(distance));
        return level.clip(new ClipContext(from, to, ClipContext.Block.OUTLINE,
                hitFluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    // ---- flags
    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public boolean canBeCollidedWith() { return false; }
    public boolean isAttackable() { return true; }
    public boolean isSpectator() { return false; }
    public boolean isAlive() { return !isRemoved(); }
    public boolean shouldBeSaved() {
        return (removalReason == null || removalReason.shouldSave()) && !isPassenger() && (!isVehicle() || !hasExactlyOnePlayerPassenger());
    }
    public boolean canUsePortal(boolean allowPassengers) { return (allowPassengers || !isPassenger()) && isAlive(); }
    public boolean canChangeDimensions(Level from, Level to) { return true; }
    /**
     * Returns false as Minecraft's base Entity does, but Minecraft also marks a vulnerable entity
     * as hurt, which this never does.
     */
    public boolean hurt(DamageSource source, float amount) { return false; }

    // ---- tick and removal
    public void tick() { baseTick(); }
    /**
     * Minecraft's baseTick also handles fire, water, portals, freezing and falling out of the
     * world; none of that happens here, so those states never change by ticking.
     */
    public void baseTick() {
        setOldPosAndRot();
        tickCount++;
    }
    /** Called by the level for a passenger instead of tick(): ticks it and puts it on its vehicle. */
    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (isPassenger()) getVehicle().positionRider(this);
    }
    public boolean isRemoved() { return removalReason != null; }
    @Nullable public RemovalReason getRemovalReason() { return removalReason; }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }
    public void remove(RemovalReason reason) { setRemoved(reason); }
    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        if (removalReason.shouldDestroy()) stopRiding();
        getPassengers().forEach(Entity::stopRiding);
        levelCallback.onRemove(reason);
        levelCallback = EntityInLevelCallback.NULL;
    }
    protected void unsetRemoved() { removalReason = null; }
    protected void removeAfterChangingDimensions() { setRemoved(RemovalReason.CHANGED_DIMENSION); }

    // ---- passengers
    @Nullable public Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public List<Entity> getPassengers() { return passengers; }
    public boolean hasPassenger(Entity e) { return passengers.contains(e); }
    public Entity getRootVehicle() { Entity e = this; while (e.isPassenger()) e = e.getVehicle(); return e; }
    public Stream<Entity> getSelfAndPassengers() { return Stream.concat(Stream.of(this), getIndirectPassengersStream()); }
    private Stream<Entity> getIndirectPassengersStream() { return passengers.stream().flatMap(Entity::getSelfAndPassengers); }
    public Iterable<Entity> getIndirectPassengers() { return getIndirectPassengersStream().toList(); }
    public boolean hasExactlyOnePlayerPassenger() {
        return getIndirectPassengersStream().filter(e -> e instanceof net.minecraft.world.entity.player.Player).count() == 1;
    }
    public boolean startRiding(Entity vehicle) { return startRiding(vehicle, false); }
    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle || vehicle == null) return false;
        for (Entity v = vehicle; v != null; v = v.vehicle) if (v == this) return false;
        // Minecraft also refuses a sneaking rider or one whose boardingCooldown is above zero;
        // neither is checked here, so the cooldown set in removePassenger never blocks boarding.
        if (!force && !vehicle.canAddPassenger(this)) return false;
        if (isPassenger()) stopRiding();
        setPose(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        vehicle.positionRider(this);
        return true;
    }
    protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }
    protected void addPassenger(Entity passenger) {
        List<Entity> list = new ArrayList<>(passengers);
        list.add(passenger);
        passengers = List.copyOf(list);
    }
    protected void removePassenger(Entity passenger) {
        List<Entity> list = new ArrayList<>(passengers);
        list.remove(passenger);
        passengers = List.copyOf(list);
        passenger.boardingCooldown = 60;
    }
    protected int boardingCooldown;
    public void removeVehicle() {
        if (vehicle != null) { Entity old = vehicle; vehicle = null; old.removePassenger(this); }
    }
    public void stopRiding() { removeVehicle(); }
    public void ejectPassengers() { for (Entity p : List.copyOf(passengers)) p.stopRiding(); }
    public void unRide() { ejectPassengers(); if (isPassenger()) stopRiding(); }
    public void positionRider(Entity passenger) {
        // Puts the rider on the top face of this box; Minecraft takes the spot from the vehicle's
        // passenger attachment points and the rider's own vehicle attachment, which can differ by
        // entity type.
        if (hasPassenger(passenger)) passenger.setPos(getX(), getY() + getBbHeight(), getZ());
    }
    protected void teleportPassengers() {
        for (Entity p : passengers) { positionRider(p); p.setOldPosAndRot(); p.teleportPassengers(); }
    }

    // ---- teleport and dimension change
    public void teleportTo(double x, double y, double z) {
        if (level instanceof ServerLevel) {
            moveTo(x, y, z, getYRot(), getXRot());
            teleportPassengers();
        }
    }
    public boolean teleportTo(ServerLevel target, double x, double y, double z, Set<RelativeMovement> relatives, float yRot, float xRot) {
        float pitch = Math.max(-90.0F, Math.min(90.0F, xRot));
        if (target == level) {
            moveTo(x, y, z, yRot, pitch);
            teleportPassengers();
            setYHeadRot(yRot);
            return true;
        }
        unRide();
        Entity moved = type.create(target);
        if (moved == null) return false;
        moved.restoreFrom(this);
        moved.moveTo(x, y, z, yRot, pitch);
        moved.setYHeadRot(yRot);
        setRemoved(RemovalReason.CHANGED_DIMENSION);
        target.addDuringTeleport(moved);
        return true;
    }

    /**
     * Moves to the transition's level and place. Within the same level the entity just moves;
     * to another level a copy made by the entity type takes its place and this one is removed.
     * Passengers travel too and ride the arrived entity again.
     */
    @Nullable
    public Entity changeDimension(DimensionTransition transition) {
        if (!(level instanceof ServerLevel from) || isRemoved()) return null;
        ServerLevel to = transition.newLevel();
        List<Entity> riders = getPassengers();
        unRide();
        List<Entity> arrivedRiders = new ArrayList<>();
        for (Entity rider : riders) {
            Entity r = rider.changeDimension(transition);
            if (r != null) arrivedRiders.add(r);
        }
        Entity arrived = to.dimension() == from.dimension() ? this : type.create(to);
        if (arrived == null) return null;
        if (arrived != this) { arrived.restoreFrom(this); removeAfterChangingDimensions(); }
        arrived.moveTo(transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), arrived.getXRot());
        arrived.setDeltaMovement(transition.speed());
        if (arrived != this) to.addDuringTeleport(arrived);
        for (Entity r : arrivedRiders) r.startRiding(arrived, true);
        transition.postDimensionTransition().onTransition(arrived);
        return arrived;
    }
    /** Copies this entity's saved state (not its id) into a copy made for another level. */
    public void restoreFrom(Entity old) {
        CompoundTag tag = old.saveWithoutId(new CompoundTag());
        tag.remove("Dimension");
        load(tag);
    }

    // ---- NBT
    @Nullable protected final String getEncodeId() {
        ResourceLocation key = EntityType.getKey(type);
        return type.canSerialize() && key != null ? key.toString() : null;
    }
    public boolean save(CompoundTag tag) { return !isPassenger() && saveAsPassenger(tag); }
    public boolean saveAsPassenger(CompoundTag tag) {
        if (removalReason != null && !removalReason.shouldSave()) return false;
        String id = getEncodeId();
        if (id == null) return false;
        tag.putString("id", id);
        saveWithoutId(tag);
        return true;
    }
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Writes fewer keys than Minecraft, which also saves fire, air, portal cooldown, custom
        // name, silence, glowing, freezing and scoreboard tags; such keys in a loaded tag are
        // ignored by load here.
        tag.put("Pos", doubles(getX(), getY(), getZ()));
        tag.put("Motion", doubles(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        ListTag rot = new ListTag();
        rot.add(FloatTag.valueOf(yRot));
        rot.add(FloatTag.valueOf(xRot));
        tag.put("Rotation", rot);
        tag.putFloat("FallDistance", fallDistance);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putUUID("UUID", uuid);
        if (noGravity) tag.putBoolean("NoGravity", true);
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        if (isVehicle()) {
            ListTag list = new ListTag();
            for (Entity p : passengers) {
                CompoundTag pt = new CompoundTag();
                if (p.saveAsPassenger(pt)) list.add(pt);
            }
            if (!list.isEmpty()) tag.put("Passengers", list);
        }
        return tag;
    }
    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        ListTag rot = tag.getList("Rotation", Tag.TAG_FLOAT);
        // Minecraft zeroes any motion component larger than 10, clamps the position to the world's
        // coordinate limits, throws on non-finite positions and reads an empty list as zeros; this
        // stub keeps the current values for wrong-sized lists and takes the numbers as they are.
        if (motion.size() == 3) setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        if (pos.size() == 3) setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        if (rot.size() == 2) { setYRot(rot.getFloat(0)); setXRot(rot.getFloat(1)); setYHeadRot(getYRot()); }
        setOldPosAndRot();
        fallDistance = tag.getFloat("FallDistance");
        onGround = tag.getBoolean("OnGround");
        invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        noGravity = tag.getBoolean("NoGravity");
        persistentData = tag.contains("NeoForgeData", Tag.TAG_COMPOUND) ? tag.getCompound("NeoForgeData").copy() : null;
        readAdditionalSaveData(tag);
    }
    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(DoubleTag.valueOf(v));
        return list;
    }

    @Override public boolean equals(Object o) { return o instanceof Entity e && e.id == id; }
    @Override public int hashCode() { return id; }
    @Override public String toString() {
        return getClass().getSimpleName() + "[" + getId() + " " + BuiltInRegistries.ENTITY_TYPE.getKey(type) + " at " + position + "]";
    }

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);

        private final boolean destroy, save;
        RemovalReason(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }
        public boolean shouldDestroy() { return destroy; }
        public boolean shouldSave() { return save; }
    }
}
