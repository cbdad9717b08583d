package com.stone.createinterdimensional.client.anchor;

import java.util.Random;

/**
 * Pure maths for the Anchor effect: no Minecraft types, so the renderer is a thin shell around these
 * calls.
 *
 * <p>All time is in <em>seconds</em>.</p>
 */
public final class AnchorFxMath {

    /** Longitude columns around the equator; column {@code SEG} repeats column 0. */
    public static final int SEG = 48;

    /** Latitude rows, bottom edge -> top edge. */
    public static final int ROWS = 26;

    /** Shape at which the black ring reaches its full count. */
    public static final double T_GATHER = 4.4;

    /** Shape at which the iridescent shell appears. */
    public static final double T_TEX = 4.6;

    /** Shape at which the ring and the edge swirl fade out. */
    public static final double T_GROW_END = 12.0;

    /** Duration of the dome warmup/grow-in. */
    public static final double WARMUP_SECONDS = 12.0;

    /** Collapse duration. */
    public static final double COLLAPSE_SECONDS = 1.1;

    /** Pop duration. */
    public static final double POP_SECONDS = 4.5;

    /** Smallest edge latitude magnitude; {@link #maxDown} never returns less. */
    public static final double LO = Math.toRadians(2.5);

    /** Ground-storm contact-sheet frame count. */
    public static final int STORM_FRAMES = 24;

    /** Implosion pop contact-sheet cell count. */
    public static final int POP_FRAMES = 16;

    /** Reference field radius for size scaling. */
    public static final double PREVIEW_RADIUS = 7.0;

    // Glob pool sizes.
    public static final int RING_MAX = 2000;
    public static final int EDGE_MAX = 1000;

    /** Collapse spiral particle count. */
    public static final int SPIRAL_COUNT = 380;

    public static final int LOOSE_COUNT = 160;
    public static final int INTERIOR_MAX = 400;

    /**
     * Sink for globs: world position, size and palette slot.
     */
    public interface GlobSink {
        void glob(double x, double y, double z, double size, int paletteSlot);
    }

    // Per-column jitter for the edge noise.
    private static final double[] RJ = new double[SEG + 1];

    /**
     * Per-particle palette slot: 38% / 16% / 16% / 30% across slots 0..3.
     */
    private static final int[] PK = new int[6000];

    private static final double[] RING_A = new double[RING_MAX], RING_U = new double[RING_MAX];
    private static final double[] RING_JV = new double[RING_MAX], RING_SZ = new double[RING_MAX];
    private static final double[] EDGE_L0 = new double[EDGE_MAX], EDGE_OM = new double[EDGE_MAX];
    private static final double[] EDGE_PH0 = new double[EDGE_MAX], EDGE_RHO = new double[EDGE_MAX];
    private static final double[] EDGE_SZ = new double[EDGE_MAX];

    private static final double[] EDGE_KEEP = new double[EDGE_MAX];

    private static final double[] LOOSE_ANG = new double[LOOSE_COUNT];
    private static final double[] LOOSE_LAT = new double[LOOSE_COUNT];
    private static final double[] LOOSE_OUT = new double[LOOSE_COUNT];
    private static final double[] LOOSE_FALL = new double[LOOSE_COUNT];

    private static final double[] IN_H = new double[INTERIOR_MAX], IN_RHO = new double[INTERIOR_MAX];
    private static final double[] IN_A = new double[INTERIOR_MAX], IN_SZ = new double[INTERIOR_MAX];
    private static final double[] IN_PH = new double[INTERIOR_MAX], IN_SPEED = new double[INTERIOR_MAX];

