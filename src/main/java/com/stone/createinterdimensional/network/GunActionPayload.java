/*
 * Bundles one gun command with the hand holding the gun, a text argument whose meaning depends on
 * the command, and an actionId. The command is sent as its enum ordinal. The text is sent with
 * every command, even when it is empty, and is capped at 64 characters.
 */
package com.stone.createinterdimensional.network;

import com.stone.createinterdimensional.CreateInterdimensional;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client → server gun interactions. */
public record GunActionPayload(
    boolean mainHand,
    Action action,
    String text,      // action argument, e.g. SET_NICKNAME: new name
    int actionId
) implements CustomPacketPayload {

    /**
     * Each constant's ordinal is its wire id, from 0 for GO_TO_SURFACE up to 21 for FACTORY_RESET;
     * inserting a constant anywhere except the end shifts the ids of every constant after it.
     */
    public enum Action {
        GO_TO_SURFACE, CLEAR_HISTORY, SET_NICKNAME,
        SYNC_ON, SYNC_OFF, REQUEST_GUNS, DISCONNECT, LOCATE, CONDENSE,
        REQUEST_TARGETS,
        TARGET_GUN,
        TARGET_GATE,
        CLEAR_TARGET,

        ADD_PLAYER_GUN,
        SET_VISIBILITY,
        ADD_FRIEND,
        REMOVE_FRIEND,
        SET_SHARES,
        TOGGLE_SAFE_LANDING,
        SET_POWER_LEVEL,
        TOGGLE_CLOSING,
        FACTORY_RESET,
    }

    public static final Type<GunActionPayload> TYPE =
        new Type<>(CreateInterdimensional.asResource("gun_action"));

    public static final StreamCodec<ByteBuf, GunActionPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.BOOL, GunActionPayload::mainHand,
        ByteBufCodecs.idMapper(i -> Action.values()[i], Action::ordinal), GunActionPayload::action,
        ByteBufCodecs.stringUtf8(64), GunActionPayload::text,
        ByteBufCodecs.VAR_INT, GunActionPayload::actionId,
        GunActionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
