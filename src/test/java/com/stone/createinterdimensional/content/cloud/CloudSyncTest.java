/*
 * Drives a player's guns through cloud mirroring the way a player would: opening the gun screen,
 * typing and pressing its buttons, firing, and sending GunActionPayload packets, with server ticks
 * between steps so the sync runs. The first test shows that a claimed gun in the inventory and a
 * fresh gun in hand share bookmarks and jump history, and that disconnecting hands the other gun
 * back its own lists. The second test shows how joining merges the lists, and how leaving restores
 * them, both by the SYNC_OFF action and by switching the cloud off in the config. Each test is
 * followed by restore, from the GunScreen static import.
 */
package com.stone.createinterdimensional.content.cloud;

import static com.stone.createinterdimensional.client.GunScreen.*;
import static org.junit.jupiter.api.Assertions.*;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.gun.Bookmark;
import com.stone.createinterdimensional.content.gun.Destination;
import com.stone.createinterdimensional.content.gun.HistoryEntry;
import com.stone.createinterdimensional.content.portal.PortalManager;
import com.stone.createinterdimensional.network.ActionIds;
import com.stone.createinterdimensional.network.GunActionPayload;
import com.stone.createinterdimensional.registry.ModDataComponents;
import com.stone.createinterdimensional.registry.ModLang;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Actions;
import standin.Game;

/** A player's guns kept in step through the cloud: joining, mirroring and leaving it. */
class CloudSyncTest {
    private final Game game = Game.get();

    @AfterEach
    void tearDown() {
        restore();
    }

    /**
     * Every test destination sits at height 80 in the overworld, so only x and z vary.
     */
    private static Destination at(int x, int z) {
        return new Destination(new BlockPos(x, 80, z), Level.OVERWORLD);
    }

    /**
     * The jump always goes from (x, 300) to (11300, 300); the day is what the merge orders entries
     * by, and two calls with equal arguments give equal entries, which the merge treats as
     * duplicates.
     */
    private static HistoryEntry jump(int x, long day) {
        return new HistoryEntry(at(x, 300), at(11300, 300), HistoryEntry.Kind.JUMP, 10, day, "");
    }

    @Test
    void twoCarriedGunsMirrorABookmarkAndAJumpAndADisconnectedGunGetsItsOwnListsBack() {
        ServerPlayer player = reset(11300, 300);
        ServerLevel level = game.server.overworld();
        // Lays a 7 by 7 stone floor at y 79 under both the firing spot and the far destination at
        // x 11700, so the player stands on ground and the jump has somewhere to land.
        for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) {
            level.setBlock(new BlockPos(11300 + dx, 79, 300 + dz), Blocks.STONE.defaultBlockState(), 3);
            level.setBlock(new BlockPos(11700 + dx, 79, 300 + dz), Blocks.STONE.defaultBlockState(), 3);
        }
        Bookmark own = new Bookmark("Own", at(11400, 300));
        ItemStack other = gun(PortalFluid.INTERDIMENSIONAL);
        other.set(ModDataComponents.BOOKMARKS, List.of(own));
        // The inventory gun joins the cloud first, carrying its "Own" bookmark; the empty gun in
        // hand then picks that bookmark up once its screen is opened and the server ticks.
        claimed(player, other);
        player.getInventory().setItem(1, other);
        ItemStack gun = gun(PortalFluid.INTERDIMENSIONAL);
        player.setItemInHand(InteractionHand.MAIN_HAND, gun);
        open(player, InteractionHand.MAIN_HAND);
        game.tick();
        assertEquals(List.of(own), gun.get(ModDataComponents.BOOKMARKS));

        press(ModLang.TAB_BOOKMARKS);
        typeDestination(11700, 80, 300);
        type("Bookmark name", "Far");
        press(ModLang.SCREEN_SAVE);
        escape();
        game.tick();
        Bookmark far = new Bookmark("Far", at(11700, 300));
        // The bookmark saved on the held gun's screen reaches the inventory gun after one tick and
        // is appended after the existing one.
        assertEquals(List.of(own, far), other.get(ModDataComponents.BOOKMARKS));
        try {
            // Facing east over a floor: the entry portal has room.
            player.teleportTo(level, 11300.5, 80, 300.5, -90, 0);
            Actions.useItem(player, InteractionHand.MAIN_HAND);
            game.tick();
            // History is newest first, so index 0 is the jump just made. The mirrored entry
            // records the designation of the gun that fired, not that of the gun holding the copy.
            HistoryEntry jump = other.get(ModDataComponents.HISTORY).get(0);
            assertEquals(at(11700, 300), jump.to());
            assertEquals(CloudSync.id(gun).designation(), jump.gun());
        } finally {
            // Runs even when an assertion fails, so no portal stays open and the fire cooldown is
            // cleared for whatever runs next.
            PortalManager.close(game.server, player.getUUID());
            PortalManager.startFireCooldown(player, 0);
        }

