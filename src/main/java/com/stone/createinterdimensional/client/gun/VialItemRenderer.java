/*
 * Draws a portal vial item in three passes: the solid frame, then the fluid volume when the stack
 * holds portal fluid and the "portal_vial" box exists, then the glass. The fluid surface tilts by
 * GunSlosh values for the hand holding the stack, and stays flat when no hand matches.
 */
package com.stone.createinterdimensional.client.gun;

import com.mojang.blaze3d.vertex.PoseStack;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.vial.PortalVialItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Item renderer for a loose vial: solid frame, a fluid volume that sloshes when held, and the glass
 * drawn last.
 */
public class VialItemRenderer extends BlockEntityWithoutLevelRenderer {
    public VialItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext ctx, PoseStack pose, MultiBufferSource buffer, int light, int overlay) {
        PartDrawer.model(pose, buffer, PartDrawer.SOLID, GunModels.VIAL_SOLID, 1f, light, overlay);

        PortalFluid type = PortalVialItem.getPortalFluid(stack);
        float fill = PartDrawer.fill(stack);
        GunModels.VialBox box = GunModels.vial("portal_vial");
        // An empty vial, a stack without portal fluid or a missing box skips the fluid pass
        // entirely.
        if (box != null && type != null && fill > 0f) {
            // sloshHand also marks the hand as rendered in GunSlosh, so this happens only when
            // fluid is drawn.
            int hand = PartDrawer.sloshHand(stack, ctx);
            float partialTick = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
            float x   = hand < 0 ? 0f : GunSlosh.along(hand, partialTick);
            float z   = hand < 0 ? 0f : GunSlosh.across(hand, partialTick);
            PartDrawer.fluid(pose, buffer, box, type, fill, x, z, overlay);
        }

        // Glass goes last so its translucent shell is layered over the fluid.
        PartDrawer.model(pose, buffer, PartDrawer.TRANSLUCENT, GunModels.VIAL_GLASS, 1f, light, overlay);
    }
}
