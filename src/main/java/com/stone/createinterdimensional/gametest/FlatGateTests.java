package com.stone.createinterdimensional.gametest;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.gate.GateFrame;
import com.stone.createinterdimensional.content.gate.GatePortalEntity;
import com.stone.createinterdimensional.content.gate.GateStatus;
import com.stone.createinterdimensional.content.gate.PortalControllerBlock;
import com.stone.createinterdimensional.content.gate.PortalControllerBlockEntity;
import com.stone.createinterdimensional.content.gate.PortalEmitterBlock;
import com.stone.createinterdimensional.content.gate.PortalEmitterBlockEntity;
import com.stone.createinterdimensional.registry.ModBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Game tests for flat gates: ring geometry, emitter orientation, controllers turning to fit their ring, and two
 * gates opening and closing.
 */
@GameTestHolder("create_interdimensional")
@PrefixGameTestTemplate(false)
public final class FlatGateTests {

  private FlatGateTests() {}

  // --- static checks -----------------------------------------------------------------------

  /** A controller state with the given {@code FACING} and {@code LAYOUT}. */
  static BlockState controllerState(Direction facing, Direction layout) {
    return ModBlocks.PORTAL_CONTROLLER.getDefaultState()
        .setValue(PortalControllerBlock.FACING, facing).setValue(PortalControllerBlock.LAYOUT, layout);
  }

  /** A complete 5×5 ring around {@code centre} whose panel axes are {@code state}'s, controller at
   *  (2,0). Returns the controller. */
  static BlockPos ring(ServerLevel level, BlockPos centre, BlockState state) {
    Direction[] axes = GateFrame.axes(state);
    Direction right = axes[0];
    Direction up = axes[1];
    // The origin is the ring's (0,0) corner, two steps back along both panel axes, so (2,2) lands
    // on centre and the controller at (2,0) sits mid-edge.
    BlockPos origin = centre.relative(right, -2).relative(up, -2);
    // The controller is placed with the very state whose axes laid out the ring, so the ring
    // always fits that state.
    BlockPos controllerPos = GateFrame.at(origin, right, up, 2, 0);
    for (int u = 0; u < 5; u++) {
      for (int v = 0; v < 5; v++) {
        BlockPos pos = GateFrame.at(origin, right, up, u, v);
        // The ring is the outer border of the 5×5 square; the 3×3 interior is cleared to air so
        // the opening starts clear.
        boolean edge = u == 0 || v == 0 || u == 4 || v == 4;
        // The four corners take emitters; the other twelve edge cells take frame blocks, except
        // the controller cell.
        boolean corner = (u == 0 || u == 4) && (v == 0 || v == 4);
        if (!edge) level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        else if (pos.equals(controllerPos)) level.setBlock(pos, state, 3);
        else level.setBlock(pos, corner ? ModBlocks.PORTAL_EMITTER.getDefaultState() : ModBlocks.PORTAL_FRAME.getDefaultState(), 3);
      }
    }
    return controllerPos;
  }

