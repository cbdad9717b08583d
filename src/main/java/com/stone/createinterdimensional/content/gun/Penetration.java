package com.stone.createinterdimensional.content.gun;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.registry.ModDataComponents;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The barrier-power read path — stored tier, operator setting, and the max they may use (the
 * open flag bypasses the install need; an underpowered stored pick caps the usable tier).
 */
public final class Penetration {

    public static final int MAX = 3;

    private Penetration() {}

    /** The tier installed in this gun; 0 when unset or stripped, clamped to [0..3]. */
    public static int stored(ItemStack gun) {
        int power = gun.getOrDefault(ModDataComponents.BARRIER_PENETRATION, 0);
        return Mth.clamp(power, 0, MAX);
    }

    /** The maximum tier this client/player may usefully have selected; above this is wasted. */
    public static int allowedMax(Player player, ItemStack gun) {
        // With the upgrade requirement off, every player may select the full tier range.
        if (!ModConfigs.get(ModConfigs.GUN_BARRIER_POWER_NEEDS_UPGRADE)) return MAX;
        // Players passing the testing check bypass the installed tier; everyone else is capped by
        // it.
        return TestingMultiplier.canUse(player) ? MAX : stored(gun);
    }

    /** The operator's requested tier, clamped to the valid range, unclamped by installed power. */
    public static int setting(ItemStack gun) {
        return Mth.clamp(
                gun.getOrDefault(ModDataComponents.BARRIER_POWER, 0), 0, MAX);
    }

    /** The tier the shot actually spends: requested value capped by what this player may use. */
    public static int selected(Player player, ItemStack gun) {
        // Example: a setting of 3 on a gun storing tier 1 spends 1, unless allowedMax grants 3.
        return Math.min(setting(gun), allowedMax(player, gun));
    }
}
