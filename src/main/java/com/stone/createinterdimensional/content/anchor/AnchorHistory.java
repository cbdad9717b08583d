package com.stone.createinterdimensional.content.anchor;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * A bounded, newest-first list of built anchors, stored as NBT. Dimensions are stored by key.
 */
public final class AnchorHistory {

    /**
     * One remembered anchor.
     *
     * @param originDim  the dimension the anchor was built in
     * @param origin     where it stood
     * @param landingDim the dimension the contents landed in
     * @param landing    where the contents came to rest
     * @param radius     the radius it was built at
     * @param fluid      the fluid it was built with
     * @param gameTime   in-game tick of the commit
     * @param realTime   wall-clock time of the commit
     * @param player     who built it, or {@code null}
     * @param playerName who built it, by name
     */
    public record Entry(
            ResourceKey<Level> originDim,
            BlockPos origin,
            ResourceKey<Level> landingDim,
            BlockPos landing,
            int radius,
            String fluid,
            long gameTime,
            long realTime,
            @Nullable UUID player,
            String playerName) {

        /** Saves this entry. */
        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            // Dimensions are saved as their id strings and rebuilt as keys on load.
            tag.putString("OriginDim", originDim.location().toString());
            // Positions are packed into one long and read back with BlockPos.of.
            tag.putLong("Origin", origin.asLong());
            tag.putString("LandingDim", landingDim.location().toString());
            tag.putLong("Landing", landing.asLong());
            tag.putInt("Radius", radius);
            tag.putString("Fluid", fluid);
            tag.putLong("GameTime", gameTime);
            tag.putLong("RealTime", realTime);
            if (player != null) {
                // The UUID is omitted when there is no player, and load reads its absence back as
                // null.
                tag.putUUID("Player", player);
            }
            tag.putString("PlayerName", playerName);
            return tag;
        }

        /** Loads an entry, or {@code null} when a dimension id does not parse. */
        @Nullable
        static Entry load(CompoundTag tag) {
            ResourceLocation originDim = ResourceLocation.tryParse(tag.getString("OriginDim"));
            ResourceLocation landingDim = ResourceLocation.tryParse(tag.getString("LandingDim"));
            // An entry with an unparsable dimension id is dropped rather than stored under a
            // guessed key.
            if (originDim == null || landingDim == null) {
                return null;
            }
            return new Entry(
                    ResourceKey.create(Registries.DIMENSION, originDim),
                    BlockPos.of(tag.getLong("Origin")),
                    ResourceKey.create(Registries.DIMENSION, landingDim),
                    BlockPos.of(tag.getLong("Landing")),
                    tag.getInt("Radius"),
                    tag.getString("Fluid"),
                    tag.getLong("GameTime"),
                    tag.getLong("RealTime"),
                    tag.hasUUID("Player") ? tag.getUUID("Player") : null,
                    tag.getString("PlayerName"));
        }
    }

    private AnchorHistory() {
    }

    /** Serialises {@code entries} in order. */
    public static ListTag save(List<Entry> entries) {
        ListTag list = new ListTag();
        for (Entry e : entries) {
            list.add(e.save());
        }
        return list;
    }

    /** Loads {@code list}, dropping any entry that does not parse. */
    public static List<Entry> load(ListTag list) {
        List<Entry> entries = new ArrayList<>();
        for (Tag t : list) {
            // Every element is cast to a compound; read() only passes lists of compounds.
            Entry e = Entry.load((CompoundTag) t);
            if (e != null) {
                entries.add(e);
            }
        }
        return entries;
    }

    /**
     * Records {@code entry} as the newest, first in the list, and drops anything beyond
     * {@code max} (at least one is kept).
     */
    public static List<Entry> add(List<Entry> entries, Entry entry, int max) {
        List<Entry> next = new ArrayList<>(entries.size() + 1);
        next.add(entry);
        next.addAll(entries);
        // Max is floored at 1, so the new entry always survives even for a zero or negative cap.
        while (next.size() > Math.max(1, max)) {
            next.remove(next.size() - 1);
        }
        // The returned list is unmodifiable.
        return List.copyOf(next);
    }

    /** Reads the list stored under {@code key}, or an empty list when there is none. */
    public static List<Entry> read(CompoundTag tag, String key) {
        // A missing key or a key of another type yields an empty list.
        return tag.contains(key, Tag.TAG_LIST) ? List.copyOf(load(tag.getList(key, Tag.TAG_COMPOUND))) : List.of();
    }

}