    static {
        // Fixed seeds make every table identical on every run and client, so the same glob index
        // always gets the same motion, size and colour.
        Random in = new Random(11L);
        for (int i = 0; i < INTERIOR_MAX; i++) {
            IN_H[i] = (in.nextDouble() * 2 - 1) * 0.85;
            IN_RHO[i] = 0.10 + in.nextDouble() * 0.85;
            IN_A[i] = in.nextDouble() * Math.PI * 2;
            IN_SZ[i] = 0.10 + in.nextDouble() * 0.25;
            IN_PH[i] = in.nextDouble() * Math.PI * 2;
            IN_SPEED[i] = 0.8 + in.nextDouble() * 0.4;     // per-particle spin multiplier
        }
        Random r = new Random(2L);
        // RJ has SEG + 1 entries so interp and edges can read column j + 1 at the last column
        // without wrapping the index.
        for (int j = 0; j < SEG; j++) RJ[j] = r.nextDouble() * 2 - 1;
        RJ[SEG] = RJ[0]; // seam column matches
        Random k = new Random(1L);
        for (int i = 0; i < PK.length; i++) {
            double p = k.nextDouble();
            // Cumulative cut points 0.38, 0.54 and 0.70 give the 38/16/16/30 split; every call
            // site indexes PK below 6000, either directly (ring up to 2000) or modulo PK.length.
            PK[i] = p < 0.38 ? 0 : p < 0.54 ? 1 : p < 0.70 ? 2 : 3;
        }
        Random rr = new Random(7L);
        for (int i = 0; i < RING_MAX; i++) {
            RING_A[i] = rr.nextDouble() * 2 * Math.PI;
            RING_U[i] = rr.nextDouble();
            RING_JV[i] = rr.nextGaussian();
            RING_SZ[i] = 0.28 + rr.nextDouble() * 0.27;
        }
        Random e = new Random(9L);
        for (int i = 0; i < EDGE_MAX; i++) {
            EDGE_L0[i] = e.nextDouble() * 2 * Math.PI;
            // Even and odd indices spin in opposite directions; edgeSwirl also uses the parity to
            // send even globs to the upper edge and odd ones to the lower edge.
            EDGE_OM[i] = (0.5 + e.nextDouble() * 1.1) * (i % 2 == 0 ? 1 : -1);
            EDGE_PH0[i] = e.nextDouble() * 2 * Math.PI;
            EDGE_RHO[i] = 0.20 + e.nextDouble() * 0.90;
            EDGE_SZ[i] = 0.28 + e.nextDouble() * 0.27;
            EDGE_KEEP[i] = e.nextDouble(); // visibility threshold against the envelope
        }
        Random l = new Random(5L);
        for (int i = 0; i < LOOSE_COUNT; i++) {
            LOOSE_ANG[i] = l.nextDouble() * 6.28;
            LOOSE_LAT[i] = -0.60 + l.nextDouble() * 1.80;
            LOOSE_OUT[i] = 0.20 + l.nextDouble() * 0.80;
            LOOSE_FALL[i] = 0.20 + l.nextDouble() * 0.80;
        }
    }

    private AnchorFxMath() {}

    /** GLSL {@code smoothstep} on one scalar, clamped to [0,1]. */
    public static double smooth(double x) {
        // Clamping first makes inputs below 0 give 0 and above 1 give 1, so callers can pass
        // unbounded ramps such as (shape - T_TEX) / 2.
        x = Math.min(1, Math.max(0, x));
        return x * x * (3 - 2 * x);
    }

    /** Longitude of grid column {@code j}. */
    public static double column(int j) {
        return 2 * Math.PI * j / SEG;
    }

    /* ------------------------------------------------------- energy / size / warmup */

    /** RPM energy factor: {@code clamp(|rpm| / 64, 0.5, 2.0)}. */
    public static double rpmFactor(double rpm) {
        // For example rpm 32 gives 0.5, rpm 128 gives 2.0 and rpm -256 is capped at 2.0; the sign
        // of rpm is ignored.
        return Math.min(2, Math.max(0.5, Math.abs(rpm) / 64.0));
    }

    /** Size factor: {@code clamp(sqrt(radius / 7), 0.5, 2.5)}. */
    public static double sizeScale(double radius) {
        // For example radius 7 gives 1.0 and radius 28 gives 2.0; radius 0 gives sqrt(0) = 0,
        // which is raised to the 0.5 floor.
        return Math.min(2.5, Math.max(0.5, Math.sqrt(radius / PREVIEW_RADIUS)));
    }

    /** Shape parameter for a warmup progress: {@code clamp(progress, 0, 1) * 12}. */
    public static double warmupShape(double progress) {
        return Math.min(1, Math.max(0, progress)) * 12.0;
    }

    /**
     * How far below the equator (radians) the dome may reach before meeting the ground: PI/2 when the
     * ground lies below the sphere, never less than {@link #LO}.
     */
    public static double maxDown(double centreY, double radius, double groundY) {
        // s is the sine of the latitude where the sphere meets the ground plane: centre 3 above
        // ground with radius 6 gives asin(0.5), about 30 degrees.
        double s = (centreY - groundY) / radius;
        // A zero radius can produce NaN (0/0), which falls back to PI/2 like a sphere whose ground
        // lies at or below its bottom.
        if (Double.isNaN(s) || s >= 1.0) return Math.PI / 2;
        // Ground above the centre gives a negative s, so the LO floor keeps a thin band below the
        // equator.
        return Math.max(LO, Math.asin(Math.max(-1, s)));
    }

