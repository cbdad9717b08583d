/*
 * Drives one scenario on a public gate pair in the overworld. The test opens the pair and makes
 * gate a public with a GatePublicPayload. It then claims a gun holding a creative vial and checks
 * three things in order: the gate appears in the gun's target list, a shot aimed at the gate
 * spawns a one-way portal that carries the player to it, and blacklisting the gun's designation
 * makes the same shot fail. Server replies are read from PacketDistributor.SENT after noting its
 * size before a request. The gun cooldown and the built blocks are restored in the finally block.
 */
package com.stone.createinterdimensional.content.gate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.cloud.CloudSync;
import com.stone.createinterdimensional.content.gun.PortalGunItem;
import com.stone.createinterdimensional.content.portal.PortalEntity;
import com.stone.createinterdimensional.content.vial.PortalVialItem;
import com.stone.createinterdimensional.network.ActionGuard;
import com.stone.createinterdimensional.network.ActionIds;
import com.stone.createinterdimensional.network.EnterPortalPayload;
import com.stone.createinterdimensional.network.GatePublicPayload;
import com.stone.createinterdimensional.network.GunActionPayload;
import com.stone.createinterdimensional.network.TargetsPayload;
import com.stone.createinterdimensional.registry.ModItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.Actions;

/** An open public gate is a target for guns, unless it blacklists the gun. */
class PublicGateTest {

    /**
     * Sends the owner's public-gate action for the controller at the given position, with a fresh
     * id from ActionIds.next() on each call.
     */
    private static void publicAction(BlockPos controller, PortalControllerBlockEntity.PublicAction action, String text) {
        PacketDistributor.sendToServer(new GatePublicPayload(controller, action, text, ActionIds.next()));
    }

    /**
     * Sends a gun action with a fresh action id. The text carries the action's argument, such as a
     * gate key for TARGET_GATE, and is empty otherwise.
     */
    private static void gunAction(GunActionPayload.Action action, String text) {
        PacketDistributor.sendToServer(new GunActionPayload(true, action, text, ActionIds.next()));
    }

