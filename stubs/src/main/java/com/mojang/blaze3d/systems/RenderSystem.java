// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

/** GL state: every call is accepted and does nothing here (no GL context); binding a texture loads it. */
public class RenderSystem {
    public static void setShader(Supplier<ShaderInstance> shader) {}
    /**
     * The unit is ignored; Minecraft records the texture for that shader unit.
     */
    public static void setShaderTexture(int unit, ResourceLocation texture) { Minecraft.getInstance().getTextureManager().getTexture(texture); }
    public static void setShaderColor(float r, float g, float b, float a) {}
    public static void enableDepthTest() {}
    public static void disableDepthTest() {}
    public static void depthMask(boolean write) {}
    public static void depthFunc(int func) {}
    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void enableCull() {}
    public static void disableCull() {}
    public static void colorMask(boolean r, boolean g, boolean b, boolean a) {}
    public static void stencilMask(int mask) {}
    public static void stencilFunc(int func, int ref, int mask) {}
    public static void stencilOp(int fail, int zfail, int zpass) {}
    public static void clearStencil(int value) {}
    public static void clear(int mask, boolean checkError) {}
}
