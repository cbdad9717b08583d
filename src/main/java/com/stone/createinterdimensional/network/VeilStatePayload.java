/*
 * Carries two flags, veiled and mapPaused, as a custom payload encoded by a composite codec.
 */
package com.stone.createinterdimensional.network;

import com.stone.createinterdimensional.CreateInterdimensional;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record VeilStatePayload(boolean veiled, boolean mapPaused) implements CustomPacketPayload {

    public static final Type<VeilStatePayload> TYPE =
            new Type<>(CreateInterdimensional.asResource("veil_state"));

    /**
     * Fields are written in the listed order, veiled then mapPaused, and passed to the constructor
     * in that same order. Swapping either the codec pairs or the record components would cross the
     * two flags.
     */
    public static final StreamCodec<ByteBuf, VeilStatePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, VeilStatePayload::veiled,
                    ByteBufCodecs.BOOL, VeilStatePayload::mapPaused,
                    VeilStatePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
