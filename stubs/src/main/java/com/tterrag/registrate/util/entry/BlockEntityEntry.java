// Stand-in for Registrate 1.3: only what this mod calls; not the real code.
package com.tterrag.registrate.util.entry;

import com.tterrag.registrate.AbstractRegistrate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityEntry<T extends BlockEntity> extends RegistryEntry<BlockEntityType<?>, BlockEntityType<T>> {
    public BlockEntityEntry(AbstractRegistrate<?> owner, ResourceKey<BlockEntityType<?>> key) { super(owner, key); }

    public T create(BlockPos pos, BlockState state) { return get().create(pos, state); }
}
