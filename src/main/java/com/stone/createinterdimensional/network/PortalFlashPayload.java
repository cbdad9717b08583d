/*
 * Carries a single colour int and nothing else, encoded by mapping INT directly to and from the
 * record.
 */
package com.stone.createinterdimensional.network;

import com.stone.createinterdimensional.CreateInterdimensional;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Play a portal flash in the given colour. */
public record PortalFlashPayload(
    int color
) implements CustomPacketPayload {

    public static final Type<PortalFlashPayload> TYPE =
        new Type<>(CreateInterdimensional.asResource("portal_flash"));

    /**
     * map wraps the four-byte INT codec, using the constructor for decoding and the accessor for
     * encoding, so the payload body is exactly four bytes.
     */
    public static final StreamCodec<ByteBuf, PortalFlashPayload> STREAM_CODEC =
        ByteBufCodecs.INT.map(PortalFlashPayload::new, PortalFlashPayload::color);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
