/*
 * Exercises the portal gun's screen the way a player would work it. Each test puts the client's
 * player at x 11100, z 100 with a fresh gun, opens the screen by sneak-using the gun, and drives
 * its widgets with the GunScreen click and type helpers. It then checks the gun's data components,
 * the player's server-side CloudData record, the action-bar lines or what a render draws. Several
 * tests also send payloads straight to the server, to show it refuses what the screen would not
 * offer. Config changes are put back in finally blocks, and tearDown closes the screen after every
 * test.
 */
package com.stone.createinterdimensional.client;

import static com.stone.createinterdimensional.client.GunScreen.*;
import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import com.stone.createinterdimensional.client.gun.GunStatus;
import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.cloud.CloudData;
import com.stone.createinterdimensional.content.cloud.CloudSync;
import com.stone.createinterdimensional.content.cloud.GunId;
import com.stone.createinterdimensional.content.cloud.Sharing;
import com.stone.createinterdimensional.content.condensing.CondensingManager;
import com.stone.createinterdimensional.content.gate.PublicGates;
import com.stone.createinterdimensional.content.gun.Bookmark;
import com.stone.createinterdimensional.content.gun.Destination;
import com.stone.createinterdimensional.content.gun.DimensionNames;
import com.stone.createinterdimensional.content.gun.HistoryEntry;
import com.stone.createinterdimensional.content.gun.PlanText;
import com.stone.createinterdimensional.content.gun.PortalGunItem;
import com.stone.createinterdimensional.content.gun.Target;
import com.stone.createinterdimensional.content.vial.PortalVialItem;
import com.stone.createinterdimensional.network.ActionIds;
import com.stone.createinterdimensional.network.EditBookmarkPayload;
import com.stone.createinterdimensional.network.GunActionPayload;
import com.stone.createinterdimensional.network.SetDestinationPayload;
import com.stone.createinterdimensional.network.SetTestingMultiplierPayload;
import com.stone.createinterdimensional.registry.ModBlocks;
import com.stone.createinterdimensional.registry.ModDataComponents;
import com.stone.createinterdimensional.registry.ModItems;
import com.stone.createinterdimensional.registry.ModLang;
import com.stone.createinterdimensional.registry.ModSounds;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Game;

/** The gun's screen, opened and worked as the player does; what the server made of it. */
class PortalGunScreenTest {
    /**
     * Every test works on the same server and client player through this one Game.
     */
    private final Game game = Game.get();

    @AfterEach
    void tearDown() {
        // Closes any screen that is still open and puts back the UI debounce that reset sets to 0
        // for quick clicks.
        restore();
    }

    private ServerPlayer holding(ItemStack gun) {
        // reset empties the hands, clears the cloud and throttles and teleports the player to
        // 11100, 80, 100. The gun is placed only after that, so the clearing cannot remove it.
        ServerPlayer player = reset(11100, 100);
        player.setItemInHand(InteractionHand.MAIN_HAND, gun);
        return player;
    }

    @Test
    void sneakUseOpensTheScreenClaimsTheGunAndTheScreenClosesWhenTheGunLeavesTheHand() {
        ServerPlayer player = holding(gun(PortalFluid.INTERDIMENSIONAL));
        // The number of sounds is taken before opening, so the entry at that index is the first
        // sound the open played.
        int sounds = Minecraft.getInstance().getSoundManager().played.size();
        open(player, InteractionHand.MAIN_HAND);
        assertEquals(ModSounds.GUN_SCREEN_OPEN.get().getLocation(),
                Minecraft.getInstance().getSoundManager().played.get(sounds).getLocation());
        GunId id = player.getMainHandItem().get(ModDataComponents.GUN_ID);
        // A designation is a capital letter, a hyphen, three digits and an optional hyphen
        // followed by digits, for example "A-123" or "A-123-2".
        assertTrue(id.designation().matches("[A-Z]-\\d{3}(-\\d+)?"), id.designation());
        assertEquals(player.getUUID(), id.owner());
        // The recorded owner name is the client player's own profile name.
        assertEquals("Dev", id.ownerName());
        game.tick();
        assertInstanceOf(PortalGunScreen.class, screen());
        // A second sneak-use keeps the designation.
        open(player, InteractionHand.MAIN_HAND);
        // A second sneak-use by the same owner must leave the GUN_ID exactly as the first claim
        // set it.
        assertEquals(id, player.getMainHandItem().get(ModDataComponents.GUN_ID));
        // Once the gun is out of the hand, the next tick has to close the screen.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        game.tick();
        assertNull(screen());
    }

