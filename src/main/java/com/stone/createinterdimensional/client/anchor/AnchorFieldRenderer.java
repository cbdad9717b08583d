package com.stone.createinterdimensional.client.anchor;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.stone.createinterdimensional.client.PortalRenderTypes;
import com.stone.createinterdimensional.config.ClientConfigs;

import it.unimi.dsi.fastutil.floats.FloatArrayList;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Draws one {@link AnchorField}: a layered, animated textured shell built on a latitude grid,
 * plus camera-facing goop billboards sorted into four texture layers.
 *
 * <p>Called once per field per frame. It only reads the field; it never changes it.</p>
 */
public final class AnchorFieldRenderer {
    /**
     * Full-bright packed light, with both block and sky light at maximum, so the field ignores
     * world lighting.
     */
    private static final int LIGHT = 15728880;
    private static final int OVERLAY = OverlayTexture.NO_OVERLAY;

    // Surface mesh: ROWS latitude rows of SEG + 1 columns each.
    private static final int ROWS = 26;
    /**
     * Each row has SEG + 1 vertices, so the seam column repeats the first one with u = 1. This
     * lets the texture wrap without a jump.
     */
    private static final int SEG = 48;

    private final AnchorFieldTimeline.Sample sample = new AnchorFieldTimeline.Sample();
    /**
     * The grid holds 26 × 49 = 1274 vertices, three doubles each, and it is refilled by each
     * buildMesh call.
     */
    private final double[] grid = new double[ROWS * (SEG + 1) * 3];
    private final float[] gridV = new float[ROWS * (SEG + 1)];
    private final double[] point = new double[3];
    // This frame's wobble inputs, set in render and read by buildMesh.
    private double amp;
    private double slosh;
    /** Per-layer glob data (x, y, z, size), reused across frames to avoid per-glob allocation. */
    private final FloatArrayList[] globs = {
            new FloatArrayList(), new FloatArrayList(), new FloatArrayList(), new FloatArrayList()
    };

