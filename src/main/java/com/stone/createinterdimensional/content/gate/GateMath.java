package com.stone.createinterdimensional.content.gate;

/**
 * The gate's cost and pressure arithmetic, free of Minecraft types.
 */
public final class GateMath {
    private GateMath() {
    }

    /** Tuning for {@link #runningCost}; distances below {@code minDistance} cost as much as {@code minDistance}. */
    public record CostParams(double minDistance, double greenAtMin,
                             double greenAtPlateau, double plateauDistance,
                             double greenCrossDimension,
                             double blueAtMin, double bluePerBlock) {
        public static final CostParams DEFAULTS =
                new CostParams(200, 2, 0.5, 5000, 1, 0.898, 0.000469);
    }

    public enum Fluid {BLUE, GREEN, CREATIVE}

    /**
     * The running cost of a gate for the given fluid. Green eases from
     * {@code greenAtMin} to {@code greenAtPlateau} over distance and is flat
     * across dimensions; blue grows linearly with distance and yields -1
     * across dimensions; creative costs nothing.
     */
    public static double runningCost(CostParams p, Fluid fluid,
                                     boolean crossDimension, double distance) {
        // Distances below minDistance cost the same as minDistance; with defaults, 50 blocks is
        // costed as 200.
        double clamped = Math.max(distance, p.minDistance());
        return switch (fluid) {
            case GREEN -> {
                if (crossDimension) yield p.greenCrossDimension();
                double span = p.plateauDistance() - p.minDistance();
                // Linear blend from 0 at minDistance to 1 at plateauDistance, held at 1 beyond it;
                // a non-positive span jumps straight to the plateau. With defaults, 2600 blocks
                // gives t = 0.5 and green 1.25.
                double t = span <= 0 ? 1 : Math.max(0, Math.min(1, (clamped - p.minDistance()) / span));
                yield p.greenAtMin() + (p.greenAtPlateau() - p.greenAtMin()) * t;
            }
            // -1 marks blue as unusable across dimensions. Within one, defaults give 0.898 at 200
            // blocks and about 3.1 at 5000.
            case BLUE -> crossDimension ? -1
                    : p.blueAtMin() + p.bluePerBlock() *
                    (clamped - p.minDistance());
            case CREATIVE -> 0;
        };
    }

    /**
     * Whether every reading lies within {@code tolerance} (relative to the
     * average) of the average. A non-positive average is never balanced.
     */
    public static boolean isBalanced(double[] readings, double tolerance) {
        double sum = 0;
        for (double a : readings) sum += a;
        // An empty array gives NaN here, and NaN <= 0 is false, so the loop accepts and an empty
        // array counts as balanced.
        double average = sum / readings.length;

        if (average <= 0) return false;
        // small epsilon absorbs rounding
        for (double a : readings)
            if (Math.abs(a - average) > tolerance * average + 1e-9)
                return false;

        return true;
    }

    /** Whether no reading is positive. */
    public static boolean isSupplyStopped(double[] readings) {
        // An empty array counts as stopped.
        for (double a : readings) if (a > 0) return false;
        return true;
    }

    /** Whether any reading falls short of an equal share of the running cost. */
    public static boolean isPressureTooLow(double[] readings,
                                           double runningCost) {
        // Each reading must cover runningCost / n; with cost 2 and four readings, any reading
        // below 0.5 is too low. A negative cost (blue across dimensions) makes the share negative,
        // so non-negative readings never fall short.
        double share = runningCost / readings.length;
        for (double m : readings)
            if (m + 1e-9 < share) return true;
        return false;
    }
}
