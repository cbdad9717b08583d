package com.stone.createinterdimensional.content.portal;

import com.stone.createinterdimensional.content.gate.GatePortalEntity;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Registry of areas whose blocks lose their collision for the entities allowed through a portal,
 * kept separately for the client and the server side.
 */
public final class PassThrough {

    private PassThrough() {}

    /**
     * One registered area.
     *
     * <p>{@code users}, when present, decides alone who may pass, ahead of {@code anyone},
     * {@code anyEntity} and the owner.
     */
    public record Area(
            int portalId,
            ResourceKey<Level> dimension,
            @Nullable UUID owner,
            boolean anyone,
            Vec3 center,
            Vec3 normal,
            /** the hole's radius */
            double radius,
            Set<BlockPos> blocks,
            boolean anyEntity,
            double maxFromFace,
            @Nullable Set<UUID> users
    ) {
        /**
         * Without a user list: only the owner, or anyone, plus mobs, unless anyEntity is set.
         */
        public Area(int portalId, ResourceKey<Level> dimension, @Nullable UUID owner, boolean anyone,
                    Vec3 center, Vec3 normal, double radius, Set<BlockPos> blocks, boolean anyEntity, double maxFromFace) {
            this(portalId, dimension, owner, anyone, center, normal, radius, blocks, anyEntity, maxFromFace, null);
        }

        /**
         * Default keeps the old rule: no any-entity pass and no face-distance limit.
         */
        public Area(int portalId, ResourceKey<Level> dimension, @Nullable UUID owner, boolean anyone,
                    Vec3 center, Vec3 normal, double radius, Set<BlockPos> blocks) {
            this(portalId, dimension, owner, anyone, center, normal, radius, blocks, false, Double.POSITIVE_INFINITY);
        }

        /** Whether this area lets the entity through. */
        public boolean mayUse(Entity entity) {
            // An explicit list ignores owner, anyone and distance from the face.
            if (this.users != null) return GatePortalEntity.canPass(entity) && this.users.contains(entity.getUUID());
            if (this.anyEntity) return GatePortalEntity.canPass(entity) && this.nearFace(entity);
            if (entity instanceof Player) return this.anyone || entity.getUUID().equals(this.owner);
            // Non-player entities pass here only when they count as mobs.
            return PortalEntity.isMob(entity);
        }

        /** Whether the entity's centre is within {@code maxFromFace} of the portal plane. */
        public boolean nearFace(Entity entity) {
            AABB box = entity.getBoundingBox();
            // Signed distance of the box centre along the normal; assumes the normal has unit
            // length.
            double along = ((box.minX + box.maxX) / 2.0 - this.center.x) * this.normal.x
                    + ((box.minY + box.maxY) / 2.0 - this.center.y) * this.normal.y
                    + ((box.minZ + box.maxZ) / 2.0 - this.center.z) * this.normal.z;
            return Math.abs(along) <= this.maxFromFace;
        }

        /**
         * Whether the entity's centre lies within {@code radius} of the portal's axis.
         */
        public boolean covers(Entity entity) {
            // An explicit user list skips the position check.
            if (this.users != null) return true;
            AABB box = entity.getBoundingBox();
            double dx = (box.minX + box.maxX) / 2.0 - this.center.x;
            double dy = (box.minY + box.maxY) / 2.0 - this.center.y;
            double dz = (box.minZ + box.maxZ) / 2.0 - this.center.z;
            double along = dx * this.normal.x + dy * this.normal.y + dz * this.normal.z;
            // Removes the component along the normal, leaving the offset within the plane.
            dx -= this.normal.x * along;
            dy -= this.normal.y * along;
            dz -= this.normal.z * along;
            return dx * dx + dy * dy + dz * dz <= this.radius * this.radius;
        }

        /** Whether the box overlaps any of the area's blocks. */
        public boolean touches(AABB box) {
            for (BlockPos pos : this.blocks) {
                // Strict bounds: a box only sharing a face with a block does not count as touching
                // it.
                if (box.maxX > pos.getX() && box.minX < pos.getX() + 1
                        && box.maxY > pos.getY() && box.minY < pos.getY() + 1
                        && box.maxZ > pos.getZ() && box.minZ < pos.getZ() + 1) return true;
            }
            return false;
        }
    }

