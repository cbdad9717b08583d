// Stand-in for NeoForge 21.1: only what this mod calls; not the real code.
package net.neoforged.neoforge.client.model.generators;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

// The models of each state of a block.
public class VariantBlockStateBuilder implements IGeneratedBlockState {
    private final Block owner;
    public final Map<BlockState, ConfiguredModel[]> models = new LinkedHashMap<>();

    public VariantBlockStateBuilder(Block owner) { this.owner = owner; }

    public VariantBlockStateBuilder forAllStates(Function<BlockState, ConfiguredModel[]> mapper) {
        for (BlockState state : owner.getStateDefinition().getPossibleStates()) models.put(state, mapper.apply(state));
        return this;
    }

    // Each state's key is its properties as name=value, sorted by name and joined by commas.
    @Override
    public JsonObject toJson() {
        JsonObject variants = new JsonObject();
        models.forEach((state, chosen) -> variants.add(state.getValues().entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + name(e.getKey(), e.getValue()))
                .sorted().collect(Collectors.joining(",")), ConfiguredModel.toJSON(chosen)));
        JsonObject json = new JsonObject();
        json.add("variants", variants);
        return json;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static String name(Property property, Comparable<?> value) { return property.getName(value); }
}