    /** Whether the iridescent shell is shown. */
    public static boolean shellVisible(double shape) {
        return shape >= T_TEX;
    }

    /** Wobble amplitude, ramping to 0.05 after {@link #T_TEX}. */
    public static double wobbleAmp(double shape) {
        return 0.05 * smooth((shape - T_TEX) / 2.0);
    }

    /* ------------------------------------------------------- surface */

    /** Wobbled radius at a surface point. */
    public static double wobR(double lon, double lat, double t, double r, double amp) {
        return r * (1
                + amp * (0.5 * Math.sin(3.0 * lon + 1.3 * t + 2.0 * lat)
                + 0.35 * Math.sin(5.0 * lon - 0.9 * t + 4.0 * lat + 1.0)
                + 0.25 * Math.sin(2.0 * lon + 0.6 * t - 3.0 * lat)));
    }

    /** Position on the wobbling sphere surface with full slosh (1.0). */
    public static void surface(double cx, double cy, double cz, double r, double amp, double t,
                               double lon, double lat, double[] out) {
        surface(cx, cy, cz, r, amp, 1.0, t, lon, lat, out);
    }

    /** Position on the wobbling sphere surface with the given {@code slosh} weight. */
    public static void surface(double cx, double cy, double cz, double r, double amp, double slosh, double t,
                               double lon, double lat, double[] out) {
        double w = wobR(lon, lat, t, r, amp);
        // Sideways slosh, stronger toward the top, only while the surface wobbles.
        double sl = amp != 0 ? (0.5 + 0.5 * Math.sin(lat)) * slosh : 0;
        out[0] = cx + w * Math.cos(lat) * Math.cos(lon) + sl * 0.28 * Math.sin(1.7 * t) * (r / PREVIEW_RADIUS);
        out[1] = cy + w * Math.sin(lat);
        out[2] = cz + w * Math.cos(lat) * Math.sin(lon) + sl * 0.22 * Math.cos(1.3 * t) * (r / PREVIEW_RADIUS);
    }

    /* ------------------------------------------------------- edges */

    /**
     * Per-column upper and lower edge latitudes of the growing dome, with animated jagged noise. Upper
     * edges stay within [LO, PI/2]; lower edges within [LO, maxDown] below the equator.
     */
    public static void edges(double shape, double motion, double[] maxDown, double[] up, double[] dn) {
        // g rises from 0 at T_TEX to 1 at T_TEX + 7.4 = 12.0, which matches T_GROW_END.
        double g = smooth((shape - T_TEX) / 7.4);
        double t = motion;
        for (int j = 0; j <= SEG; j++) {
            double c = column(j);
            double upLead = 0.34 * (0.7 * Math.sin(c - 0.55 * t) + 0.4 * Math.sin(2 * c + 0.35 * t + 1.0));
            double upJag = 0.05 * Math.sin(c * 7.0 + 4.2 * t) + 0.04 * RJ[j] * Math.sin(2.5 * t + c * 3);
            // At g = 1 the base term is PI/2 + 0.45, so the noise, at most about 0.47 in
            // magnitude, rarely pulls the upper edge below the pole before the clamp.
            up[j] = clamp(2.0207963267948967 * g + upLead + upJag, LO, Math.PI / 2);
            double dnLead = 0.28 * (0.7 * Math.sin(c + 0.45 * t + 2.0) + 0.4 * Math.sin(3 * c - 0.3 * t));
            double dnJag = 0.05 * Math.sin(c * 5.0 - 3.6 * t) + 0.04 * RJ[j] * Math.sin(2.1 * t + c * 2);
            // The upper bound is raised to at least LO so clamp never gets hi < lo when a column's
            // maxDown is below LO.
            dn[j] = -clamp(1.7707963267948965 * g + dnLead + dnJag, LO, Math.max(LO, maxDown[j]));
        }
    }

    /**
     * Edges of the fully grown dome: up to the pole, down to the per-column {@code maxDown}.
     */
    public static void fullEdges(double[] maxDown, double[] up, double[] dn) {
        for (int j = 0; j <= SEG; j++) {
            up[j] = Math.PI / 2;
            dn[j] = -Math.max(LO, maxDown[j]);
        }
    }