    /** The areas registered on one side, with lookup tables by block and by dimension. */
    private static final class Side {

        final Map<Integer, Area> areas = new HashMap<>();

        // Rebuilt whole and published through volatile fields, so readers never see a half-built table.
        volatile Map<ResourceKey<Level>, Long2ObjectMap<Area[]>> byBlock = Map.of();
        volatile Map<ResourceKey<Level>, Area[]> byDimension = Map.of();

        /**
         * Caller must hold the side's lock, since areas is a plain HashMap; the new tables are
         * published only once complete.
         */
        synchronized void rebuild() {
            Map<ResourceKey<Level>, Map<Long, List<Area>>> blocks = new HashMap<>();
            Map<ResourceKey<Level>, List<Area>> dims = new HashMap<>();
            for (Area area : this.areas.values()) {
                dims.computeIfAbsent(area.dimension(), d -> new ArrayList<>()).add(area);
                Map<Long, List<Area>> index = blocks.computeIfAbsent(area.dimension(), d -> new HashMap<>());
                for (BlockPos pos : area.blocks()) {
                    index.computeIfAbsent(pos.asLong(), p -> new ArrayList<>()).add(area);
                }
            }

            Map<ResourceKey<Level>, Long2ObjectMap<Area[]>> newByBlock = new HashMap<>();
            blocks.forEach((dim, map) -> {
                Long2ObjectOpenHashMap<Area[]> flat = new Long2ObjectOpenHashMap<>(map.size());
                map.forEach((pos, list) -> flat.put(pos.longValue(), list.toArray(Area[]::new)));
                newByBlock.put(dim, flat);
            });
            Map<ResourceKey<Level>, Area[]> newByDimension = new HashMap<>();
            dims.forEach((dim, list) -> newByDimension.put(dim, list.toArray(Area[]::new)));

            // Each field is swapped independently, so a reader may briefly see a new byBlock with
            // the old byDimension.
            this.byBlock = newByBlock;
            this.byDimension = newByDimension;
        }
    }

    private static final Side CLIENT = new Side();
    private static final Side SERVER = new Side();

    /** Whether any area is registered on either side; a cheap early out for collision queries. */
    private static volatile boolean any;

    private static Side side(boolean client) {
        return client ? CLIENT : SERVER;
    }

    public static void register(boolean client, Area area) {
        Side side = side(client);
        synchronized (side) {
            side.areas.put(area.portalId(), area);
            side.rebuild();
        }
        // Set after leaving the lock; registration only ever turns the flag on.
        any = true;
    }

    public static void unregister(boolean client, int portalId) {
        Side side = side(client);
        synchronized (side) {
            // Unknown ids skip the rebuild and the flag update.
            if (side.areas.remove(portalId) == null) return;
            side.rebuild();
        }
        updateAny();
    }

    public static void clear(boolean client) {
        Side side = side(client);
        synchronized (side) {
            side.areas.clear();
            side.rebuild();
        }
        updateAny();
    }

    private static void updateAny() {
        // Holds both locks so the flag reflects both sides at once.
        synchronized (CLIENT) {
            synchronized (SERVER) {
                any = !CLIENT.areas.isEmpty() || !SERVER.areas.isEmpty();
            }
        }
    }

    /** Whether the block at {@code pos} has no collision for this entity. */
    public static boolean isPassable(Entity entity, BlockPos pos) {
        // Reads tables without locking; the volatile fields give a consistent snapshot per table.
        if (!any) return false;
        Level level = entity.level();
        Long2ObjectMap<Area[]> index = side(level.isClientSide).byBlock.get(level.dimension());
        if (index == null) return false;
        Area[] here = index.get(pos.asLong());
        if (here == null) return false;
        for (Area area : here) {
            // The first area that both admits and covers the entity decides; areas are not
            // ordered.
            if (area.mayUse(entity) && area.covers(entity)) return true;
        }
        return false;
    }

