/*
 * Carries two lists, friend entries and gate entries, as one custom network payload, encoded by
 * hand on a FriendlyByteBuf. The outer write puts a VarInt count before each list and hands each
 * element to its nested record's write. The outer read then follows the same order, field by
 * field, to rebuild the lists. Nothing on the wire marks where one field ends and the next begins.
 * So each nested write and read pair must list the same fields in the same order, with the same
 * encodings, or every later field is misread.
 */
package com.stone.createinterdimensional.network;

import com.stone.createinterdimensional.CreateInterdimensional;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The friends and gates a viewer may aim a gate at.
 */
public record TargetsPayload(List<FriendView> friends, List<GateView> gates)
        implements CustomPacketPayload {

    /**
     * Identifier this payload is registered and dispatched under; type() hands back this same
     * instance.
     */
    public static final Type<TargetsPayload> TYPE =
            new Type<>(CreateInterdimensional.asResource("targets"));

    /**
     * Joins the private write and read below into one codec, so sending and receiving share a
     * single encoding.
     */
    public static final StreamCodec<FriendlyByteBuf, TargetsPayload> STREAM_CODEC =
            StreamCodec.of(TargetsPayload::write, TargetsPayload::read);

    public record FriendView(String designation, boolean available, String owner, String nickname,
                             String fluid, int amount, long lastUsed, String dimension,
                             int roughDistance) {

        /**
         * Strings go out as length-prefixed UTF-8, amount and roughDistance as VarInts and
         * lastUsed as a VarLong, all in component order; read must consume them in exactly this
         * sequence.
         */
        static void write(FriendlyByteBuf buf, FriendView v) {
            buf.writeUtf(v.designation);
            buf.writeBoolean(v.available);
            buf.writeUtf(v.owner);
            buf.writeUtf(v.nickname);
            buf.writeUtf(v.fluid);
            buf.writeVarInt(v.amount);
            buf.writeVarLong(v.lastUsed);
            buf.writeUtf(v.dimension);
            buf.writeVarInt(v.roughDistance);
        }

        static FriendView read(FriendlyByteBuf buf) {
            // Java evaluates constructor arguments left to right, so the reads run in the order
            // write used and each value lands in its matching component.
            return new FriendView(buf.readUtf(), buf.readBoolean(), buf.readUtf(), buf.readUtf(),
                    buf.readUtf(), buf.readVarInt(), buf.readVarLong(), buf.readUtf(),
                    buf.readVarInt());
        }
    }

    public record GateView(String key, String name, String owner, String dimension,
                           int roughDistance, boolean flat) {

        /**
         * Same pairing rule as FriendView: four strings, then roughDistance as a VarInt and flat
         * as one boolean.
         */
        static void write(FriendlyByteBuf buf, GateView v) {
            buf.writeUtf(v.key);
            buf.writeUtf(v.name);
            buf.writeUtf(v.owner);
            buf.writeUtf(v.dimension);
            buf.writeVarInt(v.roughDistance);
            buf.writeBoolean(v.flat);
        }

        static GateView read(FriendlyByteBuf buf) {
            return new GateView(buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readUtf(),
                    buf.readVarInt(), buf.readBoolean());
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void write(FriendlyByteBuf buf, TargetsPayload p) {
        // A count precedes each list so read knows how many records follow; two friends and no
        // gates go out as 2, two friend records, then 0.
        buf.writeVarInt(p.friends.size());
        for (FriendView v : p.friends) FriendView.write(buf, v);
        buf.writeVarInt(p.gates.size());
        for (GateView v : p.gates) GateView.write(buf, v);
    }

    private static TargetsPayload read(FriendlyByteBuf buf) {
        // Initial capacities are capped so a malformed packet can't force huge allocations.
        int n = buf.readVarInt();
        List<FriendView> friends = new ArrayList<>(Math.min(n, 512));
        for (int i = 0; i < n; i++) friends.add(FriendView.read(buf));
        int m = buf.readVarInt();
        // Same capacity cap as friends; every gate written is read back.
        List<GateView> gates = new ArrayList<>(Math.min(m, 512));
        for (int i = 0; i < m; i++) gates.add(GateView.read(buf));
        return new TargetsPayload(friends, gates);
    }
}
