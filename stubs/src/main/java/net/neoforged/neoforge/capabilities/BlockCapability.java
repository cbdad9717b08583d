// Stand-in for NeoForge 21.1: only what this mod calls; not the real code.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

// Something a block offers (a fluid or item handler...), found through the providers registered
// in RegisterCapabilitiesEvent, by block entity type or by block.
public final class BlockCapability<T, C> {
    final Map<BlockEntityType<?>, List<ICapabilityProvider<BlockEntity, C, T>>> entityProviders = new IdentityHashMap<>();
    final Map<Block, List<IBlockCapabilityProvider<T, C>>> blockProviders = new IdentityHashMap<>();

    private BlockCapability() {}

    /**
     * The name and class are ignored and each call makes a new capability, unlike NeoForge, which
     * returns one shared instance per name.
     */
    public static <T> BlockCapability<T, Direction> createSided(ResourceLocation name, Class<T> typeClass) { return new BlockCapability<>(); }

    public @Nullable T getCapability(Level level, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity blockEntity, C context) {
        if (blockEntity == null) blockEntity = level.getBlockEntity(pos);
        if (state == null) state = level.getBlockState(pos);
        if (blockEntity != null) {
            for (ICapabilityProvider<BlockEntity, C, T> p : entityProviders.getOrDefault(blockEntity.getType(), List.of())) {
                T found = p.getCapability(blockEntity, context);
                if (found != null) return found;
            }
        }
        for (IBlockCapabilityProvider<T, C> p : blockProviders.getOrDefault(state.getBlock(), List.of())) {
            T found = p.getCapability(level, pos, state, blockEntity, context);
            if (found != null) return found;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    void addEntityProvider(BlockEntityType<?> type, ICapabilityProvider<?, C, T> provider) {
        entityProviders.computeIfAbsent(type, t -> new ArrayList<>()).add((ICapabilityProvider<BlockEntity, C, T>) provider);
    }

    void addBlockProvider(Block block, IBlockCapabilityProvider<T, C> provider) {
        blockProviders.computeIfAbsent(block, b -> new ArrayList<>()).add(provider);
    }
}