    @Test
    void aTypedDestinationIsSetOnCloseAndReplacesTheTarget() {
        ItemStack gun = gun(PortalFluid.INTERDIMENSIONAL);
        // This gate target is set in advance so the test can show that a typed destination clears
        // it.
        gun.set(ModDataComponents.TARGET, new Target(Target.Kind.GATE, "some gate"));
        ServerPlayer player = holding(gun);
        open(player, InteractionHand.MAIN_HAND);
        typeDestination(11900, 70, 300);
        // One press of the dimension button moves the choice to the Nether, which is what the
        // destination check below expects.
        press(ModLang.SCREEN_DIMENSION);
        // Escape both closes the screen and sends the typed destination to the server.
        escape();
        assertNull(screen());
        assertEquals(new Destination(new BlockPos(11900, 70, 300), Level.NETHER), gun.get(ModDataComponents.DESTINATION));
        assertNull(gun.get(ModDataComponents.TARGET));

        // "Use current" takes the player's own position.
        open(player, InteractionHand.MAIN_HAND);
        press(ModLang.SCREEN_USE_CURRENT);
        // Done sends the fields in the same way, here filled from the player's block position.
        press(ModLang.SCREEN_DONE);
        assertEquals(new Destination(player.blockPosition(), Level.OVERWORLD), gun.get(ModDataComponents.DESTINATION));

        // Out of bounds: the screen sends nothing.
        int sent = PacketDistributor.SENT.size();
        open(player, InteractionHand.MAIN_HAND);
        // An X of 99999999 is outside the allowed bounds, so the screen holds back the destination
        // entirely.
        type("X", "99999999");
        escape();
        assertTrue(PacketDistributor.SENT.subList(sent, PacketDistributor.SENT.size()).stream()
                .noneMatch(s -> s.payload() instanceof SetDestinationPayload));
        assertEquals(new Destination(player.blockPosition(), Level.OVERWORLD), gun.get(ModDataComponents.DESTINATION));

        // A blacklisted dimension reaches the server, which keeps the old destination.
        Destination end = new Destination(new BlockPos(11100, 70, 100), Level.END);
        gun.set(ModDataComponents.DESTINATION, end);
        // The blacklist is saved and put back in finally, so a failure here cannot leave the End
        // blocked for other tests.
        List<? extends String> blacklist = ModConfigs.get(ModConfigs.DIMENSIONS_BLACKLIST);
        ModConfigs.DIMENSIONS_BLACKLIST.set(List.of("minecraft:the_end"));
        try {
            open(player, InteractionHand.MAIN_HAND);
            type("X", "11200");
            escape();
            // The last payload sent is a SetDestinationPayload, so the refusal that follows comes
            // from the server and not the screen.
            assertTrue(PacketDistributor.SENT.get(PacketDistributor.SENT.size() - 1).payload() instanceof SetDestinationPayload);
            assertEquals(end, gun.get(ModDataComponents.DESTINATION));
        } finally {
            ModConfigs.DIMENSIONS_BLACKLIST.set(blacklist);
        }

        // Fluid that stays in its dimension: no dimension to pick, typed coordinates are here.
        ItemStack blue = gun(PortalFluid.INTRADIMENSIONAL);
        // The blue gun starts with a Nether destination. After only X is retyped, the result keeps
        // Y 70 and Z 100 but moves to the player's own dimension.
        blue.set(ModDataComponents.DESTINATION, new Destination(new BlockPos(11100, 70, 100), Level.NETHER));
        player.setItemInHand(InteractionHand.MAIN_HAND, blue);
        open(player, InteractionHand.MAIN_HAND);
        assertFalse(shown(ModLang.SCREEN_DIMENSION));
        type("X", "11950");
        escape();
        assertEquals(new Destination(new BlockPos(11950, 70, 100), Level.OVERWORLD), blue.get(ModDataComponents.DESTINATION));
    }

    /**
     * Reads the player's record from the server's CloudData, which the screen's actions are
     * expected to keep in step with the gun.
     */
    private CloudData.PlayerCloud cloud(ServerPlayer player) {
        return CloudData.get(game.server).cloud(player.getUUID());
    }

