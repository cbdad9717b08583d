// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.client.renderer.texture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Textures by location, as the game loads them: a SimpleTexture read from the client's resources, or
 * an atlas under textures/atlas/. A texture file that isn't there is logged and kept in {@link #missing}.
 */
public class TextureManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(TextureManager.class);
    public final List<ResourceLocation> missing = new ArrayList<>();
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    public AbstractTexture getTexture(ResourceLocation location) {
        return byPath.computeIfAbsent(location, l -> {
            if (l.getPath().startsWith("textures/atlas/")) return new TextureAtlas(l);
            found(l);
            // Kept even when missing; the game gives its missing texture instead.
            return new SimpleTexture(l);
        });
    }

    /** Whether the texture file is among the client's resources; logged and kept when it isn't. */
    boolean found(ResourceLocation file) {
        if (Minecraft.getInstance().getResourceManager().getResource(file).isPresent()) return true;
        LOGGER.warn("Failed to load texture: {}", file);
        missing.add(file);
        return false;
    }
}
