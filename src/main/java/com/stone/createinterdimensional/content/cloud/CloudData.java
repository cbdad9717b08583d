/*
 * Stores the gun cloud for the world as one saved-data object in the overworld's data storage, so
 * every dimension sees the same instance. It holds the set of designations ever claimed and a map
 * from player UUID to PlayerCloud, which carries bookmarks, history and GunRecords keyed by
 * designation. Nested codecs turn this into NBT in save() and back in load(), and load() logs and
 * skips entries that fail to parse. Callers change the public fields directly and must then call
 * setDirty() or changed(), or the changes are not written.
 */
package com.stone.createinterdimensional.content.cloud;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.content.gun.Destination;
import com.stone.createinterdimensional.content.gun.HistoryEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The gun cloud — one world-scoped {@link SavedData} holding each player's bookmarks,
 * history and gun registry, keyed by player UUID, plus every gun designation ever issued
 * ({@link #newDesignation}).
 */
public class CloudData extends SavedData {
    /**
     * get() looks the data up under this name, so existing saves are found only under it.
     */
    private static final String NAME = "create_interdimensional_cloud";

    /** A bookmark as stored in the cloud. */
    public record CloudBookmark(UUID id, String name, Destination destination, long modified, String gun) {
        /**
         * The gun field is optional with an empty default, so bookmarks stored without an origin
         * gun still decode.
         */
        public static final Codec<CloudBookmark> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("id").forGetter(CloudBookmark::id),
                Codec.STRING.fieldOf("name").forGetter(CloudBookmark::name),
                Destination.CODEC.fieldOf("destination").forGetter(CloudBookmark::destination),
                Codec.LONG.fieldOf("modified").forGetter(CloudBookmark::modified),
                // Origin gun designation.
                Codec.STRING.optionalFieldOf("gun", "").forGetter(CloudBookmark::gun)
        ).apply(i, CloudBookmark::new));
    }

    /** One gun's entry in a player's cloud: its designation, last known location and vial contents. */
    public static final class GunRecord {
        /**
         * Only designation is required; every other field falls back to a default, and an absent
         * dimension becomes null.
         */
        public static final Codec<GunRecord> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("designation").forGetter(g -> g.designation),
                Codec.STRING.optionalFieldOf("nickname", "").forGetter(g -> g.nickname),
                Codec.LONG.optionalFieldOf("last_seen", 0L).forGetter(g -> g.lastSeen),
                Level.RESOURCE_KEY_CODEC.optionalFieldOf("dimension").forGetter(g -> Optional.ofNullable(g.dimension)),
                BlockPos.CODEC.optionalFieldOf("pos", BlockPos.ZERO).forGetter(g -> g.pos),
                Codec.STRING.optionalFieldOf("holder", "").forGetter(g -> g.holder),
                Codec.STRING.optionalFieldOf("vial_fluid", "").forGetter(g -> g.vialFluid),
                Codec.INT.optionalFieldOf("vial_amount", 0).forGetter(g -> g.vialAmount),
                Codec.BOOL.optionalFieldOf("disconnected", false).forGetter(g -> g.disconnected),
                Codec.BOOL.optionalFieldOf("pending_condense", false).forGetter(g -> g.pendingCondense),
                Sharing.CODEC.optionalFieldOf("sharing", Sharing.DEFAULT).forGetter(g -> g.sharing)
        ).apply(i, (designation, nickname, lastSeen, dimension, pos, holder, vialFluid, vialAmount, disconnected, pendingCondense, sharing) -> {
            // GunRecord is a mutable class rather than a record, so decoding builds it from the
            // designation and then assigns each field.
            GunRecord g = new GunRecord(designation);
            g.nickname = nickname;
            g.lastSeen = lastSeen;
            g.dimension = dimension.orElse(null);
            g.pos = pos;
            g.holder = holder;
            g.vialFluid = vialFluid;
            g.vialAmount = vialAmount;
            g.disconnected = disconnected;
            g.pendingCondense = pendingCondense;
            g.sharing = sharing;
            return g;
        }));

        /**
         * Also the key under which the record is stored in PlayerCloud.guns.
         */
        public final String designation;
        public String nickname = "";
        /** When the gun was last seen held (millis). */
        public long lastSeen;
        /**
         * Null when the dimension is unknown; the codec then writes no dimension field.
         */
        @Nullable
        public ResourceKey<Level> dimension;
        public BlockPos pos = BlockPos.ZERO;
        public String holder = "";
        /** Last known vial content (fluid name / amount). */
        public String vialFluid = "";
        public int vialAmount;
        /** Set when the owner disconnects this gun from the cloud. */
        public boolean disconnected;
        /** A condense queued while nobody held the gun. */
        public boolean pendingCondense;
        public Sharing sharing = Sharing.DEFAULT;

        public GunRecord(String designation) {
            this.designation = designation;
        }
    }

    /** A player's cloud — bookmarks + history + gun registry. */
    public static final class PlayerCloud {
        /**
         * Guns are saved as a list and rebuilt into the map on decode; a missing version reads as
         * 0.
         */
        public static final Codec<PlayerCloud> CODEC = RecordCodecBuilder.create(i -> i.group(
                CloudBookmark.CODEC.listOf().fieldOf("bookmarks").forGetter(c -> c.bookmarks),
                HistoryEntry.CODEC.listOf().fieldOf("history").forGetter(c -> c.history),
                GunRecord.CODEC.listOf().fieldOf("guns").forGetter(c -> List.copyOf(c.guns.values())),
                Codec.LONG.optionalFieldOf("version", 0L).forGetter(c -> c.version)
        ).apply(i, (bookmarks, history, guns, version) -> {
            PlayerCloud c = new PlayerCloud();
            c.bookmarks.addAll(bookmarks);
            c.history.addAll(history);
            // If two records share a designation, the later one replaces the earlier, and the map
            // keeps the key's first insertion position.
            for (GunRecord g : guns) c.guns.put(g.designation, g);
            c.version = version;
            return c;
        }));

        public final List<CloudBookmark> bookmarks = new ArrayList<>();
        public final List<HistoryEntry> history = new ArrayList<>();
        /**
         * Insertion order is kept, so the encoded list comes out in a stable order.
         */
        public final Map<String, GunRecord> guns = new LinkedHashMap<>();
        /**
         * Incremented by changed() after each mutation of this cloud.
         */
        public long version;
    }

    /** Every designation ever issued — a designation is never reused, even after deletion. */
    private final Set<String> designations = new HashSet<>();
    /** Each player's cloud, by player UUID. */
    private final Map<UUID, PlayerCloud> players = new HashMap<>();

    /**
     * If no data is stored under NAME, computeIfAbsent creates an empty CloudData through the
     * constructor; otherwise it is read through load().
     */
    public static CloudData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(CloudData::new, CloudData::load, null), NAME);
    }

    /**
     * Mints a fresh designation: one uppercase letter, a dash and three digits, with a numeric
     * suffix when the chance roll asks for one or the base is taken. Falls back to a UUID-based
     * name after 1000 attempts; claims the name globally.
     */
    public String newDesignation(RandomSource random, double disambiguationChance) {
        for (int attempt = 0; attempt < 1000; attempt++) {
            // Example: letter index 16 and number 42 give "Q-042"; the format pads to three
            // digits, so there are 26000 distinct bases.
            String base = (char) ('A' + random.nextInt(26))
                    + "-" + String.format("%03d", random.nextInt(1000));
            // A chance of 0 never forces a suffix, and a chance of 1 always does.
            boolean disambiguate = random.nextDouble() < disambiguationChance;
            if (!disambiguate && !designations.contains(base)) return claim(base);
            // A forced suffix starts at a random value from 1 to 9, while a taken base starts at
            // 1. Example: if "Q-042" is taken, "Q-042-1", "Q-042-2" and so on are tried up to 999.
            int first = disambiguate ? 1 + random.nextInt(9) : 1;
            // If every suffix from first up to 999 is taken, the outer loop rolls a fresh base.
            for (int suffix = first; suffix < 1000; suffix++) {
                String candidate = base + "-" + suffix;
                if (!designations.contains(candidate)) return claim(candidate);
            }
        }
        // The fallback is "X-" plus the first eight characters of a random UUID, and it is not
        // checked against the set.
        return claim("X-" + UUID.randomUUID().toString().substring(0, 8));
    }

    /**
     * Adding the name to the set and marking the data dirty saves the reservation, so the name is
     * never handed out again.
     */
    private String claim(String designation) {
        designations.add(designation);
        setDirty();
        return designation;
    }

    /** The player's cloud, created on first use. */
    public PlayerCloud cloud(UUID player) {
        // Creating a new cloud here does not mark the data dirty; it is saved once something else
        // calls setDirty or changed.
        return players.computeIfAbsent(player, id -> new PlayerCloud());
    }

    @Nullable
    public PlayerCloud existing(UUID player) {
        return players.get(player);
    }

    /** Drops a designation from every player's registry. */
    public void forget(String designation) {
        // The designation stays in the designations set, so it is still never reissued; the data
        // is marked dirty only if some record was removed.
        for (var cloud : players.values()) {
            if (cloud.guns.remove(designation) != null) setDirty();
        }
    }

    /** Bumps version + dirty-marks after any mutation. */
    public void changed(PlayerCloud cloud) {
        cloud.version++;
        setDirty();
    }

    /**
     * Designations are saved as a list; a player whose cloud fails to encode is logged and kept in
     * partial form or left out.
     */
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("designations", Codec.STRING.listOf().encodeStart(NbtOps.INSTANCE, List.copyOf(designations)).getOrThrow());
        CompoundTag clouds = new CompoundTag();
        players.forEach((uuid, cloud) -> PlayerCloud.CODEC.encodeStart(NbtOps.INSTANCE, cloud)
                .resultOrPartial(CreateInterdimensional.LOGGER::error).ifPresent(encoded -> clouds.put(uuid.toString(), encoded)));
        tag.put("players", clouds);
        return tag;
    }

    private static CloudData load(CompoundTag tag, HolderLookup.Provider registries) {
        CloudData data = new CloudData();
        // Parse errors are logged, and any partial result the codec still yields is added.
        Codec.STRING.listOf().parse(NbtOps.INSTANCE, tag.get("designations"))
                .resultOrPartial(CreateInterdimensional.LOGGER::error).ifPresent(data.designations::addAll);
        // getCompound returns an empty compound when the key is missing, so no players load in
        // that case.
        CompoundTag players = tag.getCompound("players");
        for (String key : players.getAllKeys()) {
            Tag encoded = players.get(key);
            try {
                // UUID.fromString throws IllegalArgumentException for a key that isn't a UUID,
                // which the catch below relies on.
                UUID id = UUID.fromString(key);
                PlayerCloud.CODEC.parse(NbtOps.INSTANCE, encoded)
                        .resultOrPartial(CreateInterdimensional.LOGGER::error).ifPresent(cloud -> data.players.put(id, cloud));
            } catch (IllegalArgumentException ignored) {
                // Keys that aren't UUIDs are skipped.
            }
        }
        return data;
    }
}
