package com.stone.createinterdimensional.content.cost;

/**
 * Pure range math for emergency escapes, where the travel is capped by the fluid loaded in the vial.
 */
public final class EmergencyMath {

    /** Coordinate ceiling for any computed distance. */
    public static final double MAX_DISTANCE = 29_000_000.0;

    private static final double EPSILON = 1.0e-6;

    private EmergencyMath() {}

    /**
     * The farthest blue distance {@code amount} mB of fluid can pay for. Zero when the fluid cannot
     * afford even the minimum-range jump.
     *
     * @param multiplier the effective multiplier on the cost
     */
    public static double blueRange(PortalCost.Params params, int amount, double multiplier) {
        if (amount <= 0 || multiplier <= 0) return 0.0;
        double budget = amount / multiplier;
        // EPSILON lets a budget that falls short of blueCostAtMin only by rounding still afford
        // the minimum jump.
        if (budget + EPSILON < params.blueCostAtMin()) return 0.0;
        // A zero or negative per-block cost would divide by zero or go backwards, so the reach is
        // treated as unlimited.
        if (params.blueCostPerBlock() <= 0) return MAX_DISTANCE;
        // Example with DEFAULTS: 100 mB at multiplier 1 gives budget 100, so 200 + (100 - 50) * 32
        // = 1800 blocks.
        return Math.min(MAX_DISTANCE, params.minDistance()
                + (budget - params.blueCostAtMin()) / params.blueCostPerBlock());
    }

    /** The landing distance for a blue condensing jump: the scaled fuel reach, capped and clamped. */
    public static double condensingDistance(PortalCost.Params params, int amount, double multiplier,
                                            double rangeScale, double minDistance, double maxDistance) {
        // maxDistance caps the scaled reach before minDistance clamps it, so minDistance wins when
        // the two cross.
        double threshold = Math.min(maxDistance, rangeScale * blueRange(params, amount, multiplier));
        return Math.min(MAX_DISTANCE, Math.max(minDistance, threshold));
    }

    /**
     * The green emergency reach. At or below {@code returnThreshold} the fluid covers it all and the jump
     * ends exactly at range, spending everything. Beyond it the range is divided by 1.5 (never below the
     * threshold) and only the mB needed for that distance is spent.
     */
    public static GreenJump greenMaxRange(int amount, double blocksPerMb, double multiplier,
                                          double returnThreshold) {
        // Non-positive input gives a zero-distance jump that spends nothing.
        if (amount <= 0 || blocksPerMb <= 0 || multiplier <= 0) return new GreenJump(0.0, 0);
        double baseStep = blocksPerMb / multiplier;
        double range = amount * baseStep;
        // Example: 100 mB at 2 blocks per mB and multiplier 1 gives range 200; with threshold 300
        // it all goes for 200 blocks.
        if (range <= returnThreshold) return new GreenJump(range, amount);
        double distance = Math.min(MAX_DISTANCE, Math.max(returnThreshold, range / 1.5));
        // EPSILON keeps a distance that is a whole number of steps from rounding up one mB; the
        // cap at amount stops it spending more than is loaded.
        int spend = (int) Math.min(amount, Math.ceil(distance / baseStep - EPSILON));
        return new GreenJump(distance, spend);
    }

    /** Result of {@link #greenMaxRange}. */
    public record GreenJump(double distance, int spend) {}
}
