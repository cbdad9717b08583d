package com.stone.createinterdimensional.content.portal;

/** Launch velocities for throwing an entity up and out of a floor portal. */
public final class FloorKick {

    private FloorKick() {}

    // Per-tick gravity and drag factors of entity motion
    public static final double GRAVITY = 0.08;
    public static final double AIR_DRAG = 0.91;
    public static final double VERTICAL_DRAG = 0.98;

    /** Vertical speed whose simulated peak reaches {@code up} blocks, found by bisection. */
    public static double upSpeed(double up) {
        // Zero or negative heights give no vertical kick.
        if (up <= 0.0) return 0.0;
        double lo = 0.0;
        double hi = 2.0;
        // Bisection keeps peak(lo) < up <= peak(hi); 40 halvings of the 0..2 range leave a gap
        // near 2e-12. Returning hi gives a speed that reaches at least up, unless up is beyond
        // peak(2.0).
        for (int i = 0; i < 40; i++) {
            double mid = (lo + hi) / 2.0;
            if (peak(mid) < up) lo = mid;
            else hi = mid;
        }
        return hi;
    }

    /** Highest point reached when launched upward at {@code extraVy}. */
    static double peak(double extraVy) {
        double vy = extraVy;
        double y = 0.0;
        double top = 0.0;
        // Stops once falling faster than 1 block per tick or after 200 ticks, so a huge input
        // still ends.
        for (int tick = 0; tick < 200 && vy > -1.0; tick++) {
            y += vy;
            top = Math.max(top, y);
            // Gravity is subtracted before drag is applied, matching how entity motion is
            // integrated each tick.
            vy = (vy - GRAVITY) * VERTICAL_DRAG;
            if (vy < 0.0 && y < top) break; // falling back down
        }
        return top;
    }

    /** Ticks until the simulated arc falls back to its starting height, capped at 400. */
    static int airTicks(double extraVy) {
        double vy = extraVy;
        double y = 0.0;
        // Starts at tick 1 because the first move happens before the check; a zero or negative
        // start speed returns 1.
        for (int tick = 1; tick < 400; tick++) {
            y += vy;
            vy = (vy - GRAVITY) * VERTICAL_DRAG;
            if (y <= 0.0) return tick;
        }
        return 400;
    }

    /** Horizontal speed that covers {@code out} blocks during the airborne ticks, with air drag applied each tick. */
    public static double outSpeed(double out, double extraVy) {
        if (out <= 0.0) return 0.0;
        // At least one tick, so reach below is never zero.
        int ticks = Math.max(1, airTicks(extraVy));
        // Sum of v * 0.91^n for n in 0..ticks-1, exactly how the motion is applied
        double reach = (1.0 - Math.pow(AIR_DRAG, ticks)) / (1.0 - AIR_DRAG);
        return out / reach;
    }

    /** Velocity {x, y, z} that rises {@code up} blocks and travels {@code out} blocks along (dx, dz). */
    public static double[] launch(double up, double out, double dx, double dz) {
        double vy = upSpeed(up);
        double len = Math.sqrt(dx * dx + dz * dz);
        // A direction shorter than 1e-6 counts as none, so the kick is straight up and there is no
        // division by a near-zero length.
        double vh = len < 1e-6 ? 0.0 : outSpeed(out, vy);
        return new double[] {len < 1e-6 ? 0.0 : dx / len * vh,
                vy,
                len < 1e-6 ? 0.0 : dz / len * vh};
    }
}
