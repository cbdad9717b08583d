package com.stone.createinterdimensional.client;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.stone.createinterdimensional.CreateInterdimensional;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;

/**
 * A MultiBufferSource that cuts every quad rendered through it against a single plane,
 * discarding everything on the plane's normal side and re-emitting what straddles it.
 */
public final class ClipBufferSource implements MultiBufferSource {

    private final MultiBufferSource delegate;
    private final double px;
    private final double py;
    private final double pz;
    private final double nx;
    private final double ny;
    private final double nz;

    /** Clipping consumers handed out since the last flush. */
    private final List<ClipConsumer> open = new ArrayList<>();

    /** Latched after any failure; clipping stays off for the rest of the session. */
    private static volatile boolean disabled = false;

    /**
     * Points where the normal's dot product with the offset from planePoint is positive are
     * treated as the hidden side and cut away.
     */
    public ClipBufferSource(MultiBufferSource delegate, Vec3 planePoint, Vec3 hiddenSideNormal) {
        this.delegate = delegate;
        this.px = planePoint.x;
        this.py = planePoint.y;
        this.pz = planePoint.z;
        this.nx = hiddenSideNormal.x;
        this.ny = hiddenSideNormal.y;
        this.nz = hiddenSideNormal.z;
    }

    @Override
    public VertexConsumer getBuffer(RenderType type) {
        if (disabled) {
            return delegate.getBuffer(type);
        }
        // Finish pending quads before another buffer is handed out; the consumers stay open
        // until the owner flushes.
        finishQuads();
        VertexConsumer inner = delegate.getBuffer(type);
        // Only quad buffers are clipped; other modes pass through untouched.
        if (type.mode() != VertexFormat.Mode.QUADS) {
            return inner;
        }
        try {
            ClipConsumer consumer = new ClipConsumer(inner);
            open.add(consumer);
            return consumer;
        } catch (RuntimeException t) {
            disable(t);
            return inner;
        }
    }

    /** Emits each open consumer's completed quad and forgets the consumers. */
    public void flush() {
        finishQuads();
        // The list is cleared even after a failure, so broken consumers are not flushed again.
        open.clear();
    }

    /** Emits each open consumer's completed quad. */
    private void finishQuads() {
        try {
            for (ClipConsumer consumer : open) {
                consumer.flush();
            }
        } catch (RuntimeException t) {
            disable(t);
        }
    }

    private static void disable(RuntimeException t) {
        if (!disabled) {
            disabled = true;
            CreateInterdimensional.LOGGER.warn("Portal clipping failed, turning it off for this session: {}", t.toString());
        }
    }

    private double distance(float[] v) {
        // Signed distance scaled by the normal's length; only the sign and the ratios between
        // vertices are used.
        return (v[0] - px) * nx + (v[1] - py) * ny + (v[2] - pz) * nz;
    }

    // One collected vertex: position, color, uv, overlay, light, normal.
    private static final int X = 0, Y = 1, Z = 2,
            R = 3, G = 4, B = 5, A = 6,
            U = 7, V = 8,
            OU = 9, OV = 10,
            LU = 11, LV = 12,
            NX = 13, NY = 14, NZ = 15,
            SIZE = 16;

    // Which optional attributes arrived, so the output matches the input format exactly.
    private static final int HAS_COLOR = 1, HAS_UV = 2, HAS_OVERLAY = 4, HAS_LIGHT = 8, HAS_NORMAL = 16;

    private final class ClipConsumer implements VertexConsumer {

        private final VertexConsumer out;
        /**
         * Buffers one quad at a time, since a quad can only be clipped once all four corners are
         * known.
         */
        private final float[][] quad = new float[4][SIZE];
        private int count;
        private int mask;

        ClipConsumer(VertexConsumer out) {
            this.out = out;
        }