    @Test
    void aGunFiresAtAnOpenPublicGateAndItsPortalLandsThePlayerThereUnlessBlacklisted() {
        ServerLevel level = Gates.overworld();
        // The two gate ends are 40 blocks apart along z and both face north. The player's start at
        // x 12020.5, z 440.5 is midway between them in z and about ten blocks east.
        BlockPos a = new BlockPos(12010, 70, 420), b = new BlockPos(12010, 70, 460);
        // Saved before zeroing so the finally block can put the configured cooldown back. With
        // 0.0, the repeated uses below are not held back by the cooldown.
        double cooldown = ModConfigs.get(ModConfigs.GUN_COOLDOWN_SECONDS);
        ModConfigs.GUN_COOLDOWN_SECONDS.set(0.0);
        try {
            ServerPlayer player = Gates.player(level, new Vec3(12020.5, 70, 440.5));
            // Opens the a–b pair with interdimensional fluid. The gate at a is the one later made
            // public, targeted and blacklisted.
            Gates.openPair(player, level, a, Gates.upright(Direction.NORTH), PortalFluid.INTERDIMENSIONAL,
                    level, b, Gates.upright(Direction.NORTH), null, "public");
            PortalControllerBlockEntity gate = Gates.controller(level, a);
            // SET_PUBLIC takes no text here, so the string is empty. The single tick that follows
            // comes before any target request.
            publicAction(a, PortalControllerBlockEntity.PublicAction.SET_PUBLIC, "");
            Gates.tick(1);

            // A claimed gun asks for its targets: the open public gate is among them.
            for (BlockPos pos : BlockPos.betweenClosed(12037, 69, 398, 12043, 69, 408))
                level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
            // The stone laid above covers x 12037..12043, z 398..408 at y 69. A player moved to
            // 12040.5, 70, 400.5 with yaw 0 faces +z, so there is open ground ahead up to z 408.
            ItemStack gun = new ItemStack(ModItems.PORTAL_GUN.get());
            PortalGunItem.setVial(gun, PortalVialItem.full(PortalFluid.CREATIVE));
            player.setItemInHand(InteractionHand.MAIN_HAND, gun);
            player.moveTo(12040.5, 70, 400.5, 0, 0);
            // The sneaking use is the only step before the designation is read. Shift is released
            // afterwards so the later uses are ordinary ones.
            player.setShiftKeyDown(true);
            Actions.useItem(player, InteractionHand.MAIN_HAND);
            player.setShiftKeyDown(false);
            Minecraft.getInstance().setScreen(null);
            // Read now so the blacklist step at the end can name this gun.
            String designation = CloudSync.id(player.getMainHandItem()).designation();
            // Marks the end of SENT so the check below sees only packets sent after this request.
            int sent = PacketDistributor.SENT.size();
            ActionGuard.forget(player.getUUID()); // no earlier request's half-second throttle
            gunAction(GunActionPayload.Action.REQUEST_TARGETS, "");
            // Passes if any packet went to this player as a TargetsPayload whose gates include
            // gate a's key.
            assertTrue(PacketDistributor.SENT.subList(sent, PacketDistributor.SENT.size()).stream().anyMatch(s -> s.player() == player
                    && s.payload() instanceof TargetsPayload targets && targets.gates().stream().anyMatch(g -> g.key().equals(gate.gateKey()))));

            // Aimed at the gate from its Gates tab, the gun fires a one-way portal on the open ground ahead.
            gunAction(GunActionPayload.Action.TARGET_GATE, gate.gateKey());
            // With TARGET_GATE set, this use fires. The portal is then looked for within five
            // blocks of the player's block.
            Actions.useItem(player, InteractionHand.MAIN_HAND);
            List<PortalEntity> entry = level.getEntitiesOfClass(PortalEntity.class, new AABB(player.blockPosition()).inflate(5));
            assertEquals(1, entry.size(), "the one-way entry");
            // Stepping into it, the client reports the crossing; the server lands the player at the gate.
            Vec3 mouth = entry.getFirst().center();
            // Moves the player 0.9 below the mouth's centre. The crossing is then reported by the
            // portal entity's id.
            Actions.stepTo(player, mouth.subtract(0, 0.9, 0));
            PacketDistributor.sendToServer(new EnterPortalPayload(entry.getFirst().getId(), 1));
            // Gate a's own portal: landing within 2 blocks of its centre counts as arriving at the
            // gate.
            Vec3 portal = Gates.portals(level, a).getFirst().center();
            assertTrue(player.position().distanceTo(portal) < 2, "at the gate: " + player.position());

            // The owner blacklists the gun's designation: the gate refuses its shot.
            publicAction(a, PortalControllerBlockEntity.PublicAction.BLACKLIST_ADD, designation);
            Gates.tick(1);
            // Same spot and heading as the first shot, so the only difference this time is the
            // blacklist.
            player.moveTo(12040.5, 70, 400.5, 0, 0);
            Actions.useItem(player, InteractionHand.MAIN_HAND);
            // A blacklisted gun gets the same message as a closed gate, read from the newest
            // action-bar line.
            assertEquals("That gate isn't open", player.actionBarLines.getLast().getString());
        } finally {
            ModConfigs.GUN_COOLDOWN_SECONDS.set(cooldown);
            // Puts the shared player back at the start spot this test used.
            Gates.player(level, new Vec3(12020.5, 70, 440.5));
            // Clears the gate area: from 12007,70,419 to 12013,75,461, that is 3 beyond the gates
            // in x, 1 in z and 5 up.
            Gates.clear(level, a.offset(-3, 0, -1), b.offset(3, 5, 1));
            // Clears the stone floor and five blocks of air above it, y 69 to 74.
            Gates.clear(level, new BlockPos(12037, 69, 398), new BlockPos(12043, 74, 408));
        }
    }
}
