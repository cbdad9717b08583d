package com.stone.createinterdimensional.network;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side duplicate protection for action IDs sent by clients. IDs are scoped per player and aged out instead
 * of retained forever.
 */
public final class ActionGuard {
    /**
     * An id is rejected only while its last entry is no older than 500 ms; at 501 ms it is pruned
     * and accepted again.
     */
    private static final long WINDOW_MS = 500L;
    /**
     * Keyed by player UUID so that two players sending the same id never block each other.
     */
    private static final Map<UUID, Map<Integer, Long>> SEEN = new HashMap<>();

    private ActionGuard() {
    }

    /**
     * Synchronized because both maps are plain HashMaps shared by every caller.
     */
    public static synchronized boolean accept(ServerPlayer player, int actionId) {
        long now = Util.getMillis();
        Map<Integer, Long> seen = SEEN.computeIfAbsent(player.getUUID(), ignored -> new HashMap<>());
        // Pruning runs only on this player's own calls, so an idle player's entries stay until
        // forget or clear.
        seen.values().removeIf(time -> now - time > WINDOW_MS);
        // putIfAbsent keeps the first time seen, so a repeat inside the window neither passes nor
        // extends its own window.
        return seen.putIfAbsent(actionId, now) == null;
    }

    /**
     * Clears both the duplicate and the rate-limit state, so a player who returns starts with no
     * stale ids or cooldowns.
     */
    public static synchronized void forget(UUID player) {
        SEEN.remove(player);
        LAST.remove(player);
    }

    /** Per-player, per-kind time of the last allowed request, for rate limiting. */
    private static final Map<UUID, Map<Integer, Long>> LAST = new HashMap<>();

    /**
     * The time is stored only on success, so rejected calls do not push back the next allowed one;
     * with 1000 ms, calls at 0, 400 and 1000 ms give true, false, true.
     */
    public static synchronized boolean allowEvery(ServerPlayer player, int kind, long intervalMs) {
        long now = Util.getMillis();
        Map<Integer, Long> last = LAST.computeIfAbsent(player.getUUID(), ignored -> new HashMap<>());
        Long previous = last.get(kind);
        if (previous != null && now - previous < intervalMs)
            return false;
        last.put(kind, now);
        return true;
    }

    /** Forgets the state of every player. */
    public static synchronized void clear() {
        SEEN.clear();
        LAST.clear();
    }
}
