/*
 * Names a portal by its entity id and records which side of it was entered, both sent as VarInts
 * in that order.
 */
package com.stone.createinterdimensional.network;

import com.stone.createinterdimensional.CreateInterdimensional;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The local player entered a portal. */
public record EnterPortalPayload(
    int portalEntityId,
    int fromSide              // side of the portal that was entered
) implements CustomPacketPayload {

    public static final Type<EnterPortalPayload> TYPE =
        new Type<>(CreateInterdimensional.asResource("enter_portal"));

    /**
     * Entity ids are runtime numbers rather than persistent UUIDs, so portalEntityId has to be
     * resolved against the entities the receiving side currently holds.
     */
    public static final StreamCodec<ByteBuf, EnterPortalPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, EnterPortalPayload::portalEntityId,
        ByteBufCodecs.VAR_INT, EnterPortalPayload::fromSide,
        EnterPortalPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
