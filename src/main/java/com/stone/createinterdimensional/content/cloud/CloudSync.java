package com.stone.createinterdimensional.content.cloud;

import com.mojang.authlib.GameProfile;
import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.condensing.CondensingManager;
import com.stone.createinterdimensional.content.gun.Bookmark;
import com.stone.createinterdimensional.content.gun.Destination;
import com.stone.createinterdimensional.content.gun.HistoryEntry;
import com.stone.createinterdimensional.content.gun.PortalGunItem;
import com.stone.createinterdimensional.content.vial.PortalVialItem;
import com.stone.createinterdimensional.network.EditBookmarkPayload;
import com.stone.createinterdimensional.network.TextLimits;
import com.stone.createinterdimensional.registry.ModDataComponents;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * The synced-item state machine: when a gun mirrors (joins) vs leaves its cloud, the merge on join,
 * and throttled reporting of the gun's whereabouts.
 *
 * <p>A gun mirrors while it has an ID, cloud sync is enabled, the gun's sync is not switched off,
 * and its cloud record is not marked disconnected. Leaving a cloud restores the gun's own items,
 * just detaching the mirror.
 *
 * <p>Held and dropped guns both report their dimension and position once a second; a dropped gun
 * reports an empty holder.
 */
public final class CloudSync {

    /** Chance a freshly claimed gun gets a suffix on its designation. */
    private static final double SUFFIX_CHANCE = 0.2;
    /** Ticks between two whereabouts reports. */
    private static final int REPORT_TICKS = 20;

    private CloudSync() {}

    /** @return whether cloud syncing is enabled server-wide. */
    public static boolean enabled() {
        return ModConfigs.get(ModConfigs.CLOUD_ENABLED);
    }

    /** @return the gun's {@link GunId}, or {@code null} if it has none yet. */
    @Nullable
    public static GunId id(ItemStack gun) {
        return gun.get(ModDataComponents.GUN_ID);
    }

    /** @return the "nickname (Designation)" display name, or {@code null} without an ID. */
    @Nullable
    public static MutableComponent displayName(ItemStack gun) {
        GunId id = id(gun);
        if (id == null) return null;
        String nickname = gun.get(ModDataComponents.NICKNAME);
        return nickname == null
                ? Component.literal(id.designation())
                : Component.literal(nickname + " (" + id.designation() + ")");
    }

    /** Gives the gun an ID (new designation, holder as owner) if it has none, and fills in
     *  the cached owner name when it is still empty. */
    public static void claim(ItemStack gun, ServerPlayer player) {
        GunId id = id(gun);
        if (id == null) {
            // The first claim draws a designation from the server-wide cloud data; the holder
            // becomes owner and their profile name is cached right away.
            String designation = CloudData.get(player.server)
                    .newDesignation(player.getRandom(), SUFFIX_CHANCE);
            gun.set(ModDataComponents.GUN_ID,
                    new GunId(designation, player.getUUID(), player.getGameProfile().getName()));
        } else if (id.ownerName().isEmpty()) {
            // The owner's name comes from the holder itself, or else from the server's profile cache.
            String name = id.owner().equals(player.getUUID())
                    ? player.getGameProfile().getName()
                    : player.server.getProfileCache() == null ? ""
                    : player.server.getProfileCache().get(id.owner())
                            .map(GameProfile::getName).orElse("");
            // An unresolved name leaves the component untouched, so the lookup is tried again on
            // the next claim.
            if (!name.isEmpty()) gun.set(ModDataComponents.GUN_ID, id.withOwnerName(name));
        }
    }

    /** @return the cached owner name for the tooltip, or {@code null} without an ID. */
    @Nullable
    public static String ownerName(ItemStack gun) {
        GunId id = id(gun);
        return id == null ? null : id.ownerName();
    }

    /** @return whether {@code player} owns this gun's cloud. */
    public static boolean isOwner(ItemStack gun, Player player) {
        GunId id = id(gun);
        return id != null && id.owner().equals(player.getUUID());
    }

    // ---------------------------------------------------------------------
    // Tick reporting and join / leave
    // ---------------------------------------------------------------------

