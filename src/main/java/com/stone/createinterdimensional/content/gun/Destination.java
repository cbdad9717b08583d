/*
 * Pairs a block position with a dimension key, serialized for saving and for the network, and
 * gives the landing point at the block's bottom center plus a bounds check.
 */
package com.stone.createinterdimensional.content.gun;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public record Destination(BlockPos pos, ResourceKey<Level> dimension) {
	/**
	 * Equals 29,999,984; a position whose x or z magnitude exceeds it fails inBounds.
	 */
	public static final int MAX_HORIZONTAL = 30_000_000 - 16;
	public static final int MIN_Y = -2048;
	public static final int MAX_Y = 2047;

	public static final Codec<Destination> CODEC = RecordCodecBuilder.create(i -> i.group(
			BlockPos.CODEC.fieldOf("pos").forGetter(Destination::pos),
			Level.RESOURCE_KEY_CODEC.fieldOf("dimension").forGetter(Destination::dimension)
	).apply(i, Destination::new));

	public static final StreamCodec<ByteBuf, Destination> STREAM_CODEC = StreamCodec.composite(
			BlockPos.STREAM_CODEC, Destination::pos,
			ResourceKey.streamCodec(Registries.DIMENSION), Destination::dimension,
			Destination::new
	);

	/// The bottom center of the destination block.
	public Vec3 center() {
		// For pos (3, 64, -2) this gives (3.5, 64.0, -1.5).
		return Vec3.atBottomCenterOf(this.pos);
	}

	public boolean inBounds() {
		// Every limit is inclusive, so y = 2047 and x = -29,999,984 pass while y = 2048 or y =
		// -2049 fails.
		return Math.abs(this.pos.getX()) <= MAX_HORIZONTAL
				&& Math.abs(this.pos.getZ()) <= MAX_HORIZONTAL
				&& this.pos.getY() >= MIN_Y && this.pos.getY() <= MAX_Y;
	}
}
