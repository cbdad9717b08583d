/*
 * Builds the mod's server-side configuration once, in a static initializer. A single
 * ModConfigSpec.Builder walks through nested sections for the vial, gun, surface jump, portals,
 * jump cost, UI warnings, emergency escapes, Condensing, Portal Gate, debug, dimension blacklist,
 * barrier, veil, anchor and cloud, and each define call leaves a handle in a static field.
 * SERVER_SPEC is the finished spec, and its values become live once it is loaded. The helper
 * methods at the end read through get, which falls back to each entry's default while the spec is
 * unloaded. The Params helpers copy related entries into the cost classes' parameter records, so
 * those classes do their math on plain numbers.
 */
package com.stone.createinterdimensional.config;

import com.stone.createinterdimensional.content.anchor.AnchorCost;
import com.stone.createinterdimensional.content.cost.PortalCost;
import com.stone.createinterdimensional.content.gate.GateMath;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Holds only static members, so the static initializer below runs once, the first time any field
 * or method here is touched, and builds every entry in one pass before anything can read them.
 */
public class ModConfigs {
    /**
     * Assigned last in the static block by build(). Every define call must come before that build
     * to be part of the spec, and get checks this spec's isLoaded state for each read.
     */
    public static final ModConfigSpec SERVER_SPEC;

    /**
     * The cost examples in the blue section assume the default of 1000: a 5,000-block blue jump
     * costs 50 + 4,800 * 0.03125 = 200 mB, which gives 1000 / 200 = 5 jumps per vial.
     */
    public static final ModConfigSpec.IntValue VIAL_CAPACITY;
    public static final ModConfigSpec.BooleanValue VIAL_ALLOW_HAND_INSTALL;
    public static final ModConfigSpec.BooleanValue VIAL_HAND_EJECT_VOIDS_FLUID;

    public static final ModConfigSpec.DoubleValue GUN_COOLDOWN_SECONDS;
    /**
     * A stored -1 means unlimited. Callers should read maxBookmarks() rather than this handle,
     * because that method turns -1 into MAX_BOOKMARKS_HARD and caps larger settings to it.
     */
    public static final ModConfigSpec.IntValue GUN_MAX_BOOKMARKS;
    public static final ModConfigSpec.IntValue GUN_HISTORY_LENGTH;
    public static final ModConfigSpec.BooleanValue GUN_BARRIER_POWER_NEEDS_UPGRADE;

    /**
     * These are flat mB costs, scaled by the carried-items multiplier from the cost section. With
     * the defaults, an empty inventory pays 10 green or 20 blue, and carrying 1,000 items gives a
     * multiplier of 1 + 0.0002 * 1000 = 1.2, so the player pays 12 or 24.
     */
    public static final ModConfigSpec.DoubleValue SURFACE_COST_GREEN;
    public static final ModConfigSpec.DoubleValue SURFACE_COST_BLUE;

    /**
     * By their comments, these three limits combine: a new portal has 15 s before its first
     * crossing, 7 s after someone travels through, and never more than 30 s in total from opening.
     */
    public static final ModConfigSpec.DoubleValue PORTAL_LIFETIME_SECONDS;
    public static final ModConfigSpec.DoubleValue PORTAL_INITIAL_LIFETIME_SECONDS;
    public static final ModConfigSpec.DoubleValue PORTAL_MAX_LIFETIME_SECONDS;
    public static final ModConfigSpec.IntValue PORTAL_SAFE_LANDING_SEARCH_RADIUS;
    public static final ModConfigSpec.IntValue PORTAL_CEILING_SEARCH_HEIGHT;
    public static final ModConfigSpec.IntValue PORTAL_FREE_EXIT_HEIGHT;
    public static final ModConfigSpec.IntValue PORTAL_SAFE_LANDING_DEPTH;
    /**
     * The pull is a share of the remaining distance closed each tick. At 0.25, a player 1 block
     * off centre is 0.75 off after one tick and about 0.42 off after three (0.75^3), so the
     * distance shrinks but never quite reaches zero.
     */
    public static final ModConfigSpec.DoubleValue PORTAL_FLOOR_PULL;
    /**
     * The range stops at 0.6 blocks, so the required sink stays within a fraction of a block below
     * the surface.
     */
    public static final ModConfigSpec.DoubleValue PORTAL_FLOOR_SINK_DEPTH;
    public static final ModConfigSpec.DoubleValue PORTAL_FLOOR_SINK_SPEED;
    public static final ModConfigSpec.BooleanValue PORTAL_ALLOW_MOBS;
    public static final ModConfigSpec.BooleanValue PORTAL_DEBUG_CLOSE;
    public static final ModConfigSpec.DoubleValue PORTAL_FLOOR_KICK_UP;
    public static final ModConfigSpec.DoubleValue PORTAL_FLOOR_KICK_OUT;
    /**
     * defineEnum stores the constant's name in the file, so only ANYONE or OWNER_ONLY are
     * accepted, and renaming a constant changes what a valid file must contain.
     */
    public static final ModConfigSpec.EnumValue<PortalPassage> PORTAL_PASSAGE;
    /**
     * The tolerance is in blocks. With the default 0.05, a portal shifted by a tenth of a block
     * from where it was placed already counts as moved and closes with an error.
     */
    public static final ModConfigSpec.DoubleValue PORTAL_HOME_TOLERANCE;

    public static final ModConfigSpec.DoubleValue COST_MIN_DISTANCE;
    public static final ModConfigSpec.DoubleValue COST_GREEN_AT_MIN;
    public static final ModConfigSpec.DoubleValue COST_GREEN_AT_PLATEAU;
    public static final ModConfigSpec.DoubleValue COST_GREEN_PLATEAU_DISTANCE;
    public static final ModConfigSpec.DoubleValue COST_GREEN_CROSS_DIMENSION_SURCHARGE;
    public static final ModConfigSpec.DoubleValue COST_BLUE_AT_MIN;
    public static final ModConfigSpec.DoubleValue COST_BLUE_PER_BLOCK;
    public static final ModConfigSpec.DoubleValue COST_PER_ITEM_FACTOR;
    public static final ModConfigSpec.DoubleValue COST_MAX_INVENTORY_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue COST_COUNT_CONTAINER_CONTENTS;

    /**
     * Chooses which reserve decides the yellow (stranded) cost colour. STRANDED_WALK_BUFFER_BLOCKS
     * applies only to RETURN_TRIP, and STRANDED_FIXED_BUFFER_MB applies only to FIXED_BUFFER.
     */
    public static final ModConfigSpec.EnumValue<StrandedMode> STRANDED_MODE;
    public static final ModConfigSpec.DoubleValue STRANDED_WALK_BUFFER_BLOCKS;
    public static final ModConfigSpec.IntValue STRANDED_FIXED_BUFFER_MB;

