/*
 * Identifies a gate controller by its block position and sends the code to store along with an
 * actionId. The code's length limit is taken from the controller block entity's constant, so
 * changing that constant also changes what this packet accepts.
 */
package com.stone.createinterdimensional.network;

import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.content.gate.PortalControllerBlockEntity;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client → server: set a gate controller's portal code (at most 16 characters). */
public record SetGateCodePayload(
    BlockPos pos,     // portal controller position
    String code,
    int actionId
) implements CustomPacketPayload {

    public static final Type<SetGateCodePayload> TYPE =
        new Type<>(CreateInterdimensional.asResource("set_gate_code"));

    public static final StreamCodec<ByteBuf, SetGateCodePayload> STREAM_CODEC = StreamCodec.composite(
        BlockPos.STREAM_CODEC, SetGateCodePayload::pos,
        ByteBufCodecs.stringUtf8(PortalControllerBlockEntity.MAX_CODE_LENGTH), SetGateCodePayload::code,
        ByteBufCodecs.VAR_INT, SetGateCodePayload::actionId,
        SetGateCodePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
