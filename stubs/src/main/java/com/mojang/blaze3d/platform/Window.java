// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package com.mojang.blaze3d.platform;

/** The game window: a size at GUI scale 1, no real window. */
public final class Window {
    private int width, height;

    public Window(int width, int height) { this.width = width; this.height = height; }
    public void setSize(int width, int height) { this.width = width; this.height = height; }
    public int getGuiScaledWidth() { return width; }
    public int getGuiScaledHeight() { return height; }
}
