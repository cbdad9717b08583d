// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.client.resources.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Models by location, from the client's resources (models/<path>.json). No quads are baked here: a
 * model that is found, and the missing model that stands in for one that isn't, both have none. A
 * model that isn't found is logged and kept in {@link #missing}.
 */
public class ModelManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModelManager.class);
    public final List<ModelResourceLocation> missing = new ArrayList<>();
    private final BakedModel missingModel = (state, side, random) -> List.of();
    private final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();

    public BakedModel getModel(ModelResourceLocation location) {
        return models.computeIfAbsent(location, l -> {
            ResourceLocation file = ResourceLocation.fromNamespaceAndPath(l.id().getNamespace(), "models/" + l.id().getPath() + ".json");
            if (Minecraft.getInstance().getResourceManager().getResource(file).isPresent()) return (state, side, random) -> List.of();
            LOGGER.warn("Missing model: {}", l);
            missing.add(l);
            return missingModel;
        });
    }

    public TextureAtlas getAtlas(ResourceLocation location) { return (TextureAtlas) Minecraft.getInstance().getTextureManager().getTexture(location); }
}
