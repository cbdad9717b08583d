package com.stone.createinterdimensional.client.anchor;

import com.stone.createinterdimensional.config.ClientConfigs;
import com.stone.createinterdimensional.content.PortalFluid;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * One anchor's live state on the client: geometry, the sampled ground shape
 * and the animation timeline of the field.
 *
 * <p>Progress is eased toward the last synced value and the spin advances
 * locally between syncs.</p>
 *
 * <p><b>Ground shape:</b> each longitude column marches down the lower half
 * of the dome and stops at the first solid block, recording how far down the
 * field may reach there and the height of the ground it met.</p>
 */
public final class AnchorField {

    /** How often (in ticks) the ground shape is re-sampled. */
    private static final int GROUND_SAMPLE_TICKS = 20;

    /**
     * These defaults apply until the first set() call.
     */
    Vec3 centre = Vec3.ZERO;
    double radius = 10;
    PortalFluid fluid = PortalFluid.INTERDIMENSIONAL;
    /** Shaft speed; drives the field's spin. */
    double rpm = 64;

    AnchorFieldTimeline.Stage stage = AnchorFieldTimeline.Stage.NONE;
    private double progressTarget;
    private double progress;
    private double progressPrev;
    private int stageTicks;
    private double motion;
    private double motionPrev;
    private double motionAtStage;

    /** Down-reach per longitude column. */
    final double[] maxDown = new double[AnchorFxMath.SEG + 1];
    /**
     * Actual ground height per column, world Y of the first solid block's top
     * ({@link Double#NEGATIVE_INFINITY} where nothing is solid in range).
     */
    final double[] groundY = new double[AnchorFxMath.SEG + 1];
    private int groundCountdown;
    private boolean ringStarted;

    /** The first sync jumps straight to the synced progress instead of easing toward it. */
    private boolean fresh = true;

    /** Ticks since the last sync. */
    int idleTicks;

    AnchorField() {
        Arrays.fill(maxDown, Math.PI / 2);
        Arrays.fill(groundY, Double.NEGATIVE_INFINITY);
    }

    public Vec3 centre() {
        return centre;
    }

    public double radius() {
        return radius;
    }

    /** Outer radius of the rendered field: anchor area plus the outline pad. */
    public double visualRadius() {
        return radius + ClientConfigs.get(ClientConfigs.ANCHOR_PAD);
    }

    public PortalFluid fluid() {
        return fluid;
    }

    public AnchorFieldTimeline.Stage stage() {
        return stage;
    }

    void set(Vec3 centre, double radius, PortalFluid fluid, double rpm, AnchorFieldTimeline.Stage stage,
             double progress) {
        // Any change to the centre or radius forces a ground re-sample on the next tick that
        // samples.
        boolean moved = !centre.equals(this.centre) || radius != this.radius;
        this.centre = centre;
        this.radius = radius;
        this.fluid = fluid;
        this.rpm = rpm;
        progressTarget = progress;
        if (fresh) {
            fresh = false;
            progressPrev = progress;
            this.progress = progress;
        }
        if (moved)
            groundCountdown = 0;
        // Stage sounds play only on a change of stage, so repeated syncs of the same stage stay
        // silent. motionAtStage records the spin at the transition.
        if (stage != this.stage) {
            this.stage = stage;
            stageTicks = 0;
            motionAtStage = motion;
            switch (stage) {
            case SEALED -> AnchorSounds.chime(this);
            case COLLAPSING -> AnchorSounds.collapse(this);
            case POPPING -> AnchorSounds.pop(this);
            default -> {
            }
            }
        }
        idleTicks = 0;
    }

    /**
     * Re-anchor the stage clock to a server-authored value when it has drifted
     * by more than ten ticks.
     */
    void adoptStageTicks(int ticks) {
        // A drift of ten ticks or less is left alone so the local clock does not jitter on every
        // sync.
        if (Math.abs(stageTicks - ticks) > 10)
            stageTicks = ticks;
    }

    /** Plays the teleport sound for this field. */
    void teleported() {
        AnchorSounds.teleport(this);
    }

