package com.stone.createinterdimensional.content.portal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Works out where a portal mouth should appear and where a traveller should land, from looking
 * at the world.
 *
 * <p>None of this touches a block.</p>
 */
public final class PortalPlacement {

    /**
     * Reach of the look ray, in blocks, shared by findEntry and aimsAtFloor.
     */
    private static final double REACH = 30.0;
    private static final double AIR_DISTANCE = 3.0;
    private static final int MAX_DROP = 6;
    private static final double SURFACE_GAP = 0.001;

    private PortalPlacement() {
    }

    /** Where a portal mouth would go, and which way. */
    public record Spot(Vec3 center, PortalEntity.Orientation orientation, Direction facing) {
        /** An upright spot one block above {@code bottom}. */
        public static Spot upright(final Vec3 bottom, final Direction facing) {
            // The centre sits one block up, so a two-high mouth spans bottom to bottom+2.
            return new Spot(bottom.add(0.0, 1.0, 0.0), PortalEntity.Orientation.FREE, facing);
        }
    }

    /**
     * Entering a portal: flush against whatever the player is looking at within reach, or
     * failing that one standing on the ground a short way ahead of them.
     */
    public static Optional<Spot> findEntry(final ServerPlayer player, final Direction facing) {
        final Level level = player.level();
        final Vec3 eye = player.getEyePosition();
        final Vec3 look = player.getLookAngle();
        final BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(look.scale(REACH)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (hit.getType() == HitResult.Type.BLOCK) {
            return flush(level, hit, facing);
        }
        // Nothing was hit, so the free portal is placed three blocks along the look and faces back
        // toward the player.
        return freeStanding(player, BlockPos.containing(eye.add(look.scale(AIR_DISTANCE))), facing.getOpposite());
    }

    /**
     * Flush against the face the player hit, using that face's own normal for the orientation.
     */
    private static Optional<Spot> flush(final Level level, final BlockHitResult hit, final Direction playerFacing) {
        final Direction face = hit.getDirection();
        // A horizontal face gives WALL, UP gives FLOOR and DOWN gives CEILING.
        final PortalEntity.Orientation orientation = face.getAxis().isHorizontal()
                ? PortalEntity.Orientation.WALL
                : (face == Direction.UP ? PortalEntity.Orientation.FLOOR : PortalEntity.Orientation.CEILING);
        // On a wall the disc faces the same way as the wall, whatever direction the player stands at.
        final Direction facing = orientation == PortalEntity.Orientation.WALL ? face : playerFacing;

        // Snapped to half blocks along the face, and pushed just off the face along its normal.
        final double offset = 0.051F;
        // Two axes snap to the half block and the normal axis keeps the exact hit, pushed out by
        // offset. For example a hit x of 3.3 snaps to 3.5.
        double x = snap(hit.getLocation().x), y = snap(hit.getLocation().y), z = snap(hit.getLocation().z);
        switch (face.getAxis()) {
            case X -> x = hit.getLocation().x + face.getStepX() * offset;
            case Y -> y = hit.getLocation().y + face.getStepY() * offset;
            case Z -> z = hit.getLocation().z + face.getStepZ() * offset;
        }
        final Vec3 center = new Vec3(x, y, z);

        // The 2x2 area on the face, one block deep in front of it, has to be clear.
        final Vec3 normal = new Vec3(face.getStepX(), face.getStepY(), face.getStepZ());
        // The room box starts on the face itself, spans ±1 on the two in-plane axes and reaches
        // one block out. The deflate keeps touching neighbours out of the test.
        final Vec3 surface = center.subtract(normal.scale(offset));
        final Vec3 half = new Vec3(face.getAxis() == Direction.Axis.X ? 0.0 : 1.0,
                face.getAxis() == Direction.Axis.Y ? 0.0 : 1.0,
                face.getAxis() == Direction.Axis.Z ? 0.0 : 1.0);
        final AABB room = new AABB(
                surface.subtract(half), surface.add(half)).expandTowards(normal).deflate(1.0e-4);
        if (!isClear(level, room)) {
            return Optional.empty();
        }
        return Optional.of(new Spot(center, orientation, facing));
    }

    /** Rounded to the half-block a portal centre sits on. */
    private static double snap(final double v) {
        return Math.round(v * 2.0) / 2.0;
    }

    private static boolean isClear(final Level level, final AABB box) {
        // These are block coordinates of the box corners, so a 2x2x1 box checks every block it
        // covers.
        for (final BlockPos pos : BlockPos.betweenClosed(
                BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            if (!isClear(level, pos)) {
                return false;
            }
        }
        return true;
    }

    /** Standing on open ground at the player's end of the ray. */
    private static Optional<Spot> freeStanding(final ServerPlayer player, final BlockPos start, final Direction facing) {
        final Level level = player.level();
        final BlockPos pos = settle(level, start);
        if (pos == null) {
            return Optional.empty();
        }
        // Side 1 tries clockwise of facing first. The back is not needed here because the player
        // walks in from the front.
        Optional<Vec3> bottom = fit(level, pos, facing, false, 1);
        if (bottom.isPresent() && overlapsPlayer(player, bottom.get(), facing)) {
            // If the portal would enclose the player, it tries one block further away, toward the
            // player's facing, once and then gives up.
            final BlockPos further = settle(level, pos.relative(facing.getOpposite()));
            bottom = further == null ? Optional.empty() : fit(level, further, facing, false, 1);
            if (bottom.isPresent() && overlapsPlayer(player, bottom.get(), facing)) {
                return Optional.empty();
            }
        }
        return bottom.map(b -> Spot.upright(b, facing));
    }

    /**
     * Where to put an upright portal so that it is standing on real ground near {@code target},
     * trying the nearest offsets within {@code radius} first. {@code facing} is kept as given.
     */
    public static Optional<Spot> findLanding(final ServerLevel level, final BlockPos target,
                                             final Direction facing, final int radius) {
        for (final BlockPos offset : offsets(radius)) {
            // Landings need the back clear too, because a traveller may step out either way.
            final Optional<Vec3> bottom = fit(level, target.offset(offset), facing, true, 1);
            if (bottom.isPresent()) {
                return Optional.of(Spot.upright(bottom.get(), facing));
            }
        }
        return Optional.empty();
    }

    /**
     * A ceiling portal above {@code target}: hugging the underside of the first solid block
     * within {@code searchHeight}, or hanging in free air {@code freeHeight} above the target
     * when the column stays open.
     *
     * <p>Empty when the column is blocked right above the target, by a hazard, by a solid
     * block beyond {@code searchHeight}, or by the edge of the world.</p>
     */
    public static Optional<Spot> ceilingExit(final Level level, final BlockPos target,
                                             final Direction facing, final int searchHeight, final int freeHeight) {
        final double x = target.getX() + 0.5;
        final double z = target.getZ() + 0.5;
        // Scans as high as the larger limit, so the column must stay open all the way to
        // freeHeight.
        for (int up = 1; up <= Math.max(searchHeight, freeHeight); up++) {
            final BlockPos pos = target.above(up);
            if (!level.isInWorldBounds(pos)) {
                return Optional.empty();
            }
            if (isClear(level, pos)) {
                continue;
            }
            final BlockState state = level.getBlockState(pos);
            final VoxelShape shape = state.getCollisionShape(level, pos);
            // The block directly above the target (up 1) that is not clear fails at once. So does
            // any non-clear block without collision, such as lava or fire.
            if (up >= 2 && !shape.isEmpty()) {
                if (up > searchHeight) {
                    return Optional.empty();
                }
                final double underside = pos.getY() + shape.min(Direction.Axis.Y);
                // Just below the underside, clear of the solid.
                return Optional.of(new Spot(new Vec3(x, underside - SURFACE_GAP - 0.05F, z),
                        PortalEntity.Orientation.CEILING, facing));
            }
            return Optional.empty();
        }
        return Optional.of(new Spot(new Vec3(x, target.getY() + freeHeight, z),
                PortalEntity.Orientation.CEILING, facing));
    }

    /**
     * Whether anything catchable sits below {@code from} within {@code depth} blocks: a
     * block with collision, or water to splash into.
     */
    public static boolean safeBelow(final Level level, final Vec3 from, final int depth) {
        // Starting just under from.y means a start exactly on a block top checks the block below
        // it first.
        final int top = Mth.floor(from.y - 1.0e-4);
        // The loop runs through the block whose top is depth below from. For example from.y 64.0
        // with depth 3 checks y 63 down to 61.
        for (int y = top; y + 1 >= from.y - depth - 1.0e-6; y--) {
            final BlockPos pos = BlockPos.containing(from.x, y, from.z);
            if (!level.isInWorldBounds(pos)) {
                return false;
            }
            final BlockState state = level.getBlockState(pos);
            // Lava is not a catch: it would kill the traveller just the same.
            if (state.getFluidState().is(FluidTags.LAVA)) {
                return false;
            }
            if (state.getFluidState().is(FluidTags.WATER)) {
                return true;
            }
            if (!state.getCollisionShape(level, pos).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Whether the player is looking at the top face of a block within reach. */
    public static boolean aimsAtFloor(final Player player) {
        final Vec3 eye = player.getEyePosition();
        final BlockHitResult hit = player.level().clip(new ClipContext(eye, eye.add(player.getLookAngle().scale(REACH)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return hit.getType() == HitResult.Type.BLOCK && hit.getDirection() == Direction.UP;
    }

    /**
     * The bottom centre of a two-wide footprint anchored at {@code pos}, trying the column on
     * {@code preferredSide} first and then the other side, or empty if neither fits.
     */
    public static Optional<Vec3> fit(final Level level, final BlockPos pos, final Direction facing,
                                     final boolean needBack, final int preferredSide) {
        final Direction lateral = facing.getClockWise();
        // Tries preferredSide, then the mirror side. A preferredSide of 0 would test the same
        // column twice.
        for (final int side : new int[]{preferredSide, -preferredSide}) {
            final BlockPos other = pos.relative(lateral, side);
            if (columnFits(level, pos, facing, needBack) && columnFits(level, other, facing, needBack)) {
                final Vec3 bottom = Vec3.atBottomCenterOf(pos);
                // Shifts half a block toward the partner column, so the bottom centre sits between
                // the two columns.
                return Optional.of(bottom.add(Vec3.atLowerCornerOf(lateral.getNormal()).scale(0.5 * side)));
            }
        }
        return Optional.empty();
    }

    /** One column: standable itself, passable in front, and passable behind when {@code needBack}. */
    private static boolean columnFits(final Level level, final BlockPos pos, final Direction facing, final boolean needBack) {
        return isStandable(level, pos)
                && isPassable(level, pos.relative(facing))
                && (!needBack || isPassable(level, pos.relative(facing.getOpposite())));
    }

    /** The first standable spot at or below {@code start}, settling at most {@link #MAX_DROP} blocks. */
    private static BlockPos settle(final Level level, final BlockPos start) {
        BlockPos pos = start;
        // Checks start and up to MAX_DROP blocks below it: seven positions in all.
        for (int i = 0; i <= MAX_DROP; i++) {
            // Hitting a solid or hazard before finding ground means the ray ended inside
            // something, so it fails rather than climbing.
            if (!isPassable(level, pos)) {
                return null;
            }
            if (hasGround(level, pos)) {
                return pos;
            }
            pos = pos.below();
        }
        return null;
    }

    /** True when the portal's two-wide, two-high, one-deep volume would contain any part of the player. */
    private static boolean overlapsPlayer(final ServerPlayer player, final Vec3 portal, final Direction facing) {
        final boolean alongX = facing.getAxis() == Direction.Axis.X;
        // The volume is thin along the facing axis (half 0.5) and two wide across it (half 1.0).
        final double halfX = alongX ? 0.5 : 1.0;
        final double halfZ = alongX ? 1.0 : 0.5;
        return player.getBoundingBox().intersects(new AABB(
                portal.x - halfX, portal.y, portal.z - halfZ, portal.x + halfX, portal.y + 2.0, portal.z + halfZ));
    }

    public static boolean isStandable(final Level level, final BlockPos pos) {
        return isPassable(level, pos) && hasGround(level, pos);
    }

    /** Both blocks a body occupies are empty and free of hazards. */
    public static boolean isPassable(final Level level, final BlockPos feet) {
        // Both the feet block and the head block must lie in the world.
        if (!level.isInWorldBounds(feet) || !level.isInWorldBounds(feet.above())) {
            return false;
        }
        return isClear(level, feet) && isClear(level, feet.above());
    }

    private static boolean isClear(final Level level, final BlockPos pos) {
        final BlockState state = level.getBlockState(pos);
        // Any collision fails. Fluid counts as clear, except lava.
        return state.getCollisionShape(level, pos).isEmpty()
                && !state.getFluidState().is(FluidTags.LAVA)
                && !state.is(BlockTags.FIRE);
    }

    public static boolean hasGround(final Level level, final BlockPos pos) {
        final BlockPos below = pos.below();
        final BlockState state = level.getBlockState(below);
        // Ground needs a sturdy top face, and fire or lava in the block below rules it out.
        return state.isFaceSturdy(level, below, Direction.UP)
                && !state.is(BlockTags.FIRE)
                && !state.getFluidState().is(FluidTags.LAVA);
    }

    /** Cube offsets ordered by distance, flattest first among equals so landings stay close in Y. */
    private static List<BlockPos> offsets(final int radius) {
        final List<BlockPos> list = new ArrayList<>();
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    list.add(new BlockPos(x, y, z));
                }
            }
        }
        // Sorted by squared distance. For example (1,0,1) and (0,1,1) both score 2, and (1,0,1)
        // comes first because its Y is 0.
        list.sort(Comparator.<BlockPos>comparingInt(p -> p.getX() * p.getX() + p.getY() * p.getY() + p.getZ() * p.getZ())
                .thenComparingInt(p -> Math.abs(p.getY())));
        return list;
    }
}
