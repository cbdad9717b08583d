/*
 * Identifies a gate controller by its block position and requests one of its public-setting
 * actions, with a text argument and an actionId. The action is sent as its enum ordinal and the
 * text as UTF-8 limited to 64 characters.
 */
package com.stone.createinterdimensional.network;

import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.content.gate.PortalControllerBlockEntity;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client → server: change a gate controller's public settings. */
public record GatePublicPayload(
    BlockPos pos,                              // controller block
    PortalControllerBlockEntity.PublicAction action,
    String text,
    int actionId
) implements CustomPacketPayload {

    public static final Type<GatePublicPayload> TYPE =
        new Type<>(CreateInterdimensional.asResource("gate_public"));

    public static final StreamCodec<ByteBuf, GatePublicPayload> STREAM_CODEC = StreamCodec.composite(
        BlockPos.STREAM_CODEC, GatePublicPayload::pos,
        ByteBufCodecs.idMapper(i -> PortalControllerBlockEntity.PublicAction.values()[i],
            PortalControllerBlockEntity.PublicAction::ordinal), GatePublicPayload::action,
        ByteBufCodecs.stringUtf8(64), GatePublicPayload::text,
        ByteBufCodecs.VAR_INT, GatePublicPayload::actionId,
        GatePublicPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
