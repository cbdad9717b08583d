package com.stone.createinterdimensional.content.portal;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Tracks which side of a portal plane each entity approaches from, and reports when it passes
 * through, is part-way through, or emerges.
 */
public final class PortalCrossing {

    /** How far behind the plane an entity first seen may be and still count as emerging. */
    private static final double EMERGE_DEPTH = 0.5;

    /** The plane and opening of a portal. */
    public interface Surface {
        Vec3 center();
        Vec3 normal();
        double passRadius();
        /** Whether the portal can be entered from both sides rather than only the front. */
        boolean twoSided();

        /** How far past the plane an entity may be while still counted as crossing. */
        default double passDepth() { return 0; }
    }

    /** The outcome of one update. */
    public record Result(
            /** The side the entity passed from, or 0 when it did not pass */
            int passedFrom,
            /** Whether the entity is coming out of the portal */
            boolean emerging,
            /** The side to hide while crossing, or 0 when not crossing */
            int hiddenSide,
            /** How far through the plane the entity is, in [0,1] */
            double depth,
            /** The entity's centre projected onto the portal plane */
            Vec3 point
    ) {
        public static final Result NONE = new Result(0, false, 0, 0, Vec3.ZERO);

        public boolean crossing() { return this.hiddenSide != 0; }
    }

    private final Map<Integer, Integer> approach = new HashMap<>();

    private final Set<Integer> seen = new HashSet<>();

    /** Starts a tick; entities not updated before {@link #endTick} are forgotten. */
    public void beginTick() {
        this.seen.clear();
    }

    public void endTick() {
        // Drops entities not updated this tick, so stale approach sides are never reused.
        this.approach.keySet().retainAll(this.seen);
    }

    public void forget(Entity entity) {
        this.approach.remove(entity.getId());
    }

    public Result update(Surface portal, Entity entity, boolean mayEmerge) {
        int id = entity.getId();
        this.seen.add(id);
        Vec3 center = portal.center();
        Vec3 normal = portal.normal();
        AABB box = entity.getBoundingBox();
        double[] s = extent(box, center, normal);
        // Example: extent {0.2, 1.1} is fully in front (1); {-0.3, 0.5} straddles (0).
        int full = s[0] > 0 ? 1 : s[1] < 0 ? -1 : 0; // side the whole box is on, or 0 when it straddles the plane
        Vec3 middle = box.getCenter();
        Vec3 offset = middle.subtract(center);
        Vec3 inPlane = offset.subtract(normal.scale(offset.dot(normal)));
        boolean inCircle = inPlane.lengthSqr() <= portal.passRadius() * portal.passRadius();
        Vec3 point = center.add(inPlane);

        Integer prev = this.approach.get(id);
        boolean emerging = false;
        // An entity first seen just behind the plane inside the opening is taken as emerging from it.
        if (prev == null) {
            // How deep behind the plane the box's nearest face is; a straddling box can never
            // emerge.
            double behind = full == 1 ? s[0] : full == -1 ? -s[1] : Double.MAX_VALUE;
            if (mayEmerge && full != 0 && inCircle && behind < EMERGE_DEPTH
                    && (portal.twoSided() || full == -1)) {
                prev = -full;
                emerging = true;
            } else prev = full != 0 ? full : offset.dot(normal) >= 0 ? +1 : -1;
        }
        if (full != 0) {
            double past = full == 1 ? s[0] : -s[1];
            // Only an entity coming from the opposite side, through the opening, and allowed in
            // from that side stays counted as crossing.
            if (!emerging && prev == -full && inCircle && (portal.twoSided() || prev == 1)
                    && past < portal.passDepth()) {
                // Fully past the plane but still within passDepth: keep treating it as crossing.
                this.approach.put(id, prev);
                return new Result(0, false, -prev, 1.0, point);
            }
            // An emerging entity keeps the reversed side for one tick, so emerging does not also
            // count as passing.
            this.approach.put(id, emerging ? prev : full);
            boolean passes = !emerging && prev == -full && inCircle && (portal.twoSided() || prev == 1);
            return passes || emerging ? new Result(passes ? prev : 0, emerging, 0, 0, point) : Result.NONE;
        }
        // The box straddles the plane: report how far through it is.
        this.approach.put(id, prev);
        if (inCircle && (portal.twoSided() || prev == 1)) {
            // Guards against a flat box whose extent along the normal is zero.
            double span = Math.max(1.0e-6, s[1] - s[0]);
            // Fraction of the box already past the plane, measured from the approach side.
            double depth = prev > 0 ? -s[0] / span : s[1] / span;
            return new Result(0, emerging, -prev, Math.max(0, Math.min(1, depth)), point);
        }
        return emerging ? new Result(0, true, 0, 0, point) : Result.NONE;
    }

    /**
     * The box's extent along the normal relative to the centre, as {min, max}, taken from its min and
     * max corners.
     */
    public static double[] extent(AABB box, Vec3 center, Vec3 normal) {
        double a = (box.minX - center.x) * normal.x
                + (box.minY - center.y) * normal.y
                + (box.minZ - center.z) * normal.z;
        double b = (box.maxX - center.x) * normal.x
                + (box.maxY - center.y) * normal.y
                + (box.maxZ - center.z) * normal.z;
        // Only two corners are projected, so for normals with mixed signs this is not the full
        // extent of the box.
        return new double[] { Math.min(a, b), Math.max(a, b) };
    }

}
