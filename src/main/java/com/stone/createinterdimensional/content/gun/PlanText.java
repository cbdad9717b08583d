/*
 * Turns a finished jump plan into display text without recomputing anything. color maps a rating
 * to a status color, lines builds the multi-line hologram, and surfaceLine condenses the same plan
 * into one line. Both text builders switch on the plan's status, and they share formatInt for
 * every amount. Config values such as the punch multiplier, the minimum distance and the stranded
 * mode are read at call time, so the text follows live config changes.
 */
package com.stone.createinterdimensional.content.gun;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.veil.Veiling;
import com.stone.createinterdimensional.registry.ModLang;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * All the display text for a jump estimate -- the hologram lines, the surface total and the
 * status color -- built from a {@link JumpPlanner.Plan} and nothing else, so every display
 * showing the same plan reads the same.
 */
public final class PlanText {

    /**
     * Each rating has exactly one color through color(). CANNOT_COLOR is also applied directly to
     * the BLOCKED and NO_SAFE_LANDING lines, whatever the plan's rating is.
     */
    public static final int SAFE_COLOR = 0x55FF55;
    public static final int STRANDED_COLOR = 0xFFD84A;
    public static final int CANNOT_COLOR = 0xFF5555;
    public static final int NONE_COLOR = 0xA0A0A0;

    private PlanText() {
    }

    /**
     * There is no default branch, so adding a Rating constant will not compile until it gets a
     * color here.
     */
    public static int color(JumpPlanner.Rating rating) {
        return switch (rating) {
            case SAFE -> SAFE_COLOR;
            case STRANDED -> STRANDED_COLOR;
            case CANNOT -> CANNOT_COLOR;
            case NONE -> NONE_COLOR;
        };
    }

    public static MutableComponent destination(Destination d) {
        return ModLang.DESTINATION.get(d.pos().getX(), d.pos().getY(), d.pos().getZ(), DimensionNames.get(d.dimension()));
    }

    /** 5,767 mB, or "-" when no amount would ship. */
    public static String shortCost(JumpPlanner.Plan plan) {
        // Only these statuses carry a cost worth showing. Every other status, including
        // NO_DESTINATION, prints "-".
        return switch (plan.status()) {
            case READY, NOT_ENOUGH_FLUID, BLOCKED -> formatInt(plan.cost()) + " mB";
            default -> "-";
        };
    }

    /** The full hologram block: distance, verdict/cost (with multiplier breakdown), reserve. */
    public static List<Component> lines(JumpPlanner.Plan plan, @Nullable Destination active) {
        List<Component> lines = new ArrayList<>();
        // A missing active destination wins over the plan's status, so the result is this single
        // gray line even for a READY plan.
        if (active == null || plan.status() == JumpPlanner.Status.NO_DESTINATION) {
            lines.add(ModLang.NO_DESTINATION.get().withStyle(ChatFormatting.GRAY));
            return lines;
        }
        // While veiled, the distance is replaced by the unknown-text string. getString flattens it
        // to plain text so it can be passed as a format argument.
        lines.add((plan.crossDimension()
                ? ModLang.OTHER_DIMENSION.get()
                : ModLang.DISTANCE.get(Veiling.clientVeiled
                        ? ModLang.VEIL_UNKNOWN.get().getString()
                        : formatInt(plan.distance()))).withStyle(ChatFormatting.GRAY));
        int color = color(plan.rating());
        // Statuses not listed here fall to the empty default, which leaves only the distance line.
        switch (plan.status()) {
            case READY -> {
                lines.add(ModLang.NEXT_JUMP.get(formatInt(plan.cost())).withColor(color));
                // The punch multiplier is rounded to a whole number here, so 3.25 shows as "3" and
                // 3.5 as "4". The breakdown line from multiplier() keeps the decimals.
                if (plan.punch()) {
                    lines.add(ModLang.BARRIER_PUNCHING.get(plan.barrier(),
                                    String.format("%.0f", ModConfigs.punchMultiplier(plan.barrier())))
                            .withColor(0xB45CFF));
                }
                addMultiplier(lines, plan);
                // The reserve line is only shown when the jump can actually fire.
                addReserve(lines, plan, color);
            }
            case BLOCKED -> {
                lines.add(ModLang.BARRIER_BLOCKED.get(plan.barrier()).withColor(CANNOT_COLOR));
                lines.add(ModLang.BARRIER_MELT_COST.get(formatInt(plan.cost())).withColor(CANNOT_COLOR));
            }
            case NOT_ENOUGH_FLUID -> {
                lines.add(ModLang.NOT_ENOUGH_FLUID.get(formatInt(plan.cost()), formatInt(plan.available()))
                        .withColor(color));
                if (plan.punch()) {
                    lines.add(ModLang.BARRIER_PUNCHING.get(plan.barrier(),
                                    String.format("%.0f", ModConfigs.punchMultiplier(plan.barrier())))
                            .withColor(0xB45CFF));
                }
                addMultiplier(lines, plan);
            }
            // This shows the configured minimum distance, not the plan's own distance.
            case TOO_CLOSE -> lines.add(ModLang.TOO_CLOSE.get(
                    formatInt(ModConfigs.get(ModConfigs.COST_MIN_DISTANCE))).withColor(color));
            case BLUE_CROSS_DIMENSION -> lines.add(ModLang.BLUE_CROSS_DIMENSION.get().withColor(color));
            case BLACKLISTED -> lines.add(ModLang.BLACKLISTED.get().withColor(color));
            case NO_SAFE_LANDING -> lines.add(ModLang.NO_SAFE_LANDING.get().withColor(CANNOT_COLOR));
            case NO_VIAL -> lines.add(ModLang.NO_VIAL_FOR_COST.get().withColor(color));
            default -> { }
        }
        return lines;
    }

