/*
 * Carries the data for one pending condense action: its own id, the initiator's UUID, the long
 * explodeAt, a yaw, a distance, a remote flag and a gun string. CODEC stores it by named fields,
 * and remote and gun may be absent, defaulting to false and an empty string. STREAM_CODEC writes
 * the same seven fields in a fixed order, and its reader must take them back in exactly that
 * order.
 */
package com.stone.createinterdimensional.content.condensing;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** In-flight condense actuation data (serializable). */
public record Condensing(UUID id, UUID initiator, long explodeAt, float yaw, double distance,
        boolean remote, String gun) {

    public static final Codec<Condensing> CODEC = RecordCodecBuilder.create(i -> i.group(
            UUIDUtil.CODEC.fieldOf("id").forGetter(Condensing::id),
            UUIDUtil.CODEC.fieldOf("initiator").forGetter(Condensing::initiator),
            Codec.LONG.fieldOf("explode_at").forGetter(Condensing::explodeAt),
            Codec.FLOAT.fieldOf("yaw").forGetter(Condensing::yaw),
            Codec.DOUBLE.fieldOf("distance").forGetter(Condensing::distance),
            Codec.BOOL.optionalFieldOf("remote", false).forGetter(Condensing::remote),
            Codec.STRING.optionalFieldOf("gun", "").forGetter(Condensing::gun)
    ).apply(i, Condensing::new));

    public static final StreamCodec<ByteBuf, Condensing> STREAM_CODEC = StreamCodec.of(
            (buf, c) -> {
                // Each encode here pairs with the decode at the same position in the constructor
                // call below. Java evaluates those arguments left to right, which keeps the read
                // order identical to this write order.
                UUIDUtil.STREAM_CODEC.encode(buf, c.id());
                UUIDUtil.STREAM_CODEC.encode(buf, c.initiator());
                // Written as a variable-length long, so the reader must also use VAR_LONG rather
                // than a fixed eight-byte long.
                ByteBufCodecs.VAR_LONG.encode(buf, c.explodeAt());
                ByteBufCodecs.FLOAT.encode(buf, c.yaw());
                ByteBufCodecs.DOUBLE.encode(buf, c.distance());
                ByteBufCodecs.BOOL.encode(buf, c.remote());
                ByteBufCodecs.STRING_UTF8.encode(buf, c.gun());
            },
            buf -> new Condensing(
                    UUIDUtil.STREAM_CODEC.decode(buf), UUIDUtil.STREAM_CODEC.decode(buf),
                    ByteBufCodecs.VAR_LONG.decode(buf), ByteBufCodecs.FLOAT.decode(buf),
                    ByteBufCodecs.DOUBLE.decode(buf), ByteBufCodecs.BOOL.decode(buf),
                    ByteBufCodecs.STRING_UTF8.decode(buf)));
}
