// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * A level's saved data by name. With a data folder, data is read from {@code <name>.dat} on first use
 * and {@link #save()} writes the dirty ones back (gzipped NBT, the data under "data").
 */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    @Nullable private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(@Nullable Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            set(name, data);
        }
        return data;
    }

    @Nullable @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null && !cache.containsKey(name)) {
            CompoundTag tag = read(name);
            // The stored tag is used as it is; Minecraft first upgrades it with its data fixer.
            data = tag == null ? null : factory.deserializer().apply(tag.getCompound("data"), registries);
            cache.put(name, data);
        }
        return (T) data;
    }

    public void set(String name, SavedData data) { cache.put(name, data); }

    public void save() {
        cache.forEach((name, data) -> {
            if (data == null || !data.isDirty()) return;
            if (dataFolder != null) {
                CompoundTag root = new CompoundTag();
                root.put("data", data.save(new CompoundTag(), registries));
                // Write errors are thrown here rather than logged as in Minecraft, and the root
                // tag gets no data version.
                try {
                    Files.createDirectories(dataFolder);
                    NbtIo.writeCompressed(root, dataFolder.resolve(name + ".dat"));
                } catch (IOException e) { throw new UncheckedIOException(e); }
            }
            data.setDirty(false);
        });
    }

    @Nullable private CompoundTag read(String name) {
        if (dataFolder == null) return null;
        Path file = dataFolder.resolve(name + ".dat");
        if (!Files.exists(file)) return null;
        // Read errors are thrown; Minecraft logs them and returns no data.
        try { return NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()); }
        catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
