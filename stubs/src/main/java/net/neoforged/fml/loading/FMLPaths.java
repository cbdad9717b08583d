// Stand-in for NeoForge 21.1: only what this mod calls; not the real code.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR, CONFIGDIR;

    // The game directory of the stand-in run: the system property "standin.gamedir", else ./run.
    public Path get() {
        Path game = Path.of(System.getProperty("standin.gamedir", "run")).toAbsolutePath();
        return this == GAMEDIR ? game : game.resolve("config");
    }
}
