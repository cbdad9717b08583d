/*
 * Builds one NeoForge client config spec in a static initializer, nesting values under render, ui,
 * coupler and cloud sections, plus a dev section only outside production, and then freezes them
 * into SPEC. Every public field is assigned exactly once inside that block, before SPEC is built.
 * Other code reads values through get, which returns each value's default until the spec has
 * loaded. rippleStrength folds the ripple toggle and its strength into a single float.
 */
package com.stone.createinterdimensional.config;

import com.stone.createinterdimensional.client.SafeModeRule;

import javax.annotation.Nullable;

import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Client-side settings: portal rendering, the gun's fluid sloshing, UI debounce, the coupler's charge look and the
 * personal cloud copy.
 */
public class ClientConfigs {

    /**
     * Built only after every define call below, so it contains all of the values declared in this
     * class, including the dev entry when that is defined.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue PORTAL_RIPPLE;
    public static final ModConfigSpec.DoubleValue RIPPLE_STRENGTH;
    public static final ModConfigSpec.BooleanValue PORTAL_CLIP;
    public static final ModConfigSpec.BooleanValue PORTAL_PARTICLES;

    public static final ModConfigSpec.BooleanValue GUN_FLUID_SLOSH;
    public static final ModConfigSpec.DoubleValue GUN_SLOSH_STRENGTH;

    /**
     * These anchor and pit fields are not final, but the static block is the only place in this
     * class that assigns them.
     */
    public static ModConfigSpec.BooleanValue ANCHOR_FX;
    public static ModConfigSpec.DoubleValue ANCHOR_PARTICLES;
    public static ModConfigSpec.DoubleValue ANCHOR_PAD;
    public static ModConfigSpec.DoubleValue ANCHOR_SHELL;
    public static ModConfigSpec.DoubleValue ANCHOR_WOBBLE;
    public static ModConfigSpec.DoubleValue ANCHOR_SHAKE;
    public static ModConfigSpec.BooleanValue ANCHOR_TINT;

    public static ModConfigSpec.DoubleValue PIT_PARTICLES;
    public static ModConfigSpec.BooleanValue PIT_MASK;
    public static ModConfigSpec.BooleanValue PIT_FADE;

    public static final ModConfigSpec.EnumValue<SafeModeRule.Setting> PORTAL_SAFE_MODE;

    public static final ModConfigSpec.IntValue UI_DEBOUNCE_MS;

    public static final ModConfigSpec.DoubleValue COUPLER_CHARGE_SECONDS;

    public static final ModConfigSpec.BooleanValue CLOUD_PERSONAL_COPY;

    /**
     * Null in production, so a caller has to check it first; passing it to get would call a method
     * on null.
     */
    @Nullable
    public static ModConfigSpec.ConfigValue<String> DEV_WORKSPACE_PATH;