    /** The loader's surface total -- the same plan as {@link #lines}. */
    public static MutableComponent surfaceLine(JumpPlanner.Plan plan) {
        int color = color(plan.rating());
        // Every status other than these three collapses to the gray no-vial text, including
        // TOO_CLOSE and BLACKLISTED.
        return switch (plan.status()) {
            case READY -> ModLang.SURFACE_COST.get(formatInt(plan.cost())).withColor(color);
            case BLOCKED -> ModLang.SURFACE_BLOCKED.get(plan.barrier(), formatInt(plan.cost())).withColor(CANNOT_COLOR);
            case NOT_ENOUGH_FLUID -> ModLang.SURFACE_NOT_ENOUGH.get(formatInt(plan.cost()), formatInt(plan.available()))
                    .withColor(color);
            default -> ModLang.SURFACE_NO_VIAL.get().withStyle(ChatFormatting.GRAY);
        };
    }

    private static void addMultiplier(List<Component> lines, JumpPlanner.Plan plan) {
        // The carried multiplier only appears above 1.005, so a value that would print as "1.00"
        // stays hidden. The testing multiplier shows when it is off from 1 by more than 0.001 in
        // either direction.
        if (plan.inventoryMultiplier() > 1.005) {
            lines.add(ModLang.CARRIED_MULTIPLIER.get(String.format("%.2f", plan.inventoryMultiplier()))
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        if (Math.abs(plan.testingMultiplier() - 1.0) > 0.001) {
            lines.add(ModLang.TESTING_MULTIPLIER_LINE.get(String.format("%.2f", plan.testingMultiplier()))
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        if (plan.power() > 0) {
            lines.add(ModLang.POWER_COST_LINE.get(multiplier(plan.power())).withColor(0xB45CFF));
        }
    }

    /** Trailing-zero trimmed: "4" for a whole multiplier, "3.25" otherwise. */
    public static String multiplier(int power) {
        // Whole values print bare, so 4.0 gives "4". Other values keep up to two decimals with
        // trailing zeros cut: 3.5 becomes "3.50" and then "3.5", while 3.25 stays "3.25".
        double m = ModConfigs.punchMultiplier(power);
        return m == Math.rint(m)
                ? String.format("%.0f", m)
                : String.format("%.2f", m).replaceAll("0+$", "");
    }

    private static void addReserve(List<Component> lines, JumpPlanner.Plan plan, int color) {
        boolean returnTrip = ModConfigs.get(ModConfigs.STRANDED_MODE)
                == ModConfigs.StrandedMode.RETURN_TRIP;
        // The shortfall is the reserve minus what the shot leaves behind. For example, available
        // 6000, cost 5000 and reserve 1500 leave 1000 remaining, so it is short by 500.
        if (plan.rating() == JumpPlanner.Rating.STRANDED) {
            int remaining = plan.available() - plan.cost();
            int shortBy = plan.reserve() - remaining;
            lines.add((returnTrip
                    ? ModLang.STRANDED_RETURN.get(formatInt(plan.reserve()), formatInt(shortBy))
                    : ModLang.STRANDED_BUFFER.get(formatInt(plan.reserve()))).withColor(color));
        } else if (returnTrip) {
            lines.add(ModLang.RETURN_TRIP.get(formatInt(plan.reserve()))
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    /**
     * The value is floored before the cast, so 5767.9 prints "5,767" and -0.5 prints "-1". The
     * grouping separator follows the default locale.
     */
    public static String formatInt(double v) {
        return String.format("%,d", (long) Math.floor(v));
    }
}
