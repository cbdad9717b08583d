/*
 * Sets up the mod's network channel and handles the requests players send to the server. register
 * binds every payload type under one version string: server-bound types go to handlers here or in
 * DirectorServer, and client-bound types are passed straight to client classes. Most server
 * handlers follow the same path: confirm the sender is a ServerPlayer, apply the ActionGuard check
 * and, for block panels, a reach and chunk-loaded check, then find the held portal gun or the
 * block entity and change it. Gun state lives in data components on the held ItemStack. Bookmark
 * and history edits are offered to CloudSync first, and the stack's own list is written only when
 * that call returns false.
 */
package com.stone.createinterdimensional.network;

import com.stone.createinterdimensional.client.GunShotClient;
import com.stone.createinterdimensional.client.PortalClientEvents;
import com.stone.createinterdimensional.client.PortalGunClient;
import com.stone.createinterdimensional.client.anchor.AnchorFieldClient;
import com.stone.createinterdimensional.client.pit.PitPassageClient;
import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.anchor.AnchorControllerBlockEntity;
import com.stone.createinterdimensional.content.barrier.BarrierRegistry;
import com.stone.createinterdimensional.content.barrier.SubEtherBarrierBlockEntity;
import com.stone.createinterdimensional.content.cloud.CloudActions;
import com.stone.createinterdimensional.content.cloud.CloudSync;
import com.stone.createinterdimensional.content.cloud.Sharing;
import com.stone.createinterdimensional.content.condensing.CondensingManager;
import com.stone.createinterdimensional.content.emergency.EmergencyEscape;
import com.stone.createinterdimensional.content.gate.PortalControllerBlockEntity;
import com.stone.createinterdimensional.content.gun.Bookmark;
import com.stone.createinterdimensional.content.gun.Destination;
import com.stone.createinterdimensional.content.gun.JumpPlanner;
import com.stone.createinterdimensional.content.gun.Penetration;
import com.stone.createinterdimensional.content.gun.PortalGunItem;
import com.stone.createinterdimensional.content.gun.Target;
import com.stone.createinterdimensional.content.gun.Targets;
import com.stone.createinterdimensional.content.gun.TestingMultiplier;
import com.stone.createinterdimensional.content.portal.PortalEntity;
import com.stone.createinterdimensional.content.portal.PortalFiring;
import com.stone.createinterdimensional.content.portal.PortalManager;
import com.stone.createinterdimensional.content.veil.VeilRegistry;
import com.stone.createinterdimensional.content.veil.Veiling;
import com.stone.createinterdimensional.dev.DirectorServer;
import com.stone.createinterdimensional.registry.ModDataComponents;
import com.stone.createinterdimensional.registry.ModLang;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers the mod's payloads and handles the server-bound ones.
 */
public class ModNetwork {

    /**
     * NeoForge attaches this version string to every payload registered below and compares it
     * between client and server when they connect.
     */
    private static final String VERSION = "1";

    // Minimum spacing between re-asks of the same server query.
    private static final long REQUEST_INTERVAL_MS = 500L;

