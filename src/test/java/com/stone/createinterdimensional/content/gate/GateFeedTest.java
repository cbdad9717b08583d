/*
 * Builds one gate and fills the tanks of its four emitters through the fluid capability, offering
 * portal fluid to three of them and water to the bottom-right one. It also gives each emitter a
 * supply reading of 400 and runs eleven ticks. It then checks what the first emitter shows in its
 * goggle tooltip and what the controller reports. That report must name the dry emitter by its
 * corner and note that no code is set.
 */
package com.stone.createinterdimensional.content.gate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.stone.createinterdimensional.content.PortalFluid;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.junit.jupiter.api.Test;

/** Feeding the emitters. */
class GateFeedTest {

    @Test
    void pipesFillTheEmittersAndTheGogglesAndTheControllerReadThem() {
        ServerLevel level = Gates.overworld();
        BlockPos controller = new BlockPos(12010, 70, 50);
        try {
            GateFrame.Result gate = Gates.build(level, controller, Gates.upright(Direction.NORTH));
            BlockPos[] emitters = gate.emitters();
            // The corner's ordinal doubles as the emitter index, both into gate.emitters() and in
            // the status issue and per-emitter arrays checked below.
            int wrong = GateFrame.Corner.BOTTOM_RIGHT.ordinal();
            for (int i = 0; i < 4; i++) {
                IFluidHandler tank = Gates.tank(level, emitters[i]);
                // Only portal liquid goes in, and only as much as the small buffer holds.
                int filled = tank.fill(new FluidStack(i == wrong ? Fluids.WATER : PortalFluid.INTERDIMENSIONAL.fluid(), 1000),
                        IFluidHandler.FluidAction.EXECUTE);
                // Of the 1000 mB offered, the water corner takes 0 and each other corner takes 10,
                // the buffer's full size.
                assertEquals(i == wrong ? 0 : 10, filled);
                Gates.emitter(level, emitters[i]).setTestSupply(400);
            }
            Gates.tick(11);

            List<Component> lines = new ArrayList<>();
            Gates.emitter(level, emitters[0]).addToGoggleTooltip(lines, false);
            // With the buffer full, the tooltip shows the real flow of 10 mB/s apart from the
            // supply pressure of 400, and each line starts with four spaces.
            assertEquals(List.of("    Portal Emitter:", "    Real flow: 10 mB/s", "    Buffer: 10 / 10 mB",
                    "    Supply pressure: 400 mB/s"), lines.stream().map(Component::getString).toList());

            GateStatus status = Gates.controller(level, controller).getStatus();
            // The emitter fault comes first with its corner index; the missing code follows with
            // -1 because it belongs to no emitter.
            assertEquals(List.of(new GateStatus.Issue(GateStatus.Type.EMITTER_NO_FLUID, wrong),
                    new GateStatus.Issue(GateStatus.Type.NO_CODE, -1)), status.issues());
            assertEquals(PortalFluid.INTERDIMENSIONAL.ordinal(), status.fluid());
            // The pressures array is indexed by corner, so slot 0 is the first emitter's 400
            // reading.
            assertEquals(400, status.pressures()[0]);
            assertEquals(GateStatus.NO_FLUID, status.emitterFluids()[wrong]);
        } finally {
            // The box reaches a block past the ring on each side, so no later test finds a gate
            // here.
            Gates.clear(level, controller.offset(-3, 0, -1), controller.offset(3, 5, 1));
        }
    }
}
