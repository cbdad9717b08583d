// Stand-in for NeoForge 21.1: only what this mod calls; not the real code.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

// A development run of the physical client: not production, not a data run.
public class FMLEnvironment {
    /**
     * Fixed to CLIENT here; NeoForge sets it from the side that launched.
     */
    public static final Dist dist = Dist.CLIENT;
    public static final boolean production = false;
}
