package com.stone.createinterdimensional.client;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * The mod's own layers for portal sheets.
 */
public final class PortalRenderTypes {

    private PortalRenderTypes() {}

    /**
     * The glow layer over a portal sheet texture: translucent, full bright and seen from both
     * sides, in quads. Safe mode leaves it out.
     */
    public static RenderType glow(ResourceLocation texture) {
        // Emissive, so this layer draws at full brightness whatever the light level at the portal.
        return RenderType.entityTranslucentEmissive(texture);
    }
}
