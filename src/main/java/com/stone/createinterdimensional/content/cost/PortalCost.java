/*
 * Turns a jump's distance, dimension change and carried item count into an integer fluid cost for
 * green or blue portals. A base cost comes either from distance or from a flat cross-dimension
 * price. Green cost falls linearly to a plateau, while blue cost grows linearly without a cap.
 * That base is scaled by a capped inventory multiplier and an extra multiplier, then rounded up.
 * The shorter compute and returnCost overloads fill in defaults and funnel into the widest
 * compute, which decides the status; returnCost and surfaceCost hand back only the bare cost.
 */
package com.stone.createinterdimensional.content.cost;

public final class PortalCost {

    /**
     * Subtracted before rounding up, so floating-point noise such as 90.0000000001 rounds to 90
     * rather than 91.
     */
    private static final double EPSILON = 1.0e-6;

    private PortalCost() {}

    public record Params(
            double minDistance,
            double greenCostAtMin,
            double greenCostAtPlateau,
            double greenPlateauDistance,
            double crossDimensionSurcharge,
            double blueCostAtMin,
            double blueCostPerBlock,
            double perItemFactor,
            double maxInventoryMultiplier) {

        /**
         * With these defaults, green costs 80 at 200 blocks and falls to 20 at 5000 blocks, and
         * blue starts at 50 and adds one per 32 blocks beyond 200.
         */
        public static final Params DEFAULTS =
                new Params(200.0, 80.0, 20.0, 5000.0, 50.0, 50.0, 1.0 / 32.0, 0.0002, 2.5);
    }

    public enum Status {
        OK,
        TOO_CLOSE,
        CROSS_DIMENSION_NOT_ALLOWED
    }

    /**
     * cost is 0 for any status other than OK, while inventoryMultiplier is filled in either way.
     */
    public record Result(Status status, int cost, double inventoryMultiplier) {}

    /**
     * Interpolates linearly with t clamped to 0..1, so distances below minDistance pay
     * greenCostAtMin and distances past the plateau pay greenCostAtPlateau. With defaults, 2600
     * blocks gives t = 2400/4800 = 0.5 and a cost of 80 - 60*0.5 = 50. A zero or negative span
     * prices every distance at the plateau.
     */
    public static double greenBaseCost(Params p, double distance) {
        double span = p.greenPlateauDistance() - p.minDistance();
        double t = span <= 0 ? 1.0 : clamp((distance - p.minDistance()) / span, 0.0, 1.0);
        return p.greenCostAtMin() + (p.greenCostAtPlateau() - p.greenCostAtMin()) * t;
    }

    /** Flat green cost for a cross-dimension jump; independent of any straight-line distance. */
    public static double greenCrossDimensionCost(Params p) {
        return p.greenCostAtPlateau() + p.crossDimensionSurcharge();
    }

    /**
     * Not clamped: with defaults, 1000 blocks costs 50 + 800/32 = 75, and a distance below
     * minDistance costs less than blueCostAtMin.
     */
    public static double blueBaseCost(Params p, double distance) {
        return p.blueCostAtMin() + p.blueCostPerBlock() * (distance - p.minDistance());
    }

    /**
     * Negative counts act as zero. With defaults, 1000 items give 1 + 0.2 = 1.2, and the 2.5 cap
     * is reached at 7500 items.
     */
    public static double inventoryMultiplier(Params p, long totalItems) {
        return Math.min(1.0 + p.perItemFactor() * Math.max(0, totalItems), p.maxInventoryMultiplier());
    }

    public static Result compute(
            Params params,
            boolean isGreen,
            boolean crossDimension,
            double distance,
            long totalItems) {
        // Delegates with an extra multiplier of 1.0 and the minimum-distance rule enforced.
        return compute(params, isGreen, crossDimension, distance, totalItems, 1.0);
    }

    /** As {@link #compute}, with an extra multiplier on the cost. */
    public static Result compute(
            Params params,
            boolean isGreen,
            boolean crossDimension,
            double distance,
            long totalItems,
            double extraMultiplier) {
        return compute(
                params,
                isGreen,
                crossDimension,
                distance,
                totalItems,
                extraMultiplier,
                false);
    }

