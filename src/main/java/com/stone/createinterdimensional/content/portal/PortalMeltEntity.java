package com.stone.createinterdimensional.content.portal;

import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.registry.ModEntities;
import com.stone.createinterdimensional.registry.ModParticles;
import com.stone.createinterdimensional.registry.ModSounds;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A cosmetic remnant of a closed portal that melts away on its own.
 * <p>The server only keeps it alive for the length of the animation; the client plays the
 * melt frames, particles and ripples, using the same ripple surface as the portal mouth.</p>
 */
public class PortalMeltEntity extends Entity {

    /**
     * Each melt frame shows for two ticks, so 40 frames last 80 ticks in all.
     */
    public static final int FRAMES = 40;
    public static final int FRAME_TICKS = 2;
    public static final int LIFETIME = FRAMES * FRAME_TICKS;

    public static final float RIPPLE_STRENGTH = 0.4F;

    private static final EntityDataAccessor<Direction> DATA_FACING =
            SynchedEntityData.defineId(PortalMeltEntity.class, EntityDataSerializers.DIRECTION);
    private static final EntityDataAccessor<Byte> DATA_ORIENTATION =
            SynchedEntityData.defineId(PortalMeltEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> DATA_FLUID =
            SynchedEntityData.defineId(PortalMeltEntity.class, EntityDataSerializers.BYTE);
    /** Shared clock origin, so both sides age identically. */
    private static final EntityDataAccessor<Long> DATA_START =
            SynchedEntityData.defineId(PortalMeltEntity.class, EntityDataSerializers.LONG);

    @Nullable
    private PortalRipples ripples;
    private boolean splashed;

    public PortalMeltEntity(final EntityType<?> type, final Level level) {
        super(type, level);
        this.noPhysics = true;
        setNoGravity(true);
    }

    /** Spawns one at {@code spot}, shaped like the portal it replaces. */
    public static void spawn(final ServerLevel level,
                             final PortalPlacement.Spot spot,
                             @Nullable final PortalFluid fluid) {
        final PortalMeltEntity melt = ModEntities.PORTAL_MELT.get().create(level);
        if (melt == null) {
            return;
        }
        final Vec3 c = spot.center();
        melt.moveTo(c.x, c.y, c.z, spot.facing().toYRot(), 0.0F);
        melt.setup(spot.orientation(), spot.facing(), fluid);
        level.addFreshEntity(melt);
        level.playSound(null, c.x, c.y, c.z, ModSounds.PORTAL_CLOSE.get(), SoundSource.PLAYERS, 0.4F, 0.5F);
    }

    /** Server side: fix the shape, colour and shared clock origin before it spawns. */
    public void setup(final PortalEntity.Orientation orientation, final Direction facing,
                      @Nullable final PortalFluid fluid) {
        entityData.set(DATA_FACING, facing);
        entityData.set(DATA_ORIENTATION, (byte) orientation.ordinal());
        entityData.set(DATA_FLUID, (byte) (fluid == null ? 0 : fluid.ordinal()));
        entityData.set(DATA_START, PortalClock.now(this));
    }

    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder builder) {
        builder.define(DATA_FACING, Direction.NORTH);
        builder.define(DATA_ORIENTATION, (byte) 0);
        builder.define(DATA_FLUID, (byte) 0);
        builder.define(DATA_START, 0L);
    }

    public Direction getFacing() {
        return entityData.get(DATA_FACING);
    }

    public PortalEntity.Orientation getOrientation() {
        // The synced byte is clamped into range so an out-of-range ordinal picks the last constant
        // instead of throwing.
        final PortalEntity.Orientation[] values = PortalEntity.Orientation.values();
        return values[Mth.clamp(entityData.get(DATA_ORIENTATION), 0, values.length - 1)];
    }

    public PortalFluid getFluid() {
        // Clamped like the orientation, so a null fluid, stored as 0, reads back as the first
        // constant.
        final PortalFluid[] values = PortalFluid.values();
        return values[Mth.clamp(entityData.get(DATA_FLUID), 0, values.length - 1)];
    }

    /** Shared age in ticks, measured on the portal clock. */
    public float age(final float partialTick) {
        // Both sides subtract the synced start from the portal clock rather than counting ticks
        // locally, so a client that joins late still lands on the right frame.
        return (PortalClock.now(this) + partialTick) - entityData.get(DATA_START);
    }

    /** The melt frame currently showing, or -1 when it is finished. */
    public int frame(final float partialTick) {
        // Before the start tick the age is negative; max(0, f) holds it on frame 0. At age 80 or
        // more the result is -1.
        final int f = (int) (age(partialTick) / FRAME_TICKS);
        return f < FRAMES ? Math.max(0, f) : -1;
    }

    /** True when the shape faces straight up or down rather than sitting upright. */
    public boolean isFlat() {
        return !getOrientation().isUpright();
    }

