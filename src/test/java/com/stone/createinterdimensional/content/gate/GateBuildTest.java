package com.stone.createinterdimensional.content.gate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stone.createinterdimensional.registry.ModBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Actions;

/** Building a gate, upright or flat, and the frame check it rests on. */
class GateBuildTest {

    /** The player puts each block of the 5x5 ring (controller last) where the check expects it. */
    private static void placeRing(ServerPlayer player, BlockPos controller, Direction right, Direction up) {
        // The ring spans u, v from 0 to 4 starting here.
        BlockPos origin = controller.relative(right, -2);
        for (int u = 0; u < 5; u++) for (int v = 0; v < 5; v++) {
            boolean corner = (u == 0 || u == 4) && (v == 0 || v == 4);
            BlockPos pos = GateFrame.at(origin, right, up, u, v);
            // Skips the controller's own spot and the 3x3 opening, where u and v both run from 1
            // to 3.
            if (pos.equals(controller) || u > 0 && u < 4 && v > 0 && v < 4) continue;
            // Corners take emitters, and every other border spot takes a frame.
            place(player, corner ? ModBlocks.PORTAL_EMITTER : ModBlocks.PORTAL_FRAME, pos);
        }
        place(player, ModBlocks.PORTAL_CONTROLLER, controller);
    }

    private static void place(ServerPlayer player, ItemLike item, BlockPos pos) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        Actions.useOn(player, InteractionHand.MAIN_HAND, pos, Direction.UP);
    }

    @Test
    void thePlayerBuildsAnUprightAndAFlatGateAndTheControllerReportsWhatIsWrong() {
        ServerLevel level = Gates.overworld();
        BlockPos controller = new BlockPos(12010, 70, 10);
        // Looking south, the controller faces north: the ring stands across x and y.
        ServerPlayer player = Gates.player(level, new Vec3(12010.5, 70, 5.5));
        try {
            // With right WEST and up UP, the ring stands in the x/y plane.
            placeRing(player, controller, Direction.WEST, Direction.UP);
            BlockState placed = level.getBlockState(controller);
            assertEquals(Direction.NORTH, placed.getValue(PortalControllerBlock.FACING));
            Gates.tick(1);
            PortalControllerBlockEntity be = Gates.controller(level, controller);
            GateStatus status = be.getStatus();
            assertEquals(List.of(), status.missing());
            // The status comes from the first tick. The message prints the issues if the check
            // fails.
            assertTrue(status.has(GateStatus.Type.NO_CODE), "the tick computed the status: " + status.issues());
            assertTrue(status.receiving());
            // Frames join their gate neighbours; the emitters turn inward once the frame is whole.
            BlockState frame = level.getBlockState(controller.relative(Direction.EAST, 2).above());
            // The frame one block above the east corner links down and up along the ring, but not
            // west into the opening.
            assertTrue(frame.getValue(BlockStateProperties.DOWN));
            assertTrue(frame.getValue(BlockStateProperties.UP));
            assertFalse(frame.getValue(BlockStateProperties.WEST));
            BlockState emitter = level.getBlockState(controller.relative(Direction.EAST, 2));
            // The bottom-east emitter points west and up, into the opening.
            assertEquals(Direction.WEST, emitter.getValue(PortalEmitterBlock.INWARD_H));
            assertEquals(Direction.UP, emitter.getValue(PortalEmitterBlock.INWARD_V));

            // A frame block broken and a block in the opening are named on the next status.
            BlockPos side = controller.relative(Direction.WEST, 2).above(3);
            BlockPos inside = controller.above(2);
            Actions.breakBlock(player, side);
            place(player, Blocks.COBBLESTONE, inside);
            Gates.tick(10);
            status = be.getStatus();
            assertTrue(status.has(GateStatus.Type.FRAME_INCOMPLETE) && status.has(GateStatus.Type.OPENING_BLOCKED));
            assertEquals(List.of(side), status.missing());
            assertEquals(List.of(inside), status.blocked());

            // A ring laid on the ground: the controller, placed facing north, turns up to fit it while idle.
            BlockPos flat = new BlockPos(12030, 70, 10);
            player.moveTo(12030.5, 70, 4.5, 0, 0);
            // With up SOUTH, the ring lies flat in the x/z plane at y 70.
            placeRing(player, flat, Direction.WEST, Direction.SOUTH);
            assertEquals(Direction.NORTH, level.getBlockState(flat).getValue(PortalControllerBlock.FACING));
            Gates.tick(1);
            assertTrue(PortalControllerBlock.isFlat(level.getBlockState(flat)));
            assertEquals(List.of(), Gates.controller(level, flat).getStatus().missing());
        } finally {
            // Clears both gates even when an assertion fails.
            Gates.clear(level, new BlockPos(12005, 69, 5), new BlockPos(12035, 76, 16));
        }
    }

    @Test
    void theFrameCheckNeedsEmittersAtTheCornersAndAnOpeningWithoutShapeOrFluid() {
        ServerLevel level = Gates.overworld();
        BlockPos controller = new BlockPos(12010, 80, 30);
        try {
            GateFrame.Result gate = Gates.build(level, controller, Gates.upright(Direction.EAST));
            assertTrue(gate.isComplete() && gate.isOpeningClear());
            assertEquals(Direction.NORTH, gate.right());
            // A frame block where an emitter belongs is missing; a frame block (not a full cube) and
            // water in the opening both block it, air does not.
            BlockPos corner = gate.emitters()[GateFrame.Corner.TOP_RIGHT.ordinal()];
            level.setBlock(corner, ModBlocks.PORTAL_FRAME.getDefaultState(), 3);
            // Both spots are inside the opening, at cells (1, 1) and (3, 3).
            BlockPos low = GateFrame.at(gate.origin(), gate.right(), gate.up(), 1, 1);
            BlockPos high = GateFrame.at(gate.origin(), gate.right(), gate.up(), 3, 3);
            level.setBlock(low, ModBlocks.PORTAL_FRAME.getDefaultState(), 3);
            level.setBlock(high, Blocks.WATER.defaultBlockState(), 3);
            GateFrame.Result checked = GateFrame.check(level, controller, level.getBlockState(controller));
            assertEquals(List.of(corner), checked.missing());
            // The blocked spots are listed in this order, low before high.
            assertEquals(List.of(low, high), checked.blocked());
            // Another facing finds no ring at all around the controller.
            assertTrue(GateFrame.check(level, controller, Direction.NORTH).missing().size() > 8);
        } finally {
            // Covers the ring, which runs along z (right is NORTH) and stands 5 blocks tall.
            Gates.clear(level, controller.offset(-1, 0, -3), controller.offset(1, 5, 3));
        }
    }
}
