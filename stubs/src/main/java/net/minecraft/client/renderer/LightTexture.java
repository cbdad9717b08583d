// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.client.renderer;

/** Packed light: block light in the low 16 bits, sky light in the high 16 bits, each level times 16. */
public class LightTexture {
    public static final int FULL_BRIGHT = 0xF000F0, FULL_SKY = 0xF00000, FULL_BLOCK = 0xF0;

    public static int pack(int blockLight, int skyLight) { return blockLight << 4 | skyLight << 20; }
    public static int block(int packed) { return (packed & 0xFFFF) >> 4; }
    public static int sky(int packed) { return packed >> 20 & 0xFFFF; }
}
