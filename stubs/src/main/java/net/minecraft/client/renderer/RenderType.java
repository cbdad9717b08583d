// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

/** A named kind of buffer (vertex format and mode); one instance per name and texture, which its drawing binds. */
public class RenderType {
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();
    protected final String name;
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private ResourceLocation texture;

    /**
     * The game's constructor also takes a buffer size, crumbling and sorting flags, and setup and
     * clear actions; here the only drawing state is the one texture bound in setupRenderState.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode) {
        this.name = name; this.format = format; this.mode = mode;
    }

    private static RenderType of(String name, VertexFormat format) {
        return TYPES.computeIfAbsent(name, n -> new RenderType(n, format, VertexFormat.Mode.QUADS));
    }

    private static RenderType of(String name, VertexFormat format, ResourceLocation texture) {
        RenderType type = of(name + ":" + texture, format);
        type.texture = texture;
        return type;
    }

    public static RenderType solid() { return of("solid", DefaultVertexFormat.BLOCK); }
    public static RenderType cutout() { return of("cutout", DefaultVertexFormat.BLOCK); }
    public static RenderType translucent() { return of("translucent", DefaultVertexFormat.BLOCK); }
    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return of("entity_cutout_no_cull", DefaultVertexFormat.NEW_ENTITY, texture); }
    public static RenderType entityTranslucent(ResourceLocation texture) { return of("entity_translucent", DefaultVertexFormat.NEW_ENTITY, texture); }
    public static RenderType entityTranslucentEmissive(ResourceLocation texture) { return of("entity_translucent_emissive", DefaultVertexFormat.NEW_ENTITY, texture); }

    /** Before a batch of this type is drawn: its texture is bound. */
    public void setupRenderState() { if (texture != null) RenderSystem.setShaderTexture(0, texture); }

    public VertexFormat format() { return format; }
    public VertexFormat.Mode mode() { return mode; }
    @Override public String toString() { return name; }
}
