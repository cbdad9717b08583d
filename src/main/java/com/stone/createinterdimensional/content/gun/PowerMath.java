package com.stone.createinterdimensional.content.gun;

/**
 * Re-prices a {@link JumpPlanner.Plan} for a chosen power and for a barrier in the way.
 */
final class PowerMath {

	private PowerMath() {
	}

	/**
	 * A plan priced at {@code power}; only a READY/NOT_ENOUGH_FLUID plan is re-priced. At power 0 the
	 * base cost and reserve stand; above it both are scaled by {@code linear}. The rating is SAFE when the
	 * fluid left after the cost still covers the reserve, STRANDED otherwise.
	 */
	static JumpPlanner.Plan withPower(JumpPlanner.Plan base, int power, double linear) {
		if (base.status() != JumpPlanner.Status.READY && base.status() != JumpPlanner.Status.NOT_ENOUGH_FLUID) {
			return base;
		}
		// At power 0 or below, cost is left unscaled; above it, cost rounds up. For example 10 ×
		// 1.25 = 12.5 becomes 13.
		int cost = power <= 0
				? base.baseCost()
				: (int) Math.ceil(base.baseCost() * linear);
		int reserve = power <= 0
				? base.baseReserve()
				: (int) Math.ceil(base.baseReserve() * linear);
		JumpPlanner.Status status = cost > base.available()
				? JumpPlanner.Status.NOT_ENOUGH_FLUID
				: JumpPlanner.Status.READY;
		JumpPlanner.Rating rating = status != JumpPlanner.Status.READY ? JumpPlanner.Rating.CANNOT
				:	 (long) base.available() - cost >= reserve ? JumpPlanner.Rating.SAFE : JumpPlanner.Rating.STRANDED;
		return new JumpPlanner.Plan(status, rating, cost, reserve,
				base.available(), base.distance(), base.crossDimension(),
				base.inventoryMultiplier(), base.testingMultiplier(), 0, false, power,
				base.baseCost(), base.baseReserve()
		);
	}

	/**
	 * A plan priced at {@code power} against a barrier of {@code level} (raised to the plan's own barrier
	 * if that is higher). Power at or above the barrier breaches it; below it the plan is BLOCKED and
	 * carries the {@link #meltCost melt cost}.
	 */
	static JumpPlanner.Plan withBarrier(JumpPlanner.Plan base, int level,
			int power, double linear, double meltFraction) {
		if (base.status() != JumpPlanner.Status.READY && base.status() != JumpPlanner.Status.NOT_ENOUGH_FLUID) {
			return base;
		}
		// The higher barrier wins, so a plan already blocked at 3 stays at 3 even when a level of
		// 1 is passed.
		int barrier = Math.max(level, base.barrier());
		JumpPlanner.Plan powered = withPower(base, power, linear);
		// With no barrier at all, this is plain power pricing.
		if (barrier <= 0) {
			return powered;
		}
		// Power equal to the barrier is enough: power 3 breaches barrier 3.
		if (power >= barrier) {
			return new JumpPlanner.Plan(powered.status(), powered.rating(), powered.cost(), powered.reserve(),
					powered.available(), powered.distance(), powered.crossDimension(),
					powered.inventoryMultiplier(), powered.testingMultiplier(), barrier, true, power,
					base.baseCost(), base.baseReserve()
			);
		}
		return new JumpPlanner.Plan(JumpPlanner.Status.BLOCKED, JumpPlanner.Rating.CANNOT,
				meltCost(base, linear, meltFraction), 0, base.available(),
				base.distance(), base.crossDimension(),
				base.inventoryMultiplier(), base.testingMultiplier(), barrier, false, power,
				base.baseCost(), base.baseReserve()
		);
	}

	/** {@code meltFraction} of the base cost, scaled alike. */
	static int meltCost(JumpPlanner.Plan base, double linear, double meltFraction) {
		// Example: base cost 20, fraction 0.25, linear 1.5 gives 7.5, which rounds up to 8; unlike
		// withPower, this scales even at power 0.
		return (int) Math.ceil(base.baseCost() * meltFraction * linear);
	}
}