    /**
     * Per held-tick: starts a pending remote condense at the holder's position, reports the gun's
     * whereabouts once a second, and keeps the mirror in step with {@link #shouldMirror}.
     */
    public static void tickHeld(ItemStack gun, ServerPlayer player) {
        GunId id = id(gun);
        if (id == null) return;
        CloudData data = CloudData.get(player.server);
        CloudData.GunRecord record = record(data, id);
        if (record != null) {
            // The flag is cleared and saved before starting, so the request fires at most once
            // even if the start does nothing because the gun cannot condense.
            if (record.pendingCondense) {
                record.pendingCondense = false;
                data.setDirty();
                RemoteCondense.start(gun, player.serverLevel(), player.position(),
                        id.owner(), player.getUUID());
            }
            // With REPORT_TICKS = 20 this fires on ticks 0, 20, 40…, once a second at the normal
            // 20 ticks per second.
            if (player.tickCount % REPORT_TICKS == 0) {
                report(data, record, gun, player.serverLevel(), player.blockPosition(),
                        player.getGameProfile().getName());
            }
        }
        // This runs even without a record, so a gun whose owner has no cloud entry yet can still
        // join and create one.
        updateMirror(gun, player, data, record);
    }

    /** Once a second, a dropped gun reports its position with an empty holder. */
    public static void tickDropped(ItemStack gun, ItemEntity entity) {
        GunId id = id(gun);
        // Only a server level carries cloud data; client-side item entities return here.
        if (id == null || !(entity.level() instanceof ServerLevel level)) return;
        CloudData data = CloudData.get(level.getServer());
        CloudData.GunRecord record = record(data, id);
        // A dropped gun never joins or leaves; without a record there is nothing to report.
        if (record == null) return;
        if (record.pendingCondense) {
            // A pending remote condense starts from where the gun lies.
            record.pendingCondense = false;
            data.setDirty();
            // No player is passed as the requester, since nobody holds the gun.
            RemoteCondense.start(gun, level, entity.position(), id.owner(), null);
        }
        if (entity.tickCount % REPORT_TICKS == 0) {
            report(data, record, gun, level, entity.blockPosition(), "");
        }
    }

    /** @return the gun's record in its owner's cloud, or {@code null} if there is none. */
    @Nullable
    private static CloudData.GunRecord record(CloudData data, @Nullable GunId id) {
        if (id == null) return null;
        CloudData.PlayerCloud cloud = data.existing(id.owner());
        return cloud == null ? null : cloud.guns.get(id.designation());
    }

    private static void report(CloudData data, CloudData.GunRecord record, ItemStack gun,
            ServerLevel level, BlockPos pos, String holder) {
        // Wall-clock milliseconds, not game ticks, so the value stays meaningful across restarts
        // and paused servers.
        record.lastSeen = System.currentTimeMillis();
        record.dimension = level.dimension();
        // A copy is stored because the passed position may be a mutable one reused by the entity.
        record.pos = pos.immutable();
        record.holder = holder;
        // Loaded fluid snapshot (empty without a portal fluid).
        ItemStack vial = PortalGunItem.getVial(gun);
        PortalFluid fluid = PortalVialItem.getPortalFluid(vial);
        record.vialFluid = fluid == null ? "" : fluid.name();
        record.vialAmount = fluid == null ? 0 : PortalVialItem.getAmount(vial);
        String nickname = gun.get(ModDataComponents.NICKNAME);
        record.nickname = nickname == null ? "" : nickname; // keep the cloud's nickname fresh too
        record.sharing = gun.getOrDefault(ModDataComponents.SHARING, Sharing.DEFAULT);
        data.setDirty();
    }

    /** A gun mirrors iff cloud sync is enabled, it has an ID, its sync is not switched off, and
     *  its record is not disconnected. */
    private static boolean shouldMirror(ItemStack gun, Player holder, @Nullable CloudData.GunRecord record) {
        // A null record counts as connected, so a gun not yet in the cloud is allowed to join.
        return enabled()
                && id(gun) != null
                && !gun.has(ModDataComponents.CLOUD_SYNC_OFF)
                // A disconnected record keeps the gun out of the mirror.
                && (record == null || !record.disconnected);
    }

