/*
 * Checks what the client does for a player inside a gate pit that faces up. The player stands one
 * block east of the pit's centre. Before the pit lists the player as entered, the player's x
 * velocity stays 0 and neither event is cancelled. Once the player's UUID is in pitEntered, a
 * single tick gives a westward pull toward the centre of -0.1, the in-block overlay is cancelled
 * and ender pearl teleports are cancelled.
 */
package com.stone.createinterdimensional.client.pit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.gate.GatePortalEntity;
import com.stone.createinterdimensional.registry.ModEntities;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderBlockScreenEffectEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;

import org.junit.jupiter.api.Test;

import standin.Actions;
import standin.Game;

/** Inside a flat gate's pit: the client pulls its player to the centre, no in-block overlay, no pearls. */
class PitPullClientTest {
    @Test
    void aPlayerInAPitIsPulledToItsCentreSeesNoBlockOverlayAndCantPearlOut() {
        Game game = Game.get();
        ServerPlayer player = game.player();
        // The pit is centred at x 15200.5 and faces up, filled with interdimensional fluid; it is
        // discarded in the finally block.
        GatePortalEntity pit = ModEntities.GATE_PORTAL.get().create(game.server.overworld());
        pit.moveTo(15200.5, 70.5, 200.5);
        pit.setup(Direction.UP, PortalFluid.INTERDIMENSIONAL);
        game.server.overworld().addFreshEntity(pit);
        try {
            // Half a block lower and one block east of the pit's centre, with motion zeroed so any
            // pull shows up alone.
            Actions.stepTo(player, new Vec3(15201.5, 69, 200.5));
            player.setDeltaMovement(Vec3.ZERO);
            game.tick();
            assertEquals(0, Minecraft.getInstance().player.getDeltaMovement().x);
            // Not yet listed as entered, so the player gets no pull, overlay hiding or pearl veto.
            assertFalse(hidesOverlay() || vetoesPearl(player));

            pit.pitEntered().add(player.getUUID());
            game.tick();
            // One block east of the centre, at rest: 0 * damping + (-1) * strength.
            assertEquals(-0.1, Minecraft.getInstance().player.getDeltaMovement().x, 1e-9);
            assertTrue(hidesOverlay() && vetoesPearl(player));
        } finally {
            pit.discard();
        }
    }

    /**
     * Posts a block-overlay event for stone; the overlay counts as hidden only if a listener
     * cancels the event.
     */
    private static boolean hidesOverlay() {
        return NeoForge.EVENT_BUS.post(new RenderBlockScreenEffectEvent(Minecraft.getInstance().player, new PoseStack(),
                RenderBlockScreenEffectEvent.OverlayType.BLOCK, Blocks.STONE.defaultBlockState(), BlockPos.ZERO)).isCanceled();
    }

    /**
     * A pearl teleport toward x 15210; the teleport counts as vetoed if a listener cancels the
     * event.
     */
    private static boolean vetoesPearl(ServerPlayer player) {
        return NeoForge.EVENT_BUS.post(new EntityTeleportEvent.EnderPearl(player, 15210, 70, 200)).isCanceled();
    }
}
