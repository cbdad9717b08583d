/*
 * Carries one anchor field's state as a payload with a hand-written codec. The encoder writes the
 * fields in declaration order and the decoder reads them back in that same order as constructor
 * arguments, so both sides must change together. The codec accepts any int for stage, not only the
 * four constants.
 */
package com.stone.createinterdimensional.network;

import com.stone.createinterdimensional.CreateInterdimensional;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.Vec3;

/**
 * The state of one anchor field: its move, which end it is, centre, radius, fluid and current stage.
 */
public record AnchorFieldPayload(UUID move, boolean destination, Vec3 centre, int radius,
                                 int fluid, int stage, int stageTicks)
        implements CustomPacketPayload {

    /** Values of {@code stage}. */
    public static final int NONE = 0;
    public static final int SEALED = 1;
    public static final int COLLAPSING = 2;
    public static final int POPPING = 3;

    public static final Type<AnchorFieldPayload> TYPE =
            new Type<>(CreateInterdimensional.asResource("anchor_field"));

    /**
     * StreamCodec.of pairs the encoder with the decoder; Java evaluates constructor arguments left
     * to right, which is what keeps the reads below aligned with these writes.
     */
    public static final StreamCodec<ByteBuf, AnchorFieldPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                UUIDUtil.STREAM_CODEC.encode(buf, p.move);
                buf.writeBoolean(p.destination);
                // The centre goes out as three full doubles, 24 bytes, so the position is exact
                // rather than rounded to a block.
                buf.writeDouble(p.centre.x);
                buf.writeDouble(p.centre.y);
                buf.writeDouble(p.centre.z);
                // VAR_INT takes one byte for 0 to 127, so small radii and stages stay compact; a
                // negative value takes five bytes.
                ByteBufCodecs.VAR_INT.encode(buf, p.radius);
                ByteBufCodecs.VAR_INT.encode(buf, p.fluid);
                ByteBufCodecs.VAR_INT.encode(buf, p.stage);
                ByteBufCodecs.VAR_INT.encode(buf, p.stageTicks);
            },
            buf -> new AnchorFieldPayload(UUIDUtil.STREAM_CODEC.decode(buf), buf.readBoolean(),
                    new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                    ByteBufCodecs.VAR_INT.decode(buf), ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf), ByteBufCodecs.VAR_INT.decode(buf))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
