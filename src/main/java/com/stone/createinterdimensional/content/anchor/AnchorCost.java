package com.stone.createinterdimensional.content.anchor;

import com.stone.createinterdimensional.content.cost.PortalCost;

/**
 * The dimensional anchor's costs and timings, as pure arithmetic over {@link Params} and
 * {@link PortalCost.Params}.
 */
public final class AnchorCost {

    /** Every tunable anchor number; {@link #DEFAULTS} holds the default values. */
    public record Params(
            double costBase, double costExponent, double costMultiplier,
            double warmupSeconds, double referenceRpm, double rpmExponent, double radiusExponent,
            double minRpm, double stressBase, double stressExponent, double stressMultiplier,
            double drainSeconds) {

        public static final Params DEFAULTS = new Params(
                2051.0, 1.37, 1.0,
                300.0, 16.0, 0.83, 0.5,
                16.0, 1024.0, 1.5, 1.0,
                60.0);
    }

    /** The fluid an anchor pays, which selects its cost curve. */
    public enum Fluid {
        /** Blue fluid; cannot cross dimensions. */
        BLUE,
        /** Green fluid. */
        GREEN,
        /** Creative: free. */
        CREATIVE
    }

    /** Whether a cost could be computed. */
    public enum Status {
        /** The cost is a real figure. */
        OK,
        /** A blue anchor asked to cross dimensions, which it cannot do. */
        CROSS_DIMENSION_NOT_ALLOWED
    }

    /**
     * The result of {@link #cost}.
     *
     * @param status             whether an anchor will form at all
     * @param mB                 the fluid to charge, in millibuckets
     * @param distanceMultiplier cost relative to the reference at minimum distance; {@code 0} for
     *                           free, {@code NaN} when {@code status} is {@code CROSS_DIMENSION_NOT_ALLOWED}
     */
    public record Cost(Status status, int mB, double distanceMultiplier) {
    }

    private AnchorCost() {
    }

    /** The radius-scaled fluid cost before the distance multiplier. */
    public static double baseFluid(Params params, int radius) {
        // Radii below 1 are costed as 1, so a zero radius still pays costBase times
        // costMultiplier.
        return params.costBase() * Math.pow(Math.max(1, radius), params.costExponent()) * params.costMultiplier();
    }

    /**
     * The distance multiplier for {@code fluid} at {@code totalDistance}. {@link Fluid#CREATIVE} is
     * free, so it skips the cross-dimension guard.
     */
    public static double distanceMultiplier(PortalCost.Params gun, Fluid fluid, boolean crossDimension, double totalDistance) {
        if (fluid == Fluid.CREATIVE) {
            return 0;
        }
        // Distances under the minimum are charged as the minimum, so the multiplier at minimum
        // distance is 1.
        double distance = Math.max(gun.minDistance(), totalDistance);
        if (fluid == Fluid.BLUE) {
            if (crossDimension) {
                // NaN is the signal cost() tests for; any arithmetic on it would stay NaN.
                return Double.NaN;
            }
            // A reference of zero or less would divide by zero, so the multiplier falls back to 1.
            return gun.blueCostAtMin() <= 0 ? 1.0 : PortalCost.blueBaseCost(gun, distance) / gun.blueCostAtMin();
        }
        double reference = gun.greenCostAtMin();
        if (reference <= 0) {
            return 1.0;
        }
        // Crossing dimensions uses a fixed cost with no distance term.
        double numerator = crossDimension
                ? PortalCost.greenCrossDimensionCost(gun)
                : PortalCost.greenBaseCost(gun, distance);
        return numerator / reference;
    }

    /** The cost to charge. */
    public static Cost cost(Params params, PortalCost.Params gun, Fluid fluid, boolean crossDimension,
                            double totalDistance, int radius) {
        double multiplier = distanceMultiplier(gun, fluid, crossDimension, totalDistance);
        if (Double.isNaN(multiplier)) {
            return new Cost(Status.CROSS_DIMENSION_NOT_ALLOWED, 0, multiplier);
        }
        // Clamped at 0 so a negative multiplier never yields a negative charge.
        double fluidMb = Math.max(0, baseFluid(params, radius) * multiplier);
        // Subtracting 1e-6 stops rounding noise from adding a millibucket: 2051.0000000001 charges
        // 2051, while 2051.3 charges 2052.
        int charged = (int) Math.ceil(fluidMb - 1e-6);
        return new Cost(Status.OK, charged, multiplier);
    }

    /** Seconds of warmup at {@code speed}. Infinity at zero and below {@link Params#minRpm}. */
    public static double warmupSeconds(Params params, double speed, int radius) {
        speed = Math.abs(speed);
        // Speed is taken as absolute, so direction of rotation does not matter.
        if (speed <= 0 || speed < params.minRpm()) {
            return Double.POSITIVE_INFINITY;
        }
        // With defaults, 16 RPM at radius 10 takes 300 seconds; doubling the speed divides it by
        // 2^0.83, about 1.78.
        return params.warmupSeconds()
                * Math.pow(params.referenceRpm() / speed, params.rpmExponent())
                * Math.pow(Math.max(1, radius) / 10.0, params.radiusExponent());
    }

    /** Warmup progress gained per tick at {@code speed}. */
    public static double progressPerTick(Params params, double speed, int radius) {
        double seconds = warmupSeconds(params, speed, radius);
        // 20 ticks per second; infinite warmup gives no progress instead of a division result of
        // zero by infinity.
        return Double.isInfinite(seconds) ? 0 : 1.0 / (seconds * 20.0);
    }

    /** The stress impact per RPM for an anchor of {@code radius}. */
    public static double stressPerRpm(Params params, int radius) {
        // With defaults, radius 10 costs 1024 per RPM and radius 40 costs 1024 × 4^1.5 = 8192.
        return params.stressBase() * Math.pow(Math.max(1, radius) / 10.0, params.stressExponent()) * params.stressMultiplier();
    }

    /** The amount drained per tick, emptying {@code capacity} over {@link Params#drainSeconds}. */
    public static double drainPerTick(Params params, double capacity) {
        // Drain time is floored at 0.05 s, one tick, so a zero or negative setting cannot divide
        // by zero.
        return capacity / (Math.max(0.05, params.drainSeconds()) * 20.0);
    }

    /** Caps progress at the share of the required amount actually stored. */
    public static double capProgress(double progress, double energy, double energyFor100) {
        // A zero requirement leaves the ceiling at full, so progress is only clamped to 0..1.
        double ceiling = energyFor100 <= 0 ? 1.0 : Math.min(1.0, energy / energyFor100);
        return Math.max(0, Math.min(progress, ceiling));
    }
}
