/*
 * Runs one block of a multiblock fluid tank whose group is ruled by a single controller block
 * entity. Each block has its own FluidTank, but group queries and the fluid handler go through the
 * controller's tank, sized width × width × height blocks. Create's ConnectivityHandler forms
 * groups when updateConnectivity is set, and removeController breaks them apart. On the server,
 * the tick drains the controller through leak states fed by linkedBy and sends fluid syncs at a
 * limited rate. On the client, it eases a shared fill level for rendering, and read/write keep the
 * controller-only data.
 */
package com.stone.createinterdimensional.content.anchor;

import com.simibubi.create.api.connectivity.ConnectivityHandler;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.IMultiBlockEntityContainer;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.fluid.SmartFluidTank;
import com.stone.createinterdimensional.client.anchor.AnchorClientHooks;
import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.registry.ModLang;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.IFluidTank;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

public class AnchorTankBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation, IMultiBlockEntityContainer.Fluid {
    /**
     * Accepts only portal fluids. The change callback marks the block dirty and queues a sync on
     * the server.
     */
    protected final FluidTank tankInventory;
    /**
     * Null means this block is its own controller; isController treats null and its own position
     * the same way.
     */
    protected @Nullable BlockPos controller;
    /**
     * Compared with the current position each tick to detect that the block entity has moved.
     */
    protected @Nullable BlockPos lastKnownPos;
    /**
     * Set by removeController or by the "Uninitialized" tag, and handled on the next tick.
     */
    protected boolean updateConnectivity;
    protected boolean updateCapability;
    /**
     * Horizontal edge length of the group, so a group holds width × width × height blocks. For
     * example, width 2 and height 3 give 12 blocks.
     */
    protected int width;
    protected int height;

