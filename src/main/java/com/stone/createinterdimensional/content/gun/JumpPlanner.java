package com.stone.createinterdimensional.content.gun;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.barrier.BarrierRegistry;
import com.stone.createinterdimensional.content.cost.CarriedItems;
import com.stone.createinterdimensional.content.cost.PortalCost;
import com.stone.createinterdimensional.content.vial.PortalVialItem;
import com.stone.createinterdimensional.registry.ModDataComponents;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class JumpPlanner {
	/// The outcome of a jump-cost evaluation.
	public enum Status {
		READY,
		NO_DESTINATION,
		NO_VIAL,
		BLACKLISTED,
		TOO_CLOSE,
		BLUE_CROSS_DIMENSION,
		NOT_ENOUGH_FLUID,
		/// A barrier at the source or destination refuses the jump.
		BLOCKED,
		/// There is no safe place to land at the destination.
		NO_SAFE_LANDING
	}

	public enum Rating {
		SAFE,
		STRANDED,
		CANNOT,
		NONE
	}

	/**
	 * Prices a jump. cost and reserve are in the vial's fluid units. distance is -1 when the jump
	 * crosses dimensions or has no destination. barrier is 0 when no barrier applies.
	 */
	public record Plan(Status status,
					   Rating rating,
					   int cost,
					   int reserve,
					   int available,
					   double distance,
					   boolean crossDimension,
					   double inventoryMultiplier,
					   double testingMultiplier,
					   int barrier,
					   boolean punch,
					   /// The selected power; 0 by default.
					   int power,
					   /// The cost and reserve before any punch is applied.
					   int baseCost,
					   int baseReserve) {
		/// The unpunched computation. baseCost/baseReserve reuse
		/// cost/reserve: with no punch applied the two are the same figure.
		public Plan(Status status, Rating rating, int cost, int reserve, int available,
				double distance, boolean crossDimension, double inventoryMultiplier,
				double testingMultiplier, int barrier, boolean punch) {
			this(status, rating, cost, reserve, available, distance, crossDimension,
					inventoryMultiplier, testingMultiplier, barrier, punch, 0, cost, reserve);
		}

		public boolean canFire() {
			return this.status == Status.READY;
		}
	}

	private JumpPlanner() {
	}

	/// Carried item count for a wielder, subject to the container-contents
	/// setting ([ModConfigs#COST_COUNT_CONTAINER_CONTENTS]).
	public static long carriedItems(Player player) {
		return CarriedItems.count(player, ModConfigs.get(ModConfigs.COST_COUNT_CONTAINER_CONTENTS));
	}

	/**
	 * The order matters here. The latch is refreshed first so a gun that has left the barrier is
	 * not refused. Barriers are applied next, and the latch check comes last so that it overrides
	 * them.
	 */
	public static Plan plan(Player player, ItemStack gun) {
		refreshDetected(player, gun);
		int power = Penetration.selected(player, gun);
		Destination destination = gun.get(ModDataComponents.DESTINATION);
		Plan base = plan(player, PortalGunItem.getVial(gun), destination,
				carriedItems(player), TestingMultiplier.effective(player, gun));
		// With no destination there is nothing to probe, so power and barriers are skipped.
		if (destination == null)
			return base;
		base = withBarrier(base, barrierLevel(player,
				destination.dimension(), destination.center(), false), power);
		return latched(gun, power) ? blocked(base, power) : base;
	}

	/// Like [#plan], but for an explicit power instead of the selected one,
	/// priced without probing barriers, and refusing a destination with no
	/// safe landing.
	public static Plan preview(Player player, ItemStack gun, int power) {
		refreshDetected(player, gun);
		Destination destination = gun.get(ModDataComponents.DESTINATION);
		Plan base = plan(player, PortalGunItem.getVial(gun), destination,
				carriedItems(player), TestingMultiplier.effective(player, gun));
		if (destination == null) {
			return base;
		}
		base = previewOf(base, gun, power);
		// A blocked plan keeps BLOCKED rather than being turned into NO_SAFE_LANDING.
		if (base.status() != Status.BLOCKED && LandingCheck.refused(player, gun)) {
			return noSafeLanding(base);
		}
		return base;
	}

	/// The plan for a destination with no safe footing: no cost, no reserve,
	/// no barrier, and the status tells why.
	public static Plan noSafeLanding(Plan base) {
		return new Plan(Status.NO_SAFE_LANDING, Rating.CANNOT, 0, 0, base.available(),
				base.distance(), base.crossDimension(), base.inventoryMultiplier(),
				base.testingMultiplier(), 0, false, base.power(), 0, 0);
	}

	public static Plan previewOf(Plan base, ItemStack gun, int power) {
		base = withPower(base, power);
		return latched(gun, power) ? blocked(base, power) : base;
	}

	/// Worst barrier level touching the jump: outgoing at the wielder's
	/// position, and incoming at the destination when its level is
	/// available here.
	public static int barrierLevel(Player player,
			ResourceKey<Level> dimension,
			@Nullable Vec3 destination,
			boolean emergency) {
		int level = BarrierRegistry.blockingLevel(player.level(), player.position(),
				BarrierRegistry.Direction.OUT, emergency);
		if (destination == null) {
			return level;
		}
		// The destination level is probed only if it is the player's own level or the server can
		// supply it. Otherwise only the outgoing barrier counts, for example on the client side.
		Level destLevel = dimension.equals(player.level().dimension())
				? player.level()
				: player.getServer() != null ? player.getServer().getLevel(dimension) : null;
		if (destLevel != null) {
			level = Math.max(level, BarrierRegistry.blockingLevel(destLevel,
					destination, BarrierRegistry.Direction.IN, emergency));
		}
		return level;
	}

	public static Plan withPower(Plan base, int power) {
		return PowerMath.withPower(base, power, ModConfigs.punchMultiplier(power));
	}

	public static Plan withBarrier(Plan base, int level, int power) {
		return PowerMath.withBarrier(base, level, power, ModConfigs.punchMultiplier(power),
				ModConfigs.get(ModConfigs.BARRIER_MELT_COST_FRACTION));
	}

	/**
	 * The destination-aware entry point. The multiplier, fluid and amount are worked out here only
	 * for the NO_DESTINATION result, and planAt works them out again.
	 */
	public static Plan plan(Player player,
			ItemStack vial,
			@Nullable Destination destination,
			long items,
			double testing) {
		PortalCost.Params params = ModConfigs.costParams();
		double multiplier = PortalCost.inventoryMultiplier(params, items);
		PortalFluid fluid = PortalVialItem.getPortalFluid(vial);
		int available = PortalVialItem.getAmount(vial);

		if (destination == null) {
			return new Plan(Status.NO_DESTINATION, Rating.NONE, 0, 0, available,
					-1.0, false, multiplier, testing, 0, false);
		}

		boolean cross = !destination.dimension().equals(player.level().dimension());
		double distance = cross ? -1.0 : player.position().distanceTo(destination.center());

		return planAt(player, vial, destination.dimension(), distance, items, testing, 1.0);
	}

	/// The geometry-explicit core of [#plan]: validity, cost, and reserve for a
	/// portal from the wielder's dimension to `dimension` at `distance`.
	///
	/// `costScale` multiplies the computed cost, rounding up.
	public static Plan planAt(Player player,
			ItemStack vial,
			ResourceKey<Level> dimension,
			double distance,
			long items,
			double testing,
			double costScale) {
		PortalCost.Params params = ModConfigs.costParams();
		double multiplier = PortalCost.inventoryMultiplier(params, items);
		PortalFluid fluid = PortalVialItem.getPortalFluid(vial);
		int available = PortalVialItem.getAmount(vial);

		boolean cross = !dimension.equals(player.level().dimension());
		// A cross-dimension jump is always priced with distance -1, whatever distance the caller
		// passed in.
		if (cross) {
			distance = -1.0;
		}

		// The checks run in a fixed order: blacklist first, then the vial, then the cost. A
		// blacklisted dimension reports BLACKLISTED even when there is no vial.
		if (ModConfigs.isBlacklisted(dimension)) {
			return invalid(Status.BLACKLISTED, available, distance, cross, multiplier, testing);
		}

		if (fluid == null) {
			return invalid(Status.NO_VIAL, available, distance, cross, multiplier, testing);
		}
		boolean green = fluid.canCrossDimensions();

		// A creative fluid passes a flag that the reserve calculation receives as
		// ignoreMinimumDistance.
		boolean creative = fluid.isCreative();
		PortalCost.Result result = PortalCost.compute(params, green, cross, distance,
				items, testing, creative);
		switch (result.status()) {
			case TOO_CLOSE -> {
				return invalid(Status.TOO_CLOSE, available, distance, cross, multiplier, testing);
			}
			case CROSS_DIMENSION_NOT_ALLOWED -> {
				return invalid(Status.BLUE_CROSS_DIMENSION, available, distance, cross, multiplier, testing);
			}
			case OK -> {
			}
		}

		// The cost is rounded up. For example, a cost of 10 with costScale 0.25 gives 3.
		int cost = costScale == 1.0 ? result.cost() : (int) Math.ceil(result.cost() * costScale);
		int reserve = reserve(params, green, cross, distance, items, testing, creative);

		Status status = cost > available ? Status.NOT_ENOUGH_FLUID : Status.READY;
		Rating rating;
		if (status != Status.READY) {
			rating = Rating.CANNOT;
		} else {
			// The subtraction is done in long so it cannot overflow. SAFE means that after paying,
			// at least the reserve is left. For example, with 100 available, cost 40 and reserve
			// 60, the rating is SAFE.
			rating = (long) available - cost >= reserve ? Rating.SAFE : Rating.STRANDED;
		}
		return new Plan(status, rating, cost, reserve, available, distance, cross, multiplier, testing, 0, false);
	}

	public static Plan surfacePlan(Player player, ItemStack gun) {
		refreshDetected(player, gun);
		int power = Penetration.selected(player, gun);
		Plan base = surfacePlan(PortalGunItem.getVial(gun), carriedItems(player),
				TestingMultiplier.effective(player, gun));
		// A surface jump lands in the current dimension, so the incoming barrier is probed at the
		// player's own position.
		base = withBarrier(base, barrierLevel(player, player.level().dimension(), player.position(), false), power);
		return latched(gun, power) ? blocked(base, power) : base;
	}

	/**
	 * Unlike preview, this never checks the landing.
	 */
	public static Plan surfacePreview(Player player, ItemStack gun, int power) {
		refreshDetected(player, gun);
		Plan base = surfacePlan(PortalGunItem.getVial(gun), carriedItems(player),
				TestingMultiplier.effective(player, gun));
		return previewOf(base, gun, power);
	}

	// --- barrier latch ------------------------------------------------
	//
	// A gun remembers a barrier it ran into: the detected flag, plus the
	// power in use when it was blocked (absent for power 0).

	public static boolean detected(ItemStack gun) {
		return gun.getOrDefault(ModDataComponents.BARRIER_DETECTED, false);
	}

	public static int detectedPower(ItemStack gun) {
		return gun.getOrDefault(ModDataComponents.BARRIER_DETECTED_POWER, 0);
	}

	/// Whether a jump planned at this power is refused up front: a latched
	/// gun refuses any power no higher than the one that was blocked.
	public static boolean latched(ItemStack gun, int power) {
		// A latch with no stored power means power 0, so only power 0 is refused. For example, a
		// gun latched at power 2 refuses powers 0 to 2 and allows power 3.
		return detected(gun) && power <= detectedPower(gun);
	}

	public static void latch(ItemStack gun, int power) {
		gun.set(ModDataComponents.BARRIER_DETECTED, true);
		// Power 0 is stored as the component being absent, which matches detectedPower's default
		// of 0.
		if (power <= 0)
			gun.remove(ModDataComponents.BARRIER_DETECTED_POWER);
		else
			gun.set(ModDataComponents.BARRIER_DETECTED_POWER, power);
	}

	public static void clearLatch(ItemStack gun) {
		gun.remove(ModDataComponents.BARRIER_DETECTED);
		gun.remove(ModDataComponents.BARRIER_DETECTED_POWER);
	}

	/// Clears the latch once no barrier blocks leaving from the player's
	/// current position.
	public static void refreshDetected(Player player, ItemStack gun) {
		// Only the outgoing direction at the current position is checked. The destination is not
		// checked.
		if (!detected(gun)) return;
		if (BarrierRegistry.blockingLevel(player.level(), player.position(),
				BarrierRegistry.Direction.OUT, false) <= 0) {
			clearLatch(gun);
		}
	}

	public static Plan blocked(Plan base, int power) {
		int cost = PowerMath.meltCost(base, ModConfigs.punchMultiplier(power),
				ModConfigs.get(ModConfigs.BARRIER_MELT_COST_FRACTION));
		// The cost becomes the melt cost. The barrier level is at least 1, so a latched plan
		// always reports a barrier even when none was probed.
		return new Plan(Status.BLOCKED, Rating.CANNOT, cost, 0, base.available(),
				base.distance(), base.crossDimension(), base.inventoryMultiplier(),
				base.testingMultiplier(), Math.max(1, base.barrier()), false,
				power, base.baseCost(), base.baseReserve());
	}

	public static Plan surfacePlan(ItemStack vial, long items, double testing) {
		PortalCost.Params params = ModConfigs.costParams();
		double multiplier = PortalCost.inventoryMultiplier(params, items);
		PortalFluid fluid = PortalVialItem.getPortalFluid(vial);
		int available = PortalVialItem.getAmount(vial);

		if (fluid == null) {
			return invalid(Status.NO_VIAL, available, -1.0, false, multiplier, testing);
		}
		// Any fluid that is not blue is priced at the green rate.
		double flat = fluid.isBlue()
				? ModConfigs.get(ModConfigs.SURFACE_COST_BLUE)
				: ModConfigs.get(ModConfigs.SURFACE_COST_GREEN);
		int cost = PortalCost.surfaceCost(params, flat, items, testing);

		Status status = cost > available ? Status.NOT_ENOUGH_FLUID : Status.READY;
		Rating rating;
		if (status != Status.READY) {
			rating = Rating.CANNOT;
		} else {
			// The reserve for a surface jump is one more jump of the same cost.
			rating = (long) available - cost >= cost ? Rating.SAFE : Rating.STRANDED;
		}
		return new Plan(status, rating, cost, cost, available, -1.0, false, multiplier, testing, 0, false);
	}

	/**
	 * The result is in the same units as cost. In FIXED_BUFFER mode the configured amount is used
	 * directly, and the geometry arguments are ignored.
	 */
	private static int reserve(PortalCost.Params params,
			boolean green,
			boolean cross,
			double distance,
			long items,
			double testing,
			boolean ignoreMinimumDistance) {
		return switch (ModConfigs.get(ModConfigs.STRANDED_MODE)) {
			case RETURN_TRIP -> PortalCost.returnCost(params, green, cross, distance, items,
					ModConfigs.get(ModConfigs.STRANDED_WALK_BUFFER_BLOCKS), testing, ignoreMinimumDistance);
			case FIXED_BUFFER -> ModConfigs.get(ModConfigs.STRANDED_FIXED_BUFFER_MB);
		};
	}

	private static Plan invalid(Status status, int available, double distance,
			boolean cross, double multiplier, double testing) {
		return new Plan(status, Rating.CANNOT, 0, 0, available, distance, cross,
				multiplier, testing, 0, false);
	}
}
