package com.stone.createinterdimensional.content.portal;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.world.phys.Vec3;

/**
 * A water-shaped surface: travelling ripples from impacts over a gentle idle swell.
 *
 * <p>The surface is always zero at the rim, so an impact that happens to land near an edge
 * cannot punch the flat disc out of shape.</p>
 */
public final class PortalRipples {

    /** Ambient motion, kept low and gone completely at the rim by the edge envelope. */
    public static final double IDLE_AMPLITUDE = 0.04;
    public static final double SPLASH_AMPLITUDE = 0.08;

    /** Game ticks an impact stays active for. */
    private static final double SPLASH_TICKS = 20.0;
    private static final double SPLASH_SPEED = 0.08;
    /** Ring width in disc coordinates. */
    private static final double SPLASH_WIDTH = 0.16;
    /** Oldest splashes are dropped past this. */
    private static final int MAX_SPLASHES = 24;

    public record Splash(Vec3 offset, double strength, double start) {}

    private final List<Splash> splashes = new ArrayList<>();
    private final double p1;
    private final double p2;
    private final double p3;

    /** {@code seed} should be stable per portal so two standing side by side differ. */
    public PortalRipples(final long seed) {
        // The three phases keep the idle waves of different seeds out of step.
        final Random random = new Random(seed);
        this.p1 = random.nextDouble() * Math.PI * 2.0;
        this.p2 = random.nextDouble() * Math.PI * 2.0;
        this.p3 = random.nextDouble() * Math.PI * 2.0;
    }

    /**
     * @param offset where it landed, in disc coordinates: -1..1 across the mouth
     * @param time clock time of the impact, in ticks
     */
    public void splash(final Vec3 offset, final double strength, final double time) {
        if (strength <= 0.0) {
            return;
        }
        if (splashes.size() >= MAX_SPLASHES) {
            // This drops the oldest splash to make room, so the list never holds more than 24.
            splashes.removeFirst();
        }
        // Strength is capped at 2. Zero or negative strength is ignored above.
        splashes.add(new Splash(offset, Math.min(strength, 2.0), time));
    }

    /** Active impacts, expired ones removed first. Returns the live list. */
    public List<Splash> active(final double time) {
        // Splashes older than 20 ticks are pruned here; height skips any age outside 0..1 of that
        // as well.
        splashes.removeIf(s -> time - s.start() > SPLASH_TICKS);
        return splashes;
    }

    /**
     * local holds x,y pairs per splash, and count must not exceed the length of ages or power, or
     * half that of local. Points outside the unit disc give 0.
     */
    public double height(final double x, final double y, final double time,
                         final double[] local, final double[] ages, final double[] power, final int count) {
        final double rr = x * x + y * y;
        if (rr >= 1.0) {
            return 0.0;
        }
        // The envelope is 1 at the centre and 0 at the rim, which keeps the rim at 0.
        final double envelope = 1.0 - rr;
        final double rho = Math.sqrt(rr);
        final double theta = Math.atan2(y, x);
        final double idle = 0.50 * Math.sin(9.0 * rho - 0.25 * time + p1)
                + 0.30 * Math.sin(14.0 * rho - 0.37 * time + p2 + 0.6 * Math.sin(2.0 * theta + 0.05 * time))
                + 0.25 * Math.sin(6.0 * rho - 0.18 * time + p3 + 0.8 * Math.cos(3.0 * theta - 0.03 * time));
        double h = IDLE_AMPLITUDE * idle;
        for (int i = 0; i < count; i++) {
            final double age = ages[i];
            final double t = age / SPLASH_TICKS;
            if (t < 0.0 || t > 1.0) {
                continue;
            }
            final double dx = x - local[2 * i];
            final double dy = y - local[2 * i + 1];
            final double d = Math.sqrt(dx * dx + dy * dy);
            // The ring front moves outward 0.08 per tick, so after 10 ticks it peaks 0.8 from the
            // impact.
            final double ring = d - SPLASH_SPEED * age;
            // Gaussian ring envelope times a travelling cosine, fading out with age.
            final double fade = Math.pow(1.0 - t, 1.5);
            h += SPLASH_AMPLITUDE * power[i] * fade * Math.exp(-(ring * ring) / (SPLASH_WIDTH * SPLASH_WIDTH))
                    * Math.cos(ring * 18.0);
        }
        return h * envelope;
    }
}
