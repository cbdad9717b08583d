/*
 * Immutable bundle of a gun's local bookmarks and history plus a version number, with a Codec for
 * persistent storage and a StreamCodec for network transfer.
 */
package com.stone.createinterdimensional.content.cloud;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.stone.createinterdimensional.content.gun.Bookmark;
import com.stone.createinterdimensional.content.gun.HistoryEntry;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Local bookmarks and history together with a version number.
 */
public record CloudState(List<Bookmark> localBookmarks, List<HistoryEntry> localHistory, long version) {
    /**
     * Every field uses fieldOf, so data missing any of the three fails to decode.
     */
    public static final Codec<CloudState> CODEC = RecordCodecBuilder.create(i -> i.group(
            Bookmark.CODEC.listOf().fieldOf("local_bookmarks").forGetter(CloudState::localBookmarks),
            HistoryEntry.CODEC.listOf().fieldOf("local_history").forGetter(CloudState::localHistory),
            Codec.LONG.fieldOf("version").forGetter(CloudState::version)
    ).apply(i, CloudState::new));

    /**
     * The order of the pairs fixes the wire layout: bookmarks, then history, then the version as a
     * variable-length long.
     */
    public static final StreamCodec<ByteBuf, CloudState> STREAM_CODEC = StreamCodec.composite(
            Bookmark.STREAM_CODEC.apply(ByteBufCodecs.list()), CloudState::localBookmarks,
            HistoryEntry.STREAM_CODEC.apply(ByteBufCodecs.list()), CloudState::localHistory,
            ByteBufCodecs.VAR_LONG, CloudState::version, CloudState::new);

    /** Copy with the given version. */
    public CloudState withVersion(long version) {
        // The new record holds the same list references; the lists themselves are not copied.
        return new CloudState(localBookmarks, localHistory, version);
    }
}