    static {
        // Each push opens a nested section in the config file and needs a matching pop before the
        // next section starts, or later values would end up inside the earlier section.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.comment("How portals are drawn. Turn these down or off on low-end PCs.").push("render");
        PORTAL_RIPPLE = b.comment("Liquid ripple on portal surfaces (idle waves and splashes). Off draws them flat.").define("portalRipple", true);
        // The range keeps this value between 0 and 3; a value of 0 still leaves ripple on but with
        // no strength, which has the same effect on rippleStrength as turning the toggle off.
        RIPPLE_STRENGTH = b.comment("How strong the ripple is (1 = normal).").defineInRange("rippleStrength", 1.0, 0.0, 3.0);
        PORTAL_CLIP = b.comment("Hide the part of a body that's through gun portals and Portal Gates. Turn off if it looks wrong with a shader mod.").define("portalClip", true);
        PORTAL_PARTICLES = b.comment("Portal-style particles drifting in and out of gun portals, in each portal's own colour. Off hides them.").define("portalParticles", true);
        GUN_FLUID_SLOSH = b.comment("The fluid in a held Portal Gun's vial sloshes when you turn, move, jump and swing. Off keeps it level.")
                .define("gunFluidSlosh", true);
        GUN_SLOSH_STRENGTH = b.comment("How strongly the gun's fluid sloshes (1 = normal).")
                .defineInRange("gunSloshStrength", 1.0, 0.0, 3.0);
        // An enum value with AUTO as its default; the file holds one of the SafeModeRule.Setting
        // constant names.
        PORTAL_SAFE_MODE = b.comment(
                "Draw portals with plain vanilla rendering (round by their texture's transparent corners, one pass, no glow halo). " +
                "AUTO turns this on when Veil (Create Aeronautics, Sable) or a shader pack is in use. ON always, OFF never.")
                .defineEnum("portalSafeMode", SafeModeRule.Setting.AUTO);
        ANCHOR_FX = b.comment("Draw the Portal Anchor's field (the bubble, its particles, the camera shake and the fog tint). Off hides it all.").define("anchorFx", true);
        ANCHOR_PARTICLES = b.comment("How many particles the anchor's field shows (1 = normal, 0 = none).").defineInRange("anchorParticles", 1.0, 0.0, 3.0);
        ANCHOR_PAD = b.comment("How far the drawn field reaches past the anchor's radius, in blocks.").defineInRange("anchorPad", 0.5, 0.0, 4.0);
        ANCHOR_SHELL = b.comment("Thickness of the field's shell, in blocks.").defineInRange("anchorShell", 0.6, 0.0, 4.0);
        ANCHOR_WOBBLE = b.comment("How strongly the field's surface wobbles (1 = normal).").defineInRange("anchorWobble", 1.0, 0.0, 3.0);
        ANCHOR_SHAKE = b.comment("How strongly the camera shakes inside a charging field (1 = normal, 0 = off).").defineInRange("anchorShake", 1.0, 0.0, 3.0);
        ANCHOR_TINT = b.comment("Tint the fog in the field's colour while inside it.").define("anchorTint", true);
        PIT_PARTICLES = b.comment("How many goop globs sink down a flat Portal Gate's pit (1 = normal, 0 = none).")
                .defineInRange("pitParticles", 1.0, 0.0, 3.0);
        PIT_MASK = b.comment("Draw a flat gate's pit as a deep shaft cut out with the stencil buffer. Off (or with Fabulous graphics, a shader pack or safe mode) it is painted flat.")
                .define("pitMask", true);
        PIT_FADE = b.comment("Fade the screen to the portal's colour as you fall through a pit.")
                .define("pitFade", true);
        b.pop();

        b.push("ui");
        // A whole number of milliseconds, bounded to 0 to 1000, with a default of 100.
        UI_DEBOUNCE_MS = b.comment("After any button in the gun or gate screen is pressed, ignore every button for this long (ms). The same button is always ignored for 250 ms. Stops double presses.")
                .defineInRange("debounceMs", 100, 0, 1000);
        b.pop();

        b.push("coupler");
        // The lower bound of 0.5 seconds keeps the charge time above zero.
        COUPLER_CHARGE_SECONDS = b.comment("How long the Crossbow Coupler's goop takes to brew between its claw while it's held (seconds). Only how it looks: the gun fires as before.")
                .defineInRange("chargeSeconds", 3.0, 0.5, 30.0);
        b.pop();

        b.push("cloud");
        CLOUD_PERSONAL_COPY = b.comment("Also save your Interdimensional Cloud (bookmarks and history) to config/create_interdimensional/cloud/, and offer to import it when you join another singleplayer world.")
                .define("personalCopy", false);
        b.pop();

        // Only defined outside production; null in a production environment.
        if (!FMLEnvironment.production) {
            b.push("dev");
            DEV_WORKSPACE_PATH = b.comment(
                    "Ponder Director (dev workspace only): the mod's source folder, where scene files are saved. "
                            + "Empty: found automatically (the folder above the run directory).")
                    .define("workspacePath", "");
            b.pop();
        } else {
            DEV_WORKSPACE_PATH = null;
        }

        SPEC = b.build();
    }

    /**
     * Checks isLoaded so that code running before the config file loads, such as early rendering,
     * gets the value's default instead of reading an unloaded spec.
     */
    public static <T> T get(ModConfigSpec.ConfigValue<T> value) {
        return SPEC.isLoaded() ? value.get() : value.getDefault();
    }

    /** Ripple strength for portal surfaces, or 0 when ripple is off. */
    public static float rippleStrength() {
        // The toggle decides first and the strength is only read when ripple is on. For example,
        // ripple on with a strength of 2.0 gives 2.0f; ripple off gives 0 whatever the strength;
        // before the spec loads, the defaults of true and 1.0 give 1.0f.
        return get(PORTAL_RIPPLE) ? get(RIPPLE_STRENGTH).floatValue() : 0f;
    }
}
