package com.stone.createinterdimensional.client;

import com.stone.createinterdimensional.content.gun.Destination;
import com.stone.createinterdimensional.content.gun.JumpPlanner;
import com.stone.createinterdimensional.content.gun.Penetration;
import com.stone.createinterdimensional.content.gun.PlanText;
import com.stone.createinterdimensional.network.CloudGunsPayload;
import com.stone.createinterdimensional.network.TargetsPayload;
import com.stone.createinterdimensional.registry.ModDataComponents;
import com.stone.createinterdimensional.registry.ModLang;
import com.stone.createinterdimensional.registry.ModSounds;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Client half of the portal gun: the gun and target views received from the server, the
 * chooser screen and the tooltip lines that need the local player.
 */
public final class PortalGunClient {

    /**
     * Always replaced as a whole by an immutable copy, never changed in place.
     */
    private static List<CloudGunsPayload.GunView> cloudGuns = List.of();
    /** Last located view per designation, kept after it drops out of later broadcasts. */
    private static final Map<String, CloudGunsPayload.GunView> LOCATED = new HashMap<>();
    private static TargetsPayload targets = new TargetsPayload(List.of(), List.of());

    private PortalGunClient() {}

    /** CloudGunsPayload handler — replaces this client's known-gun list and records located guns. */
    public static void onCloudGuns(CloudGunsPayload payload) {
        // The payload list is copied, so changes to it after this call don't reach the stored
        // view.
        cloudGuns = List.copyOf(payload.guns());
        for (CloudGunsPayload.GunView gun : cloudGuns) {
            // Guns without a location leave their last located entry in place, and a later located
            // view for the same designation overwrites it.
            if (gun.located().isPresent()) LOCATED.put(gun.designation(), gun);
        }
    }

    /** Forgets the remembered located guns and the targets. */
    public static void clear() {
        // The current gun list is kept, only the remembered locations and the targets are reset.
        LOCATED.clear();
        targets = new TargetsPayload(List.of(), List.of());
    }

    /** TargetsPayload handler — refreshes what this client can aim at. */
    public static void onTargets(TargetsPayload payload) {
        targets = payload;
    }

    /** The last targets broadcast. */
    public static TargetsPayload targets() {
        return targets;
    }

    /** The friend published under {@code designation}, or null if it is not in the last targets broadcast. */
    @Nullable
    public static TargetsPayload.FriendView friend(String designation) {
        // Linear scan, and with duplicate designations the first match wins.
        for (TargetsPayload.FriendView f : targets.friends()) if (f.designation().equals(designation)) return f;
        return null;
    }

    /** The gate published under {@code key}, or null if it is not in the last targets broadcast. */
    @Nullable
    public static TargetsPayload.GateView gate(String key) {
        // Linear scan, and with duplicate keys the first match wins.
        for (TargetsPayload.GateView g : targets.gates()) if (g.key().equals(key)) return g;
        return null;
    }

    public static List<CloudGunsPayload.GunView> cloudGuns() {
        return cloudGuns;
    }

    /** The last located view of the cloud gun with {@code designation}, or null if never located. */
    @Nullable
    public static CloudGunsPayload.GunView located(String designation) {
        return LOCATED.get(designation);
    }

    /** Open the portal-gun chooser GUI for the gun in {@code hand}. */
    public static void openScreen(InteractionHand hand) {
        Minecraft mc = Minecraft.getInstance();
        // The open sound plays at normal pitch before the screen is set.
        mc.getSoundManager().play(SimpleSoundInstance.forUI(ModSounds.GUN_SCREEN_OPEN.get(), 1.0F));
        mc.setScreen(new PortalGunScreen(hand));
    }

    /** Client-side tooltip lines that need the local player/level: where a jump from here lands. */
    public static void appendJumpTooltip(ItemStack gun, List<Component> tooltip) {
        Player player = Minecraft.getInstance().player;
        Destination destination = gun.get(ModDataComponents.DESTINATION);
        // The destination line does not need a player, so it is shown even before the local player
        // exists.
        if (destination != null) {
            tooltip.add(PlanText.destination(destination).withStyle(ChatFormatting.GRAY));
        }
        // The jump and surface previews need the local player, so they are left out until one
        // exists.
        if (player == null) return;
        // The same power feeds both previews, so they agree with the power line shown below.
        int power = Penetration.selected(player, gun);
        tooltip.addAll(PlanText.lines(JumpPlanner.preview(player, gun, power), destination));
        /* The surface-impact preview is shown as well. */
        tooltip.add(PlanText.surfaceLine(JumpPlanner.surfacePreview(player, gun, power)));
        // The power line only appears for non-zero power, coloured purple.
        if (power > 0) tooltip.add(ModLang.POWER_TOOLTIP.get(power, PlanText.multiplier(power)).withColor(0xB45CFF));
    }
}