    /** Latitude of row {@code i} in column {@code j}, linear from the lower to the upper edge. */
    public static double rowLatitude(int i, int j, double[] up, double[] dn) {
        // ROWS - 1 intervals make row 0 land exactly on dn[j] and row ROWS - 1 exactly on up[j].
        return dn[j] + (up[j] - dn[j]) * i / (ROWS - 1);
    }

    /* ------------------------------------------------------- timeline */

    /** Texture v for a latitude: 0 at the top pole, 1 at the bottom pole. */
    public static double frameV(double lat) {
        return 0.5 - lat / Math.PI;
    }

    /**
     * Ground-flash boost: 1.0 away from the start, peaking at 1.8 around 0.1s after it.
     */
    public static double flash(double since) {
        return 1.0 + 0.8 * Math.exp(-((since - 0.1) * (since - 0.1)) / 0.05);
    }

    /** Ground-storm contact-sheet frame for the motion clock, wrapping over {@link #STORM_FRAMES}. */
    public static int stormFrame(double motion) {
        // 20/3 frames per second loops all 24 frames every 3.6 s; floorMod keeps the frame in
        // range for negative motion.
        return Math.floorMod((int) Math.floor(motion * 20.0 / 3.0), STORM_FRAMES);
    }

    /** Collapse scale: eased shrink to a vanishing point. */
    public static double collapseScale(double u) {
        u = Math.min(1, Math.max(0, u));
        return Math.pow(1 - u, 1.6);
    }

    /** Pop quad opacity: held opaque through 72% of the pop, then fades out over the final 28%. */
    public static double popOpacity(double p) {
        return p < 0.72 ? 1.0 : Math.max(0, 1 - (p - 0.72) / 0.28);
    }

    /** Implosion contact-sheet cell for pop progress p in [0,1]; p >= 1 clamps to the last cell. */
    public static int popFrame(double p) {
        // Progress below 0 gives cell 0; p = 0.5 gives cell 7.
        return Math.min(POP_FRAMES - 1, Math.max(0, (int) (p * (POP_FRAMES - 1))));
    }

    /**
     * Motion clock during the pop, slowing down as p approaches 1.
     */
    public static double popMotion(double motionAtPop, double since, double p) {
        // The (1 - p)^2 factor slows the added motion as the pop nears its end, reaching 0 at p =
        // 1.
        return motionAtPop + since * (1 - p) * (1 - p);
    }

    /** Black ring count for a shape: grows toward {@link #T_GATHER}, eases after {@link #T_TEX} and
     *  fades out around {@link #T_GROW_END}; capped at {@link #RING_MAX}. */
    public static int ringCount(double shape) {
        // At shape = T_GATHER the count is 6 + 1900 = 1906, which stays under RING_MAX and the
        // ring tables' length.
        double count = 6.0 + 1900.0 * Math.pow(smooth(shape / T_GATHER), 1.8);
        double hold = 1.0 - 0.6 * smooth((shape - T_TEX) / 4.0);
        // This factor reaches 0 at T_GROW_END + 0.8, and from then on no ring globs are drawn.
        double end = 1.0 - smooth((shape - T_GROW_END) / 0.8);
        return (int) Math.min(RING_MAX, count * hold * end);
    }

    /** Edge swirl visibility: fades in just before {@link #T_TEX} and out around {@link #T_GROW_END}. */
    public static double edgeEnvelope(double shape) {
        return (smooth((shape - T_TEX + 0.6) / 1.4) * (1.0 - smooth((shape - T_GROW_END) / 0.8)));
    }

