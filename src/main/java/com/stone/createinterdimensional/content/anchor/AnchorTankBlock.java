/*
 * A tank segment whose block entity joins Create's ConnectivityHandler groups. Placing a new
 * segment runs its connectivity update, and breaking one detaches its block entity and splits its
 * group. Either change then asks AnchorStructure to re-check the anchor. TOP and BOTTOM both
 * default to true, as for a lone tank.
 */
package com.stone.createinterdimensional.content.anchor;

import com.simibubi.create.api.connectivity.ConnectivityHandler;
import com.simibubi.create.foundation.block.IBE;
import com.stone.createinterdimensional.registry.ModAnchor;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Anchor tank segment. Stacked tanks merge into one group; TOP and BOTTOM mark a segment's place
 * in its group, and a lone tank is both.
 */
public class AnchorTankBlock extends Block implements IBE<AnchorTankBlockEntity> {

    public static final BooleanProperty TOP = BooleanProperty.create("top");
    public static final BooleanProperty BOTTOM = BooleanProperty.create("bottom");

    public AnchorTankBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Both flags true describe a segment with no neighbours in its group.
        registerDefaultState(defaultBlockState().setValue(TOP, true).setValue(BOTTOM, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TOP, BOTTOM);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // A segment changing its TOP/BOTTOM state is not a new tank.
        if (oldState.is(state.getBlock()) || movedByPiston) return;
        // A segment moved by a piston skips both the connectivity update and the structure
        // re-check. Otherwise connectivity runs first, so the group has merged before
        // AnchorStructure looks at it.
        withBlockEntityDo(level, pos, AnchorTankBlockEntity::updateConnectivity);
        AnchorStructure.notifyChanged(level, pos);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // true only when a different block replaces the segment; a TOP or BOTTOM change keeps the
        // same block and leaves the group alone.
        boolean gone = !state.is(newState.getBlock());
        // The block entity goes first, so the group re-forms without this segment.
        if (gone && level.getBlockEntity(pos) instanceof AnchorTankBlockEntity tank) {
            level.removeBlockEntity(pos);
            // splitMulti is given the detached block entity, whose group is split so the remaining
            // segments regroup without pos.
            ConnectivityHandler.splitMulti(tank);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
        // The structure is re-checked last, after both the split and super's removal.
        if (gone) AnchorStructure.notifyChanged(level, pos);
    }

    @Override
    public Class<AnchorTankBlockEntity> getBlockEntityClass() {
        return AnchorTankBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends AnchorTankBlockEntity> getBlockEntityType() {
        return ModAnchor.ANCHOR_TANK_BE.get();
    }
}
