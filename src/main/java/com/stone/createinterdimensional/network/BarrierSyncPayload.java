/*
 * Syncs a list of barriers as one payload, using the barrier's own codec repeated over a list
 * codec and wrapped into the record.
 */
package com.stone.createinterdimensional.network;

import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.content.barrier.BarrierRegistry;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A list of barriers, at most 4096 of them. */
public record BarrierSyncPayload(List<BarrierRegistry.Barrier> barriers) implements CustomPacketPayload {

    public static final Type<BarrierSyncPayload> TYPE =
            new Type<>(CreateInterdimensional.asResource("barriers"));

    /**
     * list(4096) caps the element count, so a count above 4096 is rejected when encoding or
     * decoding rather than allocated; map converts between the list and the record.
     */
    public static final StreamCodec<ByteBuf, BarrierSyncPayload> STREAM_CODEC =
            BarrierRegistry.Barrier.STREAM_CODEC.apply(ByteBufCodecs.list(4096))
                    .map(BarrierSyncPayload::new, BarrierSyncPayload::barriers);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
