package com.stone.createinterdimensional.content.portal;

import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.client.PortalAmbientSound;
import com.stone.createinterdimensional.client.PortalVisuals;
import com.stone.createinterdimensional.config.ClientConfigs;
import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.registry.ModParticles;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.joml.Vector3f;

/**
 * The gun-fired portal: a flat sheet aligned to a facing (see {@link HummingPortal}).
 *
 * <p>The facing gives the sheet its plane, the {@linkplain Orientation orientation}
 * decides whether it stands upright or lies flat. A {@link Orientation#FREE}
 * portal can be entered from both sides; WALL, FLOOR and CEILING only from
 * their front.
 *
 * <p>It is an entity so it can track its lifetime, its owner, its pass-through
 * area and the crossing of entities; drawing is done by {@link PortalVisuals}.
 */
public class PortalEntity extends Entity implements HummingPortal, PortalCrossing.Surface {
    public static final float WIDTH = 2.0f;
    public static final float HEIGHT = 2.0f;
    public static final float THICKNESS = 0.1f;
    /** The radius of the circular hole. */
    public static final double TRIGGER_RADIUS = 0.9;
    private static final double BODY_HEIGHT = 0.9;
    /** Blocks behind a WALL portal that the pass-through area covers. */
    private static final int WALL_DEPTH = 1;
    /** Blocks behind a FLOOR or CEILING portal that the pass-through area covers. */
    private static final int FLOOR_DEPTH = 3;

    /** How the sheet is placed in the world. */
    public enum Orientation {
        FREE, WALL, FLOOR, CEILING;

        public boolean isUpright() {
            return this == FREE || this == WALL;
        }
    }

