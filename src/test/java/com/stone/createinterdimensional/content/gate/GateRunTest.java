/*
 * Drives gate pairs through a full life in the running game, sharing Gates' pipe list, which tops
 * up every fed emitter before each tick. Two fed gates given one code warm up, hold chunk tickets
 * at both ends while opening, and open. An open pair moves a pig between two upright gates, and
 * moves the player into a flat gate in the nether with a flash packet sent to that player. A
 * stopped supply closes the pair cleanly and releases its tickets. Once reopened, a broken frame
 * bursts it, slices the portal's layer and leaves an error reason on the screen's status tab.
 */
package com.stone.createinterdimensional.content.gate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.gate.PortalControllerBlockEntity.Phase;

import com.stone.createinterdimensional.network.PortalFlashPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.Actions;

/** A pair opens, carries what crosses it, and shuts down. */
class GateRunTest {

    /**
     * Any ticket of any type on the chunk that holds pos counts, so this checks the chunk only,
     * not the kind of ticket.
     */
    private static boolean ticketAt(ServerLevel level, BlockPos pos) {
        return level.getChunkSource().tickets.stream().anyMatch(t -> t.getPos().equals(new ChunkPos(pos)));
    }

    @Test
    void twoFedGatesWithOneCodeWarmUpAndOpen() {
        ServerLevel level = Gates.overworld();
        BlockPos a = new BlockPos(12010, 70, 130), b = new BlockPos(12010, 70, 170);
        try {
            Gates.feed(level, Gates.build(level, a, Gates.upright(Direction.NORTH)), PortalFluid.INTERDIMENSIONAL, 2000);
            Gates.feed(level, Gates.build(level, b, Gates.upright(Direction.NORTH)), PortalFluid.INTERDIMENSIONAL, 2000);
            ServerPlayer player = Gates.player(level, new Vec3(12020.5, 70, 150.5));
            // The gate given the code last finds its partner at once and drives the pair.
            Gates.code(player, level, b, "pair");
            Gates.code(player, level, a, "pair");
            PortalControllerBlockEntity here = Gates.controller(level, a), there = Gates.controller(level, b);

            Gates.until(here, Phase.WARMING, 20);
            // After warming starts, twenty more ticks let both ends show progress above zero.
            Gates.tick(20);
            assertTrue(here.getStatus().progress() > 0 && there.getStatus().progress() > 0, "both ends show the warm-up");
            Gates.until(here, Phase.OPENING, 40);
            // The far end reports itself as remote, driven by gate a.
            assertTrue(there.getStatus().remote(), "the far end is driven by this one");
            // getFirst throws if either gate has no portal entity yet, so this also checks that
            // opening has spawned one at each end.
            List<GatePortalEntity> portals = List.of(Gates.portals(level, a).getFirst(), Gates.portals(level, b).getFirst());
            // While opening, the chunks at both ends hold tickets.
            assertTrue(ticketAt(level, a) && ticketAt(level, b));
            Gates.until(here, Phase.OPEN, 110);
            for (GatePortalEntity portal : portals) assertEquals(GatePortalEntity.Phase.OPEN, portal.getPhase());
        } finally {
            Gates.clear(level, a.offset(-3, 0, -1), b.offset(3, 5, 1));
        }
    }

