// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.server.packs.resources;

import java.io.IOException;

@FunctionalInterface
public interface IoSupplier<T> {
    T get() throws IOException;
}