    /**
     * Emits the black ring globs into {@code sink}, thinned by {@code budget}; returns the emitted count.
     */
    public static int ring(double cx, double cy, double cz, double r, double shape, double motion,
                           double scale, double budget, GlobSink sink) {
        // The budget thins the ring from the front of the tables, so index i keeps the same glob
        // across frames and the ring stays stable.
        int n = (int) (ringCount(shape) * budget);
        double thick = (0.10 + 0.6 * smooth(shape / T_GATHER)) * sizeScale(r);
        double grow = 0.55 + 0.45 * smooth(shape / 3.0);
        double spin = 1.0 + 0.6 * smooth(shape / 4.0); // spins faster as it grows
        double ss = sizeScale(r);
        for (int i = 0; i < n; i++) {
            double rad = r * (1.0 + 0.2 * RING_U[i]) * scale;
            // Outer globs, with larger RING_U, orbit more slowly: U = 1 gives about 0.76 of the
            // inner speed.
            double om = 1.5 * Math.pow(1.0 / (1.0 + 0.2 * RING_U[i]), 1.5) * spin;
            double ang = RING_A[i] + om * motion;
            sink.glob(cx + rad * Math.cos(ang), cy + RING_JV[i] * thick * scale,
                    cz + rad * Math.sin(ang), RING_SZ[i] * grow * Math.max(scale, 0.4) * ss,
                    PK[i]);
        }
        return n;
    }

    /** Edge swirl with full slosh. */
    public static int edgeSwirl(double cx, double cy, double cz, double r, double shape, double motion,
                                double amp, double[] up, double[] dn,
                                double[] groundY, double budget, GlobSink sink) {
        return edgeSwirl(cx, cy, cz, r, shape, motion, amp, 1.0, up, dn, groundY, budget, sink);
    }

    /** Emits globs swirling along the upper and lower dome edges; a glob shows while its
     *  {@link #EDGE_KEEP} value is within the scaled {@link #edgeEnvelope}. Returns the emitted count. */
    public static int edgeSwirl(double cx, double cy, double cz, double r, double shape, double motion,
                                double amp, double slosh, double[] up, double[] dn,
                                double[] groundY, double budget, GlobSink sink) {
        // A budget below 1 lowers the visibility threshold, hiding the globs with the highest
        // EDGE_KEEP first.
        double env = edgeEnvelope(shape) * budget;
        if (env <= 0) return 0;
        double ss = sizeScale(r);
        double[] p = new double[3];
        int emitted = 0;
        for (int i = 0; i < EDGE_MAX; i++) {
            // The negated comparison also hides nothing for NaN values.
            if (!(EDGE_KEEP[i] > env)) {
                boolean top = i % 2 == 0;
                double lon = mod(EDGE_L0[i] + EDGE_OM[i] * motion, 2 * Math.PI);
                // Even and odd indices read the upper and lower edge arrays, so both edge arrays
                // and groundY need SEG + 1 entries.
                double lat = interp(lon, top ? up : dn);
                surface(cx, cy, cz, r, amp, slosh, motion, lon, lat, p);
                double phi = EDGE_PH0[i] + 6.5 * motion * (top ? 1 : -1) * (1 + 0.4 * (i % 3));
                double vert = EDGE_RHO[i] * ss * Math.sin(phi);
                double out = EDGE_RHO[i] * ss * 0.7 * (0.5 + 0.5 * Math.cos(phi));
                double x = p[0] + Math.cos(lon) * out;
                double y = p[1] + vert;
                double z = p[2] + Math.sin(lon) * out;
                if (!top) y = Math.max(y, interp(lon, groundY) + 0.15); // keep lower globs above the ground
                sink.glob(x, y, z, EDGE_SZ[i] * ss, PK[(i + 11) % PK.length]);
                emitted++;
            }
        }
        return emitted;
    }

    /**
     * Spiral of globs around the shrinking dome during the collapse; nothing at the start or the very
     * end of it. Returns the emitted count.
     */
    public static int collapseSpiral(double cx, double cy, double cz, double r, double scale, double motion,
                                     double budget, GlobSink sink) {
        // The scale window skips the spiral at full size and once the dome has almost vanished.
        if (scale <= 0.015 || scale >= 1.0) return 0;
        int n = (int) (SPIRAL_COUNT * budget);
        double ss = sizeScale(r);
        for (int i = 0; i < n; i++) {
            double ang = 2.6 * motion + i * 0.37;
            // Stepping by the golden ratio 0.618 spreads the values over [-1, 1), and asin turns
            // them into latitudes spread evenly by area, kept off the poles by 0.95.
            double lat = Math.asin(mod(i * 0.618, 2.0) - 1.0) * 0.95;
            double rad = r * scale * 1.08;
            sink.glob(cx + rad * Math.cos(lat) * Math.cos(ang), cy + rad * Math.sin(lat),
                    cz + rad * Math.cos(lat) * Math.sin(ang), 0.45 * Math.max(scale, 0.35) * ss,
                    PK[i]);
        }
        return n;
    }

