// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.content.fluids;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/** The pipe part of a block entity: a PipeConnection on each side fluid may flow through. */
public abstract class FluidTransportBehaviour extends BlockEntityBehaviour {
    public static final BehaviourType<FluidTransportBehaviour> TYPE = new BehaviourType<>("FluidTransport");

    @Nullable
    public Map<Direction, PipeConnection> interfaces;

    public FluidTransportBehaviour(SmartBlockEntity be) { super(be); }

    public abstract boolean canHaveFlowToward(BlockState state, Direction direction);

    @Override
    public BehaviourType<?> getType() { return TYPE; }

    @Nullable
    public PipeConnection getConnection(Direction side) {
        createConnectionData();
        return interfaces.get(side);
    }

    public void createConnectionData() {
        if (interfaces != null) return;
        interfaces = new EnumMap<>(Direction.class);
        for (Direction side : Direction.values())
            if (canHaveFlowToward(blockEntity.getBlockState(), side)) interfaces.put(side, new PipeConnection(side));
    }
}
