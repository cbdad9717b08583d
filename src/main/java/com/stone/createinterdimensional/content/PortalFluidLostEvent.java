package com.stone.createinterdimensional.content;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Event for a lost portal fluid: the level and position, the entity that caused it (if any) and the fluid.
 */
public class PortalFluidLostEvent extends Event {

    /**
     * All fields are final and set once in the constructor, so this event carries values that
     * cannot be changed after it is posted.
     */
    private final Level level;
    private final BlockPos pos;
    /**
     * Null when no entity caused the loss; getCause returns it as is.
     */
    @Nullable
    private final Entity cause;
    /**
     * The fluid that was lost.
     */
    private final FluidStack fluid;

    public PortalFluidLostEvent(Level level, BlockPos pos, @Nullable Entity cause, FluidStack fluid) {
        this.level = level;
        this.pos = pos;
        this.cause = cause;
        this.fluid = fluid;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    @Nullable
    public Entity getCause() {
        return cause;
    }

    public FluidStack getFluid() {
        return fluid;
    }
}