    public static final ModConfigSpec.DoubleValue EMERGENCY_BLUE_MIN_DISTANCE;
    /**
     * Following its comment, the range is vial mB * blocksPerMb / multiplier. For example, 20 mB
     * with a 1.25 multiplier gives 20 * 50 / 1.25 = 800 blocks.
     */
    public static final ModConfigSpec.DoubleValue EMERGENCY_GREEN_BLOCKS_PER_MB;
    /**
     * Following its comment, with the default 600: R = 450 spends the whole vial to jump 450, R =
     * 3000 jumps max(600, 2000) = 2000, and R = 800 jumps max(600, 533) = 600.
     */
    public static final ModConfigSpec.DoubleValue EMERGENCY_GREEN_RETURN_THRESHOLD;
    public static final ModConfigSpec.DoubleValue EMERGENCY_GREEN_MAX_DISTANCE;

    public static final ModConfigSpec.DoubleValue CONDENSING_WARMUP_SECONDS;
    public static final ModConfigSpec.DoubleValue CONDENSING_RADIUS_HELD;
    public static final ModConfigSpec.DoubleValue CONDENSING_RADIUS_DROPPED;
    public static final ModConfigSpec.DoubleValue CONDENSING_EXPLOSION_POWER;
    public static final ModConfigSpec.BooleanValue CONDENSING_BREAK_BLOCKS;
    /**
     * Following their comments, the multiplier applies first and the maximum second. A vial whose
     * normal blue range is 6,000 blocks would throw 12,000 by default, which maxDistance cuts to
     * 10,000.
     */
    public static final ModConfigSpec.DoubleValue CONDENSING_RANGE_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue CONDENSING_MAX_DISTANCE;

    public static final ModConfigSpec.BooleanValue DEBUG_ENABLE_TESTING_SLIDER;

    // Portal Gate components.
    public static final ModConfigSpec.IntValue GATE_EMITTER_BUFFER;
    public static final ModConfigSpec.DoubleValue GATE_PRESSURE_TOLERANCE;
    /**
     * Following the warmupBase comment, warmup = warmupBase * referenceFlow / averageEmitterFlow.
     * With the defaults, 800 mB/s gives 10 * 400 / 800 = 5 s, and 100 mB/s gives 40 s, which is
     * past the 30 s warmupMax.
     */
    public static final ModConfigSpec.DoubleValue GATE_WARMUP_BASE;
    public static final ModConfigSpec.DoubleValue GATE_REFERENCE_FLOW;
    public static final ModConfigSpec.DoubleValue GATE_WARMUP_MIN;
    public static final ModConfigSpec.DoubleValue GATE_WARMUP_MAX;
    public static final ModConfigSpec.BooleanValue GATE_CHUNK_LOAD;
    public static final ModConfigSpec.BooleanValue GATE_EXPLODE_ON_ERROR;
    public static final ModConfigSpec.BooleanValue CLOUD_ENABLED;

    // Sub-Ether Barrier: a Create kinetic block that
    // stops gun portals in a sphere around it.
    public static final ModConfigSpec.DoubleValue BARRIER_STRESS_BASE;
    public static final ModConfigSpec.DoubleValue VEIL_STRESS_BASE;
    public static final ModConfigSpec.DoubleValue VEIL_STRESS_PER_BLOCK;
    public static final ModConfigSpec.IntValue VEIL_MIN_RADIUS;
    public static final ModConfigSpec.IntValue VEIL_MAX_RADIUS;
    public static final ModConfigSpec.IntValue VEIL_DEFAULT_RADIUS;
    public static final ModConfigSpec.IntValue VEIL_RESEND_TICKS;
    public static final ModConfigSpec.BooleanValue VEIL_XAERO;
    public static final ModConfigSpec.DoubleValue BARRIER_STRESS_PER_BLOCK;
    /**
     * These are RPM thresholds. With the defaults, 60 RPM is Level 1, 100 RPM is Level 2 and 200
     * RPM is Level 3.
     */
    public static final ModConfigSpec.IntValue BARRIER_LEVEL2_RPM;
    public static final ModConfigSpec.IntValue BARRIER_LEVEL3_RPM;
    /**
     * Punch multipliers for power levels 1 to 3. They are read through punchMultiplier(level)
     * rather than directly, so that a level of Off (0 or below) maps to 1.0.
     */
    public static final ModConfigSpec.DoubleValue BARRIER_PUNCH_MULTIPLIER_1;
    public static final ModConfigSpec.DoubleValue BARRIER_PUNCH_MULTIPLIER_2;
    public static final ModConfigSpec.DoubleValue BARRIER_PUNCH_MULTIPLIER_3;
    public static final ModConfigSpec.DoubleValue BARRIER_MELT_COST_FRACTION;

    public static final ModConfigSpec.IntValue CLOUD_HISTORY_LENGTH;

    // Interdimensional Anchor.
    public static ModConfigSpec.IntValue ANCHOR_MAX_RADIUS;
    public static ModConfigSpec.IntValue ANCHOR_TANK_CAPACITY;
    public static ModConfigSpec.IntValue ANCHOR_TANK_MAX_WIDTH;
    public static ModConfigSpec.IntValue ANCHOR_TANK_MAX_HEIGHT;
    public static ModConfigSpec.DoubleValue ANCHOR_STRESS_BASE;
    public static ModConfigSpec.DoubleValue ANCHOR_STRESS_EXPONENT;
    public static ModConfigSpec.BooleanValue ANCHOR_ENABLED;
    public static ModConfigSpec.DoubleValue ANCHOR_STRESS_MULTIPLIER;

    public static ModConfigSpec.DoubleValue ANCHOR_EMPTY_STRESS_MULTIPLIER;

    public static ModConfigSpec.DoubleValue ANCHOR_COST_BASE;
    public static ModConfigSpec.DoubleValue ANCHOR_COST_EXPONENT;
    public static ModConfigSpec.DoubleValue ANCHOR_COST_MULTIPLIER;

    public static ModConfigSpec.DoubleValue ANCHOR_WARMUP_SECONDS;
    public static ModConfigSpec.DoubleValue ANCHOR_WARMUP_REFERENCE_RPM;
    public static ModConfigSpec.DoubleValue ANCHOR_WARMUP_RPM_EXPONENT;
    public static ModConfigSpec.DoubleValue ANCHOR_WARMUP_RADIUS_EXPONENT;

