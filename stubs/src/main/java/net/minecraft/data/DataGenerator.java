// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.data;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Keeps the providers added for a data run; run() runs them, writes their files and keeps them in {@link #written}. */
public class DataGenerator {
    private final PackOutput packOutput;
    public final List<DataProvider> providers = new ArrayList<>();
    public final Map<Path, byte[]> written = new LinkedHashMap<>();

    public DataGenerator(Path rootOutputFolder) { this.packOutput = new PackOutput(rootOutputFolder); }

    public PackOutput getPackOutput() { return packOutput; }

    /** Keeps the provider when {@code run} is true (the data run asked for its kind); answers it either way. */
    public <T extends DataProvider> T addProvider(boolean run, T provider) {
        if (run) providers.add(provider);
        return provider;
    }

    public void run() {
        // Always writes here; the game's cache skips files whose hash is unchanged.
        CachedOutput cache = (path, data, hash) -> {
            Files.createDirectories(path.getParent());
            Files.write(path, data);
            written.put(path, data);
        };
        for (DataProvider provider : providers) provider.run(cache).join();
    }
}
