/*
 * Immutable snapshot of an anchor controller's check: whether it is assembled, the issues found,
 * tank counts and fluid amounts, the interior fluid as a PortalFluid ordinal, and the nav position
 * when present. save and load round-trip it through a compound, filling absent keys with defaults.
 */
package com.stone.createinterdimensional.content.anchor;

import com.stone.createinterdimensional.content.PortalFluid;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.phys.Vec3;

/**
 * The controller's self-description: whether the anchor is assembled, and the issues
 * that keep it from opening.
 */
public record AnchorStatus(
        boolean assembled,
        List<Issue> issues,
        int tankBlocks,
        int tankGroups,
        int capacity,
        int stored,
        int fluid,
        @Nullable BlockPos nav
) {
    /** {@link #fluid} value meaning no interior fluid is present. */
    public static final int NO_FLUID = -1;

    /**
     * Saved by name, so load matches on the constant names.
     */
    public enum Issue {
        NO_TANKS,
        NO_NAV,
        MULTIPLE_NAV,
        MIXED_FLUIDS
    }

    /**
     * Default for a controller that has found nothing: not assembled, both NO_TANKS and NO_NAV
     * raised, all counts zero, no fluid and no nav.
     */
    public static final AnchorStatus EMPTY = new AnchorStatus(
            false, List.of(Issue.NO_TANKS, Issue.NO_NAV), 0, 0, 0, 0, NO_FLUID, null);

    public boolean has(Issue issue) {
        return issues.contains(issue);
    }

    @Nullable
    public PortalFluid portalFluid() {
        // fluid is read as an ordinal: with NO_FLUID (-1) or any index at or past the number of
        // constants the result is null, otherwise the constant at that index.
        return fluid >= 0 && fluid < PortalFluid.values().length ? PortalFluid.values()[fluid] : null;
    }

    @Nullable
    public Vec3 navCentre() {
        return nav == null ? null : nav.getCenter();
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Assembled", assembled);
        ListTag list = new ListTag();
        for (Issue issue : issues) {
            list.add(StringTag.valueOf(issue.name()));
        }
        tag.put("Issues", list);
        tag.putInt("TankBlocks", tankBlocks);
        tag.putInt("TankGroups", tankGroups);
        tag.putInt("Capacity", capacity);
        tag.putInt("Stored", stored);
        tag.putInt("Fluid", fluid);
        // Nav is written only when present; load reads its absence back as null.
        if (nav != null) {
            tag.put("Nav", NbtUtils.writeBlockPos(nav));
        }
        return tag;
    }

    public static AnchorStatus load(CompoundTag tag) {
        List<Issue> issues = new ArrayList<>();
        // Unknown issue names are dropped rather than failing the load.
        for (Tag t : tag.getList("Issues", Tag.TAG_STRING)) {
            try {
                issues.add(Issue.valueOf(t.getAsString()));
            } catch (IllegalArgumentException ignored) {
            }
        }
        // A missing Fluid key becomes NO_FLUID rather than getInt's 0, which portalFluid would
        // read as the first constant.
        return new AnchorStatus(
                tag.getBoolean("Assembled"),
                List.copyOf(issues),
                tag.getInt("TankBlocks"),
                tag.getInt("TankGroups"),
                tag.getInt("Capacity"),
                tag.getInt("Stored"),
                tag.contains("Fluid") ? tag.getInt("Fluid") : NO_FLUID,
                NbtUtils.readBlockPos(tag, "Nav").orElse(null));
    }
}