    /**
     * The first area in the entity's dimension that the entity may use, that covers it and whose
     * blocks its bounding box touches.
     */
    @Nullable
    public static Area inside(Entity entity) {
        if (!any) return null;
        Level level = entity.level();
        Area[] all = side(level.isClientSide).byDimension.get(level.dimension());
        if (all == null) return null;

        for (Area area : all) {
            if (!area.mayUse(entity) || !area.covers(entity)) continue;
            if (!area.touches(entity.getBoundingBox())) continue;
            return area;
        }
        return null;
    }

    /**
     * Whether the entity's centre lies within 0.9 blocks of the portal's axis.
     */
    public static boolean isInsideCircle(PortalEntity portal, Entity entity) {
        Vec3 center = portal.center();
        Vec3 normal = portal.normal();
        AABB box = entity.getBoundingBox();
        double dx = (box.minX + box.maxX) / 2.0 - center.x;
        double dy = (box.minY + box.maxY) / 2.0 - center.y;
        double dz = (box.minZ + box.maxZ) / 2.0 - center.z;
        double along = dx * normal.x + dy * normal.y + dz * normal.z;
        dx -= normal.x * along;
        dy -= normal.y * along;
        dz -= normal.z * along;
        // Fixed radius of 0.9 blocks, independent of any area's radius.
        double r = 0.9;
        return dx * dx + dy * dy + dz * dz <= r * r;
    }

    /** Whether {@link #inside} finds the area of this particular portal. */
    public static boolean isInside(Entity entity, int portalId) {
        Area area = inside(entity);
        return area != null && area.portalId() == portalId;
    }

    /**
     * Whether the box is free of colliding blocks, ignoring the area's own blocks.
     */
    public static boolean fits(BlockGetter level, AABB box, Area area) {
        for (BlockPos pos : BlockPos.betweenClosed(
                BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX - 1.0e-7, box.maxY - 1.0e-7, box.maxZ - 1.0e-7))) {
            // The portal's own blocks are ignored because they have no collision for the user.
            if (area.blocks().contains(pos)) continue;
            if (level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) continue;
            return false;
        }
        return true;
    }

    /**
     * Blocks behind the face, {@code depth} layers deep along the normal, whose nearest point lies
     * within {@code radius} of the portal's axis.
     */
    public static Set<BlockPos> blocksBehind(Vec3 center, Vec3 normal, double radius, int depth) {
        List<BlockPos> blocks = new ArrayList<>();
        // Two axes spanning the portal plane
        Vec3 a = Math.abs(normal.y) > 0.5 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 b = normal.cross(a);
        // One extra step beyond the radius so that tilted planes still reach every block at the
        // rim.
        int reach = (int) Math.ceil(radius) + 1;
        for (int layer = 0; layer < depth; layer++) {
            // Samples mid-layer, half a block deeper per layer behind the face.
            Vec3 plane = center.subtract(normal.scale(layer + 0.5));
            for (int u = -reach; u <= reach; u++) {
                for (int v = -reach; v <= reach; v++) {
                    BlockPos pos = BlockPos.containing(plane.add(a.scale(u)).add(b.scale(v)));
                    // A list is scanned here, so each check costs time linear in the blocks found
                    // so far.
                    if (blocks.contains(pos)) continue;
                    // The block's point nearest to the centre, so a block counts if any part of it
                    // is within the radius.
                    Vec3 nearest = new Vec3(clamp(center.x, pos.getX(), pos.getX() + 1),
                            clamp(center.y, pos.getY(), pos.getY() + 1),
                            clamp(center.z, pos.getZ(), pos.getZ() + 1));
                    Vec3 offset = nearest.subtract(center);
                    Vec3 across = offset.subtract(normal.scale(offset.dot(normal)));
                    if (across.lengthSqr() < radius * radius) blocks.add(pos);
                }
            }
        }
        return Set.copyOf(blocks);
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
