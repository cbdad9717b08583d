// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.api.connectivity;

import com.simibubi.create.foundation.blockEntity.IMultiBlockEntityContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.IFluidTank;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;

/**
 * Joins neighbouring multiblock parts of one type into blocks of a square cross-section
 * (width x width) stretched along the main connection axis, run by the part at the lowest corner.
 */
public class ConnectivityHandler {

    public static <T extends BlockEntity & IMultiBlockEntityContainer> void formMulti(T be) {
        List<T> frontier = new ArrayList<>();
        frontier.add(be);
        formMulti(be.getType(), be.getLevel(), new SearchCache<>(), frontier);
    }

    /** Breaks the multiblock the part belongs to into single parts, sharing out its fluid. */
    public static <T extends BlockEntity & IMultiBlockEntityContainer> void splitMulti(T be) {
        splitMultiAndInvalidate(be, null, false);
    }

    public static <T extends BlockEntity & IMultiBlockEntityContainer> boolean isConnected(BlockGetter level, BlockPos pos, BlockPos other) {
        T a = partAt(null, level, pos), b = partAt(null, level, other);
        return a != null && b != null && a.getController().equals(b.getController());
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public static <T extends BlockEntity & IMultiBlockEntityContainer> T partAt(@Nullable BlockEntityType<?> type, BlockGetter level, BlockPos pos) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be != null && (type == null || be.getType() == type) && !be.isRemoved() && be instanceof IMultiBlockEntityContainer)
            return (T) be;
        return null;
    }

    private record Candidate<T>(int amount, T be) {}

    private static <T extends BlockEntity & IMultiBlockEntityContainer> void formMulti(BlockEntityType<?> type, BlockGetter level,
            SearchCache<T> cache, List<T> frontier) {
        PriorityQueue<Candidate<T>> creationQueue = new PriorityQueue<>((a, b) -> b.amount() - a.amount());
        Set<BlockPos> visited = new HashSet<>();
        Direction.Axis mainAxis = frontier.get(0).getMainConnectionAxis();
        int maxWidth = frontier.get(0).getMaxWidth();
        // Parts are searched towards the lowest corner, at most one multiblock width beyond the frontier
        // across the main axis and without limit along it.
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        for (T be : frontier) {
            BlockPos p = be.getBlockPos();
            minX = Math.min(p.getX(), minX); minY = Math.min(p.getY(), minY); minZ = Math.min(p.getZ(), minZ);
        }
        minX = mainAxis == Direction.Axis.X ? Integer.MIN_VALUE : minX - maxWidth;
        minY = mainAxis == Direction.Axis.Y ? Integer.MIN_VALUE : minY - maxWidth;
        minZ = mainAxis == Direction.Axis.Z ? Integer.MIN_VALUE : minZ - maxWidth;

        while (!frontier.isEmpty()) {
            T part = frontier.remove(0);
            BlockPos partPos = part.getBlockPos();
            if (!visited.add(partPos)) continue;
            int amount = tryToFormNewMulti(part, cache, true);
            if (amount > 1) creationQueue.add(new Candidate<>(amount, part));
            for (Direction.Axis axis : Direction.Axis.values()) {
                BlockPos next = offset(partPos, axis, -1, 0, 0);
                if (next.getX() <= minX || next.getY() <= minY || next.getZ() <= minZ || visited.contains(next)) continue;
                T nextBe = partAt(type, level, next);
                if (nextBe != null) frontier.add(nextBe);
            }
        }
        visited.clear();
        while (!creationQueue.isEmpty()) {
            T toCreate = creationQueue.poll().be();
            if (visited.add(toCreate.getBlockPos())) tryToFormNewMulti(toCreate, cache, false);
        }
    }

    private static <T extends BlockEntity & IMultiBlockEntityContainer> int tryToFormNewMulti(T be, SearchCache<T> cache, boolean simulate) {
        if (!be.isController()) return 0;
        int bestWidth = 1, bestAmount = -1;
        for (int w = 1; w <= be.getMaxWidth(); w++) {
            int amount = tryToFormNewMultiOfWidth(be, w, cache, true);
            if (amount < bestAmount) continue;
            bestWidth = w;
            bestAmount = amount;
        }
        if (!simulate) {
            if (be.getWidth() == bestWidth && bestWidth * bestWidth * be.getHeight() == bestAmount) return bestAmount;
            splitMultiAndInvalidate(be, cache, false);
            if (be instanceof IMultiBlockEntityContainer.Fluid f && f.hasTank()) f.setTankSize(0, bestAmount);
            tryToFormNewMultiOfWidth(be, bestWidth, cache, false);
            be.preventConnectivityUpdate();
            be.setWidth(bestWidth);
            be.setHeight(bestAmount / bestWidth / bestWidth);
            be.notifyMultiUpdated();
        }
        return bestAmount;
    }

    private static BlockPos offset(BlockPos origin, Direction.Axis axis, int along, int a, int b) {
        return switch (axis) {
            case X -> origin.offset(along, a, b);
            case Y -> origin.offset(a, along, b);
            case Z -> origin.offset(a, b, along);
        };
    }

    private static int coord(BlockPos p, Direction.Axis axis) {
        return switch (axis) { case X -> p.getX(); case Y -> p.getY(); case Z -> p.getZ(); };
    }

    private static <T extends BlockEntity & IMultiBlockEntityContainer> int tryToFormNewMultiOfWidth(T be, int width,
            SearchCache<T> cache, boolean simulate) {
        int amount = 0, height = 0;
        BlockEntityType<?> type = be.getType();
        BlockGetter level = be.getLevel();
        if (level == null) return 0;
        BlockPos origin = be.getBlockPos();
        IFluidTank beTank = be instanceof IMultiBlockEntityContainer.Fluid f && f.hasTank() ? f.getTank(0) : null;
        FluidStack fluid = beTank == null ? FluidStack.EMPTY : beTank.getFluid();
        Direction.Axis axis = be.getMainConnectionAxis();

        Search:
        for (int along = 0; along < be.getMaxLength(axis, width); along++) {
            for (int a = 0; a < width; a++) {
                for (int b = 0; b < width; b++) {
                    Optional<T> part = cache.getOrCache(type, level, offset(origin, axis, along, a, b));
                    if (part.isEmpty()) break Search;
                    T controller = part.get();
                    int otherWidth = controller.getWidth();
                    if (otherWidth > width) break Search;
                    if (otherWidth == width && controller.getHeight() == be.getMaxLength(axis, width)) break Search;
                    if (axis != controller.getMainConnectionAxis()) break Search;
                    BlockPos con = controller.getBlockPos();
                    if (!con.equals(origin)) {
                        // The other multiblock must lie wholly inside this one's cross-section.
                        for (Direction.Axis across : Direction.Axis.values()) {
                            if (across == axis) continue;
                            int c = coord(con, across), o = coord(origin, across);
                            if (c < o || c + otherWidth > o + width) break Search;
                        }
                    }
                    if (controller instanceof IMultiBlockEntityContainer.Fluid f && f.hasTank()) {
                        FluidStack other = f.getFluid(0);
                        if (!fluid.isEmpty() && !other.isEmpty() && !FluidStack.isSameFluidSameComponents(fluid, other)) break Search;
                    }
                }
            }
            amount += width * width;
            height++;
        }
        if (simulate) return amount;

        Object extraData = be.getExtraData();
        for (int along = 0; along < height; along++) {
            for (int a = 0; a < width; a++) {
                for (int b = 0; b < width; b++) {
                    BlockPos pos = offset(origin, axis, along, a, b);
                    T part = partAt(type, level, pos);
                    if (part == null || part == be) continue;
                    extraData = be.modifyExtraData(extraData);
                    if (part instanceof IMultiBlockEntityContainer.Fluid f && f.hasTank()) {
                        IFluidTank tankAt = f.getTank(0);
                        FluidStack fluidAt = tankAt.getFluid();
                        if (!fluidAt.isEmpty() && beTank != null) beTank.fill(fluidAt.copy(), FluidAction.EXECUTE);
                        tankAt.drain(tankAt.getFluidAmount(), FluidAction.EXECUTE);
                    }
                    splitMultiAndInvalidate(part, cache, false);
                    part.setController(origin);
                    part.preventConnectivityUpdate();
                    cache.put(pos, be);
                    part.setHeight(height);
                    part.setWidth(width);
                    part.notifyMultiUpdated();
                }
            }
        }
        be.setExtraData(extraData);
        be.notifyMultiUpdated();
        return amount;
    }

    private static <T extends BlockEntity & IMultiBlockEntityContainer> void splitMultiAndInvalidate(T be,
            @Nullable SearchCache<T> cache, boolean tryReconnect) {
        T controllerBE = be.getControllerBE();
        if (controllerBE != null) be = controllerBE;
        int height = be.getHeight(), width = be.getWidth();
        if (width == 1 && height == 1) return;
        BlockGetter level = be.getLevel();
        if (level == null) return;
        BlockPos origin = be.getBlockPos();
        Direction.Axis axis = be.getMainConnectionAxis();
        List<T> frontier = new ArrayList<>();

        // The controller keeps one block's worth of fluid (none if it is being removed); the rest is
        // shared out over the other parts, one block's worth each.
        FluidStack toDistribute = FluidStack.EMPTY;
        int perBlock = 0;
        if (be instanceof IMultiBlockEntityContainer.Fluid f && f.hasTank()) {
            toDistribute = f.getFluid(0).copy();
            perBlock = f.getTankSize(0);
            if (!toDistribute.isEmpty() && !be.isRemoved()) toDistribute.shrink(perBlock);
            f.setTankSize(0, 1);
        }
        for (int along = 0; along < height; along++) {
            for (int a = 0; a < width; a++) {
                for (int b = 0; b < width; b++) {
                    BlockPos pos = offset(origin, axis, along, a, b);
                    T partAt = partAt(be.getType(), level, pos);
                    if (partAt == null || !partAt.getController().equals(origin)) continue;
                    T controllerAt = partAt.getControllerBE();
                    partAt.setExtraData(controllerAt == null ? null : controllerAt.getExtraData());
                    partAt.removeController(true);
                    if (!toDistribute.isEmpty() && partAt != be
                            && partAt instanceof IMultiBlockEntityContainer.Fluid f && f.getTank(0) != null) {
                        FluidStack copy = toDistribute.copy();
                        int split = Math.min(perBlock, toDistribute.getAmount());
                        copy.setAmount(split);
                        toDistribute.shrink(split);
                        f.getTank(0).fill(copy, FluidAction.EXECUTE);
                    }
                    if (tryReconnect) {
                        frontier.add(partAt);
                        partAt.preventConnectivityUpdate();
                    }
                    if (cache != null) cache.put(pos, partAt);
                }
            }
        }
        if (tryReconnect && !frontier.isEmpty()) formMulti(be.getType(), level, cache == null ? new SearchCache<>() : cache, frontier);
    }

    /** Positions already looked at, mapped to the controller of the part there (empty: no part). */
    private static class SearchCache<T extends BlockEntity & IMultiBlockEntityContainer> {
        private final Map<BlockPos, Optional<T>> controllers = new HashMap<>();

        void put(BlockPos pos, T be) { controllers.put(pos, Optional.of(be)); }

        Optional<T> getOrCache(BlockEntityType<?> type, BlockGetter level, BlockPos pos) {
            Optional<T> known = controllers.get(pos);
            if (known != null) return known;
            T part = partAt(type, level, pos);
            T controller = part == null ? null : ConnectivityHandler.<T>partAt(type, level, part.getController());
            Optional<T> result = Optional.ofNullable(controller);
            controllers.put(pos, result);
            return result;
        }
    }
}
