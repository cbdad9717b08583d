// Stand-in for NeoForge 21.1: only what this mod calls; not the real code.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

// One config of a mod: its type, spec and file name. The spec keeps the values in memory.
public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP;

        public String extension() { return name().toLowerCase(java.util.Locale.ROOT); }
    }

    private final Type type;
    private final ModConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ModConfigSpec spec, String fileName) {
        this.type = type; this.spec = spec; this.fileName = fileName;
    }

    public Type getType() { return type; }
    public ModConfigSpec getSpec() { return spec; }
    public String getFileName() { return fileName; }
}
