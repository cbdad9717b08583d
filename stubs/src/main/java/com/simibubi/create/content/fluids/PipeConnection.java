// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.content.fluids;

import java.util.Optional;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.fluids.FluidStack;

/** One side of a fluid pipe: the pressure on it (inbound, outward) and the flow through it. */
public class PipeConnection {
    public final Direction side;
    private Couple<Float> pressure = Couple.create(0f, 0f);
    private Optional<Flow> flow = Optional.empty();

    public PipeConnection(Direction side) { this.side = side; }

    public Couple<Float> getPressure() { return pressure; }

    public void addPressure(boolean inbound, float value) {
        pressure = inbound ? Couple.create(pressure.getFirst() + value, pressure.getSecond())
                : Couple.create(pressure.getFirst(), pressure.getSecond() + value);
    }

    public boolean hasFlow() { return flow.isPresent(); }

    public Optional<Flow> getFlow() { return flow; }

    /** Sets (or clears, with null) the fluid moving through this side. */
    public void setFlow(Flow flow) { this.flow = Optional.ofNullable(flow); }

    /** The fluid this side pushes out of the pipe, once its flow has arrived. */
    public FluidStack provideOutboundFlow() {
        if (flow.isEmpty()) return FluidStack.EMPTY;
        Flow f = flow.get();
        return !f.complete || f.inbound ? FluidStack.EMPTY : f.fluid;
    }

    public static class Flow {
        public boolean complete;
        public boolean inbound;
        public FluidStack fluid;

        public Flow(boolean inbound, FluidStack fluid) {
            this.inbound = inbound;
            this.fluid = fluid;
        }
    }
}
