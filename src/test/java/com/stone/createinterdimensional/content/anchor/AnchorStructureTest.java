/*
 * Builds anchors by hand in the overworld and reads each controller's AnchorStatus as parts are
 * placed and broken. The tests cover a missing tank or nav, a second nav unit, and mixed portal
 * fluids across tank groups. They also cover which controller sides take tanks, how stacked and
 * side-by-side tanks group, and where a nav unit may sit. Each test uses its own floor position
 * and clears that area in finally.
 */
package com.stone.createinterdimensional.content.anchor;

import static com.stone.createinterdimensional.content.anchor.AnchorStatus.Issue.MIXED_FLUIDS;
import static com.stone.createinterdimensional.content.anchor.AnchorStatus.Issue.MULTIPLE_NAV;
import static com.stone.createinterdimensional.content.anchor.AnchorStatus.Issue.NO_NAV;
import static com.stone.createinterdimensional.content.anchor.AnchorStatus.Issue.NO_TANKS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.registry.ModAnchor;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import standin.Actions;
import standin.Game;

/** Building an anchor by hand: what its controller reports while it takes shape. */
class AnchorStructureTest {
    private final Game game = Game.get();

    @Test
    void aControllerWithATankBesideItAndANavUnitOnItIsAssembled() {
        BlockPos floor = new BlockPos(14010, 64, 10);
        ServerPlayer dev = Anchors.dev(floor.offset(0, 1, -4));
        try {
            AnchorControllerBlockEntity c = Anchors.rig(dev, floor);
            BlockPos top = c.getBlockPos().above();
            // Removes the nav unit Anchors.rig put on the controller, leaving a bare controller
            // with no tanks.
            Actions.breakBlock(dev, top);
            game.tick();
            assertEquals(List.of(NO_TANKS, NO_NAV), c.status().issues());
            // The placing player becomes the owner.
            assertEquals(dev.getUUID(), c.owner());

            // Placed on top of the east floor block, so the tank sits beside the controller.
            Anchors.place(dev, ModAnchor.ANCHOR_TANK.get(), floor.east(), Direction.UP);
            assertEquals(List.of(NO_NAV), c.status().issues());
            Anchors.place(dev, ModAnchor.ANCHOR_NAV_UNIT.get(), c.getBlockPos(), Direction.UP);
            assertTrue(c.isAssembled());
            // Assembled, no issues, one tank block in one group, 8000 capacity, nothing stored,
            // and the nav at top.
            assertEquals(new AnchorStatus(true, List.of(), 1, 1, 8000, 0, -1, top), c.status());
            assertEquals(Direction.UP, Anchors.overworld().getBlockState(top).getValue(AnchorNavUnitBlock.FACING));

            // A second unit on the tank: two navs; taking it away assembles it again.
            Anchors.place(dev, ModAnchor.ANCHOR_NAV_UNIT.get(), floor.east().above(), Direction.UP);
            assertEquals(List.of(MULTIPLE_NAV), c.status().issues());
            assertFalse(c.isAssembled());
            // The second unit landed at floor.east().above(2), on top of the tank.
            Actions.breakBlock(dev, floor.east().above(2));
            game.tick();
            assertTrue(c.isAssembled());

            // Two groups holding different portal fluids: reported on the next slow tick.
            Anchors.place(dev, ModAnchor.ANCHOR_TANK.get(), floor.west(), Direction.UP);
            Anchors.fill(floor.east().above(), PortalFluid.INTERDIMENSIONAL, 1000);
            Anchors.fill(floor.west().above(), PortalFluid.INTRADIMENSIONAL, 1000);
            // Each placement above shows in the status right away, but the fluid check needs these
            // ticks before it shows.
            game.tick(21);
            assertEquals(List.of(MIXED_FLUIDS), c.status().issues());
            // Mixed fluids fail the structure check, not only the issue list.
            assertFalse(c.structureOk());
        } finally {
            Anchors.clear(Anchors.overworld(), floor.above(), 2);
        }
    }

    @Test
    void tanksCountOnTheSidesAndBackStackedOnesAreOneGroupAndANavMayTouchATank() {
        BlockPos floor = new BlockPos(14020, 64, 10);
        ServerPlayer dev = Anchors.dev(floor.offset(0, 1, -4));
        try {
            // Facing north: a tank in front is no port; the nav is left on the controller.
            AnchorControllerBlockEntity c = Anchors.rig(dev, floor, Direction.NORTH);
            // The north tank that rig placed is not counted.
            assertEquals(List.of(NO_TANKS), c.status().issues());
            BlockPos east = floor.east().above(), west = floor.west().above();
            Anchors.place(dev, ModAnchor.ANCHOR_TANK.get(), floor.east(), Direction.UP);
            Anchors.place(dev, ModAnchor.ANCHOR_TANK.get(), east, Direction.UP);
            Anchors.place(dev, ModAnchor.ANCHOR_TANK.get(), floor.west(), Direction.UP);
            Anchors.place(dev, ModAnchor.ANCHOR_TANK.get(), west, Direction.WEST);
            AnchorStatus s = c.status();
            // The north tank is still left out. East, its stacked twin, west and the tank beyond
            // west make 4 blocks at 8000 each, 32000 in all. The stack is one group, while west
            // and west.west are separate groups.
            assertEquals(4, s.tankBlocks());
            assertEquals(3, s.tankGroups());
            assertEquals(32000, s.capacity());
            // groups names the stack by its lower block, and lists east first, then the western
            // chain outward.
            assertEquals(List.of(east, west, west.west()),
                    AnchorStructure.groups(Anchors.overworld(), c.getBlockPos(), c.facing()).stream().map(AnchorTankBlockEntity::getBlockPos).toList());

            // The nav moves from the controller to the far end of the western chain.
            Actions.breakBlock(dev, c.getBlockPos().above());
            Anchors.place(dev, ModAnchor.ANCHOR_NAV_UNIT.get(), west.west(), Direction.UP);
            // nav reports the unit's own position, one above the tank it sits on.
            assertEquals(west.west().above(), c.status().nav());
            assertTrue(c.isAssembled());
        } finally {
            // Radius 3, since the chain and its nav reach two blocks west.
            Anchors.clear(Anchors.overworld(), floor.above(), 3);
        }
    }
}