    /**
     * Called with the payload registration event. Server-bound handlers read the sender from
     * context.player(). Client-bound lambdas only forward the decoded payload, so all client logic
     * stays in the client classes they call.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        final PayloadRegistrar registrar = event.registrar(VERSION);
        registrar.playToServer(SetDestinationPayload.TYPE, SetDestinationPayload.STREAM_CODEC,
                ModNetwork::handleSetDestination);
        registrar.playToServer(EditBookmarkPayload.TYPE, EditBookmarkPayload.STREAM_CODEC,
                ModNetwork::handleEditBookmark);
        registrar.playToServer(EjectVialPayload.TYPE, EjectVialPayload.STREAM_CODEC,
                ModNetwork::handleEjectVial);
        registrar.playToServer(EnterPortalPayload.TYPE, EnterPortalPayload.STREAM_CODEC,
                ModNetwork::handleEnterPortal);
        registrar.playToServer(EmergencyPayload.TYPE, EmergencyPayload.STREAM_CODEC,
                ModNetwork::handleEmergency);
        registrar.playToServer(GunActionPayload.TYPE, GunActionPayload.STREAM_CODEC,
                ModNetwork::handleGunAction);
        registrar.playToServer(SetGateCodePayload.TYPE, SetGateCodePayload.STREAM_CODEC,
                ModNetwork::handleSetGateCode);
        registrar.playToServer(SetTestingMultiplierPayload.TYPE, SetTestingMultiplierPayload.STREAM_CODEC,
                ModNetwork::handleTestingMultiplier);
        registrar.playToServer(CloudImportPayload.TYPE, CloudImportPayload.STREAM_CODEC,
                ModNetwork::handleCloudImport);
        registrar.playToServer(GatePublicPayload.TYPE, GatePublicPayload.STREAM_CODEC,
                ModNetwork::handleGatePublic);
        registrar.playToServer(BarrierSettingsPayload.TYPE, BarrierSettingsPayload.STREAM_CODEC,
                ModNetwork::handleBarrier);
        registrar.playToServer(AnchorSettingsPayload.TYPE, AnchorSettingsPayload.STREAM_CODEC,
                ModNetwork::handleAnchor);
        // Paste requests are handled by DirectorServer, not here, so none of the checks in this
        // class apply to them.
        registrar.playToServer(DirectorPastePayload.TYPE, DirectorPastePayload.STREAM_CODEC,
                DirectorServer::handlePaste);
        registrar.playToClient(VeilStatePayload.TYPE, VeilStatePayload.STREAM_CODEC,
                (payload, context) -> Veiling.fromServer(payload));
        registrar.playToClient(BarrierSyncPayload.TYPE, BarrierSyncPayload.STREAM_CODEC,
                (payload, context) -> BarrierRegistry.setClient(payload.barriers()));
        registrar.playToClient(TargetsPayload.TYPE, TargetsPayload.STREAM_CODEC,
                (payload, context) -> PortalGunClient.onTargets(payload));
        registrar.playToClient(CloudGunsPayload.TYPE, CloudGunsPayload.STREAM_CODEC,
                (payload, context) -> PortalGunClient.onCloudGuns(payload));
        registrar.playToClient(StartFadePayload.TYPE, StartFadePayload.STREAM_CODEC,
                (payload, context) -> PortalClientEvents.startFade(payload.color()));
        registrar.playToClient(TestingSliderPayload.TYPE, TestingSliderPayload.STREAM_CODEC,
                (payload, context) -> PortalClientEvents.testingSlider(payload.enabled()));
        registrar.playToClient(PortalFlashPayload.TYPE, PortalFlashPayload.STREAM_CODEC,
                (payload, context) -> PortalClientEvents.flash(payload.color()));
        // Closing is handled inline. The portal id is looked up in the sender's current level
        // only, so an id from another dimension, or one that is not a PortalEntity, is ignored.
        registrar.playToServer(ClosePortalPayload.TYPE, ClosePortalPayload.STREAM_CODEC,
                (payload, context) -> {
                    if (!(context.player() instanceof ServerPlayer player)) {
                        return;
                    }
                    final Entity entity = player.level().getEntity(payload.portalId());
                    if (entity instanceof PortalEntity portal) {
                        PortalManager.requestClose(player, portal);
                    }
                });
        registrar.playToClient(GunShotPayload.TYPE, GunShotPayload.STREAM_CODEC,
                (payload, context) -> GunShotClient.receive(payload));
        registrar.playToClient(PortalTransitPayload.TYPE, PortalTransitPayload.STREAM_CODEC,
                (payload, context) -> PortalClientEvents.onTransit(payload.arrived()));
        // Pit and anchor-field arrivals use method references to small wrappers near the end of
        // the class, not lambdas.
        registrar.playToClient(PitArrivalPayload.TYPE, PitArrivalPayload.STREAM_CODEC,
                ModNetwork::onPitArrival);
        registrar.playToClient(AnchorFieldPayload.TYPE, AnchorFieldPayload.STREAM_CODEC,
                ModNetwork::onAnchorField);
    }

    /** Runs the Emergency Escape for the held gun. */
    private static void handleEmergency(EmergencyPayload payload, IPayloadContext context) {
        // The checks short-circuit: a sender that is not a ServerPlayer never reaches ActionGuard,
        // and a rejected action id stops before the hand is inspected.
        if (!(context.player() instanceof ServerPlayer player)
                || !ActionGuard.accept(player, payload.actionId())) {
            return;
        }
        // heldGun returns null when the named hand no longer holds a portal gun, for example after
        // a swap, and the request then does nothing.
        final ItemStack stack = heldGun(player, payload.mainHand());
        if (stack != null) {
            EmergencyEscape.run(player, stack);
        }
    }

