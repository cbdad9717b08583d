// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.content.kinetics;

import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * No kinetic network is simulated: a block entity joining the world takes the speed of a turning
 * neighbour it shares a shaft with (same axis, both sides with a shaft), and keeps its own speed
 * otherwise.
 */
public class RotationPropagator {

    public static void handleAdded(Level level, BlockPos pos, KineticBlockEntity addedBE) {
        if (level == null || level.isClientSide || addedBE.getSpeed() != 0) return;
        BlockState state = addedBE.getBlockState();
        if (!(state.getBlock() instanceof IRotate rotate)) return;
        for (Direction face : Direction.values()) {
            if (!rotate.hasShaftTowards(level, pos, state, face)) continue;
            BlockPos otherPos = pos.relative(face);
            if (!(level.getBlockEntity(otherPos) instanceof KineticBlockEntity other) || other.getTheoreticalSpeed() == 0) continue;
            BlockState otherState = other.getBlockState();
            if (!(otherState.getBlock() instanceof IRotate otherRotate)
                    || !otherRotate.hasShaftTowards(level, otherPos, otherState, face.getOpposite())
                    || otherRotate.getRotationAxis(otherState) != rotate.getRotationAxis(state)) continue;
            addedBE.setSource(otherPos);
            addedBE.setSpeed(other.getTheoreticalSpeed());
            addedBE.sendData();
            return;
        }
    }
}
