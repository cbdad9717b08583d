// Stand-in for Registrate 1.3: only what this mod calls; not the real code.
package com.tterrag.registrate.builders;

import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.providers.DataGenContext;
import com.tterrag.registrate.providers.ProviderType;
import com.tterrag.registrate.providers.RegistrateBlockstateProvider;
import com.tterrag.registrate.util.entry.BlockEntry;
import com.tterrag.registrate.util.entry.RegistryEntry;
import com.tterrag.registrate.util.nullness.NonNullBiConsumer;
import com.tterrag.registrate.util.nullness.NonNullFunction;
import com.tterrag.registrate.util.nullness.NonNullSupplier;
import com.tterrag.registrate.util.nullness.NonNullUnaryOperator;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class BlockBuilder<T extends Block, P> extends AbstractBuilder<Block, T, P, BlockBuilder<T, P>> {
    private final NonNullFunction<BlockBehaviour.Properties, T> factory;
    private NonNullSupplier<BlockBehaviour.Properties> initialProperties = BlockBehaviour.Properties::of;
    private NonNullFunction<BlockBehaviour.Properties, BlockBehaviour.Properties> properties = p -> p;

    public BlockBuilder(AbstractRegistrate<?> owner, P parent, String name, NonNullFunction<BlockBehaviour.Properties, T> factory) {
        super(owner, parent, name, Registries.BLOCK);
        // Only loot gets a default in this stub; Registrate also gives each block a simple cube
        // block state and model by default.
        this.factory = factory;
        // By default the block drops itself.
        setData(ProviderType.LOOT, (ctx, prov) -> prov.dropSelf(ctx.get()));
    }

    /** Starts from a copy of another block's properties. */
    public BlockBuilder<T, P> initialProperties(NonNullSupplier<? extends Block> block) {
        initialProperties = () -> BlockBehaviour.Properties.ofFullCopy(block.get());
        return this;
    }

    public BlockBuilder<T, P> properties(NonNullUnaryOperator<BlockBehaviour.Properties> func) {
        NonNullFunction<BlockBehaviour.Properties, BlockBehaviour.Properties> before = properties;
        properties = p -> func.apply(before.apply(p));
        return this;
    }

    public BlockBuilder<T, P> blockstate(NonNullBiConsumer<DataGenContext<Block, T>, RegistrateBlockstateProvider> cons) {
        return setData(ProviderType.BLOCKSTATE, cons);
    }

    @SafeVarargs
    public final BlockBuilder<T, P> tag(TagKey<Block>... tags) { return tag(ProviderType.BLOCK_TAGS, tags); }

    /** The block's item, registered under the same name. */
    public ItemBuilder<BlockItem, BlockBuilder<T, P>> item() {
        // The item keeps ItemBuilder's flat generated model, unlike Registrate, which makes a
        // block's item model a child of the block's model.
        return owner.item(this, name, p -> new BlockItem(getEntry().get(), p));
    }

    @Override protected T createEntry() { return factory.apply(properties.apply(initialProperties.get())); }
    @Override protected RegistryEntry<Block, T> createEntryWrapper(ResourceKey<Block> key) { return new BlockEntry<>(owner, key); }
    @Override protected String langKey() { return "block." + owner.getModid() + "." + name; }
    @Override public BlockEntry<T> register() { return (BlockEntry<T>) super.register(); }
}