    /** Sets a gate's code from its panel. */
    private static void handleSetGateCode(SetGateCodePayload payload, IPayloadContext context) {
        // 64.0 is a squared distance, so the limit is 8 blocks from the block's center. A player 6
        // blocks east and 6 blocks up gives 36 + 36 = 72 and is rejected. The isLoaded check comes
        // before getBlockEntity, so no lookup runs at an unloaded position.
        if (!(context.player() instanceof ServerPlayer player)
                || !ActionGuard.accept(player, payload.actionId())
                || player.distanceToSqr(Vec3.atCenterOf(payload.pos())) > 64.0
                || !player.level().isLoaded(payload.pos())) {
            return;
        }
        if (player.level().getBlockEntity(payload.pos()) instanceof PortalControllerBlockEntity gate) {
            gate.setCode(payload.code());
        }
    }

    /** Go-to-surface, cloud sync switching and the owner-managed sharing state. */
    private static void handleGunAction(GunActionPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        // The gun is resolved before the action-id check, so a request without a held gun stops
        // here whatever its action.
        final ItemStack stack = heldGun(player, payload.mainHand());
        // Queries skip the action-id check but are throttled per action.
        final boolean queryOnly = payload.action() == GunActionPayload.Action.REQUEST_GUNS
                || payload.action() == GunActionPayload.Action.REQUEST_TARGETS;
        if (stack == null || (!queryOnly && !ActionGuard.accept(player, payload.actionId()))) {
            return;
        }
        // Each query kind passes its own ordinal and the 500 ms interval to
        // ActionGuard.allowEvery. Reordering the Action enum changes the numbers used for this
        // throttle.
        if (queryOnly && !ActionGuard.allowEvery(
                player, payload.action().ordinal(), REQUEST_INTERVAL_MS)) {
            return;
        }
        switch (payload.action()) {
            case GO_TO_SURFACE -> {
                // No surface jump while the gun is condensing.
                if (!CondensingManager.isCondensing(stack)) {
                    PortalFiring.fireSurface(player, stack);
                }
            }
            case CLEAR_HISTORY -> {
                // clearHistory returning false means CloudSync did not clear the history, so the
                // HISTORY component is removed from the stack instead.
                if (!CloudSync.clearHistory(player, stack)) {
                    stack.remove(ModDataComponents.HISTORY);
                }
            }
            case SET_NICKNAME -> {
                // Only the owner renames the gun.
                if (CloudSync.isOwner(stack, player)) {
                    CloudSync.setNickname(player, stack, payload.text());
                }
            }
            case SYNC_ON -> CloudSync.setSync(player, stack, true);
            case SYNC_OFF -> CloudSync.setSync(player, stack, false);
            // The null third argument goes to sendGuns unchanged. The gun list is sent back to the
            // same player who asked.
            case REQUEST_GUNS -> CloudActions.sendGuns(player, stack, null);
            case DISCONNECT -> CloudActions.disconnect(player, stack, payload.text());
            case LOCATE -> CloudActions.locate(player, stack, payload.text());
            case CONDENSE -> CloudActions.condense(player, stack, payload.text());
            case REQUEST_TARGETS -> Targets.sendStatus(player, stack);
            // Setting a target replaces any earlier one. The payload text becomes the target's
            // identifier exactly as sent.
            case TARGET_GUN ->
                    stack.set(ModDataComponents.TARGET, new Target(Target.Kind.PLAYER_GUN, payload.text()));
            case TARGET_GATE -> stack.set(ModDataComponents.TARGET, new Target(Target.Kind.GATE, payload.text()));
            case CLEAR_TARGET -> stack.remove(ModDataComponents.TARGET);
            // The designation is trimmed and upper-cased with the root locale, so " ab12 " is
            // looked up as "AB12".
            case ADD_PLAYER_GUN -> addPlayerGun(player, stack, payload.text().strip().toUpperCase(Locale.ROOT));
            // All four sharing actions share one handler. The text is trimmed but keeps its case,
            // because friend names are compared as given.
            case SET_VISIBILITY, ADD_FRIEND, REMOVE_FRIEND, SET_SHARES ->
                    changeSharing(player, stack, payload.action(), payload.text().strip());
            case TOGGLE_SAFE_LANDING -> {
                // A missing SAFE_LANDING component reads as true, so the first toggle stores
                // false.
                final boolean value = stack.getOrDefault(ModDataComponents.SAFE_LANDING, true);
                stack.set(ModDataComponents.SAFE_LANDING, !value);
            }
            case TOGGLE_CLOSING -> {
                // One-way trips are kept as presence only: the component is either absent or true,
                // never false.
                if (stack.has(ModDataComponents.PORTAL_ONE_WAY_TRIP)) {
                    stack.remove(ModDataComponents.PORTAL_ONE_WAY_TRIP);
                } else {
                    stack.set(ModDataComponents.PORTAL_ONE_WAY_TRIP, true);
                }
            }
            case FACTORY_RESET -> {
                if (CloudSync.factoryReset(player, stack)) {
                    player.displayClientMessage(ModLang.GUN_RESET_DONE.get(), true);
                }
            }
            case SET_POWER_LEVEL -> setPowerLevel(player, stack, payload.text());
            // Any action not listed above is accepted and does nothing.
            default -> {
            }
        }
    }

