// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.foundation.blockEntity.behaviour.fluid;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.fluid.SmartFluidTank;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** One or more fluid tanks of a smart block entity, saved under "Tanks" and synced on change. */
public class SmartFluidTankBehaviour extends BlockEntityBehaviour {
    public static final BehaviourType<SmartFluidTankBehaviour> TYPE = new BehaviourType<>("Tank"),
            INPUT = new BehaviourType<>("Input"), OUTPUT = new BehaviourType<>("Output");

    private final BehaviourType<SmartFluidTankBehaviour> behaviourType;
    protected final TankSegment[] tanks;

    /**
     * In this stub enforceVariety is ignored, so the tanks are built alike; in Create it keeps the
     * behaviour's fluid handler from filling the same fluid into more than one of its tanks.
     */
    public SmartFluidTankBehaviour(BehaviourType<SmartFluidTankBehaviour> type, SmartBlockEntity be, int tanks, int tankCapacity,
            boolean enforceVariety) {
        super(be);
        this.behaviourType = type;
        this.tanks = new TankSegment[tanks];
        for (int i = 0; i < tanks; i++) this.tanks[i] = new TankSegment(tankCapacity);
    }

    public static SmartFluidTankBehaviour single(SmartBlockEntity be, int capacity) {
        return new SmartFluidTankBehaviour(TYPE, be, 1, capacity, false);
    }

    @Override
    public BehaviourType<?> getType() { return behaviourType; }

    public TankSegment getPrimaryTank() { return tanks[0]; }

    public SmartFluidTank getPrimaryHandler() { return tanks[0].tank; }

    public TankSegment[] getTanks() { return tanks; }

    public boolean isEmpty() {
        for (TankSegment t : tanks) if (!t.tank.isEmpty()) return false;
        return true;
    }

    protected void onFluidStackChanged() {
        if (!blockEntity.hasLevel() || getWorld().isClientSide) return;
        blockEntity.setChanged();
        blockEntity.sendData();
    }

    @Override
    public void write(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(nbt, registries, clientPacket);
        ListTag list = new ListTag();
        for (TankSegment t : tanks) list.add(t.tank.writeToNBT(registries, new CompoundTag()));
        nbt.put(behaviourType.getName() + "Tanks", list);
    }

    @Override
    public void read(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(nbt, registries, clientPacket);
        ListTag list = nbt.getList(behaviourType.getName() + "Tanks", Tag.TAG_COMPOUND);
        for (int i = 0; i < tanks.length && i < list.size(); i++) tanks[i].tank.readFromNBT(registries, list.getCompound(i));
    }

    public class TankSegment {
        protected final SmartFluidTank tank;

        public TankSegment(int capacity) { tank = new SmartFluidTank(capacity, f -> onFluidStackChanged()); }

        public SmartFluidTank getTank() { return tank; }
    }
}
