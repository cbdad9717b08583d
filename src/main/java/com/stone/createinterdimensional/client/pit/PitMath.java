package com.stone.createinterdimensional.client.pit;

import java.util.Random;

/**
 * The pit's arithmetic: shape, animation frames, fog, globs and the preview timeline. Nothing here
 * touches GL.
 */
public final class PitMath {
    private PitMath() {
    }

    // ---------------------------------------------------------------- Shape

    /** The tube's radius. */
    public static final double HOLE = 0.96;

    /** How deep the shaft goes. */
    public static final double DEPTH = 6.0;

    /** Circumferential cells. */
    public static final int SEGMENTS = 64;

    /** Vertical cells. */
    public static final int RINGS = 36;

    /** Light left at a depth down the shaft: falls off exponentially, never below 0.04. */
    public static float brightness(double depth) {
        // At depth 1 the light is about 0.32 and at DEPTH 6 about 0.0008, so the 0.04 floor
        // applies from roughly depth 2.7 down.
        return (float) Math.max(0.04, Math.exp(-Math.max(0.0, depth - 0.05) * 1.2));
    }

    // ---------------------------------------------------------------- The tube's animation

    /** Frames in the tube's animation loop. */
    public static final int TUBE_FRAMES = 48;

    /** Ticks per tube frame. */
    public static final int TUBE_TICKS = 2;

    // ---------------------------------------------------------------- The surface's ripple cycle

    /** Frames in the surface ring's animation loop. */
    public static final int RING_FRAMES = 48;

    /** Ticks per ring frame. */
    public static final int RING_TICKS = 2;

    // ---------------------------------------------------------------- The ease

    /** Ticks to open from nothing and to close back to it. */
    public static final int REVEAL_FRAMES = 48;

    // ---------------------------------------------------------------- The fog

    /** Frames in the fog's animation loop. */
    public static final int FOG_FRAMES = 8;

    /** Ticks per fog frame. */
    public static final int FOG_TICKS = 3;

    /** Depth of each fog layer down the shaft. */
    public static final double[] FOG_DEPTH = {3.0, 3.6, 4.2, 4.8, 5.5};

    /** Opacity of each fog layer, thicker further down. */
    public static final float[] FOG_ALPHA = {0.20f, 0.32f, 0.48f, 0.70f, 0.95f};

    /** Colour of the shaft's bottom. */
    public static final int BOTTOM_RGB = 133634;

    /** Brightness of a fog layer, darker further down. */
    public static float fogColour(int step) {
        // For the five layers, step 0 to 4 gives 0.75, 0.63, 0.51, 0.39 and 0.27.
        return 0.75f - 0.12f * step;
    }

    /** Rotation of a fog layer; deeper layers turn faster. */
    public static double fogAngle(int step, double i) {
        return i * (0.35 + 0.5 * step);
    }

    /** Each layer's place in the fog loop, offset per layer so they do not show the same frame. */
    public static double fogFrame(int step, double i) {
        // Each layer is shifted by three frames; step 1 at i = 6 is 2 + 3 = 5.
        double f = i / FOG_TICKS + step * 3;
        // A floored modulo keeps the frame in 0 to FOG_FRAMES even when i is negative.
        return f - Math.floor(f / FOG_FRAMES) * FOG_FRAMES;
    }

    public static int tubeFrame(double animTicks) {
        // floorMod keeps the frame in 0 to 47 for negative ticks, such as loopTicks before the
        // reveal ends.
        return Math.floorMod((int) Math.floor(animTicks / TUBE_TICKS), TUBE_FRAMES);
    }

    public static int ringFrame(double animTicks) {
        return Math.floorMod((int) Math.floor(animTicks / RING_TICKS), RING_FRAMES);
    }

    // ---------------------------------------------------------------- The globs

    /** How many globs a pit has. */
    public static final int GLOBS = 46;

    /** How far down the shaft a glob travels before it wraps back to the top. */
    public static final double GLOB_SPAN = 4.8;

    /** Randomly placed globs sinking down the shaft, seeded so a pit always gets the same ones. */
    public static final class Globs {
        final double[] size;
        final double[] rho;
        final double[] d0;
        final double[] speed;
        final double[] th0;
        final double[] wobble;
        final int[] kind;