    /** Sets the penetration power level, clamped to the allowed maximum. */
    private static void setPowerLevel(ServerPlayer player, ItemStack stack, String text) {
        // Only the first character is read, as a digit. "3" gives 3. "7x" gives 7, then is clamped
        // to Penetration.MAX. A letter is clamped to MAX. A space or any other character below '0'
        // gives a negative number, clamped to 0. Empty text gives 0.
        final int wanted = text.isEmpty() ? 0 : Mth.clamp(text.charAt(0) - '0', 0, Penetration.MAX);
        // The player's allowance caps the request, so asking for 4 with an allowed maximum of 2
        // stores 2.
        final int level = Math.min(wanted, Penetration.allowedMax(player, stack));
        // Level 0 is stored by removing the component, so a stack with no BARRIER_POWER means
        // power 0.
        if (level == 0) {
            stack.remove(ModDataComponents.BARRIER_POWER);
        } else {
            stack.set(ModDataComponents.BARRIER_POWER, level);
        }
        // A latch detected at a weaker setting is cleared.
        if (JumpPlanner.detected(stack) && level > JumpPlanner.detectedPower(stack)) {
            // For example, a latch detected at power 2 is cleared when the new level is 3 and kept
            // when it is 2 or lower.
            JumpPlanner.clearLatch(stack);
        }
    }

    /**
     * Adds a bookmark for a player gun by its designation.
     */
    private static void addPlayerGun(ServerPlayer player, ItemStack stack,
                                     String designation) {
        // Designations longer than 32 characters, or empty after trimming, are dropped without any
        // message.
        if (designation.isEmpty() || designation.length() > 32) {
            return;
        }
        // Only designations that resolve to a gun may be added.
        if (Targets.findGun(player.server, designation, player) == null) {
            // The refusal goes to the action bar, because the second argument of
            // displayClientMessage is true.
            player.displayClientMessage(ModLang.TARGET_ADD_FAILED.get(designation)
                    .withColor(16733525), true);
            return;
        }
        // The component list is copied into an ArrayList so it can be changed, then stored back
        // through List.copyOf.
        final List<Bookmark> current = new ArrayList<>(
                stack.getOrDefault(ModDataComponents.BOOKMARKS, List.of()));
        final int limit = ModConfigs.maxBookmarks();
        // A negative configured limit means no cap, and a limit of 0 blocks every addition. A
        // bookmark that already points at the same gun is not added twice.
        if ((limit >= 0 && current.size() >= limit)
                || current.stream().anyMatch(b -> b.gun().equals(designation))) {
            return;
        }
        // The bookmark records the player's current position.
        final Destination here = new Destination(
                player.blockPosition(), player.level().dimension());
        // ADD has no slot yet, so -1 is passed as the index, with the designation used as both
        // name and gun. A true result means CloudSync stored the bookmark, so the local list is
        // left alone.
        if (CloudSync.editBookmark(player, stack, EditBookmarkPayload.Action.ADD,
                -1, designation, here, designation)) {
            return;
        }
        // The local bookmark, like the cloud one, is named after the designation.
        current.add(new Bookmark(designation, here, designation));
        stack.set(ModDataComponents.BOOKMARKS, List.copyOf(current));
    }

