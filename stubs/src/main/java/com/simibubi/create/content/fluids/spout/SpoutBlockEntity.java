// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.content.fluids.spout;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.fluid.SmartFluidTankBehaviour;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A spout: a one-bucket tank and the ticks left of its current pour ("ProcessingTicks"). */
public class SpoutBlockEntity extends SmartBlockEntity {
    public int processingTicks = -1;
    protected SmartFluidTankBehaviour tank;

    public SpoutBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        tank = SmartFluidTankBehaviour.single(this, 1000);
        behaviours.add(tank);
    }

    @Override
    public void tick() {
        super.tick();
        // Only counts down in this stub, whereas Create's spout tick also pours into suitable
        // blocks below and spawns pouring particles.
        if (processingTicks >= 0) processingTicks--;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putInt("ProcessingTicks", processingTicks);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        processingTicks = tag.getInt("ProcessingTicks");
    }
}
