/*
 * Sends a list of per-gun summaries as one packet, each summary holding strings, a timestamp,
 * flags, a vial reading, an optional block position and a holder name. The outer codec writes a
 * VarInt count and then passes each entry to the nested record's write method. Decoding mirrors
 * this by calling read once per counted entry. write and read must list the fields in the same
 * order, because the buffer carries no field names or tags.
 */
package com.stone.createinterdimensional.network;

import com.stone.createinterdimensional.CreateInterdimensional;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The list of a player's guns as shown on the cloud page. */
public record CloudGunsPayload(List<GunView> guns) implements CustomPacketPayload {

    /**
     * The id built from "cloud_guns" is how incoming bytes are matched to this payload's codec, so
     * it has to differ from every other payload type's id.
     */
    public static final Type<CloudGunsPayload> TYPE = new Type<>(CreateInterdimensional.asResource("cloud_guns"));

    /** One gun as the cloud page sees it. The located position may be empty. */
    public record GunView(String designation, String nickname, long lastSeen, String dimension,
                          boolean disconnected, String vialFluid, int vialAmount, boolean pendingCondense,
                          Optional<BlockPos> located, String holder) {
        /**
         * The field order here is the wire format: read takes the same ten values in this order,
         * so adding or moving a field means changing both methods together.
         */
        static void write(FriendlyByteBuf buf, GunView v) {
            buf.writeUtf(v.designation);
            buf.writeUtf(v.nickname);
            buf.writeVarLong(v.lastSeen);
            buf.writeUtf(v.dimension);
            buf.writeBoolean(v.disconnected);
            buf.writeUtf(v.vialFluid);
            buf.writeVarInt(v.vialAmount);
            buf.writeBoolean(v.pendingCondense);
            // writeOptional writes a presence boolean first and the position only when one is
            // present, so an empty location costs one byte.
            buf.writeOptional(v.located, (b, pos) -> b.writeBlockPos(pos));
            buf.writeUtf(v.holder);
        }

        static GunView read(FriendlyByteBuf buf) {
            // Java evaluates constructor arguments left to right, which keeps these reads in step
            // with the order in write; each readUtf uses FriendlyByteBuf's default maximum length.
            return new GunView(buf.readUtf(), buf.readUtf(), buf.readVarLong(), buf.readUtf(),
                    buf.readBoolean(), buf.readUtf(), buf.readVarInt(), buf.readBoolean(),
                    buf.readOptional(b -> b.readBlockPos()), buf.readUtf());
        }
    }

    public static final StreamCodec<FriendlyByteBuf, CloudGunsPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeVarInt(payload.guns.size());
                for (GunView v : payload.guns) GunView.write(buf, v);
            },
            buf -> {
                // Every declared entry is read.
                int count = buf.readVarInt();
                // n only sizes the initial ArrayList; for a count of 1000 the list starts with 256
                // slots and grows as the loop adds the rest.
                int n = Math.min(count, 256);
                List<GunView> guns = new ArrayList<>(n);
                for (int i = 0; i < count; i++) guns.add(GunView.read(buf));
                return new CloudGunsPayload(guns);
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
