/*
 * Describes what a jump points at as a kind plus a string id, with one codec that writes named
 * fields and one stream codec that writes a compact binary form.
 */
package com.stone.createinterdimensional.content.gun;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Locale;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

/**
 * What a jump points at: a player's gun or a gate, by id.
 */
public record Target(Target.Kind kind, String id) {

	public static final Codec<Target> CODEC = RecordCodecBuilder.create(i -> i
			.group(
					Kind.CODEC.fieldOf("kind").forGetter(Target::kind),
					Codec.STRING.fieldOf("id").forGetter(Target::id)
			).apply(i, Target::new)
	);

	/**
	 * Kind is sent as its ordinal, so reordering the constants changes the wire format, and ids
	 * longer than 128 characters cannot be encoded.
	 */
	public static final StreamCodec<ByteBuf, Target> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.idMapper(i -> Kind.values()[i], Enum::ordinal), Target::kind,
			ByteBufCodecs.stringUtf8(128), Target::id,
			Target::new
	);

	public enum Kind implements StringRepresentable {
		PLAYER_GUN,
		GATE;

		public static final Codec<Kind> CODEC = StringRepresentable.fromEnum(Kind::values);

		@Override
		public String getSerializedName() {
			// Locale.ROOT keeps the lowercasing independent of the host locale, giving
			// "player_gun" and "gate"; renaming a constant changes its codec value.
			return name().toLowerCase(Locale.ROOT);
		}
	}
}