    /** Draw the field for one frame. Positions are emitted relative to the camera position. */
    public void render(AnchorField field, Camera camera, PoseStack pose, MultiBufferSource buffers, float partialTick) {
        // Sampling fills the shared Sample in place, and every later step in this call reads from
        // it.
        AnchorFieldTimeline.sample(field.stage, field.progress(partialTick), field.sinceStage(partialTick),
                field.motion(partialTick), field.motionAtStage(), field.maxDown, sample);
        if (!sample.visible)
            return;

        Vec3 cam = camera.getPosition();
        Vec3 c = field.centre;
        double outer = field.visualRadius();
        double r = outer * sample.scale;

        // The wobble multiplier is read at draw time so config changes apply immediately.
        double wobble = ClientConfigs.get(ClientConfigs.ANCHOR_WOBBLE);
        amp = sample.amp * wobble;
        // slosh takes the raw multiplier, while amp is additionally scaled by the timeline's
        // amplitude.
        slosh = wobble;
        PoseStack.Pose last = pose.last();

        if (sample.shell && r > 0.05) {
            ResourceLocation texture = sample.pop ? AnchorRenderTypes.popTexture(field.fluid) : AnchorRenderTypes.stormTexture(field.fluid);
            int frames = sample.pop ? AnchorFxMath.POP_FRAMES : AnchorFxMath.STORM_FRAMES;
            // Opacity is clamped to 0..1 before scaling, so alpha always fits in the 8 bits it is
            // shifted into.
            int alpha = (int) Math.round(255.0 * Math.max(0.0, Math.min(1.0, sample.opacity)));
            // Nearly opaque shells use the non-fading render type; anything below 0.999 switches
            // to the fading type.
            boolean fading = sample.opacity < 0.999;
            // Shell thickness, clamped to half the current radius.
            double shell = Math.min(ClientConfigs.get(ClientConfigs.ANCHOR_SHELL) * sample.scale, r * 0.5);

            // Outer layer.
            buildMesh(c, r, cam);
            VertexConsumer surface = buffers.getBuffer(fading ? AnchorRenderTypes.stormFade(texture) : AnchorRenderTypes.storm(texture));
            // Each buildMesh overwrites the grid, so its mesh must be emitted before the next
            // buildMesh call.
            emitMesh(surface, last, sample.frame, frames, (alpha << 24) | 0xFFFFFF, 0f);
            // Glow pass over the outer layer while the flash is above 1.
            if (sample.flash > 1.01) {
                // The flash range 1..2 maps to glow alpha 0..255; for example, a flash of 1.5
                // gives 128.
                int glow = (int) Math.round(255.0 * Math.min(1.0, sample.flash - 1.0));
                emitMesh(buffers.getBuffer(PortalRenderTypes.glow(texture)), last, sample.frame, frames,
                        (glow << 24) | 0xFFFFFF, 0f);
            }

            // Inner layers, each with its own frame and u offset so the layers don't line up:
            //   - the inner face of the shell;
            //   - a fainter middle layer halfway through the shell.
            if (shell > 0.05) {
                // The pop texture keeps every layer on the same frame, while the storm texture
                // offsets the frames by 7 and 13 so the layers never line up.
                buildMesh(c, r - shell, cam);
                emitMesh(buffers.getBuffer(fading ? AnchorRenderTypes.stormFade(texture) : AnchorRenderTypes.storm(texture)), last,
                        sample.pop ? sample.frame : (sample.frame + 7) % frames, frames,
                        (alpha << 24) | 0xFFFFFF, 0.37F);
                buildMesh(c, r - shell / 2.0, cam);
                emitMesh(buffers.getBuffer(AnchorRenderTypes.stormFade(texture)), last,
                        sample.pop ? sample.frame : (sample.frame + 13) % frames, frames,
                        (((int) (alpha * 0.55F)) << 24) | 0xFFFFFF, 0.71F);
            }
        }

        double density = ClientConfigs.get(ClientConfigs.ANCHOR_PARTICLES);
        if (density <= 0.0)
            return;

        Vector3f left = camera.getLeftVector();
        Vector3f up = camera.getUpVector();
        // Collect globs per texture layer first so each layer is drawn through one buffer.
        for (FloatArrayList g : globs)
            g.clear();
        AnchorFxMath.GlobSink sink = (x, y, z, size, layer) -> {
            // Masking with 3 keeps any layer value within the four lists.
            FloatArrayList out = globs[layer & 3];
            // Offsets from the camera are small, so storing them as floats keeps precision even
            // far from the world origin.
            out.add((float) (x - cam.x));
            out.add((float) (y - cam.y));
            out.add((float) (z - cam.z));
            out.add((float) size);
        };
        double t = field.motion(partialTick);
        if (sample.ringAndEdges) {
            AnchorFxMath.ring(c.x, c.y, c.z, outer, sample.shape, t, sample.scale, density, sink);
            AnchorFxMath.edgeSwirl(c.x, c.y, c.z, outer, sample.shape, t, amp, slosh, sample.up, sample.dn, field.groundY, density, sink);
        }
        if (sample.spiral)
            AnchorFxMath.collapseSpiral(c.x, c.y, c.z, outer, sample.scale, t, density, sink);
        if (sample.popProgress >= 0)
            AnchorFxMath.popLoose(c.x, c.y, c.z, outer, sample.popProgress, density, sink);
        if (sample.inside > 0) {
            // The interior swarm starts at the shell's inner face.
            double inner = Math.max(0.0, r - ClientConfigs.get(ClientConfigs.ANCHOR_SHELL) * sample.scale);
            AnchorFxMath.interiorSwarm(c.x, c.y, c.z, inner, t, sample.inside, density, sink);
        }

        // One buffer per layer; the layer index picks the goop texture.
        for (int layer = 0; layer < 4; layer++) {
            FloatArrayList g = globs[layer];
            if (g.isEmpty())
                continue;
            VertexConsumer vc = buffers.getBuffer(
                    AnchorRenderTypes.goop(AnchorRenderTypes.goopTexture(field.fluid, layer)));
            // The i + 3 bound skips any incomplete trailing group of four floats.
            for (int i = 0; i + 3 < g.size(); i += 4)
                billboard(vc, last, g.getFloat(i), g.getFloat(i + 1), g.getFloat(i + 2),
                        g.getFloat(i + 3), left, up);
        }
    }

