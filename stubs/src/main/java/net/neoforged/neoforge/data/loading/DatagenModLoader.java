// Stand-in for NeoForge 21.1: only what this mod calls; not the real code.
package net.neoforged.neoforge.data.loading;

// A data run is started by standin.DataRun's main, which sets the system property "standin.datagen".
public class DatagenModLoader {
    public static boolean isRunningDataGen() { return Boolean.getBoolean("standin.datagen"); }
}
