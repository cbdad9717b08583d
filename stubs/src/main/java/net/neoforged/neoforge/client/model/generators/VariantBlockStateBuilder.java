// Stand-in for NeoForge 21.1: only what this mod calls; not the real code.
package net.neoforged.neoforge.client.model.generators;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

// The models of each state of a block.
public class VariantBlockStateBuilder {
    private final Block owner;
    public final Map<BlockState, ConfiguredModel[]> models = new LinkedHashMap<>();

    public VariantBlockStateBuilder(Block owner) { this.owner = owner; }

    public VariantBlockStateBuilder forAllStates(Function<BlockState, ConfiguredModel[]> mapper) {
        for (BlockState state : owner.getStateDefinition().getPossibleStates()) models.put(state, mapper.apply(state));
        return this;
    }
}