    /**
     * Globs orbiting around the vertical axis inside the dome, each at its own speed, shrinking away
     * near the wall. {@code amount} and {@code budget} scale the count. Returns the emitted count.
     */
    public static int interiorSwarm(double cx, double cy, double cz, double inner, double motion,
                                    double amount, double budget, GlobSink sink) {
        // amount is clamped to [0, 1], so n never exceeds INTERIOR_MAX.
        int n = (int) (INTERIOR_MAX * Math.max(0, Math.min(1, amount)) * budget);
        if (inner <= 0.30) return 0;
        int emitted = 0;
        for (int i = 0; i < n; i++) {
            double h = IN_H[i] * inner;                         // axis coordinate in [-inner, +inner]
            double band = Math.sqrt(Math.max(0, inner * inner - h * h));
            double rad = IN_RHO[i] * band;
            // The 0.5 floor on rad stops globs near the axis from spinning at unbounded speed.
            double omega = 0.9 * IN_SPEED[i] * Math.sqrt(inner / Math.max(rad, 0.5));
            double ang = IN_A[i] + omega * motion;
            double y = h + 0.6 * Math.sin(0.8 * motion + IN_PH[i]) * Math.min(1, inner / 6.0);
            double d = Math.sqrt(rad * rad + y * y) / inner;
            // Size fades to 0 as d goes from 0.75 to 1.0 of inner, and globs below 0.02 are
            // skipped rather than counted.
            double size = IN_SZ[i] * (1 - smooth((d - 0.75) / 0.25));
            if (size < 0.02) continue;
            sink.glob(cx + rad * Math.cos(ang), cy + y, cz + rad * Math.sin(ang), size, PK[(i + 29) % PK.length]);
            emitted++;
        }
        return emitted;
    }

    /**
     * Shake offset {x, y, z}: fast mixed sines under a slow swell between 0.5 and 1.0 of
     * {@code amplitude}.
     */
    public static void shake(double t, double amplitude, double[] out) {
        // The swell keeps the amplitude between 0.5 and 1.0 of the given value; the z axis is
        // scaled by a further 0.7.
        double swell = 0.75 + 0.25 * Math.sin(2.199114857512855 * t);
        out[0] = amplitude * swell * (0.6 * Math.sin(106.81415022205297 * t + 0.30) + 0.4 * Math.sin(83.5663645854885 * t + 2.10));
        out[1] = amplitude * swell * (0.6 * Math.sin(94.87609813841175 * t + 1.70) + 0.4 * Math.sin(120.63715789784806 * t + 0.90));
        out[2] = 0.7 * amplitude * swell * (0.5 * Math.sin(102.41592050702727 * t + 2.80) + 0.5 * Math.sin(73.51326809400115 * t));
    }

    /** Pop debris: globs drifting outward from the dome and falling as the pop progresses; none once
     *  p >= 0.85. Count scaled by {@code budget}. Returns the emitted count. */
    public static int popLoose(double cx, double cy, double cz, double r, double p, double budget, GlobSink sink) {
        // Debris stops at 0.85, before popOpacity has finished fading.
        if (p >= 0.85) return 0;
        int n = (int) (LOOSE_COUNT * budget);
        double ss = sizeScale(r);
        for (int i = 0; i < n; i++) {
            double d = r * (1.02 + 0.45 * p * LOOSE_OUT[i]);
            double la = LOOSE_LAT[i];
            double ang = LOOSE_ANG[i];
            sink.glob(cx + d * Math.cos(la) * Math.cos(ang), cy + d * Math.sin(la) - p * 3.0 * LOOSE_FALL[i] * ss,
                    cz + d * Math.cos(la) * Math.sin(ang), 0.45 * (1 - p) * ss, PK[i]);
        }
        return n;
    }

    /** Linearly interpolates a per-column array ({@code SEG + 1} entries) at longitude {@code lon}. */
    public static double interp(double lon, double[] cols) {
        double f = mod(lon, 2 * Math.PI) / (2 * Math.PI) * SEG;
        // Capping j at SEG - 1 keeps j + 1 within the SEG + 1 entries.
        int j = Math.min(SEG - 1, (int) Math.floor(f));
        double k = f - j;
        return cols[j] * (1 - k) + cols[j + 1] * k;
    }

    private static double mod(double a, double m) {
        double r = a % m;
        // Java's % keeps the sign of the dividend, so a negative result is shifted into [0, m).
        return r < 0 ? r + m : r;
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
