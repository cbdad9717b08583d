/*
 * Draws a portal as a two-sided textured disc. Its image is one frame taken from a vertical strip
 * of animation frames. While the opening frame is below OPENING_FRAMES it uses the opening strip;
 * after that it loops the FRAMES strip at FRAME_TICKS ticks per frame. render turns the pose stack
 * to the portal's facing and orientation, builds a ripple surface, and passes both to drawDisc.
 * drawDisc draws the front and back faces, a rim once the portal is open, and a glow halo unless
 * safe mode is active. face emits either a single quad or a rippled grid, and Frame turns disc
 * positions in -1..1 into inset texture coordinates.
 */
package com.stone.createinterdimensional.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.portal.PortalEntity;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class PortalRenderer extends EntityRenderer<PortalEntity> {
    /**
     * Number of frames in the looping strip. At FRAME_TICKS ticks each, the loop repeats every 96
     * ticks.
     */
    private static final int FRAMES = 48;
    private static final int FRAME_TICKS = 2;
    /**
     * Number of frames in the opening strip. It is also subtracted from the portal's age to give
     * the loop clock.
     */
    public static final int OPENING_FRAMES = 24;

    private static final float HALO_SCALE = 1.25F;
    private static final int HALO_ALPHA = 70;
    private static final int GRID = 16;
    private static final float HALO_RIPPLE = 0.4F;
    private static final int RIM_SEGMENTS = 48;
    private static final float RIM_RADIUS = 0.9F;
    /**
     * Fraction of the frame's half-width at which the rim samples its texture colour.
     */
    private static final float RIM_SAMPLE_RADIUS = 0.8F;

    public PortalRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    public static String colorName(PortalFluid fluid) {
        return switch (fluid) {
            case INTERDIMENSIONAL -> "green";
            case INTRADIMENSIONAL -> "blue";
            case CREATIVE -> "purple";
        };
    }

    public static ResourceLocation texture(PortalFluid fluid) {
        return CreateInterdimensional.asResource("textures/entity/portal/portal_" + colorName(fluid) + ".png");
    }

    public static ResourceLocation openingTexture(PortalFluid fluid) {
        return CreateInterdimensional.asResource("textures/entity/portal/portal_opening_" + colorName(fluid) + ".png");
    }

    @Override
    public void render(PortalEntity portal, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers, int packedLight) {
        float openFrame = portal.getOpeningFrame(partialTick);
        // A negative opening frame means the portal is not yet shown, so nothing is pushed or
        // drawn.
        if (openFrame < 0.0F) {
            return;
        }

        poseStack.pushPose();
        // The disc is built in the XY plane. The yaw turns it to the facing, and floor and ceiling
        // portals are then tipped 90 degrees about X so they lie flat.
        poseStack.mulPose(Axis.YP.rotationDegrees(-portal.getFacing().toYRot()));
        switch (portal.getOrientation()) {
            case FLOOR -> poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
            case CEILING -> poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            default -> {
            }
        }

        RippleSurface ripple = RippleSurface.of(portal.ripples(), poseStack.last(), 1.0F,
                portal.level().getGameTime() + partialTick);
        // The loop clock is the age shifted back by OPENING_FRAMES, so it is negative until that
        // point and counts up from zero afterwards.
        drawDisc(poseStack, buffers, portal.getFluid(), 1.0F, openFrame,
                portal.age(partialTick) - OPENING_FRAMES, false, ripple);

        poseStack.popPose();
        super.render(portal, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    public static void drawDisc(
            PoseStack poseStack,
            MultiBufferSource buffers,
            PortalFluid fluid,
            float radius,
            float openFrame,
            float loopTime,
            boolean mirrored,
            RippleSurface ripple) {
        boolean opening = openFrame < OPENING_FRAMES;
        Frame f;
        ResourceLocation texture;
        if (opening) {
            // Truncates a fractional frame and keeps it within 0..23, so a slightly out-of-range
            // value still picks a valid strip frame.
            int frame = Mth.clamp((int) openFrame, 0, OPENING_FRAMES - 1);
            f = Frame.of(frame, OPENING_FRAMES);
            texture = openingTexture(fluid);
        } else {
            // floor then floorMod wraps negative times instead of giving a negative index. For
            // example, loopTime 10 gives floor(5) = frame 5, while loopTime -3 gives floor(-1.5) =
            // -2, which wraps to frame 46.
            int frame = Math.floorMod((int) Math.floor(loopTime / FRAME_TICKS), FRAMES);
            f = Frame.of(frame, FRAMES);
            texture = texture(fluid);
        }
        // Ramps from 0 to 1 across the opening frames. For example, openFrame 11.5 gives 0.5, so
        // the halo alpha is (int)(70 × 0.5) = 35. From frame 23 on, it stays at 1.
        float glow = Mth.clamp(openFrame / (OPENING_FRAMES - 1), 0.0F, 1.0F);
        PoseStack.Pose pose = poseStack.last();
        float z = 0.05F;

        VertexConsumer solid = buffers.getBuffer(RenderType.entityCutoutNoCull(texture));
        face(solid, pose, radius, z, f, 255, false, ripple, 1.0F);
        // The back face sits at -z with U flipped unless mirrored is set, so seen from behind the
        // image reads the same way round as from the front.
        face(solid, pose, radius, -z, f, 255, !mirrored, ripple, 1.0F);
        if (!opening) {
            // The rim joins the two faces around a circle at 0.9 of the radius. It is only drawn
            // once the opening animation is over.
            rim(solid, pose, radius * RIM_RADIUS, z, f, ripple);
        }

        if (!PortalSafeMode.active()) {
            VertexConsumer halo = buffers.getBuffer(PortalRenderTypes.glow(texture));
            // The halo is 1.25 times larger, sits midway between the faces, and follows the
            // ripples at only 0.4 of their height.
            face(halo, pose, radius * HALO_SCALE, 0.0F, f, (int) (HALO_ALPHA * glow), false, ripple, HALO_RIPPLE);
        }
    }

    public static void drawFlatRing(PoseStack poseStack, MultiBufferSource buffers, ResourceLocation texture,
            float radius, float alpha) {
        VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucentEmissive(texture));
        PoseStack.Pose pose = poseStack.last();
        int a = (int) (255.0F * Mth.clamp(alpha, 0.0F, 1.0F));
        // Unlike face, this quad lies in the XZ plane at y = 0, so it is horizontal in the current
        // pose.
        vertex(vc, pose, -radius, 0.0F, -radius, 0.0F, 0.0F, a);
        vertex(vc, pose, -radius, 0.0F, radius, 0.0F, 1.0F, a);
        vertex(vc, pose, radius, 0.0F, radius, 1.0F, 1.0F, a);
        vertex(vc, pose, radius, 0.0F, -radius, 1.0F, 0.0F, a);
    }

    public static void drawFlash(PoseStack poseStack, MultiBufferSource buffers, PortalFluid fluid,
            float radius, float strength) {
        // A strength of zero or less draws nothing.
        if (strength <= 0.0F) {
            return;
        }
        ResourceLocation texture = texture(fluid);
        Frame f = Frame.of(0, FRAMES);
        VertexConsumer glow = buffers.getBuffer(PortalRenderTypes.glow(texture));
        int alpha = (int) (255.0F * Mth.clamp(strength, 0.0F, 1.0F));
        // The flash always shows loop frame 0 on an unrippled surface, once on each side at ±0.02
        // and with no U flip.
        face(glow, poseStack.last(), radius, 0.02F, f, alpha, false, RippleSurface.FLAT, 0.0F);
        face(glow, poseStack.last(), radius, -0.02F, f, alpha, false, RippleSurface.FLAT, 0.0F);
    }

    public static void drawFrame(PoseStack poseStack, MultiBufferSource buffers, ResourceLocation texture,
            int frame, int frames, float halfSize, RippleSurface ripple) {
        // Here the caller picks the frame and strip size directly, instead of them being derived
        // from opening and loop time.
        Frame f = Frame.of(frame, frames);
        float z = 0.05F;
        VertexConsumer solid = buffers.getBuffer(RenderType.entityCutoutNoCull(texture));
        face(solid, poseStack.last(), halfSize, z, f, 255, false, ripple, 1.0F);
        face(solid, poseStack.last(), halfSize, -z, f, 255, false, ripple, 1.0F);
        if (!PortalSafeMode.active()) {
            VertexConsumer glow = buffers.getBuffer(PortalRenderTypes.glow(texture));
            face(glow, poseStack.last(), halfSize * 1.1F, 0.0F, f, 60, false, ripple, HALO_RIPPLE);
        }
    }

    private record Frame(float u0, float u1, float v0, float v1) {
        static final int FRAME_PX = 48;

        static Frame of(int frame, int frames) {
            // Inset by half a texel, or bilinear sampling at the frame edge can average in the next frame and produce
            // a one-pixel seam.
            float du = 0.5F / FRAME_PX;
            // A half-texel inset, given that each frame is 48 px tall in a strip 48 × frames px
            // high. With 48 frames, frame 2 spans from 2/48 + 0.5/2304 to 3/48 - 0.5/2304.
            float dv = 0.5F / (FRAME_PX * frames);
            return new Frame(du, 1.0F - du, (float) frame / frames + dv, (float) (frame + 1) / frames - dv);
        }

        float u(float x) {
            // Maps x = -1 to u0 and x = +1 to u1. v runs the other way, so y = +1 (the top) maps
            // to v0. Both results are clamped, so positions outside -1..1 stay within the frame.
            return Mth.clamp(u0 + (u1 - u0) * (0.5F + 0.5F * x), u0, u1);
        }

        float v(float y) {
            return Mth.clamp(v0 + (v1 - v0) * (0.5F - 0.5F * y), v0, v1);
        }
    }

    private static void face(VertexConsumer vc, PoseStack.Pose pose, float r, float z, Frame f,
            int alpha, boolean flipU, RippleSurface ripple, float rippleScale) {
        // Swapping the U ends mirrors the image horizontally.
        float uL = flipU ? f.u1 : f.u0;
        float uR = flipU ? f.u0 : f.u1;
        // Without ripples, or with rippleScale 0, one quad is enough, wound anticlockwise from the
        // bottom left.
        if (ripple.isFlat() || rippleScale <= 0.0F) {
            vertex(vc, pose, -r, -r, z, uL, f.v1, alpha);
            vertex(vc, pose, r, -r, z, uR, f.v1, alpha);
            vertex(vc, pose, r, r, z, uR, f.v0, alpha);
            vertex(vc, pose, -r, r, z, uL, f.v0, alpha);
            return;
        }

        // There are GRID + 1 = 17 sample points from -r to r on each axis. Texture V runs from v1
        // to v0 so that the image is upright.
        float[] xs = new float[GRID + 1];
        float[] us = new float[GRID + 1];
        float[] vs = new float[GRID + 1];
        for (int i = 0; i <= GRID; i++) {
            float t = (float) i / GRID;
            xs[i] = -r + 2.0F * r * t;
            us[i] = uL + (uR - uL) * t;
            vs[i] = f.v1 + (f.v0 - f.v1) * t;
        }
        float[][] h = new float[GRID + 1][GRID + 1];
        for (int i = 0; i <= GRID; i++) {
            for (int j = 0; j <= GRID; j++) {
                // Every grid corner is computed once, so neighbouring cells share exact depths and
                // the mesh has no gaps. The offset is the ripple height at that x, y times
                // rippleScale.
                h[i][j] = z + ripple.height(xs[i], xs[j]) * rippleScale;
            }
        }
        // Emits 16 × 16 = 256 quads, each wound in the same order as the flat quad.
        for (int i = 0; i < GRID; i++) {
            for (int j = 0; j < GRID; j++) {
                vertex(vc, pose, xs[i], xs[j], h[i][j], us[i], vs[j], alpha);
                vertex(vc, pose, xs[i + 1], xs[j], h[i + 1][j], us[i + 1], vs[j], alpha);
                vertex(vc, pose, xs[i + 1], xs[j + 1], h[i + 1][j + 1], us[i + 1], vs[j + 1], alpha);
                vertex(vc, pose, xs[i], xs[j + 1], h[i][j + 1], us[i], vs[j + 1], alpha);
            }
        }
    }

    /**
     * Each of the 48 segments is a quad running from the front face (+z) to the back (-z) at the
     * circle's edge. The rim takes the ripple height at its edge points, so it moves together with
     * the faces.
     */
    private static void rim(VertexConsumer vc, PoseStack.Pose pose, float radius, float z, Frame f, RippleSurface ripple) {
        for (int i = 0; i < RIM_SEGMENTS; i++) {
            double a0 = 2.0 * Math.PI * i / RIM_SEGMENTS;
            double a1 = 2.0 * Math.PI * (i + 1) / RIM_SEGMENTS;
            float c0 = (float) Math.cos(a0);
            float s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1);
            float s1 = (float) Math.sin(a1);

            // The texture is sampled at 0.8 of the frame's radius, so the rim takes its colour
            // from inside the portal image rather than from the frame's outer corners.
            float u0 = f.u(c0 * RIM_SAMPLE_RADIUS);
            float v0 = f.v(s0 * RIM_SAMPLE_RADIUS);
            float u1 = f.u(c1 * RIM_SAMPLE_RADIUS);
            float v1 = f.v(s1 * RIM_SAMPLE_RADIUS);

            float h0 = ripple.height(c0 * radius, s0 * radius);
            float h1 = ripple.height(c1 * radius, s1 * radius);
            vertex(vc, pose, c0 * radius, s0 * radius, z + h0, u0, v0, 255);
            vertex(vc, pose, c0 * radius, s0 * radius, -z + h0, u0, v0, 255);
            vertex(vc, pose, c1 * radius, s1 * radius, -z + h1, u1, v1, 255);
            vertex(vc, pose, c1 * radius, s1 * radius, z + h1, u1, v1, 255);
        }
    }

    private static void vertex(
            VertexConsumer vc,
            PoseStack.Pose pose,
            float x,
            float y,
            float z,
            float u,
            float v,
            int alpha) {
        // Every vertex is white with only alpha varying, at full brightness with no overlay and a
        // fixed up normal, so world light never darkens the portal.
        vc.addVertex(pose, x, y, z)
                .setColor(255, 255, 255, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(0.0F, 1.0F, 0.0F);
    }

    @Override
    public ResourceLocation getTextureLocation(PortalEntity portal) {
        // Reports the looping texture even while the portal is opening.
        return texture(portal.getFluid());
    }
}
