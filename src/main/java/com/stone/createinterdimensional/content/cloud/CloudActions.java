/*
 * Server-side handlers for what a player can do from one gun to another gun in their cloud:
 * disconnect it, locate it, or condense its vial remotely. Each action resolves its target through
 * target(), which returns null unless every precondition holds, and the action then quietly does
 * nothing. A successful action changes the record in CloudData, marks that saved data dirty, shows
 * the player an action-bar message, and most paths end by pushing a fresh gun list through
 * sendGuns. CloudSync.findHeld finds the stack of a gun someone is holding and puts its holder
 * into a one-element array.
 */
package com.stone.createinterdimensional.content.cloud;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.gun.PortalGunItem;
import com.stone.createinterdimensional.content.vial.PortalVialItem;
import com.stone.createinterdimensional.network.CloudGunsPayload;
import com.stone.createinterdimensional.registry.ModDataComponents;
import com.stone.createinterdimensional.registry.ModLang;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side actions on a player's other cloud guns. Every action first checks that the
 * originating gun is owned by this player and synced, and that it isn't the target itself.
 */
public final class CloudActions {
    /**
     * Only static methods are used, so the class is never instantiated.
     */
    private CloudActions() {
    }

    /** Sends the live guns snapshot ({@code located} gains coords + holder). */
    public static void sendGuns(ServerPlayer player, ItemStack gun, @Nullable String located) {
        // Unlike target(), this needs only sync to be enabled and the gun to be owned by the
        // player, so an unsynced gun can still receive the list.
        if (!CloudSync.enabled() || !CloudSync.isOwner(gun, player)) return;
        List<CloudGunsPayload.GunView> guns = new ArrayList<>();
        for (CloudData.GunRecord r : CloudSync.guns(player.server, player.getUUID())) {
            // Only the record whose designation equals located gets coordinates and holder; with
            // located null, equals is false for all of them, so no position is revealed.
            boolean withLoc = r.designation.equals(located);
            // An unknown dimension is sent as an empty string, and a gun that isn't being located
            // gets no position and a blank holder.
            guns.add(new CloudGunsPayload.GunView(r.designation, r.nickname, r.lastSeen,
                    r.dimension == null ? "" : r.dimension.location().toString(),
                    r.disconnected, r.vialFluid, r.vialAmount, r.pendingCondense,
                    withLoc ? Optional.of(r.pos) : Optional.empty(),
                    withLoc ? r.holder : ""));
        }
        PacketDistributor.sendToPlayer(player, new CloudGunsPayload(guns));
    }

    /**
     * Uses existing() rather than cloud(), so a lookup never creates a cloud for the player, and
     * an unknown designation also yields null.
     */
    @Nullable
    private static CloudData.GunRecord target(ServerPlayer player, ItemStack gun, String designation) {
        GunId self = CloudSync.id(gun);
        if (!CloudSync.enabled() || self == null || !CloudSync.isOwner(gun, player)
                || !CloudSync.isSynced(gun) || self.designation().equals(designation)) return null;
        var cloud = CloudData.get(player.server).existing(player.getUUID());
        return cloud == null ? null : cloud.guns.get(designation);
    }

    /** Marks the gun disconnected and, if someone holds it, switches its sync off. */
    public static void disconnect(ServerPlayer player, ItemStack gun, String designation) {
        CloudData.GunRecord gr = target(player, gun, designation);
        if (gr == null) return;
        // The record stays in the registry and is only flagged; setDirty on the whole CloudData is
        // what gets the flag saved.
        gr.disconnected = true;
        CloudData.get(player.server).setDirty();
        // Out-parameter that findHeld fills with the holding player; this action does not read it.
        var live = new net.minecraft.server.level.ServerPlayer[1];
        ItemStack held = CloudSync.findHeld(player.server, designation, live);
        if (held != null) {
            // Only a gun someone is currently holding is switched off on the stack itself;
            // otherwise the record's flag is the only mark.
            held.set(ModDataComponents.CLOUD_SYNC_OFF, true);
            CloudSync.leave(held);
        }
        player.displayClientMessage(ModLang.CLOUD_DISCONNECTED.get(designation)
                .withStyle(net.minecraft.ChatFormatting.GOLD), true);
        // Passing null keeps every position hidden in the refreshed list.
        sendGuns(player, gun, null);
    }

