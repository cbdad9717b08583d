// Stand-in for NeoForge 21.1: only what this mod calls; not the real code.
package net.neoforged.neoforge.data.loading;

// The stand-in is never a data run.
public class DatagenModLoader {
    public static boolean isRunningDataGen() { return false; }
}
