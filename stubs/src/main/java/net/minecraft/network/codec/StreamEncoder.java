// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
