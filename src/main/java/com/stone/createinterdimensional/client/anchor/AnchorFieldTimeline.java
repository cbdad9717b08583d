package com.stone.createinterdimensional.client.anchor;

/**
 * The shape/opacity/scale/phase story of one anchor's curtain,
 * given the stage and seconds-in-stage that
 * {@link AnchorFieldClient} already observes.
 *
 * <p>All outputs go into a caller-owned {@link Sample}, so
 * steady-state rendering allocates nothing.
 */
public final class AnchorFieldTimeline {

    public enum Stage { NONE, WARMUP, SEALED, COLLAPSING, POPPING }

    /** What to draw at the current instant. */
    public static final class Sample {
        public boolean visible,        // skip the controller entirely
                shell,          // draw the shell
                pop;            // popping sphere on top
        public int     frame;          // ink-swirl animation frame
        public double  opacity  = 1,   // pop fade-out
                flash    = 1,   // the SEALED opening flash
                scale    = 1,   // collapse shrink factor
                shape,          // the controller's growth parameter
                amp,            // wobble amplitude
                wobbleTime,     // time driving the wobble
                popProgress = -1; // pop progress 0..1, -1 when not popping
        public boolean ringAndEdges; // ring and edge curtains are drawn
        public boolean spiral;  // decay spiral runs
        public double  inside;  // how strongly the field shows from inside

        /**
         * These buffers are filled in place by the edge computations; every visible stage writes
         * them.
         */
        public final double[] up = new double[AnchorFxMath.SEG + 1];
        public final double[] dn = new double[AnchorFxMath.SEG + 1];
    }

    private AnchorFieldTimeline() {}

    /**
     * Sample the field.
     *
     * @param maxDown passed through to the edge computations
     * @param out     receives every output, including {@code up/dn}
     */
    public static void sample(
            Stage stage,
            double progress,
            double sinceStage,
            double wobbleTime,
            double wobbleTimeAtPopStart,
            double[] maxDown,
            Sample out
    ) {
        // Every output is reset first because the caller reuses one Sample across frames, so a
        // stage that skips a field must not inherit the previous frame's value.
        out.visible = stage != Stage.NONE;
        out.shell = false;
        out.pop = false;
        out.opacity = 1;
        out.flash = 1;
        out.scale = 1;
        out.ringAndEdges = false;
        out.spiral = false;
        out.popProgress = -1;
        out.inside = 0;
        out.wobbleTime = wobbleTime;
        out.frame = AnchorFxMath.stormFrame(wobbleTime);

        // A negative time since the stage began is clamped to zero so shape, flash and collapse
        // start from their initial values.
        sinceStage = Math.max(0, sinceStage);

        switch (stage) {
            case NONE -> {
                out.shape = 0;
                out.amp = 0;
            }
            case WARMUP -> {
                out.shape = AnchorFxMath.warmupShape(progress);
                out.amp = AnchorFxMath.wobbleAmp(out.shape);
                out.shell = AnchorFxMath.shellVisible(out.shape);
                out.ringAndEdges = true;
                out.inside = 0.7 * AnchorFxMath.smooth((out.shape - 4.6) / 7.4);
                AnchorFxMath.edges(out.shape, wobbleTime, maxDown, out.up, out.dn);
                if (out.shape >= 12.0) AnchorFxMath.fullEdges(maxDown, out.up, out.dn);
            }
            case SEALED -> {
                // SEALED picks up at shape 12, where WARMUP switches to full edges, and keeps
                // growing by one per second in the stage.
                out.shape = 12.0 + sinceStage;
                out.amp = AnchorFxMath.wobbleAmp(out.shape);
                out.shell = true;
                out.ringAndEdges = true;
                out.flash = AnchorFxMath.flash(sinceStage);
                out.inside = 0.7 + 0.3 * AnchorFxMath.smooth(sinceStage / 0.5);
                AnchorFxMath.fullEdges(maxDown, out.up, out.dn);
            }
            case COLLAPSING -> {
                // COLLAPSING and POPPING both restart from 14, so the shape jumps up from wherever
                // SEALED left off.
                out.shape = 14.0 + sinceStage;
                out.amp = AnchorFxMath.wobbleAmp(out.shape);
                // The collapse is driven by sinceStage / 1.1, so 1.1 seconds in gives an argument
                // of 1.
                out.scale = AnchorFxMath.collapseScale(sinceStage / AnchorFxMath.COLLAPSE_SECONDS);
                // Hidden once the collapse has shrunk it to almost nothing.
                out.visible = out.scale > 0.015;
                out.shell = out.visible;
                out.spiral = out.visible;
                out.inside = out.visible ? 1.0 : 0;
                AnchorFxMath.fullEdges(maxDown, out.up, out.dn);
            }
            case POPPING -> {
                // Pop progress reaches 1 after 4.5 seconds, e.g. 2.25 s gives 0.5; from then on
                // the field and shell are hidden.
                final double p0 = Math.min(1, sinceStage / AnchorFxMath.POP_SECONDS);
                out.shape = 14.0 + sinceStage;
                out.visible = p0 < 1;
                out.shell = p0 < 1;
                out.pop = true;
                out.frame = AnchorFxMath.popFrame(p0);
                out.opacity = AnchorFxMath.popOpacity(p0);
                // The wobble loses up to 60% of its amplitude: at p0 = 0.5 it is 0.7 of the normal
                // value.
                out.amp = AnchorFxMath.wobbleAmp(out.shape) * (1 - 0.6 * p0);
                // Wobble time during the pop is built from the value captured at pop start, not
                // the live clock passed in.
                out.wobbleTime = AnchorFxMath.popMotion(wobbleTimeAtPopStart, sinceStage, p0);
                out.popProgress = p0;
                // The inside view stays full until p0 = 0.6 and fades out by p0 = 1.
                out.inside = 1 - AnchorFxMath.smooth((p0 - 0.6) / 0.4);
                AnchorFxMath.fullEdges(maxDown, out.up, out.dn);
            }
        }
    }
}
