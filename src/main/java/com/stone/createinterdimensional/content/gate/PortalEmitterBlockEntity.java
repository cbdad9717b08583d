package com.stone.createinterdimensional.content.gate;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.content.fluids.FluidTransportBehaviour;
import com.simibubi.create.content.fluids.PipeConnection;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.gun.PlanText;
import com.stone.createinterdimensional.registry.ModLang;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/**
 * Portal Emitter: a hidden tank that adjacent Create pipes fill. It accepts only
 * portal liquid, records how much arrives each tick, reads the supply pressure of
 * the surrounding pipes for the goggles, and carries the level and liquid kind
 * its body renders with.
 */
public class PortalEmitterBlockEntity extends BlockEntity implements IHaveGoggleInformation {
    /**
     * Readings of the adjacent pipes are refreshed every 5 ticks, so the supply figure and the
     * offered fluid can lag by up to a quarter second.
     */
    private static final int PRESSURE_REFRESH_TICKS = 5;
    /** How many ticks the buffer may sit below full and still count as fed. */
    private static final int FED_GRACE_TICKS = 20;
    /** The goggle readout is checked for changes this often. */
    private static final int SYNC_TICKS = 10;

    /**
     * The capacity is read from config here and again every server tick, so a config change takes
     * effect without rebuilding the tank. The validator admits only fluids that PortalFluid.of
     * recognises.
     */
    private final FluidTank tank =
            new FluidTank(
                    ModConfigs.get(ModConfigs.GATE_EMITTER_BUFFER),
                    s -> PortalFluid.of(s.getFluid()) != null) {
                @Override
                public int fill(FluidStack resource, FluidAction action) {
                    // Only an executed fill counts toward the inflow; simulated fills from pipes
                    // probing capacity must not inflate the measured rate.
                    int accepted = super.fill(resource, action);
                    if (action.execute()) inflowThisTick += accepted;
                    return accepted;
                }

                @Override
                protected void onContentsChanged() {
                    // Marks the block entity dirty so the new contents are saved; it does not send
                    // anything to clients.
                    setChanged();
                }
            };

    /** Portal liquid that arrived in the last second, one slot per tick. */
    private final int[] inflowHistory = new int[20];
    /**
     * Index of the slot the current tick will be written into. It wraps at 20, so the history
     * always covers the last 20 ticks.
     */
    private int inflowIndex;
    private int inflowThisTick;
    /** Pipe supply, in mB per second. */
    private double pipePressureFlow;
    /** The fluid the adjacent pipes are currently offering, if it's not portal liquid. */
    @Nullable
    private Fluid rejectedFluid;
    /** Portal liquid currently offered by an adjacent pipe. */
    @Nullable
    private Fluid pipeFluid;
    /**
     * Only ever incremented. After about 2^31 ticks it overflows to negative, and the modulo
     * checks then yield negative remainders.
     */
    private int ticks;
    /** Consecutive ticks the buffer has read below full. Reset the instant it is full. */
    private int belowFullTicks;

    /** Rate shown on the goggles, sampled at {@link #SYNC_TICKS} so it doesn't flicker. */
    private int shownFlow;
    /** Pressure shown on the goggles, sampled at {@link #SYNC_TICKS} so it doesn't flicker. */
    private double shownPressure;

    /** How full the body should render, 0 (empty) to 1 (full). */
    private float visualTarget;
    /** The eased level actually rendered. */
    private float visualLevel, prevVisualLevel;
    /** Which kind of portal liquid the body renders as, or {@code null} for an empty shell. */
    @Nullable
    private PortalFluid visualFluid;

    /** Test-only pipe supply, mB per second. */
    private double testSupply;

    public PortalEmitterBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public IFluidHandler getFluidHandler() {
        return tank;
    }

