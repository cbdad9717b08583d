// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

/** An atlas by location; every sprite covers the whole 0..1 square. A sprite's file, textures/<name>.png, is looked up once. */
public class TextureAtlas extends AbstractTexture {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");

    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlas(ResourceLocation location) { this.location = location; }

    public ResourceLocation location() { return location; }
    /**
     * The game gives its missing sprite for unknown names instead.
     */
    public TextureAtlasSprite getSprite(ResourceLocation name) { return sprites.computeIfAbsent(name, n -> {
        Minecraft.getInstance().getTextureManager().found(ResourceLocation.fromNamespaceAndPath(n.getNamespace(), "textures/" + n.getPath() + ".png"));
        return new TextureAtlasSprite(location, n);
    }); }
}
