// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.data;

import com.google.common.hash.HashCode;

import java.io.IOException;
import java.nio.file.Path;

/** Where providers write their files during a data run. */
public interface CachedOutput {
    void writeIfNeeded(Path path, byte[] data, HashCode hashCode) throws IOException;
}
