// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.client.renderer.texture.TextureManager;

public interface ParticleRenderType {
    /**
     * All three only begin quads; Minecraft's also bind the particle atlas and set blending.
     */
    ParticleRenderType PARTICLE_SHEET_OPAQUE = (t, tm) -> t.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
    ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = (t, tm) -> t.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
    ParticleRenderType PARTICLE_SHEET_LIT = (t, tm) -> t.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);

    BufferBuilder begin(Tesselator tesselator, TextureManager textureManager);
}
