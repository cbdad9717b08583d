/*
 * Holds everything one relocation needs between ticks and across saves: fixed endpoints and size,
 * a progress cursor, and the captured blocks, block entities, entities and players. Blocks are
 * kept as parallel arrays: each entry's packed offset is added to origin to read the block and to
 * dest to place it, and its state index points into a shared palette. save writes every field into
 * one compound, and load rebuilds the move from it, returning null rather than a half-built move
 * when the data is inconsistent or cannot be parsed.
 */
package com.stone.createinterdimensional.content.anchor;

import com.stone.createinterdimensional.content.PortalFluid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One in-flight relocation of an anchor's blocks, block entities, entities and players
 * from the origin to the destination.
 */
public final class AnchorMove {
    /** Packs an offset, each axis in [-512, 511], into 10 bits per axis. */
    static int pack(int dx, int dy, int dz) {
        // Adding 512 maps each axis from [-512, 511] onto [0, 1023], exactly 10 bits, so the three
        // fields never overlap and bits 30 and 31 stay clear. Example: pack(-1, 0, 3) is (511 <<
        // 20) | (512 << 10) | 515.
        return ((dx + 512) << 20) | ((dy + 512) << 10) | (dz + 512);
    }

    static int dx(int packed) {
        // Undoes pack for the top field: for pack(-1, 0, 3), shifting right by 20 and masking with
        // 0x3FF gives 511, and subtracting 512 returns -1.
        return ((packed >> 20) & 0x3FF) - 512;
    }

    static int dy(int packed) {
        // Middle 10 bits: for pack(-1, 0, 3) this reads 512 and returns 0.
        return ((packed >> 10) & 0x3FF) - 512;
    }

    static int dz(int packed) {
        // Low 10 bits need no shift: for pack(-1, 0, 3) this reads 515 and returns 3.
        return (packed & 0x3FF) - 512;
    }

    final UUID id;
    final UUID owner;
    final ResourceKey<Level> originDim;
    final ResourceKey<Level> destDim;
    /**
     * origin and dest are the base points every packed offset is added to; applying the same
     * offset at both keeps the structure's shape unchanged.
     */
    final BlockPos origin;
    final BlockPos dest;
    final BlockPos controller;
    final int radius;
    final PortalFluid fluid;

    public enum Stage {
        SCANNED,
        PLACING,
        POPPING
    }

    /**
     * A new move starts in SCANNED; the stage is saved and loaded by its constant name.
     */
    Stage stage = Stage.SCANNED;
    int placeIndex;
    /** Ticks spent in the current stage. */
    int stageTicks;
    boolean entitiesPlaced;

    /**
     * An index into offsets; load keeps it at most offsets.length and sets it to that length when
     * the tag has no SkirtStart.
     */
    int skirtStart;

    /**
     * Each distinct state is stored once and referred to by index from states, so every value in
     * states must be a valid palette index.
     */
    final List<BlockState> palette = new ArrayList<>();
    /** Packed offsets from origin/dest, parallel to states. */
    int[] offsets = new int[0];
    /** Index into palette for each offset. */
    int[] states = new int[0];
    /** Block-entity nbt by structure index. */
    final Map<Integer, CompoundTag> blockEntities = new HashMap<>();
    final List<EntityRecord> entities = new ArrayList<>();
    final List<PlayerRecord> players = new ArrayList<>();

    AnchorMove(UUID id, UUID owner, ResourceKey<Level> originDim, BlockPos origin,
               ResourceKey<Level> destDim, BlockPos dest, BlockPos controller, int radius,
               PortalFluid fluid) {
        this.id = id;
        this.owner = owner;
        this.originDim = originDim;
        this.origin = origin;
        this.destDim = destDim;
        this.dest = dest;
        this.controller = controller;
        this.radius = radius;
        this.fluid = fluid;
    }

    public UUID id() {
        return id;
    }

    /**
     * Counts block entries, one per packed offset; entities and players are not part of it.
     */
    public int size() {
        return offsets.length;
    }

    BlockPos originPos(int i) {
        int packed = offsets[i];
        return origin.offset(dx(packed), dy(packed), dz(packed));
    }

    /**
     * Same packed offset as originPos, applied to dest, so entry i lands at the same relative spot
     * it was read from.
     */
    BlockPos destPos(int i) {
        int packed = offsets[i];
        return dest.offset(dx(packed), dy(packed), dz(packed));
    }

    /**
     * Two lookups: states[i] gives the palette slot, the palette gives the BlockState.
     */
    BlockState state(int i) {
        return palette.get(states[i]);
    }

    /**
     * Dimensions are written as id strings and fluid and stage as enum names, all parsed back by
     * load; Offsets and States are written as whole int arrays so index i stays paired in both.
     */
    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Id", id);
        tag.putUUID("Owner", owner);
        tag.putString("OriginDim", originDim.location().toString());
        tag.put("Origin", NbtUtils.writeBlockPos(origin));
        tag.putString("DestDim", destDim.location().toString());
        tag.put("Dest", NbtUtils.writeBlockPos(dest));
        tag.put("Controller", NbtUtils.writeBlockPos(controller));
        tag.putInt("Radius", radius);
        tag.putString("Fluid", fluid.name());
        tag.putString("Stage", stage.name());
        tag.putInt("PlaceIndex", placeIndex);
        tag.putInt("StageTicks", stageTicks);
        tag.putBoolean("EntitiesPlaced", entitiesPlaced);

