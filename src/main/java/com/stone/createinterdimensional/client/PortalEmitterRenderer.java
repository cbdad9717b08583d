/*
 * Draws the portal fluid held in an emitter as a tinted box. The box's height grows with the
 * clamped fill level, from a fixed bottom up toward a fixed top. Flat emitters take a fixed box
 * and rotate it around the block center by the block's model rotation. Other emitters keep the
 * world axes: their horizontal inward direction chooses which side loses two pixels of width, and
 * their vertical inward direction shifts the whole range up by one pixel. Nothing is drawn when
 * the fill is near zero or the emitter reports no fluid.
 */
package com.stone.createinterdimensional.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.stone.createinterdimensional.client.gun.PartDrawer;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.gate.PortalEmitterBlock;
import com.stone.createinterdimensional.content.gate.PortalEmitterBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;

/**
 * The portal fluid inside an emitter, drawn as a box that rises with the emitter's fill level.
 */
public class PortalEmitterRenderer implements BlockEntityRenderer<PortalEmitterBlockEntity> {
    /**
     * Every face of the box is pulled 1/800 of a block inward from its pixel bound.
     */
    private static final float INSET = 1F / 800F;

    public PortalEmitterRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(PortalEmitterBlockEntity emitter, float partialTick, PoseStack pose,
                       MultiBufferSource buffer, int light, int overlay) {
        // The fill is clamped to 0..1 so the box can never rise past its top or drop below its
        // bottom.
        float fill = Mth.clamp(emitter.visualLevel(partialTick), 0F, 1F);
        PortalFluid portal = emitter.visualFluid();
        if (fill <= 0.001F || portal == null) return;
        if (PortalEmitterBlock.isFlat(emitter.getBlockState())) {
            renderFlat(emitter, fill, portal, pose, buffer, overlay);
            return;
        }
        Direction inward = emitter.getBlockState().getValue(PortalEmitterBlock.INWARD_H);
        // EAST and any other value fall to 0 degrees. The rotation only selects one of the four
        // bound sets below; the pose itself is never rotated here.
        int rotation = switch (inward) {
            case SOUTH -> 90;
            case WEST -> 180;
            case NORTH -> 270;
            default -> 0;
        };
        boolean inverted = emitter.getBlockState().getValue(PortalEmitterBlock.INWARD_V) == Direction.DOWN;

        float x1;
        float x2;
        float z1;
        float z2;
        // Each bound set spans 1..15 pixels except for one edge, which stops at 13 or starts at 3.
        // For example, at 0 degrees x runs 1..13, while at 90 degrees z runs 1..13.
        switch (rotation) {
            case 90 -> {
                x1 = 1F; x2 = 15F; z1 = 1F; z2 = 13F;
            }
            case 180 -> {
                x1 = 3F; x2 = 15F; z1 = 1F; z2 = 15F;
            }
            case 270 -> {
                x1 = 1F; x2 = 15F; z1 = 3F; z2 = 15F;
            }
            default -> {
                x1 = 1F; x2 = 13F; z1 = 1F; z2 = 15F;
            }
        }
        // When the emitter faces down, the range 4..13 px is used instead of 3..12 px.
        float bottom = inverted ? 4F / 16F : 3F / 16F;
        float top = inverted ? 13F / 16F : 12F / 16F;
        // Example: fill 0.5, not inverted: 3/16 + (9/16)*0.5 = 0.46875, which is 7.5 pixels.
        float y2 = bottom + (top - bottom) * fill;
        // At this height or below, the inset top face would sit at or under the inset bottom face,
        // so nothing is drawn.
        if (y2 <= bottom + INSET) return;

        IClientFluidTypeExtensions styleOf = IClientFluidTypeExtensions.of(portal.fluid());
        TextureAtlasSprite sprite = Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
            .apply(styleOf.getStillTexture());
        // Only the RGB part of the fluid tint is kept; the alpha is always replaced with 0xD8.
        int color = 0xD8000000 | (styleOf.getTintColor() & 0xFFFFFF);
        PartDrawer.fluidBox(pose, buffer, x1 / 16F + INSET, x2 / 16F - INSET,
            bottom + INSET, y2 - INSET, z1 / 16F + INSET, z2 / 16F - INSET, sprite, color, overlay, true);
    }

    /**
     * Flat emitters use the same box as the 0-degree case (x 1..13, z 1..15), rotated into place
     * instead of being swapped for another bound set.
     */
    private static void renderFlat(PortalEmitterBlockEntity emitter, float fill, PortalFluid portal,
                                   PoseStack pose, MultiBufferSource buffer, int overlay) {
        int[] rotation = PortalEmitterBlock.modelRotation(emitter.getBlockState());
        IClientFluidTypeExtensions styleOf = IClientFluidTypeExtensions.of(portal.fluid());
        TextureAtlasSprite sprite = Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
            .apply(styleOf.getStillTexture());
        int color = 0xD8000000 | (styleOf.getTintColor() & 0xFFFFFF);
        float bottom = 3F / 16F;
        float top = 12F / 16F;
        float y2 = bottom + (top - bottom) * fill;
        if (y2 <= bottom + INSET) return;

        // The push and pop keep this rotation from leaking into whatever is rendered after the
        // emitter.
        pose.pushPose();
        // Translating to the center, rotating, and translating back makes the rotation turn about
        // the block center rather than its corner. The Y rotation is applied before the X
        // rotation.
        pose.translate(0.5D, 0.5D, 0.5D);
        pose.mulPose(Axis.YP.rotationDegrees(-rotation[1]));
        pose.mulPose(Axis.XP.rotationDegrees(-rotation[0]));
        pose.translate(-0.5D, -0.5D, -0.5D);
        PartDrawer.fluidBox(pose, buffer, 1F / 16F + INSET, 13F / 16F - INSET,
            bottom + INSET, y2 - INSET, 1F / 16F + INSET, 15F / 16F - INSET,
            sprite, color, overlay, true);
        pose.popPose();
    }
}
