// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** A particle tinted with an ARGB colour. */
public class ColorParticleOption implements ParticleOptions {
    private final ParticleType<ColorParticleOption> type;
    private final int color;

    private ColorParticleOption(ParticleType<ColorParticleOption> type, int color) { this.type = type; this.color = color; }
    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, int argb) { return new ColorParticleOption(type, argb); }
    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, float r, float g, float b) {
        // Each channel is rounded here, while Minecraft's colorFromFloat floors it, so a channel
        // of 0.5 becomes 128 here and 127 in the game.
        return create(type, 0xFF000000 | Math.round(r * 255) << 16 | Math.round(g * 255) << 8 | Math.round(b * 255));
    }
    public static MapCodec<ColorParticleOption> codec(ParticleType<ColorParticleOption> type) { return Codec.INT.xmap(c -> create(type, c), o -> o.color).fieldOf("color"); }
    public static StreamCodec<ByteBuf, ColorParticleOption> streamCodec(ParticleType<ColorParticleOption> type) { return ByteBufCodecs.INT.map(c -> create(type, c), o -> o.color); }

    @Override public ParticleType<ColorParticleOption> getType() { return type; }
    public float getRed() { return (color >> 16 & 0xFF) / 255.0F; }
    public float getGreen() { return (color >> 8 & 0xFF) / 255.0F; }
    public float getBlue() { return (color & 0xFF) / 255.0F; }
}