    @Test
    void whatCrossesAnOpenGateComesOutOfTheOtherSameLevelOrNot() {
        ServerLevel level = Gates.overworld(), nether = Gates.nether();
        BlockPos a = new BlockPos(12010, 70, 200), b = new BlockPos(12010, 70, 240), c = new BlockPos(12010, 70, 280);
        try {
            ServerPlayer player = Gates.player(level, new Vec3(12020.5, 70, 220.5));
            Gates.openPair(player, level, a, Gates.upright(Direction.NORTH), PortalFluid.INTERDIMENSIONAL,
                    level, b, Gates.upright(Direction.NORTH), PortalFluid.INTERDIMENSIONAL, "walk");
            // A pig walked across the plane of one upright gate comes out of the other, on its cooldown.
            Vec3 in = Gates.portals(level, a).getFirst().center(), out = Gates.portals(level, b).getFirst().center();
            Pig pig = EntityType.PIG.create(level);
            // The pig starts 0.8 in front of the plane, and after a tick it is moved 0.8 behind
            // it; the crossing between two ticks is what sends it through.
            pig.moveTo(in.x, in.y - 0.45, in.z - 0.8);
            level.addFreshEntity(pig);
            Gates.tick(1);
            pig.moveTo(in.x, in.y - 0.45, in.z + 0.8);
            Gates.tick(1);
            assertTrue(pig.position().distanceTo(out) < 1.5, "the pig came out at " + pig.position());
            assertTrue(GatePassage.onCooldown(pig));
            // Five more ticks with the pig standing in the far portal: the cooldown keeps it from
            // being sent back.
            Gates.tick(5);
            assertTrue(pig.position().distanceTo(out) < 1.5, "the far gate did not send it back");

            // The player walks through an upright gate into a flat one in the nether and comes out on top.
            Gates.openPair(player, level, c, Gates.upright(Direction.NORTH), PortalFluid.INTERDIMENSIONAL,
                    nether, c, Gates.flat(Direction.SOUTH), PortalFluid.INTERDIMENSIONAL, "nether");
            Vec3 gate = Gates.portals(level, c).getFirst().center(), floor = Gates.portals(nether, c).getFirst().center();
            // Records the packet log's size so that only packets sent after this point are
            // searched.
            int sent = PacketDistributor.SENT.size();
            // The player first stands eight blocks back, then 0.6 in front of the plane, still in
            // the overworld, and crosses only on the last step.
            Actions.stepTo(player, new Vec3(gate.x, gate.y - 1.5, gate.z - 8));
            Gates.tick(1);
            Actions.stepTo(player, new Vec3(gate.x, gate.y - 1.5, gate.z - 0.6));
            Gates.tick(1);
            assertEquals(level, player.level());
            Actions.stepTo(player, new Vec3(gate.x, gate.y - 1.5, gate.z + 0.6));
            Gates.tick(1);
            assertEquals(nether, player.level());
            // Out of a flat gate the player lands within 1.5 blocks of its centre and above it.
            assertTrue(player.position().distanceTo(floor) < 1.5 && player.getY() > floor.y, "on top: " + player.position());
            assertTrue(PacketDistributor.SENT.subList(sent, PacketDistributor.SENT.size()).stream()
                    .anyMatch(p -> p.player() == player && p.payload() instanceof PortalFlashPayload));
        } finally {
            // The player is brought back to the overworld before the boxes are cleared.
            Gates.player(level, new Vec3(12020.5, 70, 220.5));
            Gates.clear(level, a.offset(-3, 0, -1), c.offset(3, 5, 1));
            // The nether box is one block high, matching the gate laid flat.
            Gates.clear(nether, c.offset(-3, 0, -1), c.offset(3, 0, 5));
        }
    }