        /**
         * Attribute setters write into the vertex last started by addVertex; calling one before
         * any addVertex would index -1.
         */
        private float[] current() {
            return quad[count - 1];
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            // A fifth vertex means the previous quad is complete, so it is clipped and emitted
            // before the buffer is reused.
            if (count == 4) {
                emitQuad();
                count = 0;
            }
            float[] v = quad[count++];
            v[X] = x;
            v[Y] = y;
            v[Z] = z;
            if (count == 1) {
                mask = 0; // a fresh quad; stale attributes from the last one must not leak in
            }
            return this;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            float[] v = current();
            v[R] = r;
            v[G] = g;
            v[B] = b;
            v[A] = a;
            mask |= HAS_COLOR;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float vv) {
            float[] v = current();
            v[U] = u;
            v[V] = vv;
            mask |= HAS_UV;
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int vv) {
            float[] v = current();
            v[OU] = u;
            v[OV] = vv;
            mask |= HAS_OVERLAY;
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int vv) {
            float[] v = current();
            v[LU] = u;
            v[LV] = vv;
            mask |= HAS_LIGHT;
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            float[] v = current();
            v[NX] = x;
            v[NY] = y;
            v[NZ] = z;
            mask |= HAS_NORMAL;
            return this;
        }

        void flush() {
            // A quad with fewer than four vertices is dropped rather than emitted.
            if (count == 4) {
                emitQuad();
            }
            count = 0;
        }

        private void emitQuad() {
            try {
                cut();
            } catch (RuntimeException t) {
                disable(t);
            }
        }

        /** Clips the finished quad against the plane and emits what remains as one or two quads. */
        private void cut() {
            double[] d = new double[4];
            int inside = 0;
            for (int i = 0; i < 4; i++) {
                d[i] = distance(quad[i]);
                // Counts the corners on the hidden side; a distance of exactly zero counts as
                // visible.
                if (d[i] > 0) {
                    inside++;
                }
            }
            if (inside == 0) {
                for (float[] v : quad) {
                    emit(v);
                }
                return;
            }
            if (inside == 4) {
                return; // entirely on the hidden side: culled
            }
            // Sutherland–Hodgman against the single plane; straddling quads can gain a fifth vertex.
            List<float[]> poly = new ArrayList<>(6);
            for (int i = 0; i < 4; i++) {
                int j = (i + 1) % 4;
                float[] a = quad[i];
                float[] b = quad[j];
                // Keeps the visible corners in order and inserts a crossing point on every edge
                // whose ends lie on opposite sides.
                if (d[i] <= 0) {
                    poly.add(a);
                }
                if ((d[i] <= 0) != (d[j] <= 0)) {
                    // t is the fraction along a to b where the distance reaches zero; d[i] = 1 and
                    // d[j] = -3 gives t = 0.25.
                    poly.add(lerp(a, b, (float) (d[i] / (d[i] - d[j]))));
                }
            }
            int n = poly.size();
            // A single plane cut keeps at least a triangle once a corner is visible; this guards
            // degenerate input.
            if (n < 3) {
                return;
            }
            // Emit as quads: a triangle repeats its last vertex, a pentagon adds a second quad 0,3,4,4.
            emit(poly.get(0));
            emit(poly.get(1));
            emit(poly.get(2));
            // A quad ordered 0,1,2,3 is rebuilt; three corners give 0,1,2,2, a triangle drawn as a
            // quad.
            emit(poly.get(n >= 4 ? 3 : 2));
            if (n == 5) {
                emit(poly.get(0));
                emit(poly.get(3));
                emit(poly.get(4));
                emit(poly.get(4));
            }
        }

        /**
         * Interpolates every attribute, including color, uv, light and normal, so the new vertex
         * blends both corners.
         */
        private float[] lerp(float[] a, float[] b, float t) {
            float[] r = new float[SIZE];
            for (int i = 0; i < SIZE; i++) {
                r[i] = a[i] + (b[i] - a[i]) * t;
            }
            return r;
        }

        private void emit(float[] v) {
            out.addVertex(v[X], v[Y], v[Z]);
            // Only attributes the input supplied are written, so the output matches the buffer's
            // vertex format; integer attributes are rounded back after interpolation.
            if ((mask & HAS_COLOR) != 0) out.setColor(Math.round(v[R]), Math.round(v[G]), Math.round(v[B]), Math.round(v[A]));
            if ((mask & HAS_UV) != 0) out.setUv(v[U], v[V]);
            if ((mask & HAS_OVERLAY) != 0) out.setUv1(Math.round(v[OU]), Math.round(v[OV]));
            if ((mask & HAS_LIGHT) != 0) out.setUv2(Math.round(v[LU]), Math.round(v[LV]));
            if ((mask & HAS_NORMAL) != 0) out.setNormal(v[NX], v[NY], v[NZ]);
        }
    }
}
