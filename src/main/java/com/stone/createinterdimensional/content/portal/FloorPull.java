package com.stone.createinterdimensional.content.portal;

/**
 * Gently steers an entity on a floor portal towards its centre.
 */
public final class FloorPull {

    private FloorPull() {}

    /** How far the velocity is blended towards the pull each call. */
    private static final double BLEND = 0.5;

    private static final double MAX_SPEED = 0.3;
    private static final double AWAY = -0.2;
    private static final double CENTRED = 0.02;

    /**
     * The horizontal velocity to move by, blended towards the portal centre.
     *
     * @param intentionX the X component of the direction the player is steering
     * @param intentionZ the Z component of the direction the player is steering
     */
    public static double[] pull(double px, double pz, double cx, double cz,
                                double vx, double vz, double intentionX, double intentionZ, double strength) {
        double dx = cx - px;
        double dz = cz - pz;
        double dist = Math.sqrt(dx * dx + dz * dz);
        // Already within 0.02 blocks of the centre, or no strength: the velocity is returned
        // unchanged, which avoids dividing by a near-zero distance.
        if (strength <= 0.0 || dist < CENTRED) return new double[] {vx, vz};

        // Steering away from the centre on purpose disables the pull.
        double steering = Math.sqrt(intentionX * intentionX + intentionZ * intentionZ);
        // Input below 1e-3 counts as no steering, so the pull always applies then.
        if (steering > 1.0e-3) {
            // Cosine between steering and the centre direction; below -0.2 means the player is
            // heading clearly away.
            double toCentre = (intentionX * dx + intentionZ * dz) / (steering * dist);
            if (toCentre < AWAY) return new double[] {vx, vz};
        }

        // Target speed grows with distance, capped at MAX_SPEED.
        double speed = Math.min(MAX_SPEED, dist * strength);
        double tx = dx / dist * speed;
        double tz = dz / dist * speed;
        // Halves the gap to the target each call, so the pull eases in over several calls rather
        // than snapping.
        return new double[] {
                vx + (tx - vx) * BLEND,
                vz + (tz - vz) * BLEND
        };
    }

    /**
     * Where the movement input is trying to go, in world X/Z.
     *
     * @param xxa strafe input
     * @param zza forward input
     * @param yawDegrees the yaw the input is relative to
     */
    public static double[] steering(float xxa, float zza, float yawDegrees) {
        double rad = Math.toRadians(yawDegrees);
        double sin = Math.sin(rad);
        double cos = Math.cos(rad);
        double strafe = xxa;
        double forward = zza;
        // Rotates strafe and forward input by the yaw into world X and Z.
        return new double[] {strafe * cos - forward * sin, forward * cos + strafe * sin};
    }
}