    @Test
    void aStoppedSupplyClosesCleanlyAndABrokenFrameSlicesTheRingAndShowsWhy() {
        ServerLevel level = Gates.overworld();
        BlockPos a = new BlockPos(12010, 70, 320), b = new BlockPos(12010, 70, 360);
        List<DamageSource> hits = new ArrayList<>();
        // Every incoming damage source is collected so the slice's source can be checked; the
        // listener is unregistered in finally.
        Consumer<LivingIncomingDamageEvent> record = e -> hits.add(e.getSource());
        NeoForge.EVENT_BUS.addListener(record);
        try {
            ServerPlayer player = Gates.player(level, new Vec3(12020.5, 70, 340.5));
            Gates.openPair(player, level, a, Gates.upright(Direction.NORTH), PortalFluid.INTERDIMENSIONAL,
                    level, b, Gates.upright(Direction.NORTH), null, "shut");
            PortalControllerBlockEntity here = Gates.controller(level, a);
            GateFrame.Result gate = GateFrame.check(level, a, level.getBlockState(a));
            List<GatePortalEntity> portals = List.of(Gates.portals(level, a).getFirst(), Gates.portals(level, b).getFirst());

            // The supply stops: nothing flows in and the pipes read no pressure.
            Gates.stop(level, gate.emitters());
            // Dropping the pipes stops the fluid, and zeroing the readings makes the pipes read no
            // pressure.
            for (BlockPos pos : gate.emitters()) Gates.emitter(level, pos).setTestSupply(0);
            Gates.until(here, Phase.CLOSING, 100);
            // A full stop gives a clean close, not the unstable one.
            assertEquals(GatePortalEntity.Phase.CLEAN_CLOSE, portals.get(0).getPhase());
            Gates.until(here, Phase.IDLE, 60);
            assertTrue(portals.get(0).isRemoved() && portals.get(1).isRemoved());
            // A clean close records no error reason.
            assertEquals(GateStatus.CloseReason.NONE, here.getStatus().closeReason());
            assertFalse(ticketAt(level, a) || ticketAt(level, b), "the tickets went with the pair");

            // Fed again it reopens; a frame block broken while open bursts it, and the slice cuts the
            // portal's layer: blocks broken (not bedrock), living things killed as "sliced".
            Gates.feed(level, gate, PortalFluid.INTERDIMENSIONAL, 2000);
            // The old pipes were removed by stop, so feed adds new ones and the pair reopens.
            Gates.until(here, Phase.OPEN, 200);
            Vec3 centre = Gates.portals(level, a).getFirst().center();
            // The layer is the block that holds the portal's centre; the slice is checked along
            // this row.
            BlockPos layer = BlockPos.containing(centre);
            level.setBlock(layer.east(4), Blocks.COBBLESTONE.defaultBlockState(), 3);
            // Cobblestone four blocks east and bedrock four blocks west sit in the slice's path.
            level.setBlock(layer.relative(Direction.WEST, 4), Blocks.BEDROCK.defaultBlockState(), 3);
            Pig pig = EntityType.PIG.create(level);
            // The pig stands on the layer five blocks east of the centre.
            pig.moveTo(centre.x + 5, layer.getY(), centre.z);
            level.addFreshEntity(pig);
            // The block broken is the frame just below the top-left emitter, not the emitter
            // itself.
            Actions.breakBlock(player, gate.emitters()[GateFrame.Corner.TOP_LEFT.ordinal()].below());
            Gates.until(here, Phase.CLOSING, 20);
            assertEquals(GatePortalEntity.Phase.UNSTABLE, Gates.portals(level, a).getFirst().getPhase());
            Gates.until(here, Phase.IDLE, 120);
            assertTrue(Gates.portals(level, a).isEmpty());
            // Both the cobblestone and the block two east are gone.
            assertTrue(level.getBlockState(layer.east(4)).isAir() && level.getBlockState(layer.east(2)).isAir());
            // Bedrock is left standing.
            assertTrue(level.getBlockState(layer.relative(Direction.WEST, 4)).is(Blocks.BEDROCK));
            assertFalse(pig.isAlive());
            // The pig's death comes from the SLICED source, whose message id is
            // create_interdimensional.sliced.
            assertTrue(hits.stream().anyMatch(h -> h.is(GateSlice.SLICED) && h.type().msgId().equals("create_interdimensional.sliced")));

            // The player stands two blocks north and uses the controller's north face to open its
            // screen.
            Actions.stepTo(player, Vec3.atBottomCenterOf(a.relative(Direction.NORTH, 2)));
            Actions.useOn(player, InteractionHand.MAIN_HAND, a, Direction.NORTH);
            GateScreenTest.click(Minecraft.getInstance().screen, GateScreenTest.STATUS_TAB);
            GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance(), new MultiBufferSource.BufferSource());
            Minecraft.getInstance().screen.render(graphics, 0, 0, 0);
            // Everything drawn is joined into one string, so the check finds the reason wherever
            // it was placed.
            String shown = String.join(" ", graphics.texts.stream().map(GuiGraphics.Text::text).toList());
            assertTrue(shown.contains("Last closed with an error: the frame or opening was broken or blocked"), shown);
        } finally {
            // Clean-up runs even when an assertion fails: the listener goes, the screen closes and
            // the area is cleared.
            NeoForge.EVENT_BUS.unregister(record);
            Minecraft.getInstance().setScreen(null);
            Gates.clear(level, a.offset(-8, 0, -1), b.offset(8, 5, 1));
        }
    }
}