    public static ModConfigSpec.DoubleValue ANCHOR_MIN_RPM;
    public static ModConfigSpec.DoubleValue ANCHOR_STALL_GRACE_SECONDS;
    public static ModConfigSpec.DoubleValue ANCHOR_DRAIN_SECONDS;
    public static ModConfigSpec.BooleanValue ANCHOR_MOVE_ENTITIES;
    public static ModConfigSpec.BooleanValue ANCHOR_OWNER_ONLY;
    public static ModConfigSpec.IntValue ANCHOR_PLACE_PER_TICK;
    public static ModConfigSpec.BooleanValue ANCHOR_ALLOW_SWAP;
    public static ModConfigSpec.BooleanValue ANCHOR_CHUNK_LOAD;
    public static ModConfigSpec.BooleanValue ANCHOR_OVERWRITE_TERRAIN;
    public static ModConfigSpec.IntValue ANCHOR_SAFE_SEARCH_RADIUS;
    public static ModConfigSpec.DoubleValue ANCHOR_SAFE_MAX_SOLID;
    public static ModConfigSpec.IntValue ANCHOR_LANDING_SINK;
    public static ModConfigSpec.IntValue ANCHOR_LANDING_SKIRT;
    public static ModConfigSpec.IntValue ANCHOR_HISTORY_SIZE;
    /**
     * The cost in mB of the Destroy tab's Locate. With the default 10, a 1000 mB vial pays for a
     * hundred locates.
     */
    public static final ModConfigSpec.IntValue CLOUD_LOCATE_COST;
    /**
     * Measured in ticks. At the standard 20 ticks per second, the default of 10 means all four
     * emitters must lose pressure within half a second of each other for a clean close.
     */
    public static final ModConfigSpec.IntValue GATE_CLEAN_SHUTDOWN_WINDOW;
    /**
     * A fraction of the normal jump cost. With 0.25, a jump that would cost 200 mB costs 50 mB
     * when it goes into an open public gate.
     */
    public static final ModConfigSpec.DoubleValue GATE_GUN_DISCOUNT;
    public static final ModConfigSpec.DoubleValue GATE_SLICE_RADIUS;
    public static final ModConfigSpec.BooleanValue GATE_SLICE_BREAKS_BLOCKS;
    public static final ModConfigSpec.BooleanValue GATE_SLICE_KILLS;

    /**
     * By default the teleport depth (3 blocks) sits above the bottom of the 6-block shaft, so a
     * falling body is sent on before it reaches the floor. Their ranges (0.5 to 16 against 2 to
     * 16) still allow a setting deeper than the shaft.
     */
    public static ModConfigSpec.DoubleValue GATE_PIT_TELEPORT_DEPTH;

    public static ModConfigSpec.IntValue GATE_PIT_SHAFT_DEPTH;

    public static ModConfigSpec.DoubleValue GATE_PIT_RADIUS;

    public static ModConfigSpec.DoubleValue GATE_PIT_ARRIVE_HEIGHT;

    public static ModConfigSpec.BooleanValue GATE_PIT_KEEP_FALL_DISTANCE;

    /**
     * Pull and damping act on each tick. A body with sideways speed 1.0 and no pull keeps 0.8,
     * then 0.64, then 0.51, while pullStrength adds 0.1 of the gap to the centre each tick.
     */
    public static ModConfigSpec.DoubleValue GATE_PIT_PULL_STRENGTH;

    public static ModConfigSpec.DoubleValue GATE_PIT_DAMPING;

    /**
     * These feed gateCostParams and give the per-second running cost of an open gate. They are
     * separate from the gun's COST_* entries, although minDistance and plateauDistance share the
     * same defaults.
     */
    public static final ModConfigSpec.DoubleValue GATE_COST_MIN_DISTANCE;
    public static final ModConfigSpec.DoubleValue GATE_COST_GREEN_AT_MIN;
    public static final ModConfigSpec.DoubleValue GATE_COST_GREEN_AT_PLATEAU;
    public static final ModConfigSpec.DoubleValue GATE_COST_GREEN_PLATEAU_DISTANCE;
    public static final ModConfigSpec.DoubleValue GATE_COST_GREEN_CROSS_DIMENSION;
    public static final ModConfigSpec.DoubleValue GATE_COST_BLUE_AT_MIN;
    public static final ModConfigSpec.DoubleValue GATE_COST_BLUE_PER_BLOCK;

    /**
     * Holds dimension ids as strings. isBlacklisted matches them against a dimension's full id
     * text, so an entry must be written as namespace:path, as in minecraft:the_end, to match.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> DIMENSIONS_BLACKLIST;

    /**
     * A hard ceiling that applies even when the config says unlimited (-1) or asks for more, up to
     * the 10,000 that maxBookmarks allows.
     */
    public static final int MAX_BOOKMARKS_HARD = 1000;

    /**
     * The constant names are the values written in the config file.
     */
    public enum PortalPassage { ANYONE, OWNER_ONLY }

    public enum StrandedMode { RETURN_TRIP, FIXED_BUFFER }

