/*
 * Carries the hand holding the gun and a multiplier, encoded as a boolean followed by a four-byte
 * float.
 */
package com.stone.createinterdimensional.network;

import com.stone.createinterdimensional.CreateInterdimensional;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Set the held gun's testing multiplier. */
public record SetTestingMultiplierPayload(
    boolean mainHand,
    float multiplier
) implements CustomPacketPayload {

    public static final Type<SetTestingMultiplierPayload> TYPE =
        new Type<>(CreateInterdimensional.asResource("set_testing_multiplier"));

    /**
     * The float is sent bit for bit, so NaN, infinities and negative values decode exactly as
     * sent; nothing in this codec limits the range.
     */
    public static final StreamCodec<ByteBuf, SetTestingMultiplierPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.BOOL, SetTestingMultiplierPayload::mainHand,
        ByteBufCodecs.FLOAT, SetTestingMultiplierPayload::multiplier,
        SetTestingMultiplierPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
