// Stand-in for NeoForge 21.1: only what this mod calls; not the real code.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;

// The mods of this run: every ModContainer made adds itself.
public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static ModList get() { return INSTANCE; }

    void add(ModContainer container) { mods.put(container.getModId(), container); }

    public boolean isLoaded(String modId) { return mods.containsKey(modId); }
}
