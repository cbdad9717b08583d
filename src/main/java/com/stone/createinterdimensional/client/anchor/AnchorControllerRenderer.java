/*
 * Draws the anchor controller on top of the shaft from Create's shaft renderer: a standalone
 * needle model turned about a pivot by the controller's needle angle, and a fluid-textured plate
 * whose height follows the charge progress. Both parts rotate the pose about the block centre by
 * the facing's yaw, so every constant below is in the block's unrotated frame. When the controller
 * is stalled the needle wobbles on two sine waves, and it is lit from the block in front rather
 * than by the controller's own light.
 */
package com.stone.createinterdimensional.client.anchor;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.simibubi.create.content.kinetics.base.ShaftRenderer;
import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.client.gun.PartDrawer;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.anchor.AnchorControllerBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;

/**
 * Renders the controller's shaft, its dial needle and the charge readout plate.
 */
public class AnchorControllerRenderer extends ShaftRenderer<AnchorControllerBlockEntity> {

    /** Standalone model for the dial needle. */
    public static final ModelResourceLocation NEEDLE = ModelResourceLocation.standalone(
        CreateInterdimensional.asResource("block/anchor/anchor_dial_needle"));

    /**
     * Pivot in block units; a Z above 1 puts it just past the block's face.
     */
    private static final float PIVOT_X = 10.5f / 16f;
    private static final float PIVOT_Y = 0.5f;
    private static final float PIVOT_Z = 17.05f / 16f;

    /** The charge readout plate, filling upward as it charges. */
    private static final float X0 = 4.02f / 16f;
    private static final float X1 = 6.98f / 16f;
    private static final float Y0 = 4.52f / 16f;
    /**
     * The plate's filled top is Y0 + (Y1 − Y0) × progress; at progress 0.5 that is 4.52/16 +
     * 3.48/16 = 8/16.
     */
    private static final float Y1 = 11.48f / 16f;
    private static final float Z0 = 13.52f / 16f;
    private static final float Z1 = 15.48f / 16f;

    public AnchorControllerRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected void renderSafe(AnchorControllerBlockEntity be, float partialTick, PoseStack pose,
                              MultiBufferSource buffers, int light, int overlay) {
        super.renderSafe(be, partialTick, pose, buffers, light, overlay);
        renderNeedle(be, partialTick, pose, buffers, overlay);

        // Progress is clamped to 0..1; below 0.001, or without a portal fluid, no plate is drawn.
        float progress = Math.max(0f, Math.min(1f, be.shownProgress(partialTick)));
        PortalFluid fluid = be.status().portalFluid();
        if (progress <= 0.001f || fluid == null)
            return;

        IClientFluidTypeExtensions ext = IClientFluidTypeExtensions.of(fluid.fluid());
        TextureAtlasSprite sprite = Minecraft.getInstance()
            .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
            .apply(ext.getStillTexture());
        // Fixed alpha 0xD8 over the fluid's RGB tint; the tint's own alpha is discarded.
        int color = 0xD8000000 | (ext.getTintColor() & 0xFFFFFF);
        pose.pushPose();
        pose.translate(0.5, 0, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(-be.facing().toYRot()));
        pose.translate(-0.5, 0, -0.5);
        PartDrawer.fluidBox(pose, buffers, X0, X1, Y0, Y0 + (Y1 - Y0) * progress, Z0, Z1, sprite, color, overlay,
            true);
        pose.popPose();
    }

    private void renderNeedle(AnchorControllerBlockEntity be, float partialTick, PoseStack pose,
                              MultiBufferSource buffers, int overlay) {
        Minecraft mc = Minecraft.getInstance();
        float angle = be.needleAngle(partialTick);
        if (be.isStalled() && be.getLevel() != null) {
            // Game time plus partial tick keeps the wobble smooth between ticks; the two waves add
            // at most 1.8 degrees to the angle.
            float t = be.getLevel().getGameTime() + partialTick;
            angle += 1.2f * (float) Math.sin(t * 2.7) + 0.6f * (float) Math.sin(t * 5.3 + 1.0);
        }
        // Lit by the block in front.
        int frontLight = be.getLevel() == null ? 0xF000F0
            : LevelRenderer.getLightColor(be.getLevel(), be.getBlockPos().relative(be.facing()));

        pose.pushPose();
        pose.translate(0.5, 0, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(-be.facing().toYRot()));
        pose.translate(-0.5, 0, -0.5);
        // Translate to the pivot, rotate about Z, then translate back, so the needle turns about
        // the pivot instead of the block origin.
        pose.translate(PIVOT_X, PIVOT_Y, PIVOT_Z);
        pose.mulPose(Axis.ZP.rotationDegrees(-angle));
        pose.translate(-PIVOT_X, -PIVOT_Y, -PIVOT_Z);
        // Unit colour multipliers leave the model untinted.
        mc.getBlockRenderer()
            .getModelRenderer()
            .renderModel(pose.last(), buffers.getBuffer(RenderType.cutout()), be.getBlockState(),
                mc.getModelManager()
                    .getModel(NEEDLE),
                1f, 1f, 1f, frontLight, overlay);
        pose.popPose();
    }
}
