package com.stone.createinterdimensional.client.anchor;

import com.mojang.blaze3d.vertex.PoseStack;
import com.stone.createinterdimensional.client.gun.PartDrawer;
import com.stone.createinterdimensional.content.anchor.AnchorTankBlock;
import com.stone.createinterdimensional.content.anchor.AnchorTankBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Renders this tank block's slice of the group's fluid as a translucent fluid box. Draws nothing when
 * the group tank is empty.
 */
public class AnchorTankRenderer implements BlockEntityRenderer<AnchorTankBlockEntity> {

    /** Horizontal extent of the fluid box inside the block. */
    private static final float IN0 = 0.1625f, IN1 = 0.8375f;
    /**
     * The 1/100-pixel inset stops the fluid faces from z-fighting with the tank walls.
     */
    private static final float EPS = 0.0625f / 100f;

    public AnchorTankRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(AnchorTankBlockEntity tank, float partialTicks, PoseStack ps,
                       MultiBufferSource buffer, int light, int overlay) {
        FluidStack stack = tank.groupTank().getFluid();
        if (stack.isEmpty()) return;
        // This box's slice of the group's total fill, at the displayed (smoothed) fraction.
        float level = Math.max(0f, Math.min(1f, tank.shownFill(partialTicks) * tank.groupHeight() - tank.layer()));
        // Almost-empty slices are skipped so no flat faces are drawn.
        if (level <= 0.001f) return;
        var bs = tank.getBlockState();
        boolean top = bs.getValue(AnchorTankBlock.TOP), bottom = bs.getValue(AnchorTankBlock.BOTTOM);
        float y0 = (bottom ? 2 : 0) / 16f; // 2px floor on the bottom block, 2px cap on the top block
        float y1 = top ? 14 / 16f : 1f;
        float py = y0 + (y1 - y0) * level;
        var ext = IClientFluidTypeExtensions.of(stack.getFluid());
        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                .apply(ext.getStillTexture(stack));
        // Alpha 0xD8 is 216 of 255; the fluid's own alpha bits are replaced.
        int color = 0xD8000000 | (ext.getTintColor(stack) & 0xFFFFFF); // ~85% opacity
        // The surface sits flush with the block top only when this box is full and not the top block.
        PartDrawer.fluidBox(ps, buffer, IN0 + EPS, IN1 - EPS,
                y0 + (bottom ? EPS : 0),
                py - (top || level < 1f ? EPS : 0f),
                IN0 + EPS, IN1 - EPS,
                sprite, color, overlay, bottom);
    }
}
