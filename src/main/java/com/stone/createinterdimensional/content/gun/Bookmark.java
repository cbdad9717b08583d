/*
 * Holds a named saved destination, optionally tied to a gun designation, with a save-data codec
 * and a network codec that both limit the name to MAX_NAME_LENGTH characters.
 */
package com.stone.createinterdimensional.content.gun;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record Bookmark(String name, Destination destination, String gun) {
	public static final int MAX_NAME_LENGTH = 32;

	/**
	 * Leaves gun empty, which isPlayerGun reads as a bookmark bound to no gun.
	 */
	public Bookmark(String name, Destination destination) {
		this(name, destination, "");
	}

	public boolean isPlayerGun() {
		return !this.gun.isEmpty();
	}

	/**
	 * A missing gun field decodes as the empty string, so such entries load as unbound.
	 */
	public static final Codec<Bookmark> CODEC = RecordCodecBuilder.create(i -> i.group(
			Codec.string(0, MAX_NAME_LENGTH).fieldOf("name").forGetter(Bookmark::name),
			Destination.CODEC.fieldOf("destination").forGetter(Bookmark::destination),
			Codec.STRING.optionalFieldOf("gun", "").forGetter(Bookmark::gun)
	).apply(i, Bookmark::new));

	/**
	 * The network form limits gun to the same 32-character length as the name.
	 */
	public static final StreamCodec<ByteBuf, Bookmark> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.stringUtf8(MAX_NAME_LENGTH), Bookmark::name,
			Destination.STREAM_CODEC, Bookmark::destination,
			ByteBufCodecs.stringUtf8(MAX_NAME_LENGTH), Bookmark::gun,
			Bookmark::new
	);
}
