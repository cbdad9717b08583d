// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.Create;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.api.stress.BlockStressValues;
import com.simibubi.create.content.kinetics.KineticNetwork;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A turning block. Its speed is set by whoever drives it (a test, a motor stand-in, or
 * RotationPropagator); stress is kept per network id in KineticNetwork.
 */
public class KineticBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {
    public @Nullable Long network;
    public @Nullable BlockPos source;
    protected float speed;
    protected float capacity, stress;
    protected int networkSize;
    protected boolean overStressed;
    protected float lastStressApplied, lastCapacityProvided;

    public KineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {}

    @Override
    public void initialize() {
        if (hasNetwork() && level != null && !level.isClientSide) {
            KineticNetwork net = getOrCreateNetwork();
            // Create first seeds a network that is not yet initialized with this block's saved
            // capacity, stress and size, while this stub only sets the flag, so the totals stay
            // zero until a recalculation.
            net.initialized = true;
            net.addSilently(this, lastCapacityProvided, lastStressApplied);
        }
        super.initialize();
    }

    /** The speed the block turns at: zero while overstressed. */
    public float getSpeed() { return overStressed ? 0 : getTheoreticalSpeed(); }

    public float getTheoreticalSpeed() { return speed; }

    public void setSpeed(float speed) { this.speed = speed; }

    /** Speed a generator gives; zero for blocks that only consume. */
    public float getGeneratedSpeed() { return 0; }

    public boolean isSource() { return getGeneratedSpeed() != 0; }

    public boolean isOverStressed() { return overStressed; }

    /** SU per RPM this block uses, from BlockStressValues. */
    public float calculateStressApplied() {
        float impact = (float) BlockStressValues.getImpact(getBlockState().getBlock());
        this.lastStressApplied = impact;
        return impact;
    }

    /** SU per RPM this block gives, from BlockStressValues. */
    public float calculateAddedStressCapacity() {
        float capacity = (float) BlockStressValues.getCapacity(getBlockState().getBlock());
        this.lastCapacityProvided = capacity;
        return capacity;
    }

    public void updateFromNetwork(float maxStress, float currentStress, int networkSize) {
        this.capacity = maxStress;
        this.stress = currentStress;
        this.networkSize = networkSize;
        boolean over = maxStress < currentStress;
        setChanged();
        if (over != overStressed) {
            overStressed = over;
            sendData();
        }
    }

    public boolean hasSource() { return source != null; }

    /**
     * Only stores the position here, whereas Create's version also joins the source's network, or
     * drops the source when no kinetic block entity is found there.
     */
    public void setSource(@Nullable BlockPos source) { this.source = source; }

    public void removeSource() {
        // Create's removeSource also leaves the network and reports the speed change, while here
        // the block stays a network member with its last stress.
        source = null;
        setSpeed(0);
    }

    public boolean hasNetwork() { return network != null; }

    public void setNetwork(@Nullable Long networkIn) {
        if (Objects.equals(network, networkIn)) return;
        if (network != null) getOrCreateNetwork().remove(this);
        network = networkIn;
        setChanged();
        if (networkIn == null) return;
        KineticNetwork net = getOrCreateNetwork();
        net.initialized = true;
        net.add(this);
    }

    public KineticNetwork getOrCreateNetwork() { return Create.TORQUE_PROPAGATOR.getOrCreateNetworkFor(this); }

    @Override
    public void remove() {
        // Create also detaches the block from its neighbours here, stopping what it drove, while
        // this stub leaves their speeds as they are.
        if (level != null && !level.isClientSide && hasNetwork()) getOrCreateNetwork().remove(this);
        super.remove();
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        tag.putFloat("Speed", speed);
        if (source != null) tag.put("Source", NbtUtils.writeBlockPos(source));
        if (hasNetwork()) {
            CompoundTag net = new CompoundTag();
            net.putLong("Id", network);
            net.putFloat("Stress", stress);
            net.putFloat("Capacity", capacity);
            net.putInt("Size", networkSize);
            if (lastStressApplied != 0) net.putFloat("AddedStress", lastStressApplied);
            if (lastCapacityProvided != 0) net.putFloat("AddedCapacity", lastCapacityProvided);
            tag.put("Network", net);
        }
        super.write(tag, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        speed = tag.getFloat("Speed");
        source = NbtUtils.readBlockPos(tag, "Source").orElse(null);
        network = null;
        overStressed = false;
        if (tag.contains("Network")) {
            CompoundTag net = tag.getCompound("Network");
            network = net.getLong("Id");
            stress = net.getFloat("Stress");
            capacity = net.getFloat("Capacity");
            networkSize = net.getInt("Size");
            lastStressApplied = net.getFloat("AddedStress");
            lastCapacityProvided = net.getFloat("AddedCapacity");
            overStressed = capacity < stress;
        }
        super.read(tag, registries, clientPacket);
    }

    /** The kinetic lines: the stress this block puts on its network at the current speed. */
    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        float impact = calculateStressApplied();
        if (impact == 0) return false;
        tooltip.add(Component.literal("    Kinetic Stats"));
        tooltip.add(Component.literal("     Stress Impact:").withStyle(ChatFormatting.GRAY));
        float atSpeed = impact * Math.abs(getTheoreticalSpeed());
        tooltip.add(Component.literal("     " + format(atSpeed) + "su").withStyle(ChatFormatting.AQUA)
                .append(Component.literal(" at current speed").withStyle(ChatFormatting.DARK_GRAY)));
        return true;
    }

    private static String format(float value) {
        return value == Math.rint(value) ? Integer.toString(Math.round(value)) : String.format(java.util.Locale.ROOT, "%.1f", value);
    }
}
