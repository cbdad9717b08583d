/*
 * Draws a portal melt entity as one frame of an animated sheet on a flat quad. The texture is
 * chosen by whether the melt is flat or a wall and by its fluid's color name. The quad is turned
 * to the melt's facing yaw, then tilted for floor or ceiling orientations. It is drawn with
 * ripples whose time comes from the portal clock plus the partial tick. A negative frame skips
 * drawing the quad, but the base entity render still runs.
 */
package com.stone.createinterdimensional.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.content.portal.PortalClock;
import com.stone.createinterdimensional.content.portal.PortalMeltEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders a {@code PortalMeltEntity} as a flat animated frame turned to its facing and
 * orientation, with the melt's ripples applied.
 */
public class PortalMeltRenderer extends EntityRenderer<PortalMeltEntity> {

    public PortalMeltRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * The path is built as textures/entity/portal/portal_melt_ + flat or wall + _ + color name +
     * .png; a flat melt gives portal_melt_flat_<color>.png.
     */
    public static ResourceLocation texture(PortalMeltEntity melt) {
        return CreateInterdimensional.asResource("textures/entity/portal/portal_melt_"
            + (melt.isFlat() ? "flat" : "wall") + "_" + PortalRenderer.colorName(melt.getFluid()) + ".png");
    }

    @Override
    public void render(PortalMeltEntity melt, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        // A negative frame means there is no frame to show at this moment.
        int frame = melt.frame(partialTick);
        if (frame >= 0) {
            poseStack.pushPose();
            poseStack.mulPose(Axis.YP.rotationDegrees(-melt.getFacing().toYRot()));
            switch (melt.getOrientation()) {
                // The floor and ceiling tilts are opposite 90-degree turns about X, applied after
                // the yaw. Any other orientation leaves the quad upright.
                case FLOOR -> poseStack.mulPose(Axis.XP.rotationDegrees(-90));
                case CEILING -> poseStack.mulPose(Axis.XP.rotationDegrees(90));
                default -> {}
            }
            // Adding the partial tick to the clock's tick count lets the ripples move smoothly
            // between ticks.
            RippleSurface ripple = RippleSurface.of(
                melt.ripples(), poseStack.last(), 1.0F,
                PortalClock.now(melt) + partialTick, PortalMeltEntity.RIPPLE_STRENGTH);
            PortalRenderer.drawFrame(poseStack, buffer, texture(melt), frame, PortalMeltEntity.FRAMES, 1.0F, ripple);
            poseStack.popPose();
        }
        // This runs outside the frame check, so the base entity rendering still happens even when
        // no frame is drawn.
        super.render(melt, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(PortalMeltEntity melt) {
        return texture(melt);
    }
}
