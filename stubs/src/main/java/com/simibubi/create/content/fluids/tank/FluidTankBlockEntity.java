// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.content.fluids.tank;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.fluid.SmartFluidTank;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/** Create's fluid tank: one block's tank (8 buckets), saved under "TankContent". */
public class FluidTankBlockEntity extends SmartBlockEntity {
    protected final FluidTank tankInventory;

    public FluidTankBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        tankInventory = new SmartFluidTank(getCapacityMultiplier(), this::onFluidStackChanged);
    }

    /**
     * This is fixed at 8000 mB here, whereas Create computes it from its server config's tank size
     * in buckets and joins neighbouring tanks into a multiblock sharing one inventory.
     */
    public static int getCapacityMultiplier() { return 8000; }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {}

    protected void onFluidStackChanged(FluidStack newFluidStack) {
        if (hasLevel() && !level.isClientSide) notifyUpdate();
    }

    public FluidTank getTankInventory() { return tankInventory; }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        tag.put("TankContent", tankInventory.writeToNBT(registries, new CompoundTag()));
        super.write(tag, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        tankInventory.readFromNBT(registries, tag.getCompound("TankContent"));
        super.read(tag, registries, clientPacket);
    }
}
