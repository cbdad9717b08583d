// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** A sprite's place in its atlas; u and v map 0..1 onto u0..u1 and v0..v1. */
public class TextureAtlasSprite {
    private final ResourceLocation atlasLocation;
    private final ResourceLocation name;
    private final float u0 = 0, u1 = 1, v0 = 0, v1 = 1;

    protected TextureAtlasSprite(ResourceLocation atlasLocation, ResourceLocation name) { this.atlasLocation = atlasLocation; this.name = name; }

    public ResourceLocation atlasLocation() { return atlasLocation; }
    public ResourceLocation name() { return name; }
    public float getU(float u) { return u0 + (u1 - u0) * u; }
    public float getV(float v) { return v0 + (v1 - v0) * v; }
}
