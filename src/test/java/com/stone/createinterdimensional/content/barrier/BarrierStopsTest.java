/*
 * Runs one barrier through its effects on a nearby player in the overworld. These are the sync
 * packet sent to that player, the client's copy of the barrier, emergency escapes from a portal
 * gun, and public gate listings. Settings are flipped through BarrierSettingsPayload the way the
 * barrier screen would send them, each followed by a tick, and the test checks behaviour before
 * and after each toggle.
 */
package com.stone.createinterdimensional.content.barrier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.gate.Gates;
import com.stone.createinterdimensional.content.gate.PortalControllerBlockEntity;
import com.stone.createinterdimensional.content.gate.PublicGates;
import com.stone.createinterdimensional.content.gun.PortalGunItem;
import com.stone.createinterdimensional.content.vial.PortalVialItem;
import com.stone.createinterdimensional.network.ActionIds;
import com.stone.createinterdimensional.network.BarrierSettingsPayload;
import com.stone.createinterdimensional.network.BarrierSyncPayload;
import com.stone.createinterdimensional.network.EmergencyPayload;
import com.stone.createinterdimensional.network.GatePublicPayload;
import com.stone.createinterdimensional.registry.ModBlocks;
import com.stone.createinterdimensional.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.Game;

/** What a running barrier stops, and the players near it being told of it. */
class BarrierStopsTest {
    /**
     * The action-bar text expected when an emergency escape is stopped. It names level 1, the
     * level 32 RPM gives.
     */
    private static final String STOPPED = "A Sub-Ether Barrier (Level 1) stops emergency escapes here";

    /**
     * Sends the action as the client would, with value 0 and a fresh action id, then ticks so the
     * server handles it.
     */
    private static void toggle(BlockPos barrier, BarrierSettingsPayload.Action action) {
        PacketDistributor.sendToServer(new BarrierSettingsPayload(barrier, action, 0, ActionIds.next()));
        Game.get().tick();
    }

    @Test
    void aRunningBarrierStopsEscapesAndGateListingsUnlessAllowedAndNearbyPlayersGetIt() {
        ServerLevel level = Gates.overworld();
        // Gate end a lies 10 blocks north of the barrier at pos and inside its reach; end b lies
        // 30 blocks south.
        BlockPos pos = new BlockPos(12110, 70, 110), a = new BlockPos(12110, 70, 100), b = new BlockPos(12110, 70, 140);
        try {
            ServerPlayer player = Gates.player(level, new Vec3(12112.5, 70, 110.5));
            // Marks where the sent-packet log ends, so only packets after the placing are checked.
            int sent = PacketDistributor.SENT.size();
            level.setBlock(pos, ModBlocks.SUB_ETHER_BARRIER.getDefaultState(), 3);
            ((SubEtherBarrierBlockEntity) level.getBlockEntity(pos)).setSpeed(32);
            Game.get().tick();
            // At least one packet after the mark is a BarrierSyncPayload to this player listing
            // this barrier.
            assertTrue(PacketDistributor.SENT.subList(sent, PacketDistributor.SENT.size()).stream().anyMatch(s -> s.player() == player
                    && s.payload() instanceof BarrierSyncPayload sync && sync.barriers().stream().anyMatch(x -> x.pos().equals(pos))));
            // After one tick, the client level, read at the player's spot, already has the barrier
            // at level 1.
            assertEquals(1, BarrierRegistry.blockingLevel(Minecraft.getInstance().level, player.position(), BarrierRegistry.Direction.OUT, false),
                    "the client knows the barrier");

            // An emergency escape from inside is stopped until the barrier allows them.
            ItemStack gun = new ItemStack(ModItems.PORTAL_GUN.get());
            // A creative-fluid vial loads the gun, so nothing but the barrier holds the escape
            // back.
            PortalGunItem.setVial(gun, PortalVialItem.full(PortalFluid.CREATIVE));
            player.setItemInHand(InteractionHand.MAIN_HAND, gun);
            PacketDistributor.sendToServer(new EmergencyPayload(true, ActionIds.next()));
            // The refusal shows as the last action-bar line.
            assertEquals(STOPPED, player.actionBarLines.getLast().getString());
            toggle(pos, BarrierSettingsPayload.Action.TOGGLE_EMERGENCY);
            // Clearing the lines first means any STOPPED line after this came from the second
            // attempt.
            player.actionBarLines.clear();
            PacketDistributor.sendToServer(new EmergencyPayload(true, ActionIds.next()));
            assertTrue(player.actionBarLines.stream().noneMatch(l -> l.getString().equals(STOPPED)));
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);

            // An open public gate inside it is not listed for guns until the barrier allows gates.
            Gates.openPair(player, level, a, Gates.upright(Direction.NORTH), PortalFluid.INTERDIMENSIONAL,
                    level, b, Gates.upright(Direction.NORTH), null, "barrier");
            PortalControllerBlockEntity gate = Gates.controller(level, a);
            PacketDistributor.sendToServer(new GatePublicPayload(a, PortalControllerBlockEntity.PublicAction.SET_PUBLIC, "", ActionIds.next()));
            Gates.tick(1);
            // The gate is public, yet has no PublicGates entry while the barrier forbids gates.
            assertTrue(gate.isPublic() && PublicGates.get(Game.get().server, gate.gateKey()) == null);
            // The player is put back two blocks from the barrier before sending the toggle.
            player.moveTo(12112.5, 70, 110.5);
            toggle(pos, BarrierSettingsPayload.Action.TOGGLE_GATES);
            // Allowing gates brings the listing in by the tick that toggle runs.
            assertNotEquals(null, PublicGates.get(Game.get().server, gate.gateKey()));
        } finally {
            // The box from a to b, widened by 3 and raised by 5, also holds the barrier at pos.
            Gates.clear(level, a.offset(-3, 0, -1), b.offset(3, 5, 1));
        }
    }
}
