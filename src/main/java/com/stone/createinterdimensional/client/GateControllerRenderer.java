/*
 * Draws the portal controller's gauge head and dial as two standalone baked models, each frame, on
 * top of the block. Both are turned to match the block model, using the block's model rotation
 * plus a fixed quarter turn. Both are lit by the light of the block in front of the gauge. Only
 * the dial gets an extra turn about a fixed pivot, driven by the controller's interpolated dial
 * value.
 */
package com.stone.createinterdimensional.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.content.gate.PortalControllerBlock;
import com.stone.createinterdimensional.content.gate.PortalControllerBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;

public class GateControllerRenderer implements BlockEntityRenderer<PortalControllerBlockEntity> {

    /**
     * Both models are looked up by these locations on every render call.
     */
    public static final ModelResourceLocation HEAD = ModelResourceLocation
            .standalone(CreateInterdimensional.asResource("block/portal_controller/gauge_head"));
    public static final ModelResourceLocation DIAL = ModelResourceLocation
            .standalone(CreateInterdimensional.asResource("block/portal_controller/gauge_dial"));
    /**
     * The dial pivot's height and depth within the block, in block units
     */
    private static final float DIAL_PIVOT = 0.359375f;

    public GateControllerRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(PortalControllerBlockEntity controller, float partialTick, PoseStack ms,
                       MultiBufferSource buffers, int light, int overlay) {
        Minecraft mc = Minecraft.getInstance();
        BakedModel head = mc.getModelManager().getModel(HEAD);
        BakedModel dial = mc.getModelManager().getModel(DIAL);
        Direction facing = controller.getFacing();
        // Lit by the light of the block in front of the gauge
        int frontLight = controller.getLevel() == null ? light
                : LevelRenderer.getLightColor(controller.getLevel(),
                controller.getBlockPos().relative(facing));

        VertexConsumer vc = buffers.getBuffer(RenderType.solid());

        ms.pushPose();
        int[] rotation = PortalControllerBlock.modelRotation(controller.getBlockState());
        // Translating to the block centre before rotating and back afterwards makes the turns
        // happen about the centre, not a corner.
        ms.translate(0.5, 0.5, 0.5);
        // Applies the Y turn and then the X turn, both negated, from the {x, y} pair that
        // modelRotation returns.
        ms.mulPose(Axis.YP.rotationDegrees(-rotation[1]));
        ms.mulPose(Axis.XP.rotationDegrees(-rotation[0]));
        // Quarter turn to line the gauge models up with the block model
        ms.mulPose(Axis.YP.rotationDegrees(90));
        ms.translate(-0.5, -0.5, -0.5);

        mc.getBlockRenderer()
                .getModelRenderer()
                .renderModel(ms.last(), vc, controller.getBlockState(), head, 1, 1, 1, frontLight, overlay);

        // Moves the origin to the pivot so the X-axis turn swings the dial about the line y = z =
        // DIAL_PIVOT.
        ms.translate(0, DIAL_PIVOT, DIAL_PIVOT);
        // The angle is -π/2 times the dial value: 0 leaves the dial in place, 0.5 turns it 45
        // degrees and 1 turns it a quarter turn.
        ms.mulPose(Axis.XP.rotation((float) (-Math.PI / 2 * controller.getDial(partialTick))));
        ms.translate(0, -DIAL_PIVOT, -DIAL_PIVOT);

        mc.getBlockRenderer()
                .getModelRenderer()
                .renderModel(ms.last(), vc, controller.getBlockState(), dial, 1, 1, 1, frontLight, overlay);

        // Popping restores the pose stack for whatever renders after this block entity.
        ms.popPose();
    }

}