    /** Joins/leaves/refreshes the mirror so it matches {@link #shouldMirror} each held-tick. */
    private static void updateMirror(ItemStack gun, ServerPlayer holder, CloudData data,
            @Nullable CloudData.GunRecord record) {
        // Setting the marker first makes the disconnect stick: the gun stays off even after the
        // record is later cleared, until the owner turns sync back on.
        if (record != null && record.disconnected && !gun.has(ModDataComponents.CLOUD_SYNC_OFF)) {
            // A disconnected record switches the gun's sync off.
            gun.set(ModDataComponents.CLOUD_SYNC_OFF, true);
        }
        boolean want = shouldMirror(gun, holder, record);
        CloudState state = gun.get(ModDataComponents.CLOUD_STATE);
        if (want && state == null) {
            // A merge happens only when the cloud had no record of this gun; a known gun rejoining
            // just takes the cloud's contents.
            join(gun, holder, data, record == null);
        } else if (!want && state != null) {
            leave(gun);
        } else if (want) {
            // Only reached when state is non-null and want is true, so the gun has an ID here.
            CloudData.PlayerCloud cloud = data.cloud(id(gun).owner());
            // Any version mismatch triggers a refresh; the join's -1 sentinel always mismatches,
            // so the first tick after a join copies the cloud down.
            if (state.version() != cloud.version) {
                refresh(gun, cloud); // the cloud changed since the last mirror
            }
        }
    }

    /** Joins the mirror: optionally merge the gun's items into the cloud, remember the gun's own
     *  items, then mirror the cloud onto the gun. */
    private static void join(ItemStack gun, ServerPlayer holder, CloudData data, boolean merge) {
        GunId id = id(gun);
        CloudData.PlayerCloud cloud = data.cloud(id.owner());
        // Rejoining clears a disconnect set earlier on the same record.
        CloudData.GunRecord record = cloud.guns.computeIfAbsent(id.designation(), CloudData.GunRecord::new);
        record.disconnected = false;
        // These are the gun's own items, read before any mirroring overwrites them, so leave can
        // restore them.
        List<Bookmark> localBookmarks = gun.getOrDefault(ModDataComponents.BOOKMARKS, List.of());
        List<HistoryEntry> localHistory = gun.getOrDefault(ModDataComponents.HISTORY, List.of());
        if (merge) {
            merge(cloud, localBookmarks, localHistory, id.designation());
        }
        // Marks the cloud changed so other mirrored guns pick up the merge on their next tick.
        data.changed(cloud);
        // Seed the record's whereabouts right away instead of waiting for the first periodic report.
        report(data, record, gun, holder.serverLevel(), holder.blockPosition(),
                holder.getGameProfile().getName());
        // The sentinel forces the first comparison to pull the whole merged cloud down.
        gun.set(ModDataComponents.CLOUD_STATE, new CloudState(localBookmarks, localHistory, -1L));
        refresh(gun, cloud);
    }

    /** The one-way merge a join (or import) runs: append the given bookmarks and history into the
     *  cloud, de-duplicated by content, with bookmarks capped by the configured maximum, filling in
     *  {@code designation} when a history entry arrives without a gun. Existing cloud entries stay;
     *  history is then sorted newest first and trimmed. */
    public static void merge(CloudData.PlayerCloud cloud, List<Bookmark> bookmarks,
            List<HistoryEntry> history, String designation) {
            // A negative maximum means no cap on bookmarks.
            int max = ModConfigs.maxBookmarks();
        long now = System.currentTimeMillis();
        for (Bookmark b : bookmarks) {
            // Duplicates are matched by name, destination and target gun; the random cloud ID and
            // timestamp are ignored.
            boolean known = cloud.bookmarks.stream()
                    .anyMatch(c -> c.name().equals(b.name())
                            && c.destination().equals(b.destination())
                            && c.gun().equals(b.gun()));
            // Once the cap is hit, remaining bookmarks are dropped silently rather than replacing
            // older ones.
            if (!known && (max < 0 || cloud.bookmarks.size() < max)) {
                cloud.bookmarks.add(new CloudData.CloudBookmark(
                        UUID.randomUUID(), b.name(), b.destination(), now, b.gun()));
            }
        }
        for (HistoryEntry h : history) {
            // An entry with no gun is tagged with the merging gun's designation; an import passes
            // "" and so leaves it empty.
            HistoryEntry tagged = h.gun().isEmpty()
                    ? new HistoryEntry(h.to(), h.from(), h.kind(), h.fluidUsed(), h.day(), designation)
                    : h;
            boolean known = cloud.history.stream().anyMatch(c -> sameJump(c, tagged));
            if (!known) cloud.history.add(tagged);
        }
        // Newest first by day, so the trim that follows drops the oldest jumps.
        cloud.history.sort(Comparator.comparingLong(HistoryEntry::day).reversed());
        trimHistory(cloud);
    }