    static {
        // Every push on this builder must be matched by a pop, or the entries after it land in the
        // wrong section. A comment set just before a push documents that section.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.push("vial");
        VIAL_CAPACITY = b
                .comment("How much portal fluid a Portal Vial holds, in mB.")
                .defineInRange("capacity", 1000, 1, 1_000_000);
        VIAL_ALLOW_HAND_INSTALL = b
                .comment("Allow players to install a vial by right-clicking the Portal Gun with a filled vial in an inventory screen. If false, only a Deployer can install vials.")
                .define("allowHandInstall", false);
        VIAL_HAND_EJECT_VOIDS_FLUID = b
                .comment("If true, ejecting a vial by hand from the gun's screen empties it and the fluid is lost.")
                .define("handEjectVoidsFluid", true);
        b.pop();

        b.push("gun");
        GUN_COOLDOWN_SECONDS = b
                .comment("Cooldown between shots, in seconds.")
                .defineInRange("cooldownSeconds", 3.0, 0.0, 3600.0);
        // This range allows up to 10,000, but maxBookmarks() caps any value above 1,000 at
        // MAX_BOOKMARKS_HARD.
        GUN_MAX_BOOKMARKS = b
                .comment("Maximum bookmarks stored on one gun. -1 = unlimited.")
                .defineInRange("maxBookmarks", -1, -1, 10000);
        GUN_HISTORY_LENGTH = b
                .comment("How many past jumps the gun remembers in its History tab.")
                .defineInRange("historyLength", 25, 0, 1000);
        GUN_BARRIER_POWER_NEEDS_UPGRADE = b
                .comment("Barrier power levels above Off need the gun's upgrades (not in the game yet; creative players and operators get every level). False: every player may use all three levels. Temporary default for the test releases: false.")
                .define("barrierPowerNeedsUpgrade", false);
        b.pop();

        // Sets the comment for the surface section header, then opens it.
        b.comment("Go to Surface: a portal to the nearest safe surface spot above you (same dimension, no minimum distance).").push("surface");
        SURFACE_COST_GREEN = b
                .comment("Flat cost with green fluid, in mB (times the carried-items multiplier).")
                .defineInRange("costGreen", 10.0, 0.0, 1_000_000.0);
        SURFACE_COST_BLUE = b
                .comment("Flat cost with blue fluid, in mB (times the carried-items multiplier).")
                .defineInRange("costBlue", 20.0, 0.0, 1_000_000.0);
        b.pop();

        b.push("portal");
        PORTAL_LIFETIME_SECONDS = b
                .comment("How long a portal stays open after someone has travelled through it, in seconds.")
                .defineInRange("lifetimeSeconds", 7.0, 1.0, 600.0);
        PORTAL_INITIAL_LIFETIME_SECONDS = b
                .comment("How long a newly opened portal stays open before the first crossing, in seconds.")
                .defineInRange("initialLifetimeSeconds", 15.0, 1.0, 600.0);
        PORTAL_MAX_LIFETIME_SECONDS = b
                .comment("A portal pair never stays open longer than this in total, counted from when it opened, in seconds.")
                .defineInRange("maxLifetimeSeconds", 30.0, 1.0, 3600.0);
        PORTAL_SAFE_LANDING_SEARCH_RADIUS = b
                .comment("How far from the destination to search for a safe place to land, in blocks.")
                .defineInRange("safeLandingSearchRadius", 8, 0, 64);
        PORTAL_CEILING_SEARCH_HEIGHT = b
                .comment("After a shot into a floor, the exit portal goes on the first ceiling found straight above the destination, at most this many blocks up (never sideways).")
                .defineInRange("ceilingSearchHeight", 4, 2, 32);
        PORTAL_FREE_EXIT_HEIGHT = b
                .comment("With no ceiling within ceilingSearchHeight, the exit portal floats this many blocks straight above the destination, facing down.")
                .defineInRange("freeExitHeight", 3, 1, 32);
        PORTAL_SAFE_LANDING_DEPTH = b
                .comment("A shot into a floor only fires if there's solid ground or water within this many blocks under its exit portal (lava doesn't count). Otherwise the gun says \"No safe landing\" and nothing is used.")
                .defineInRange("safeLandingDepth", 4, 1, 64);
        PORTAL_FLOOR_PULL = b
                .comment("How strongly a floor portal pulls a player sinking into it toward its centre (the share of the way closed each tick; 0 = off). Walking away from the centre stops the pull.")
                .defineInRange("floorPull", 0.25, 0.0, 1.0);
        PORTAL_FLOOR_SINK_DEPTH = b
                .comment("How far past the surface (blocks) the top of your body must sink into a floor portal, or a flat gate on the ground, before you go through, so your eyes are well under first.")
                .defineInRange("floorSinkDepth", 0.4, 0.0, 0.6);
        PORTAL_FLOOR_SINK_SPEED = b
                .comment("The fastest a player sinks into a floor portal or a flat gate on the ground, in blocks per tick (falling faster is slowed to this).")
                .defineInRange("floorSinkSpeed", 0.2, 0.05, 1.0);
        PORTAL_ALLOW_MOBS = b
                .comment("Animals, villagers and monsters can go through gun portals the way players do (across dimensions too with green fluid). The shooter pays nothing extra. Mobs riding something, or being ridden, stay put.")
                .define("allowMobs", true);
        PORTAL_DEBUG_CLOSE = b
                .comment("Debugging: log every gun portal opening, starting to close, being removed, and its chunk tickets, on the server and on clients (look for [portalClose] in latest.log).")
                .define("debugClose", false);
        PORTAL_FLOOR_KICK_UP = b
                .comment("Coming up out of a floor gun portal you're kicked up about this many blocks...")
                .defineInRange("floorKickUp", 2.0, 0.0, 8.0);
        PORTAL_FLOOR_KICK_OUT = b
                .comment("...and this many blocks out to the side (the way you were moving or facing going in), so you clear the ground and don't land back on the portal. No fall damage from the hop.")
                .defineInRange("floorKickOut", 2.5, 0.0, 8.0);
        PORTAL_PASSAGE = b
                .comment("Who may go through a player's gun portals: ANYONE (every player; only the owner pays fluid) or OWNER_ONLY.")
                .defineEnum("passage", PortalPassage.ANYONE);
        PORTAL_HOME_TOLERANCE = b
                .comment("How far (blocks) a gun portal or Portal Gate may be from where it was placed before it counts as moved by another mod (a Tempad portal, say). A moved portal closes with an error.")
                .defineInRange("homeTolerance", 0.05, 0.0, 2.0);
        b.pop();

        // Opens cost and leaves it open while the green and blue subsections are pushed inside it,
        // so their keys become cost.green.* and cost.blue.*.
        b.push("cost");
        COST_MIN_DISTANCE = b
                .comment("Shortest same-dimension jump that can be fired, in blocks.")
                .defineInRange("minDistance", 200.0, 0.0, 1.0e9);
        // Following its comment, multiplier = min(1 + 0.0002 * items, 2.5). With the default
        // factor, 1,000 items give 1.2, and the 2.5 cap is reached at 7,500 items.
        COST_PER_ITEM_FACTOR = b
                .comment("Cost multiplier added per carried item: multiplier = min(1 + perItemFactor * items, maxInventoryMultiplier).")
                .defineInRange("perItemFactor", 0.0002, 0.0, 1.0);
        COST_MAX_INVENTORY_MULTIPLIER = b
                .comment("Cap on the carried-items multiplier.")
                .defineInRange("maxInventoryMultiplier", 2.5, 1.0, 1000.0);
        COST_COUNT_CONTAINER_CONTENTS = b
                .comment("Count items inside carried shulker boxes and bundles (recursively).")
                .define("countContainerContents", true);

        // Following the comments below, the green cost falls linearly from 80 mB at 200 blocks to
        // 20 mB at 5,000 blocks. Halfway, at 2,600 blocks, that is 50 mB, and a cross-dimension
        // jump costs 20 + 50 = 70 mB.
        b.comment("Green (interdimensional) fluid: cost falls linearly from costAtMin to costAtPlateau, then stays flat.")
         .push("green");
        COST_GREEN_AT_MIN = b.comment("Cost at minDistance, in mB.")
                .defineInRange("costAtMin", 80.0, 0.0, 1.0e9);
        COST_GREEN_AT_PLATEAU = b.comment("Cost at and beyond plateauDistance, in mB.")
                .defineInRange("costAtPlateau", 20.0, 0.0, 1.0e9);
        COST_GREEN_PLATEAU_DISTANCE = b.comment("Distance where the cost stops falling, in blocks.")
                .defineInRange("plateauDistance", 5000.0, 0.0, 1.0e9);
        COST_GREEN_CROSS_DIMENSION_SURCHARGE = b.comment("Cross-dimension jumps cost costAtPlateau + this, in mB.")
                .defineInRange("crossDimensionSurcharge", 50.0, 0.0, 1.0e9);
        b.pop();

        b.comment("Blue (intradimensional) fluid: cost rises linearly with distance, no cap.")
         .push("blue");
        // The 10,000-block figure in its comment follows from 50 + 9,800 * 0.03125 = 356.25 mB.
        COST_BLUE_AT_MIN = b.comment("Cost at minDistance, in mB. With the defaults (and an empty inventory): 200 blocks 50 mB, 1,000 blocks 75 mB, 5,000 blocks 200 mB (5 jumps per 1000 mB vial), 10,000 blocks about 356 mB.")
                .defineInRange("costAtMin", 50.0, 0.0, 1.0e9);
        COST_BLUE_PER_BLOCK = b.comment("Extra cost per block beyond minDistance, in mB.")
                .defineInRange("costPerBlock", 0.03125, 0.0, 1.0e6);
        // Two pops in a row: the first closes blue and the second closes cost.
        b.pop();
        b.pop();

        // ui holds only the nested strandedCheck section, so both pops at the end are needed to
        // return to the top level.
        b.push("ui");
        b.comment("Cost colors: green = enough for the jump and the trip back, yellow = enough to get there but you'd be stranded, red = can't make the jump.")
         .push("strandedCheck");
        STRANDED_MODE = b
                .comment("RETURN_TRIP: keep enough for the jump back (see walkBufferBlocks). FIXED_BUFFER: keep a fixed reserve of fixedBufferMb.")
                .defineEnum("mode", StrandedMode.RETURN_TRIP);
        STRANDED_WALK_BUFFER_BLOCKS = b
                .comment("RETURN_TRIP mode: how far you're willing to walk after landing to make the jump back cheaper, in blocks.")
                .defineInRange("walkBufferBlocks", 100.0, 0.0, 1.0e6);
        STRANDED_FIXED_BUFFER_MB = b
                .comment("FIXED_BUFFER mode: fluid to keep in reserve after the jump, in mB.")
                .defineInRange("fixedBufferMb", 250, 0, 1_000_000);
        b.pop();
        b.pop();

        b.comment("Emergency escapes from the gun's screen.").push("emergency");
        EMERGENCY_BLUE_MIN_DISTANCE = b
                .comment("Shortest Condensing max-range throw, in blocks (emergencies only; ignores cost.minDistance).")
                .defineInRange("blueMinDistance", 25.0, 0.0, 1.0e6);
        EMERGENCY_GREEN_BLOCKS_PER_MB = b
                .comment("Green max-range escape mileage, in blocks per mB (divided by the carried-items multiplier).")
                .defineInRange("greenBlocksPerMb", 50.0, 0.001, 1.0e6);
        EMERGENCY_GREEN_RETURN_THRESHOLD = b
                .comment("Green max-range escape: if the full range R is at most this, spend the whole vial and jump R. Otherwise jump max(this, R / 1.5) and keep the rest for the way back.")
                .defineInRange("greenReturnThreshold", 600.0, 0.0, 1.0e9);
        EMERGENCY_GREEN_MAX_DISTANCE = b
                .comment("Max-Range Escape distance for the Creative Portal Vial, which has unlimited fluid, in blocks.")
                .defineInRange("greenMaxDistance", 10000.0, 1.0, 1.0e7);
        b.pop();

        b.comment("Condensing: the blue-fluid Max-Range Escape. The gun explodes and throws everything nearby.")
         .push("condensing");
        CONDENSING_WARMUP_SECONDS = b
                .comment("Countdown before the explosion, in seconds. Can't be cancelled.")
                .defineInRange("warmupSeconds", 10.0, 0.0, 600.0);
        CONDENSING_RADIUS_HELD = b
                .comment("Entities within this many blocks of the gun are thrown, when a player holds it.")
                .defineInRange("radiusHeld", 3.0, 0.0, 64.0);
        CONDENSING_RADIUS_DROPPED = b
                .comment("Radius when the gun is a dropped item or inside a container.")
                .defineInRange("radiusDropped", 4.0, 0.0, 64.0);
        CONDENSING_EXPLOSION_POWER = b
                .comment("Explosion power at both ends (4.0 = TNT).")
                .defineInRange("explosionPower", 4.0, 0.0, 20.0);
        CONDENSING_BREAK_BLOCKS = b
                .comment("Whether the explosions break blocks.")
                .define("breakBlocks", true);
        CONDENSING_RANGE_MULTIPLIER = b
                .comment("Max-range Condensing throws this many times the vial's normal blue range.")
                .defineInRange("rangeMultiplier", 2.0, 0.0, 100.0);
        CONDENSING_MAX_DISTANCE = b
                .comment("Longest Condensing throw, in blocks, applied after rangeMultiplier.")
                .defineInRange("maxDistance", 10000.0, 1.0, 1.0e7);
        b.pop();

        // The gate section contains the pit and cost subsections. Both are popped before the
        // closing pop after the cost entries.
        b.comment("Portal Gate: a permanent two-way portal between two 5x5 frames (DESIGN.md section 9).")
         .push("gate");
        GATE_EMITTER_BUFFER = b
                .comment("Fluid each Portal Emitter holds, in mB. Kept tiny so the gate shuts off almost as soon as supply drops.")
                .defineInRange("emitterBuffer", 10, 1, 10000);
        // A relative band around the four-emitter average. With an average of 100 and the default
        // 0.10, each emitter must sit between 90 and 110.
        GATE_PRESSURE_TOLERANCE = b
                .comment("How far each emitter's pressure may be from the average of all four (0.10 = +-10%).")
                .defineInRange("pressureTolerance", 0.10, 0.0, 1.0);
        GATE_WARMUP_BASE = b
                .comment("Warm-up at referenceFlow, in seconds: warmup = warmupBase * referenceFlow / averageEmitterFlow.")
                .defineInRange("warmupBase", 10.0, 0.0, 600.0);
        GATE_REFERENCE_FLOW = b
                .comment("Emitter flow (mB/s) that gives exactly warmupBase seconds of warm-up.")
                .defineInRange("referenceFlow", 400.0, 1.0, 1.0e6);
        GATE_WARMUP_MIN = b
                .comment("Shortest warm-up, in seconds.")
                .defineInRange("warmupMin", 2.0, 0.0, 600.0);
        GATE_WARMUP_MAX = b
                .comment("Longest warm-up, in seconds.")
                .defineInRange("warmupMax", 30.0, 0.0, 3600.0);
        GATE_CHUNK_LOAD = b
                .comment("Keep both ends chunk-loaded while the gate is open.")
                .define("chunkLoad", true);
        GATE_CLEAN_SHUTDOWN_WINDOW = b
                .comment("If all four emitters lose pressure within this many ticks of each other, the gate closes cleanly. Otherwise losing pressure on some emitters is an error, and the portal goes unstable and bursts.")
                .defineInRange("cleanShutdownWindowTicks", 10, 1, 200);
        GATE_EXPLODE_ON_ERROR = b
                .comment("A Portal Gate that closes with an error (unstable) bursts. Off: it closes like a clean close instead, with no burst, for servers that don't want it.")
                .define("explodeOnError", true);
        GATE_GUN_DISCOUNT = b
                .comment("A Portal Gun jump into an open public gate costs this much of a normal jump over the same distance.")
                .defineInRange("gunDiscount", 0.25, 0.0, 10.0);
        GATE_SLICE_RADIUS = b
                .comment("When an unstable gate collapses, a flat ring slices outward from its center to this radius, in blocks.")
                .defineInRange("sliceRadius", 8.0, 1.0, 32.0);
        GATE_SLICE_BREAKS_BLOCKS = b
                .comment("The slice destroys blocks in its layer (no drops). Unbreakable blocks are never touched.")
                .define("sliceBreaksBlocks", true);
        GATE_SLICE_KILLS = b
                .comment("The slice kills living things it touches (a Totem of Undying still saves a player; creative and spectator players are unharmed) and destroys items and other entities.")
                .define("sliceKills", true);

        b.comment("The pit under a flat gate: what falls into it comes out of the other gate.").push("pit");
        GATE_PIT_RADIUS = b.comment("Radius of the pit's shaft, in blocks.")
                .defineInRange("radius", 0.96, 0.25, 1.5);
        GATE_PIT_SHAFT_DEPTH = b.comment("How deep the pit's shaft goes below the gate, in blocks.")
                .defineInRange("shaftDepth", 6, 2, 16);
        GATE_PIT_TELEPORT_DEPTH = b.comment("How far below the gate the top of a falling body must be before it is sent to the other gate, in blocks.")
                .defineInRange("teleportDepth", 3.0, 0.5, 16.0);
        GATE_PIT_ARRIVE_HEIGHT = b.comment("How high above the other gate's face a body comes out, in blocks.")
                .defineInRange("arriveHeight", 2.0, 0.0, 8.0);
        GATE_PIT_KEEP_FALL_DISTANCE = b.comment("A body keeps the fall distance it had going in. Off: it comes out as if it had not fallen.")
                .define("keepFallDistance", true);
        GATE_PIT_PULL_STRENGTH = b.comment("Share of the way to the pit's centre added to a falling body's sideways speed each tick.")
                .defineInRange("pullStrength", 0.1, 0.0, 1.0);
        GATE_PIT_DAMPING = b.comment("Share of its sideways speed a falling body keeps each tick in the pit.")
                .defineInRange("damping", 0.8, 0.0, 1.0);
        b.pop();

        b.comment("Running cost while open, in mB per second, drawn evenly from the four emitters.")
         .push("cost");
        GATE_COST_MIN_DISTANCE = b
                .comment("Distances shorter than this cost the same as this, in blocks.")
                .defineInRange("minDistance", 200.0, 0.0, 1.0e9);
        // The dotted names create nested subsections just as push does, so these become
        // gate.cost.green.* and gate.cost.blue.* without their own push and pop. Unlike the gun's
        // cost entries, they have no comments of their own.
        GATE_COST_GREEN_AT_MIN = b.defineInRange("green.costAtMin", 2.0, 0.0, 1.0e6);
        GATE_COST_GREEN_AT_PLATEAU = b.defineInRange("green.costAtPlateau", 0.5, 0.0, 1.0e6);
        GATE_COST_GREEN_PLATEAU_DISTANCE = b.defineInRange("green.plateauDistance", 5000.0, 0.0, 1.0e9);
        GATE_COST_GREEN_CROSS_DIMENSION = b.defineInRange("green.crossDimension", 1.0, 0.0, 1.0e6);
        GATE_COST_BLUE_AT_MIN = b.defineInRange("blue.costAtMin", 0.898, 0.0, 1.0e6);
        GATE_COST_BLUE_PER_BLOCK = b.defineInRange("blue.costPerBlock", 0.000469, 0.0, 1.0e6);
        b.pop();
        // This pop closes the gate section opened before the emitter entries. The one before it
        // closed gate.cost.
        b.pop();

        b.push("debug");
        DEBUG_ENABLE_TESTING_SLIDER = b
                .comment("Show the fuel-consumption testing slider to creative-mode players and operators. If false, the slider is hidden and stored values are ignored.")
                .define("enableTestingSlider", true);
        b.pop();

        b.push("dimensions");
        // New list elements default to minecraft:the_end. The element check rejects any entry that
        // is not a String or cannot be parsed as an id.
        DIMENSIONS_BLACKLIST = b
                .comment("Dimensions the gun can't travel to, e.g. [\"minecraft:the_end\"].")
                .defineListAllowEmpty("blacklist", List.of(), () -> "minecraft:the_end",
                        o -> o instanceof String s && ResourceLocation.tryParse(s) != null);
        b.pop();

        b.comment("Sub-Ether Barrier: a Create kinetic block that stops gun portals in a sphere around it (DESIGN.md section 12).")
         .push("barrier");
        BARRIER_STRESS_BASE = b
                .comment("Stress impact per RPM at any radius.")
                .defineInRange("stressBase", 4.0, 0.0, 1.0e6);
        BARRIER_STRESS_PER_BLOCK = b
                .comment("Extra stress impact per RPM for each block of radius (radius 10 to 100).")
                .defineInRange("stressPerBlock", 0.25, 0.0, 1.0e6);
        BARRIER_LEVEL2_RPM = b
                .comment("Speed (RPM) from which the barrier is Level 2. Below it, Level 1.")
                .defineInRange("level2Rpm", 86, 1, 256);
        BARRIER_LEVEL3_RPM = b
                .comment("Speed (RPM) from which the barrier is Level 3.")
                .defineInRange("level3Rpm", 171, 1, 256);
        BARRIER_PUNCH_MULTIPLIER_1 = b
                .comment("Fluid use multiplier at barrier power Level 1, 2 and 3 (set on the gun's power switch). It applies to every shot while that level is set, whether or not a barrier is there, and a level punches through barriers up to that level.")
                .defineInRange("punchMultiplier1", 2.0, 1.0, 1000.0);
        // Levels 2 and 3 take no comment of their own. The comment on punchMultiplier1 covers all
        // three levels.
        BARRIER_PUNCH_MULTIPLIER_2 = b.defineInRange("punchMultiplier2", 4.0, 1.0, 1000.0);
        BARRIER_PUNCH_MULTIPLIER_3 = b.defineInRange("punchMultiplier3", 8.0, 1.0, 1000.0);
        BARRIER_MELT_COST_FRACTION = b
                .comment("A blocked shot still fires and melts, using this share of the normal jump cost (times the power level's multiplier).")
                .defineInRange("meltCostFraction", 0.25, 0.0, 1.0);
        b.pop();

        b.comment("Sub-Ether Veil (rainy-day task 8): a Create kinetic block. Inside its field (a column of its radius, the full height of the world), players who aren't its owner or trusted can't learn their coordinates.")
         .push("veil");
        VEIL_STRESS_BASE = b
                .comment("Stress impact per RPM at any radius.")
                .defineInRange("stressBase", 4.0, 0.0, 1.0e6);
        VEIL_STRESS_PER_BLOCK = b
                .comment("Extra stress impact per RPM for each block of radius.")
                .defineInRange("stressPerBlock", 0.25, 0.0, 1.0e6);
        // With the defaults and steps of 8, the owner chooses from 8, 16, …, 128, which is sixteen
        // sizes, and 48 is the sixth of them. Nothing in these ranges keeps min ≤ default ≤ max.
        VEIL_MIN_RADIUS = b.comment("Smallest radius (blocks). The owner steps it by 8.")
                .defineInRange("minRadius", 8, 1, 512);
        VEIL_MAX_RADIUS = b.comment("Largest radius (blocks).")
                .defineInRange("maxRadius", 128, 1, 512);
        VEIL_DEFAULT_RADIUS = b.comment("Radius of a newly placed Veil (blocks).")
                .defineInRange("defaultRadius", 48, 1, 512);
        VEIL_RESEND_TICKS = b.comment("How often a veiled player's reduced debug info (F3) is sent again, in ticks, so nothing else undoes it.")
                .defineInRange("resendTicks", 20, 1, 1200);
        VEIL_XAERO = b.comment("Give veiled players Xaero's Minimap and World Map 'no minimap / no waypoints / no entity radar / no world map' effects (hidden), when those mods are on the server.")
                .define("xaeroEffects", true);
        b.pop();

        b.comment("Portal Anchor: a Create kinetic controller with Anchor Tanks and a Navigation Unit that moves a whole bubble of blocks, mobs and players.")
         .push("anchor");
        ANCHOR_ENABLED = b.comment("Turn Portal Anchors on. Off: no anchor charges or moves.")
                .define("enabled", true);
        ANCHOR_MAX_RADIUS = b.comment("Largest bubble radius (blocks).")
                .defineInRange("maxRadius", 32, 1, 128);
        ANCHOR_TANK_CAPACITY = b.comment("Fluid each Anchor Tank block holds, in mB.")
                .defineInRange("tankCapacity", 8000, 1, 1_000_000);
        ANCHOR_TANK_MAX_WIDTH = b.comment("Widest a group of Anchor Tanks grows (blocks).")
                .defineInRange("tankMaxWidth", 3, 1, 16);
        ANCHOR_TANK_MAX_HEIGHT = b.comment("Tallest a group of Anchor Tanks grows (blocks).")
                .defineInRange("tankMaxHeight", 32, 1, 256);
        // For example, radius 10 costs 1024 per RPM and radius 40 costs 1024 * 4^1.5 = 8192.
        ANCHOR_STRESS_BASE = b.comment("Stress impact per RPM at radius 10: stress = stressBase * (radius / 10)^stressExponent * stressMultiplier.")
                .defineInRange("stressBase", 1024.0, 0.0, 1.0e6);
        // The exponent and multiplier slot into the stressBase formula above, so 1.5 means
        // doubling the radius multiplies stress by about 2.83.
        ANCHOR_STRESS_EXPONENT = b.defineInRange("stressExponent", 1.5, 0.0, 10.0);
        ANCHOR_STRESS_MULTIPLIER = b.defineInRange("stressMultiplier", 1.0, 0.0, 1000.0);
        // Multiplies the whole stress formula. An empty anchor at radius 10 costs 1024 * 10 =
        // 10,240 per RPM instead of 1,024.
        ANCHOR_EMPTY_STRESS_MULTIPLIER = b.comment("While the tanks are empty the stress is multiplied by this, so turning an empty anchor overstresses the network.")
                .defineInRange("emptyStressMultiplier", 10.0, 1.0, 1000.0);
        // With the defaults, radius 10 needs 2051 * 10^1.37 ≈ 2051 * 23.44 ≈ 48,075 mB before the
        // distance factor, which is about six full 8,000 mB tanks.
        ANCHOR_COST_BASE = b.comment("Fluid for a radius-1 move at the shortest distance, in mB: cost = costBase * radius^costExponent * costMultiplier * the gun's distance factor.")
                .defineInRange("costBase", 2051.0, 0.0, 1.0e9);
        ANCHOR_COST_EXPONENT = b.defineInRange("costExponent", 1.37, 0.0, 10.0);
        ANCHOR_COST_MULTIPLIER = b.defineInRange("costMultiplier", 1.0, 0.0, 1000.0);
        // With the defaults, 16 RPM at radius 10 takes 300 seconds.
        ANCHOR_WARMUP_SECONDS = b.comment("Warm-up at referenceRpm and radius 10, in seconds: warmup = warmupSeconds * (referenceRpm / rpm)^rpmExponent * (radius / 10)^radiusExponent.")
                .defineInRange("warmupSeconds", 300.0, 0.0, 36000.0);
        // Following the warmupSeconds formula, 32 RPM at radius 10 takes 300 * 0.5^0.83 ≈ 169 s,
        // and 16 RPM at radius 40 takes 300 * 4^0.5 = 600 s.
        ANCHOR_WARMUP_REFERENCE_RPM = b.defineInRange("warmupReferenceRpm", 16.0, 1.0, 256.0);
        ANCHOR_WARMUP_RPM_EXPONENT = b.defineInRange("warmupRpmExponent", 0.83, 0.0, 10.0);
        ANCHOR_WARMUP_RADIUS_EXPONENT = b.defineInRange("warmupRadiusExponent", 0.5, 0.0, 10.0);
        ANCHOR_MIN_RPM = b.comment("Slowest speed (RPM) that warms the anchor up.")
                .defineInRange("minRpm", 16.0, 0.0, 256.0);
        ANCHOR_STALL_GRACE_SECONDS = b.comment("How long a warm-up may run below minRpm before the tanks are no longer held and start to leak, in seconds; the warm-up itself is kept.")
                .defineInRange("stallGraceSeconds", 5.0, 0.0, 600.0);
        // The drain rate scales with tank size. A default 8,000 mB tank left unheld loses 8,000 /
        // 60 ≈ 133 mB per second.
        ANCHOR_DRAIN_SECONDS = b.comment("Tanks that aren't held by a turning anchor leak their whole capacity over this many seconds.")
                .defineInRange("drainSeconds", 60.0, 0.0, 1.0e9);
        ANCHOR_MOVE_ENTITIES = b.comment("Mobs, items and players inside the bubble move with it.")
                .define("moveEntities", true);
        ANCHOR_OWNER_ONLY = b.comment("Only the player who placed an anchor (or an operator) may change its settings.")
                .define("ownerOnly", true);
        // A cap on blocks placed per tick during arrival. At the default 4,096, an arrival of
        // 40,960 blocks is spread over ten ticks.
        ANCHOR_PLACE_PER_TICK = b.comment("Blocks placed at the destination per tick while a bubble arrives.")
                .defineInRange("placePerTick", 4096, 1, 1_000_000);
        ANCHOR_ALLOW_SWAP = b.comment("Mode 2: swap with what is at the destination (coming later).")
                .define("allowSwap", false);
        ANCHOR_CHUNK_LOAD = b.comment("Keep both ends chunk-loaded while an anchor charges and moves.")
                .define("chunkLoad", true);
        ANCHOR_OVERWRITE_TERRAIN = b.comment("A move may replace natural terrain (dirt, stone, plants, fluids) at the destination, and empty cells of the bubble clear theirs. Off: every moved block needs air or something replaceable where it lands.")
                .define("overwriteTerrain", false);
        ANCHOR_SAFE_SEARCH_RADIUS = b.comment("Safe landing: how far around the typed spot a flush, open landing is searched for, in blocks.")
                .defineInRange("safeSearchRadius", 64, 0, 512);
        ANCHOR_SAFE_MAX_SOLID = b.comment("Safe landing: the largest share of the bubble above the ground that may be buried in the ground there.")
                .defineInRange("safeMaxSolid", 0.25, 0.0, 1.0);
        ANCHOR_LANDING_SINK = b.comment("How many cells a landed structure's underside sinks into the ground.")
                .defineInRange("landingSink", 0, 0, 16);
        // Zero turns the fill off, and with the default of 8, terrain is filled down to eight
        // blocks under a structure landing on lower ground.
        ANCHOR_LANDING_SKIRT = b.comment("Landing on lower ground, the gap under the structure is filled with terrain down to this many blocks (0 = never).")
                .defineInRange("landingSkirt", 8, 0, 64);
        ANCHOR_HISTORY_SIZE = b.comment("How many past moves each anchor remembers in its History tab.")
                .defineInRange("historySize", 25, 0, 1000);
        b.pop();

        // The cloud history is kept separately from each gun's GUN_HISTORY_LENGTH and by default
        // holds 100 jumps against the gun's 25.
        b.comment("Interdimensional Cloud: bookmarks and history shared between a player's own guns (DESIGN.md).")
         .push("cloud");
        CLOUD_ENABLED = b
                .comment("Turn the cloud on. Off: every gun keeps only its own bookmarks and history, and the Cloud Sync toggle and Destroy tab are hidden.")
                .define("enabled", true);
        CLOUD_HISTORY_LENGTH = b
                .comment("How many jumps the merged cloud history keeps.")
                .defineInRange("historyLength", 100, 0, 1000);
        CLOUD_LOCATE_COST = b
                .comment("Fluid (mB) the Destroy tab's Locate takes from the gun you're using. The creative vial pays nothing.")
                .defineInRange("locateCost", 10, 0, 100000);
        b.pop();

        // Must run after every define and after every section has been popped, so the spec covers
        // all entries above.
        SERVER_SPEC = b.build();
    }

