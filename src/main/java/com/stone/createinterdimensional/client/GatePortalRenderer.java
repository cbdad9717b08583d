package com.stone.createinterdimensional.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.client.pit.PitClient;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.gate.GatePortalEntity;
import com.stone.createinterdimensional.content.gate.GateSlice;
import com.stone.createinterdimensional.content.portal.PortalClock;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the Dimensional Gate's portal: the expanding rim goop ring, then the formation, unstable or open
 * disc frames through the shared {@link PortalRenderer}, oriented flat or upright to match the gate.
 */
public class GatePortalRenderer extends EntityRenderer<GatePortalEntity> {

    /** Frame count of the formation sheet. */
    private static final int FORMATION_FRAMES = 56;

    public GatePortalRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    /** The unstable sheet tinted to the gate's portal colour. */
    public static ResourceLocation unstableTexture(PortalFluid fluid) {
        return CreateInterdimensional.asResource("textures/entity/portal/portal_unstable_" + PortalRenderer.colorName(fluid) + ".png");
    }

    /** The gate's rim goop ring tinted to its portal colour. */
    public static ResourceLocation ringTexture(PortalFluid fluid) {
        return CreateInterdimensional.asResource("textures/entity/portal/goop_ring_" + PortalRenderer.colorName(fluid) + ".png");
    }

    /** The formation sheet tinted to the gate's portal colour. */
    public static ResourceLocation formationTexture(PortalFluid fluid) {
        return CreateInterdimensional.asResource("textures/entity/portal/portal_formation_" + PortalRenderer.colorName(fluid) + ".png");
    }

    @Override
    public void render(GatePortalEntity portal, float yaw, float partialTicks, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        float ring = portal.getRingProgress(partialTicks);
        // A negative ring progress means no ring is running, so nothing is drawn for it.
        if (ring >= 0.0f) {
            // Full opacity for the first half of the ring's growth, then fade out.
            float r = (float) GateSlice.radius(ring, GatePortalEntity.ringRadius());
            // Worked example: ring 0.75 gives alpha 1 - 0.25 / 0.5 = 0.5; at ring 1.0 the alpha
            // reaches 0.
            float alpha = ring < 0.5f ? 1.0f : 1.0f - (ring - 0.5f) / 0.5f;
            pose.pushPose();
            // Seat the ring at the middle of the block the entity stands in.
            pose.translate(0.0, Math.floor(portal.getY()) + 0.5 - portal.getY(), 0.0);
            PortalRenderer.drawFlatRing(pose, buffers, ringTexture(portal.getFluid()), r, alpha);
            pose.popPose();
        }

        // Everything pushed here is popped before super.render, so the orientation never leaks
        // into the name tag or later draws.
        pose.pushPose();
        if (portal.isFlat()) {
            // Turn the flat pane by the gate's viewing side, then lay it down.
            Direction view = portal.rightDirection().getOpposite();
            // The view side maps to a yaw that turns the pane; EAST and the vertical sides fall to
            // 0 degrees.
            float y = switch (view) {
                case NORTH -> 90.0f;
                case WEST -> 180.0f;
                case SOUTH -> -90.0f;
                default -> 0.0f;
            };
            pose.mulPose(Axis.YP.rotationDegrees(y));
            // The X tilt is applied after the yaw, so the pane is first turned and then laid flat
            // in that turned frame.
            pose.mulPose(Axis.XP.rotationDegrees(-90.0f));
        } else {
            pose.mulPose(Axis.YP.rotationDegrees(-portal.getFacing().toYRot()));
        }
        // Ripples are projected with the same pose the sheets draw with.
        RippleSurface ripple = RippleSurface.of(portal.ripples(), pose.last(), 1.5f,
            PortalClock.now(portal) + partialTicks);
        int formation = portal.getFormationFrame(partialTicks);
        int unstable = portal.getUnstableFrame(partialTicks);
        float reveal = portal.getRevealFrame(partialTicks);
        // A non-negative reveal frame marks a running pit reveal.
        boolean pit = reveal >= 0.0f;
        // While a pit reveal runs, the portal is drawn only when the local pit state is idle.
        if (!pit || PitClient.localState(portal) == 0) {
            // Unstable frames take priority over formation frames, and both take priority over the
            // opening disc and flash.
            if (unstable >= 0) {
                // The unstable sheet is read as 80 frames.
                PortalRenderer.drawFrame(pose, buffers, unstableTexture(portal.getFluid()), unstable, GatePortalEntity.UNSTABLE_FRAMES, 1.5f, ripple);
            } else if (formation >= 0) {
                PortalRenderer.drawFrame(pose, buffers, formationTexture(portal.getFluid()), formation, FORMATION_FRAMES, 1.5f, ripple);
            } else {
                float age = portal.getOpeningFrame(partialTicks);
                // During a pit reveal with no opening running, show the disc fully open.
                if (pit && age < 0.0f) age = PortalRenderer.OPENING_FRAMES;
                if (age >= 0.0f) {
                    // The closing disc shrinks about its centre.
                    pose.pushPose();
                    float scale = portal.getCloseScale(partialTicks);
                    // Z stays at 1 so only the disc plane shrinks.
                    pose.scale(scale, scale, 1.0f);
                    PortalRenderer.drawDisc(pose, buffers, portal.getFluid(), 1.5f, age, portal.loopTime(partialTicks), true, ripple);
                    pose.popPose();
                }
                // The flash is drawn even when no disc age is set, at a larger 2.1 size than the
                // 1.5 sheets.
                PortalRenderer.drawFlash(pose, buffers, portal.getFluid(), 2.1f, portal.getFlash(partialTicks));
            }
        }
        pose.popPose();
        super.render(portal, yaw, partialTicks, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(GatePortalEntity portal) {
        return PortalRenderer.texture(portal.getFluid());
    }
}