    private static boolean sameJump(HistoryEntry a, HistoryEntry b) {
        return a.to().equals(b.to()) && a.from().equals(b.from()) && a.kind() == b.kind()
                && a.day() == b.day() && a.fluidUsed() == b.fluidUsed();
    }

    private static void trimHistory(CloudData.PlayerCloud cloud) {
        // A negative configured length is treated as zero, which empties the history.
        int max = Math.max(0, ModConfigs.get(ModConfigs.CLOUD_HISTORY_LENGTH));
        while (cloud.history.size() > max) cloud.history.removeLast(); // the last entries go first
    }

    /** Leaves the mirror: restore the gun's own items remembered at join. */
    public static void leave(ItemStack gun) {
        CloudState state = gun.remove(ModDataComponents.CLOUD_STATE);
        // A gun that never joined has nothing remembered, so its current items are left alone.
        if (state == null) return;
        setOrRemove(gun, state.localBookmarks(), state.localHistory());
    }

    /** Re-mirrors the cloud onto the gun and records the version. */
    private static void refresh(ItemStack gun, CloudData.PlayerCloud cloud) {
        List<Bookmark> bookmarks = cloud.bookmarks.stream()
                .map(c -> new Bookmark(c.name(), c.destination(), c.gun())).toList();
        // The gun's item list is replaced by the cloud's; only the state component keeps the gun's
        // own items.
        setOrRemove(gun, bookmarks, cloud.history);
        CloudState state = gun.get(ModDataComponents.CLOUD_STATE);
        // The version is written only while mirrored, so a refresh on an unsynced gun doesn't
        // create a CLOUD_STATE.
        if (state != null) gun.set(ModDataComponents.CLOUD_STATE, state.withVersion(cloud.version));
    }

    private static void setOrRemove(ItemStack gun, List<Bookmark> bookmarks, List<HistoryEntry> history) {
        // Empty lists remove the component instead of storing an empty one, so an empty gun
        // matches a fresh one.
        if (bookmarks.isEmpty()) gun.remove(ModDataComponents.BOOKMARKS);
        else gun.set(ModDataComponents.BOOKMARKS, List.copyOf(bookmarks));
        if (history.isEmpty()) gun.remove(ModDataComponents.HISTORY);
        else gun.set(ModDataComponents.HISTORY, List.copyOf(history));
    }

    // ---------------------------------------------------------------------
    // Synced-gun editing (the gun screen's cloud actions)
    // ---------------------------------------------------------------------

    /** @return whether the gun currently mirrors its cloud. */
    public static boolean isSynced(ItemStack gun) {
        return gun.has(ModDataComponents.CLOUD_STATE);
    }

    /** @return the owner's cloud, if the gun has an ID, is synced, and sync is enabled. */
    @Nullable
    private static CloudData.PlayerCloud syncedCloud(ItemStack gun, MinecraftServer server) {
        GunId id = id(gun);
        // All three are needed; with sync disabled server-wide, edits fall back to the gun's own
        // items.
        if (id == null || !isSynced(gun) || !enabled()) return null;
        return CloudData.get(server).cloud(id.owner());
    }

