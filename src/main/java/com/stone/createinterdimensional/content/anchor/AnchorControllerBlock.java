/*
 * A kinetic block whose block entity holds the anchor's owner. Its rotation axis is fixed to Y
 * whatever its horizontal facing, so only shafts on its top or bottom face connect. Using it
 * without an item opens the anchor screen on the client only, while the server records the UUID of
 * the player who placed it. Placing it, or removing it as a block, asks AnchorStructure to
 * re-check the structure around it.
 */
package com.stone.createinterdimensional.content.anchor;

import com.simibubi.create.content.kinetics.base.HorizontalKineticBlock;
import com.simibubi.create.foundation.block.IBE;
import com.stone.createinterdimensional.client.anchor.AnchorClientHooks;
import com.stone.createinterdimensional.registry.ModAnchor;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Anchor controller: a kinetic block turning about Y, driven by a shaft from above or below.
 * Right-click opens the anchor screen on the client; placing or removing it re-checks the anchor
 * structure around it.
 */
public class AnchorControllerBlock extends HorizontalKineticBlock implements IBE<AnchorControllerBlockEntity> {

    public AnchorControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        // Y no matter which way the HorizontalKineticBlock faces, so a change of facing never
        // changes the axis the block is driven on.
        return Direction.Axis.Y;
    }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        // Only the top and bottom faces take a shaft.
        return face.getAxis() == Direction.Axis.Y;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // super runs first, and the owner is then written into the block entity at pos;
        // withBlockEntityDo does nothing if no block entity is found there.
        super.setPlacedBy(level, pos, state, placer, stack);
        // Ownership is recorded server-side and only for players; an anchor placed otherwise has
        // no owner.
        if (!level.isClientSide && placer instanceof Player player)
            withBlockEntityDo(level, pos, be -> be.setOwner(player.getUUID()));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // sidedSuccess reports SUCCESS on the client, which swings the arm, and CONSUME on the
        // server, so neither side passes the click on.
        if (level.isClientSide) AnchorClientHooks.openScreen(pos);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // A state change of this same block (oldState already is this block) skips the re-check;
        // only a controller appearing where another block stood counts.
        if (!oldState.is(state.getBlock())) AnchorStructure.notifyChanged(level, pos);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        super.onRemove(state, level, pos, newState, movedByPiston);
        // The re-check runs after super has handled the removal. Replacing the state with another
        // state of this block does not count as removal.
        if (!state.is(newState.getBlock())) AnchorStructure.notifyChanged(level, pos);
    }

    @Override
    public Class<AnchorControllerBlockEntity> getBlockEntityClass() {
        // IBE uses this class and the type below to look up and create the controller's block
        // entity.
        return AnchorControllerBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends AnchorControllerBlockEntity> getBlockEntityType() {
        // get() resolves the registered type when it is called, not when the class loads.
        return ModAnchor.ANCHOR_CONTROLLER_BE.get();
    }
}
