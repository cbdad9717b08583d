package com.stone.createinterdimensional.content.gate;

import com.stone.createinterdimensional.client.GateClient;
import com.stone.createinterdimensional.registry.ModBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Controller block of the Portal Gate. FACING is the way the gate faces; an up or down facing
 * lays the gate flat, with LAYOUT as the in-plane "up". The block entity ticks on both sides and
 * re-orients the block to fit its ring while idle.
 */
public class PortalControllerBlock extends Block implements EntityBlock {

    public static final DirectionProperty FACING = DirectionProperty.create("facing", Direction.values());

    /**
     * Only the four horizontal directions. LAYOUT matters only while FACING is up or down.
     */
    public static final DirectionProperty LAYOUT = DirectionProperty.create("layout", Direction.Plane.HORIZONTAL);

    public PortalControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North for both, so the default state is a standing gate facing north.
        registerDefaultState(defaultBlockState()
                .setValue(FACING, Direction.NORTH)
                .setValue(LAYOUT, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LAYOUT);
    }

    /** Faces the placing player; a player looking down or up places it flat. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // FACING is opposite the nearest look direction. A player looking north places it facing
        // south, toward the player, and one looking down places it facing up, lying flat. LAYOUT
        // always takes the player's horizontal facing, even on a standing gate, where it has no
        // effect.
        return defaultBlockState()
                .setValue(FACING, context.getNearestLookingDirection().getOpposite())
                .setValue(LAYOUT, context.getHorizontalDirection());
    }

    /** Whether the gate lies flat (the controller faces up or down). */
    public static boolean isFlat(BlockState state) {
        return state.getValue(FACING).getAxis() == Direction.Axis.Y;
    }

    /**
     * Model rotation of the state as {x, y} in degrees: x 0 for up, 180 for down, 90 for a
     * horizontal facing; y from the horizontal facing, or from LAYOUT when flat (north 0, east 90,
     * south 180, west 270).
     */
    public static int[] modelRotation(BlockState state) {
        Direction facing = state.getValue(FACING);
        // Example: FACING down with LAYOUT west gives {180, 270}, and FACING east gives {90, 90}.
        int x = switch (facing) { case UP -> 0; case DOWN -> 180; default -> 90; };
        // The switch always gets a horizontal direction, because FACING is horizontal when the
        // gate is not flat and LAYOUT is always horizontal. default therefore covers north only.
        int y = switch (isFlat(state) ? state.getValue(LAYOUT) : facing) {
            case EAST -> 90;
            case SOUTH -> 180;
            case WEST -> 270;
            default -> 0;
        };
        return new int[] { x, y };
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Only the client opens the screen; both sides report success.
        if (level.isClientSide) GateClient.openScreen(pos);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A change to another state of the controller keeps the gate's code.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel serverLevel)
            GateRegistry.get(serverLevel.getServer()).unregister(level.dimension(), pos);
        // The gate is unregistered before super runs. Only a server level reaches the registry, so
        // the client skips that step.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return ModBlockEntities.PORTAL_CONTROLLER.create(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Any other block entity type gets no ticker.
        if (type != ModBlockEntities.PORTAL_CONTROLLER.get()) return null;
        // Each side gets its own tick method. The cast holds because the type was checked above.
        if (level.isClientSide) return (l, p, s, be) -> ((PortalControllerBlockEntity) be).clientTick();
        return (l, p, s, be) -> ((PortalControllerBlockEntity) be).serverTick();
    }
}
