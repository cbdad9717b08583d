// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package com.mojang.blaze3d.pipeline;

/** A frame buffer: only its size and stencil flag are kept. */
public class RenderTarget {
    public int width, height;
    private boolean stencil;

    public RenderTarget(int width, int height) { this.width = width; this.height = height; }
    public boolean isStencilEnabled() { return stencil; }
    public void enableStencil() { stencil = true; }
    /**
     * Binds nothing, unlike Minecraft.
     */
    public void bindWrite(boolean setViewport) {}
}
