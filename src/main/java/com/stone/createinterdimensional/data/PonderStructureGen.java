package com.stone.createinterdimensional.data;

import com.google.common.hash.Hashing;
import com.stone.createinterdimensional.client.ponder.SceneFile;
import com.stone.createinterdimensional.client.ponder.SceneFiles;
import com.stone.createinterdimensional.dev.DevWorkspace;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.Blocks;

/**
 * Writes a structure for every Ponder scene of the dev workspace that has no authored one: its
 * base plate alone, where the scene file places it. The Director and Ponder read the authored
 * structure first and fall back to this output.
 */
public class PonderStructureGen implements DataProvider {
    private final PackOutput output;

    public PonderStructureGen(PackOutput output) {
        this.output = output;
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        // Scene files are read from the workspace only; there is no game to load them from here.
        if (SceneFiles.workspaceFolder().isEmpty()) return CompletableFuture.completedFuture(null);
        // Scenes sharing a structure get it once, from the first of them.
        Map<String, SceneFile> byStructure = new LinkedHashMap<>();
        // The first scene is the first one SceneFiles.all() returns, because the LinkedHashMap
        // keeps insertion order.
        for (SceneFile file : SceneFiles.all()) byStructure.putIfAbsent(file.structure, file);
        // Generated files go into the resource pack output, one per structure name.
        Path dir = output.getOutputFolder(PackOutput.Target.RESOURCE_PACK).resolve("create_interdimensional/ponder");
        // The writing runs off the calling thread. The returned future finishes when every
        // structure has been handled.
        return CompletableFuture.runAsync(() -> byStructure.forEach((name, file) -> {
            String sub = "ponder/" + name + ".nbt";
            // If an authored file exists in the workspace assets, it is used and nothing is
            // generated for that structure.
            if (DevWorkspace.assets(sub).filter(Files::isRegularFile).isPresent()) return;
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Compressed NBT, the form that structure files are stored in.
                NbtIo.writeCompressed(plate(file), bytes);
                // The SHA-1 of the bytes lets the cache skip a file that has not changed.
                cache.writeIfNeeded(dir.resolve(name + ".nbt"), bytes.toByteArray(), Hashing.sha1().hashBytes(bytes.toByteArray()));
            } catch (IOException e) {
                // An IO failure fails the whole run instead of skipping just this structure.
                throw new RuntimeException("Couldn't write " + sub, e);
            }
        }));
    }

    /** A one-block-high structure holding the scene's base plate. */
    static CompoundTag plate(SceneFile file) {
        ListTag palette = new ListTag();
        // The palette has a single entry, so every block refers to state 0.
        palette.add(NbtUtils.writeBlockState(Blocks.SNOW_BLOCK.defaultBlockState()));
        ListTag blocks = new ListTag();
        // The plate is plateSize by plateSize blocks from (plateX, plateZ), all at y 0. A
        // plateSize of 0 or less gives no blocks.
        for (int x = file.plateX; x < file.plateX + file.plateSize; x++) {
            for (int z = file.plateZ; z < file.plateZ + file.plateSize; z++) {
                CompoundTag block = new CompoundTag();
                block.put("pos", ints(x, 0, z));
                block.putInt("state", 0);
                blocks.add(block);
            }
        }
        CompoundTag tag = new CompoundTag();
        // The size runs from the origin to the plate's far corner, so the offset plate fits inside
        // it. Example: plateX 1 and plateSize 5 give a width of 6.
        tag.put("size", ints(file.plateX + file.plateSize, 1, file.plateZ + file.plateSize));
        tag.put("palette", palette);
        tag.put("blocks", blocks);
        tag.put("entities", new ListTag());
        // Stamped with the running data version, so loaders know which format the tag was written
        // in.
        return NbtUtils.addCurrentDataVersion(tag);
    }

    private static ListTag ints(int... values) {
        ListTag list = new ListTag();
        for (int v : values) list.add(IntTag.valueOf(v));
        return list;
    }

    @Override
    public String getName() {
        return "Ponder structures";
    }
}
