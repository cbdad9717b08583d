/*
 * Sends one barrier change for the block at pos, with an integer value and an action id, encoded
 * by a composite codec in field order and rebuilt through the record constructor.
 */
package com.stone.createinterdimensional.network;

import com.stone.createinterdimensional.CreateInterdimensional;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Changes the barrier at a pos: its radius, its mode, or its emergency or gates toggle. */
public record BarrierSettingsPayload(BlockPos pos, Action action, int value, int actionId) implements CustomPacketPayload {

    /**
     * Sent as its ordinal; there is no wrapping here, so an id outside 0 to 3 makes the decoder's
     * array lookup throw.
     */
    public enum Action { RADIUS, CYCLE_MODE, TOGGLE_EMERGENCY, TOGGLE_GATES }

    public static final Type<BarrierSettingsPayload> TYPE =
            new Type<>(CreateInterdimensional.asResource("barrier_settings"));

    /**
     * idMapper writes the ordinal as a var-int, one byte for each of the four actions.
     */
    public static final StreamCodec<ByteBuf, BarrierSettingsPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, BarrierSettingsPayload::pos,
            ByteBufCodecs.idMapper(i -> Action.values()[i], Action::ordinal), BarrierSettingsPayload::action,
            ByteBufCodecs.VAR_INT, BarrierSettingsPayload::value,
            ByteBufCodecs.VAR_INT, BarrierSettingsPayload::actionId,
            BarrierSettingsPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
