// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.data;

import java.util.concurrent.CompletableFuture;

public interface DataProvider {
    CompletableFuture<?> run(CachedOutput output);
    String getName();
}
