/*
 * Carries only which hand holds the gun and an actionId. It uses the same two-field layout as the
 * vial-eject packet but has its own type id, which is how the receiver tells the two apart.
 */
package com.stone.createinterdimensional.network;

import com.stone.createinterdimensional.CreateInterdimensional;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client → server: emergency action for the held gun. */
public record EmergencyPayload(boolean mainHand, int actionId) implements CustomPacketPayload {

    public static final Type<EmergencyPayload> TYPE =
        new Type<>(CreateInterdimensional.asResource("emergency"));

    /**
     * The boolean is written first and the VarInt second; both sides depend on this order, since
     * composite writes no field markers.
     */
    public static final StreamCodec<ByteBuf, EmergencyPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.BOOL, EmergencyPayload::mainHand,
        ByteBufCodecs.VAR_INT, EmergencyPayload::actionId,
        EmergencyPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
