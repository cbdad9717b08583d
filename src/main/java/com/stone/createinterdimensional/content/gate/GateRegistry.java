/*
 * Maps each gate's dimension and block position to its code, stored in the overworld's saved data
 * so one registry serves every dimension. register adds, replaces or removes a code and marks the
 * data dirty only on a real change; others finds peers by code; save and load round-trip the map
 * through a "Gates" list of Pos/Code entries.
 */
package com.stone.createinterdimensional.content.gate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Codes registered by all gates, keyed by {@link GlobalPos} (so per
 * dimension), persisted in the overworld's saved data so that gates need not
 * be loaded to be found by code.
 */
public class GateRegistry extends SavedData {
    private static final String NAME = "create_interdimensional_gates";

    private final Map<GlobalPos, String> codes = new HashMap<>();

    public static GateRegistry get(MinecraftServer server) {
        // Builds an empty registry on first use, otherwise reads it back through load under NAME.
        return server.overworld().getDataStorage()
                .computeIfAbsent(new Factory<>(GateRegistry::new, GateRegistry::load, null), NAME);
    }

    public void register(ResourceKey<Level> dimension, BlockPos pos, String code) {
        // Immutable key, so a mutable position passed in cannot later change a stored entry.
        GlobalPos key = GlobalPos.of(dimension, pos.immutable());
        // An empty code removes the entry instead of storing it; previous is the old code or null.
        String previous = code.isEmpty() ? codes.remove(key) : codes.put(key, code);

        // A missing entry counts as "", so registering "" where none exists, or "abc" over "abc",
        // leaves the data clean.
        if (!code.equals(previous == null ? "" : previous))
            setDirty();
    }

    public void unregister(ResourceKey<Level> dimension, BlockPos pos) {
        if (codes.remove(GlobalPos.of(dimension, pos)) != null)
            setDirty();
    }

    /** Other gates sharing the code, excluding the gate itself. */
    public List<GlobalPos> others(String code, GlobalPos self) {
        List<GlobalPos> result = new ArrayList<>();
        // An empty code matches nothing, even gates without a code.
        if (code.isEmpty()) return result;
        codes.forEach((pos, c) -> {
            if (c.equals(code) && !pos.equals(self)) result.add(pos);
        });
        return result;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        // Positions that fail to encode are skipped rather than failing the save.
        codes.forEach((pos, code) -> GlobalPos.CODEC.encodeStart(NbtOps.INSTANCE, pos)
                .result().ifPresent(encoded -> {
                    CompoundTag entry = new CompoundTag();
                    entry.put("Pos", encoded);
                    entry.putString("Code", code);
                    list.add(entry);
                }));
        tag.put("Gates", list);
        return tag;
    }

    private static GateRegistry load(CompoundTag tag, HolderLookup.Provider registries) {
        GateRegistry registry = new GateRegistry();
        for (Tag element : tag.getList("Gates", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) element;
            // Entries whose Pos fails to parse are dropped; a missing Code reads as "".
            GlobalPos.CODEC.parse(NbtOps.INSTANCE, entry.get("Pos")).result()
                    .ifPresent(pos -> registry.codes.put(pos, entry.getString("Code")));
        }
        return registry;
    }
}
