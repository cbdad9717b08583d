package com.stone.createinterdimensional.content.gate;

/**
 * The horizontal centring step of the pit zone.
 */
public final class PitPull {

    private PitPull() {}

    /** One tick of centring: the damped velocity plus a fraction of the
     *  vector towards the centre, per axis. */
    public static double[] step(double px, double pz, double cx, double cz,
                                double vx, double vz, double strength, double damping) {
        // With a damping of 0.8, a strength of 0.1, vx = 1 and the centre 2 blocks away, the new
        // vx is 0.8 + 0.2 = 1.0.
        return new double[] {
                vx * damping + (cx - px) * strength,
                vz * damping + (cz - pz) * strength
        };
    }
}