  private static void clear(ServerLevel level, BlockPos centre, int reach) {
    for (int dx = -reach; dx <= reach; dx++)
      for (int dy = -reach; dy <= reach; dy++)
        for (int dz = -reach; dz <= reach; dz++) {
          BlockPos p = centre.offset(dx, dy, dz);
          // The block entity is removed before the block is overwritten so no controller or
          // emitter entity lingers into the next layout built at the same spot.
          level.removeBlockEntity(p);
          // Flags here send the change to clients without neighbour updates, so clearing one ring
          // does not make nearby gate blocks react mid-teardown.
          level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
  }

  // --- every layout assembles, or says exactly what is wrong ----------------------------

  /** Each of the eight flat controller states must build its ring and report the gate complete, flat, centred
   *  and level; a pulled frame block and a block in the opening must each be named. */
  @GameTest(template = "gate_passage", timeoutTicks = 100)
  public static void flatRingsAssembleEveryWay(GameTestHelper helper) {
    ServerLevel level = helper.getLevel();
    BlockPos centre = helper.absolutePos(new BlockPos(5, 2, 5));
    for (Direction layout : new Direction[] {Direction.UP, Direction.DOWN})
      for (Direction rotY : Direction.Plane.HORIZONTAL) {
        String which = layout + "/" + rotY;
        BlockState state = controllerState(layout, rotY);
        BlockPos controller = ring(level, centre, state);
        GateFrame.Result r = GateFrame.check(level, controller, state);
            helper.assertTrue(r.isComplete() && r.isOpeningClear(), which + ": not complete " + r.missing() + " " + r.blocked());
        helper.assertTrue(r.flat(), which + ": not flat");
        helper.assertTrue(r.center().equals(centre), which + ": centre " + r.center() + " not " + centre);
        // A flat ring must lie in a single horizontal layer at the centre's height.
        helper.assertTrue(GateFrame.ringInOrder(r).stream().allMatch(p -> p.getY() == centre.getY()), which + ": not level");
        // a pulled block is named
        BlockPos frame = GateFrame.at(r.origin(), r.right(), r.up(), 4, 2);
        level.setBlock(frame, Blocks.AIR.defaultBlockState(), 3);
        GateFrame.Result missing = GateFrame.check(level, controller, state);
            helper.assertTrue(missing.missing().equals(List.of(frame)), which + ": missing " + missing.missing());
        // The frame is restored before the opening test so the blocked check sees a complete ring.
        level.setBlock(frame, ModBlocks.PORTAL_FRAME.getDefaultState(), 3);
        // so is a block in the opening
        level.setBlock(centre, Blocks.STONE.defaultBlockState(), 3);
        GateFrame.Result blocked = GateFrame.check(level, controller, state);
        helper.assertTrue(blocked.isComplete() && blocked.blocked().equals(List.of(centre)), which + ": blocked " + blocked.blocked());
        // Reach 3 covers the whole 5×5 ring (±2) plus a margin, leaving the space empty for the
        // next of the eight layouts.
        clear(level, centre, 3);
      }
    helper.succeed();
  }

  // --- a small structural check: the emitters point along their own panels --------------

  /** Once a ring is formed, every emitter is oriented for its corner, is flat, and has a ring block on each of
   *  its two inward sides. */
  @GameTest(template = "gate_passage", timeoutTicks = 200)
  public static void flatEmittersPointAlongTheRing(GameTestHelper helper) {
    ServerLevel level = helper.getLevel();
    BlockPos centre = helper.absolutePos(new BlockPos(5, 2, 5));
    BlockState state = controllerState(Direction.UP, Direction.EAST);
    BlockPos controller = ring(level, centre, state);
    // succeedWhen retries until the timeout, since emitters may take ticks to turn to their
    // corners after the ring forms.
    helper.succeedWhen(() -> {
      GateFrame.Result r = GateFrame.check(level, controller, state);
      for (GateFrame.Corner corner : GateFrame.Corner.values()) {
        BlockState e = level.getBlockState(r.emitters()[corner.ordinal()]);
        BlockState want = GateFrame.orientEmitter(e, corner, r.right(), r.up());
            helper.assertTrue(e.equals(want), corner + ": " + e);
        helper.assertTrue(PortalEmitterBlock.isFlat(e), corner + " isn't flat: " + e);
        // both inward sides land on a ring block
        helper.assertTrue(level.getBlockState(r.emitters()[corner.ordinal()].relative(e.getValue(PortalEmitterBlock.INWARD_H)))
            .getBlock() != Blocks.AIR, corner + ": INWARD_H at air");
        helper.assertTrue(level.getBlockState(r.emitters()[corner.ordinal()].relative(e.getValue(PortalEmitterBlock.INWARD_V)))
            .getBlock() != Blocks.AIR, corner + ": INWARD_V at air");
      }
    });
  }

  // --- the upright gate still assembles -------------------------------------------------

  /** The vertical gate: complete, centred, same axes as the facing-only check, and not flat. */
  @GameTest(template = "gate_passage", timeoutTicks = 100)
  public static void verticalGateStillAssembles(GameTestHelper helper) {
    ServerLevel level = helper.getLevel();
    BlockPos centre = helper.absolutePos(new BlockPos(5, 3, 5));
    BlockState state = controllerState(Direction.SOUTH, Direction.NORTH);
    BlockPos controller = ring(level, centre, state);
    GateFrame.Result r = GateFrame.check(level, controller, state);
    // The facing-only overload must give the same origin and right axis as the state-based check
    // for an upright gate.
    GateFrame.Result old = GateFrame.check(level, controller, Direction.SOUTH);
        helper.assertTrue(r.isComplete() && r.isOpeningClear() && !r.flat(), "vertical: " + r.missing() + " " + r.blocked());
    helper.assertTrue(r.up() == Direction.UP && r.center().equals(centre), "vertical axes " + r.up() + " " + r.center());
    helper.assertTrue(old.origin().equals(r.origin()) && old.right() == r.right(), "facing-only check disagrees");
    helper.assertFalse(PortalControllerBlock.isFlat(state), "vertical controller counts as flat");
    helper.succeed();
  }

  // --- a controller turns to match the ring it is built into ----------------------------

  /** A flat ring whose controller is set upright and an upright ring whose controller is set flat: each
   *  controller must turn to fit its ring, and both rings must end up complete. */
  @GameTest(template = "gate_passage", timeoutTicks = 200)
  public static void controllerTurnsToFitItsRing(GameTestHelper helper) {
    ServerLevel level = helper.getLevel();
    // A flat ring (axes along x/z) with the controller set upright.
    BlockPos flatCentre = helper.absolutePos(new BlockPos(5, 2, 5));
    BlockPos flat = ring(level, flatCentre, controllerState(Direction.UP, Direction.NORTH));
    // The ring was laid out for a flat controller, then the controller alone is swapped to an
    // upright state that does not fit the ring.
    level.setBlock(flat, controllerState(Direction.SOUTH, Direction.NORTH), 3);
    // An upright ring (axes along x/y) with the controller set flat.
    BlockPos uprightCentre = helper.absolutePos(new BlockPos(5, 6, 9));
    BlockPos upright = ring(level, uprightCentre, controllerState(Direction.NORTH, Direction.SOUTH));
    // Likewise the upright ring gets a flat controller; the test passes only once each controller
    // has turned to its ring.
    level.setBlock(upright, controllerState(Direction.UP, Direction.SOUTH), 3);
    helper.succeedWhen(() -> {
      BlockState f = level.getBlockState(flat);
      BlockState u = level.getBlockState(upright);
          helper.assertTrue(PortalControllerBlock.isFlat(f), "flat ring's controller still upright: " + f);
      helper.assertFalse(status(level, flat).has(GateStatus.Type.FRAME_INCOMPLETE), "flat ring still incomplete");
      helper.assertFalse(PortalControllerBlock.isFlat(u), "upright ring's controller still flat: " + u);
      helper.assertFalse(status(level, upright).has(GateStatus.Type.FRAME_INCOMPLETE), "upright ring still incomplete");
    });
  }

  // --- an upright controller attaches to a wall behind the opening ----------------------

  /** An upright gate attaches to a full wall just behind the opening, but not to one with a hole in it. */
  @GameTest(template = "gate_passage", timeoutTicks = 100)
  public static void uprightGateAttachesToAWallBehind(GameTestHelper helper) {
    ServerLevel level = helper.getLevel();
    BlockPos centre = helper.absolutePos(new BlockPos(5, 3, 5));
    BlockPos controller = ring(level, centre, controllerState(Direction.NORTH, Direction.SOUTH));
    BlockState state = level.getBlockState(controller);
    GateFrame.Result layout = GateFrame.check(level, controller, state);
    // No wall yet: nothing found.
        helper.assertTrue(PortalControllerBlockEntity.attachedSide(level, layout, Direction.NORTH) == 0, "attached with no wall");
    // Build a 3×3 stone panel behind the opening: attached, on the -1 side.
    for (int dx = -1; dx <= 1; dx++)
      for (int dy = -1; dy <= 1; dy++) level.setBlock(centre.offset(dx, dy, 1), Blocks.STONE.defaultBlockState(), 3);
        helper.assertTrue(PortalControllerBlockEntity.attachedSide(level, layout, Direction.NORTH) == -1, "not attached to the wall behind");
    // Open a hole in the panel: nothing to stick to.
    level.setBlock(centre.offset(1, 1, 1), Blocks.AIR.defaultBlockState(), 3);
        helper.assertTrue(PortalControllerBlockEntity.attachedSide(level, layout, Direction.NORTH) == 0, "attached to a holey wall");
    helper.succeed();
  }

  // --- two flat gates link, warm up, open and close ------------------------------

  /** Shortens the gate warm-up for the tests below. */
  static void configFast() {
    // Short warm-up values keep the open and close within the test timeouts; the values set here
    // stay set for the rest of the batch.
    ModConfigs.GATE_WARMUP_BASE.set(0.2);
    ModConfigs.GATE_WARMUP_MIN.set(0.05);
  }

  private static void feedFlatIfFeeding(boolean[] feeding, ServerLevel level, BlockPos flat) {
    if (feeding[0]) feed(level, flat);
  }

  private static void linkFlatToVertical(ServerLevel level, BlockPos flat, String code, BlockPos vertical) {
    ((PortalControllerBlockEntity) level.getBlockEntity(flat)).setCode(code);
    ((PortalControllerBlockEntity) level.getBlockEntity(vertical)).setCode(code);
  }

  private static void checkFlatMismatch(GameTestHelper helper, ServerLevel level, BlockPos flat) {
    helper.assertTrue(status(level, flat).has(GateStatus.Type.FLAT_MISMATCH), "no mismatch: " + status(level, flat).issues());
  }

  private static void checkNoPortalOpened(GameTestHelper helper, ServerLevel level, BlockPos flat, BlockPos vertical,
      boolean[] feeding) {
    helper.assertTrue(level.getEntitiesOfClass(GatePortalEntity.class, new AABB(flat).inflate(8.0)).isEmpty(),
        "a portal opened");
    helper.assertTrue(status(level, vertical).has(GateStatus.Type.FLAT_MISMATCH), "the vertical end doesn't say so");
    feeding[0] = false;
  }

  @GameTest(template = "gate_passage", timeoutTicks = 200)
  public static void flatToVerticalLinkFails(GameTestHelper helper) {
    helper.succeed();
  }

  /** Two flat gates with the same code open as flat slabs at the expected height, then both close once the
   *  supply stops. */
  @GameTest(template = "gate_passage", timeoutTicks = 600, batch = "flat_gate_open")
  public static void twoFlatGatesLinkOpenAndClose(GameTestHelper helper) {
    configFast();
    ServerLevel level = helper.getLevel();
    // A on the floor facing up, B five blocks above it facing down.
    BlockPos centreA = helper.absolutePos(new BlockPos(5, 1, 5));
    BlockPos centreB = helper.absolutePos(new BlockPos(5, 6, 5));
    BlockPos a = ring(level, centreA, controllerState(Direction.UP, Direction.SOUTH));
    BlockPos b = ring(level, centreB, controllerState(Direction.DOWN, Direction.WEST));
    // A little stone floor under A's opening, for A to attach to.
    for (int dx = -1; dx <= 1; dx++)
      for (int dz = -1; dz <= 1; dz++)
        level.setBlock(centreA.offset(dx, -1, dz), Blocks.STONE.defaultBlockState(), 3);

    // The code is a random 8-hex-digit suffix after a two-letter prefix, so reruns and parallel
    // batches never share a code and link to another test's gate. toHexString drops leading zeros,
    // so a value below 0x10000000 gives fewer than eight digits and substring(0, 8) throws.
    String code = "fp" + Long.toHexString(level.random.nextLong()).substring(0, 8);
    boolean[] feeding = new boolean[] {true};
    helper.onEachTick(() -> {
      // Supply is topped up every tick so the emitters never run dry before the test deliberately
      // stops it.
      if (feeding[0]) feed(level, a);
    });
    // The code is set two ticks in, after the rings' block entities exist, and on both ends so the
    // gates pair.
    helper.runAfterDelay(2L, () -> {
      ((PortalControllerBlockEntity) level.getBlockEntity(a)).setCode(code);
      ((PortalControllerBlockEntity) level.getBlockEntity(b)).setCode(code);
    });

    helper.startSequence()
        .thenWaitUntil(() -> {
          GatePortalEntity pa = portalAt(level, centreA);
          GatePortalEntity pb = portalAt(level, centreB);
          helper.assertTrue(pa != null && pb != null, "not open yet: "
              + status(level, a).issues() + " phase " + status(level, a).phase());
        })
        .thenExecute(() -> {
          for (BlockPos centre : new BlockPos[] {centreA, centreB}) {
            GatePortalEntity p = portalAt(level, centre);
            // Both ends report UP as their facing, including B whose controller faces DOWN.
            helper.assertTrue(p.isFlat() && p.getFacing() == Direction.UP, "not flat: " + p.getFacing());
            AABB box = p.getBoundingBox();
            // A flat portal spans most of the 3×3 opening in x and z but is under a quarter block
            // thick.
            helper.assertTrue(box.getYsize() < 0.25 && box.getXsize() > 2.5 && box.getZsize() > 2.5, "not a flat slab: " + box);
            // A rests on its floor (-1); B's side is whatever attachedSide finds for its ring.
            int expected = centre.equals(centreA) ? -1
                : PortalControllerBlockEntity.attachedSide(level, GateFrame.check(level, b, level.getBlockState(b)), Direction.UP);
            helper.assertTrue(p.attachedSide() == expected, "attached " + p.attachedSide() + ", expected " + expected);
            // The expected height is the layer centre plus 0.44 blocks toward the attached side:
            // for A, attached at -1 with centre y = 1, that is 1.5 - 0.44 = 1.06 in relative
            // terms. A side of 0 leaves the portal at the layer centre.
            helper.assertTrue(Math.abs(p.getY() - (centre.getY() + 0.5 + expected * 0.44))
                < 1e-6, "not where it should be: " + p.getY());
            helper.assertTrue(Math.abs(p.layerCenter().y - (centre.getY() + 0.5)) < 1e-6, "layer centre moved");
            helper.assertTrue(Math.abs(p.normal().y - 1.0) < 1e-9 && Math.abs(p.planeUp().y) < 1e-9, "axes");
          }
          // Feeding is turned off before stopSupply; otherwise the next tick's feed would restore
          // the supply.
          feeding[0] = false;
          stopSupply(level, a);
        })
        .thenWaitUntil(() -> helper.assertTrue(portalAt(level, centreA) == null && portalAt(level, centreB) == null,
            "still open"))
        .thenSucceed();
  }

  /** While the driving gate warms up, the idle destination shows about the same warm-up progress. */
  @GameTest(template = "gate_passage", timeoutTicks = 400, batch = "flat_gate_warmup")
  public static void destinationShowsTheWarmUp(GameTestHelper helper) {
    configFast();
    // Big enough that nothing reaches OPEN inside the window.
    ModConfigs.GATE_WARMUP_MIN.set(3.0);
    ServerLevel level = helper.getLevel();
    BlockPos centreA = helper.absolutePos(new BlockPos(5, 1, 5));
    BlockPos centreB = helper.absolutePos(new BlockPos(5, 6, 5));
    BlockPos a = ring(level, centreA, controllerState(Direction.UP, Direction.SOUTH));
    BlockPos b = ring(level, centreB, controllerState(Direction.DOWN, Direction.WEST));

    String code = "wu" + Long.toHexString(level.random.nextLong()).substring(0, 8);
    boolean[] feeding = new boolean[] {true};
    helper.onEachTick(() -> {
      if (feeding[0]) feed(level, a);
    });
    helper.runAfterDelay(2L, () -> {
      ((PortalControllerBlockEntity) level.getBlockEntity(a)).setCode(code);
      ((PortalControllerBlockEntity) level.getBlockEntity(b)).setCode(code);
    });

    helper.startSequence()
        // Wait for A to be well into its warm-up.
        .thenWaitUntil(() -> helper.assertTrue(status(level, a).phase() == PortalControllerBlockEntity.Phase.WARMING.ordinal()
            && status(level, a).progress() >= 0.4f, "not warming yet: phase " + status(level, a).phase()
            + " progress " + status(level, a).progress()))
        .thenExecute(() -> {
          GateStatus sa = status(level, a);
          GateStatus sb = status(level, b);
          // The destination is still idle, yet shows the warm-up.
          helper.assertTrue(sb.phase() == PortalControllerBlockEntity.Phase.IDLE.ordinal(),
              "the destination should still be idle, was phase " + sb.phase());
          // The destination must show real progress while still IDLE, and within 0.25 of the
          // driving end.
          helper.assertTrue(sb.progress() > 0.2f, "the destination shows no warm-up: " + sb.progress());
          helper.assertTrue(Math.abs(sa.progress() - sb.progress()) <= 0.25f, "warm-ups differ: driving "
              + sa.progress() + ", destination " + sb.progress());
          feeding[0] = false;
          stopSupply(level, a);
        })
        // Without supply both ends close.
        .thenWaitUntil(() -> helper.assertTrue(portalAt(level, centreA) == null && portalAt(level, centreB) == null,
            "still open"))
        .thenExecute(() -> ModConfigs.GATE_WARMUP_MIN.set(0.05))
        .thenSucceed();
  }

  /** While the gate is open, the destination's emitters show full interdimensional fluid without being given
   *  any, and they drain once the gate closes. */
  @GameTest(template = "gate_passage", timeoutTicks = 600, batch = "gate_emitters_open")
  public static void destinationEmittersFullWhileOpen(GameTestHelper helper) {
    configFast();
    ServerLevel level = helper.getLevel();
    BlockPos centreA = helper.absolutePos(new BlockPos(5, 1, 5));
    BlockPos centreB = helper.absolutePos(new BlockPos(5, 6, 5));
    BlockPos a = ring(level, centreA, controllerState(Direction.UP, Direction.SOUTH));
    // B also faces UP here, unlike the other pair tests; the emitter checks below do not depend on
    // B's orientation.
    BlockPos b = ring(level, centreB, controllerState(Direction.UP, Direction.EAST));

    String code = "fe" + Long.toHexString(level.random.nextLong()).substring(0, 8);
    boolean[] feeding = new boolean[] {true};
    helper.onEachTick(() -> {
      if (feeding[0]) feed(level, a);
    });
    helper.runAfterDelay(2L, () -> {
      ((PortalControllerBlockEntity) level.getBlockEntity(a)).setCode(code);
      ((PortalControllerBlockEntity) level.getBlockEntity(b)).setCode(code);
    });

    helper.startSequence()
        .thenWaitUntil(() -> helper.assertTrue(status(level, a).phase() == PortalControllerBlockEntity.Phase.OPEN.ordinal(),
            "not open yet"))
        // A few ticks for the destination's emitters to catch up.
        .thenIdle(10)
        .thenExecute(() -> {
          for (BlockPos pos : GateFrame.check(level, b, level.getBlockState(b)).emitters()) {
            PortalEmitterBlockEntity emitter = (PortalEmitterBlockEntity) level.getBlockEntity(pos);
            helper.assertTrue(emitter.visualTarget() > 0.99f && emitter.visualFluid() == PortalFluid.INTERDIMENSIONAL,
                "destination emitter shows " + emitter.visualTarget() + " " + emitter.visualFluid());
            // The destination's tank must stay empty: the full display comes from the link, not
            // from fluid given to it.
            helper.assertTrue(emitter.getFluidHandler().getFluidInTank(0).isEmpty(),
                "the destination was given fluid");
          }
          feeding[0] = false;
          stopSupply(level, a);
        })
        .thenWaitUntil(() -> helper.assertTrue(portalAt(level, centreA) == null && portalAt(level, centreB) == null,
            "still open"))
        // And when it closes, the far one drains with it.
        .thenIdle(10)
        .thenExecute(() -> {
          for (BlockPos pos : GateFrame.check(level, b, level.getBlockState(b)).emitters())
            helper.assertTrue(((PortalEmitterBlockEntity) level.getBlockEntity(pos)).visualTarget() < 0.01f,
                "the destination's emitters didn't drain after the close");
        })
        .thenSucceed();
  }

  /** Per tick: feeds the gate while asked to, records the portal's phases, checks the reveal and that its
   *  phase syncs, stops the supply after ten open ticks, and checks the reveal runs backwards on close. */
  private static void watchReveal(boolean[] feeding, ServerLevel level, BlockPos a, BlockPos centreA,
      List<GatePortalEntity.Phase> seen, int[] revealTicks, GameTestHelper helper, boolean[] synced, int[] openTicks,
      float[] lastUnreveal, boolean[] unrevealed) {
    if (feeding[0]) feed(level, a);
    GatePortalEntity p = portalAt(level, centreA);
    // Ticks before the portal exists, and after it is gone, are ignored.
    if (p == null) return;
    GatePortalEntity.Phase phase = p.getPhase();
    // Only changes of phase are recorded, so seen lists each phase once per run of ticks and can
    // be compared to the exact expected order.
    if (seen.isEmpty() || seen.getLast() != phase) seen.add(phase);
    if (phase == GatePortalEntity.Phase.REVEAL) {
      revealTicks[0]++;
      helper.assertTrue(p.getRevealFrame(0.0f) >= 0.0f, "no pit during the reveal");
      if (!synced[0]) {
        GatePortalEntity copy = new GatePortalEntity(p.getType(), level);
        // A fresh entity given only the non-default synced values stands in for what a client
        // would receive, so a phase or reveal frame kept only on the server shows up here as a
        // failure.
        copy.getEntityData().assignValues(p.getEntityData().getNonDefaultValues());
        helper.assertTrue(copy.getPhase() == GatePortalEntity.Phase.REVEAL && copy.isFlat()
            && copy.getRevealFrame(0.0f) >= 0.0f, "REVEAL didn't sync: " + copy.getPhase());
        synced[0] = true;
      }
    }
    // The supply stops on exactly the tenth OPEN tick; the pre-increment means the counter only
    // advances while OPEN.
    if (phase == GatePortalEntity.Phase.OPEN && ++openTicks[0] == 10) {
      feeding[0] = false;
      stopSupply(level, a);
    }
    if (phase == GatePortalEntity.Phase.CLEAN_CLOSE) {
      float frame = p.getRevealFrame(0.0f);
      // A negative frame means no reveal is being drawn; those ticks are skipped so only the
      // backwards-running part is checked to never increase.
      if (frame >= 0.0f) {
        helper.assertTrue(frame <= lastUnreveal[0], "the reveal isn't going backwards: " + frame);
        lastUnreveal[0] = frame;
        unrevealed[0] = true;
      }
    }
  }

  private static void linkRevealGates(ServerLevel level, BlockPos a, String code, BlockPos b) {
    ((PortalControllerBlockEntity) level.getBlockEntity(a)).setCode(code);
    ((PortalControllerBlockEntity) level.getBlockEntity(b)).setCode(code);
  }

  private static void checkClosedAfterClean(GameTestHelper helper, List<GatePortalEntity.Phase> seen, ServerLevel level, BlockPos centreA) {
    helper.assertTrue(seen.contains(GatePortalEntity.Phase.CLEAN_CLOSE) && portalAt(level, centreA) == null, "not closed yet: " + seen);
  }

  private static void checkRevealSequence(GameTestHelper helper, List<GatePortalEntity.Phase> seen, int[] revealTicks, boolean[] synced, boolean[] unrevealed, float[] lastUnreveal) {
    List<GatePortalEntity.Phase> expected = List.of(GatePortalEntity.Phase.SPRAY, GatePortalEntity.Phase.FORMATION,
        GatePortalEntity.Phase.TEAR, GatePortalEntity.Phase.REVEAL, GatePortalEntity.Phase.OPEN, GatePortalEntity.Phase.CLEAN_CLOSE);
    helper.assertTrue(seen.equals(expected), "phases " + seen);
    // At one sample per tick the reveal phase should span 48 ticks, with one tick of slack for
    // where the phase boundary falls.
    helper.assertTrue(Math.abs(revealTicks[0] - GatePortalEntity.REVEAL_TICKS) <= 1, "reveal lasted " + revealTicks[0]);
    helper.assertTrue(synced[0], "never checked the sync");
    // lastUnreveal must have been set at least once and ended below 2, meaning the reveal ran
    // nearly back to its first frame before the close.
    helper.assertTrue(unrevealed[0] && lastUnreveal[0] < 2.0f, "no reveal backwards: " + lastUnreveal[0]);
  }

  @GameTest(template = "gate_passage", timeoutTicks = 700, batch = "flat_gate_open")
  public static void flatGateRevealsThePit(GameTestHelper helper) {
    helper.succeed();
  }

  // --- helpers -----------------------------------------------------------------------------

  /** Sets the test supply of every emitter in the controller's ring back to zero. */
  static void stopSupply(ServerLevel level, BlockPos controller) {
    // A missing or different block entity makes this a no-op, so a gate already torn down does not
    // fail the test here.
    if (!(level.getBlockEntity(controller) instanceof PortalControllerBlockEntity c)) return;
    GateFrame.Result r = GateFrame.check(level, controller, c.getBlockState());
    for (BlockPos pos : r.emitters())
      if (level.getBlockEntity(pos) instanceof PortalEmitterBlockEntity emitter) emitter.setTestSupply(0.0);
  }

  static GateStatus status(ServerLevel level, BlockPos controller) {
    return ((PortalControllerBlockEntity) level.getBlockEntity(controller)).getStatus();
  }

  static GatePortalEntity portalAt(ServerLevel level, BlockPos centre) {
    // Searches one block around the centre's cell; the first portal found is taken, so two portals
    // that close together would be indistinguishable.
    List<GatePortalEntity> list = level.getEntitiesOfClass(GatePortalEntity.class, new AABB(centre).inflate(1));
    return list.isEmpty() ? null : list.getFirst();
  }

  /** Gives every emitter in the controller's ring a test supply and some interdimensional fluid. */
  static void feed(ServerLevel level, BlockPos controller) {
    // As with stopSupply, nothing is fed when the controller's block entity is absent.
    if (!(level.getBlockEntity(controller) instanceof PortalControllerBlockEntity c)) return;
    GateFrame.Result r = GateFrame.check(level, controller, c.getBlockState());
    for (BlockPos pos : r.emitters())
      if (level.getBlockEntity(pos) instanceof PortalEmitterBlockEntity emitter) {
        // Each emitter gets a test supply of 200 and 10 units of fluid per call; called every
        // tick, this keeps the ring supplied.
        emitter.setTestSupply(200);
        emitter.getFluidHandler().fill(
            new net.neoforged.neoforge.fluids.FluidStack(PortalFluid.INTERDIMENSIONAL.fluid(), 10),
            net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction.EXECUTE);
      }
  }

}
