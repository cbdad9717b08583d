/*
 * Checks anchor tanks through their public faces. These are the NeoForge fluid capability from a
 * side and from above, the Create goggle tooltips of tank and controller, breaking the top of a
 * stack, and leaking. The goggles helper turns a block entity's tooltip into stripped strings, so
 * the tests compare plain text line by line.
 */
package com.stone.createinterdimensional.content.anchor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.anchor.AnchorTankBlockEntity.Leak;
import com.stone.createinterdimensional.registry.ModAnchor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.junit.jupiter.api.Test;

import standin.Actions;
import standin.Game;

/** Anchor tanks: filled through pipes from any side, read with goggles, broken off a stack, leaking unless a turning anchor holds them. */
class AnchorTankTest {
    private final Game game = Game.get();

    /**
     * false asks for the tooltip as shown to a player who is not sneaking.
     */
    private static List<String> goggles(Object be) {
        List<Component> lines = new ArrayList<>();
        ((IHaveGoggleInformation) be).addToGoggleTooltip(lines, false);
        return lines.stream().map(l -> l.getString().strip()).toList();
    }

    @Test
    void pipesFillTheGroupFromAnySideGogglesShowItAndBreakingTheTopTakesItsShare() {
        BlockPos floor = new BlockPos(14030, 64, 10);
        ServerPlayer dev = Anchors.dev(floor.offset(0, 1, -4));
        try {
            AnchorControllerBlockEntity c = Anchors.rig(dev, floor, Direction.EAST);
            BlockPos tank = floor.east().above();
            Anchors.place(dev, ModAnchor.ANCHOR_TANK.get(), tank, Direction.UP);
            // The fluid capability of the upper tank, taken from its north face.
            IFluidHandler side = Anchors.overworld().getCapability(Capabilities.FluidHandler.BLOCK, tank.above(), Direction.NORTH);
            // Water is refused outright; only portal fluid goes in.
            assertEquals(0, side.fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE));
            assertEquals(3000, side.fill(new FluidStack(PortalFluid.INTERDIMENSIONAL.fluid(), 3000), IFluidHandler.FluidAction.EXECUTE));
            // Two stacked tanks hold 16000 and 3000 are already in, so 13000 of the 20000 fit.
            assertEquals(13000, Anchors.fill(tank, PortalFluid.INTERDIMENSIONAL, 20000));
            c.setSpeed(32);
            // Speed keeps the tanks from leaking below 16000 before the goggles are read.
            game.tick(21);
            assertEquals(List.of("Anchor Tank:", "Fluid: Interdimensional Portal Fluid", "16000 / 16000 mB"),
                    goggles(Anchors.overworld().getBlockEntity(tank.above())));
            List<String> lines = goggles(c);
            // Lines before "Portal Anchor:" are skipped. Radius 10 is the default, unchanged here.
            assertEquals(List.of("Portal Anchor:", "Assembled", "State: Idle", "Radius: 10 blocks", "Tanks: 2 blocks, 16000 / 16000 mB",
                    "Fluid: Interdimensional Portal Fluid"), lines.subList(lines.indexOf("Portal Anchor:"), lines.size()));
            // Breaking the top segment takes its share; the rest stays with the anchor.
            assertEquals(List.of(true, 8000, 8000), List.of(Actions.breakBlock(dev, tank.above()), c.stored(), c.capacity()));
        } finally {
            Anchors.clear(Anchors.overworld(), floor.above(), 2);
        }
    }

    @Test
    void aLoneTankAndTheTanksOfAStillAnchorLeakATurningAnchorHoldsThem() {
        BlockPos floor = new BlockPos(14040, 64, 10);
        ServerPlayer dev = Anchors.dev(floor.offset(0, 1, -4));
        try {
            // The lone tank stands four blocks east on its own stone, apart from the rig's floor,
            // so no controller links it.
            Anchors.overworld().setBlock(floor.offset(4, 0, 0), Blocks.STONE.defaultBlockState(), 3);
            Anchors.place(dev, ModAnchor.ANCHOR_TANK.get(), floor.offset(4, 0, 0), Direction.UP);
            AnchorTankBlockEntity lone = (AnchorTankBlockEntity) Anchors.overworld().getBlockEntity(floor.offset(4, 1, 0));
            // The rig is left at speed 0 here.
            AnchorControllerBlockEntity c = Anchors.rig(dev, floor, Direction.EAST);
            AnchorTankBlockEntity tank = (AnchorTankBlockEntity) Anchors.overworld().getBlockEntity(floor.east().above());
            Anchors.fill(lone.getBlockPos(), PortalFluid.INTERDIMENSIONAL, 8000);
            Anchors.fill(tank.getBlockPos(), PortalFluid.INTERDIMENSIONAL, 8000);
            // 8000 mB over the default 60 s: 200 mB in 30 ticks.
            game.tick(30);
            assertEquals(Leak.NOT_LINKED, lone.leak());
            assertEquals(Leak.NO_SU, tank.leak());
            // The lone tank leaks for want of a controller and the rigged one for want of speed,
            // both at the same rate.
            assertEquals(List.of(7800, 7800), List.of(lone.groupTank().getFluidAmount(), tank.groupTank().getFluidAmount()));
            // Index 3 follows the title, fluid and amount lines that the first test shows.
            assertEquals("Leaking: no SU", goggles(tank).get(3));
            assertEquals("No SU: the tanks are draining", goggles(c).get(goggles(c).size() - 1));
            // Once the anchor turns, its tank stops leaking, while the lone one loses another 200:
            // 7600 against 7800.
            c.setSpeed(16);
            game.tick(30);
            assertEquals(Leak.NONE, tank.leak());
            assertEquals(List.of(7600, 7800), List.of(lone.groupTank().getFluidAmount(), tank.groupTank().getFluidAmount()));
        } finally {
            // Radius 4 reaches the lone tank and its stone, four blocks east.
            Anchors.clear(Anchors.overworld(), floor.above(), 4);
        }
    }
}
