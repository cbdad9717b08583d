package com.stone.createinterdimensional.content.gun;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.registry.ModDataComponents;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The portal gun's testing slider and the debug setting gating it. When enabled, a gun carries a
 * float multiplier stored in {@link ModDataComponents#TESTING_MULTIPLIER}, clamped to
 * [{@link #MIN}, {@link #MAX}].
 */
public final class TestingMultiplier {

	public static final float MIN = 0.1F;
	public static final float MAX = 5F;

	/** The client's synced switch; {@code null} when no override has been set. */
	@Nullable
	public static volatile Boolean clientOverride;

	private TestingMultiplier() {
	}

	/** The switch: the override when set, the config otherwise. */
	public static boolean isEnabled() {
		Boolean override = clientOverride;
		// The override, once set, shadows the local config even when they disagree.
		return override != null ? override : ModConfigs.get(ModConfigs.DEBUG_ENABLE_TESTING_SLIDER);
	}

	/** Enabled, and a creative-mode player or op. */
	public static boolean canUse(Player player) {
		// Permission level 2 matches the command's own requirement.
		return isEnabled() && (player.isCreative() || player.hasPermissions(2));
	}

	/** The stored multiplier, clamped; 1 on a gun that never had one or holds a non-finite value. */
	public static float stored(ItemStack gun) {
		float value = gun.getOrDefault(ModDataComponents.TESTING_MULTIPLIER, 1F);
		// NaN or infinite values fall back to 1 and are not clamped, since clamping NaN would give
		// MIN.
		return Float.isFinite(value) ? Mth.clamp(value, MIN, MAX) : 1F;
	}

	/** The multiplier in effect for {@code holder}: stored when allowed, 1 when not. */
	public static double effective(Player holder, ItemStack gun) {
		// Without permission the multiplier is 1, so a stored value has no effect but is kept.
		return canUse(holder) ? stored(gun) : 1;
	}
}
