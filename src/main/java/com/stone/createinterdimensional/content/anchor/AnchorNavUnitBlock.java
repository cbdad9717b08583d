/*
 * A plain six-way directional block with no block entity. Placement takes FACING from the face
 * that was clicked, and the default state faces UP. Whenever a nav unit appears or disappears as a
 * block, AnchorStructure is told to re-check the structure around it.
 */
package com.stone.createinterdimensional.content.anchor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * Anchor navigation unit: faces the face it was placed on. It has no block entity; placing or
 * removing it re-checks the anchor structure around it.
 */
public class AnchorNavUnitBlock extends Block {

    /**
     * All six directions, not only the horizontal ones, so the unit can point up or down.
     */
    public static final DirectionProperty FACING = DirectionProperty.create("facing", Direction.values());

    public AnchorNavUnitBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.UP));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Clicking the top of a block gives UP, and clicking the side of a wall gives that side's
        // outward direction.
        return defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Only a new block counts here; a FACING change on an existing unit leaves oldState as
        // this block and skips the re-check.
        if (!oldState.is(state.getBlock())) AnchorStructure.notifyChanged(level, pos);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        super.onRemove(state, level, pos, newState, movedByPiston);
        // The re-check runs after super has removed the block, and only when a different block
        // takes its place.
        if (!state.is(newState.getBlock())) AnchorStructure.notifyChanged(level, pos);
    }
}