    @Test
    void bookmarksAreSavedRenamedAndDeletedOnTheCloudOfASyncedGun() {
        ItemStack gun = gun(PortalFluid.INTERDIMENSIONAL);
        ServerPlayer player = holding(gun);
        open(player, InteractionHand.MAIN_HAND);
        // One tick after opening lets the claimed gun sync to the cloud before anything is saved.
        game.tick();
        assertTrue(CloudSync.isSynced(gun));
        Destination home = new Destination(new BlockPos(11300, 80, 100), Level.OVERWORLD);
        press(ModLang.TAB_BOOKMARKS);
        typeDestination(11300, 80, 100);
        type("Bookmark name", "Home");
        press(ModLang.SCREEN_SAVE);
        assertEquals(List.of(new Bookmark("Home", home)), gun.get(ModDataComponents.BOOKMARKS));
        // The cloud record mirrors the gun's bookmark list by name.
        assertEquals("Home", cloud(player).bookmarks.get(0).name());
        // Clicking the first row selects that bookmark and copies its name into the name box,
        // which Rename then edits.
        clickRow(0);
        assertEquals("Home", ((EditBox) widget("Bookmark name")).getValue());
        type("Bookmark name", "Base");
        press(ModLang.SCREEN_RENAME);
        assertEquals(List.of(new Bookmark("Base", home)), gun.get(ModDataComponents.BOOKMARKS));
        assertEquals("Base", cloud(player).bookmarks.get(0).name());
        // Deleting the only bookmark removes the component altogether, so it reads null rather
        // than an empty list.
        press(ModLang.SCREEN_DELETE);
        assertNull(gun.get(ModDataComponents.BOOKMARKS));
        assertTrue(cloud(player).bookmarks.isEmpty());
    }

    @Test
    void saveIsRefusedAtTheLimitAndInsideAVeil() {
        ItemStack gun = gun(PortalFluid.INTERDIMENSIONAL);
        ServerPlayer player = holding(gun);
        // A turning veil with nobody trusted hides the player and the spots around.
        BlockPos veilAt = new BlockPos(11110, 70, 100);
        // The veil block sits 10 blocks east of the player's spot at 11100, 80, 100.
        game.server.overworld().setBlock(veilAt, ModBlocks.SUB_ETHER_VEIL.getDefaultState(), 3);
        ((KineticBlockEntity) game.server.overworld().getBlockEntity(veilAt)).setSpeed(64);
        try {
            game.tick();
            open(player, InteractionHand.MAIN_HAND);
            press(ModLang.TAB_BOOKMARKS);
            // Veiled: "Use current" shows no coordinates; a typed spot inside the veil can't be saved.
            press(ModLang.SCREEN_USE_CURRENT);
            // While the player is veiled, Use current leaves the X box empty instead of showing
            // coordinates.
            assertEquals("", ((EditBox) widget("X")).getValue());
            // The typed spot is 10 blocks straight above the veil block, which the veil still
            // covers, so Save is refused.
            typeDestination(11110, 80, 100);
            press(ModLang.SCREEN_SAVE);
            assertNull(gun.get(ModDataComponents.BOOKMARKS));
            // The refusal appears as the VEIL_NO_BOOKMARK message on the player's action bar.
            assertEquals(ModLang.VEIL_NO_BOOKMARK.get().getString(), player.actionBarLines.getLast().getString());
        } finally {
            // The veil is removed and a tick run so the limit check below, and later tests, are
            // not veiled.
            game.server.overworld().setBlock(veilAt, Blocks.AIR.defaultBlockState(), 3);
            game.tick();
        }
        int max = ModConfigs.get(ModConfigs.GUN_MAX_BOOKMARKS);
        // With a limit of 1, one saved bookmark fills the gun, and the check below finds the Save
        // button inactive.
        ModConfigs.GUN_MAX_BOOKMARKS.set(1);
        try {
            open(player, InteractionHand.MAIN_HAND);
            typeDestination(11300, 80, 100);
            press(ModLang.SCREEN_SAVE);
            game.tick();
            assertFalse(widget(ModLang.SCREEN_SAVE).active);
            Destination two = new Destination(new BlockPos(11400, 80, 100), Level.OVERWORLD);
            // The payload is sent straight past the disabled button, with a fresh action id and an
            // index of -1. The server must still refuse it, leaving one bookmark.
            PacketDistributor.sendToServer(new EditBookmarkPayload(true, EditBookmarkPayload.Action.ADD, -1, "Two", two, ActionIds.next()));
            assertEquals(1, gun.get(ModDataComponents.BOOKMARKS).size());
        } finally {
            ModConfigs.GUN_MAX_BOOKMARKS.set(max);
        }
    }

