package com.stone.createinterdimensional.content.gate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

// ---- Public (open) gates ----------------------------------------------------
//
// The runtime directory of live public gates, keyed by gate key. It is NOT saved:
// listings expire on their own when their heartbeat goes stale, and the whole
// directory is cleared when the server stops.

public final class PublicGates {

    /** A gate with a heartbeat older than this many ticks is not listed. */
    private static final long STALE_TICKS = 40;

    /** One public gate, as a terminal needs to show and reach it. */
    public record Entry(
            String key,           // the gate's key in the directory
            String name,          // display name; listings are sorted by it
            String owner,         // display name of whoever built it
            ResourceKey<Level> dimension, // where the gate stands
            UUID portal,          // the portal anchored to it
            List<String> blacklist, // class designations that may NOT see this gate
            long refreshed,       // server tick of the last heartbeat
            boolean flat) {       // true when the gate is flat-mode

        /** Whether a terminal carrying this class designation may see the gate. */
        public boolean allows(@Nullable String designation) {
            // A null designation sees every gate. Otherwise the match ignores case, so "Alpha" on
            // the blacklist hides the gate from "alpha".
            return designation == null
                    || blacklist.stream().noneMatch(b -> b.equalsIgnoreCase(designation));
        }
    }

    /**
     * A plain HashMap with no synchronisation. It is expected to be touched only from the server
     * thread.
     */
    private static final Map<String, Entry> OPEN = new HashMap<>();

    private PublicGates() {
    }

    /** Refreshes (or opens) the listing for a gate. */
    public static void put(Entry entry) {
        // A new entry with the same key replaces the old one wholesale, blacklist and refresh tick
        // included.
        OPEN.put(entry.key(), entry);
    }

    /** Takes a gate off the directory. */
    public static void remove(@Nullable String key) {
        if (key != null) OPEN.remove(key);
    }

    /** The live listing for a key, or {@code null} when it is gone or has gone
     *  stale without a close ever arriving. */
    @Nullable
    public static Entry get(MinecraftServer server, String key) {
        Entry entry = OPEN.get(key);
        if (entry == null) return null;
        // Stale means strictly more than 40 ticks. A heartbeat at tick 100 still counts at tick
        // 140 and expires at 141.
        if (server.getTickCount() - entry.refreshed() > STALE_TICKS) {
            OPEN.remove(key);
            return null;
        }
        return entry;
    }

    /** Every public gate a terminal with this designation can see, sorted by
     *  name. Prunes stale listings on the way. */
    public static List<Entry> visibleTo(MinecraftServer server, @Nullable String designation) {
        // Pruning runs before filtering, so stale gates are removed even when this designation
        // could not see them.
        OPEN.values().removeIf(entry -> server.getTickCount() - entry.refreshed() > STALE_TICKS);
        List<Entry> out = new ArrayList<>();
        for (Entry entry : OPEN.values()) if (entry.allows(designation)) out.add(entry);
        // Sorting by name ignores case. Gates with equal names keep the map's iteration order,
        // which is not fixed.
        out.sort((a, b) -> a.name().compareToIgnoreCase(b.name()));
        return out;
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Listings are transient; nothing on disk refers to them.
        OPEN.clear();
    }
}