    /**
     * Applies one bookmark edit to a synced gun's cloud. {@code destination} and {@code targetGun}
     * are used by ADD; RENAME keeps the bookmark's destination and gun. Re-mirrors the acting gun
     * immediately; other mirrored guns refresh on their next tick.
     *
     * @return whether the edit was handled by the cloud (false when the gun is not synced).
     */
    public static boolean editBookmark(ServerPlayer player, ItemStack gun,
            EditBookmarkPayload.Action action, int index,
            String name, Destination destination, String targetGun) {
        CloudData.PlayerCloud cloud = syncedCloud(gun, player.server);
        if (cloud == null) return false;
        long now = System.currentTimeMillis();
        // Checked once before the switch; ADD ignores it and appends whatever the index.
        boolean valid = index >= 0 && index < cloud.bookmarks.size();
        switch (action) {
            case ADD -> cloud.bookmarks.add(
                    new CloudData.CloudBookmark(UUID.randomUUID(), name, destination, now, targetGun));
            case RENAME -> {
                // Returns true anyway, so the caller doesn't apply the edit to the gun's local
                // list.
                if (!valid) return true; // an out-of-range index is a no-op
                CloudData.CloudBookmark old = cloud.bookmarks.get(index);
                cloud.bookmarks.set(index,
                        new CloudData.CloudBookmark(old.id(), name, old.destination(), now, old.gun()));
            }
            case DELETE -> {
                if (!valid) return true;
                cloud.bookmarks.remove(index);
            }
            default -> {
            }
        }
        CloudData.get(player.server).changed(cloud);
        refresh(gun, cloud);
        return true;
    }

    /**
     * Adds a jump to the cloud history while the gun mirrors its cloud, newest first.
     *
     * @return whether the jump went to the cloud (false: the caller keeps it local, as the gun
     *         is not synced, sync is disabled or there is no server).
     */
    public static boolean addHistory(ItemStack gun, Player player, HistoryEntry entry) {
        if (player.getServer() == null) return false;
        CloudData.PlayerCloud cloud = syncedCloud(gun, player.getServer());
        if (cloud == null) return false;
        // New jumps go to the front, matching the newest-first order that merge sorts into.
        cloud.history.addFirst(entry);
        trimHistory(cloud);
        CloudData.get(player.getServer()).changed(cloud);
        refresh(gun, cloud);
        return true;
    }

    /** Empties the owner's cloud history on behalf of a synced gun's holder. */
    public static boolean clearHistory(ServerPlayer player, ItemStack gun) {
        CloudData.PlayerCloud cloud = syncedCloud(gun, player.server);
        if (cloud == null) return false;
        cloud.history.clear();
        CloudData.get(player.server).changed(cloud);
        refresh(gun, cloud);
        return true;
    }

    // ---------------------------------------------------------------------
    // Nicknames and the sync toggle
    // ---------------------------------------------------------------------

    /** Sets or clears a gun's nickname and copies it into the gun's cloud record, if it has one. */
    public static void setNickname(ServerPlayer player, ItemStack gun, String nickname) {
        // Trimmed to at most 24 characters; a name that is empty after cleaning clears the
        // nickname.
        String name = TextLimits.clean(nickname, ModDataComponents.NICKNAME_LENGTH);
        if (name.isEmpty()) gun.remove(ModDataComponents.NICKNAME);
        else gun.set(ModDataComponents.NICKNAME, name);
        CloudData data = CloudData.get(player.server);
        CloudData.GunRecord record = record(data, id(gun));
        if (record != null) {
            // The record gets the cleaned name, empty when cleared, matching what report writes.
            record.nickname = name;
            data.setDirty();
        }
    }

    /**
     * Toggles cloud syncing for a gun the player owns, only while sync is enabled. On: the
     * sync-off marker and the record's disconnect are cleared and an unsynced gun joins and merges
     * right away. Off: the marker is set and the gun leaves the mirror, getting its own items back.
     */
    public static void setSync(ServerPlayer player, ItemStack gun, boolean on) {
        // Non-owners and a disabled server make this a silent no-op.
        if (!isOwner(gun, player) || !enabled()) return;
        CloudData data = CloudData.get(player.server);
        if (on) {
            gun.remove(ModDataComponents.CLOUD_SYNC_OFF);
            CloudData.GunRecord record = record(data, id(gun));
            if (record != null) record.disconnected = false;
            // Joins with merge even if a record exists, unlike the tick path, so the gun's own
            // items go into the cloud.
            if (!isSynced(gun)) join(gun, player, data, true); // immediate: merge + first report
        } else {
            gun.set(ModDataComponents.CLOUD_SYNC_OFF, true);
            leave(gun);
        }
    }