    @Test
    void addPlayerGunBookmarksAVisibleGunAndRefusesAHiddenOne() {
        ItemStack gun = gun(PortalFluid.INTERDIMENSIONAL);
        ServerPlayer player = holding(gun);
        ItemStack friendGun = gun(PortalFluid.INTRADIMENSIONAL);
        friendWith("GunFriend", friendGun);
        // EVERYONE visibility makes the friend's gun findable by its designation.
        friendGun.set(ModDataComponents.SHARING, Sharing.DEFAULT.withVisibility(Sharing.Visibility.EVERYONE));
        String designation = CloudSync.id(friendGun).designation();
        open(player, InteractionHand.MAIN_HAND);
        press(ModLang.TAB_BOOKMARKS);
        // The designation is typed in lower case, yet the stored bookmark holds the original
        // designation, so the lookup ignores case.
        type("Bookmark name", designation.toLowerCase());
        press(ModLang.TARGET_ADD);
        assertEquals(designation, gun.get(ModDataComponents.BOOKMARKS).get(0).gun());
        // The visibility goes back to the default and the first bookmark is removed, so a null
        // list shows that the second add was refused.
        friendGun.set(ModDataComponents.SHARING, Sharing.DEFAULT);
        gun.remove(ModDataComponents.BOOKMARKS);
        escape();
        open(player, InteractionHand.MAIN_HAND);
        type("Bookmark name", designation);
        press(ModLang.TARGET_ADD);
        assertNull(gun.get(ModDataComponents.BOOKMARKS));
        // The failure message on the action bar names the designation that was typed.
        assertEquals(ModLang.TARGET_ADD_FAILED.get(designation).getString(), player.actionBarLines.getLast().getString());
    }

    @Test
    void theHistoryTabFillsTheFieldsBookmarksTheArrivalAndClearsAfterConfirming() {
        ItemStack gun = gun(PortalFluid.INTERDIMENSIONAL);
        Destination to = new Destination(new BlockPos(11300, 80, 200), Level.OVERWORLD);
        Destination from = new Destination(new BlockPos(11100, 80, 100), Level.OVERWORLD);
        gun.set(ModDataComponents.HISTORY, List.of(new HistoryEntry(to, from, HistoryEntry.Kind.JUMP, 50, 1, "")));
        ServerPlayer player = holding(gun);
        open(player, InteractionHand.MAIN_HAND);
        game.tick();
        // After opening and one tick, the gun's single history entry is present in the cloud too.
        assertEquals(1, cloud(player).history.size());
        press(ModLang.TAB_HISTORY);
        clickRow(0);
        // Set fills the fields from the entry's arrival, X 11300, and Back fills them from its
        // departure, X 11100.
        press(ModLang.HISTORY_SET);
        assertEquals("11300", ((EditBox) widget("X")).getValue());
        press(ModLang.HISTORY_BACK);
        assertEquals("11100", ((EditBox) widget("X")).getValue());
        press(ModLang.HISTORY_BOOKMARK);
        // A bookmark made from history is named after the arrival's coordinates in the form "x, y,
        // z".
        assertEquals(List.of(new Bookmark("11300, 80, 200", to)), gun.get(ModDataComponents.BOOKMARKS));
        press(ModLang.HISTORY_CLEAR);
        // Clear first shows a confirmation built with a count of 1. Nothing is removed until
        // confirm clicks the panel at (110, 158), that is 380/2 - 80 and 268/2 + 24.
        assertTrue(showsText(ModLang.HISTORY_CLEAR_CLOUD_CONFIRM.get(1).getString()));
        confirm();
        assertNull(gun.get(ModDataComponents.HISTORY));
        assertTrue(cloud(player).history.isEmpty());
    }

