/*
 * Carries one colour int for a fade, using the same four-byte layout as the portal flash packet
 * but its own type id.
 */
package com.stone.createinterdimensional.network;

import com.stone.createinterdimensional.CreateInterdimensional;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Start a fade in the given colour. */
public record StartFadePayload(
    int color
) implements CustomPacketPayload {

    public static final Type<StartFadePayload> TYPE =
        new Type<>(CreateInterdimensional.asResource("start_fade"));

    /**
     * Decoding passes the int to the constructor and encoding reads it back through color(), so
     * the value arrives unchanged.
     */
    public static final StreamCodec<ByteBuf, StartFadePayload> STREAM_CODEC =
        ByteBufCodecs.INT.map(StartFadePayload::new, StartFadePayload::color);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
