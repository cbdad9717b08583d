/*
 * Produces a destination copy of a block entity's nbt: the copy's own coordinates become the new
 * position, kinetic keys are stripped, then nested compounds and lists are walked for stored
 * positions. A position counts if it is a three-int array or a compound of exactly X, Y and Z
 * ints; one inside the move's sphere around origin is shifted by dest minus origin. Positions
 * within NEAR blocks past the sphere are counted and reported in one log line per block entity,
 * and left unchanged.
 */
package com.stone.createinterdimensional.content.anchor;

import com.mojang.logging.LogUtils;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import org.slf4j.Logger;

/**
 * Rewrites a moved block entity's nbt: positions inside the bubble are shifted by the
 * move's offset from origin to destination.
 */
public final class AnchorNbt {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Keys whose positions are left unshifted. */
    private static final Set<String> KEEP = Set.of("LastKnownPos");
    /** Kinetic state removed from moved block entities. */
    private static final Set<String> KINETIC = Set.of("Speed", "Source", "Network", "Overstressed");

    /** Links within this many blocks past the bubble are counted as left unfixed. */
    private static final int NEAR = 128;

    private AnchorNbt() {
    }

    /** A copy retargeted to the destination; the source's nbt is never touched. */
    public static CompoundTag moveBlockEntity(CompoundTag nbt, AnchorMove move, BlockPos newPos) {
        // Working on a copy leaves the nbt held by the move unchanged.
        CompoundTag copy = nbt.copy();
        copy.putInt("x", newPos.getX());
        copy.putInt("y", newPos.getY());
        copy.putInt("z", newPos.getZ());
        for (String key : KINETIC) {
            copy.remove(key);
        }
        // A one-element array lets every recursive call increment the same counter.
        int[] unfixed = {0};
        shift(copy, move, unfixed, 0);
        if (unfixed[0] > 0) {
            LOGGER.info("Portal Anchor: {} at {} links to {} position(s) outside the bubble; left as they were",
                    copy.getString("id"), newPos, unfixed[0]);
        }
        return copy;
    }

    private static void shift(CompoundTag tag, AnchorMove move, int[] unfixed, int depth) {
        // Nesting deeper than 12 levels below the root is left unshifted, which also bounds the
        // recursion.
        if (depth > 12) {
            return;
        }
        // Iterates a snapshot of the keys, since values are written back into this same tag during
        // the walk.
        for (String key : Set.copyOf(tag.getAllKeys())) {
            // Top-level x, y and z were already set to newPos above and must not be shifted a
            // second time.
            if (KEEP.contains(key) || (key.equals("x") && depth == 0) || (key.equals("y") && depth == 0)
                    || (key.equals("z") && depth == 0)) {
                continue;
            }
            Tag value = tag.get(key);
            // Any three-int array is read as x, y, z; an array of another length is left alone.
            if (value instanceof IntArrayTag ints && ints.size() == 3) {
                int[] a = ints.getAsIntArray();
                BlockPos moved = moved(new BlockPos(a[0], a[1], a[2]), move, unfixed);
                if (moved != null) {
                    tag.put(key, new IntArrayTag(new int[]{moved.getX(), moved.getY(), moved.getZ()}));
                }
            } else if (value instanceof CompoundTag sub) {
                // Only a compound of exactly X, Y and Z ints counts as a position.
                if (sub.size() == 3 && sub.contains("X", Tag.TAG_INT) && sub.contains("Y", Tag.TAG_INT) && sub.contains("Z", Tag.TAG_INT)) {
                    BlockPos moved = moved(new BlockPos(sub.getInt("X"), sub.getInt("Y"), sub.getInt("Z")),
                            move, unfixed);
                    if (moved != null) {
                        sub.putInt("X", moved.getX());
                        sub.putInt("Y", moved.getY());
                        sub.putInt("Z", moved.getZ());
                    }
                } else {
                    shift(sub, move, unfixed, depth + 1);
                }
            } else if (value instanceof ListTag list) {
                // Only compound elements are walked; int arrays or numbers held directly in a list
                // stay as they are.
                for (Tag entry : list) {
                    if (entry instanceof CompoundTag inner) {
                        shift(inner, move, unfixed, depth + 1);
                    }
                }
            }
        }
    }

    @Nullable
    private static BlockPos moved(BlockPos value, AnchorMove move, int[] unfixed) {
        // Example: origin (0, 64, 0), dest (100, 70, 0), radius 8; (3, 66, 2) has d2 = 9 + 4 + 4 =
        // 17, within 64, so it becomes (103, 72, 2).
        double d2 = value.distSqr(move.origin);
        if (d2 <= (double) move.radius * move.radius) {
            return value.offset(move.dest.getX() - move.origin.getX(),
                    move.dest.getY() - move.origin.getY(),
                    move.dest.getZ() - move.origin.getZ());
        }
        // Past the sphere but within radius + NEAR, e.g. 136 for radius 8, the link is only
        // counted; anything farther returns null uncounted.
        if (d2 <= (double) (move.radius + NEAR) * (move.radius + NEAR)) {
            unfixed[0]++;
        }
        return null;
    }
}
