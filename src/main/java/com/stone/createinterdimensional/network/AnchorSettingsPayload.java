/*
 * Sends one configuration action for the anchor at pos, with an integer argument, an optional
 * destination and an action id. The composite codec encodes the five fields in the listed order
 * and rebuilds the record through its constructor.
 */
package com.stone.createinterdimensional.network;

import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.content.gun.Destination;

import io.netty.buffer.ByteBuf;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Configures the anchor at a pos. */
public record AnchorSettingsPayload(BlockPos pos, Action action, int value,
                                    Optional<Destination> destination, int actionId) implements CustomPacketPayload {

    /**
     * Sent as its ordinal through ACTION, which wraps any int into range: 9 decodes as DESTINATION
     * since floorMod(9, 8) is 1, and -1 as RETURN. Reordering constants changes what a sent number
     * means.
     */
    public enum Action {RADIUS, DESTINATION, CLEAR_DESTINATION, MODE, START, STOP, SAFE_LANDING, RETURN}

    public static final Type<AnchorSettingsPayload> TYPE =
            new Type<>(CreateInterdimensional.asResource("anchor_settings"));

    // out-of-range ordinals wrap around instead of failing
    private static final StreamCodec<ByteBuf, Action> ACTION = ByteBufCodecs.VAR_INT.map(
            i -> Action.values()[Math.floorMod(i, Action.values().length)], Action::ordinal);

    /**
     * optional writes a presence flag ahead of the destination, so an empty Optional costs one
     * byte; actionId comes last.
     */
    public static final StreamCodec<ByteBuf, AnchorSettingsPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, AnchorSettingsPayload::pos,
            ACTION, AnchorSettingsPayload::action,
            ByteBufCodecs.VAR_INT, AnchorSettingsPayload::value,
            ByteBufCodecs.optional(Destination.STREAM_CODEC), AnchorSettingsPayload::destination,
            ByteBufCodecs.VAR_INT, AnchorSettingsPayload::actionId,
            AnchorSettingsPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
