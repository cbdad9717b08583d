package com.stone.createinterdimensional.content.veil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

/**
 * Veil logic.
 *
 * <p>Per dimension we keep every active Sub-Ether Veil. Each active block
 * refreshes its entry every tick and removes it once it stops. The saved copy
 * is only marked dirty when a veil is added, removed or its radius, owner or
 * trust list changes — never from a plain refresh.
 *
 * <p>A veil hides a player inside its radius unless the player is its owner or
 * on its trust list; a player with the visitor flag is always hidden.
 */
public final class VeilRegistry {

    private static final String NAME = "create_interdimensional_veils";

    /** One selective veil: who projects it, the radius, who it trusts. */
    public record Veil(BlockPos pos, int radius, @Nullable UUID owner,
                       Set<String> trusted, long refreshed) {

        /** Is this point within the veil's horizontal radius? (allocation-free) */
        public boolean contains(Vec3 point) {
            // Vertical distance is ignored, so the veil is a cylinder of unlimited height; the
            // boundary is inclusive.
            return horizontalSqr(this.pos, point) <= (double) this.radius * this.radius;
        }

        /**
         * Does this veil hide THIS player? Always for a visitor; otherwise yes
         * unless the player is the owner (by UUID) or trusted (by name).
         */
        public boolean veils(Player player) {
            // Visitors are hidden even from their own veils.
            if (Veiling.isVisitor(player)) return true;
            // Owner is matched by UUID but trust by lower-cased name, so a renamed player loses
            // trust.
            return !player.getUUID().equals(this.owner)
                    && !this.trusted.contains(player.getGameProfile().getName().toLowerCase());
        }

        boolean sameAs(Veil o) {
            // Refresh time and position are left out, so a refresh with only a new time does not
            // count as a change.
            return radius == o.radius && Objects.equals(owner, o.owner) && trusted.equals(o.trusted);
        }
    }

    /** Horizontal (X/Z) squared distance from the veil's block centre to a point. */
    static double horizontalSqr(BlockPos pos, Vec3 point) {
        // Measured from the block centre, hence the 0.5 offsets.
        double dx = pos.getX() + 0.5 - point.x;
        double dz = pos.getZ() + 0.5 - point.z;
        return dx * dx + dz * dz;
    }

    /**
     * Keyed by dimension, then by block position, so one veil per block.
     */
    private static final Map<ResourceKey<Level>, Map<BlockPos, Veil>> VEILS = new HashMap<>();
    @Nullable private static Data data;

    private VeilRegistry() {}