    /**
     * Full cost formula. {@code crossDimension} bypasses {@code minDistance} entirely and is only
     * allowed for green.
     */
    public static Result compute(
            Params params,
            boolean isGreen,
            boolean crossDimension,
            double distance,
            long effectiveInventoryItems,
            double extraMultiplier,
            boolean ignoreMinDistance) {
        double multiplier = inventoryMultiplier(params, effectiveInventoryItems);

        double base;
        // The cross-dimension check runs first, so a blue cross-dimension request is rejected
        // whatever its distance, and green ignores both distance and ignoreMinDistance.
        if (crossDimension) {
            if (!isGreen) {
                return new Result(Status.CROSS_DIMENSION_NOT_ALLOWED, 0, multiplier);
            }
            base = greenCrossDimensionCost(params);
        } else {
            if (!ignoreMinDistance && distance < params.minDistance()) {
                return new Result(Status.TOO_CLOSE, 0, multiplier);
            }
            base = isGreen ? greenBaseCost(params, distance) : blueBaseCost(params, distance);
        }

        // A negative product clamps to 0 before rounding. For example, blue at 1000 blocks
        // carrying 1000 items costs 75 * 1.2 = 90.
        int cost = (int) Math.ceil(Math.max(0.0, base * multiplier * extraMultiplier) - EPSILON);
        return new Result(Status.OK, cost, multiplier);
    }

    /**
     * The return jump's fluid cost, adjusted by the walk margin. Free when the travel distance is within
     * the margin; green adds the margin to the distance, blue subtracts it (never below
     * {@code minDistance}).
     */
    public static int returnCost(
            Params params,
            boolean isGreen,
            boolean crossDimension,
            double travelDistance,
            long effectiveInventoryItems,
            double walkComfort) {
        return returnCost(
                params,
                isGreen,
                crossDimension,
                travelDistance,
                effectiveInventoryItems,
                walkComfort,
                1.0);
    }

    public static int returnCost(
            Params params,
            boolean isGreen,
            boolean crossDimension,
            double travelDistance,
            long effectiveInventoryItems,
            double walkComfort,
            double extraMultiplier) {
        return returnCost(
                params,
                isGreen,
                crossDimension,
                travelDistance,
                effectiveInventoryItems,
                walkComfort,
                extraMultiplier,
                false);
    }

    public static int returnCost(
            Params params,
            boolean isGreen,
            boolean crossDimension,
            double travelDistance,
            long effectiveInventoryItems,
            double walkComfort,
            double extraMultiplier,
            boolean ignoreMinDistance) {
        // The distance argument is unused on this path, and only the cost is kept, so a blue
        // request, which is rejected here, yields 0.
        if (crossDimension) {
            return compute(
                            params,
                            isGreen,
                            true,
                            0,
                            effectiveInventoryItems,
                            extraMultiplier,
                            ignoreMinDistance)
                    .cost();
        }
        // Inside the walk margin the return is free, and this includes a zero or negative
        // travelDistance.
        if (travelDistance <= walkComfort) {
            return 0;
        }
        // With a 16-block margin, a 1000-block trip returns at 1016 for green and 984 for blue.
        // Blue is floored at minDistance, so it never comes back TOO_CLOSE. A short green trip
        // that stays below minDistance still can, which gives 0 unless ignoreMinDistance is set.
        double returnDistance = isGreen
                ? travelDistance + walkComfort
                : Math.max(params.minDistance(), travelDistance - walkComfort);
        return compute(
                        params,
                        isGreen,
                        false,
                        returnDistance,
                        effectiveInventoryItems,
                        extraMultiplier,
                        ignoreMinDistance)
                .cost();
    }

    /**
     * A flat cost scaled by the inventory multiplier and {@code extraMultiplier}; no distance or
     * minimum-distance rule applies.
     */
    public static int surfaceCost(
            Params params, double flatCost, long effectiveInventoryItems, double extraMultiplier) {
        // Uses the same rounding as compute; for example, flatCost 40 with 2500 items (multiplier
        // 1.5) and an extra multiplier of 1 costs 60.
        double multiplier = inventoryMultiplier(params, effectiveInventoryItems);
        return (int) Math.ceil(Math.max(0.0, flatCost * multiplier * extraMultiplier) - EPSILON);
    }

    private static double clamp(double v, double min, double max) {
        return Math.max(min, Math.min(max, v));
    }
}
