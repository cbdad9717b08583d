/*
 * Describes one change to a Portal Book: which hand holds the gun, whether to add, rename or
 * delete, the arguments those operations take, and an actionId. Every field is encoded on every
 * send, including fields that the chosen action does not use.
 */
package com.stone.createinterdimensional.network;

import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.content.gun.Bookmark;
import com.stone.createinterdimensional.content.gun.Destination;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client → server edit of the held gun's Portal Book. */
public record EditBookmarkPayload(
    boolean mainHand,
    Action action,
    int index,                // RENAME / DELETE: index into the book list
    String name,              // ADD / RENAME
    Destination destination,  // ADD
    int actionId
) implements CustomPacketPayload {

    /**
     * Each constant is sent as its ordinal (ADD 0, RENAME 1, DELETE 2), so reordering the
     * constants or inserting one changes what an id means.
     */
    public enum Action { ADD, RENAME, DELETE }

    public static final Type<EditBookmarkPayload> TYPE =
        new Type<>(CreateInterdimensional.asResource("edit_bookmark"));

    public static final StreamCodec<ByteBuf, EditBookmarkPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.BOOL, EditBookmarkPayload::mainHand,
        ByteBufCodecs.idMapper(i -> Action.values()[i], Action::ordinal), EditBookmarkPayload::action,
        ByteBufCodecs.VAR_INT, EditBookmarkPayload::index,
        ByteBufCodecs.stringUtf8(Bookmark.MAX_NAME_LENGTH), EditBookmarkPayload::name,
        Destination.STREAM_CODEC, EditBookmarkPayload::destination,
        ByteBufCodecs.VAR_INT, EditBookmarkPayload::actionId,
        EditBookmarkPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
