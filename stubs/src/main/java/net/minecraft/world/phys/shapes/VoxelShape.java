// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.world.phys.shapes;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A shape as a plain list of boxes (block-local for block shapes). */
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean isEmpty() { return boxes.isEmpty(); }
    /**
     * Returns the boxes as stored, overlaps included, unlike Minecraft, which rebuilds them from
     * its voxel grid with adjacent boxes merged.
     */
    public List<AABB> toAabbs() { return boxes; }
    public AABB bounds() {
        if (isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        return boxes.stream().reduce(AABB::minmax).orElseThrow();
    }
    public double min(Direction.Axis axis) { return boxes.stream().mapToDouble(b -> b.min(axis)).min().orElse(Double.POSITIVE_INFINITY); }
    public double max(Direction.Axis axis) { return boxes.stream().mapToDouble(b -> b.max(axis)).max().orElse(Double.NEGATIVE_INFINITY); }
    public VoxelShape move(double dx, double dy, double dz) { return new VoxelShape(boxes.stream().map(b -> b.move(dx, dy, dz)).toList()); }

    /** The first hit of the segment from..to on this shape placed at pos, or null. */
    @Nullable public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        if (isEmpty()) return null;
        Vec3 d = to.subtract(from);
        if (d.lengthSqr() < 1.0E-7) return null;
        Vec3 start = from.add(d.scale(0.001));
        double lx = start.x - pos.getX(), ly = start.y - pos.getY(), lz = start.z - pos.getZ();
        if (boxes.stream().anyMatch(b -> b.contains(lx, ly, lz)))
            return new BlockHitResult(start, Direction.getNearest(d.x, d.y, d.z).getOpposite(), pos, true);
        BlockHitResult best = null; double bestDist = Double.POSITIVE_INFINITY;
        for (AABB b : boxes) {
            AABB world = b.move(pos);
            Vec3 hit = world.clip(from, to).orElse(null);
            if (hit != null && hit.distanceToSqr(from) < bestDist) { bestDist = hit.distanceToSqr(from); best = new BlockHitResult(hit, entryFace(world, hit, d), pos, false); }
        }
        return best;
    }

    private static Direction entryFace(AABB b, Vec3 hit, Vec3 d) {
        double e = 1.0E-7;
        if (d.x > 0 && Math.abs(hit.x - b.minX) < e) return Direction.WEST;
        if (d.x < 0 && Math.abs(hit.x - b.maxX) < e) return Direction.EAST;
        if (d.y > 0 && Math.abs(hit.y - b.minY) < e) return Direction.DOWN;
        if (d.y < 0 && Math.abs(hit.y - b.maxY) < e) return Direction.UP;
        if (d.z > 0 && Math.abs(hit.z - b.minZ) < e) return Direction.NORTH;
        return Direction.SOUTH;
    }
    @Override public String toString() { return "VoxelShape" + boxes; }
}
