package com.stone.createinterdimensional.content.vial;

import com.simibubi.create.AllBlocks;
import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.registry.ModDataComponents;
import com.stone.createinterdimensional.registry.ModItems;
import com.stone.createinterdimensional.registry.ModLang;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * The portal vial: a container for one portal fluid. {@link VialFluidHandler} exposes it as a
 * fluid tank; the filled amount is stored in a data component.
 */
public class PortalVialItem extends Item {

    @Nullable
    private final PortalFluid fluid;

    /** The amount reported for a creative vial. */
    public static final int INFINITE = Integer.MAX_VALUE;

    /**
     * @param fluid the fluid this vial holds, or {@code null} for the empty vial — a stack changes
     *        item when its contents change, see {@link #withContents}.
     */
    public PortalVialItem(Item.Properties properties, @Nullable PortalFluid fluid) {
        super(properties);
        this.fluid = fluid;
    }

    @Nullable
    public PortalFluid getPortalFluid() {
        return fluid;
    }

    /** Whether the stack is a vial, empty or filled. */
    public static boolean isVial(ItemStack stack) {
        return stack.getItem() instanceof PortalVialItem;
    }

    /** The fluid a stack holds; {@code null} for the empty vial and for non-vials. */
    @Nullable
    public static PortalFluid getPortalFluid(ItemStack stack) {
        return stack.getItem() instanceof PortalVialItem vial ? vial.fluid : null;
    }

    /** Holds a creative fluid. */
    public static boolean isCreative(ItemStack stack) {
        PortalFluid fluid = getPortalFluid(stack);
        return fluid != null && fluid.isCreative();
    }

    /**
     * @return the millibuckets inside, {@link #INFINITE} for a creative vial, {@code 0} for the
     *         empty one; a filled vial without a stored amount counts as full.
     */
    public static int getAmount(ItemStack stack) {
        PortalFluid fluid = getPortalFluid(stack);
        if (fluid == null) {
            return 0;
        }
        if (fluid.isCreative()) {
            return INFINITE;
        }

        Integer amount = stack.get(ModDataComponents.FLUID_AMOUNT);
        // A filled vial with no stored amount counts as full, so vials made without the component
        // still work.
        return amount == null ? ModConfigs.vialCapacity() : amount;
    }

    /** The contents as a fluid stack; empty for the empty vial and for creative vials. */
    public static FluidStack getFluidStack(ItemStack vial) {
        PortalFluid fluid = getPortalFluid(vial);
        int amount = getAmount(vial);
        // Creative vials report INFINITE through getAmount, but a FluidStack of that size would be
        // misleading, so they show as empty.
        return fluid == null || fluid.isCreative() || amount <= 0 ? FluidStack.EMPTY : new FluidStack(fluid.fluid(), amount);
    }

    /** What the vial holds, for HUDs and tooltips. */
    public static MutableComponent amountText(ItemStack vial) {
        return isCreative(vial) ? ModLang.INFINITE.get() : ModLang.amount(getAmount(vial), ModConfigs.vialCapacity());
    }

    /**
     * A copy of {@code stack} holding {@code fluid} at {@code amount}, changed into the matching
     * vial item, or into the empty vial when there is nothing left. A creative vial is copied
     * unchanged.
     */
    public static ItemStack withContents(ItemStack stack, @Nullable PortalFluid fluid, int amount) {
        if (isCreative(stack)) {
            // Creative vials are never transmuted or given an amount, so filling or draining
            // leaves them as they are.
            return stack.copy();
        }

        if (fluid == null || amount <= 0) {
            // The count is kept; the amount is dropped because the empty vial has no fluid to
            // measure.
            ItemStack empty = stack.transmuteCopy(ModItems.EMPTY_PORTAL_VIAL.get(), stack.getCount());
            empty.remove(ModDataComponents.FLUID_AMOUNT);
            return empty;
        }

        ItemStack filled = stack.transmuteCopy(fluid.vial(), stack.getCount());
        filled.set(ModDataComponents.FLUID_AMOUNT, amount);
        return filled;
    }

    /** A vial filled to {@link ModConfigs#vialCapacity() the configured capacity}. */
    public static ItemStack full(PortalFluid fluid) {
        if (fluid.isCreative()) {
            // Creative vials carry no amount.
            return new ItemStack(fluid.vial());
        }

        return withContents(new ItemStack(fluid.vial()), fluid, ModConfigs.vialCapacity());
    }

    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // Passes for the item drain, so that block's own interaction with the vial still runs.
        if (AllBlocks.ITEM_DRAIN.has(level.getBlockState(pos))) {
            return InteractionResult.PASS;
        }

        // Checks the clicked face and then the side-less capability, since some blocks expose a
        // fluid handler only one of those ways.
        boolean fluidBlock = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, context.getClickedFace()) != null
                || level.getCapability(Capabilities.FluidHandler.BLOCK, pos, null) != null;
        if (!fluidBlock) {
            return InteractionResult.PASS;
        }

        // Vials are not filled or emptied by clicking fluid blocks; tell the player so.
        if (level.isClientSide && context.getPlayer() != null) {
            context.getPlayer().displayClientMessage(ModLang.VIAL_SPOUT_ONLY.get(), true);
        }

        // FAIL on both sides stops the fluid block from handling the click.
        return InteractionResult.FAIL;
    }

    /** The fill-level bar, shown on filled vials. */
    public boolean isBarVisible(ItemStack stack) {
        return fluid != null;
    }

    public int getBarWidth(ItemStack stack) {
        return barWidth(getAmount(stack));
    }

    public int getBarColor(ItemStack stack) {
        return fluid == null ? 0xFFFFFF : fluid.color();
    }

    public static int barWidth(int amount) {
        // With capacity 1000, 500 mB gives round(6.5) = 7 of 13 pixels; INFINITE is clamped to 13.
        return Mth.clamp(Math.round(13f * amount / ModConfigs.vialCapacity()), 0, 13);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        appendContents(stack, tooltip);
    }

    /** Describes what a vial holds, for its tooltip and other displays. */
    public static void appendContents(ItemStack vial, List<Component> tooltip) {
        PortalFluid fluid = getPortalFluid(vial);
        int capacity = ModConfigs.vialCapacity();
        if (fluid == null) {
            tooltip.add(ModLang.VIAL_EMPTY.get().withStyle(ChatFormatting.GRAY));
            tooltip.add(ModLang.amount(0, capacity).withStyle(ChatFormatting.DARK_GRAY));
            return;
        }

        tooltip.add(fluid.displayName().withColor(fluid.color()));
        tooltip.add(amountText(vial).withStyle(ChatFormatting.GRAY));
        if (fluid.isCreative()) {
            tooltip.add(ModLang.CREATIVE_HINT.get().withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
