/*
 * Reports a shot by the shooter's entity id, the point as three floats, and a fluid id, written in
 * that order.
 */
package com.stone.createinterdimensional.network;

import com.stone.createinterdimensional.CreateInterdimensional;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A gun fired at that position. */
public record GunShotPayload(
    int shooterId,
    float x, float y, float z,
    int fluid                  // fluid id
) implements CustomPacketPayload {

    public static final Type<GunShotPayload> TYPE =
        new Type<>(CreateInterdimensional.asResource("gun_shot"));

    /**
     * FLOAT stores coordinates at single precision: above 16,777,216 adjacent float values are 2
     * apart, so positions that far from the origin arrive rounded.
     */
    public static final StreamCodec<ByteBuf, GunShotPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, GunShotPayload::shooterId,
        ByteBufCodecs.FLOAT, GunShotPayload::x,
        ByteBufCodecs.FLOAT, GunShotPayload::y,
        ByteBufCodecs.FLOAT, GunShotPayload::z,
        ByteBufCodecs.VAR_INT, GunShotPayload::fluid,
        GunShotPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
