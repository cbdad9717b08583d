package com.stone.createinterdimensional.content.gate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The cage. A single block type whose shape comes from six connection blockstate
 * flags that each cage member sets based on its neighbors (like fences), so the
 * frame looks continuous. The voxel shape is computed once per state and cached.
 */
public class PortalFrameBlock extends Block {
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    public static final BooleanProperty UP = BlockStateProperties.UP;
    public static final BooleanProperty DOWN = BlockStateProperties.DOWN;

    /** Per-state cached shape: center core + one arm per connected face. */
    private static final Map<BlockState, VoxelShape> SHAPES = new ConcurrentHashMap<>();

    public PortalFrameBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState()
                .setValue(NORTH, false).setValue(SOUTH, false)
                .setValue(EAST, false).setValue(WEST, false)
                .setValue(UP, false).setValue(DOWN, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Six booleans give 64 states, which bounds the size of the shape cache.
        builder.add(NORTH, SOUTH, EAST, WEST, UP, DOWN);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return connections(defaultBlockState(), context.getLevel(), context.getClickedPos());
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only the changed side is recomputed; the other five flags keep their values from
        // placement or earlier updates.
        return state.setValue(property(direction), isGatePart(neighbor));
    }

    /** Sets each connection flag by whether that neighbor belongs to the gate. */
    private static BlockState connections(BlockState state, LevelAccessor level, BlockPos pos) {
        for (Direction direction : Direction.values()) {
            // Placement reads all six neighbours, since no updateShape calls have reached a newly
            // placed block yet.
            state = state.setValue(property(direction), isGatePart(level.getBlockState(pos.relative(direction))));
        }
        return state;
    }

    private static BooleanProperty property(Direction direction) {
        return switch (direction) {
            case NORTH -> NORTH;
            case SOUTH -> SOUTH;
            case EAST -> EAST;
            case WEST -> WEST;
            case UP -> UP;
            case DOWN -> DOWN;
        };
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The map is a ConcurrentHashMap filled lazily from getShape. There are at most 64 entries,
        // one per state.
        return SHAPES.computeIfAbsent(state, PortalFrameBlock::shape);
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision uses the same shape as outline and selection, so entities can pass through the
        // gaps beside the core where no arm reaches.
        return getShape(state, level, pos, context);
    }

    private static VoxelShape shape(BlockState state) {
        // Center frame core, a solid cube (3..13 / 16). Each live connection extends
        // a full-cross-section arm flush to that face, so touching cages look continuous.
        VoxelShape shape = frameBox(3, 3, 3, 13, 13, 13);
        if (state.getValue(NORTH)) shape = Shapes.or(shape, frameBox(3, 3, 0, 13, 13, 13));
        if (state.getValue(SOUTH)) shape = Shapes.or(shape, frameBox(3, 3, 3, 13, 13, 16));
        if (state.getValue(EAST)) shape = Shapes.or(shape, frameBox(3, 3, 3, 16, 13, 13));
        if (state.getValue(WEST)) shape = Shapes.or(shape, frameBox(0, 3, 3, 13, 13, 13));
        if (state.getValue(UP)) shape = Shapes.or(shape, frameBox(3, 3, 3, 13, 16, 13));
        if (state.getValue(DOWN)) shape = Shapes.or(shape, frameBox(3, 0, 3, 13, 13, 13));
        return shape;
    }

    private static VoxelShape frameBox(double x0, double y0, double z0, double x1, double y1, double z1) {
        return Block.box(x0, y0, z0, x1, y1, z1);
    }

    /** True if a block belongs to the gate (frame, emitter or controller). */
    public static boolean isGatePart(BlockState state) {
        // Emitters and controllers count as connections, so the frame visually reaches into them.
        // Those blocks do not themselves use these flags.
        return state.getBlock() instanceof PortalFrameBlock
                || state.getBlock() instanceof PortalEmitterBlock
                || state.getBlock() instanceof PortalControllerBlock;
    }
}