    @Test
    void settingsChangeTheSharingSafeLandingAndClosingAndFactoryResetWipesTheGun() {
        ItemStack gun = gun(PortalFluid.INTERDIMENSIONAL);
        ServerPlayer player = holding(gun);
        open(player, InteractionHand.MAIN_HAND);
        press(ModLang.TAB_SETTINGS);
        press(ModLang.SETTINGS_VISIBILITY);
        type("Player name", "Alice");
        press(ModLang.SETTINGS_ADD);
        press(ModLang.SETTINGS_SHARE_FLUID);
        press(ModLang.SETTINGS_SHARE_LAST_USED);
        press(ModLang.SETTINGS_SHARE_DIMENSION);
        // After these presses the sharing reads FRIENDS visibility, a friends list of Alice, and
        // all three share flags on.
        assertEquals(new Sharing(Sharing.Visibility.FRIENDS, List.of("Alice"), true, true, true), gun.get(ModDataComponents.SHARING));
        // The friend's row, then Remove.
        clickPanel(190, 136 + 2);
        press(ModLang.SETTINGS_REMOVE);
        assertEquals(List.of(), gun.get(ModDataComponents.SHARING).friends());
        press(ModLang.SETTINGS_SAFE_LANDING);
        press(ModLang.SETTINGS_CLOSING);
        // Safe landing is switched off, and Closing sets the one-way-trip component.
        assertFalse(gun.get(ModDataComponents.SAFE_LANDING));
        assertTrue(gun.has(ModDataComponents.PORTAL_ONE_WAY_TRIP));
        press(ModLang.SETTINGS_RESET);
        // Before the confirm, the gun still has its id and the cloud has one gun, so the wipe
        // below is caused by the confirm alone.
        assertNotNull(gun.get(ModDataComponents.GUN_ID));
        assertEquals(1, cloud(player).guns.size());
        confirm();
        assertTrue(cloud(player).guns.isEmpty());
        assertNull(screen());
        // Every component the reset must strip is checked, and the failure message names the one
        // left behind.
        for (var type : List.of(ModDataComponents.GUN_ID, ModDataComponents.SHARING, ModDataComponents.SAFE_LANDING,
                ModDataComponents.PORTAL_ONE_WAY_TRIP, ModDataComponents.CLOUD_STATE))
            assertFalse(gun.has(type.get()), type.getId().toString());
        // The reset keeps the installed vial.
        assertTrue(PortalGunItem.hasVial(gun));
        assertEquals(ModLang.GUN_RESET_DONE.get().getString(), player.actionBarLines.getLast().getString());
    }

    @Test
    void theGunTabSetsTheNicknameAndSwitchesCloudSyncOffAndOn() {
        ItemStack gun = gun(PortalFluid.INTERDIMENSIONAL);
        ServerPlayer player = holding(gun);
        open(player, InteractionHand.MAIN_HAND);
        game.tick();
        press(ModLang.TAB_GUN);
        // The nickname box is found by its GUN_NICKNAME label.
        type(ModLang.GUN_NICKNAME.get().getString(), "Zapper");
        press(ModLang.GUN_SET_NICKNAME);
        assertEquals("Zapper", gun.get(ModDataComponents.NICKNAME));
        assertEquals("Zapper", cloud(player).guns.get(CloudSync.id(gun).designation()).nickname);
        // The sync button is labelled with the current state, so pressing CLOUD_SYNC_ON turns sync
        // off and pressing CLOUD_SYNC_OFF turns it back on.
        press(ModLang.CLOUD_SYNC_ON);
        assertTrue(gun.has(ModDataComponents.CLOUD_SYNC_OFF));
        assertFalse(CloudSync.isSynced(gun));
        // A further tick must not quietly re-sync a gun that has sync switched off.
        game.tick();
        assertFalse(CloudSync.isSynced(gun));
        escape();
        open(player, InteractionHand.MAIN_HAND);
        press(ModLang.CLOUD_SYNC_OFF);
        assertFalse(gun.has(ModDataComponents.CLOUD_SYNC_OFF));
        assertTrue(CloudSync.isSynced(gun));
    }