        public Globs(long seed, int count) {
            // The same seed always produces the same globs, so a pit's globs don't jump between
            // frames.
            Random random = new Random(seed);
            size = new double[count];
            rho = new double[count];
            d0 = new double[count];
            speed = new double[count];
            th0 = new double[count];
            wobble = new double[count];
            kind = new int[count];
            for (int k = 0; k < count; k++) {
                // Every random draw is made in a fixed order per glob; adding or reordering draws
                // changes every existing pit's globs.
                size[k] = 0.14 + random.nextDouble() * 0.2;
                rho[k] = 0.08 + random.nextDouble() * 0.72;
                d0[k] = random.nextDouble() * 4.6;
                speed[k] = 0.10 + random.nextDouble() * 0.25;
                th0[k] = random.nextDouble() * Math.PI * 2.0;
                wobble[k] = random.nextDouble() * Math.PI * 2.0;
                kind[k] = random.nextInt(4);
            }
        }

        public int count() {
            return size.length;
        }

        public int kind(int k) {
            return kind[k];
        }

        /** Writes radius, angle, depth, size, presence and brightness of glob {@code k} at time {@code t}. */
        public void sample(int k, double t, double[] out) {
            // Depth wraps at GLOB_SPAN; with d0 up to 4.6, a glob starts anywhere but the last 0.2
            // of the span.
            double depth = (d0[k] + speed[k] * t) % GLOB_SPAN;
            double spread = 0.35 + 0.55 * depth;
            out[0] = rho[k];
            out[1] = th0[k] + spread * t * 0.9;
            out[2] = 0.15 + depth;
            out[3] = size[k] * (1.0 + 0.2 * Math.sin(t * 2.7 + wobble[k]));
            // Fades in near the top and out before it wraps.
            out[4] = Math.min(Math.min(1.0, depth / 0.5), Math.min(1.0, (GLOB_SPAN - depth) / 1.2)) * 0.95;
            // Darker the deeper it is.
            out[5] = Math.max(0.12, Math.exp(-depth * 0.5));
        }
    }

    // ---------------------------------------------------------------- The previews

    /** How long a preview pit lives. */
    public static final int PREVIEW_TICKS = 1200;

    /** How long a replaying preview is held open with the shaft visible. */
    public static final int REPLAY_OPEN = 80;

    /** The gap between the close and the reopen, held shut. */
    public static final int REPLAY_GAP = 24;

    /**
     * The timeline of a preview pit.
     *
     * <p>Returns {reveal, loopTicks, closing}; reveal is negative when nothing is drawn. A one-shot
     * preview opens at the start and closes at the end of its life; a replay opens, holds, closes and
     * waits, over and over.</p>
     */
    public static double[] preview(double age, boolean replay) {
        double reveal, loopTicks;
        boolean closing;
        if (!replay) {
            // A one-shot reveal rises over the first 48 ticks, holds at 48, then falls over the
            // last 48 before 1200.
            double left = PREVIEW_TICKS - age;
            reveal = Math.min(PitMath.REVEAL_FRAMES, Math.min(age, left));
            // Negative while opening, so the loop starts at 0 as the pit is fully open.
            loopTicks = age - PitMath.REVEAL_FRAMES;
            closing = left < PitMath.REVEAL_FRAMES;
        } else {
            // One cycle is 80 + 24 + 96 = 200 ticks: open 0-48, hold to 128, close to 176, shut to
            // 200.
            final int cycle = REPLAY_OPEN + REPLAY_GAP + PitMath.REVEAL_FRAMES * 2;
            double at = age % cycle;
            loopTicks = at - PitMath.REVEAL_FRAMES;
            closing = at >= REPLAY_OPEN + PitMath.REVEAL_FRAMES;
            if (at < PitMath.REVEAL_FRAMES) reveal = at;
            else if (at < REPLAY_OPEN + PitMath.REVEAL_FRAMES) reveal = PitMath.REVEAL_FRAMES;
            else if (at < REPLAY_OPEN + PitMath.REVEAL_FRAMES * 2)
                reveal = REPLAY_OPEN + PitMath.REVEAL_FRAMES * 2 - at;
            else reveal = -1;
        }
        // Outside the preview's life nothing is drawn, even mid-cycle for a replay.
        if (age < 0 || age >= PREVIEW_TICKS) reveal = -1;
        return new double[] {reveal, loopTicks, closing ? 1.0 : 0.0};
    }
}
