/*
 * Sends one boolean that marks whether the move through a portal has happened yet; no portal or
 * entity is named in the packet.
 */
package com.stone.createinterdimensional.network;

import com.stone.createinterdimensional.CreateInterdimensional;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Portal transit state: before or after the move. */
public record PortalTransitPayload(
    /** false = before the move, true = after it. */
    boolean arrived
) implements CustomPacketPayload {

    public static final Type<PortalTransitPayload> TYPE =
        new Type<>(CreateInterdimensional.asResource("portal_transit"));

    /**
     * BOOL.map turns the single-byte boolean codec into a codec for this record, giving a payload
     * body of one byte.
     */
    public static final StreamCodec<ByteBuf, PortalTransitPayload> STREAM_CODEC =
        ByteBufCodecs.BOOL.map(PortalTransitPayload::new, PortalTransitPayload::arrived);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