    void tick(Level level) {
        progressPrev = progress;
        // Progress eases 30% of the remaining gap each tick and snaps once the gap drops below
        // 1e-4, so it settles on the target.
        progress += (progressTarget - progress) * 0.3;
        if (Math.abs(progressTarget - progress) < 1e-4)
            progress = progressTarget;

        motionPrev = motion;
        motion += AnchorFxMath.rpmFactor(rpm) / 20.0;

        stageTicks++;
        idleTicks++;
        // The ring sound starts once per warmup, and only after progress becomes positive. It is
        // re-armed when the stage returns to NONE or progress falls back to zero.
        if (stage == AnchorFieldTimeline.Stage.WARMUP && !ringStarted && progress > 0) {
            ringStarted = true;
            AnchorSounds.ringStarts(this);
        }
        if (stage == AnchorFieldTimeline.Stage.NONE
            || (stage == AnchorFieldTimeline.Stage.WARMUP && progress <= 0))
            ringStarted = false;

        if (stage == AnchorFieldTimeline.Stage.WARMUP || stage == AnchorFieldTimeline.Stage.NONE) {
            // Re-sample the ground periodically while the field is idle or warming up.
            if (--groundCountdown <= 0) {
                groundCountdown = GROUND_SAMPLE_TICKS;
                sampleGround(level);
            }
        }
    }

    /** Charge level, smoothed between server syncs. */
    double progress(float partialTick) {
        return progressPrev + (progress - progressPrev) * partialTick;
    }

    /** Accumulated spin, interpolated between ticks. */
    double motion(float partialTick) {
        return motionPrev + (motion - motionPrev) * partialTick;
    }

    double motionAtStage() {
        return motionAtStage;
    }

    /** Scratch sample reused by {@link #insideAt}. */
    private final AnchorFieldTimeline.Sample probe = new AnchorFieldTimeline.Sample();

    /**
     * How far inside the visible field this point is; zero outside it.
     */
    double insideAt(Vec3 point, float partialTick) {
        AnchorFieldTimeline.sample(stage, progress(partialTick), sinceStage(partialTick),
            motion(partialTick), motionAtStage, maxDown, probe);
        if (!probe.visible || probe.inside <= 0)
            return 0;
        // The field's radius is the visual radius scaled by the sample, and a point counts only
        // strictly inside that sphere.
        double r = visualRadius() * probe.scale;
        return point.distanceToSqr(centre) < r * r ? probe.inside : 0;
    }

    /** Seconds since this stage began. */
    double sinceStage(float partialTick) {
        return (stageTicks + partialTick) / 20.0;
    }

    /**
     * Sample the terrain shape under the anchor.
     *
     * <p>For each column, march the dome's surface from the horizon down
     * toward directly below and stop at the first solid block.</p>
     */
    private void sampleGround(Level level) {
        // The radius is at least 1 so the arc and step count stay positive.
        double r = Math.max(1, visualRadius());
        // About one step per block of arc.
        int steps = Math.max(4, (int) Math.ceil(r * Math.PI / 2));
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int j = 0; j <= AnchorFxMath.SEG; j++) {
            double lon = AnchorFxMath.column(j);
            double reach = Math.PI / 2;
            double ground = Double.NEGATIVE_INFINITY;
            // Start one step below the horizon.
            for (int s = 1; s <= steps; s++) {
                // Latitude runs from just below the horizon to -PI/2, directly below, at s =
                // steps.
                double lat = -Math.PI / 2 * s / steps;
                double x = centre.x + r * Math.cos(lat) * Math.cos(lon);
                double y = centre.y + r * Math.sin(lat);
                double z = centre.z + r * Math.cos(lat) * Math.sin(lon);
                pos.set(x, y, z);
                // Unloaded blocks count as open, so a column over unloaded terrain keeps full
                // reach.
                if (level.isLoaded(pos) && level.getBlockState(pos)
                    .blocksMotion()) {
                    // The top of that block.
                    ground = pos.getY() + 1;
                    reach = AnchorFxMath.maxDown(centre.y, r, ground);
                    break;
                }
            }
            // A column with no solid hit keeps a reach of PI/2 and ground at negative infinity.
            maxDown[j] = reach;
            groundY[j] = ground;
        }
    }

}
