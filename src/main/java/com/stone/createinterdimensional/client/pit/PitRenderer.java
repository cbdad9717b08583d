/*
 * Draws one pit: render uses the camera's side of the pit plane and the inside flag to draw the
 * shaft from within, through a stencil-cut opening or as a shallow painted version, then draws the
 * ring quad. Geometry goes through a Face, a camera-relative frame centred on the pit whose into
 * axis points away from the viewed side, so depths grow into the pit. Each piece is built in a
 * Tesselator buffer and sent by draw. render leaves depth writes off and blending on, which
 * restore resets. The glob cache and scratch array G are static and shared by all calls.
 */
package com.stone.createinterdimensional.client.pit;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.client.PortalRenderer;
import com.stone.createinterdimensional.config.ClientConfigs;
import com.stone.createinterdimensional.content.PortalFluid;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

/**
 * Draws a portal pit: a shaft with tube, fog layers and goop behind the opening, and the ring around it.
 */
public final class PitRenderer {

    private PitRenderer() {}

    /**
     * Triangles per disc fan; each covers 2π/40, i.e. 9 degrees of the circle.
     */
    private static final int FAN = 40;

    /**
     * How the opening is cut. MASK clips the shaft to the opening with the stencil buffer; PAINTED draws a
     * shallow stand-in without the stencil.
     */
    public enum Mode {
        MASK,
        PAINTED
    }

    /** depth of the painted back disc. */
    private static final double PAINT_DARK = 0.45;
    /**
     * Glob count for painted mode before scaling by the pit-particle setting; with a setting of
     * 0.5 it rounds to 5.
     */
    private static final int PAINT_GLOBS = 10;

    /** depth of the painted fog layer. */
    private static final double PAINT_FOG = 0.42;

    /** painted globs are squeezed into this depth band in front of the back disc. */
    private static final double PAINT_GLOB_MIN = 0.08;
    /**
     * Width of that band: painted() maps G[2] = 0.15 to 0.08 and G[2] = 0.15 + PitMath.GLOB_SPAN
     * to 0.38, measured forward from the back disc, so those globs sit at depths 0.37 and 0.07.
     */
    private static final double PAINT_GLOB_SPAN = 0.3;

    /** Globs cached per (seed, count); the least recently used entry is dropped past 64. */
    private static final Map<Long, PitMath.Globs> GLOBS = new LinkedHashMap<Long, PitMath.Globs>(16, 0.75f, true) {
        // The true passed as third constructor argument orders entries by access, so a cache hit
        // in globs() moves its entry to the end and the eldest is the least recently used;
        // returning true after an insert that makes the size 65 removes it.
        protected boolean removeEldestEntry(Map.Entry<Long, PitMath.Globs> eldest) { return size() > 64; }
    };

    /** scratch buffer filled by Globs.sample() and read right after each call. */
    private static final double[] G = new double[6];

    /**
     * Builds textures/entity/portal/pit_<kind>_<colour>.png from the fluid's colour name;
     * PitTextures validates through this same method, so checked and drawn paths stay in step.
     */
    public static ResourceLocation texture(String kind, PortalFluid fluid) {
        return CreateInterdimensional.asResource(
                "textures/entity/portal/pit_" + kind + "_" + PortalRenderer.colorName(fluid) + ".png");
    }

    /**
     * kind is 0 to 3, one texture per goop kind; PitTextures builds this path on its own, so a
     * change here must be matched there.
     */
    private static ResourceLocation goop(PortalFluid fluid, int kind) {
        return CreateInterdimensional.asResource(
                "textures/particle/goop_" + PortalRenderer.colorName(fluid) + "_" + kind + ".png");
    }

    // ── passe principale ───────────────────────────────────────────────────────────────

    public static void render(PitView pit, Vec3 cam, Vector3f left, Vector3f up, Mode mode) {
        if (pit.reveal < 0) return; // pas de pit construit
        // côté de la caméra par rapport au plan du pit
        double side = cam.subtract(pit.centre).dot(pit.normal);
        // A camera exactly on the plane (side 0) counts as behind it.
        boolean front = side > 0;
        // The camera is inside when it entered through a face (inside 1 or -1), is now past that
        // face's plane, and that face is enabled; Math.abs(side) is then its depth along the
        // Face's into axis, since into is -inside times the normal.
        if ((pit.inside == 1 && !front && pit.front) || (pit.inside == -1 && front && pit.back)) {
            // caméra dans le pit : pas de stencil, le puits part de la profondeur de la caméra
            if (pit.shaftAlpha > 0.003f) inside(new Face(pit, pit.inside, cam), Math.abs(side), left, up);
        } else if (pit.shaftAlpha > 0.003f && (front ? pit.front : pit.back)) {
            // Side 1 views the front face and -1 the back; a face switched off in front or back
            // draws no shaft.
            Face face = new Face(pit, front ? 1 : -1, cam);
            if (mode == Mode.MASK) masked(face, left, up);
            else painted(face, left, up);
        }
        // The ring follows any shaft in every branch, with its own depth-tested state.
        ring(pit, cam);
    }

