package com.stone.createinterdimensional.content.gate;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

/**
 * A snapshot of the Gate's problems and current state, saved to and loaded from NBT.
 *
 * <p>{@code missing} and {@code blocked} give the positions of frame faults; the rest are gauge readings.
 */
public record GateStatus(
		List<BlockPos> missing,
		List<BlockPos> blocked,
		double[] pressures,
		double[] flows,
		int[] emitterFluids,
		int fluid,
		@Nullable GlobalPos destination,
		double distance,
		double runningCost,
		boolean receiving,
		boolean destUnloaded,
		List<Issue> issues,
		int phase,
		float progress,
		boolean remote,
		// why the Gate last closed
		CloseReason closeReason
) {
	/** `fluid`: no fluid. */
	public static final int NO_FLUID = -1;
	/** `fluid`: wrong fluid. */
	public static final int WRONG_FLUID = -2;

	/**
	 * Issue kinds; stored in NBT by name, so renaming a constant drops saved issues of that kind
	 * on load.
	 */
	public enum Type {
		/** Frame blocks are missing. */
		FRAME_INCOMPLETE,
		/** The opening is obstructed. */
		OPENING_BLOCKED,
		/** An emitter has no fluid. */
		EMITTER_NO_FLUID,
		/** An emitter holds the wrong fluid. */
		EMITTER_WRONG_FLUID,
		/** Emitters hold different fluids. */
		MIXED_FLUIDS,
		/** Emitter pressures are unbalanced. */
		UNBALANCED,
		/** Pressure is too low. */
		PRESSURE_TOO_LOW,

		/** No code is set. */
		NO_CODE,
		/** No gate matches the code. */
		NO_GATE,
		/** The code is used by too many gates. */
		CODE_OVERUSED,

		/** The destination is incomplete. */
		DEST_INCOMPLETE,
		/** The destination's opening is blocked. */
		DEST_BLOCKED,
		BLUE_CROSS_DIMENSION,
		/** The destination is blacklisted. */
		DEST_BLACKLISTED,
		FLAT_MISMATCH,
	}

	/** One problem, with the emitter it concerns. */
	public record Issue(Type type, int emitter) {}

	/**
	 * Default with nothing known: four emitters with no fluid, and -1 for distance and running
	 * cost.
	 */
	public static final GateStatus EMPTY = new GateStatus(
			List.of(), List.of(),
			new double[4], new double[4],
			new int[]{NO_FLUID, NO_FLUID, NO_FLUID, NO_FLUID},
			NO_FLUID, null, -1, -1, true, false,
			List.of(), 0, 0f, false, CloseReason.NONE
	);

	public enum CloseReason {
		NONE,
		PRESSURE_WARNING_TIMEOUT,
		PARTIAL_PRESSURE_LOSS,
		KEEP_ALIVE_LOST,
		FRAME_BROKEN,
		CODE_CHANGED,
		PARTNER_LOST,
		OTHER;
	}

	/** True if there are no issues. */
	public boolean isReady() {
		return issues.isEmpty();
	}

	public boolean has(Type type) {
		return issues.stream().anyMatch(i -> i.type() == type);
	}

	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.put("Missing", positions(missing));
		tag.put("Blocked", positions(blocked));

		ListTag p = new ListTag();
		for (double pressure : pressures) p.add(DoubleTag.valueOf(pressure));
		tag.put("Pressures", p);

		ListTag f = new ListTag();
		for (double flow : flows) f.add(DoubleTag.valueOf(flow));
		tag.put("Flows", f);

		// Saved as-is; load only accepts exactly four entries.
		tag.putIntArray("EmitterFluids", emitterFluids);
		tag.putInt("Fluid", fluid);

		// Omitted when there is no destination or encoding fails; load then yields null.
		if (destination != null) GlobalPos.CODEC.encodeStart(NbtOps.INSTANCE, destination).result().ifPresent(t -> tag.put("Destination", t));

		tag.putDouble("Distance", distance);
		tag.putDouble("RunningCost", runningCost);
		tag.putBoolean("Receiving", receiving);
		tag.putBoolean("DestUnloaded", destUnloaded);
		ListTag list = new ListTag();
		for (Issue issue : issues) {
			CompoundTag t = new CompoundTag();
			t.putString("Type", issue.type().name());
			t.putInt("Emitter", issue.emitter());
			list.add(t);
		}
		tag.put("Issues", list);
		tag.putInt("Phase", phase);
		tag.putFloat("Progress", progress);
		tag.putBoolean("Remote", remote);
		tag.putString("CloseReason", closeReason.name());

		return tag;
	}

	private static CloseReason closeReason(CompoundTag tag) {
		try {
			// A missing or unknown name falls back to NONE instead of failing the load.
			return CloseReason.valueOf(tag.getString("CloseReason"));
		} catch (IllegalArgumentException e) {
			return CloseReason.NONE;
		}
	}

	public static GateStatus load(CompoundTag tag) {
		ListTag p = tag.getList("Pressures", Tag.TAG_DOUBLE);
		double[] pressures = new double[4];
		// Short lists leave the remaining pressures at 0, and entries beyond four are ignored.
		for (int i = 0; i < Math.min(4, p.size()); i++) pressures[i] = p.getDouble(i);
		ListTag f = tag.getList("Flows", Tag.TAG_DOUBLE);
		double[] flows = new double[4];
		for (int i = 0; i < Math.min(4, f.size()); i++) flows[i] = f.getDouble(i);

		int[] fluids = tag.getIntArray("EmitterFluids");
		// Any other length is replaced by four NO_FLUID entries.
		if (fluids.length != 4) fluids = EMPTY.emitterFluids.clone();

		// An unparsable destination loads as null instead of failing.
		GlobalPos destination = tag.contains("Destination")
				? GlobalPos.CODEC.parse(NbtOps.INSTANCE, tag.get("Destination")).result().orElse(null)
				: null;

		// Unknown issue types are skipped, not fatal.
		List<Issue> issues = new ArrayList<>();
		for (Tag t : tag.getList("Issues", Tag.TAG_COMPOUND)) {
			// The cast holds because the list was read as compound tags.
			CompoundTag it = (CompoundTag) t;
			try {
				// An unknown type name throws IllegalArgumentException and is dropped by the catch
				// below.
				issues.add(new Issue(Type.valueOf(it.getString("Type")), it.getInt("Emitter")));
			} catch (IllegalArgumentException ignored) {}
		}

		// Other missing keys read as 0, false or an empty list through the tag getters.
		return new GateStatus(
				positions(tag.getList("Missing", Tag.TAG_LONG)),
				positions(tag.getList("Blocked", Tag.TAG_LONG)),
				pressures, flows, fluids, tag.getInt("Fluid"), destination,
				tag.getDouble("Distance"), tag.getDouble("RunningCost"),
				tag.getBoolean("Receiving"), tag.getBoolean("DestUnloaded"),
				issues, tag.getInt("Phase"), tag.getFloat("Progress"),
				tag.getBoolean("Remote"), closeReason(tag)
		);
	}

	private static ListTag positions(List<BlockPos> list) {
		ListTag tag = new ListTag();
		// Packed with BlockPos.asLong so each position is one long tag.
		for (BlockPos pos : list) tag.add(LongTag.valueOf(pos.asLong()));
		return tag;
	}

	private static List<BlockPos> positions(ListTag tag) {
		List<BlockPos> list = new ArrayList<>();
		// Reads lists fetched as TAG_LONG, so every element is a LongTag.
		for (Tag t : tag) list.add(BlockPos.of(((LongTag) t).getAsLong()));
		return list;
	}
}
