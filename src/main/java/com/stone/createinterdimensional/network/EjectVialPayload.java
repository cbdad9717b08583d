/*
 * Tells the receiver which hand holds the gun whose vial should be ejected, together with an
 * actionId, encoded as a boolean followed by a VarInt.
 */
package com.stone.createinterdimensional.network;

import com.stone.createinterdimensional.CreateInterdimensional;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client → server: eject the held gun's vial. */
public record EjectVialPayload(boolean mainHand, int actionId) implements CustomPacketPayload {

    public static final Type<EjectVialPayload> TYPE =
        new Type<>(CreateInterdimensional.asResource("eject_vial"));

    /**
     * VAR_INT keeps small actionId values short: any value from 0 to 127 fits in one byte, while a
     * negative int always takes five.
     */
    public static final StreamCodec<ByteBuf, EjectVialPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.BOOL, EjectVialPayload::mainHand,
        ByteBufCodecs.VAR_INT, EjectVialPayload::actionId,
        EjectVialPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
