package com.stone.createinterdimensional.network;

import static com.stone.createinterdimensional.client.GunScreen.*;
import static org.junit.jupiter.api.Assertions.*;

import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.registry.ModDataComponents;

import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The gun action payload's guards: a repeated action id is dropped, queries are throttled per kind. */
class GunActionGuardTest {
    @AfterEach
    void tearDown() {
        restore();
    }

    private static void send(GunActionPayload.Action action, int id) {
        PacketDistributor.sendToServer(new GunActionPayload(true, action, "", id));
    }

    private static long replies(ServerPlayer player, Class<? extends CustomPacketPayload> type) {
        return PacketDistributor.SENT.stream().filter(s -> s.player() == player && type.isInstance(s.payload())).count();
    }

    @Test
    void aRepeatedActionIsDroppedAndRepeatedQueriesAreAnsweredOncePerKindAndWindow() throws InterruptedException {
        ServerPlayer player = reset(11100, 700);
        ItemStack gun = claimed(player, gun(PortalFluid.INTERDIMENSIONAL));
        player.setItemInHand(InteractionHand.MAIN_HAND, gun);
        int id = ActionIds.next();
        send(GunActionPayload.Action.TOGGLE_SAFE_LANDING, id);
        send(GunActionPayload.Action.TOGGLE_SAFE_LANDING, id);
        assertFalse(gun.get(ModDataComponents.SAFE_LANDING));
        send(GunActionPayload.Action.TOGGLE_SAFE_LANDING, ActionIds.next());
        assertTrue(gun.get(ModDataComponents.SAFE_LANDING));

        ActionGuard.forget(player.getUUID());
        long targets = replies(player, TargetsPayload.class), guns = replies(player, CloudGunsPayload.class);
        for (int i = 0; i < 2; i++) {
            send(GunActionPayload.Action.REQUEST_TARGETS, ActionIds.next());
            send(GunActionPayload.Action.REQUEST_GUNS, ActionIds.next());
        }
        assertEquals(List.of(targets + 1, guns + 1), List.of(replies(player, TargetsPayload.class), replies(player, CloudGunsPayload.class)));
        Thread.sleep(510);
        send(GunActionPayload.Action.REQUEST_TARGETS, ActionIds.next());
        assertEquals(targets + 2, replies(player, TargetsPayload.class));
    }
}