    public void serverTick() {
        // The previous tick's inflow is stored before the counter is cleared. Fills between two
        // ticks are therefore never lost, whichever comes first in the tick order.
        inflowHistory[inflowIndex] = inflowThisTick;
        inflowIndex = (inflowIndex + 1) % inflowHistory.length;
        inflowThisTick = 0;

        // Lowering the configured buffer below the current amount leaves the excess in place, and
        // the level then reads as full.
        tank.setCapacity(ModConfigs.get(ModConfigs.GATE_EMITTER_BUFFER));

        // Grace example: a full buffer drained once at tick 0 and never topped up reaches 21
        // below-full ticks at tick 21, and isFed then turns false.
        belowFullTicks = tank.getFluidAmount() < tank.getCapacity() ? belowFullTicks + 1 : 0;

        // The pre-increment means pipes are first read on the 5th tick after load, not on the
        // first.
        if (++ticks % PRESSURE_REFRESH_TICKS == 0) {
            readPipes();
        }

        // Sync only when the goggle readout changes, and even then only every SYNC_TICKS.
        if (ticks % SYNC_TICKS == 0 && level != null
                && (shownFlow != measuredInflow() || shownPressure != pipePressureFlow)) {
            // The compared values are stored first, so the readout is re-sent only after another
            // change, not every 10 ticks.
            shownFlow = measuredInflow();
            shownPressure = pipePressureFlow;
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    /**
     * Sets how full the body renders and with which portal liquid, syncing the
     * change to clients. Changes smaller than 0.01 with the same liquid are ignored.
     */
    public void setVisualState(float level, @Nullable PortalFluid fluid) {
        // The early return compares the unclamped input. A level of 1.5 against a stored 1.0
        // therefore still passes through and clamps back to 1.0.
        if (visualFluid == fluid && Math.abs(visualTarget - level) < 0.01f) return;
        visualTarget = Math.max(0f, Math.min(1f, level));
        visualFluid = fluid;
        setChanged();
        // Clients only receive the new target through this block update; on the client it just
        // changes local state.
        if (this.level != null && !this.level.isClientSide) {
            this.level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    public void clientTick() {
        prevVisualLevel = visualLevel;
        // Moves 18% of the remaining distance each tick, so from 0 toward 1 the level is 0.18,
        // then 0.3276, and so on. It would never arrive exactly, hence the snap below.
        visualLevel += (visualTarget - visualLevel) * 0.18f;
        if (Math.abs(visualTarget - visualLevel) < 1e-3f) visualLevel = visualTarget;
    }

    /**
     * partialTick 0 gives the previous tick's level and 1 the current one, for smooth rendering
     * between ticks.
     */
    public float visualLevel(float partialTick) {
        return Mth.lerp(partialTick, prevVisualLevel, visualLevel);
    }

    /** The level being drawn toward. */
    public float visualTarget() {
        return visualTarget;
    }

    /** The kind of portal liquid the body renders as, or {@code null} for an empty shell. */
    @Nullable
    public PortalFluid visualFluid() {
        return visualFluid;
    }

    /** True while the buffer holds liquid and has not been below full for more than {@link #FED_GRACE_TICKS}. */
    public boolean isFed() {
        // An empty buffer is never fed, even if it has only just drained.
        return !tank.isEmpty() && belowFullTicks <= FED_GRACE_TICKS;
    }

    /**
     * Scans all six neighbours. When several offer fluid, the last side in Direction order decides
     * which portal or rejected fluid is recorded.
     */
    private void readPipes() {
        double pressure = 0;
        Fluid rejected = null;
        Fluid portal = null;
        for (Direction side : Direction.values()) {
            FluidTransportBehaviour pipe =
                    BlockEntityBehaviour.get(level, worldPosition.relative(side), FluidTransportBehaviour.TYPE);
            if (pipe == null) continue;
            PipeConnection connection = pipe.getConnection(side.getOpposite());
            if (connection == null) continue;

            // The outward half of the connection's pressure, turned into mB per second.
            float outward = connection.getPressure().getSecond();
            if (outward > 0) {
                // Any positive outward pressure counts as at least 1, i.e. 20 mB/s. An outward
                // value of 10 gives 5 × 20 = 100 mB/s; 0.5 gives 1 × 20 = 20.
                pressure += Math.max(1f, outward / 2f) * 20f;
            }

            // The flow the pipe pushes toward us tells which fluid is being offered.
            FluidStack offered = connection.provideOutboundFlow();
            if (!offered.isEmpty()) {
                if (PortalFluid.of(offered.getFluid()) != null) portal = offered.getFluid();
                else rejected = offered.getFluid();
            }
        }
        // A positive test supply overrides the real pipe reading for as long as it is set.
        pipePressureFlow = testSupply > 0 ? testSupply : pressure;
        rejectedFluid = rejected;
        pipeFluid = portal;
    }

    /** Test hook: stand in for a supply line's pressure, mB/sec. 0 restores real readings. */
    public void setTestSupply(double mbPerSecond) {
        testSupply = Math.max(0, mbPerSecond);
        // Applied at once rather than waiting for the next pipe read. Setting 0 shows 0 until that
        // read restores the real figure.
        pipePressureFlow = testSupply;
    }

    /**
     * Sum of the last 20 ticks of executed fills, which is mB per second at 20 ticks per second.
     */
    public int measuredInflow() {
        int total = 0;
        for (int v : inflowHistory) total += v;
        return total;
    }

    public double pipePressure() {
        return pipePressureFlow;
    }

    @Nullable
    public PortalFluid fluid() {
        if (!tank.getFluid().isEmpty()) return PortalFluid.of(tank.getFluid().getFluid());
        // With an empty buffer, fall back to the portal liquid offered on the pipes.
        return pipeFluid == null ? null : PortalFluid.of(pipeFluid);
    }

    /** True when an adjacent pipe offers a fluid that isn't portal liquid. */
    public boolean hasWrongFluid() {
        // The EMPTY check treats an empty-fluid offer as nothing offered.
        return rejectedFluid != null && rejectedFluid != Fluids.EMPTY;
    }

    public int drainBuffer(int amount) {
        // Returns the amount actually removed, which may be less than requested, or 0 when empty.
        return tank.drain(amount, IFluidHandler.FluidAction.EXECUTE).getAmount();
    }

    public FluidStack buffer() {
        return tank.getFluid();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The tank is written before VisualLevel and VisualFluid. getUpdateTag reuses this method,
        // so clients get the same keys.
        tag.put("Tank", tank.writeToNBT(registries, new CompoundTag()));
        // What the body was rendering gets saved too, so it keeps rendering the same after a reload.
        tag.putFloat("VisualLevel", visualTarget);
        // The fluid is stored by enum ordinal. Reordering or inserting PortalFluid constants
        // changes what saved and synced gates render as.
        if (visualFluid != null) tag.putInt("VisualFluid", visualFluid.ordinal());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        tank.readFromNBT(registries, tag.getCompound("Tank"));
        // A missing key reads as 0, so older saves start with an empty-looking body.
        visualTarget = tag.getFloat("VisualLevel");
        visualFluid = null;
        if (tag.contains("VisualFluid")) {
            int idx = tag.getInt("VisualFluid");
            // An out-of-range ordinal is dropped to null rather than throwing.
            if (idx >= 0 && idx < PortalFluid.values().length) visualFluid = PortalFluid.values()[idx];
        }
        // The goggle readout, sent along with the update tag.
        shownFlow = tag.getInt("Flow");
        shownPressure = tag.getDouble("Pressure");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        saveAdditional(tag, registries);
        // The live values are sent here, not the sampled shown values, so a freshly loaded client
        // starts with current numbers.
        tag.putInt("Flow", measuredInflow());
        tag.putDouble("Pressure", pipePressureFlow);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet built here carries the update tag, so incremental block updates go through
        // loadAdditional on the client as well.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        // Title, measured flow, buffer fill and pipe supply.
        tooltip.add(Component.literal("    ").append(ModLang.EMITTER_GOGGLES_TITLE.get()));
        // The buffer line reads the tank directly, so on the client it shows whatever the last
        // sync delivered.
        tooltip.add(Component.literal("    ")
                .append(ModLang.EMITTER_FLOW.get(shownFlow)
                        .withStyle(shownFlow > 0 ? ChatFormatting.AQUA : ChatFormatting.GRAY)));
        tooltip.add(Component.literal("    ")
                .append(ModLang.EMITTER_BUFFER.get(tank.getFluidAmount(), tank.getCapacity())
                        .withStyle(ChatFormatting.GRAY)));
        tooltip.add(Component.literal("    ")
                .append(ModLang.EMITTER_SUPPLY.get(PlanText.formatInt(shownPressure))
                        .withStyle(ChatFormatting.DARK_GRAY)));
        return true;
    }
}
