// Stand-in for NeoForge 21.1: only what this mod calls; not the real code.
package net.neoforged.neoforge.client.model.generators;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

// Parts of a block's model, each shown when its conditions on the state hold.
public class MultiPartBlockStateBuilder implements IGeneratedBlockState {
    private final Block owner;
    public final List<PartBuilder> parts = new ArrayList<>();

    public MultiPartBlockStateBuilder(Block owner) { this.owner = owner; }

    // Each part's models, and when it shows: each condition's values joined by "|".
    @Override
    public JsonObject toJson() {
        JsonArray multipart = new JsonArray();
        for (PartBuilder part : parts) {
            JsonObject entry = new JsonObject();
            entry.add("apply", ConfiguredModel.toJSON(part.models));
            if (!part.conditions.isEmpty()) {
                JsonObject when = new JsonObject();
                part.conditions.forEach((prop, values) -> when.addProperty(prop.getName(), values.stream()
                        .map(v -> VariantBlockStateBuilder.name(prop, (Comparable<?>) v)).collect(Collectors.joining("|"))));
                entry.add("when", when);
            }
            multipart.add(entry);
        }
        JsonObject json = new JsonObject();
        json.add("multipart", multipart);
        return json;
    }

    public ConfiguredModel.Builder<PartBuilder> part() { return ConfiguredModel.builder(PartBuilder::new); }

    public class PartBuilder {
        public final ConfiguredModel[] models;
        public final Map<Property<?>, List<?>> conditions = new LinkedHashMap<>();

        PartBuilder(ConfiguredModel[] models) { this.models = models; }

        @SafeVarargs
        public final <T extends Comparable<T>> PartBuilder condition(Property<T> prop, T... values) {
            if (!owner.getStateDefinition().getProperties().contains(prop)) throw new IllegalArgumentException(prop + " is not a property of " + owner);
            // A repeated property overwrites its condition and an empty value list is kept;
            // NeoForge rejects both.
            conditions.put(prop, Arrays.asList(values));
            return this;
        }

        public MultiPartBlockStateBuilder end() { parts.add(this); return MultiPartBlockStateBuilder.this; }
    }
}
