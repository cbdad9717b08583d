package com.stone.createinterdimensional.content.gate;

import com.stone.createinterdimensional.registry.ModBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * Emitter block of the Portal Gate. Its state records which neighbouring gate
 * parts it faces, for its model; the block entity ticks on both sides.
 */
public class PortalEmitterBlock extends Block implements EntityBlock {

    /** The first horizontal neighbour that is a gate part. */
    public static final DirectionProperty INWARD_H =
            DirectionProperty.create("inward_h", Direction.Plane.HORIZONTAL);

    /** Up or down when a gate part is above or below, otherwise a second
     *  horizontal gate neighbour on the other axis. */
    public static final DirectionProperty INWARD_V =
            DirectionProperty.create("inward_v", Direction.values());

    public PortalEmitterBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Used as-is when no gate part touches the emitter.
        registerDefaultState(defaultBlockState()
                .setValue(INWARD_H, Direction.EAST)
                .setValue(INWARD_V, Direction.UP));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(INWARD_H, INWARD_V);
    }

    /** Inward directions from the neighbouring frame, on placement and on
     *  every neighbour update. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return orient(defaultBlockState(), context.getLevel(), context.getClickedPos());
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Re-orients on every neighbour change, whichever side it comes from, so breaking a frame
        // block keeps the last known directions.
        return orient(state, level, pos);
    }

    /** First two horizontal frame neighbours in Direction.Plane order, then
     *  top/bottom; directions without a neighbour keep their current value. */
    public static BlockState orient(BlockState state, LevelAccessor level, BlockPos pos) {
        // Only a neighbour on the other axis may be second; an opposite side on the same axis is
        // not a corner.
        Direction horizontal = null, second = null;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (PortalFrameBlock.isGatePart(level.getBlockState(pos.relative(d)))) {
                if (horizontal == null) horizontal = d;
                else if (second == null && d.getAxis() != horizontal.getAxis()) second = d;
            }
        }
        // Top/bottom outranks the second side neighbour.
        Direction vertical = PortalFrameBlock.isGatePart(level.getBlockState(pos.above())) ? Direction.UP
                : PortalFrameBlock.isGatePart(level.getBlockState(pos.below())) ? Direction.DOWN : second;
        // A null direction leaves the old value, so the state never holds a value the property
        // cannot take.
        if (horizontal != null) state = state.setValue(INWARD_H, horizontal);
        if (vertical != null) state = state.setValue(INWARD_V, vertical);
        return state;
    }

    /** Whether {@code INWARD_V} is horizontal. */
    public static boolean isFlat(BlockState state) {
        return state.getValue(INWARD_V).getAxis() != Direction.Axis.Y;
    }

    /**
     * Model rotation of the state as {x, y} in degrees: y from {@code INWARD_H},
     * x from {@code INWARD_V} (180 for down, 90 or 270 when it lies
     * counter-clockwise or clockwise of {@code INWARD_H}, otherwise 0).
     */
    public static int[] modelRotation(BlockState state) {
        Direction h = state.getValue(INWARD_H);
        Direction v = state.getValue(INWARD_V);
        // Blockstate model yaw: east needs no turn, and each step clockwise adds 90.
        int y = switch (h) {
            case SOUTH -> 90;
            case WEST -> 180;
            case NORTH -> 270;
            default -> 0;
        };
        if (v.getAxis() == Direction.Axis.Y) return new int[] { v == Direction.DOWN ? 180 : 0, y };
        // For h = EAST, a second neighbour to the north (counter-clockwise) gives {90, 0} and one
        // to the south gives {270, 0}.
        if (v == h.getCounterClockWise()) return new int[] { 90, y };
        if (v == h.getClockWise()) return new int[] { 270, y };
        // INWARD_V equal to INWARD_H or its opposite leaves the model untilted.
        return new int[] { 0, y };
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return ModBlockEntities.PORTAL_EMITTER.create(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Other block entity types get no ticker, so the casts below only ever see a
        // PortalEmitterBlockEntity.
        if (type != ModBlockEntities.PORTAL_EMITTER.get()) return null;
        if (level.isClientSide) return (l, p, s, be) -> ((PortalEmitterBlockEntity) be).clientTick();
        return (l, p, s, be) -> ((PortalEmitterBlockEntity) be).serverTick();
    }
}
