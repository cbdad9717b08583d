package com.stone.createinterdimensional.client.anchor;

import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.client.PortalRenderer;
import com.stone.createinterdimensional.content.PortalFluid;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Textures and layers of the anchor's field: the storm shell, its pop and the goop globs. The
 * shell is seen from inside, so nothing is culled, and its U runs past 1, so the stand-alone
 * textures repeat.
 */
public final class AnchorRenderTypes {

    private AnchorRenderTypes() {}

    /** One lower-case word per fluid, the same as the portal sheets use. */
    public static String colorName(PortalFluid fluid) {
        // Delegates to the portal renderer, so anchor textures and portal sheets always use the
        // same name for a fluid.
        return PortalRenderer.colorName(fluid);
    }

    /** The shell's storm, a strip of 24 frames. */
    public static ResourceLocation stormTexture(PortalFluid fluid) {
        return CreateInterdimensional.asResource("textures/entity/anchor/anchor_storm_" + colorName(fluid) + ".png");
    }

    /** The shell's pop, a strip of 16 frames. */
    public static ResourceLocation popTexture(PortalFluid fluid) {
        return CreateInterdimensional.asResource("textures/entity/anchor/anchor_pop_" + colorName(fluid) + ".png");
    }

    /** The goop sprite of a layer from 0 to 3, shared with the pits. */
    public static ResourceLocation goopTexture(PortalFluid fluid, int layer) {
        // The layer number goes into the file name as it is; nothing here checks the 0 to 3 range.
        return CreateInterdimensional.asResource("textures/particle/goop_" + colorName(fluid) + "_" + layer + ".png");
    }

    /** The shell at full opacity. */
    public static RenderType storm(ResourceLocation texture) {
        // Cutout with no culling. The shell is seen from inside, and each pixel is either kept or
        // dropped, never blended.
        return RenderType.entityCutoutNoCull(texture);
    }

    /** The shell while its opacity is below one, and the faint middle layer. */
    public static RenderType stormFade(ResourceLocation texture) {
        // Translucent blends partial alpha, which the cutout layer would drop, so a fading shell
        // needs this layer.
        return RenderType.entityTranslucent(texture);
    }

    /** Camera-facing goop globs. */
    public static RenderType goop(ResourceLocation texture) {
        return RenderType.entityCutoutNoCull(texture);
    }
}
