// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.content.processing.recipe;

import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

/** A recipe result given with a chance. */
public class ProcessingOutput {
    private final ItemStack stack;
    private final float chance;

    public ProcessingOutput(ItemStack stack, float chance) {
        this.stack = stack;
        this.chance = chance;
    }

    public ItemStack getStack() { return stack; }
    public float getChance() { return chance; }

    /** As a recipe file names a result: its item, and its count and chance where they aren't one. */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        if (stack.getCount() != 1) json.addProperty("count", stack.getCount());
        if (chance != 1) json.addProperty("chance", chance);
        return json;
    }

    /** The stack, each item of it kept with the chance; empty when none is kept. */
    public ItemStack rollOutput(RandomSource random) {
        int count = stack.getCount();
        if (chance < 1) for (int i = 0; i < stack.getCount(); i++) if (random.nextFloat() > chance) count--;
        return count > 0 ? stack.copyWithCount(count) : ItemStack.EMPTY;
    }
}
