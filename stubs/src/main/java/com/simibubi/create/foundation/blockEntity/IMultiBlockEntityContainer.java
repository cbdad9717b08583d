// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.foundation.blockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.IFluidTank;

/** A block entity that joins others of its type into one multiblock run by a controller. */
public interface IMultiBlockEntityContainer {
    BlockPos getController();
    @Nullable <T extends BlockEntity & IMultiBlockEntityContainer> T getControllerBE();
    boolean isController();
    void setController(BlockPos pos);
    void removeController(boolean keepContents);
    BlockPos getLastKnownPos();
    void preventConnectivityUpdate();
    void notifyMultiUpdated();

    default void setExtraData(@Nullable Object data) {}
    @Nullable default Object getExtraData() { return null; }
    default Object modifyExtraData(Object data) { return data; }

    Direction.Axis getMainConnectionAxis();
    int getMaxLength(Direction.Axis longAxis, int width);
    int getMaxWidth();
    int getHeight();
    void setHeight(int height);
    int getWidth();
    void setWidth(int width);

    interface Fluid extends IMultiBlockEntityContainer {
        default boolean hasTank() { return false; }
        /** Capacity of one block of the tank. */
        default int getTankSize(int tank) { return 0; }
        /** Resizes the tank to the given number of blocks. */
        default void setTankSize(int tank, int blocks) {}
        @Nullable default IFluidTank getTank(int tank) { return null; }
        default FluidStack getFluid(int tank) { return FluidStack.EMPTY; }
    }
}