    @Test
    void aGunOfAnotherOwnerShowsNoOwnerControlsAndItsPayloadsAreRefused() {
        ItemStack gun = gun(PortalFluid.INTERDIMENSIONAL);
        // GunOwner claims the gun by sneak-using it, and the inventory is then cleared so that
        // only the test player holds that same stack.
        ServerPlayer friend = friendWith("GunOwner", gun);
        friend.getInventory().clearContent();
        ServerPlayer player = holding(gun);
        GunId id = gun.get(ModDataComponents.GUN_ID);
        open(player, InteractionHand.MAIN_HAND);
        // Opening another owner's gun must not claim it again.
        assertEquals(id, gun.get(ModDataComponents.GUN_ID));
        press(ModLang.TAB_SETTINGS);
        assertFalse(shown(ModLang.TAB_DESTROY));
        assertFalse(shown(ModLang.SETTINGS_VISIBILITY));
        assertFalse(shown(ModLang.SETTINGS_RESET));
        press(ModLang.TAB_GUN);
        type(ModLang.GUN_NICKNAME.get().getString(), "Mine");
        // For someone who is not the owner, typing into the nickname box leaves it empty.
        assertEquals("", ((EditBox) widget(ModLang.GUN_NICKNAME.get().getString())).getValue());
        // Each owner-only action is sent straight to the server with the argument "EVERYONE", and
        // none of them may change the gun.
        for (var action : List.of(GunActionPayload.Action.SET_VISIBILITY, GunActionPayload.Action.SET_NICKNAME,
                GunActionPayload.Action.FACTORY_RESET, GunActionPayload.Action.SYNC_OFF))
            PacketDistributor.sendToServer(new GunActionPayload(true, action, "EVERYONE", ActionIds.next()));
        assertEquals(id, gun.get(ModDataComponents.GUN_ID));
        assertNull(gun.get(ModDataComponents.SHARING));
        assertNull(gun.get(ModDataComponents.NICKNAME));
        assertFalse(gun.has(ModDataComponents.CLOUD_SYNC_OFF));
    }

    @Test
    void theDestroyTabLocatesAnotherGunWithItsHolderForFluidAndDisconnectsIt() {
        ItemStack gun = gun(PortalFluid.INTERDIMENSIONAL);
        ServerPlayer player = holding(gun);
        // The player claims a second gun of their own, which GunHolder then carries at 11150, 80,
        // 100.
        ItemStack other = claimed(player, gun(PortalFluid.INTERDIMENSIONAL));
        ServerPlayer holder = friendWith("GunHolder", other);
        open(player, InteractionHand.MAIN_HAND);
        game.tick();
        press(ModLang.TAB_DESTROY);
        String designation = CloudSync.id(other).designation();
        // The Destroy tab's list comes from PortalGunClient.cloudGuns(), and its first entry is
        // the other gun.
        assertEquals(designation, PortalGunClient.cloudGuns().get(0).designation());
        clickRow(0);
        press(ModLang.DESTROY_LOCATE);
        // A full vial here holds 1000, so locating leaves 1000 minus the configured locate cost.
        assertEquals(1000 - ModConfigs.get(ModConfigs.CLOUD_LOCATE_COST), PortalVialItem.getAmount(PortalGunItem.getVial(gun)));
        // The located text gives the holder's spot that friendWith used, 11150, 80, 100, in the
        // Overworld.
        assertTrue(showsText(ModLang.CLOUD_LOCATED.get(11150, 80, 100, DimensionNames.get(Level.OVERWORLD)).getString()));
        assertTrue(showsText(ModLang.CLOUD_LOCATED_HOLDER.get("GunHolder").getString()));
        press(ModLang.DESTROY_DISCONNECT);
        // Confirming the disconnect marks the cloud entry, sets CLOUD_SYNC_OFF on the other gun
        // and updates the client's list.
        confirm();
        assertTrue(cloud(player).guns.get(designation).disconnected);
        assertTrue(other.has(ModDataComponents.CLOUD_SYNC_OFF));
        assertFalse(CloudSync.isSynced(other));
        assertTrue(PortalGunClient.cloudGuns().get(0).disconnected());
        // Empties the holder's inventory so the gun does not reach later tests.
        holder.getInventory().clearContent();
    }

