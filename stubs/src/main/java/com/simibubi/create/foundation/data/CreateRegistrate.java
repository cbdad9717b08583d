// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.foundation.data;

import com.simibubi.create.foundation.item.TooltipModifier;
import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.builders.BlockEntityBuilder;

import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.fluids.FluidType;

public class CreateRegistrate extends AbstractRegistrate<CreateRegistrate> {
    @Nullable private Function<Item, TooltipModifier> tooltipModifierFactory;

    protected CreateRegistrate(String modid) { super(modid); }

    public static CreateRegistrate create(String modid) { return new CreateRegistrate(modid); }

    /** Each item registered from now on gets its tooltip modifier from this factory. */
    public CreateRegistrate setTooltipModifierFactory(@Nullable Function<Item, TooltipModifier> factory) {
        tooltipModifierFactory = factory;
        return this;
    }

    @Override protected <R, T extends R> void onEntryRegistered(ResourceKey<? extends Registry<R>> registry, T value) {
        if ((Object) registry == Registries.ITEM && tooltipModifierFactory != null && value instanceof Item item) {
            TooltipModifier modifier = tooltipModifierFactory.apply(item);
            if (modifier != null) TooltipModifier.REGISTRY.register(item, modifier);
        }
    }

    @Override
    public <T extends BlockEntity> CreateBlockEntityBuilder<T, CreateRegistrate> blockEntity(String name, BlockEntityBuilder.BlockEntityFactory<T> factory) {
        return new CreateBlockEntityBuilder<>(this, this, name, factory);
    }

    /**
     * In this stub stillTexture and flowingTexture are ignored and a plain FluidType comes back,
     * while Create gives the fluid type these textures for its still and flowing rendering.
     */
    public static FluidType defaultFluidType(FluidType.Properties properties, ResourceLocation stillTexture, ResourceLocation flowingTexture) {
        return new FluidType(properties);
    }
}
