/*
 * Carries a single portal network id as the entire payload.
 */
package com.stone.createinterdimensional.network;

import com.stone.createinterdimensional.CreateInterdimensional;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Asks to close the portal with the given network id.
 */
public record ClosePortalPayload(int portalId) implements CustomPacketPayload {
    public static final Type<ClosePortalPayload> TYPE =
            new Type<>(CreateInterdimensional.asResource("close_portal"));

    /**
     * The payload is just one var-int, so portalId 5 takes one byte on the wire.
     */
    public static final StreamCodec<ByteBuf, ClosePortalPayload> STREAM_CODEC =
            ByteBufCodecs.VAR_INT.map(ClosePortalPayload::new, ClosePortalPayload::portalId);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
