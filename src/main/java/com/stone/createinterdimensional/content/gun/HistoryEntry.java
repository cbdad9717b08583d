package com.stone.createinterdimensional.content.gun;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.cloud.CloudSync;
import com.stone.createinterdimensional.content.cloud.GunId;
import com.stone.createinterdimensional.content.veil.Veiling;
import com.stone.createinterdimensional.registry.ModDataComponents;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * One fired jump: the place jumped to, where it was jumped from, how, when,
 * and the fluid it cost.
 *
 * day is the in-game day of the jump (`dayTime / 24000 + 1`). gun carries the
 * designation of the gun's cloud id; empty for a gun without one.
 */
public record HistoryEntry(Destination to, Destination from, Kind kind,
		int fluidUsed, long day, String gun) {
	/** How a jump was carried out. */
	public enum Kind implements StringRepresentable {
		JUMP,
		SURFACE,
		ESCAPE;

		public static final Codec<Kind> CODEC = StringRepresentable.fromEnum(Kind::values);

		@Override
		public String getSerializedName() {
			// Saved names are the lower-case constant names. Renaming a constant breaks stored
			// history.
			return name().toLowerCase();
		}
	}

	public static final Codec<HistoryEntry> CODEC = RecordCodecBuilder.create(i -> i.group(
			Destination.CODEC.fieldOf("to").forGetter(HistoryEntry::to),
			Destination.CODEC.fieldOf("from").forGetter(HistoryEntry::from),
			Kind.CODEC.fieldOf("kind").forGetter(HistoryEntry::kind),
			Codec.INT.fieldOf("fluid_used").forGetter(HistoryEntry::fluidUsed),
			Codec.LONG.fieldOf("day").forGetter(HistoryEntry::day),
			Codec.STRING.optionalFieldOf("gun", "").forGetter(HistoryEntry::gun)
	).apply(i, HistoryEntry::new));

	public static final StreamCodec<ByteBuf, HistoryEntry> STREAM_CODEC = StreamCodec.composite(
			Destination.STREAM_CODEC, HistoryEntry::to,
			Destination.STREAM_CODEC, HistoryEntry::from,
			ByteBufCodecs.idMapper(i -> Kind.values()[i], Enum::ordinal), HistoryEntry::kind,
			ByteBufCodecs.VAR_INT, HistoryEntry::fluidUsed,
			ByteBufCodecs.VAR_LONG, HistoryEntry::day,
			ByteBufCodecs.stringUtf8(GunId.MAX_LENGTH), HistoryEntry::gun,
			HistoryEntry::new
	);

	/**
	 * Builds the entry for a jump made with the given gun and hands it to the
	 * cloud; if the cloud does not take it, it is stored on the gun itself.
	 */
	public static void record(ItemStack gun, Player player, Destination to, Destination from,
			Kind kind, int fluidUsed) {
		// The first day counts as day 1. For example, dayTime 47,999 gives day 2.
		long day = player.level().getDayTime() / 24000L + 1L;
		GunId id = gun.get(ModDataComponents.GUN_ID);
		HistoryEntry entry = new HistoryEntry(to, from, kind, fluidUsed, day,
				id == null ? "" : id.designation());
		if (CloudSync.addHistory(gun, player, entry))
			return;
		addLocal(gun, entry);
	}

	/**
	 * Prepends onto the gun's own bounded, newest-first history.
	 */
	public static void addLocal(ItemStack gun, HistoryEntry entry) {
		// History is off when its configured length is zero.
		int max = ModConfigs.get(ModConfigs.GUN_HISTORY_LENGTH);
		if (max <= 0)
			return;
		// The stored list is copied into a mutable list, and an immutable copy is written back.
		List<HistoryEntry> history = new ArrayList<>(
				gun.getOrDefault(ModDataComponents.HISTORY, List.of()));
		history.addFirst(entry);
		// The newest entry sits at index 0, so trimming drops the oldest entries from the end.
		while (history.size() > max)
			history.removeLast();
		gun.set(ModDataComponents.HISTORY, List.copyOf(history));
	}

	/**
	 * Where a player is to record: the [#HIDDEN] sentinel if they are
	 * veiled, their real block position otherwise.
	 */
	public static Destination here(Player player) {
		// A veiled player's position is replaced by HIDDEN. The dimension is still recorded.
		if (Veiling.isVeiled(player))
			return new Destination(HIDDEN, player.level().dimension());
		return new Destination(player.blockPosition(), player.level().dimension());
	}

	/** Sentinel position recorded in place of a veiled player's real position. */
	public static final BlockPos HIDDEN = new BlockPos(33_000_000, -2048, 33_000_000);

	public static boolean hidden(Destination d) {
		return d.pos().equals(HIDDEN);
	}
}