    @Test
    void condenseStartsOnAHeldBlueGunAndIsQueuedForAnUnheldOneUntilItIsPickedUp() throws InterruptedException {
        ItemStack gun = gun(PortalFluid.INTERDIMENSIONAL);
        ServerPlayer player = holding(gun);
        // Two blue guns are claimed. One goes to GunHolder and the other is held by nobody, so the
        // test can compare a condense that starts at once with one that is queued.
        ItemStack held = claimed(player, gun(PortalFluid.INTRADIMENSIONAL));
        ItemStack stored = claimed(player, gun(PortalFluid.INTRADIMENSIONAL));
        String heldId = CloudSync.id(held).designation(), storedId = CloudSync.id(stored).designation();
        ServerPlayer holder = friendWith("GunHolder", held);
        // No warm-up: a started pulse goes off at its gun's next tick, which wrecks the gun and forgets it.
        double warmup = ModConfigs.get(ModConfigs.CONDENSING_WARMUP_SECONDS);
        // With no warm-up, the pulse goes off on the gun's next tick.
        ModConfigs.CONDENSING_WARMUP_SECONDS.set(0.0);
        try {
            open(player, InteractionHand.MAIN_HAND);
            game.tick();
            press(ModLang.TAB_DESTROY);
            clickRow(0);
            press(ModLang.DESTROY_CONDENSE);
            confirm();
            assertTrue(player.actionBarLines.stream().anyMatch(l -> l.getString().equals(ModLang.CLOUD_CONDENSE_STARTED.get(heldId).getString())));
            // Condensing the held gun empties its stack and removes it from the cloud.
            assertTrue(held.isEmpty());
            assertNull(cloud(player).guns.get(heldId));
            // Past the query throttle, the reopened screen's list is fresh.
            Thread.sleep(510);
            escape();
            open(player, InteractionHand.MAIN_HAND);
            // The first gun is gone, so the first row is now the stored gun.
            clickRow(0);
            press(ModLang.DESTROY_CONDENSE);
            confirm();
            // Nobody holds the stored gun, so the request is queued and the cloud entry is flagged
            // pendingCondense.
            assertEquals(ModLang.CLOUD_CONDENSE_QUEUED.get(storedId).getString(), player.actionBarLines.getLast().getString());
            assertTrue(cloud(player).guns.get(storedId).pendingCondense);
            // Once the gun is in a hand, one tick starts the queued condense and the next tick
            // wrecks the gun.
            holder.setItemInHand(InteractionHand.MAIN_HAND, stored);
            game.tick();
            assertTrue(CondensingManager.isCondensing(stored));
            game.tick();
            assertTrue(stored.isEmpty());
        } finally {
            ModConfigs.CONDENSING_WARMUP_SECONDS.set(warmup);
            holder.getInventory().clearContent();
        }
    }

    @Test
    void theGatesTabListsOpenPublicGatesAndSelectingOneMakesItTheTarget() {
        ItemStack gun = gun(PortalFluid.INTERDIMENSIONAL);
        ServerPlayer player = holding(gun);
        // The entry's id is "gate:harbor" and its name is "Harbor". It is removed in finally, so
        // the public list does not keep it after the test.
        PublicGates.put(new PublicGates.Entry("gate:harbor", "Harbor", "Builder", Level.OVERWORLD, UUID.randomUUID(),
                List.of(), game.server.getTickCount(), false));
        try {
            open(player, InteractionHand.MAIN_HAND);
            press(ModLang.TAB_GATES);
            assertEquals("Harbor", PortalGunClient.targets().gates().get(0).name());
            assertTrue(showsText("Harbor"));
            clickRow(0);
            press(ModLang.GATES_SELECT);
            // Selecting a gate stores its id, not its display name, as a GATE target.
            assertEquals(new Target(Target.Kind.GATE, "gate:harbor"), gun.get(ModDataComponents.TARGET));
        } finally {
            PublicGates.remove("gate:harbor");
        }
    }

