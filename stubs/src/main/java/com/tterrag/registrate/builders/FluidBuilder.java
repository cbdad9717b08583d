// Stand-in for Registrate 1.3: only what this mod calls; not the real code.
package com.tterrag.registrate.builders;

import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.providers.ProviderType;
import com.tterrag.registrate.providers.RegistrateLangProvider;
import com.tterrag.registrate.util.entry.BlockEntry;
import com.tterrag.registrate.util.entry.FluidEntry;
import com.tterrag.registrate.util.entry.ItemEntry;
import com.tterrag.registrate.util.entry.RegistryEntry;
import com.tterrag.registrate.util.nullness.NonNullConsumer;
import com.tterrag.registrate.util.nullness.NonNullFunction;
import com.tterrag.registrate.util.nullness.NonNullSupplier;

import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * A fluid: its fluid type (under the name), source fluid (the name), flowing fluid ("flowing_" + name, the
 * builder's own entry), and, when asked for, its block (the name) and bucket (name + "_bucket").
 */
public class FluidBuilder<T extends BaseFlowingFluid, P> extends AbstractBuilder<Fluid, T, P, FluidBuilder<T, P>> {
    @FunctionalInterface
    public interface FluidTypeFactory { FluidType create(FluidType.Properties properties, ResourceLocation stillTexture, ResourceLocation flowingTexture); }

    private final String sourceName;
    private final ResourceLocation stillTexture, flowingTexture;
    private final FluidTypeFactory typeFactory;
    private final NonNullFunction<BaseFlowingFluid.Properties, T> fluidFactory;
    private NonNullFunction<BaseFlowingFluid.Properties, ? extends BaseFlowingFluid> sourceFactory = BaseFlowingFluid.Source::new;
    private NonNullConsumer<FluidType.Properties> typeProperties = p -> {};
    private NonNullConsumer<BaseFlowingFluid.Properties> fluidProperties = p -> {};
    private final RegistryEntry<FluidType, FluidType> typeEntry;
    private final RegistryEntry<Fluid, BaseFlowingFluid> sourceEntry;
    @Nullable private BlockEntry<LiquidBlock> blockEntry;
    @Nullable private ItemEntry<BucketItem> bucketEntry;
    @Nullable private BaseFlowingFluid.Properties builtProperties;
    /** Kept for the client; rendering is inert here. */
    @Nullable public NonNullSupplier<Supplier<RenderType>> renderType;

    public FluidBuilder(AbstractRegistrate<?> owner, P parent, String name, ResourceLocation stillTexture, ResourceLocation flowingTexture,
            FluidTypeFactory typeFactory, NonNullFunction<BaseFlowingFluid.Properties, T> fluidFactory) {
        super(owner, parent, "flowing_" + name, Registries.FLUID);
        this.sourceName = name;
        this.stillTexture = stillTexture; this.flowingTexture = flowingTexture;
        this.typeFactory = typeFactory; this.fluidFactory = fluidFactory;
        this.typeEntry = owner.entry(NeoForgeRegistries.FLUID_TYPES.key(), name);
        this.sourceEntry = owner.entry(Registries.FLUID, name);
    }

    public FluidBuilder<T, P> renderType(NonNullSupplier<Supplier<RenderType>> layer) { renderType = layer; return this; }

    public FluidBuilder<T, P> properties(NonNullConsumer<FluidType.Properties> cons) {
        NonNullConsumer<FluidType.Properties> before = typeProperties;
        typeProperties = p -> { before.accept(p); cons.accept(p); };
        return this;
    }

    public FluidBuilder<T, P> fluidProperties(NonNullConsumer<BaseFlowingFluid.Properties> cons) {
        NonNullConsumer<BaseFlowingFluid.Properties> before = fluidProperties;
        fluidProperties = p -> { before.accept(p); cons.accept(p); };
        return this;
    }

    public FluidBuilder<T, P> source(NonNullFunction<BaseFlowingFluid.Properties, ? extends BaseFlowingFluid> factory) {
        sourceFactory = factory;
        return this;
    }

    public BlockBuilder<LiquidBlock, FluidBuilder<T, P>> block() {
        BlockBuilder<LiquidBlock, FluidBuilder<T, P>> b = owner.block(this, sourceName, p -> new LiquidBlock(sourceEntry.get(), p))
                .initialProperties(() -> Blocks.WATER)
                // A placed fluid is drawn by the game from its textures: its model only names the still one for particles.
                .blockstate((ctx, prov) -> prov.simpleBlock(ctx.get(), prov.models().getBuilder(sourceName).texture("particle", stillTexture)));
        // A placed fluid drops nothing.
        b.setData(ProviderType.LOOT, (ctx, prov) -> {});
        blockEntry = (BlockEntry<LiquidBlock>) b.getEntry();
        return b;
    }

    public ItemBuilder<BucketItem, FluidBuilder<T, P>> bucket() {
        // This stub only sets the stack size to 1; Registrate's bucket builder also sets an empty
        // bucket as the crafting remainder.
        ItemBuilder<BucketItem, FluidBuilder<T, P>> b = owner.item(this, sourceName + "_bucket", p -> new BucketItem(sourceEntry.get(), p.stacksTo(1)));
        bucketEntry = (ItemEntry<BucketItem>) b.getEntry();
        return b;
    }

    /** The properties the source and flowing fluids share, made once. */
    private BaseFlowingFluid.Properties fluidProperties() {
        if (builtProperties == null) {
            BaseFlowingFluid.Properties p = new BaseFlowingFluid.Properties(typeEntry, sourceEntry, getEntry());
            if (blockEntry != null) p.block(blockEntry);
            if (bucketEntry != null) p.bucket(bucketEntry);
            fluidProperties.accept(p);
            builtProperties = p;
        }
        return builtProperties;
    }

    private String descriptionId() { return "fluid." + owner.getModid() + "." + sourceName; }

    @Override protected T createEntry() { return fluidFactory.apply(fluidProperties()); }
    @Override protected RegistryEntry<Fluid, T> createEntryWrapper(ResourceKey<Fluid> key) { return new FluidEntry<>(owner, key); }

    @Override public FluidEntry<T> register() {
        if (registered) return (FluidEntry<T>) getEntry();
        owner.addRegistration(NeoForgeRegistries.FLUID_TYPES.key(), typeEntry.getId(), () -> {
            FluidType.Properties p = FluidType.Properties.create().descriptionId(descriptionId());
            typeProperties.accept(p);
            return typeFactory.create(p, stillTexture, flowingTexture);
        }, List.of());
        owner.addRegistration(Registries.FLUID, sourceEntry.getId(), () -> sourceFactory.apply(fluidProperties()), List.of());
        owner.addClientExtension(event -> event.registerFluidType(new IClientFluidTypeExtensions() {
            @Override public ResourceLocation getStillTexture() { return stillTexture; }
            @Override public ResourceLocation getFlowingTexture() { return flowingTexture; }
        }, typeEntry.get()));
        owner.addRawLang(descriptionId(), RegistrateLangProvider.toEnglishName(sourceName));
        return (FluidEntry<T>) super.register();
    }
}
