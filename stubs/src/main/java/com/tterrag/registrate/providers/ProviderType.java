// Stand-in for Registrate 1.3: only what this mod calls; not the real code.
package com.tterrag.registrate.providers;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** A kind of data provider that data generators are kept under. */
public final class ProviderType<T extends RegistrateProvider> {
    public static final ProviderType<RegistrateLangProvider> LANG = new ProviderType<>("lang");
    public static final ProviderType<RegistrateBlockstateProvider> BLOCKSTATE = new ProviderType<>("blockstate");
    public static final ProviderType<RegistrateItemModelProvider> ITEM_MODEL = new ProviderType<>("item_model");
    public static final ProviderType<RegistrateLootTableProvider> LOOT = new ProviderType<>("loot");
    public static final ProviderType<RegistrateTagsProvider.IntrinsicImpl<Block>> BLOCK_TAGS = new ProviderType<>("block_tags");
    public static final ProviderType<RegistrateTagsProvider.IntrinsicImpl<Item>> ITEM_TAGS = new ProviderType<>("item_tags");

    private final String name;

    private ProviderType(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
