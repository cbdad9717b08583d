// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The vanilla items the mod and the stand-ins name, registered under minecraft: ids when this class loads. */
public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item COBBLESTONE = block(Blocks.COBBLESTONE);
    public static final Item GLASS = block(Blocks.GLASS);
    public static final Item TINTED_GLASS = block(Blocks.TINTED_GLASS);
    public static final Item AMETHYST_SHARD = item("amethyst_shard");
    public static final Item BLAZE_POWDER = item("blaze_powder");
    public static final Item DIAMOND = item("diamond");
    public static final Item ENDER_PEARL = register("ender_pearl", new Item(new Item.Properties().stacksTo(16)));
    /**
     * Not fire resistant here, unlike the game's netherite ingot.
     */
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item(new Item.Properties()));
    public static final Item POPPED_CHORUS_FRUIT = item("popped_chorus_fruit");
    public static final Item BUCKET = register("bucket", new Item(new Item.Properties().stacksTo(16)));
    /**
     * Both filled buckets are plain items here; in the game each is a BucketItem for its fluid,
     * with the empty bucket as its crafting remainder.
     */
    public static final Item WATER_BUCKET = register("water_bucket", new Item(new Item.Properties().stacksTo(1)));
    public static final Item LAVA_BUCKET = register("lava_bucket", new Item(new Item.Properties().stacksTo(1)));
    public static final Item MAP = register("map", new EmptyMapItem(new Item.Properties()));

    private Items() {}

    private static Item item(String id) { return register(id, new Item(new Item.Properties())); }
    private static Item block(Block block) {
        BlockItem item = new BlockItem(block, new Item.Properties());
        item.registerBlocks(Item.BY_BLOCK, item);
        return Registry.register(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK.getKey(block), item);
    }
    private static <T extends Item> T register(String id, T item) { return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item); }
}