    /** Consumes vial fluid to reveal a gun's last-known position and holder. */
    public static void locate(ServerPlayer player, ItemStack gun, String designation) {
        CloudData.GunRecord gr = target(player, gun, designation);
        if (gr == null) return;
        // A cost of zero or less makes locating free, and so does a creative vial.
        int cost = ModConfigs.get(ModConfigs.CLOUD_LOCATE_COST);
        ItemStack vial = PortalGunItem.getVial(gun);
        PortalFluid fluid = PortalVialItem.getPortalFluid(vial);
        int amount = PortalVialItem.getAmount(vial);
        boolean free = PortalVialItem.isCreative(vial) || cost <= 0;
        // Example: with a cost of 100 and 60 units in the vial, the request is refused and nothing
        // is deducted.
        if (!free && (fluid == null || amount < cost)) {
            player.displayClientMessage(ModLang.CLOUD_LOCATE_NO_FLUID.get(cost)
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            return;
        }
        // The fluid type is kept and only the amount drops, e.g. 250 becomes 150 at a cost of 100.
        // Payment happens before the live lookup, so it is charged even when only stored
        // coordinates come back.
        if (!free) PortalGunItem.setVial(gun, PortalVialItem.withContents(vial, fluid, amount - cost));
        // A live presence beats the last-update coordinates.
        var live = new net.minecraft.server.level.ServerPlayer[1];
        // When nobody holds the gun, the record keeps its stored values and those are what get
        // sent.
        if (CloudSync.findHeld(player.server, designation, live) != null) {
            gr.lastSeen = System.currentTimeMillis();
            gr.dimension = live[0].level().dimension();
            gr.pos = live[0].blockPosition();
            gr.holder = live[0].getGameProfile().getName();
            CloudData.get(player.server).setDirty();
        }
        // Passing the designation makes sendGuns reveal position and holder for this gun alone.
        sendGuns(player, gun, designation);
    }

    /** Starts a remote condense on a held gun, or queues one for a gun nobody holds. */
    public static void condense(ServerPlayer player, ItemStack gun, String designation) {
        CloudData.GunRecord gr = target(player, gun, designation);
        if (gr == null) return;
        var live = new net.minecraft.server.level.ServerPlayer[1];
        ItemStack held = CloudSync.findHeld(player.server, designation, live);
        if (held != null) {
            if (!RemoteCondense.possible(held)) {
                player.displayClientMessage(ModLang.CLOUD_CONDENSE_NOT_BLUE.get(designation)
                        .withStyle(net.minecraft.ChatFormatting.RED), true);
                return;
            }
            // The condense runs in the holder's level at the holder's position, and it records
            // both the requesting player and the holder by UUID.
            RemoteCondense.start(
                    held, live[0].serverLevel(), live[0].position(), player.getUUID(), live[0].getUUID());
            player.displayClientMessage(ModLang.CLOUD_CONDENSE_STARTED.get(designation)
                    .withColor(PortalFluid.INTRADIMENSIONAL.color()), true);
        } else {
            // Nobody holds the gun, so check its last recorded vial contents instead.
            if (!PortalFluid.INTRADIMENSIONAL.name().equals(gr.vialFluid)
                    || gr.vialAmount <= 0) {
                player.displayClientMessage(ModLang.CLOUD_CONDENSE_NOT_BLUE.get(designation)
                        .withStyle(net.minecraft.ChatFormatting.RED), true);
                return;
            }
            // The record qualifies only if its stored fluid name is INTRADIMENSIONAL and its
            // amount is positive; the flag is saved through setDirty.
            gr.pendingCondense = true;
            CloudData.get(player.server).setDirty();
            player.displayClientMessage(ModLang.CLOUD_CONDENSE_QUEUED.get(designation)
                    .withColor(PortalFluid.INTRADIMENSIONAL.color()), true);
        }
        // The failure branches return before this line, so the list is refreshed only after a
        // condense was started or queued.
        sendGuns(player, gun, null);
    }
}
