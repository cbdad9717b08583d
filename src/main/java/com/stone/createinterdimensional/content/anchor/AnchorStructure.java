package com.stone.createinterdimensional.content.anchor;

import com.stone.createinterdimensional.content.PortalFluid;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/**
 * Structure scanning and queries for the anchor: tanks connected to the controller's three
 * ports, nav units next to the controller or any of those tanks, and change notification.
 */
public final class AnchorStructure {

    /** Upper bound on the number of blocks a single walk visits. */
    public static final int MAX_TANK_BLOCKS = 4096;

    private AnchorStructure() {
    }

    /** The three controller faces tanks may connect through: both sides and the back. */
    public static List<Direction> ports(Direction facing) {
        return List.of(facing.getClockWise(), facing.getCounterClockWise(), facing.getOpposite());
    }

    /**
     * Builds a status snapshot of the anchor. Fluid totals are counted once per tank group, keyed
     * by the group controller's position, so a 3x3x2 group reached through eighteen blocks adds
     * its capacity only once.
     */
    public static AnchorStatus scan(Level level, BlockPos controller, Direction facing) {
        Set<BlockPos> tanks = connectedTanks(level, controller, facing);

        Set<BlockPos> groups = new HashSet<>();
        int capacity = 0;
        int stored = 0;
        Set<PortalFluid> fluids = new HashSet<>();
        for (BlockPos p : tanks) {
            if (!(level.getBlockEntity(p) instanceof AnchorTankBlockEntity tank)) continue;
            AnchorTankBlockEntity controllerBe = tank.getControllerBE();
            // A tank whose controller block entity cannot be found adds to the tank count but to
            // neither the group count nor the fluid totals.
            if (controllerBe != null && groups.add(controllerBe.getBlockPos())) {
                FluidTank inv = controllerBe.groupTank();
                capacity += inv.getCapacity();
                stored += inv.getFluidAmount();
                PortalFluid fluid = fluidOf(inv.getFluid());
                if (fluid != null) fluids.add(fluid);
            }
        }

        // Nav candidate = any unit adjacent to the controller or any tank.
        Set<BlockPos> navs = new java.util.LinkedHashSet<>();
        // Navs are collected in a linked set so a unit touching both the controller and a tank
        // counts once, and the single nav that is reported is the first one found.
        findNavs(level, controller, navs);
        for (BlockPos p : tanks) findNavs(level, p, navs);

        List<AnchorStatus.Issue> issues = new ArrayList<>();
        if (tanks.isEmpty()) issues.add(AnchorStatus.Issue.NO_TANKS);
        if (navs.isEmpty()) issues.add(AnchorStatus.Issue.NO_NAV);
        else if (navs.size() > 1) issues.add(AnchorStatus.Issue.MULTIPLE_NAV);
        if (fluids.size() > 1) issues.add(AnchorStatus.Issue.MIXED_FLUIDS);

        // The fluid is stored as its enum ordinal, with -1 for no fluid or mixed fluids, so
        // reordering PortalFluid changes the value this reports.
        int fluid = fluids.size() == 1 ? fluids.iterator().next().ordinal() : -1;
        BlockPos nav = navs.size() == 1 ? navs.iterator().next() : null;
        return new AnchorStatus(navs.size() == 1, List.copyOf(issues),
                tanks.size(), groups.size(), capacity, stored, fluid, nav);
    }

    /** Distinct controller BEs of the tank groups connected through the anchor's three ports. */
    public static List<AnchorTankBlockEntity> groups(Level level, BlockPos controller,
                                                     Direction facing) {
        Set<BlockPos> seen = new HashSet<>();
        List<AnchorTankBlockEntity> groups = new ArrayList<>();
        // Groups are returned in walk order, starting from the port tanks, with each controller
        // appearing once.
        for (BlockPos p : connectedTanks(level, controller, facing)) {
            if (!(level.getBlockEntity(p) instanceof AnchorTankBlockEntity tank)) continue;
            AnchorTankBlockEntity controllerBe = tank.getControllerBE();
            if (controllerBe != null && seen.add(controllerBe.getBlockPos())) {
                groups.add(controllerBe);
            }
        }
        return groups;
    }

    /**
     * Flood-fill the tank blocks reachable from the anchor's three ports, through
     * face-adjacent connectivity alone. Capped at {@link #MAX_TANK_BLOCKS}.
     */
    public static Set<BlockPos> connectedTanks(Level level, BlockPos controller,
                                               Direction facing) {
        Set<BlockPos> tanks = new java.util.LinkedHashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        for (Direction port : ports(facing)) {
            BlockPos p = controller.relative(port);
            // Each port neighbour is seeded only once, so a tank touching two ports is not queued
            // twice.
            if (isTank(level, p) && tanks.add(p)) queue.add(p);
        }
        // The cap stops adding new blocks, but the last block polled still adds all its
        // neighbours, so the result can exceed MAX_TANK_BLOCKS by up to five.
        while (!queue.isEmpty() && tanks.size() < MAX_TANK_BLOCKS) {
            BlockPos p = queue.poll();
            for (Direction d : Direction.values()) {
                BlockPos n = p.relative(d);
                if (!tanks.contains(n) && isTank(level, n) && tanks.add(n)) queue.add(n);
            }
        }
        return tanks;
    }

    /**
     * Invalidate every anchor controller whose tanks reach {@code pos} — a tank changed or a
     * nav placed/removed. Walks through tank blocks only.
     */
    public static void notifyChanged(Level level, BlockPos pos) {
        // Structure invalidation is server-only; client controllers are updated through synced
        // data.
        if (level.isClientSide) return;

        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        // The start block is marked seen but is never itself checked for being a controller; only
        // its neighbours are checked.
        seen.add(pos);
        queue.add(pos);
        while (!queue.isEmpty() && seen.size() < MAX_TANK_BLOCKS) {
            BlockPos p = queue.poll();
            for (Direction d : Direction.values()) {
                BlockPos n = p.relative(d);
                // Unloaded neighbours are skipped, so the walk never forces chunk loading and
                // controllers beyond unloaded chunks are not marked.
                if (!level.isLoaded(n) || !seen.add(n)) continue;
                if (level.getBlockEntity(n) instanceof AnchorControllerBlockEntity controller) {
                    controller.markStructureDirty();
                } else if (isTank(level, n)) {
                    queue.add(n);
                }
            }
        }
    }

    /** Which portal fluid a stack holds, or null for empty/foreign liquids. */
    @Nullable
    public static PortalFluid fluidOf(FluidStack stack) {
        if (stack.isEmpty()) return null;
        for (PortalFluid pf : PortalFluid.values()) {
            if (stack.getFluid().isSame(pf.fluid())) return pf;
        }
        return null;
    }

    /**
     * Adds every nav unit in the six face-adjacent loaded positions around the given block.
     */
    private static void findNavs(Level level, BlockPos around, Set<BlockPos> navs) {
        for (Direction d : Direction.values()) {
            BlockPos n = around.relative(d);
            if (level.isLoaded(n) && level.getBlockState(n).getBlock() instanceof AnchorNavUnitBlock) {
                navs.add(n);
            }
        }
    }

    private static boolean isTank(Level level, BlockPos pos) {
        // The loaded check comes first so a lookup never reaches into an unloaded chunk.
        return level.isLoaded(pos) && level.getBlockState(pos).getBlock() instanceof AnchorTankBlock;
    }
}