    /** Owner-only sharing mutation of a gun's server-side state. */
    private static void changeSharing(ServerPlayer player, ItemStack stack,
                                      GunActionPayload.Action action, String text) {
        // Every sharing change needs ownership. Other players' requests leave the SHARING
        // component untouched.
        if (!CloudSync.isOwner(stack, player)) {
            return;
        }
        // A gun with no SHARING component starts from Sharing.DEFAULT. That default is written
        // back at the end even when the text matches nothing.
        Sharing sharing = stack.getOrDefault(ModDataComponents.SHARING, Sharing.DEFAULT);
        switch (action) {
            case SET_VISIBILITY -> {
                // The text must exactly match an enum constant's name. Unknown or wrongly cased
                // text leaves the visibility as it was.
                for (Sharing.Visibility mode : Sharing.Visibility.values()) {
                    if (mode.name().equals(text)) {
                        sharing = sharing.withVisibility(mode);
                    }
                }
            }
            case ADD_FRIEND -> {
                // A friend name must be non-empty, fit Sharing.NAME_LENGTH and use only letters,
                // digits and underscores.
                if (!text.isEmpty() && text.length() <= Sharing.NAME_LENGTH && text.matches("[A-Za-z0-9_]+")) {
                    sharing = sharing.withFriend(text, true);
                }
            }
            // Removal takes the text as given with no format check, so a name that is not stored
            // simply matches nothing.
            case REMOVE_FRIEND -> sharing = sharing.withFriend(text, false);
            case SET_SHARES -> {
                // Exactly three characters set three flags in order, and only '1' counts as true.
                // "101" sets the first and third and clears the second. Any other length changes
                // nothing.
                if (text.length() == 3) {
                    sharing = sharing.withShares(text.charAt(0) == '1', text.charAt(1) == '1', text.charAt(2) == '1');
                }
            }
            default -> {
            }
        }
        stack.set(ModDataComponents.SHARING, sharing);
    }

    /** Sub-Ether Barrier panel actions. */
    private static void handleBarrier(BarrierSettingsPayload payload, IPayloadContext context) {
        // Uses the same guard as the gate-code panel: accepted action id, within 8 blocks of the
        // block's center, chunk loaded.
        if (!(context.player() instanceof ServerPlayer player)
                || !ActionGuard.accept(player, payload.actionId())
                || player.distanceToSqr(Vec3.atCenterOf(payload.pos())) > 64.0
                || !player.level().isLoaded(payload.pos())) return;
        if (!(player.level().getBlockEntity(payload.pos()) instanceof
                SubEtherBarrierBlockEntity barrier)) return;
        switch (payload.action()) {
            // The raw payload value goes to setRadius. Any range rule belongs to the barrier block
            // entity.
            case RADIUS -> barrier.setRadius(payload.value());
            case CYCLE_MODE -> barrier.cycleMode();
            case TOGGLE_EMERGENCY -> barrier.toggleEmergency();
            case TOGGLE_GATES -> barrier.toggleGates();
            default -> {
            }
        }
    }

