// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.content.kinetics.deployer;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.wrapper.RecipeWrapper;

/** A deployer: holds an item ("HeldItem") and finds recipes for what it is applied to. */
public class DeployerBlockEntity extends KineticBlockEntity {
    protected ItemStack heldItem = ItemStack.EMPTY;

    public DeployerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    public ItemStack getHeldItem() { return heldItem; }

    /** Asks the DeployerRecipeSearchEvent listeners for a recipe for {@code stack} and the held item. */
    @Nullable
    public RecipeHolder<? extends Recipe<?>> getRecipe(ItemStack stack) {
        RecipeWrapper inv = new RecipeWrapper(new ItemStackHandler(2));
        inv.setItem(0, stack);
        inv.setItem(1, heldItem);
        DeployerRecipeSearchEvent event = new DeployerRecipeSearchEvent(this, inv);
        // Only listeners offer recipes here; Create first adds its own deploying, item application
        // and sequenced assembly recipes.
        NeoForge.EVENT_BUS.post(event);
        return event.getRecipe();
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        tag.put("HeldItem", heldItem.saveOptional(registries));
        super.write(tag, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        heldItem = ItemStack.parseOptional(registries, tag.getCompound("HeldItem"));
        super.read(tag, registries, clientPacket);
    }
}
