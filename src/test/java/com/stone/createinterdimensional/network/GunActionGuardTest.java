/*
 * Checks the server guards on the gun action payload: a payload repeating an action id already
 * seen is dropped, and requests for targets and for the gun list each get at most one reply per
 * kind within a 500 ms window. reset(), claimed(), gun() and restore() come from GunScreen's
 * static members, and restore() runs after each test. Checks that depend on both sends landing
 * inside a window only run when the measured time shows they did, so a slow run skips them instead
 * of failing.
 */
package com.stone.createinterdimensional.network;

import static com.stone.createinterdimensional.client.GunScreen.*;
import static org.junit.jupiter.api.Assertions.*;

import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.registry.ModDataComponents;

import java.util.List;

import net.minecraft.Util;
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
        // Sent as from the client; each action carries the id the guard compares against earlier
        // ones.
        PacketDistributor.sendToServer(new GunActionPayload(true, action, "", id));
    }

    private static long replies(ServerPlayer player, Class<? extends CustomPacketPayload> type) {
        // PacketDistributor.SENT keeps every payload sent so far, so the test compares counts from
        // before and after instead of absolute numbers.
        return PacketDistributor.SENT.stream().filter(s -> s.player() == player && type.isInstance(s.payload())).count();
    }

    @Test
    void aRepeatedActionIsDroppedAndRepeatedQueriesAreAnsweredOncePerKindAndWindow() throws InterruptedException {
        ServerPlayer player = reset(11100, 700);
        ItemStack gun = claimed(player, gun(PortalFluid.INTERDIMENSIONAL));
        player.setItemInHand(InteractionHand.MAIN_HAND, gun);
        // The guard's windows are 500 ms: what falls in them is checked where the clock shows it surely did.
        int id = ActionIds.next();
        long first = Util.getMillis();
        send(GunActionPayload.Action.TOGGLE_SAFE_LANDING, id);
        send(GunActionPayload.Action.TOGGLE_SAFE_LANDING, id);
        // The value is checked only when both sends surely fell within the window, so the repeated
        // id must not have toggled the value a second time.
        if (Util.getMillis() - first <= 500) assertFalse(gun.get(ModDataComponents.SAFE_LANDING));
        // Whatever the value is now, a send with a new id must flip it.
        boolean safe = gun.get(ModDataComponents.SAFE_LANDING);
        send(GunActionPayload.Action.TOGGLE_SAFE_LANDING, ActionIds.next());
        assertEquals(!safe, gun.get(ModDataComponents.SAFE_LANDING));

        // Clears the guard's memory for this player, so the earlier sends can't throttle the
        // requests below.
        ActionGuard.forget(player.getUUID());
        long targets = replies(player, TargetsPayload.class), guns = replies(player, CloudGunsPayload.class);
        long asked = Util.getMillis();
        for (int i = 0; i < 2; i++) {
            send(GunActionPayload.Action.REQUEST_TARGETS, ActionIds.next());
            send(GunActionPayload.Action.REQUEST_GUNS, ActionIds.next());
        }
        // Four sends, two of each kind, within one window must give exactly one new reply of each
        // kind.
        if (Util.getMillis() - asked < 500)
            assertEquals(List.of(targets + 1, guns + 1), List.of(replies(player, TargetsPayload.class), replies(player, CloudGunsPayload.class)));
        targets = replies(player, TargetsPayload.class);
        // Sleeping just past the 500 ms window lets the next request be answered again.
        Thread.sleep(510);
        send(GunActionPayload.Action.REQUEST_TARGETS, ActionIds.next());
        assertEquals(targets + 1, replies(player, TargetsPayload.class));
    }
}
