// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Only eleven of the game's block tags are declared in this stub; the game's class declares many
 * more.
 */
public final class BlockTags {
    public static final TagKey<Block> LEAVES = create(ResourceLocation.withDefaultNamespace("leaves"));
    public static final TagKey<Block> SNOW = create(ResourceLocation.withDefaultNamespace("snow"));
    public static final TagKey<Block> SAND = create(ResourceLocation.withDefaultNamespace("sand"));
    public static final TagKey<Block> LOGS = create(ResourceLocation.withDefaultNamespace("logs"));
    public static final TagKey<Block> FIRE = create(ResourceLocation.withDefaultNamespace("fire"));
    public static final TagKey<Block> DIRT = create(ResourceLocation.withDefaultNamespace("dirt"));
    public static final TagKey<Block> TERRACOTTA = create(ResourceLocation.withDefaultNamespace("terracotta"));
    public static final TagKey<Block> ICE = create(ResourceLocation.withDefaultNamespace("ice"));
    public static final TagKey<Block> BASE_STONE_OVERWORLD = create(ResourceLocation.withDefaultNamespace("base_stone_overworld"));
    public static final TagKey<Block> BASE_STONE_NETHER = create(ResourceLocation.withDefaultNamespace("base_stone_nether"));
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = create(ResourceLocation.withDefaultNamespace("mineable/pickaxe"));

    private BlockTags() {}
    public static TagKey<Block> create(ResourceLocation id) { return TagKey.create(Registries.BLOCK, id); }
}