    /**
     * While the spec is unloaded, this returns the built-in default instead of reading the live
     * value, so helpers and callers can run before loading. After loading, it returns what the
     * file holds.
     */
    public static <T> T get(ModConfigSpec.ConfigValue<T> value) {
        return SERVER_SPEC.isLoaded() ? value.get() : value.getDefault();
    }

    /** The barrier's punch multiplier for a power level; a level <= 0 (Off) is 1, above 3 counts as 3. */
    public static double punchMultiplier(int level) {
        // Levels 0 and below stop here without reading config, so Off always costs the plain jump.
        if (level <= 0) return 1.0;
        // The switch picks the handle and get reads it. Any level above 2 falls to the default
        // branch, so level 5 uses punchMultiplier3, which is 8.0 by default.
        return get(switch (level) {
            case 1 -> ModConfigs.BARRIER_PUNCH_MULTIPLIER_1;
            case 2 -> ModConfigs.BARRIER_PUNCH_MULTIPLIER_2;
            default -> ModConfigs.BARRIER_PUNCH_MULTIPLIER_3;
        });
    }

    public static int vialCapacity() {
        // Read through get so the 1000 mB default applies before loading.
        return get(VIAL_CAPACITY);
    }

    public static PortalCost.Params costParams() {
        // These are positional doubles, so their order must match the PortalCost.Params components
        // exactly. A swapped pair would still compile and quietly mix up the costs.
        return new PortalCost.Params(
                get(COST_MIN_DISTANCE),
                get(COST_GREEN_AT_MIN),
                get(COST_GREEN_AT_PLATEAU),
                get(COST_GREEN_PLATEAU_DISTANCE),
                get(COST_GREEN_CROSS_DIMENSION_SURCHARGE),
                get(COST_BLUE_AT_MIN),
                get(COST_BLUE_PER_BLOCK),
                get(COST_PER_ITEM_FACTOR),
                get(COST_MAX_INVENTORY_MULTIPLIER));
    }

