/*
 * Kinetic pillar block that hosts the barrier block entity and takes rotation only along its AXIS
 * property. Shaft connections and the rotation axis both come from that one property, so they
 * always agree. Right-clicking opens the barrier screen on the client only. Its item tooltip adds
 * two fixed lines, and the IBE methods tie the block to its block entity class and registered
 * type.
 */
package com.stone.createinterdimensional.content.barrier;

import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.foundation.block.IBE;
import com.stone.createinterdimensional.client.BarrierClient;
import com.stone.createinterdimensional.registry.ModBlockEntities;
import com.stone.createinterdimensional.registry.ModLang;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Kinetic pillar block housing the sub-ether barrier. It takes shafts along its axis only;
 * right-clicking opens the field controls on the client.
 */
public class SubEtherBarrierBlock extends RotatedPillarKineticBlock implements IBE<SubEtherBarrierBlockEntity> {
    public SubEtherBarrierBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        // Only the two faces lying on the pillar's axis accept a shaft; for example, with AXIS set
        // to Y, UP and DOWN return true and the four horizontal faces return false.
        return face.getAxis() == state.getValue(AXIS);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        // Returns the same axis that hasShaftTowards checks, so the block spins around the line
        // its shafts connect on.
        return state.getValue(AXIS);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The screen is opened only on the logical client; sidedSuccess reports success there and
        // consume on the server, so the click counts as handled on both sides without server-side
        // work.
        if (level.isClientSide) BarrierClient.openScreen(pos);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        // The first line is gray and the second is dark gray.
        tooltip.add(ModLang.BARRIER_TOOLTIP.get().withStyle(ChatFormatting.GRAY));
        tooltip.add(ModLang.BARRIER_TOOLTIP_LOADED.get().withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public Class<SubEtherBarrierBlockEntity> getBlockEntityClass() {
        return SubEtherBarrierBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends SubEtherBarrierBlockEntity> getBlockEntityType() {
        // The type is read from the registry holder at call time rather than stored in a field.
        return ModBlockEntities.SUB_ETHER_BARRIER.get();
    }
}
