/*
 * Kinetic block entity that, on the server, stamps a barrier into BarrierRegistry each tick while
 * it turns and is not overstressed, and removes it otherwise. Its radius, mode and two allow flags
 * are changed through the setters and toggles, saved to NBT and pushed out with notifyUpdate.
 * Stress per RPM is a configured base plus a configured cost per block of radius. The absolute
 * speed picks level 1 to 3 against two configured RPM thresholds.
 */
package com.stone.createinterdimensional.content.barrier;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.stone.createinterdimensional.config.ModConfigs;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Kinetic consumer that registers a {@link BarrierRegistry.Barrier} each tick while it is
 * turning and not overstressed. Stress grows linearly with radius; rotational speed selects
 * the shield level.
 */
public class SubEtherBarrierBlockEntity extends KineticBlockEntity {
    /**
     * Every radius passes through a clamp to this range, both in setRadius and when it is read
     * from NBT.
     */
    public static final int MIN_RADIUS = 10;
    public static final int MAX_RADIUS = 100;

    /**
     * Default radius for a freshly placed block; read keeps it when the tag has no Radius key.
     */
    private int radius = 20;
    private BarrierRegistry.Mode mode = BarrierRegistry.Mode.BOTH;
    private boolean allowEmergency;
    private boolean allowGates;

    public SubEtherBarrierBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        super.addBehaviours(behaviours);
    }

    /* ---------------------------------------------------------------- config */

    public int getRadius() {
        return radius;
    }

    public BarrierRegistry.Mode getMode() {
        return mode;
    }

    public boolean allowsEmergency() {
        return allowEmergency;
    }

    public boolean allowsGates() {
        return allowGates;
    }

    public void setRadius(int value) {
        // Out-of-range input is pulled into range first; for example, 5 becomes 10 and 150 becomes
        // 100. An unchanged value returns early, so no stress update or sync is sent.
        int clamped = Mth.clamp(value, MIN_RADIUS, MAX_RADIUS);
        if (clamped == radius) return;
        radius = clamped;
        // Stress depends on radius, so the network total has to be updated; this happens only when
        // the block is attached to a network.
        if (hasNetwork()) getOrCreateNetwork().updateStressFor(this, calculateStressApplied());
        notifyUpdate();
    }

    public void cycleMode() {
        // Steps IN to OUT to BOTH and back to IN, following the enum order.
        mode = mode.next();
        notifyUpdate();
    }

    public void toggleEmergency() {
        allowEmergency = !allowEmergency;
        notifyUpdate();
    }

    public void toggleGates() {
        allowGates = !allowGates;
        notifyUpdate();
    }

    /* ---------------------------------------------------------------- stress (Create contract) */

    /** SU impact per RPM: a configured base plus a configured cost per block of radius. */
    public float impactPerRpm() {
        // With a base of b, a per-block cost of p and a radius of 20, the impact per RPM is b +
        // 20p.
        return (float) ((double) ModConfigs.get(ModConfigs.BARRIER_STRESS_BASE)
                + (double) ModConfigs.get(ModConfigs.BARRIER_STRESS_PER_BLOCK) * radius);
    }

    @Override
    public float calculateStressApplied() {
        float impact = impactPerRpm();
        // The value is stored in lastStressApplied before it is returned, so the stored value
        // matches the value the network receives.
        this.lastStressApplied = impact;
        return impact;
    }

    /** Shield tier from effective rotational speed. */
    public int level() {
        // The sign of the speed is dropped, so either turning direction gives the same level.
        float rpm = Math.abs(getSpeed());
        if (rpm == 0) return 0;
        // The level 3 threshold is checked first, so a speed that passes both thresholds still
        // gets level 3.
        if (rpm >= ModConfigs.<Integer>get(ModConfigs.BARRIER_LEVEL3_RPM)) return 3;
        if (rpm >= ModConfigs.<Integer>get(ModConfigs.BARRIER_LEVEL2_RPM)) return 2;
        return 1;
    }

    public boolean isActive() {
        return getSpeed() != 0 && !isOverStressed();
    }

    /** Raw SU this block wants at its current speed. */
    public float stressUse() {
        // This multiplies the impact per RPM by the absolute speed.
        return impactPerRpm() * Math.abs(getSpeed());
    }

    /* ---------------------------------------------------------------- ticking */

    @Override
    public void tick() {
        super.tick();
        if (level instanceof ServerLevel sl) {
            if (isActive()) {
                // The current server tick is stored as the refresh time, and the registry drops
                // entries that stop being refreshed.
                BarrierRegistry.refresh(sl.dimension(),
                        new BarrierRegistry.Barrier(worldPosition, radius, level(), mode, allowEmergency, allowGates),
                        sl.getServer().getTickCount());
            } else {
                // A stopped or overstressed block takes its barrier down at once rather than
                // waiting for the stale window to pass.
                BarrierRegistry.remove(sl.dimension(), worldPosition);
            }
        }
    }

    @Override
    public void remove() {
        if (level instanceof ServerLevel sl) {
            BarrierRegistry.remove(sl.dimension(), worldPosition);
        }
        super.remove();
    }

    /* ---------------------------------------------------------------- persistence */

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putInt("Radius", radius);
        tag.putString("Mode", mode.name());
        tag.putBoolean("AllowEmergency", allowEmergency);
        tag.putBoolean("AllowGates", allowGates);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // A missing key keeps the current radius, and a stored value is clamped into range.
        radius = tag.contains("Radius") ? Mth.clamp(tag.getInt("Radius"), MIN_RADIUS, MAX_RADIUS) : radius;
        try {
            // A missing or unrecognised mode name makes valueOf throw, and the catch falls back to
            // BOTH.
            mode = BarrierRegistry.Mode.valueOf(tag.getString("Mode"));
        } catch (IllegalArgumentException ignored) {
            mode = BarrierRegistry.Mode.BOTH;
        }
        // getBoolean gives false for absent keys, so older tags load with both permissions off.
        allowEmergency = tag.getBoolean("AllowEmergency");
        allowGates = tag.getBoolean("AllowGates");
    }
}
