// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import io.netty.buffer.ByteBuf;
import java.util.List;
import net.minecraft.network.codec.StreamCodec;
import org.joml.Vector3f;

/**
 * Disk form here is one "dust" list of red, green, blue and scale, while Minecraft's CODEC uses
 * separate "color" and "scale" fields.
 */
public class DustParticleOptions implements ParticleOptions {
    /** Stored as [red, green, blue, scale]. */
    public static final MapCodec<DustParticleOptions> CODEC = Codec.FLOAT.listOf().comapFlatMap(
        l -> l.size() == 4 ? DataResult.success(new DustParticleOptions(new Vector3f(l.get(0), l.get(1), l.get(2)), l.get(3))) : DataResult.error(() -> "dust needs 4 floats"),
        o -> List.of(o.color.x(), o.color.y(), o.color.z(), o.scale)).fieldOf("dust");
    public static final StreamCodec<ByteBuf, DustParticleOptions> STREAM_CODEC = StreamCodec.of(
        (buf, o) -> { buf.writeFloat(o.color.x()); buf.writeFloat(o.color.y()); buf.writeFloat(o.color.z()); buf.writeFloat(o.scale); },
        buf -> new DustParticleOptions(new Vector3f(buf.readFloat(), buf.readFloat(), buf.readFloat()), buf.readFloat()));
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) { this.color = color; this.scale = Math.max(0.01F, Math.min(4.0F, scale)); }
    public Vector3f getColor() { return color; }
    @Override public ParticleType<DustParticleOptions> getType() { return ParticleTypes.DUST; }
}
