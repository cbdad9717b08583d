// Stand-in for NeoForge 21.1: only what this mod calls; not the real code.
package net.neoforged.neoforge.client.model.generators;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

// Data generation only: keeps each block's variant or multipart builder, and the block models it makes.
public abstract class BlockStateProvider {
    private final BlockModelProvider blockModels;
    public final Map<Block, IGeneratedBlockState> registeredBlocks = new LinkedHashMap<>();

    protected BlockStateProvider(String modid) { blockModels = new BlockModelProvider(modid); }

    public BlockModelProvider models() { return blockModels; }

    public VariantBlockStateBuilder getVariantBuilder(Block b) {
        // A block holding the other builder kind fails here with ClassCastException; NeoForge
        // throws IllegalStateException.
        return (VariantBlockStateBuilder) registeredBlocks.computeIfAbsent(b, VariantBlockStateBuilder::new);
    }

    public MultiPartBlockStateBuilder getMultipartBuilder(Block b) {
        return (MultiPartBlockStateBuilder) registeredBlocks.computeIfAbsent(b, MultiPartBlockStateBuilder::new);
    }

    // One model for every state.
    public void simpleBlock(Block block, ModelFile model) {
        getVariantBuilder(block).forAllStates(state -> ConfiguredModel.builder().modelFile(model).build());
    }

    // The model faces north at angleOffset 0; each horizontal facing turns it about Y.
    public void horizontalBlock(Block block, ModelFile model, int angleOffset) {
        getVariantBuilder(block).forAllStates(state -> ConfiguredModel.builder().modelFile(model)
                .rotationY(((int) state.getValue(BlockStateProperties.HORIZONTAL_FACING).toYRot() + angleOffset) % 360).build());
    }
}
