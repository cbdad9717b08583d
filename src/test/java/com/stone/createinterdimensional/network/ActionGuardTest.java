package com.stone.createinterdimensional.network;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import standin.Game;

class ActionGuardTest {
    @Test
    void aRepeatWithinTheWindowIsRefusedPerPlayer() {
        ServerPlayer a = Game.get().join("GuardA");
        ServerPlayer b = Game.get().join("GuardB");
        assertTrue(ActionGuard.accept(a, 7));
        assertFalse(ActionGuard.accept(a, 7));
        assertTrue(ActionGuard.accept(a, 8));
        assertTrue(ActionGuard.accept(b, 7));
        ActionGuard.forget(a.getUUID());
        assertTrue(ActionGuard.accept(a, 7));
        assertTrue(ActionGuard.allowEvery(a, 1, 1000));
        assertFalse(ActionGuard.allowEvery(a, 1, 1000));
    }
}