        // Disconnected from the other gun's Destroy tab: it keeps its own bookmark and no jump.
        PacketDistributor.sendToServer(new GunActionPayload(true, GunActionPayload.Action.DISCONNECT,
                CloudSync.id(other).designation(), ActionIds.next()));
        game.tick();
        assertEquals(List.of(own), other.get(ModDataComponents.BOOKMARKS));
        // The inventory gun had no history of its own, so after leaving it has no HISTORY
        // component at all, not an empty list.
        assertNull(other.get(ModDataComponents.HISTORY));
        open(player, InteractionHand.MAIN_HAND);
        type("Bookmark name", "New");
        press(ModLang.SCREEN_SAVE);
        // The held gun stays in the cloud with Own, Far and now New, while the disconnected gun no
        // longer receives changes.
        assertEquals(3, gun.get(ModDataComponents.BOOKMARKS).size());
        assertEquals(List.of(own), other.get(ModDataComponents.BOOKMARKS));
    }

    @Test
    void joiningMergesTheListsWithoutDuplicatesNewestFirstAndTrimmedAndLeavingGivesTheGunItsOwnBack() {
        ServerPlayer player = reset(11300, 400);
        int length = ModConfigs.get(ModConfigs.CLOUD_HISTORY_LENGTH);
        // The old history length is saved first and put back in the finally block, because the
        // config value outlives the test.
        ModConfigs.CLOUD_HISTORY_LENGTH.set(2);
        try {
            Bookmark x = new Bookmark("X", at(11400, 400)), y = new Bookmark("Y", at(11500, 400));
            ItemStack first = gun(PortalFluid.INTERDIMENSIONAL);
            first.set(ModDataComponents.BOOKMARKS, List.of(x));
            first.set(ModDataComponents.HISTORY, List.of(jump(11400, 1)));
            claimed(player, first);
            ItemStack second = gun(PortalFluid.INTERDIMENSIONAL);
            List<HistoryEntry> own = List.of(jump(11400, 1), jump(11600, 3), jump(11500, 2));
            second.set(ModDataComponents.BOOKMARKS, List.of(x, y));
            second.set(ModDataComponents.HISTORY, own);
            // The second gun joins after the first: bookmark x appears in both lists but is kept
            // only once. The equal day-1 jump is likewise merged, leaving days 3, 2 and 1.
            claimed(player, second);
            assertEquals(List.of(x, y), second.get(ModDataComponents.BOOKMARKS));
            // Sorted newest first by day, that gives 3, 2, 1, and the length limit of 2 cuts it to
            // 3, 2.
            assertEquals(List.of(3L, 2L), second.get(ModDataComponents.HISTORY).stream().map(HistoryEntry::day).toList());

            // Sync switched off: the gun's own lists come back.
            player.setItemInHand(InteractionHand.MAIN_HAND, second);
            // An empty designation acts on the held gun itself, which gets back its own history
            // exactly as set: unsorted, untrimmed, with the day-1 entry.
            PacketDistributor.sendToServer(new GunActionPayload(true, GunActionPayload.Action.SYNC_OFF, "", ActionIds.next()));
            assertEquals(own, second.get(ModDataComponents.HISTORY));

            // The cloud turned off server-wide: a carried gun leaves at its next tick.
            player.setItemInHand(InteractionHand.MAIN_HAND, first);
            game.tick();
            // The first gun is still in the cloud, so one tick gives it the merged bookmarks x and
            // y.
            assertEquals(List.of(x, y), first.get(ModDataComponents.BOOKMARKS));
            ModConfigs.CLOUD_ENABLED.set(false);
            game.tick();
            assertFalse(CloudSync.isSynced(first));
            // With the cloud disabled, one tick is enough for the carried gun to drop out and
            // return to its own single bookmark.
            assertEquals(List.of(x), first.get(ModDataComponents.BOOKMARKS));
            // Back on, a gun the cloud knows takes the cloud's lists without adding its own.
            Bookmark z = new Bookmark("Z", at(11700, 400));
            first.set(ModDataComponents.BOOKMARKS, List.of(x, z));
            ModConfigs.CLOUD_ENABLED.set(true);
            game.tick();
            // Z, added while the gun was out, is dropped rather than merged; the cloud kept x and
            // y from before it was disabled.
            assertEquals(List.of(x, y), first.get(ModDataComponents.BOOKMARKS));
        } finally {
            // Restores both settings even on failure, since the test changed the history length
            // and may have left the cloud disabled.
            ModConfigs.CLOUD_HISTORY_LENGTH.set(length);
            ModConfigs.CLOUD_ENABLED.set(true);
        }
    }
}
