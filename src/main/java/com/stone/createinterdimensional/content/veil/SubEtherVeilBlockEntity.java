package com.stone.createinterdimensional.content.veil;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.stone.createinterdimensional.config.ModConfigs;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Server block entity for the kinetic Sub-Ether Veil.
 *
 * <p>The veil's radius is set by the player in steps of {@link #RADIUS_STEP}
 * and clamped to the configured bounds; the stress impact the block applies to
 * its kinetic network grows with the radius. While the block turns without
 * being overstressed it is registered in {@link VeilRegistry}.
 */
public class SubEtherVeilBlockEntity extends KineticBlockEntity {

    /**
     * Each right-click adds this many blocks; for example with a minimum of 8 and a maximum of 32
     * the radius cycles 8, 16, 24, 32, 8.
     */
    public static final int RADIUS_STEP = 8;
    /**
     * Upper bound on trust-list entries; further additions are refused and reported as no change.
     */
    public static final int MAX_TRUSTED = 32;

    /** Radius in blocks, set by right-clicking the block. */
    private int radius = -1; // -1 = uninitialised → default from config
    @Nullable private UUID owner;
    private String ownerName = "";
    private final Set<String> trusted = new LinkedHashSet<>();

    public SubEtherVeilBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        super.addBehaviours(behaviours);
    }

    // ---- radius ----

    public static int minRadius() { return ModConfigs.get(ModConfigs.VEIL_MIN_RADIUS); }
    /**
     * Never below the minimum, so a configured maximum smaller than the minimum collapses the
     * range to the single minimum value.
     */
    public static int maxRadius() { return Math.max(minRadius(), ModConfigs.get(ModConfigs.VEIL_MAX_RADIUS)); }

    public int getRadius() {
        // The config default is copied into the field on first read, so later config changes to
        // the default no longer affect this block.
        if (radius < 0) radius = ModConfigs.get(ModConfigs.VEIL_DEFAULT_RADIUS);
        // Clamped on every read so a stored value outside changed config bounds is still reported
        // in range; the field itself keeps the raw value.
        return Mth.clamp(radius, minRadius(), maxRadius());
    }

    /** Move the size to the next notch; wraps back to the minimum past the maximum. */
    public void stepRadius() {
        int r = getRadius() + RADIUS_STEP;
        // Wraps when the next step overshoots: with min 8, max 30, from 24 the next value 32
        // exceeds 30, so the radius returns to 8 and 30 is never reached.
        radius = r > maxRadius() ? minRadius() : r;
        // Re-balance the kinetic stress to the new size, then re-render the veil.
        if (hasNetwork())
            getOrCreateNetwork().updateStressFor(this, calculateStressApplied());
        notifyUpdate();
    }

    // ---- owner / trust ----

    @Nullable public UUID getOwner() { return owner; }
    public String getOwnerName() { return ownerName; }

    public void setOwner(UUID id, String name) {
        this.owner = id;
        this.ownerName = name;
        setChanged();
    }

    /**
     * Callers get a copy, so changes must go through setTrusted to be marked dirty.
     */
    public Set<String> getTrusted() { return Set.copyOf(trusted); }

    public boolean setTrusted(String name, boolean add) {
        // Names are stored lower-case so trust checks ignore case; VeilRegistry compares against
        // the lower-cased profile name.
        String key = name.toLowerCase();
        // Adding to a full list fails without checking for a duplicate; removing is never limited.
        boolean changed = add ? (trusted.size() < MAX_TRUSTED && trusted.add(key)) : trusted.remove(key);
        if (changed) setChanged();
        return changed;
    }

    // ---- stress-impact ----

    /** Stress impact for the current size: {@code base + per-block * radius}. */
    public float impactPerRpm() {
        // For example base 4 and per-block 0.5 at radius 16 gives 4 + 8 = 12.
        return (float) (ModConfigs.get(ModConfigs.VEIL_STRESS_BASE)
                + ModConfigs.get(ModConfigs.VEIL_STRESS_PER_BLOCK) * getRadius());
    }

    @Override
    public float calculateStressApplied() {
        float impact = impactPerRpm();
        // Cached in lastStressApplied so the kinetic network sees the same value it was given.
        this.lastStressApplied = impact;
        return impact;
    }

    /** Is the kinetic engine currently turning + powered enough to project a veil? */
    public boolean isActive() {
        // A zero speed or an overstressed network both leave the veil inactive.
        return getSpeed() != 0f && !isOverStressed();
    }

    // ---- lifecycle ----

    @Override
    public void tick() {
        super.tick();
        if (!(level instanceof ServerLevel sl)) return;
        if (isActive()) {
            // Called every tick; the registry only persists when radius, owner or trust list
            // differ, so steady ticks cost no save.
            VeilRegistry.refresh(sl.dimension(),
                    new VeilRegistry.Veil(worldPosition, getRadius(), owner, Set.copyOf(trusted), sl.getGameTime()));
        } else {
            // Runs each inactive tick; a removal of an absent entry does not mark the save dirty.
            VeilRegistry.remove(sl.dimension(), worldPosition);
        }
    }

    @Override
    public void remove() {
        // Removes the entry before the block entity goes away so no stale veil keeps hiding
        // players.
        if (level instanceof ServerLevel sl) VeilRegistry.remove(sl.dimension(), worldPosition);
        super.remove();
    }

    // ---- persistence ----

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // Radius is sent to clients as well, for rendering; owner and trust list are written only
        // to disk.
        tag.putInt("Radius", getRadius());
        if (!clientPacket) {
            if (owner != null) tag.putUUID("Owner", owner);
            tag.putString("OwnerName", ownerName);
            ListTag names = new ListTag();
            trusted.forEach(n -> names.add(StringTag.valueOf(n)));
            tag.put("Trusted", names);
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // Absent tag keeps -1 so the config default still applies.
        if (tag.contains("Radius")) radius = tag.getInt("Radius");
        if (!clientPacket) {
            owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
            ownerName = tag.getString("OwnerName");
            trusted.clear();
            // Re-lowercased on load so names saved in any case still match.
            tag.getList("Trusted", Tag.TAG_STRING).forEach(t -> trusted.add(t.getAsString().toLowerCase()));
        }
    }
}
