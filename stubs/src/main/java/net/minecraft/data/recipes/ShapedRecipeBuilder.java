// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.data.recipes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.advancements.Criterion;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

/** A shaped crafting recipe: rows, the ingredient of each key, result and unlock criteria. */
public class ShapedRecipeBuilder {
    public final RecipeCategory category;
    public final Item result;
    public final int count;
    public final List<String> rows = new ArrayList<>();
    public final Map<Character, Ingredient> key = new LinkedHashMap<>();
    public final Map<String, Criterion<?>> criteria = new LinkedHashMap<>();

    private ShapedRecipeBuilder(RecipeCategory category, ItemLike result, int count) {
        this.category = category; this.result = result.asItem(); this.count = count;
    }

    public static ShapedRecipeBuilder shaped(RecipeCategory category, ItemLike result) { return new ShapedRecipeBuilder(category, result, 1); }

    public ShapedRecipeBuilder pattern(String row) {
        if (!rows.isEmpty() && row.length() != rows.get(0).length()) throw new IllegalArgumentException("Pattern must be the same width on every line!");
        rows.add(row);
        return this;
    }

    public ShapedRecipeBuilder define(Character symbol, TagKey<Item> tag) { return define(symbol, Ingredient.of(tag)); }
    public ShapedRecipeBuilder define(Character symbol, ItemLike item) { return define(symbol, Ingredient.of(item)); }
    /**
     * Minecraft rejects the symbol ' ' because it marks empty slots, but this stub accepts it. Its
     * save also skips the game's checks that every symbol is defined and used and that the recipe
     * has at least one unlock criterion.
     */
    public ShapedRecipeBuilder define(Character symbol, Ingredient ingredient) {
        if (key.putIfAbsent(symbol, ingredient) != null) throw new IllegalArgumentException("Symbol '" + symbol + "' is already defined!");
        return this;
    }

    public ShapedRecipeBuilder unlockedBy(String name, Criterion<?> criterion) { criteria.put(name, criterion); return this; }

    /** The crafting_shaped file: its crafting book tab, key, pattern and result. */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", "minecraft:crafting_shaped");
        json.addProperty("category", switch (category) { case TOOLS -> "equipment"; });
        JsonObject keys = new JsonObject();
        key.forEach((symbol, ingredient) -> keys.add(String.valueOf(symbol), ingredient.toJson()));
        json.add("key", keys);
        JsonArray pattern = new JsonArray();
        rows.forEach(pattern::add);
        json.add("pattern", pattern);
        JsonObject out = new JsonObject();
        out.addProperty("id", BuiltInRegistries.ITEM.getKey(result).toString());
        out.addProperty("count", count);
        json.add("result", out);
        return json;
    }

    /** Saves under the result item's id. */
    public void save(RecipeOutput output) { output.accept(BuiltInRegistries.ITEM.getKey(result), this); }
}
