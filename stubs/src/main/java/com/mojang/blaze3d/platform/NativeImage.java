// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

/** A decoded image; only its size is kept. */
public class NativeImage implements AutoCloseable {
    private final int width, height;

    public NativeImage(int width, int height, boolean clear) { this.width = width; this.height = height; }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Bad image");
        return new NativeImage(img.getWidth(), img.getHeight(), false);
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    /**
     * Frees nothing; Minecraft frees the native pixels.
     */
    @Override public void close() {}
}
