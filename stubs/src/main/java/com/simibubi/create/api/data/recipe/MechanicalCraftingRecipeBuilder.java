// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.api.data.recipe;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

/** A mechanical crafting recipe: rows of any size, the ingredient of each key, and the result. */
public class MechanicalCraftingRecipeBuilder {
    public final Item result;
    public final int count;
    public final List<String> pattern = new ArrayList<>();
    public final Map<Character, Ingredient> key = new LinkedHashMap<>();

    public MechanicalCraftingRecipeBuilder(ItemLike result, int count) { this.result = result.asItem(); this.count = count; }

    public static MechanicalCraftingRecipeBuilder shapedRecipe(ItemLike result, int count) { return new MechanicalCraftingRecipeBuilder(result, count); }

    public MechanicalCraftingRecipeBuilder key(Character symbol, TagKey<Item> tag) { return key(symbol, Ingredient.of(tag)); }
    public MechanicalCraftingRecipeBuilder key(Character symbol, ItemLike item) { return key(symbol, Ingredient.of(item)); }
    /**
     * This stub accepts ' ' as a symbol; Minecraft's ShapedRecipeBuilder, which Create's builder
     * follows here, throws for a blank symbol because it is reserved for empty slots.
     */
    public MechanicalCraftingRecipeBuilder key(Character symbol, Ingredient ingredient) {
        if (key.putIfAbsent(symbol, ingredient) != null) throw new IllegalArgumentException("Symbol '" + symbol + "' is already defined!");
        return this;
    }

    /** The mechanical_crafting file: key, pattern and result. */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", "create:mechanical_crafting");
        JsonObject keys = new JsonObject();
        key.forEach((symbol, ingredient) -> keys.add(String.valueOf(symbol), ingredient.toJson()));
        json.add("key", keys);
        JsonArray lines = new JsonArray();
        pattern.forEach(lines::add);
        json.add("pattern", lines);
        JsonObject out = new JsonObject();
        out.addProperty("id", BuiltInRegistries.ITEM.getKey(result).toString());
        out.addProperty("count", count);
        json.add("result", out);
        return json;
    }

    public MechanicalCraftingRecipeBuilder patternLine(String line) {
        if (!pattern.isEmpty() && line.length() != pattern.get(0).length()) throw new IllegalArgumentException("Pattern must be the same width on every line!");
        pattern.add(line);
        return this;
    }
}
