/*
 * Checks that GoopParticle.launchVelocity inverts the particle's own motion. For each aimed offset
 * and tick count, the test launches a real particle from (10, 20, 30) with the computed velocity
 * and ticks it that many times. It then compares the distance travelled with the aim on each axis,
 * within 1e-9.
 */
package com.stone.createinterdimensional.client.particle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

import org.junit.jupiter.api.Test;

import standin.Game;

/** The launch velocity lands a blob, under the blob's own gravity and drag, on the aimed offset. */
class GoopParticleTest {
    /**
     * Both sprite lookups return null; this test only reads the particle's position.
     */
    private static final SpriteSet SPRITES = new SpriteSet() {
        @Override public TextureAtlasSprite get(int age, int lifetime) { return null; }
        @Override public TextureAtlasSprite get(RandomSource random) { return null; }
    };

    @Test
    void aBlobLaunchedWithTheVelocityLandsOnTheOffset() {
        Game.get().player();
        // Each row is dx, dy, dz and a tick count. The last row is a zero offset over a single
        // tick.
        double[][] aims = {{2.0, 0.5, -1.0, 12}, {-0.3, -2.0, 0.7, 6}, {5.0, 3.0, 0.0, 19}, {0.0, 0.0, 0.0, 1}};
        for (double[] aim : aims) {
            int ticks = (int) aim[3];
            double[] v = GoopParticle.launchVelocity(aim[0], aim[1], aim[2], ticks);
            double[] at = new double[3];
            // The anonymous subclass's instance initializer runs after the constructor. That lets
            // it tick the particle and read the protected x, y and z fields.
            new GoopParticle(Minecraft.getInstance().level, 10, 20, 30, v[0], v[1], v[2], SPRITES) {
                {
                    for (int i = 0; i < ticks; i++) tick();
                    at[0] = x - 10;
                    at[1] = y - 20;
                    at[2] = z - 30;
                }
            };
            // Compares each axis against the aim within 1e-9; the message names the axis and tick
            // count that failed.
            for (int k = 0; k < 3; k++) assertEquals(aim[k], at[k], 1e-9, "axis " + k + " after " + ticks + " ticks");
        }
    }
}