    public static AnchorCost.Params anchorParams() {
        // Twelve positional doubles in cost, warm-up, stress and drain order. The same ordering
        // rule applies, and the anchor's other settings are read directly by their users.
        return new AnchorCost.Params(
                get(ANCHOR_COST_BASE),
                get(ANCHOR_COST_EXPONENT),
                get(ANCHOR_COST_MULTIPLIER),
                get(ANCHOR_WARMUP_SECONDS),
                get(ANCHOR_WARMUP_REFERENCE_RPM),
                get(ANCHOR_WARMUP_RPM_EXPONENT),
                get(ANCHOR_WARMUP_RADIUS_EXPONENT),
                get(ANCHOR_MIN_RPM),
                get(ANCHOR_STRESS_BASE),
                get(ANCHOR_STRESS_EXPONENT),
                get(ANCHOR_STRESS_MULTIPLIER),
                get(ANCHOR_DRAIN_SECONDS));
    }

    public static GateMath.CostParams gateCostParams() {
        // Seven positional doubles, matched to GateMath.CostParams by position, with the
        // cross-dimension value in the fifth slot.
        return new GateMath.CostParams(
                get(GATE_COST_MIN_DISTANCE),
                get(GATE_COST_GREEN_AT_MIN),
                get(GATE_COST_GREEN_AT_PLATEAU),
                get(GATE_COST_GREEN_PLATEAU_DISTANCE),
                get(GATE_COST_GREEN_CROSS_DIMENSION),
                get(GATE_COST_BLUE_AT_MIN),
                get(GATE_COST_BLUE_PER_BLOCK));
    }

    public static boolean isBlacklisted(ResourceKey<Level> dimension) {
        // Compares the dimension's id, in its namespace:path text form, for exact equality against
        // each list entry.
        return get(DIMENSIONS_BLACKLIST).contains(dimension.location().toString());
    }

    public static int maxBookmarks() {
        // The range lets the stored value go from -1 up to 10,000.
        int max = get(GUN_MAX_BOOKMARKS);
        // -1 (unlimited) becomes 1,000, a setting of 50 stays 50, and a setting of 10,000 is cut
        // to 1,000.
        return max < 0 ? MAX_BOOKMARKS_HARD : Math.min(max, MAX_BOOKMARKS_HARD);
    }
}