    /** Rebuild the camera-relative grid positions and per-vertex v coordinates for a shell of radius {@code r}. */
    private void buildMesh(Vec3 c, double r, Vec3 cam) {
        for (int i = 0; i < ROWS; i++) {
            for (int j = 0; j <= SEG; j++) {
                double lat = AnchorFxMath.rowLatitude(i, j, sample.up, sample.dn);
                AnchorFxMath.surface(c.x, c.y, c.z, r, amp, slosh, sample.wobbleTime, AnchorFxMath.column(j), lat, point);
                int n = (i * (SEG + 1) + j);
                grid[n * 3] = point[0] - cam.x;
                grid[n * 3 + 1] = point[1] - cam.y;
                grid[n * 3 + 2] = point[2] - cam.z;
                gridV[n] = (float) AnchorFxMath.frameV(lat);
            }
        }
    }

    /** Emit quads over the grid, mapping v into the current animation frame's band and shifting u by {@code uOffset}. */
    private void emitMesh(VertexConsumer vc, PoseStack.Pose pose, int frame, int frames, int argb, float uOffset) {
        // The texture is a vertical strip of frames; for example, with 24 frames, frame 5 covers v
        // from 5/24 to 6/24.
        float vSpan = 1f / frames;
        float vBase = frame * vSpan;
        // Quads join row i to row i + 1, so the loop stops at ROWS - 1. Column j joins to j + 1,
        // which is valid because each row has SEG + 1 columns.
        for (int i = 0; i < ROWS - 1; i++) {
            for (int j = 0; j < SEG; j++) {
                int a = i * (SEG + 1) + j;
                int b = a + 1;
                int d = a + (SEG + 1);
                int e = d + 1;
                meshVertex(vc, pose, a, j, vBase, vSpan, argb, uOffset);
                meshVertex(vc, pose, b, j + 1, vBase, vSpan, argb, uOffset);
                meshVertex(vc, pose, e, j + 1, vBase, vSpan, argb, uOffset);
                meshVertex(vc, pose, d, j, vBase, vSpan, argb, uOffset);
            }
        }
    }

    private void meshVertex(VertexConsumer vc, PoseStack.Pose pose, int n, int j, float vBase, float vSpan, int argb, float uOffset) {
        // v is kept slightly inside the frame band so sampling never bleeds into the neighbouring
        // frames.
        float v = vBase + vSpan * Math.max(0.002f, Math.min(0.998f, gridV[n]));
        vc.addVertex(pose, (float) grid[n * 3], (float) grid[n * 3 + 1], (float) grid[n * 3 + 2])
                .setColor(argb).setUv(j / (float) SEG + uOffset, v).setOverlay(OVERLAY).setLight(LIGHT)
                .setNormal(pose, 0f, 1f, 0f);
    }

    /** One camera-facing quad of {@code size} world blocks. */
    private static void billboard(VertexConsumer vc, PoseStack.Pose pose, double x, double y, double z, double size,
                                  Vector3f left, Vector3f up) {
        // Half the size along the camera's left and up vectors gives a square quad whose side
        // equals size.
        float h = (float) (size / 2.0);
        float lx = left.x() * h, ly = left.y() * h, lz = left.z() * h;
        float ux = up.x() * h, uy = up.y() * h, uz = up.z() * h;
        float px = (float) x, py = (float) y, pz = (float) z;
        corner(vc, pose, px + lx + ux, py + ly + uy, pz + lz + uz, 0f, 0f);
        corner(vc, pose, px + lx - ux, py + ly - uy, pz + lz - uz, 0f, 1f);
        corner(vc, pose, px - lx - ux, py - ly - uy, pz - lz - uz, 1f, 1f);
        corner(vc, pose, px - lx + ux, py - ly + uy, pz - lz + uz, 1f, 0f);
    }

    private static void corner(VertexConsumer vc, PoseStack.Pose pose, float x, float y, float z, float u, float v) {
        vc.addVertex(pose, x, y, z)
                .setColor(0xFFFFFFFF)
                .setUv(u, v)
                .setOverlay(OVERLAY)
                .setLight(LIGHT)
                .setNormal(pose, 0f, 1f, 0f);
    }
}
