package com.stone.createinterdimensional.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * A blob of portal fluid: launched with a velocity, it falls under its own gravity and slows with
 * its own drag, so {@link #launchVelocity} can aim it at a point.
 */
public class GoopParticle extends TextureSheetParticle {

    /** Speed lost to gravity each tick, before the move. */
    static final double GRAVITY = 0.04;
    /** Share of its speed a blob keeps after each move. */
    static final double DRAG = 0.98;

    protected GoopParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                           SpriteSet sprites) {
        super(level, x, y, z);
        xd = vx;
        yd = vy;
        zd = vz;
        // Lives 20 to 29 ticks.
        lifetime = 20 + random.nextInt(10);
        // Size runs from 0.08 up to just under 0.13.
        quadSize = 0.08f + random.nextFloat() * 0.05f;
        pickSprite(sprites);
    }

    @Override
    public void tick() {
        // The last position is saved before anything else, so rendering can interpolate between
        // the last tick and this one.
        xo = x;
        yo = y;
        zo = z;
        // age is tested before it is raised, so a blob makes exactly lifetime moves before it is
        // removed.
        if (age++ >= lifetime) {
            remove();
            return;
        }
        // Gravity, then the move, then drag: launchVelocity assumes this order, and changing it
        // throws off the aim.
        yd -= GRAVITY;
        move(xd, yd, zd);
        xd *= DRAG;
        yd *= DRAG;
        zd *= DRAG;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
    }

    /**
     * The start velocity {vx, vy, vz} that carries a blob to the offset (dx, dy, dz) after
     * {@code ticks} ticks of its own motion.
     */
    public static double[] launchVelocity(double dx, double dy, double dz, int ticks) {
        // A start speed v travels v * (1 + f + ... + f^(n-1)) = v * s over n moves.
        double s = (1 - Math.pow(DRAG, ticks)) / (1 - DRAG);
        // Gravity taken before each move sinks the blob by g * (n - f * s) / (1 - f) in all.
        double sink = GRAVITY * (ticks - DRAG * s) / (1 - DRAG);
        // With ticks = 1, s is 1 and sink is 0.04, so vy = dy + 0.04 cancels the one gravity step.
        // ticks must be at least 1, because 0 makes s zero. The aim holds only while the blob
        // lives that long and hits nothing on the way.
        return new double[] { dx / s, (dy + sink) / s, dz / s };
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double vx, double vy, double vz) {
            return new GoopParticle(level, x, y, z, vx, vy, vz, sprites);
        }
    }
}