    /** Lazily created; seeded from the entity's UUID. */
    public PortalRipples ripples() {
        if (ripples == null) {
            // Seeding from the UUID gives every client the same idle swell for this entity.
            ripples = new PortalRipples(getUUID().getLeastSignificantBits());
        }
        return ripples;
    }

    /** Outward normal of the surface the melt is lying on. */
    private Vec3 normal() {
        return switch (getOrientation()) {
            // FREE and WALL are upright, so the normal is the horizontal step of the facing.
            case FREE, WALL -> new Vec3(getFacing().getStepX(), 0.0, getFacing().getStepZ());
            case FLOOR -> new Vec3(0.0, 1.0, 0.0);
            case CEILING -> new Vec3(0.0, -1.0, 0.0);
        };
    }

    @Override
    public void tick() {
        super.tick();
        final float age = age(0.0F);
        // The server only counts down to discard. All particles and ripples below run on the
        // client.
        if (!level().isClientSide) {
            // Slightly longer than the animation so the last frame gets to finish on the client
            // before the entity is pulled out from under it.
            if (age > LIFETIME + 4) {
                discard();
            }
            return;
        }

        final RandomSource random = level().random;
        final SimpleParticleType goop = ModParticles.goop(getFluid());
        final Vec3 c = position();
        final Vec3 n = normal();

        // A one-off first impact splash, then a thinning trickle for as long as it lasts.
        if (!splashed) {
            splashed = true;
            // The splash is at the disc centre with strength 1.2, and it is stamped with the same
            // clock that height uses.
            ripples().splash(Vec3.ZERO, 1.2, PortalClock.now(this));
            for (int i = 0; i < 16; i++) {
                final Vec3 v = n.scale(0.05 + random.nextDouble() * 0.1)
                        .add((random.nextDouble() - 0.5) * 0.2, random.nextDouble() * 0.1,
                                (random.nextDouble() - 0.5) * 0.2);
                level().addParticle(goop, c.x, c.y, c.z, v.x, v.y, v.z);
            }
        }

        // Goes from 1 at spawn to 0 at LIFETIME, so every particle chance below thins out to
        // nothing.
        final float left = 1.0F - Mth.clamp(age / (float) LIFETIME, 0.0F, 1.0F);

        // Goop still working its way out of whatever was melted.
        if (random.nextFloat() < 0.35F * left) {
            final Vec3 at = c.add(spread(random, 0.7)).add(n.scale(0.05));
            level().addParticle(goop, at.x, at.y, at.z, n.x * 0.04, 0.04 + n.y * 0.04, n.z * 0.04);
        }

        // Thin curls of vapour.
        if (random.nextFloat() < 0.25F * left) {
            final Vec3 at = c.add(spread(random, 0.6)).add(n.scale(0.1));
            level().addParticle(ParticleTypes.WHITE_SMOKE, at.x, at.y, at.z, n.x * 0.01, 0.03, n.z * 0.01);
        }

        // Occasional slow dripping when the shape stands upright.
        if (!isFlat() && random.nextFloat() < 0.3F * left) {
            // The drip spread runs along the facing turned clockwise, which is the width of the
            // upright shape.
            final Vec3 side = new Vec3(getFacing().getClockWise().getStepX(), 0.0,
                    getFacing().getClockWise().getStepZ());
            final Vec3 at = c.add(side.scale((random.nextDouble() - 0.5) * 1.2))
                    .add(0.0, -0.6 - random.nextDouble() * 0.3, 0.0)
                    .add(n.scale(0.05));
            level().addParticle(goop, at.x, at.y, at.z, 0.0, -0.02, 0.0);
        }

        // Gentle, irregular settling so the pool is never perfectly still.
        if (random.nextInt(6) == 0) {
            ripples().splash(spread(random, 0.6), 0.4, PortalClock.now(this));
        }
    }

    /** A random point within radius {@code r} in the plane of the surface. */
    private Vec3 spread(final RandomSource random, final double r) {
        final double a = random.nextDouble() * Math.PI * 2.0;
        // Taking the square root keeps the point density even over the disc, where a plain uniform
        // radius would crowd the centre.
        final double d = Math.sqrt(random.nextDouble()) * r;
        final Vec3 n = normal();
        // The helper axis must not be parallel to the normal: X for floor or ceiling, Y for walls.
        // For a horizontal normal, u = Y and n × u lie in the surface.
        final Vec3 u = Math.abs(n.y) > 0.5 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0);
        final Vec3 v = n.cross(u);
        return u.scale(Math.cos(a) * d).add(v.scale(Math.sin(a) * d));
    }

    @Override
    public boolean shouldBeSaved() {
        // Melts are never written to disk, so the empty save methods below have nothing to keep.
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(final CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(final CompoundTag tag) {
    }
}
