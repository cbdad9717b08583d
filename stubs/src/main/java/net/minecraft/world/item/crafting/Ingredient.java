// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** Accepts a stack whose item is one of the listed items or in the listed tags (the stack's components are not compared). */
public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of(), List.of());
    private final List<ItemStack> stacks;
    private final List<TagKey<Item>> tags;

    private Ingredient(List<ItemStack> stacks, List<TagKey<Item>> tags) { this.stacks = stacks; this.tags = tags; }

    public static Ingredient of() { return EMPTY; }
    public static Ingredient of(ItemLike... items) { return of(Arrays.stream(items).map(ItemStack::new)); }
    public static Ingredient of(ItemStack... stacks) { return of(Arrays.stream(stacks)); }
    public static Ingredient of(Stream<ItemStack> stacks) {
        List<ItemStack> list = stacks.filter(s -> !s.isEmpty()).toList();
        return list.isEmpty() ? EMPTY : new Ingredient(list, List.of());
    }
    public static Ingredient of(TagKey<Item> tag) { return new Ingredient(List.of(), List.of(tag)); }

    /** The listed stacks, and one stack of each item now in the listed tags. */
    public ItemStack[] getItems() {
        // Rebuilt on every call here, so it follows tag changes; the game builds this array once
        // and keeps it.
        List<ItemStack> out = new ArrayList<>(stacks);
        for (TagKey<Item> tag : tags) for (Holder<Item> h : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) out.add(new ItemStack(h));
        return out.toArray(ItemStack[]::new);
    }
    @Override public boolean test(@Nullable ItemStack stack) {
        if (stack == null) return false;
        if (isEmpty()) return stack.isEmpty();
        for (ItemStack s : stacks) if (stack.is(s.getItem())) return true;
        for (TagKey<Item> tag : tags) if (stack.is(tag)) return true;
        return false;
    }
    public boolean isEmpty() { return this == EMPTY || stacks.isEmpty() && tags.isEmpty(); }
    /** As a recipe file names it: {"item": id} or {"tag": id}, an array of them for more than one. */
    public JsonElement toJson() {
        JsonArray all = new JsonArray();
        for (ItemStack s : stacks) all.add(entry("item", BuiltInRegistries.ITEM.getKey(s.getItem()).toString()));
        for (TagKey<Item> tag : tags) all.add(entry("tag", tag.location().toString()));
        return all.size() == 1 ? all.get(0) : all;
    }

    private static JsonObject entry(String key, String id) {
        JsonObject json = new JsonObject();
        json.addProperty(key, id);
        return json;
    }

    @Override public String toString() { return "Ingredient" + stacks + tags; }
}
