/*
 * Sends a pit portal id, the UUID of the arriving entity and a colour together in one packet,
 * encoded in that order.
 */
package com.stone.createinterdimensional.network;

import com.stone.createinterdimensional.CreateInterdimensional;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** An entity arrived at a pit portal: portal id, entity UUID and colour. */
public record PitArrivalPayload(int portalId, UUID entity, int color) implements CustomPacketPayload {

    public static final Type<PitArrivalPayload> TYPE =
        new Type<>(CreateInterdimensional.asResource("pit_arrival"));

    /**
     * The colour uses the fixed-width INT codec, so all 32 bits arrive unchanged and always take
     * four bytes, whereas a VarInt with its top bit set would take five.
     */
    public static final StreamCodec<ByteBuf, PitArrivalPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, PitArrivalPayload::portalId,
        UUIDUtil.STREAM_CODEC, PitArrivalPayload::entity,
        ByteBufCodecs.INT, PitArrivalPayload::color,
        PitArrivalPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