    /** The firing player. */
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER =
            SynchedEntityData.defineId(PortalEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    /** The direction the sheet faces. */
    private static final EntityDataAccessor<Direction> DATA_FACING =
            SynchedEntityData.defineId(PortalEntity.class, EntityDataSerializers.DIRECTION);
    private static final EntityDataAccessor<Byte> DATA_ORIENTATION =
            SynchedEntityData.defineId(PortalEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> DATA_FLUID =
            SynchedEntityData.defineId(PortalEntity.class, EntityDataSerializers.BYTE);
    /** Ticks to live. */
    private static final EntityDataAccessor<Integer> DATA_LIFETIME =
            SynchedEntityData.defineId(PortalEntity.class, EntityDataSerializers.INT);
    /** Whether players other than the owner may pass. */
    private static final EntityDataAccessor<Boolean> DATA_ANYONE =
            SynchedEntityData.defineId(PortalEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * The opening instant in {@link PortalClock} time, so every client
     * computes the same age. Stays -1 until set, in which case {@link #age}
     * falls back to {@code tickCount}.
     */
    private static final EntityDataAccessor<Long> DATA_OPEN_TIME =
            SynchedEntityData.defineId(PortalEntity.class, EntityDataSerializers.LONG);

    private boolean ambientStarted;
    private final PortalCrossing crossing = new PortalCrossing();
    /** Created lazily by {@link #ripples()}. */
    @Nullable
    private PortalRipples ripples;
    private boolean areaRegistered;

    public PortalEntity(EntityType<?> entityType, Level level) {
        super(entityType, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_OWNER, Optional.empty());
        builder.define(DATA_FACING, Direction.NORTH);
        builder.define(DATA_ORIENTATION, (byte) 0);
        builder.define(DATA_FLUID, (byte) 0);
        builder.define(DATA_LIFETIME, 100);
        builder.define(DATA_ANYONE, true);
        builder.define(DATA_OPEN_TIME, -1L);
    }

    /**
     * Configures the portal and records its opening instant on the
     * {@link PortalClock}.
     */
    public void setup(UUID owner, Direction normal, Orientation orientation, PortalFluid fluid,
                      int lifetimeTicks, boolean anyone) {
        this.entityData.set(DATA_OWNER, Optional.of(owner));
        this.entityData.set(DATA_ANYONE, anyone);
        this.entityData.set(DATA_FACING, normal);
        this.entityData.set(DATA_ORIENTATION, (byte) orientation.ordinal());
        this.entityData.set(DATA_FLUID, (byte) fluid.ordinal());
        this.entityData.set(DATA_LIFETIME, lifetimeTicks);
        // The opening instant uses the shared clock so every client computes the same age and
        // fade.
        this.entityData.set(DATA_OPEN_TIME, PortalClock.now(this));
        this.setYRot(normal.toYRot());
        // The box depends on facing and orientation, which were just set, so it is rebuilt here.
        this.setBoundingBox(makeBoundingBox());
    }

    @Nullable
    public UUID getOwner() {
        return this.entityData.get(DATA_OWNER).orElse(null);
    }

    public boolean isOwnedBy(Entity entity) {
        // A portal without an owner is owned by no one, because equals on a null owner gives
        // false.
        return entity.getUUID().equals(this.getOwner());
    }

    /** Whether players other than the owner may pass. */
    public boolean isOpenToAnyone() {
        return this.entityData.get(DATA_ANYONE);
    }

    /**
     * May this entity pass? Players may when the portal is open to anyone or
     * they own it; any other entity only if it counts as a mob.
     */
    public boolean mayPass(Entity entity) {
        if (entity instanceof Player) {
            return this.isOpenToAnyone() || this.isOwnedBy(entity);
        }
        // Non-player entities ignore the owner and anyone flags; only the mob rules and config
        // decide.
        return isMob(entity);
    }

    /** A living, free mob that may use portals and that the config lets through. */
    public static boolean isMob(Entity entity) {
        return entity instanceof LivingEntity
                && !(entity instanceof Player)
                && !(entity instanceof ArmorStand)
                && entity.isAlive()
                && !entity.isPassenger()
                && !entity.isVehicle()
                && entity.canUsePortal(false)
                && ModConfigs.get(ModConfigs.PORTAL_ALLOW_MOBS);
    }

    public Direction getFacing() {
        return this.entityData.get(DATA_FACING);
    }

    public Orientation getOrientation() {
        Orientation[] values = Orientation.values();
        // The stored byte is clamped into the enum's range, so an out-of-range synced value maps
        // to the first or last orientation instead of throwing.
        return values[Mth.clamp(this.entityData.get(DATA_ORIENTATION), 0, values.length - 1)];
    }

    @Override
    public PortalFluid getFluid() {
        PortalFluid[] values = PortalFluid.values();
        // Clamped like the orientation, so an out-of-range fluid byte falls back to the first or
        // last fluid.
        return values[Mth.clamp(this.entityData.get(DATA_FLUID), 0, values.length - 1)];
    }

    public int getLifetime() {
        return this.entityData.get(DATA_LIFETIME);
    }

    /**
     * Clock-based age, so it is the same number on every machine. Until the
     * opening instant is known, {@code tickCount} is used instead.
     */
    public float age(float partialTick) {
        long openedAt = this.entityData.get(DATA_OPEN_TIME);
        // Before the open time is synced, age is local tickCount, so clients may briefly disagree;
        // once set, all machines use the shared clock difference.
        float ticks = openedAt < 0 ? this.tickCount : PortalClock.now(this) - openedAt;
        return ticks + partialTick;
    }

    /** The age in whole ticks. */
    public int ageTicks() {
        return (int) this.age(0);
    }

    /** The name of the other end; "?" until one is set. */
    public String endName() {
        return this.endName;
    }

    void setEndName(String name) {
        this.endName = name;
    }

    private String endName = "?";

    public void setLifetime(int lifetimeTicks) {
        this.entityData.set(DATA_LIFETIME, lifetimeTicks);
    }

    /** Length of the opening and of the closing animation, in ticks. */
    public static final int OPEN_TICKS = 24;
    public static final int CLOSE_TICKS = 24;

    /** The smaller of the time since opening and the time until the end of the lifetime. */
    public float getOpeningFrame(float partialTick) {
        float age = this.age(partialTick);
        // Peaks at half the lifetime; for a 100-tick lifetime at age 30 this is min(30, 70) = 30,
        // and it goes negative once age passes the lifetime.
        return Math.min(age, this.getLifetime() - age);
    }

    /**
     * How open the door is, in [0, 1]: it ramps up over the opening ticks and
     * down over the closing ticks; the smaller ramp wins.
     */
    public float getFade(float partialTick) {
        float age = this.age(partialTick);
        float open = Mth.clamp(age / OPEN_TICKS, 0.0f, 1.0f);
        // For a 100-tick lifetime at age 88 the close ramp is (100 - 88) / 24 = 0.5 while the open
        // ramp is 1, so the fade is 0.5.
        float close = Mth.clamp((this.getLifetime() - age) / CLOSE_TICKS, 0.0f, 1.0f);
        return Math.min(open, close);
    }

    /** Whether the closing animation has started. */
    public boolean isClosing() {
        // With the default 100-tick lifetime the closing starts at age 76.
        return this.age(0) >= this.getLifetime() - CLOSE_TICKS;
    }

    private static net.minecraft.world.phys.Vec3 vec(Direction direction) {
        return new net.minecraft.world.phys.Vec3(
                direction.getStepX(), direction.getStepY(), direction.getStepZ());
    }

    /** The plane's centerpoint. */
    public net.minecraft.world.phys.Vec3 center() {
        return this.position();
    }

    /** The sheet's normal: the facing for FREE and WALL, straight up or down for FLOOR/CEILING. */
    public net.minecraft.world.phys.Vec3 normal() {
        return switch (this.getOrientation()) {
            case FREE, WALL -> vec(this.getFacing());
            case FLOOR -> new net.minecraft.world.phys.Vec3(0, 1, 0);
            case CEILING -> new net.minecraft.world.phys.Vec3(0, -1, 0);
        };
    }

    /** The plane's "up": world up when upright, otherwise the facing. */
    public net.minecraft.world.phys.Vec3 planeUp() {
        return this.getOrientation().isUpright() ? new net.minecraft.world.phys.Vec3(0, 1, 0) : vec(this.getFacing());
    }

    /** The plane's "right": the facing rotated clockwise. */
    public net.minecraft.world.phys.Vec3 planeRight() {
        return vec(this.getFacing().getClockWise());
    }

    /** Signed distance from the plane: positive in front, negative behind. */
    public double side(net.minecraft.world.phys.Vec3 point) {
        return point.subtract(this.center()).dot(this.normal());
    }

    /** The circular hole's radius. */
    public double passRadius() {
        return TRIGGER_RADIUS;
    }

    /** Only FREE portals can be entered from both sides. */
    public boolean twoSided() {
        return this.getOrientation() == Orientation.FREE;
    }

    /** How far a FLOOR portal lets entities sink in; zero for every other orientation. */
    public double passDepth() {
        return this.getOrientation() == Orientation.FLOOR
                ? ModConfigs.get(ModConfigs.PORTAL_FLOOR_SINK_DEPTH)
                : 0.0;
    }

    public PortalCrossing crossing() {
        return this.crossing;
    }

    /** The surface's ripples, created on first use. */
    public PortalRipples ripples() {
        if (this.ripples == null) {
            // Seeded from the UUID so every machine builds the same ripple pattern for this
            // portal.
            this.ripples = new PortalRipples(this.getUUID().getLeastSignificantBits());
        }
        return this.ripples;
    }

    /**
     * The pass-through area for the blocks behind the portal, or null for
     * FREE portals, which have nothing behind them.
     */
    @Nullable
    public PassThrough.Area passArea() {
        if (this.getOrientation() == Orientation.FREE) return null;
        // WALL covers one block behind; FLOOR and CEILING reach three so entities can sink through
        // thicker ground.
        int depth = this.getOrientation() == Orientation.WALL
                ? WALL_DEPTH : FLOOR_DEPTH;
        return new PassThrough.Area(
                this.getId(),
                this.level().dimension(),
                this.getOwner(),
                this.isOpenToAnyone(),
                this.center(),
                this.normal(),
                TRIGGER_RADIUS,
                PassThrough.blocksBehind(this.center(), this.normal(), TRIGGER_RADIUS, depth));
    }

    /** Where an entity is put when it is pushed back out of the portal. */
    public net.minecraft.world.phys.Vec3 pushOutPosition(Entity entity) {
        net.minecraft.world.phys.Vec3 center = this.center();
        return switch (this.getOrientation()) {
            case FREE, WALL -> {
                // Push past the sheet along the normal, but keep the entity's own height.
                net.minecraft.world.phys.Vec3 resumed = center.add(this.normal()
                        .scale(entity.getBbWidth() / 2.0 + 0.05));
                yield new net.minecraft.world.phys.Vec3(resumed.x, entity.getY(), resumed.z);
            }
            case FLOOR -> new net.minecraft.world.phys.Vec3(entity.getX(), center.y, entity.getZ());
            // Places the entity's top just below the ceiling sheet.
            case CEILING -> new net.minecraft.world.phys.Vec3(entity.getX(), center.y - entity.getBbHeight() - 0.05, entity.getZ());
        };
    }

    /** Candidate landing spots at this portal, in order of preference. */
    public List<net.minecraft.world.phys.Vec3> arrivalPoints(int targetSide, double heightStep) {
        List<net.minecraft.world.phys.Vec3> points = new ArrayList<>();
        net.minecraft.world.phys.Vec3 center = this.center();
        switch (this.getOrientation()) {
            case FREE -> {
                // At the portal's foot: on the arrival side, then the other side, then in the plane.
                net.minecraft.world.phys.Vec3 foot = center.subtract(0, 1.0, 0);
                // targetSide is expected to be 1 or -1, choosing which side of a FREE sheet to
                // land on.
                points.add(foot.add(this.normal().scale(TRIGGER_RADIUS * targetSide)));
                points.add(foot.add(this.normal().scale(-TRIGGER_RADIUS * targetSide)));
                points.add(foot);
            }
            case WALL -> {
                // In front of the wall, at a few heights below the center.
                net.minecraft.world.phys.Vec3 front = center.add(this.normal().scale(0.9));
                points.add(front.subtract(0, 0.9, 0));
                points.add(front.subtract(0, 1.4, 0));
                points.add(front.subtract(0, 0.4, 0));
            }
            case FLOOR -> {
                // Beside the hole, in each of the four plane directions.
                for (net.minecraft.world.phys.Vec3 direction : new net.minecraft.world.phys.Vec3[]{
                        this.planeUp().scale(-1), this.planeUp(),
                        this.planeRight(), this.planeRight().scale(-1)}) {
                    // 1.4 is beyond the 0.9 hole radius, so the landing spot is off the hole
                    // itself.
                    points.add(center.add(direction.scale(1.4)));
                }
            }
            case CEILING -> {
                // Below the hole, then beside it, lowered by the entity's height.
                points.add(center.subtract(0, heightStep + 0.5, 0));
                points.add(center.subtract(0, heightStep + 0.2, 0));
                for (net.minecraft.world.phys.Vec3 direction : new net.minecraft.world.phys.Vec3[]{
                        this.planeUp().scale(-1), this.planeUp(),
                        this.planeRight(), this.planeRight().scale(-1)}) {
                    points.add(center.add(direction.scale(1.4)).subtract(0, heightStep + 0.2, 0));
                }
            }
        }
        return points;
    }

    /**
     * The direction an arriving entity is sent off in, or null for FLOOR and
     * CEILING portals.
     */
    @Nullable
    public net.minecraft.world.phys.Vec3 arrivalDirection(int targetSide) {
        return switch (this.getOrientation()) {
            // A FREE portal sends the entity off on the side it arrived at; a WALL portal always
            // sends it out of its front.
            case FREE -> this.normal().scale(targetSide);
            case WALL -> this.normal();
            case FLOOR, CEILING -> null;
        };
    }

    @Override
    protected AABB makeBoundingBox() {
        // The sheet's full width and height in its plane, and its thickness along the normal.
        net.minecraft.world.phys.Vec3 center = this.position();
        // Absolute values make the half extents positive whatever sign the plane vectors have.
        net.minecraft.world.phys.Vec3 half = abs(this.planeRight()).scale(WIDTH / 2)
                .add(abs(this.planeUp()).scale(HEIGHT / 2))
                .add(abs(this.normal()).scale(THICKNESS / 2));
        return new AABB(center.subtract(half), center.add(half));
    }

    private static net.minecraft.world.phys.Vec3 abs(net.minecraft.world.phys.Vec3 v) {
        return new net.minecraft.world.phys.Vec3(Math.abs(v.x), Math.abs(v.y), Math.abs(v.z));
    }

    /** Where the portal was first seen ticking, and in which level. */
    private Vec3 homePos;
    private ResourceKey<Level> homeLevel;

    /** Portals are never saved. */
    @Override
    public boolean shouldBeSaved() {
        // A portal never outlives a session, so there is no saved state to restore.
        return false;
    }

    @Override
    public boolean canChangeDimensions(Level from, Level to) {
        // Together with the teleport overrides below, this keeps the portal in the level it was
        // made in; checkHome closes it if something moves it anyway.
        return false;
    }

    /** A portal does not travel between dimensions. */
    @Override
    @Nullable
    public Entity changeDimension(DimensionTransition transition) {
        return null;
    }

    /** A portal is never teleported. */
    @Override
    public boolean teleportTo(ServerLevel level, double x, double y, double z,
                              Set<RelativeMovement> relatives, float yRot, float xRot) {
        return false;
    }

    @Override
    public void teleportTo(double x, double y, double z) {}

    @Override
    public void tick() {
        super.tick();
        // Registration waits for an owner, because the area carries the owner's UUID and setup may
        // run after the first tick; the flag is set even for FREE portals so passArea is not
        // rebuilt each tick.
        if (!this.areaRegistered && this.getOwner() != null && !this.isClosing()) {
            PassThrough.Area area = this.passArea();
            if (area != null) {
                PassThrough.register(this.level().isClientSide, area);
            }
            this.areaRegistered = true;
        } else if (this.areaRegistered && this.isClosing()) {
            // The pass-through area goes away as soon as the portal starts closing.
            PassThrough.unregister(this.level().isClientSide, this.getId());
            this.areaRegistered = false;
        }
        if (this.level().isClientSide) {
            if (!this.ambientStarted) {
                this.ambientStarted = true;
                PortalAmbientSound.start(this);
            }
            this.spawnAmbientParticles();
            PortalVisuals.tickGunPortal(this);
        } else {
            this.checkHome();
            PortalManager.tickMobs(this);
            if (this.isClosing() && !this.closingLogged) {
                this.closingLogged = true;
                PortalDebug.log(this, "closing animation started");
            }
            // Removed once the lifetime, including the closing animation, has run out.
            if (this.age(0) > this.getLifetime()) {
                PortalDebug.log(this, "removed: closing finished");
                this.discard();
            }
        }
    }

    private boolean closingLogged;

    /**
     * Closes the portal pair if something moved this portal away from where
     * it first ticked, beyond the configured tolerance or into another level.
     */
    private void checkHome() {
        if (this.homePos == null) {
            // The first server tick fixes the home, not the spawn call, so the position set before
            // adding the entity becomes the reference.
            this.homePos = this.position();
            this.homeLevel = this.level().dimension();
            return;
        }
        // Once closing, the portal is already on its way out and moving it changes nothing more.
        if (this.isClosing()) return;
        double tolerance = ModConfigs.get(ModConfigs.PORTAL_HOME_TOLERANCE);
        if (!this.level().dimension().equals(this.homeLevel)
                || this.position().distanceTo(this.homePos) > tolerance) {
            CreateInterdimensional.LOGGER.warn(
                    "Gun portal moved from {} in {} to {} in {}; closing its pair",
                    this.homePos, this.homeLevel.location(),
                    this.position(), this.level().dimension().location());
            if (this.getOwner() != null && this.level().getServer() != null) {
                PortalManager.close(this.level().getServer(), this.getOwner(), "moved by another mod");
            }
            // If the close did not already start the closing, start it here.
            if (!this.isClosing()) {
                // Sets the lifetime so the full closing animation plays from the current age; at
                // age 40 the lifetime becomes 64 and isClosing turns true at once.
                this.setLifetime(this.ageTicks() + CLOSE_TICKS);
            }
        }
    }

    /**
     * Rebuilds the bounding box when the facing or orientation changes, and
     * on the client logs lifetime and open-time updates from the server.
     */
    @Override
    public void onSyncedDataUpdated(net.minecraft.network.syncher.EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (DATA_FACING.equals(key) || DATA_ORIENTATION.equals(key)) {
            // The box depends on facing and orientation through planeRight, planeUp and normal, so
            // a client receiving either value must rebuild it.
            this.setBoundingBox(this.makeBoundingBox());
        }
        if (this.level().isClientSide && (DATA_LIFETIME.equals(key) || DATA_OPEN_TIME.equals(key))) {
            PortalDebug.log(this, "got " + (DATA_LIFETIME.equals(key) ? "lifetime" : "open time")
                    + " from the server; closing " + (this.isClosing()
                    ? "now" : "in " + (this.getLifetime() - CLOSE_TICKS - this.ageTicks()) + " ticks"));
        }
    }

    /**
     * Releases the portal's chunk ticket and its pass-through area however
     * the entity leaves the level.
     */
    @Override
    public void onRemovedFromLevel() {
        super.onRemovedFromLevel();
        PortalDebug.log(this, "removed from the level (" + PortalDebug.describe(this) + "); "
                + (this.age(0) >= this.getLifetime() - 1
                    ? "its closing had finished"
                    : this.isClosing() ? "MID-CLOSE" : "BEFORE ITS CLOSE STARTED"));
        if (this.level() instanceof net.minecraft.server.level.ServerLevel level) {
            // The ticket is keyed by this portal's UUID and block position, so it must be released
            // on every removal path, not only when the lifetime runs out.
            PortalManager.releaseTicket(level, this.getUUID(), this.blockPosition());
        }
        // Guards against unregistering an area that closing already removed, or that was never
        // added.
        if (this.areaRegistered) {
            PassThrough.unregister(this.level().isClientSide, this.getId());
        }
    }

    /** Dust on the rim, effect particles in front, and glow motes in the opening. */
    private void spawnAmbientParticles() {
        RandomSource random = this.level().random;
        float fade = this.getFade(0);
        // No particles before the opening has begun or after the closing has finished.
        if (fade <= 0.0f) return;
        PortalFluid fluid = this.getFluid();
        DustParticleOptions dust =
                new DustParticleOptions(colorVector(fluid), 1.0f);
        net.minecraft.world.phys.Vec3 center = this.center();
        net.minecraft.world.phys.Vec3 right = this.planeRight();
        net.minecraft.world.phys.Vec3 up = this.planeUp();
        net.minecraft.world.phys.Vec3 normal = this.normal();
        // Dust along the rim, which grows and shrinks with the fade.
        for (int i = 0; i < 2; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // Rim radius: full size 1.0 times the fade times 0.92 to 1.02, so at half fade the
            // dust sits 0.46 to 0.51 from the center.
            double dist = PortalEntity.WIDTH / 2 * fade * (0.92 + random.nextDouble() * 0.1);
            net.minecraft.world.phys.Vec3 at = center
                    .add(right.scale(Math.cos(angle) * dist))
                    .add(up.scale(Math.sin(angle) * dist))
                    .add(normal.scale((random.nextDouble() - 0.5) * 0.3));
            this.level().addParticle(dust, at.x, at.y, at.z, 0, 0, 0);
        }
        if (random.nextInt(3) == 0) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            double dist = 0.6 + random.nextDouble() * 0.8;
            net.minecraft.world.phys.Vec3 at = center
                    .add(right.scale(Math.cos(angle) * dist))
                    .add(up.scale(Math.sin(angle) * dist))
                    .add(normal.scale(0.1 + random.nextDouble() * 0.6));
            this.level().addParticle(
                    ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0xFF000000 | fluid.color()),
                    at.x, at.y, at.z, 0, 0.02, 0);
        }
        // Glow motes drifting out of the opening, to either side for FREE portals.
        if (random.nextInt(4) == 0) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            double dist = random.nextDouble() * 0.8;
            net.minecraft.world.phys.Vec3 at = center
                    .add(right.scale(Math.cos(angle) * dist))
                    .add(up.scale(Math.sin(angle) * dist));
            net.minecraft.world.phys.Vec3 mote = normal.scale(
                    this.getOrientation() == Orientation.FREE && random.nextBoolean() ? -0.5 : 0.5);
            if (ClientConfigs.get(ClientConfigs.PORTAL_PARTICLES)) {
                this.level().addParticle(ModParticles.portalGlow(fluid),
                        at.x, at.y, at.z, mote.x, mote.y, mote.z);
            }
        }
    }

    /** The fluid's color as an RGB vector in [0, 1]. */
    public static Vector3f colorVector(PortalFluid fluid) {
        int color = fluid.color();
        // Splits 0xRRGGBB into three channels scaled to [0, 1]; any bits above the low 24 are
        // ignored.
        return new Vector3f(
                ((color >> 16) & 0xFF) / 255.0f,
                ((color >> 8) & 0xFF) / 255.0f,
                (color & 0xFF) / 255.0f);
    }

    /** Nothing is saved. */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }
}
