// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.foundation.blockEntity.behaviour;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public abstract class BlockEntityBehaviour {
    public SmartBlockEntity blockEntity;
    private int lazyTickRate = 10, lazyTickCounter = 10;

    public BlockEntityBehaviour(SmartBlockEntity be) { this.blockEntity = be; }

    public abstract BehaviourType<?> getType();

    public void initialize() {}
    public void tick() {
        if (lazyTickCounter-- <= 0) { lazyTickCounter = lazyTickRate; lazyTick(); }
    }
    public void lazyTick() {}
    public void read(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {}
    public void write(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {}
    /** Block entity removed or chunk unloaded. */
    public void unload() {}
    /** Block broken. */
    public void destroy() {}
    public void setLazyTickRate(int rate) { lazyTickRate = rate; lazyTickCounter = rate; }
    public BlockPos getPos() { return blockEntity.getBlockPos(); }
    public Level getWorld() { return blockEntity.getLevel(); }

    @Nullable
    public static <T extends BlockEntityBehaviour> T get(BlockGetter reader, BlockPos pos, BehaviourType<T> type) {
        return reader == null ? null : get(reader.getBlockEntity(pos), type);
    }

    @Nullable
    public static <T extends BlockEntityBehaviour> T get(@Nullable BlockEntity be, BehaviourType<T> type) {
        return be instanceof SmartBlockEntity sbe ? sbe.getBehaviour(type) : null;
    }
}
