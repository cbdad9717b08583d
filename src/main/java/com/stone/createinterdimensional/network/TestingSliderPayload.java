/*
 * Sends one enabled flag as a custom payload, using a composite codec that reads and writes it
 * through the record accessor and canonical constructor.
 */
package com.stone.createinterdimensional.network;

import com.stone.createinterdimensional.CreateInterdimensional;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record TestingSliderPayload(boolean enabled) implements CustomPacketPayload {

    public static final Type<TestingSliderPayload> TYPE =
            new Type<>(CreateInterdimensional.asResource("testing_slider"));

    /**
     * ByteBufCodecs.BOOL puts the flag on the wire as a single byte.
     */
    public static final StreamCodec<ByteBuf, TestingSliderPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, TestingSliderPayload::enabled,
                    TestingSliderPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