    @Test
    void thePowerSwitchSetsTheLevelUpToTheAllowedMaximumAndTheTestingSliderTheMultiplier() {
        ItemStack gun = gun(PortalFluid.INTERDIMENSIONAL);
        // With the upgrade rule on, a penetration of 1 caps the power level at 1.
        gun.set(ModDataComponents.BARRIER_PENETRATION, 1);
        ServerPlayer player = holding(gun);
        ModConfigs.GUN_BARRIER_POWER_NEEDS_UPGRADE.set(true);
        try {
            open(player, InteractionHand.MAIN_HAND);
            AbstractWidget x = widget("X");
            // The switch's four level zones, 24 px wide, start 42 px right of the panel's left; its row is 168 px down.
            int left = x.getX() - 20, row = x.getY() - 34 + 168;
            screen().mouseClicked(left + 42 + 12, row, 0);
            screen().mouseDragged(left + 42 + 3 * 24 + 12, row, 0, 72, 0);
            screen().mouseReleased(left + 42 + 3 * 24 + 12, row, 0);
            // Dragging to zone 3 still gives 1, the cap that penetration sets.
            assertEquals(1, gun.get(ModDataComponents.BARRIER_POWER));
            // Asking for level 3 through a direct payload is refused in the same way.
            PacketDistributor.sendToServer(new GunActionPayload(true, GunActionPayload.Action.SET_POWER_LEVEL, "3", ActionIds.next()));
            assertEquals(1, gun.get(ModDataComponents.BARRIER_POWER));
            ModConfigs.GUN_BARRIER_POWER_NEEDS_UPGRADE.set(false);
            // With the upgrade rule off, a single click on zone 2 sets level 2.
            clickAt(left + 42 + 2 * 24 + 12, row);
            assertEquals(2, gun.get(ModDataComponents.BARRIER_POWER));
        } finally {
            ModConfigs.GUN_BARRIER_POWER_NEEDS_UPGRADE.set(false);
        }
        // The testing slider shows on the Escape tab for a creative player, not for a survival one.
        press(ModLang.TAB_EMERGENCY);
        // A survival player does not see the testing slider on this tab.
        assertFalse(shown(ModLang.TESTING_SLIDER));
        player.setGameMode(GameType.CREATIVE);
        game.tick();
        escape();
        // The screen is reopened so it is built again for the creative game mode.
        open(player, InteractionHand.MAIN_HAND);
        AbstractWidget slider = widget(ModLang.TESTING_SLIDER);
        // A click 187 px into the slider sets the multiplier to 5.0.
        clickAt(slider.getX() + 187, slider.getY() + 1);
        assertEquals(5.0F, gun.get(ModDataComponents.TESTING_MULTIPLIER));
        player.setGameMode(GameType.SURVIVAL);
        // Back in survival, the server refuses a direct multiplier payload, so the value stays at
        // 5.0.
        PacketDistributor.sendToServer(new SetTestingMultiplierPayload(true, 2.0F));
        assertEquals(5.0F, gun.get(ModDataComponents.TESTING_MULTIPLIER));
    }

    @Test
    void thePreviewTheTooltipAndTheStatusLightTellWhetherTheJumpIsSafeStrandedOrImpossible() {
        ServerPlayer player = holding(gun(PortalFluid.INTERDIMENSIONAL));
        Destination to = new Destination(new BlockPos(11300, 80, 100), Level.OVERWORLD);
        int[] lights = new int[3];
        int i = 0;
        // Vial amounts of 1000, 100 and 50 for the same destination should light green, yellow and
        // red in that order.
        for (int amount : new int[] {1000, 100, 50}) {
            ItemStack gun = PortalGunItem.withVial(new ItemStack(ModItems.PORTAL_GUN.get()),
                    PortalVialItem.withContents(PortalVialItem.full(PortalFluid.INTERDIMENSIONAL), PortalFluid.INTERDIMENSIONAL, amount));
            gun.set(ModDataComponents.DESTINATION, to);
            player.setItemInHand(InteractionHand.MAIN_HAND, gun);
            lights[i++] = GunStatus.light(gun);
            List<Component> tooltip = new java.util.ArrayList<>();
            gun.getItem().appendHoverText(gun, Item.TooltipContext.EMPTY, tooltip, TooltipFlag.NORMAL);
            List<String> lines = tooltip.stream().map(Component::getString).toList();
            assertTrue(lines.contains(PlanText.destination(to).getString()), lines.toString());
            // text cuts the label off at its first argument, so the line only has to start with
            // the fixed part of NEXT_JUMP.
            assertTrue(lines.stream().anyMatch(l -> l.startsWith(text(ModLang.NEXT_JUMP))), lines.toString());
        }
        assertArrayEquals(new int[] {GunStatus.GREEN, GunStatus.YELLOW, GunStatus.RED}, lights);

        // The screen's preview: the jump's lines and a dot in the plan's colour, red while the fields are invalid.
        open(player, InteractionHand.MAIN_HAND);
        AbstractWidget x = widget("X");
        // The dot is a 4 px square whose corner is 11 px right of and 108 px below the panel's top
        // left.
        int dotX = x.getX() - 20 + 11, dotY = x.getY() - 34 + 108;
        GuiGraphics g = render();
        assertTrue(g.texts.stream().anyMatch(t -> t.text().startsWith(text(ModLang.NOT_ENOUGH_FLUID))));
        assertTrue(g.fills.contains(new GuiGraphics.Fill(dotX, dotY, dotX + 4, dotY + 4, 0xFF000000 | PlanText.CANNOT_COLOR)));
        // Emptying Y makes the fields invalid, and the preview then shows the SCREEN_INVALID text.
        type("Y", "");
        assertTrue(showsText(ModLang.SCREEN_INVALID.get().getString()));
    }
}