    /** remet l'état GL global touché (stencil, masques, préférences) aux défauts MC. */
    public static void restore() {
        // Every setting changed by masked, inside, painted and ring is set back here; render does
        // not call this itself.
        GL11.glDisable(GL11.GL_STENCIL_TEST);
        RenderSystem.stencilMask(0xFF);
        RenderSystem.colorMask(true, true, true, true);
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1, 1, 1, 1);
    }

    // ── repère local : centre du pit, axes d'affichage ─────────────────────────────────

    private record Face(PitView pit, Vec3 c, Vec3 r, Vec3 u, Vec3 into, long seed) {
        /**
         * c is the pit centre minus the camera, so every vertex is camera-relative; into is the
         * normal flipped for side 1, pointing away from the viewer into the pit; mixing side into
         * the seed gives each face its own glob layout, e.g. seed 7 gives 218 for the front and
         * 216 for the back.
         */
        Face(PitView pit, int side, Vec3 cam) {
            this(pit, pit.centre.subtract(cam), pit.right, pit.up,
                    pit.normal.scale(-side),
                    pit.seed * 31L + side);
        }

        /**
         * Polar position in the pit plane plus depth: angle 0 lies along r and π/2 along u, so
         * at(1, π/2, 0.5) is c + u + 0.5·into.
         */
        Vec3 at(double rho, double angle, double depth) {
            return c.add(r.scale(rho * Math.cos(angle)))
                    .add(u.scale(rho * Math.sin(angle)))
                    .add(into.scale(depth));
        }
    }

    // ── MASK : opening coupé par stencil ───────────────────────────────────────────────

    private static void masked(Face f, Vector3f left, Vector3f up) {
        PitView pit = f.pit;
        float a = pit.shaftAlpha;
        // The mask must allow all bits before the clear, or bits masked off by earlier state would
        // survive it.
        RenderSystem.stencilMask(0xFF);
        RenderSystem.clearStencil(0);
        // Clearing to 0 removes marks left by a previous pit, so each opening starts empty.
        RenderSystem.clear(GL11.GL_STENCIL_BUFFER_BIT, Minecraft.ON_OSX);
        GL11.glEnable(GL11.GL_STENCIL_TEST);
        // passe 1 : écrire l'ouverture en stencil, sans toucher au rendu
        RenderSystem.stencilFunc(GL11.GL_ALWAYS, 1, 0xFF);
        // The third op applies when stencil and depth tests both pass, so only opening pixels not
        // hidden by nearer world geometry get a 1.
        RenderSystem.stencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_REPLACE);
        // With colour and depth writes off, pass 1 changes nothing but the stencil.
        RenderSystem.colorMask(false, false, false, false);
        RenderSystem.depthMask(false);
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        // Culling off so the disc marks the opening whichever way its triangles wind as seen from
        // this side.
        RenderSystem.disableCull();
        // Colour and alpha here never reach the screen, since colour writes are off.
        disc(f, 0.0, PitMath.HOLE, 0.0, 0x020A02, 1f, null, 0, 0, 1f);
        // passe 2 : le puits, seulement là où l'ouverture a été écrite
        RenderSystem.colorMask(true, true, true, true);
        // Pass 2 draws only where pass 1 wrote 1, which clips the shaft to the visible opening.
        RenderSystem.stencilFunc(GL11.GL_EQUAL, 1, 0xFF);
        RenderSystem.stencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);
        // Depth test off so the shaft, lying deeper than the opening plane, is not hidden by what
        // the depth buffer already holds there; the stencil alone limits it.
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // minDepth -1 lets every layer below the opening plane through.
        shaft(f, a, -1, left, up);
        // Stencil off and depth test back on for what follows; depth writes stay off and blending
        // on until restore.
        GL11.glDisable(GL11.GL_STENCIL_TEST);
        RenderSystem.enableDepthTest();
    }

    // ── dedans : l'opening est zéro, toute la hauteur est l'axe ────────────────

    /** Camera inside the pit: no stencil; the shaft is drawn from the camera's depth down. */
    private static void inside(Face f, double camDepth, Vector3f left, Vector3f up) {
        // Stencil off so a mask left by an earlier masked pit can't clip this one.
        GL11.glDisable(GL11.GL_STENCIL_TEST);
        RenderSystem.colorMask(true, true, true, true);
        RenderSystem.depthMask(false);
        // No depth test: with the camera within the shaft, its layers are drawn over whatever the
        // buffer holds, back to front in shaft's order.
        RenderSystem.disableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Passing the camera's depth as minDepth drops the back disc, fog layers and goop at or
        // above the camera; the tube is still drawn whole.
        shaft(f, f.pit.shaftAlpha, camDepth, left, up);
        RenderSystem.enableDepthTest();
    }

    /** back disc, tube, then fog layers and goop from the deepest up, skipping what lies above `minDepth`. */
    private static void shaft(Face f, float a, double minDepth, Vector3f left, Vector3f up) {
        PitView pit = f.pit;
        // The back disc is skipped once the camera is at or below PitMath.DEPTH.
        if (PitMath.DEPTH > minDepth) disc(f, PitMath.DEPTH, PitMath.HOLE, 0, PitMath.BOTTOM_RGB, a, null, 0, 0, 1f);
        tube(f, a);
        // The cache key includes the count, so changing the particle setting builds a new layout
        // instead of reusing one of another size.
        PitMath.Globs globs = globs(f.seed, (int) Math.round(PitMath.GLOBS * particles()));
        // t is ticks in units of 20, e.g. 100 ticks gives 5.0; globs and fog angles are sampled at
        // t while fog frames use raw ticks.
        double t = pit.ticks / 20.0;
        // Starts unbounded so the first band takes every glob below the deepest fog layer.
        double deeper = Double.MAX_VALUE;
        for (int i = PitMath.FOG_DEPTH.length - 1; i >= 0; i--) { // deepest layer first
            // Each band's globs are drawn before the fog layer above them, so with depth writes
            // off the order alone puts fog in front: for layers at 1 and 2 and minDepth -1, globs
            // deeper than 2, fog at 2, globs in (1, 2], fog at 1, then the last call takes (-1,
            // 1].
            drawGlobs(f, globs, t, Math.max(PitMath.FOG_DEPTH[i], minDepth), deeper, 0, a, left, up);
            deeper = PitMath.FOG_DEPTH[i];
            // A fog layer at or above the camera's depth is skipped, while its band's lower bound
            // is clamped to minDepth.
            if (PitMath.FOG_DEPTH[i] > minDepth) {
                fog(f, i, PitMath.FOG_DEPTH[i], PitMath.FOG_ALPHA[i] * a,
                        PitMath.fogColour(i), PitMath.fogAngle(i, t), PitMath.fogFrame(i, pit.ticks));
            }
        }
        // globs above the shallowest fog layer
        drawGlobs(f, globs, t, Math.max(-1.0, minDepth), deeper, 0, a, left, up);
    }
    // ── tube ───────────────────────────────────────────────────────────────────────────

    private static void tube(Face f, float alpha) {
        // The frame index picks one band of the vertically stacked tube strip, e.g. frame 3 of 48
        // starts at v = 3/48 = 0.0625.
        int frame = PitMath.tubeFrame(f.pit.ticks);
        float frameH = 1f / PitMath.TUBE_FRAMES, top = frame * frameH;
        float inset = 0.5f / (96f * PitMath.TUBE_FRAMES); // half a texel off each frame's edge
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderTexture(0, texture("tube", f.pit.fluid));
        BufferBuilder b = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        // The wall is RINGS bands along depth by SEGMENTS quads around, all at radius HOLE.
        int segments = PitMath.SEGMENTS, rings = PitMath.RINGS;
        for (int i = 0; i < rings; i++) {
            double d0 = PitMath.DEPTH * i / rings, d1 = PitMath.DEPTH * (i + 1) / rings;
            // v follows depth down the frame
            float v0 = top + inset + (frameH - 2 * inset) * (float) (d0 / PitMath.DEPTH);
            // v runs from just inside the frame's top at depth 0 to just inside its bottom at
            // DEPTH, so the whole frame stretches once over the shaft.
            float v1 = top + inset + (frameH - 2 * inset) * (float) (d1 / PitMath.DEPTH);
            // Brightness is taken per ring edge and shared by both vertices at that depth, so
            // shading blends smoothly along the wall.
            float k0 = PitMath.brightness(d0), k1 = PitMath.brightness(d1);
            for (int j = 0; j < segments; j++) {
                double a0 = 2 * Math.PI * j / segments, a1 = 2 * Math.PI * (j + 1) / segments;
                // u wraps once around the tube, 0 at angle 0 and 1 back at 2π.
                float u0 = (float) j / segments, u1 = (float) (j + 1) / segments;
                // Corners go a0,d0 then a1,d0 then a1,d1 then a0,d1, one quad per cell.
                vertex(b, f.at(PitMath.HOLE, a0, d0), u0, v0, k0, alpha);
                vertex(b, f.at(PitMath.HOLE, a1, d0), u1, v0, k0, alpha);
                vertex(b, f.at(PitMath.HOLE, a1, d1), u1, v1, k1, alpha);
                vertex(b, f.at(PitMath.HOLE, a0, d1), u0, v1, k1, alpha);
            }
        }
        draw(b);
    }

    // ── fog ────────────────────────────────────────────────────────────────────────────

    private static void fog(Face f, int i, double depth, float alpha, float grey, double angle, double frame) {
        // f1 wraps to frame 0 after the last one: frame 7.25 with 8 frames gives f0 7, f1 0 and
        // mix 0.25, so frame 7 is drawn at 0.75 of alpha and frame 0 at 0.25.
        int f0 = (int) Math.floor(frame), f1 = (f0 + 1) % PitMath.FOG_FRAMES;
        float mix = (float) (frame - f0);
        ResourceLocation texture = texture("fog", f.pit.fluid);
        // cross-fade between two adjacent frames of the strip
        disc(f, depth, PitMath.HOLE, angle, 0, alpha * (1f - mix), texture, f0, PitMath.FOG_FRAMES, grey);
        // Below 0.01 the second disc would be nearly invisible and is skipped.
        if (mix > 0.01f) disc(f, depth, PitMath.HOLE, angle, 0, alpha * mix, texture, f1, PitMath.FOG_FRAMES, grey);
    }

    /** goop billboards whose depth lies in (shallower, deeper], one draw per kind. */
    private static void drawGlobs(Face f, PitMath.Globs globs, double t,
                                           double shallower, double deeper, double depthOffset, float alpha,
                                           Vector3f left, Vector3f up) {
        // Kinds 0 to 3 each have their own texture, so each kind is collected in its own buffer
        // and drawn in one call.
        for (int kind = 0; kind < 4; kind++) {
            BufferBuilder b = null;
            for (int k = 0; k < globs.count(); k++) {
                if (globs.kind(k) != kind) continue;
                // After sampling, G holds radius, angle, depth, size, alpha and grey at indices 0
                // to 5, as read below.
                globs.sample(k, t, G);
                // The band is half-open, so a glob lying exactly at a fog layer's depth falls into
                // the band above that layer, drawn in front of it, and is drawn once.
                if (G[2] <= shallower) continue;
                if (G[2] > deeper) continue;
                // The buffer is begun lazily, so a kind with no glob in this band issues no draw.
                if (b == null) b = Tesselator.getInstance()
                        .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
                billboard(b, f.at(G[0], G[1], G[2] + depthOffset),
                        G[3], (float) G[5],
                        (float) G[4] * alpha, left, up);
            }
            // draw uses whatever shader and texture are current, so they are set just before it.
            if (b != null) {
                RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
                RenderSystem.setShaderTexture(0, goop(f.pit.fluid, kind));
                draw(b);
            }
        }
    }

    // ── PAINTED : sans stencil, un puits peu profond ───────────────────────────────────

    private static void painted(Face f, Vector3f left, Vector3f up) {
        PitView pit = f.pit;
        float a = pit.shaftAlpha;
        // Unlike masked, the depth test stays on so nearer world geometry hides the painted pit;
        // depth writes stay off so its layers don't hide each other.
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        double t = pit.ticks / 20.0;
        // Back disc first, then fog, then goop, so later pieces blend over earlier ones.
        disc(f, PAINT_DARK, PitMath.HOLE, 0, PitMath.BOTTOM_RGB, a, null, 0, 0, 1f);
        // One fixed fog layer at 0.85 of the shaft alpha and grey 0.5, turning with layer 1's
        // angle and animated with layer 0's frames.
        fog(f, 3, PAINT_FOG, 0.85f * a, 0.5f, PitMath.fogAngle(1, t),
                PitMath.fogFrame(0, pit.ticks));
        // XOR with a constant gives the painted globs a seed, and so a cache entry, apart from the
        // shaft's.
        PitMath.Globs globs = globs(f.seed ^ 0x5eedL, (int) Math.round(PAINT_GLOBS * particles()));
        for (int kind = 0; kind < 4; kind++) {
            BufferBuilder b = null;
            for (int k = 0; k < globs.count(); k++) {
                if (globs.kind(k) != kind) continue;
                globs.sample(k, t, G);
                // The glob is placed at PAINT_DARK minus this, so deeper samples end up shallower,
                // nearer the opening.
                double depth = PAINT_GLOB_MIN + PAINT_GLOB_SPAN * (G[2] - 0.15) / PitMath.GLOB_SPAN;
                if (b == null) b = Tesselator.getInstance()
                        .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
                // globs held in front of the back disc, radius capped
                billboard(b, f.at(Math.min(G[0], 0.75), G[1], PAINT_DARK - depth),
                        G[3] * 0.8, (float) G[5], (float) G[4] * a, left, up);
            }
            if (b != null) {
                RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
                RenderSystem.setShaderTexture(0, goop(pit.fluid, kind));
                draw(b);
            }
        }
    }

    // ── l'anneau : révélation puis boucle ──────────────────────────────────────────────

    private static void ring(PitView pit, Vec3 cam) {
        // The reveal strip plays once while reveal counts up; from REVEAL_FRAMES on, the loop
        // strip is animated from loopTicks.
        boolean loop = pit.reveal >= PitMath.REVEAL_FRAMES;
        // During the reveal the frame is reveal floored and clamped to the last frame, e.g. 12.7
        // gives frame 12.
        int frame = loop ? PitMath.ringFrame(pit.loopTicks) : Math.min(PitMath.REVEAL_FRAMES - 1, (int) Math.floor(pit.reveal));
        int frames = loop ? PitMath.RING_FRAMES : PitMath.REVEAL_FRAMES; // both strips have 48 frames
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderTexture(0, texture(loop ? "ring" : "reveal", pit.fluid));
        // Half-extent: the quad reaches 1.5 times right and up from the centre each way.
        float h = 1.5f;
        // half-texel insets so no neighbouring frame bleeds in
        float du = 0.010416667f;
        // With 48 frames dv = 0.5/2304, about 0.000217, half a texel of a 48-pixel frame stacked
        // 48 times.
        float dv = 0.5f / (48f * frames);
        // v0 and v1 bound the chosen frame, e.g. frame 12 of 48 spans 0.25 to about 0.2708 before
        // the insets.
        float v0 = (float) frame / frames + dv, v1 = (float) (frame + 1) / frames - dv;
        // Camera-relative centre, as in Face.
        Vec3 c = pit.centre.subtract(cam);
        Vec3 r = pit.right.scale(h), u = pit.up.scale(h);
        BufferBuilder b = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        // The ring uses full brightness and opacity, independent of shaftAlpha.
        float grey = 1f;
        // Corners go top-left, bottom-left, bottom-right, top-right in right/up terms, with v0 on
        // the top edge.
        vertex(b, c.subtract(r).add(u), du, v0, grey, 1f);
        vertex(b, c.subtract(r).subtract(u), du, v1, grey, 1f);
        vertex(b, c.add(r).subtract(u), 1 - du, v1, grey, 1f);
        vertex(b, c.add(r).add(u), 1 - du, v0, grey, 1f);
        draw(b);
    }

    // ── primitives ─────────────────────────────────────────────────────────────────────

    /** a flat disc at `depth`: plain `rgb` when untextured, otherwise one frame of the texture tinted `grey`. */
    private static void disc(Face f, double depth, double radius, double angle, int rgb, float alpha,
                             ResourceLocation texture, int frame, int frames, float grey) {
        boolean textured = texture != null;
        // Unpacks 0xRRGGBB into 0..1 channels, e.g. 0xFF8000 gives 1.0, about 0.5 and 0.
        float rr = ((rgb >> 16) & 0xff) / 255f, g = ((rgb >> 8) & 0xff) / 255f, bl = (rgb & 0xff) / 255f;
        if (textured) {
            RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
            RenderSystem.setShaderTexture(0, texture);
            // Textured discs ignore rgb and use grey for all three channels.
            rr = g = bl = grey;
        } else {
            RenderSystem.setShader(GameRenderer::getPositionColorShader);
        }
        // Drawn as FAN separate triangles, each repeating the centre, rather than as a fan
        // primitive.
        BufferBuilder b = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLES,
                textured ? DefaultVertexFormat.POSITION_TEX_COLOR : DefaultVertexFormat.POSITION_COLOR);
        // half a texel off each frame's edge so the adjacent frame isn't sampled
        float inset = textured ? 0.5f / (64f * frames) : 0f;
        float frameH = textured ? 1f / frames : 0f, top = frame * frameH;
        Vec3 centre = f.at(0, 0, depth);
        for (int i = 0; i < FAN; i++) {
            double a0 = 2 * Math.PI * i / FAN, a1 = 2 * Math.PI * (i + 1) / FAN;
            // The centre maps to the middle of the frame.
            discVertex(b, centre, .5f, .5f, top, frameH, inset, textured, rr, g, bl, alpha);
            // Positions turn by angle but texture coordinates don't, so the image appears rotated
            // by angle; v uses minus sine since v grows downward in the texture.
            discVertex(b, f.at(radius, a0 + angle, depth), .5f + .5f * (float) Math.cos(a0), .5f - .5f * (float) Math.sin(a0), top, frameH, inset, textured, rr, g, bl, alpha);
            discVertex(b, f.at(radius, a1 + angle, depth), .5f + .5f * (float) Math.cos(a1), .5f - .5f * (float) Math.sin(a1), top, frameH, inset, textured, rr, g, bl, alpha);
        }
        draw(b);
    }

    private static void discVertex(BufferBuilder b, Vec3 p, float u, float v, float top, float frameH, float inset,
                                   boolean textured, float r, float g, float bl, float a) {
        VertexConsumer vc = b.addVertex((float) p.x, (float) p.y, (float) p.z);
        // v in 0..1 is squeezed into the frame's band: frame 2 of 8 gives v from 0.25 plus inset
        // to 0.375 minus inset.
        if (textured) vc.setUv(u, top + inset + (frameH - 2 * inset) * v);
        vc.setColor(r, g, bl, a);
    }

    private static void vertex(BufferBuilder b, Vec3 p, float u, float v, float grey, float alpha) {
        // grey tints all three channels alike.
        b.addVertex((float) p.x, (float) p.y, (float) p.z).setUv(u, v).setColor(grey, grey, grey, alpha);
    }

    private static void billboard(BufferBuilder b, Vec3 p, double size, float grey, float a, Vector3f left, Vector3f up) {
        // Half the size on each axis, so size is the billboard's full width and height.
        float h = (float) (size / 2);
        float lx = left.x() * h, ly = left.y() * h, lz = left.z() * h;
        float ux = up.x() * h, uy = up.y() * h, uz = up.z() * h;
        float x = (float) p.x, y = (float) p.y, z = (float) p.z;
        // Corners run +left+up, +left−up, −left−up, −left+up, with u 0 on the left side.
        b.addVertex(x + lx + ux, y + ly + uy, z + lz + uz).setUv(0, 0).setColor(grey, grey, grey, a);
        b.addVertex(x + lx - ux, y + ly - uy, z + lz - uz).setUv(0, 1).setColor(grey, grey, grey, a);
        b.addVertex(x - lx - ux, y - ly - uy, z - lz - uz).setUv(1, 1).setColor(grey, grey, grey, a);
        b.addVertex(x - lx + ux, y - ly + uy, z - lz + uz).setUv(1, 0).setColor(grey, grey, grey, a);
    }

    private static void draw(BufferBuilder b) {
        MeshData mesh = b.build();
        // A null mesh is not drawn.
        if (mesh != null) BufferUploader.drawWithShader(mesh);
    }

    private static PitMath.Globs globs(long seed, int count) {
        // Packs seed and count into one key, e.g. seed 3 and count 10 give 202.
        long key = seed * 64L + count;
        // Built once per key and reused until the cache drops it.
        return GLOBS.computeIfAbsent(key, k -> new PitMath.Globs(seed, count));
    }

    /**
     * Read on every call, so a changed setting applies at the next glob lookup.
     */
    private static double particles() { return (double) ClientConfigs.get(ClientConfigs.PIT_PARTICLES); }
}
