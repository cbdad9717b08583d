/*
 * A coloured glow mote made by its Provider from a ColorParticleOption: it moves off with the
 * velocity given to the super constructor, coasts without gravity while friction slows it, and its
 * alpha drops in a straight line to zero over a life of 20 to 29 ticks. It is lit at full
 * brightness and drawn on the translucent sheet, so the fade shows.
 */
package com.stone.createinterdimensional.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.ColorParticleOption;

/**
 * A full-bright glow mote in the option's colour, drifting out of a portal and fading away.
 */
public class PortalGlowParticle extends TextureSheetParticle {

    protected PortalGlowParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                                 ColorParticleOption option, SpriteSet sprites) {
        // The seven-argument super constructor takes the launch velocity; the gravity and friction
        // set below then shape how super.tick() moves it.
        super(level, x, y, z, vx, vy, vz);
        setColor(option.getRed(), option.getGreen(), option.getBlue());
        // Zero gravity keeps the mote from sinking, and friction 0.9 leaves it 90% of its speed
        // after each tick, so it slows to a stop rather than flying on.
        gravity = 0;
        friction = 0.9f;
        // random.nextInt(10) gives 0 to 9, so a mote lives 20 to 29 ticks.
        lifetime = 20 + random.nextInt(10);
        pickSprite(sprites);
    }

    @Override
    public void tick() {
        // super.tick() advances age before alpha is set, so with a lifetime of 25, age 5 gives an
        // alpha of 1 - 5/25 = 0.8.
        super.tick();
        // Fades out over its life.
        alpha = 1f - (float) age / lifetime;
    }

    @Override
    protected int getLightColor(float partialTick) {
        // 0xF000F0 packs block light and sky light both at 15, so the mote is equally bright in
        // darkness.
        return 0xF000F0;
    }

    @Override
    public ParticleRenderType getRenderType() {
        // The translucent sheet is the one that honours the falling alpha; an opaque sheet would
        // not show the fade.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public static class Provider implements ParticleProvider<ColorParticleOption> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(ColorParticleOption option, ClientLevel level, double x, double y, double z,
                                       double vx, double vy, double vz) {
            return new PortalGlowParticle(level, x, y, z, vx, vy, vz, option, sprites);
        }
    }
}