    /** Anchor panel actions, allowed only for players the anchor lets edit it. */
    private static void handleAnchor(AnchorSettingsPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)
                || !ActionGuard.accept(player, payload.actionId())
                || player.distanceToSqr(Vec3.atCenterOf(payload.pos())) > 64.0
                || !player.level().isLoaded(payload.pos())) return;
        if (!(player.level().getBlockEntity(payload.pos()) instanceof
                AnchorControllerBlockEntity anchor)) return;
        // The edit check comes after the reach checks, so only a player standing near a loaded
        // anchor sees the red refusal.
        if (!anchor.canEdit(player)) {
            player.displayClientMessage(
                    ModLang.ANCHOR_NOT_OWNER.get().withStyle(ChatFormatting.RED), true);
            return;
        }
        switch (payload.action()) {
            case RADIUS -> anchor.setRadius(payload.value());
            // The destination is optional. A missing one, or one that fails isValid, is dropped
            // without a message. A valid one is turned into a GlobalPos from its dimension and
            // position.
            case DESTINATION -> payload.destination().filter(d -> isValid(player, d))
                    .ifPresent(d -> anchor.setDestination(GlobalPos.of(d.dimension(), d.pos())));
            // Passing null clears the anchor's destination.
            case CLEAR_DESTINATION -> anchor.setDestination(null);
            case MODE -> anchor.setMode(payload.value());
            case START -> anchor.start(player);
            case STOP -> anchor.stop();
            // Any nonzero value turns safe landing on, so 0 is the only off value.
            case SAFE_LANDING -> anchor.setSafeLanding(payload.value() != 0);
            case RETURN -> anchor.applyReturn();
            default -> {
            }
        }
    }

    /** Gate public-access panel actions. */
    private static void handleGatePublic(GatePublicPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)
                || !ActionGuard.accept(player, payload.actionId())
                || player.distanceToSqr(Vec3.atCenterOf(payload.pos())) > 64.0
                || !player.level().isLoaded(payload.pos())) return;
        if (!(player.level().getBlockEntity(payload.pos()) instanceof
                PortalControllerBlockEntity gate)) return;
        // Permission checks and parsing of the text for public access are left to the gate's
        // changePublic.
        gate.changePublic(player, payload.action(), payload.text());
    }

    /** Imports the client's bookmarks and history for the singleplayer owner. */
    private static void handleCloudImport(CloudImportPayload payload, IPayloadContext context) {
        // Import runs only for the singleplayer world's owner and only while CloudSync is enabled.
        // Every other sender is ignored.
        if (!(context.player() instanceof ServerPlayer player)
                || !player.server.isSingleplayerOwner(player.getGameProfile())
                || !CloudSync.enabled()) {
            return;
        }
        CloudSync.importCopy(player, payload.bookmarks(), payload.history());
    }

    /** Multiplier change, allowed only where {@link TestingMultiplier#canUse} permits. */
    private static void handleTestingMultiplier(SetTestingMultiplierPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player) || !TestingMultiplier.canUse(player)) {
            return;
        }
        final ItemStack stack = heldGun(player, payload.mainHand());
        // Non-finite values are rejected before clamping, because Mth.clamp would pass NaN through
        // unchanged.
        if (stack == null || !Float.isFinite(payload.multiplier())) {
            return;
        }
        // Finite values are clamped to 0.1 to 5.0, so 7 becomes 5.
        final float value = Mth.clamp(payload.multiplier(), 0.1F, 5.0F);
        // Values within 0.001 of 1 count as the default and remove the component. For example,
        // 1.0005 is removed, while 1.2 is stored.
        if (Math.abs(value - 1.0F) < 0.001F) {
            stack.remove(ModDataComponents.TESTING_MULTIPLIER);
        } else {
            stack.set(ModDataComponents.TESTING_MULTIPLIER, value);
        }
    }

    /** A player stepping into a portal. */
    private static void handleEnterPortal(EnterPortalPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        final Entity entity = player.level().getEntity(payload.portalEntityId());
        if (entity instanceof PortalEntity portal) {
            // Only the sign of fromSide matters: zero or positive gives 1, negative gives -1.
            PortalManager.requestTravel(player, portal, payload.fromSide() >= 0 ? 1 : -1);
        } else {
            // No portal found: tell the client the transit did not happen.
            PacketDistributor.sendToPlayer(player, new PortalTransitPayload(false));
        }
    }

    /**
     * Returns the stack in the chosen hand only when its item is a PortalGunItem, and null
     * otherwise. Callers must check for null before use.
     */
    @Nullable
    private static ItemStack heldGun(ServerPlayer player, boolean mainHand) {
        final ItemStack stack = player.getItemInHand(mainHand ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
        return stack.getItem() instanceof PortalGunItem ? stack : null;
    }

    /**
     * A destination is accepted only if it is in bounds, its dimension exists on this server and
     * that dimension is not blacklisted in config. Gun destinations, added bookmarks and anchor
     * destinations all pass through this check.
     */
    private static boolean isValid(ServerPlayer player, Destination destination) {
        return destination.inBounds()
                && player.server.getLevel(destination.dimension()) != null
                && !ModConfigs.isBlacklisted(destination.dimension());
    }

    /** Setting a destination clears any tracked target. */
    private static void handleSetDestination(SetDestinationPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        final ItemStack stack = heldGun(player, payload.mainHand());
        if (stack == null || !isValid(player, payload.destination())) {
            return;
        }
        // The new destination is stored and any tracked target is removed, so the two are not both
        // set after this.
        stack.set(ModDataComponents.DESTINATION, payload.destination());
        stack.remove(ModDataComponents.TARGET);
    }

    /**
     * Uses the same guard as the emergency handler. Ejecting is left to PortalGunItem.ejectByHand
     * with the held stack.
     */
    private static void handleEjectVial(EjectVialPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)
                || !ActionGuard.accept(player, payload.actionId())) {
            return;
        }
        final ItemStack stack = heldGun(player, payload.mainHand());
        if (stack != null) {
            PortalGunItem.ejectByHand(player, stack);
        }
    }

    /**
     * Runs on the client and only forwards the payload to the pit passage client.
     */
    private static void onPitArrival(PitArrivalPayload payload, IPayloadContext context) {
        PitPassageClient.onArrival(payload);
    }

    private static void handleEditBookmark(EditBookmarkPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)
                || !ActionGuard.accept(player, payload.actionId())) {
            return;
        }
        final ItemStack stack = heldGun(player, payload.mainHand());
        if (stack == null) {
            return;
        }
        final List<Bookmark> current = new ArrayList<>(
                stack.getOrDefault(ModDataComponents.BOOKMARKS, List.of()));
        // Client-sent names are cleaned and limited to 32 characters.
        final String name = TextLimits.clean(payload.name(), Bookmark.MAX_NAME_LENGTH);
        final int index = payload.index();
        // Only RENAME and DELETE use this bounds check. ADD sends the index to CloudSync but
        // appends locally at the end.
        final boolean indexValid = index >= 0 && index < current.size();

        switch (payload.action()) {
            case ADD -> {
                final int limit = ModConfigs.maxBookmarks();
                // ADD needs a name that is non-empty after cleaning, room under the configured
                // limit and a destination that passes isValid. A negative limit means no cap.
                if (name.isEmpty() || (limit >= 0 && current.size() >= limit)
                        || !isValid(player, payload.destination())) {
                    return;
                }
                // A veiled player cannot bookmark a place the veil hides at the current game time.
                // The refusal is shown in the action bar.
                if (Veiling.isVeiled(player) && VeilRegistry.hides(player,
                        payload.destination().dimension(), payload.destination().center(),
                        player.serverLevel().getGameTime())) {
                    player.displayClientMessage(ModLang.VEIL_NO_BOOKMARK.get()
                            .withColor(16733525), true);
                    return;
                }
                // In each case, a true result from CloudSync means it applied the edit, and the
                // method returns before the local list is written.
                if (CloudSync.editBookmark(player, stack, payload.action(), index, name,
                        payload.destination(), "")) {
                    return;
                }
                // Manual bookmarks use the two-argument constructor, unlike those added by
                // addPlayerGun.
                current.add(new Bookmark(name, payload.destination()));
            }
            case RENAME -> {
                if (!indexValid || name.isEmpty()) {
                    return;
                }
                if (CloudSync.editBookmark(player, stack, payload.action(), index, name,
                        payload.destination(), "")) {
                    return;
                }
                final Bookmark old = current.get(index);
                // Rename keeps the old destination and gun link. Only the name changes, and the
                // payload's destination is not used here.
                current.set(index, new Bookmark(name, old.destination(), old.gun()));
            }
            case DELETE -> {
                if (!indexValid) {
                    return;
                }
                if (CloudSync.editBookmark(player, stack, payload.action(), index, name,
                        payload.destination(), "")) {
                    return;
                }
                // Removes by position, since the argument is an int index, not a Bookmark.
                current.remove(index);
            }
            default -> {
            }
        }

        // An empty list is stored by removing the component. Every path that reaches here rewrites
        // the component, including the default case.
        if (current.isEmpty()) {
            stack.remove(ModDataComponents.BOOKMARKS);
        } else {
            stack.set(ModDataComponents.BOOKMARKS, List.copyOf(current));
        }
    }

    /**
     * Runs on the client and passes the anchor field payload on to AnchorFieldClient.
     */
    private static void onAnchorField(AnchorFieldPayload payload, IPayloadContext context) {
        AnchorFieldClient.fromRemote(payload);
    }

}