    public AnchorTankBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        // Starts at one block's worth. Only applyFluidTankSize or read resize it later.
        tankInventory = new SmartFluidTank(capacityPerBlock(), this::onFluidStackChanged);
        tankInventory.setValidator(stack -> PortalFluid.isPortalFluid(stack.getFluid()));
        updateConnectivity = false;
        updateCapability = false;
        width = 1;
        height = 1;
    }

    /**
     * Read from config on every call, so a config change affects tanks only when they are next
     * resized or loaded.
     */
    public static int capacityPerBlock() {
        return ModConfigs.get(ModConfigs.ANCHOR_TANK_CAPACITY);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    @Override
    public void initialize() {
        super.initialize();
        // Pushes state to clients as soon as the block entity initializes.
        sendData();
    }

    @Override
    public void tick() {
        super.tick();
        // Ease the rendered fill level towards the real one on the client.
        if (level != null && level.isClientSide && isController()) {
            // Target fill fraction. Zero capacity is guarded so it never divides by zero.
            float target = tankInventory.getCapacity() <= 0 ? 0
                    : (float) tankInventory.getFluidAmount() / tankInventory.getCapacity();
            // On the first client tick the gauge snaps to the target instead of animating up from
            // empty.
            if (!fillSeen) {
                fillSeen = true;
                shownFillPrev = target;
                shownFill = target;
            }
            shownFillPrev = shownFill;
            // Each tick closes a quarter of the remaining gap. Going from 0 toward 1 gives 0.25,
            // then 0.4375, then 0.578.
            shownFill += (target - shownFill) * 0.25F;
            // Snaps once within 0.0001 so the easing ends instead of shrinking forever.
            if (Math.abs(target - shownFill) < 0.0001F)
                shownFill = target;
        }
        if (lastKnownPos == null)
            lastKnownPos = getBlockPos();

        else if (!lastKnownPos.equals(worldPosition)) {
            // The position changed, so the block leaves its group but keeps its fluid. It also
            // skips the rest of this tick.
            removeController(true);
            lastKnownPos = worldPosition;
            return;
        }
        // Capability invalidation is deferred to the tick and runs at most once per tick.
        if (updateCapability) {
            updateCapability = false;
            invalidateCapabilities();
        }
        if (updateConnectivity)
            updateConnectivity();
        // Leak draining and syncing run only on the server controller. A queued sync waits until
        // SYNC_TICKS have passed since the last one: after a sync at tick 100, a change at 103
        // goes out at 110.
        if (level != null && !level.isClientSide && isController()) {
            tickLeak();
            if (syncQueued && level.getGameTime() - lastSync >= SYNC_TICKS) {
                syncQueued = false;
                lastSync = level.getGameTime();
                sendData();
            }
        }
        // Client leak effects follow the leak state synced from the server.
        if (level != null && level.isClientSide && isController() && leak != Leak.NONE)
            AnchorClientHooks.tankLeakTick(this);
    }

    public void updateConnectivity() {
        // The flag is cleared before the checks, so a client or a non-controller just drops the
        // request.
        updateConnectivity = false;
        if (level == null || level.isClientSide)
            return;
        if (!isController())
            return;
        ConnectivityHandler.formMulti(this);
    }

    protected void onFluidStackChanged(FluidStack newFluidStack) {
        if (!hasLevel())
            return;

        // Marks the block dirty and queues a throttled sync instead of sending right away, so many
        // fluid changes in a row cost one packet.
        if (!level.isClientSide) {
            setChanged();
            syncQueued = true;
        }
    }

    @Override
    @Nullable
    public AnchorTankBlockEntity getControllerBE() {
        if (isController())
            return this;
        // Returns null when the stored controller position holds no AnchorTankBlockEntity. Group
        // helpers then fall back to one-block or empty defaults.
        if (level == null || controller == null)
            return null;
        BlockEntity blockEntity = level.getBlockEntity(controller);
        return blockEntity instanceof AnchorTankBlockEntity ? (AnchorTankBlockEntity) blockEntity : null;
    }

    public boolean isController() {
        return controller == null || worldPosition.equals(controller);
    }

    public BlockPos getController() {
        return isController() ? worldPosition : controller;
    }

    public void setController(BlockPos controller) {
        // Runs on the client only for virtual block entities. Setting the same controller again
        // returns early, so it does no extra invalidation or sync.
        if (level == null || (level.isClientSide && !isVirtual()))
            return;
        if (controller.equals(this.controller))
            return;
        this.controller = controller;
        invalidateCapabilities();
        setChanged();
        sendData();
    }

    public void removeController(boolean keepFluids) {
        if (level == null || level.isClientSide) return;
        // Resets the block to a standalone 1×1×1 tank and asks for a connectivity pass next tick.
        // With keepFluids false, capacity shrinks to one block and the excess drains.
        updateConnectivity = true;
        if (!keepFluids) applyFluidTankSize(1);
        controller = null;
        width = 1;
        height = 1;
        onFluidStackChanged(tankInventory.getFluid());
        BlockState state = getBlockState();
        if (state.getBlock() instanceof AnchorTankBlock) {
            // As a lone block it is both top and bottom, so both state flags are set.
            level.setBlock(worldPosition, state.setValue(AnchorTankBlock.TOP, true)
                    .setValue(AnchorTankBlock.BOTTOM, true),
                    Block.UPDATE_INVISIBLE | Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
        invalidateCapabilities();
        setChanged();
        sendData();
    }

    public void notifyMultiUpdated() {
        BlockState state = getBlockState();
        if (level != null && state.getBlock() instanceof AnchorTankBlock) {
            // BOTTOM is set at the controller's Y and TOP at bottom + height - 1. For a controller
            // at y=64 with height 3, the block at 64 is the bottom and the one at 66 is the top.
            int bottom = getController().getY();
            state = state.setValue(AnchorTankBlock.BOTTOM, bottom == worldPosition.getY())
                    .setValue(AnchorTankBlock.TOP, bottom + height - 1 == worldPosition.getY());
            level.setBlock(worldPosition, state, Block.UPDATE_INVISIBLE | Block.UPDATE_CLIENTS);
        }
        onFluidStackChanged(tankInventory.getFluid());
        setChanged();
    }

    public void applyFluidTankSize(int blocks) {
        tankInventory.setCapacity(blocks * capacityPerBlock());
        // Fluid beyond the new capacity is drained. With 1000 per block, 3000 stored and a resize
        // to 1 block, 2000 is drained.
        int overflow = tankInventory.getFluidAmount() - tankInventory.getCapacity();
        if (overflow > 0)
            tankInventory.drain(overflow, IFluidHandler.FluidAction.EXECUTE);
    }

    public BlockPos getLastKnownPos() {
        return lastKnownPos;
    }

    public void preventConnectivityUpdate() {
        updateConnectivity = false;
    }

    /**
     * Groups stack along Y. Height is limited by the max-height config and any other axis by the
     * max-width config.
     */
    public Direction.Axis getMainConnectionAxis() {
        return Direction.Axis.Y;
    }

    public int getMaxLength(Direction.Axis longAxis, int width) {
        return longAxis == Direction.Axis.Y ? ModConfigs.get(ModConfigs.ANCHOR_TANK_MAX_HEIGHT) : getMaxWidth();
    }

    public int getMaxWidth() {
        return ModConfigs.get(ModConfigs.ANCHOR_TANK_MAX_WIDTH);
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public boolean hasTank() {
        return true;
    }

    /**
     * Reports one block's capacity, while setTankSize takes a block count and resizes to the
     * matching total.
     */
    public int getTankSize(int tank) {
        return capacityPerBlock();
    }

    public void setTankSize(int tank, int blocks) {
        applyFluidTankSize(blocks);
    }

    public IFluidTank getTank(int tank) {
        return tankInventory;
    }

    public FluidStack getFluid(int tank) {
        // Returns a copy, so callers cannot change the stored stack.
        return tankInventory.getFluid().copy();
    }

    /** Number of blocks in this tank's group (1 if the controller is missing). */
    public int groupBlocks() {
        AnchorTankBlockEntity ctrl = getControllerBE();
        // Reads the controller's dimensions, so every block in a group reports the same count.
        return ctrl == null ? 1 : ctrl.width * ctrl.width * ctrl.height;
    }

    /** The group's shared tank, or an empty zero-capacity tank if the controller is missing. */
    public FluidTank groupTank() {
        AnchorTankBlockEntity ctrl = getControllerBE();
        // With no controller, returns a new tank of capacity 0, so fills into it never reach any
        // group.
        return ctrl == null ? new FluidTank(0) : ctrl.tankInventory;
    }

    // ---------- leak + render state ----------

    private float shownFill;
    private float shownFillPrev;
    private boolean fillSeen;
    /** Game time until which the group counts as linked / held. */
    private long linkedUntil;
    /**
     * Stored on the controller and compared with game time in tickLeak. linkedBy refreshes them.
     */
    private long heldUntil;

    /** Why this group is losing charge — drives the goggle line and the client VFX. */
    public enum Leak { NONE, NO_SU, NOT_LINKED }

    /** Smoothed fill level of the group, interpolated for rendering. Shared across a stack's layers. */
    public float shownFill(float partialTick) {
        AnchorTankBlockEntity ctrl = getControllerBE();
        if (ctrl == null)
            return 0;
        // Reads the controller's values so every layer renders the same level. partialTick blends
        // between the last two ticks.
        return ctrl.shownFillPrev + (ctrl.shownFill - ctrl.shownFillPrev) * partialTick;
    }

    /** Current leak state of the group; kept on the controller. */
    private Leak leak = Leak.NONE;
    /**
     * Holds the fractional drain carried between ticks.
     */
    private double leakCarry;
    /** Sync cadence: at most one fluid sync per {@link #SYNC_TICKS}. */
    private boolean syncQueued;
    private long lastSync;
    private static final int SYNC_TICKS = 10;

    /** Client-side accumulator for the leak effects. */
    public float clientLeakCarry;

    /** Marks the group linked until two ticks from now; {@code holding} also marks it held,
     *  which stops the leak. */
    public void linkedBy(boolean holding) {
        AnchorTankBlockEntity ctrl = getControllerBE();
        if (ctrl == null || level == null) return;
        // The mark expires two ticks later, so callers must renew it about every tick. A call at
        // tick 100 covers ticks up to 102.
        long until = level.getGameTime() + 2;
        ctrl.linkedUntil = until;
        if (holding) ctrl.heldUntil = until;
    }

    private void tickLeak() {
        long now = level.getGameTime();
        // The state is decided every tick but only synced when it changes; an empty group never leaks.
        Leak next = tankInventory.isEmpty() ? Leak.NONE
                : now <= heldUntil ? Leak.NONE
                : now <= linkedUntil ? Leak.NO_SU : Leak.NOT_LINKED;
        if (next != leak) {
            leak = next;
            sendData();
        }
        if (leak == Leak.NONE) {
            leakCarry = 0;
            return;
        }
        // Adds the configured per-tick drain to the carry and drains only whole units. At 2.5 per
        // tick the drains go 2, then 3, then 2, and so on.
        leakCarry += AnchorCost.drainPerTick(ModConfigs.anchorParams(), tankInventory.getCapacity());
        int take = (int) leakCarry;
        if (take > 0) {
            leakCarry -= take;
            tankInventory.drain(take, IFluidHandler.FluidAction.EXECUTE);
        }
    }

    public Leak leak() {
        AnchorTankBlockEntity ctrl = getControllerBE();
        return ctrl == null ? Leak.NONE : ctrl.leak;
    }

    /** Group drain rate in mB/s: the group's capacity over the configured drain time. */
    public float leakRate() {
        // The drain time is floored at 0.05 s so the divisor never reaches zero. For example,
        // 16000 capacity over 80 s gives 200 mB/s.
        return (float) (groupTank().getCapacity()
                / Math.max(0.05, ModConfigs.<Double>get(ModConfigs.ANCHOR_DRAIN_SECONDS)));
    }

    public int width() {
        AnchorTankBlockEntity ctrl = getControllerBE();
        return ctrl == null ? 1 : ctrl.width;
    }

    /** Goggle lines: the group's fluid, amount and capacity, plus the leak state if any. */
    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        // Uses the group tank, so looking at any block shows the whole group's contents.
        FluidTank tank = groupTank();
        tooltip.add(Component.literal("    ").append(ModLang.ANCHOR_TANK_GOGGLES.get()));
        tooltip.add(Component.literal("    ").append(tank.isEmpty() ? ModLang.ANCHOR_FLUID_NONE.get()
                : ModLang.ANCHOR_FLUID.get(tank.getFluid().getHoverName())));
        tooltip.add(Component.literal("    ").append(ModLang.AMOUNT.get(tank.getFluidAmount(), tank.getCapacity())
                .withStyle(ChatFormatting.GRAY)));
        Leak leak = leak();
        if (leak != Leak.NONE) {
            tooltip.add(Component.literal("    ").append((leak == Leak.NO_SU
                    ? ModLang.ANCHOR_LEAK_NO_SU : ModLang.ANCHOR_LEAK_NOT_LINKED).get()
                    .withStyle(ChatFormatting.GOLD)));
        }
        return true;
    }

    /** This block's layer within its group, counted from the controller's Y. */
    public int layer() {
        return worldPosition.getY() - getController().getY();
    }

    public int groupHeight() {
        AnchorTankBlockEntity ctrl = getControllerBE();
        return ctrl == null ? 1 : ctrl.height;
    }

    public IFluidHandler getFluidHandler() {
        return groupTank();
    }

    // ---------- persistence ----------

    @Override
    protected void read(net.minecraft.nbt.CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        BlockPos controllerBefore = controller;
        int prevSize = width;
        int prevHeight = height;
        // The tag's presence means a connectivity pass is still pending from before the save.
        updateConnectivity = tag.contains("Uninitialized");
        lastKnownPos = NbtUtils.readBlockPos(tag, "LastKnownPos").orElse(null);
        controller = NbtUtils.readBlockPos(tag, "Controller").orElse(null);
        // Only a controller restores leak, size and contents. Capacity is set before the contents
        // are read so they fit the current per-block config.
        if (isController()) {
            try {
                // A missing or unrecognised name falls back to NONE.
                leak = Leak.valueOf(tag.getString("Leak"));
            } catch (IllegalArgumentException ignored) {
                leak = Leak.NONE;
            }
            // A missing or zero value becomes 1, which keeps capacity above zero.
            width = Math.max(1, tag.getInt("Size"));
            height = Math.max(1, tag.getInt("Height"));
            tankInventory.setCapacity(width * width * height * capacityPerBlock());
            tankInventory.readFromNBT(registries, tag.getCompound("TankContent"));
            if (tankInventory.getSpace() < 0) tankInventory.drain(-tankInventory.getSpace(), IFluidHandler.FluidAction.EXECUTE);
        }
        if (!clientPacket) return;

        boolean changeOfController = controllerBefore == null ? controller != null : !controllerBefore.equals(controller);
        // On the client, a change of controller or size triggers a block update so the renderer
        // rebuilds the shape.
        if ((changeOfController || prevSize != width || prevHeight != height) && hasLevel()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_KNOWN_SHAPE);
        }
    }

    @Override
    protected void write(net.minecraft.nbt.CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        // The keys mirror read: Controller is written only for non-controllers, and leak, contents
        // and size only for the controller.
        if (updateConnectivity) tag.putBoolean("Uninitialized", true);
        if (lastKnownPos != null) tag.put("LastKnownPos", NbtUtils.writeBlockPos(lastKnownPos));
        if (!isController()) tag.put("Controller", NbtUtils.writeBlockPos(controller));
        if (isController()) {
            tag.putString("Leak", leak.name());
            tag.put("TankContent", tankInventory.writeToNBT(registries, new net.minecraft.nbt.CompoundTag()));
            tag.putInt("Size", width);
            tag.putInt("Height", height);
        }
        super.write(tag, registries, clientPacket);
    }

}
