/*
 * Wraps one vial stack as a single-tank fluid handler that reads contents through PortalVialItem's
 * static helpers and writes by swapping in the stack returned by PortalVialItem.withContents.
 * Since an executed fill or drain can turn the stack into a different vial item, callers see the
 * result only through getContainer afterwards.
 */
package com.stone.createinterdimensional.content.vial;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

/**
 * The vial seen as a single tank that accepts only portal fluids, one kind at a time.
 */
public class VialFluidHandler implements IFluidHandlerItem {

    /**
     * Replaced rather than edited on each executed fill or drain; the new stack may be another
     * item, such as the empty vial after a full drain.
     */
    private ItemStack container;

    public VialFluidHandler(ItemStack container) {
        this.container = container;
    }

    @Override
    public ItemStack getContainer() {
        return container;
    }

    @Override
    public int getTanks() {
        return 1;
    }

    @Override
    public FluidStack getFluidInTank(int tank) {
        // Empty for a creative vial, so drain(FluidStack) never matches one and only drain(int)
        // takes from it.
        return PortalVialItem.getFluidStack(container);
    }

    @Override
    public int getTankCapacity(int tank) {
        return ModConfigs.vialCapacity();
    }

    @Override
    public boolean isFluidValid(int tank, FluidStack stack) {
        return PortalFluid.of(stack.getFluid()) != null;
    }

    @Override
    public int fill(FluidStack resource, FluidAction action) {
        if (resource.isEmpty()) {
            return 0;
        }

        PortalFluid incoming = PortalFluid.of(resource.getFluid());
        if (incoming == null) {
            return 0;
        }

        PortalFluid current = PortalVialItem.getPortalFluid(container);
        // A vial holds one kind at a time, so a different portal fluid is refused even if there is
        // room.
        if (current != null && current != incoming) {
            return 0;
        }

        // A creative vial reports Integer.MAX_VALUE here, so capacity minus stored is negative and
        // nothing fills. Example: capacity 1000, stored 250, offered 1000 gives filled 750.
        int stored = PortalVialItem.getAmount(container);
        int filled = Math.min(ModConfigs.vialCapacity() - stored, resource.getAmount());
        if (filled <= 0) {
            return 0;
        }

        if (action.execute()) {
            container = PortalVialItem.withContents(container, incoming, stored + filled);
        }
        return filled;
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        FluidStack stored = getFluidInTank(0);
        if (resource.isEmpty() || !FluidStack.isSameFluidSameComponents(stored, resource)) {
            return FluidStack.EMPTY;
        }
        return drain(resource.getAmount(), action);
    }

    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        PortalFluid fluid = PortalVialItem.getPortalFluid(container);
        int stored = PortalVialItem.getAmount(container);

        // A creative vial reports an infinite amount and stays unchanged when drained.
        int drained = Math.min(stored, maxDrain);
        if (fluid == null || drained <= 0) {
            return FluidStack.EMPTY;
        }

        if (action.execute()) {
            // When stored minus drained reaches zero, withContents turns the stack into the empty
            // vial.
            container = PortalVialItem.withContents(container, fluid, stored - drained);
        }
        return new FluidStack(fluid.fluid(), drained);
    }
}
