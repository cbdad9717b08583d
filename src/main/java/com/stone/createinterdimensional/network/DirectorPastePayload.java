/*
 * Pairs a structure name with a block position so the receiver knows what to paste and where. The
 * name is sent as UTF-8 capped at 128 characters, followed by the position through BlockPos's own
 * codec.
 */
package com.stone.createinterdimensional.network;

import com.stone.createinterdimensional.CreateInterdimensional;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Paste a saved structure at the given position.
 *
 * @param structure structure name
 * @param origin    structure origin
 */
public record DirectorPastePayload(
    String structure,
    BlockPos origin
) implements CustomPacketPayload {

    public static final Type<DirectorPastePayload> TYPE =
        new Type<>(CreateInterdimensional.asResource("director_paste"));

    /**
     * A name longer than 128 characters makes stringUtf8 throw while encoding or decoding, so
     * callers must keep names within that limit.
     */
    public static final StreamCodec<ByteBuf, DirectorPastePayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.stringUtf8(128),
        DirectorPastePayload::structure,
        BlockPos.STREAM_CODEC,
        DirectorPastePayload::origin,
        DirectorPastePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
