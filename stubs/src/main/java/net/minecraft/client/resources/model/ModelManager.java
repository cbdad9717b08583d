// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

/** No models are baked here: every location gives the missing model, which has no quads. */
public class ModelManager {
    private final BakedModel missingModel = (state, side, random) -> List.of();
    private final Map<ResourceLocation, TextureAtlas> atlases = new HashMap<>();

    public BakedModel getModel(ModelResourceLocation location) { return missingModel; }
    public TextureAtlas getAtlas(ResourceLocation location) { return atlases.computeIfAbsent(location, TextureAtlas::new); }
}