    // ---------------------------------------------------------------------
    // Factory reset
    // ---------------------------------------------------------------------

    /** Every gun component a factory reset clears, including the cloud identity components. */
    private static final List<DeferredHolder<
            DataComponentType<?>, ? extends DataComponentType<?>>> RESET = List.of(
            ModDataComponents.DESTINATION,
            ModDataComponents.BOOKMARKS,
            ModDataComponents.HISTORY,
            ModDataComponents.TESTING_MULTIPLIER,
            ModDataComponents.GUN_ID,
            ModDataComponents.NICKNAME,
            ModDataComponents.CLOUD_SYNC_OFF,
            ModDataComponents.CLOUD_STATE,
            ModDataComponents.SHARING,
            ModDataComponents.LAST_USED,
            ModDataComponents.TARGET,
            ModDataComponents.BARRIER_PENETRATION,
            ModDataComponents.SAFE_LANDING,
            ModDataComponents.TESTING_PENETRATION,
            ModDataComponents.LANDING_CHECK,
            ModDataComponents.BARRIER_DETECTED,
            ModDataComponents.BARRIER_DETECTED_POWER,
            ModDataComponents.BARRIER_POWER,
            ModDataComponents.PORTAL_ONE_WAY_TRIP);

    /**
     * Wipes the gun back to a fresh state: the gun's cloud record is forgotten first, then every
     * component in {@link #RESET} is removed. Rejects a gun the player does not own or one that
     * is condensing.
     */
    public static boolean factoryReset(ServerPlayer player, ItemStack gun) {
        if (!isOwner(gun, player) || CondensingManager.isCondensing(gun)) return false;
        // Safe to call on the owner check's result: isOwner is false without an ID, so the ID
        // exists here.
        destroyed(player.server, id(gun).designation());
        // The record is forgotten before GUN_ID is removed, since the designation is read from it.
        for (var type : RESET) gun.remove(type.get());
        return true;
    }

    /** A gun is gone: forget its record in the cloud. Forgetting twice is a no-op. */
    public static void destroyed(MinecraftServer server, String designation) {
        // Forget is keyed only by designation, not by owner.
        if (designation.isEmpty()) return; // an id-less gun has nothing in the cloud to forget
        CloudData.get(server).forget(designation);
    }

    // ---------------------------------------------------------------------
    // Imports (item → cloud) and lookups
    // ---------------------------------------------------------------------

    /** Merges the given bookmarks and history into the player's own cloud. Server-side only. */
    public static void importCopy(ServerPlayer player, List<Bookmark> bookmarks, List<HistoryEntry> history) {
        CloudData data = CloudData.get(player.server);
        CloudData.PlayerCloud cloud = data.cloud(player.getUUID());
        // With an empty designation, history entries without a gun stay untagged.
        merge(cloud, bookmarks, history, ""); // history entries keep no source gun
        data.changed(cloud);
    }

    /**
     * Finds the gun with this designation in an online player's main inventory or offhand.
     * {@code out[0]} receives the holder; {@code null} when no online player carries it.
     */
    @Nullable
    public static ItemStack findHeld(MinecraftServer server, String designation,
                                     ServerPlayer[] out) {
        // Main inventory first, then offhand, player by player; the first match wins and out[0] is
        // left untouched when nothing is found.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            for (ItemStack stack : p.getInventory().items) {
                if (matches(stack, designation)) { out[0] = p; return stack; }
            }
            for (ItemStack stack : p.getInventory().offhand) {
                if (matches(stack, designation)) { out[0] = p; return stack; }
            }
        }
        return null;
    }

    private static boolean matches(ItemStack stack, String designation) {
        // The item type is checked first, so another item carrying a GUN_ID component never
        // matches.
        GunId id = stack.getItem() instanceof PortalGunItem ? id(stack) : null;
        return id != null && id.designation().equals(designation);
    }

    /** All of a player's gun records. */
    public static List<CloudData.GunRecord> guns(MinecraftServer server, UUID owner) {
        CloudData.PlayerCloud cloud = CloudData.get(server).existing(owner);
        // A copy, so callers can sort or filter without touching the cloud's map.
        return cloud == null ? List.of() : new ArrayList<>(cloud.guns.values());
    }
}
