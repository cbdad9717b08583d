/*
 * Turns a Sub-Ether Veil block into a shaft-driven kinetic pillar whose block entity holds the
 * owner, radius and trust list. Placing the block records the placing player as owner.
 * Right-clicking on the server first checks the owner or operator rule. It then steps the radius
 * unless the player sneaks, and shows a status line in the action bar. The IBE overrides bind the
 * block to its block entity class and registered type.
 */
package com.stone.createinterdimensional.content.veil;

import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.foundation.block.IBE;
import com.stone.createinterdimensional.registry.ModBlockEntities;
import com.stone.createinterdimensional.registry.ModLang;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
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
 * Sub-Ether Veil — a kinetic block (driven by a shaft along its axis) that
 * projects a veil while turning. Right-click steps the radius and shows the
 * status; shift+right-click only shows the status.
 */
public class SubEtherVeilBlock extends RotatedPillarKineticBlock implements IBE<SubEtherVeilBlockEntity> {

    public SubEtherVeilBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        // The axis comes from the placed AXIS property, so the rotation follows how the block was
        // placed.
        return state.getValue(AXIS);
    }

    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        // Shafts connect only on the two faces along that axis; side faces stay unconnected.
        return face.getAxis() == state.getValue(AXIS);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The owner is set only on the server and only for a Player placer, so other placers leave
        // it null.
        if (!level.isClientSide && placer instanceof Player player) {
            withBlockEntityDo(level, pos, be -> be.setOwner(player.getUUID(), player.getGameProfile().getName()));
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide) {
            // The client reports success without touching the block entity; the server does the
            // work.
            return InteractionResult.SUCCESS;
        }
        withBlockEntityDo(level, pos, be -> {
            // Only the owner or an operator may use the veil's controls.
            boolean owner = player.getUUID().equals(be.getOwner()) || player.hasPermissions(2);
            if (!owner) {
                player.displayClientMessage(ModLang.VEIL_NOT_YOURS.get().withStyle(ChatFormatting.RED), true);
                return;
            }
            // Plain right-click steps the radius; sneaking only shows the status.
            if (!player.isShiftKeyDown()) {
                be.stepRadius();
            }
            // An empty trust list shows as "-"; otherwise names join as, for example, "alex, sam".
            String names = be.getTrusted().isEmpty() ? "-" : String.join(", ", be.getTrusted());
            player.displayClientMessage(ModLang.VEIL_STATUS.get(
                    be.getRadius(),
                    be.isActive() ? ModLang.VEIL_ON.get() : ModLang.VEIL_OFF.get(),
                    be.getOwnerName().isEmpty() ? "-" : be.getOwnerName(),
                    names), true);
        });
        // CONSUME is returned on the server even when the player was refused.
        return InteractionResult.CONSUME;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(ModLang.VEIL_TOOLTIP.get().withStyle(ChatFormatting.GRAY));
        tooltip.add(ModLang.VEIL_TOOLTIP_USE.get().withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public Class<SubEtherVeilBlockEntity> getBlockEntityClass() {
        return SubEtherVeilBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends SubEtherVeilBlockEntity> getBlockEntityType() {
        return ModBlockEntities.SUB_ETHER_VEIL.get();
    }
}
