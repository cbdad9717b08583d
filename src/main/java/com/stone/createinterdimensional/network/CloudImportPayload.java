/*
 * Sends two lists together in one packet, the bookmark list first and then the history list, each
 * element going through its own type's codec. The list codecs limit how many elements a packet may
 * carry. A list longer than its limit makes encoding or decoding fail rather than being cut short.
 */
package com.stone.createinterdimensional.network;

import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.content.gun.Bookmark;
import com.stone.createinterdimensional.content.gun.HistoryEntry;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Bulk portal-book import: bookmarks (up to 512) and history (up to 1000)
 * sent together in a single packet.
 */
public record CloudImportPayload(List<Bookmark> bookmarks, List<HistoryEntry> history)
    implements CustomPacketPayload {

    public static final Type<CloudImportPayload> TYPE =
        new Type<>(CreateInterdimensional.asResource("cloud_import"));

    /**
     * composite writes the components in the order listed and reads them back the same way before
     * calling the canonical constructor, so this order must match the record header.
     */
    public static final StreamCodec<ByteBuf, CloudImportPayload> STREAM_CODEC = StreamCodec.composite(
        Bookmark.STREAM_CODEC.apply(ByteBufCodecs.list(512)),
        CloudImportPayload::bookmarks,
        HistoryEntry.STREAM_CODEC.apply(ByteBufCodecs.list(1000)),
        CloudImportPayload::history,
        CloudImportPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