        ListTag pal = new ListTag();
        for (BlockState s : palette) {
            pal.add(NbtUtils.writeBlockState(s));
        }
        tag.put("Palette", pal);
        tag.putIntArray("Offsets", offsets);
        tag.putIntArray("States", states);
        tag.putInt("SkirtStart", skirtStart);

        ListTag bes = new ListTag();
        // Written as Index/Nbt pairs because the map key is an integer structure index, which a
        // compound key cannot hold directly.
        blockEntities.forEach((i, nbt) -> {
            CompoundTag entry = new CompoundTag();
            entry.putInt("Index", i);
            entry.put("Nbt", nbt);
            bes.add(entry);
        });
        tag.put("BlockEntities", bes);

        ListTag ents = new ListTag();
        for (EntityRecord r : entities) {
            CompoundTag e = new CompoundTag();
            e.put("Nbt", r.nbt());
            e.putDouble("DX", r.dx());
            e.putDouble("DY", r.dy());
            e.putDouble("DZ", r.dz());
            ents.add(e);
        }
        tag.put("Entities", ents);

        ListTag ps = new ListTag();
        for (PlayerRecord r : players) {
            CompoundTag e = new CompoundTag();
            e.putUUID("Player", r.player());
            e.putDouble("DX", r.dx());
            e.putDouble("DY", r.dy());
            e.putDouble("DZ", r.dz());
            e.putFloat("Yaw", r.yaw());
            e.putFloat("Pitch", r.pitch());
            // Vehicle is written only for a seated player; load checks for it with hasUUID and
            // otherwise sets null.
            if (r.vehicle() != null) {
                e.putUUID("Vehicle", r.vehicle());
            }
            ps.add(e);
        }
        tag.put("Players", ps);
        return tag;
    }

    @Nullable
    static AnchorMove load(CompoundTag tag, HolderGetter<Block> blocks) {
        // Any RuntimeException from here on, such as a missing position from orElseThrow or an
        // unknown stage or fluid name from valueOf, reaches the catch below and yields null.
        try {
            AnchorMove move = new AnchorMove(
                    tag.getUUID("Id"), tag.getUUID("Owner"),
                    ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("OriginDim"))),
                    NbtUtils.readBlockPos(tag, "Origin").orElseThrow(),
                    ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("DestDim"))),
                    NbtUtils.readBlockPos(tag, "Dest").orElseThrow(),
                    NbtUtils.readBlockPos(tag, "Controller").orElseThrow(),
                    tag.getInt("Radius"),
                    PortalFluid.valueOf(tag.getString("Fluid")));
            move.stage = Stage.valueOf(tag.getString("Stage"));
            move.placeIndex = tag.getInt("PlaceIndex");
            move.stageTicks = tag.getInt("StageTicks");
            move.entitiesPlaced = tag.getBoolean("EntitiesPlaced");

            // Entries of other types are skipped by getList.
            for (Tag t : tag.getList("Palette", Tag.TAG_COMPOUND)) {
                move.palette.add(NbtUtils.readBlockState(blocks, (CompoundTag) t));
            }
            move.offsets = tag.getIntArray("Offsets");
            move.states = tag.getIntArray("States");
            // Entries are paired by index, so arrays of different lengths cannot describe a move
            // and the whole load is refused.
            if (move.offsets.length != move.states.length) {
                return null;
            }
            // Clamped so it never lies past the last block entry; without the key it starts at the
            // end of offsets.
            move.skirtStart = tag.contains("SkirtStart")
                    ? Math.min(tag.getInt("SkirtStart"), move.offsets.length)
                    : move.offsets.length;
            for (Tag t : tag.getList("BlockEntities", Tag.TAG_COMPOUND)) {
                CompoundTag e = (CompoundTag) t;
                move.blockEntities.put(e.getInt("Index"), e.getCompound("Nbt"));
            }
            for (Tag t : tag.getList("Entities", Tag.TAG_COMPOUND)) {
                CompoundTag e = (CompoundTag) t;
                move.entities.add(new EntityRecord(e.getCompound("Nbt"),
                        e.getDouble("DX"), e.getDouble("DY"), e.getDouble("DZ")));
            }
            for (Tag t : tag.getList("Players", Tag.TAG_COMPOUND)) {
                CompoundTag e = (CompoundTag) t;
                move.players.add(new PlayerRecord(e.getUUID("Player"),
                        e.getDouble("DX"), e.getDouble("DY"), e.getDouble("DZ"),
                        e.getFloat("Yaw"), e.getFloat("Pitch"),
                        e.hasUUID("Vehicle") ? e.getUUID("Vehicle") : null));
            }
            return move;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** An entity carried along: its full nbt and its offset. */
    public record EntityRecord(CompoundTag nbt, double dx, double dy, double dz) {
    }

    /** A player carried along: offset, facing and, if seated, the vehicle's UUID. */
    public record PlayerRecord(UUID player, double dx, double dy, double dz,
                               float yaw, float pitch, @Nullable UUID vehicle) {
    }
}