    /** Reload the working set from the overworld save data on server start. */
    public static void load(MinecraftServer server) {
        VEILS.clear();
        // All dimensions share one save stored in the overworld; loading it refills VEILS as a
        // side effect.
        data = server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(Data::new, Data::load, null), NAME);
    }

    private static void changed() {
        if (data != null) data.setDirty();
    }

    /** Record / refresh an active veil; persists only on a real state change. */
    public static void refresh(ResourceKey<Level> dim, Veil veil) {
        Map<BlockPos, Veil> m = VEILS.computeIfAbsent(dim, k -> new HashMap<>());
        Veil old = m.get(veil.pos());
        // An unchanged refresh also keeps the old entry and its older refresh time.
        if (old != null && old.sameAs(veil)) return; // unchanged refresh — don't persist
        m.put(veil.pos(), veil);
        changed();
    }

    /** Drop a removed/unpowered veil. */
    public static void remove(ResourceKey<Level> dim, BlockPos pos) {
        Map<BlockPos, Veil> m = VEILS.get(dim);
        if (m != null && m.remove(pos) != null) changed();
    }

    /** The active veils in {@code dim}. */
    public static List<Veil> active(ResourceKey<Level> dim, long gameTime) {
        Map<BlockPos, Veil> m = VEILS.get(dim);
        // A snapshot copy, so callers may iterate while ticks modify the map; the time argument is
        // not used.
        return m == null ? List.of() : new ArrayList<>(m.values());
    }

    /** A veil currently veiling {@code player}, or null if seen. */
    @Nullable
    public static Veil veiling(Player player, long gameTime) {
        for (Veil v : active(player.level().dimension(), gameTime)) {
            if (v.contains(player.position()) && v.veils(player)) return v;
        }
        return null;
    }

    /**
     * Is {@code player} within {@code margin} blocks of the radius of any
     * active veil that hides them?
     */
    public static boolean near(Player player, double margin, long gameTime) {
        for (Veil v : active(player.level().dimension(), gameTime)) {
            double reach = v.radius() + margin;
            // The margin widens the radius before squaring: radius 16 with margin 2 tests within
            // 18 blocks.
            if (v.veils(player) && horizontalSqr(v.pos(), player.position()) <= reach * reach) return true;
        }
        return false;
    }

    /** Does any active veil that hides {@code player} cover point {@code p}, widened by {@code margin}? */
    public static boolean covers(Player player, ResourceKey<Level> dim, Vec3 p, double margin) {
        for (Veil v : active(dim, 0)) {
            double reach = v.radius() + margin;
            if (v.veils(player) && horizontalSqr(v.pos(), p) <= reach * reach) return true;
        }
        return false;
    }

    /** Is {@code player} hidden at world point {@code p} by any active veil? */
    public static boolean hides(Player player, ResourceKey<Level> dim, Vec3 p, long now) {
        for (Veil v : active(dim, now)) if (v.contains(p) && v.veils(player)) return true;
        return false;
    }

    /** Drop veils whose block entity is GONE — but not ones whose chunk is merely unloaded. */
    public static void validate(MinecraftServer server) {
        VEILS.forEach((dim, m) -> {
            ServerLevel level = server.getLevel(dim);
            if (level == null) return; // dimension not loaded
            // Positions in unloaded chunks are kept because the block entity cannot be checked
            // there.
            if (m.keySet().removeIf(pos -> level.isLoaded(pos)
                    && !(level.getBlockEntity(pos) instanceof SubEtherVeilBlockEntity))) changed();
        });
    }

    public static void clear() {
        // Dropping the data reference stops later changes from marking a save dirty.
        VEILS.clear();
        data = null;
    }

    /** The persistent store of the registered veils. */
    private static final class Data extends SavedData {

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            // Writes the live static map, not a copy held by this object.
            VEILS.forEach((dim, map) -> map.values().forEach(v -> {
                CompoundTag e = new CompoundTag();
                e.putString("Dimension", dim.location().toString());
                e.put("Pos", NbtUtils.writeBlockPos(v.pos()));
                e.putInt("Radius", v.radius());
                if (v.owner() != null) e.putUUID("Owner", v.owner());
                ListTag names = new ListTag();
                v.trusted().forEach(n -> names.add(StringTag.valueOf(n)));
                e.put("Trusted", names);
                list.add(e);
            }));
            tag.put("Veils", list);
            return tag;
        }

        private static Data load(CompoundTag tag, HolderLookup.Provider registries) {
            VEILS.clear();
            for (Tag t : tag.getList("Veils", Tag.TAG_COMPOUND)) {
                // Entries with an unparsable dimension or position are skipped silently.
                CompoundTag e = (CompoundTag) t;
                ResourceLocation dimId = ResourceLocation.tryParse(e.getString("Dimension"));
                Optional<BlockPos> pos = NbtUtils.readBlockPos(e, "Pos");
                if (dimId == null || pos.isEmpty()) continue;
                Set<String> names = new HashSet<>();
                e.getList("Trusted", Tag.TAG_STRING).forEach(n -> names.add(n.getAsString()));
                Veil v = new Veil(pos.get(), e.getInt("Radius"),
                        e.hasUUID("Owner") ? e.getUUID("Owner") : null,
                        Set.copyOf(names), 0L);
                VEILS.computeIfAbsent(ResourceKey.create(Registries.DIMENSION, dimId),
                        k -> new HashMap<>()).put(v.pos(), v);
            }
            return new Data();
        }
    }
}
