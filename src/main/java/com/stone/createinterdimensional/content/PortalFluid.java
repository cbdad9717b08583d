package com.stone.createinterdimensional.content;

import com.stone.createinterdimensional.content.vial.PortalVialItem;
import com.stone.createinterdimensional.registry.ModFluids;
import com.stone.createinterdimensional.registry.ModItems;
import com.stone.createinterdimensional.registry.ModLang;
import com.tterrag.registrate.util.entry.FluidEntry;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;

/**
 * The portal fluid types, each with its fluid, vial item, {@link #color() colour}, whether it
 * {@link #canCrossDimensions() crosses dimensions} and whether it is the creative one.
 */
public enum PortalFluid {
    /** Stays within its own dimension. */
    INTRADIMENSIONAL(
            () -> ModFluids.INTRADIMENSIONAL_PORTAL_FLUID,
            () -> ModItems.INTRADIMENSIONAL_PORTAL_VIAL.get(),
            0x2F6EFF,
            false, false),
    /** Crosses dimensions. */
    INTERDIMENSIONAL(
            () -> ModFluids.INTERDIMENSIONAL_PORTAL_FLUID,
            () -> ModItems.INTERDIMENSIONAL_PORTAL_VIAL.get(),
            0x3CE65A,
            true, false),
    /** Crosses dimensions; the creative variant. */
    CREATIVE(
            () -> ModFluids.CREATIVE_PORTAL_FLUID,
            () -> ModItems.CREATIVE_PORTAL_VIAL.get(),
            0xB45CFF,
            true, true);

    /**
     * Suppliers defer the registry lookups until first use, since enum constants are created
     * before the fluids and items are registered.
     */
    private final Supplier<FluidEntry<BaseFlowingFluid.Flowing>> fluid;
    private final Supplier<PortalVialItem> vial;
    private final int color;
    private final boolean crossDimension;
    private final boolean creative;

    /**
     * The two flags are independent, but only CREATIVE sets creative, and it also crosses
     * dimensions.
     */
    PortalFluid(Supplier<FluidEntry<BaseFlowingFluid.Flowing>> fluid, Supplier<PortalVialItem> vial, int color, boolean crossDimension, boolean creative) {
        this.fluid = fluid;
        this.vial = vial;
        this.color = color;
        this.crossDimension = crossDimension;
        this.creative = creative;
    }

    public Fluid fluid() {
        // Always the source fluid, never the flowing one; matching in isPortalFluid and of
        // compares against this source.
        return fluid.get().get().getSource();
    }

    public PortalVialItem vial() {
        return vial.get();
    }

    /** Portal colour (rgb). */
    public int color() {
        return color;
    }

    /** True when this fluid crosses to another dimension, false when it stays within its own. */
    public boolean canCrossDimensions() {
        return crossDimension;
    }

    /** True for the creative portal fluid. */
    public boolean isCreative() {
        return creative;
    }

    /** True for the intradimensional fluid. */
    public boolean isBlue() {
        // True only for INTRADIMENSIONAL, the constant whose colour is 0x2F6EFF.
        return this == INTRADIMENSIONAL;
    }

    /** Display name: the creative one uses its own lang entry, the others their fluid type's name. */
    public MutableComponent displayName() {
        return creative ? ModLang.CREATIVE_CONTENTS.get() : Component.translatable(fluid().getFluidType().getDescriptionId());
    }

    /**
     * Counts CREATIVE as a portal fluid, unlike of, which skips it.
     */
    public static boolean isPortalFluid(Fluid fluid) {
        for (PortalFluid pf : values())
            if (fluid.isSame(pf.fluid()))
                return true;
        return false;
    }

    /** The non-creative portal fluid kind matching this fluid, or null. */
    @Nullable
    public static PortalFluid of(Fluid fluid) {
        // Returns null for the creative fluid and for any fluid that is not a portal fluid, so
        // callers cannot tell those two cases apart.
        for (PortalFluid pf : values())
            if (!pf.creative && fluid.isSame(pf.fluid()))
                return pf;
        return null;
    }

}
