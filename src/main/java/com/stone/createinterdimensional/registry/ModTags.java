/*
 * Declares the mod's item and block tag keys, plus a reference to Create's tag for blocks that
 * cannot be relocated. register() adds block-tag data generators that fill the two anchor tags.
 * Those generators only write tag files when data generation runs; in normal play the tags come
 * from the generated files. The anchor-exclude tag lists bedrock, command, structure and portal
 * blocks. The anchor-overwritable tag mostly gathers common terrain through vanilla and NeoForge
 * tags.
 */
package com.stone.createinterdimensional.registry;

import com.stone.createinterdimensional.CreateInterdimensional;
import com.tterrag.registrate.providers.ProviderType;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.Tags;

public class ModTags {

    /** Items that count as a portal gun. */
    public static final TagKey<Item> PORTAL_GUNS =
        TagKey.create(Registries.ITEM, CreateInterdimensional.asResource("portal_guns"));

    /**
     * Blocks excluded from anchoring.
     */
    public static final TagKey<Block> ANCHOR_EXCLUDE =
        TagKey.create(Registries.BLOCK, CreateInterdimensional.asResource("anchor_exclude"));

    /**
     * Blocks an anchor may overwrite.
     */
    public static final TagKey<Block> ANCHOR_OVERWRITABLE =
        TagKey.create(Registries.BLOCK, CreateInterdimensional.asResource("anchor_overwritable"));

    /**
     * Create's tag for blocks that cannot be relocated; included optionally in
     * {@link #ANCHOR_EXCLUDE}.
     */
    public static final TagKey<Block> CREATE_RELOCATION_NOT_SUPPORTED =
        TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("create", "relocation_not_supported"));

    /**
     * The private constructor means the class is never instantiated. It only holds constants and
     * the static register().
     */
    private ModTags() {
    }

    /** Registers the block-tag data generators. */
    public static void register() {
        // The Create tag is added as optional, so the exclude tag still loads when Create's tag is
        // absent. The listed blocks are vanilla blocks such as bedrock, barriers, command and
        // structure blocks, and the portal and gateway blocks.
        CreateInterdimensional.registrate().addDataGenerator(ProviderType.BLOCK_TAGS, prov -> prov
            .addTag(ANCHOR_EXCLUDE)
            .add(
                Blocks.BEDROCK, Blocks.BARRIER, Blocks.COMMAND_BLOCK, Blocks.CHAIN_COMMAND_BLOCK,
                Blocks.REPEATING_COMMAND_BLOCK, Blocks.STRUCTURE_BLOCK, Blocks.JIGSAW,
                Blocks.END_PORTAL, Blocks.END_PORTAL_FRAME, Blocks.END_GATEWAY,
                Blocks.NETHER_PORTAL, Blocks.REINFORCED_DEEPSLATE)
            .addOptionalTag(CREATE_RELOCATION_NOT_SUPPORTED)
        );
        // The overwritable tag is built mostly from nested tags (stone, dirt, sand, logs, leaves,
        // ores and so on), which the game resolves to their member blocks when tags load.
        // Individual blocks that none of those tags cover, such as gravel, obsidian and glowstone,
        // are listed directly.
        CreateInterdimensional.registrate().addDataGenerator(ProviderType.BLOCK_TAGS, prov -> prov
            .addTag(ANCHOR_OVERWRITABLE)
            .addTag(BlockTags.BASE_STONE_OVERWORLD)
            .addTag(BlockTags.BASE_STONE_NETHER)
            .addTag(BlockTags.DIRT)
            .addTag(BlockTags.SAND)
            .addTag(BlockTags.TERRACOTTA)
            .addTag(BlockTags.ICE)
            .addTag(BlockTags.SNOW)
            .addTag(BlockTags.LOGS)
            .addTag(BlockTags.LEAVES)
            .addTag(Tags.Blocks.ORES)
            .add(
                Blocks.GRAVEL, Blocks.MUD, Blocks.CLAY, Blocks.SNOW_BLOCK, Blocks.END_STONE,
                Blocks.NETHERRACK, Blocks.DEEPSLATE, Blocks.COBBLED_DEEPSLATE,
                Blocks.SANDSTONE, Blocks.RED_SANDSTONE,
                Blocks.PACKED_MUD, Blocks.SOUL_SAND, Blocks.SOUL_SOIL,
                Blocks.MAGMA_BLOCK, Blocks.OBSIDIAN, Blocks.GLOWSTONE)
        );
    }
}
