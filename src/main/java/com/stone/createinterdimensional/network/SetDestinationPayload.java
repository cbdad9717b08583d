/*
 * Pairs the hand holding the gun with a new destination; the destination goes through
 * Destination's own codec after the boolean for the hand.
 */
package com.stone.createinterdimensional.network;

import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.content.gun.Destination;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client → server: set the held gun's destination. */
public record SetDestinationPayload(
    boolean mainHand,
    Destination destination
) implements CustomPacketPayload {

    public static final Type<SetDestinationPayload> TYPE =
        new Type<>(CreateInterdimensional.asResource("set_destination"));

    /**
     * Any change to Destination.STREAM_CODEC also changes this packet's format, and the
     * bookmark-edit packet's format as well, since it embeds the same codec.
     */
    public static final StreamCodec<ByteBuf, SetDestinationPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.BOOL, SetDestinationPayload::mainHand,
        Destination.STREAM_CODEC, SetDestinationPayload::destination,
        SetDestinationPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
