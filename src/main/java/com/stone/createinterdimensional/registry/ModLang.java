/*
 * Collects the mod's English interface text, gives each string to the shared Registrate so it
 * lands in the generated lang data, and keeps a typed handle for looking it up. Each Entry field
 * is built by entry(), which adds the mod namespace to the key, records the English text and
 * stores the full key; at runtime Entry.get turns that key into a translatable component. All of
 * this runs during class initialization in textual order, interleaved with two static blocks that
 * register raw keys directly. register() adds the Ponder lang generator and the death messages,
 * and the four mapping methods at the end turn anchor enum values into their private Entry text.
 */
package com.stone.createinterdimensional.registry;

import com.simibubi.create.foundation.data.CreateRegistrate;
import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.client.ponder.PonderLang;
import com.stone.createinterdimensional.content.anchor.AnchorChecks;
import com.stone.createinterdimensional.content.anchor.AnchorControllerBlockEntity;
import com.stone.createinterdimensional.content.anchor.AnchorLanding;
import com.stone.createinterdimensional.content.anchor.AnchorStatus;
import com.tterrag.registrate.providers.ProviderType;
import com.tterrag.registrate.providers.RegistrateLangProvider;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The English interface text of Create: Interdimensional, in one place. Each
 * string is registered with Registrate's raw lang support; Ponder text is
 * added through the lang data generator.
 */
public class ModLang {

	/**
	 * Static fields and static blocks initialize top to bottom, so this line has to stay above
	 * every entry(...) field and both static blocks; placed below them, the first entry() call
	 * would reach addRawLang through a null REGISTRATE and class initialization would fail.
	 */
	private static final CreateRegistrate REGISTRATE = CreateInterdimensional.registrate();

	/**
	 * Typed handle on one lang key. The stored key is the full, namespaced key built by entry(),
	 * so it matches the key the English text was registered under; key() returns that raw string
	 * wherever a translation key rather than a component is required, and implementing Supplier
	 * lets an Entry be passed wherever a Supplier<MutableComponent> is accepted.
	 */
	public record Entry(String key) implements Supplier<MutableComponent> {

		/**
		 * Builds a new translatable component on every call, so a caller can append to it or style
		 * it without touching what other callers get. The text is looked up from the key when
		 * rendered, in the viewer's language, rather than fixed to the English string given to
		 * entry().
		 */
		@Override
		public MutableComponent get() {
			return Component.translatable(key);
		}

		/**
		 * Like get(), but fills the %s slots in order with args: a Component argument is embedded
		 * as it is, any other value is shown through its string form. For example
		 * DISTANCE.get(120) renders "Distance: 120 blocks"; with no args the result matches get().
		 */
		public MutableComponent get(Object... args) {
			return Component.translatable(key, args);
		}

	}

	// Vial
	public static final Entry VIAL_EMPTY = entry("tooltip.vial.empty", "Empty");
	/**
	 * Key sits under message., not tooltip., so its full key is
	 * create_interdimensional.message.vial.spout_only even though it is grouped with the vial
	 * tooltips.
	 */
	public static final Entry VIAL_SPOUT_ONLY = entry("message.vial.spout_only", "Portal Vials can only be filled by a Spout");
	/**
	 * Filled by amount() below, current value first and capacity second: amount(250, 1000) renders
	 * "250 / 1000 mB".
	 */
	public static final Entry AMOUNT = entry("tooltip.amount", "%s / %s mB");
	public static final Entry INFINITE = entry("tooltip.infinite", "∞ mB");
	public static final Entry CREATIVE_CONTENTS = entry("tooltip.creative_contents", "Creative Portal Energy");
	/**
	 * The key is tooltip.creative_hint, so the full key is
	 * create_interdimensional.tooltip.creative_hint; the two creative lines have no slots and need
	 * only get().
	 */
	public static final Entry CREATIVE_HINT = entry("tooltip.creative_hint", "Never runs out. Works like interdimensional fluid.");

	// Portal gun: tooltip and messages
	public static final Entry GUN_NO_VIAL = entry("tooltip.gun.no_vial", "No vial installed");
	/**
	 * Ends with a colon and has no slot, so whatever follows it on the tooltip has to be appended
	 * or shown as a separate line by the caller.
	 */
	public static final Entry GUN_VIAL = entry("tooltip.gun.vial", "Vial:");
	public static final Entry GUN_INSTALL_HINT = entry("tooltip.gun.install_hint", "Use a Deployer to install or remove vials");
	public static final Entry GUN_EMPTY_VIAL = entry("message.gun.empty_vial", "That vial is empty");

	// Portal gun: cost plan lines
	public static final Entry DESTINATION = entry("tooltip.destination", "Destination: %s, %s, %s (%s)");
	public static final Entry NO_DESTINATION = entry("plan.no_destination", "No destination set (sneak + use to program)");
	public static final Entry DISTANCE = entry("plan.distance", "Distance: %s blocks");
	public static final Entry OTHER_DIMENSION = entry("plan.other_dimension", "Distance: another dimension");
	public static final Entry NEXT_JUMP = entry("plan.next_jump", "Next jump: %s mB");
	public static final Entry CARRIED_MULTIPLIER = entry("plan.carried_multiplier", "(x%s for carried items)");
	/**
	 * First slot is the jump cost, second the amount held: get(300, 120) renders "Next jump: 300
	 * mB, only 120 mB in vial".
	 */
	public static final Entry NOT_ENOUGH_FLUID = entry("plan.not_enough_fluid", "Next jump: %s mB, only %s mB in vial");
	public static final Entry TOO_CLOSE = entry("plan.too_close", "Too close: jumps must be at least %s blocks");
	public static final Entry BLUE_CROSS_DIMENSION = entry("plan.blue_cross_dimension", "Intradimensional fluid can't cross dimensions");
	public static final Entry NO_VIAL_FOR_COST = entry("plan.no_vial", "Install a vial to see the cost");
	public static final Entry BLACKLISTED = entry("plan.blacklisted", "Portals can't reach that dimension");
	public static final Entry RETURN_TRIP = entry("plan.return_trip", "Return trip: %s mB");
	/**
	 * Two slots, the amount needed and then the gap, both taken as given: get(500, 200) renders
	 * "Stranded: return trip needs 500 mB (200 mB short)"; the pattern does no subtraction of its
	 * own.
	 */
	public static final Entry STRANDED_RETURN = entry("plan.stranded_return", "Stranded: return trip needs %s mB (%s mB short)");
	public static final Entry STRANDED_BUFFER = entry("plan.stranded_buffer", "Would leave less than the %s mB reserve");

	// Portal gun: firing messages
	public static final Entry FIRE_RECHARGING = entry("fire.recharging", "Recharging: %s s");
	public static final Entry FIRE_NO_FLUID = entry("fire.no_fluid", "No fluid: install a filled vial with a Deployer");
	/**
	 * Same two-slot order as NOT_ENOUGH_FLUID, cost first and vial content second, but under the
	 * fire. key group, so the two can be translated differently.
	 */
	public static final Entry FIRE_NOT_ENOUGH = entry("fire.not_enough", "Not enough fluid: this jump needs %s mB, the vial has %s mB");
	public static final Entry FIRE_NO_ROOM = entry("fire.no_room", "No room to open a portal there");
	public static final Entry FIRE_NO_LANDING = entry("fire.no_landing", "No safe place to land near the destination");
	/**
	 * Shorter wording than FIRE_NO_LANDING under its own key fire.no_safe_landing; both are plain
	 * text with no slots.
	 */
	public static final Entry NO_SAFE_LANDING = entry("fire.no_safe_landing", "No safe landing");

	// Portal gun screen: tabs
	public static final Entry TAB_BOOKMARKS = entry("screen.tab.bookmarks", "Saved");
	public static final Entry TAB_HISTORY = entry("screen.tab.history", "History");
	public static final Entry TAB_EMERGENCY = entry("screen.tab.emergency", "Escape");
	public static final Entry TAB_GUN = entry("screen.tab.gun", "Gun");
	public static final Entry TAB_DESTROY = entry("screen.tab.destroy", "Destroy");
	public static final Entry TAB_GATES = entry("screen.tab.gates", "Gates");

	// Portal emitter: Engineer's Goggles
	public static final Entry EMITTER_GOGGLES_TITLE = entry("emitter.goggles", "Portal Emitter:");
	public static final Entry EMITTER_FLOW = entry("emitter.flow", "Real flow: %s mB/s");
	/**
	 * Current value then capacity, the same order as AMOUNT, e.g. get(400, 1000) renders "Buffer:
	 * 400 / 1000 mB".
	 */
	public static final Entry EMITTER_BUFFER = entry("emitter.buffer", "Buffer: %s / %s mB");
	public static final Entry EMITTER_SUPPLY = entry("emitter.supply", "Supply pressure: %s mB/s");

	// Sub-Ether Veil
	public static final Entry VEIL_TOOLTIP = entry("veil.tooltip", "Inside its field, visitors can't learn their coordinates: no F3 position, no Xaero's minimap, waypoints or world map, and their portal gun fires blind.");
	public static final Entry VEIL_TOOLTIP_USE = entry("veil.tooltip.use", "Turn it with a shaft; bigger takes more stress. Right-click: change the radius. Sneak + right-click: its settings. /cit veil trust <name>");
	/**
	 * Four slots in call order: radius, state, owner, trusted list. VEIL_ON and VEIL_OFF are
	 * lowercase fragments that read correctly in the second slot when passed as components.
	 */
	public static final Entry VEIL_STATUS = entry("veil.status", "Sub-Ether Veil: radius %s, %s, owner %s, trusted: %s");
	public static final Entry VEIL_ON = entry("veil.on", "running");
	public static final Entry VEIL_OFF = entry("veil.off", "stopped");
	public static final Entry VEIL_NOT_YOURS = entry("veil.not_yours", "This Sub-Ether Veil isn't yours.");
	public static final Entry VEIL_LOOK_AT = entry("veil.look_at", "Look at a Sub-Ether Veil (or stand within 16 blocks of one of yours).");
	/**
	 * The two slots are printed back to back with no separator, so any spacing must come from the
	 * arguments; VEIL_VISITOR_SUFFIX begins with its own leading space for this reason.
	 * VEIL_UNTRUSTED below uses the same layout.
	 */
	public static final Entry VEIL_TRUSTED = entry("veil.trusted", "Trusted: %s%s");
	public static final Entry VEIL_UNTRUSTED = entry("veil.untrusted", "No longer trusted: %s%s");
	public static final Entry VEIL_VEILED_YES = entry("veil.veiled_yes", "Veiled: yes");
	public static final Entry VEIL_VEILED_NO = entry("veil.veiled_no", "Veiled: no");
	/**
	 * The leading space is part of the English text and is kept when the string is appended
	 * straight after a name.
	 */
	public static final Entry VEIL_VISITOR_SUFFIX = entry("veil.visitor_suffix", " (visitor test mode on)");
	public static final Entry VEIL_VISITOR_ON = entry("veil.visitor_on", "Visitor test mode on: every Sub-Ether Veil treats you as untrusted, your own too.");
	public static final Entry VEIL_VISITOR_OFF = entry("veil.visitor_off", "Visitor test mode off.");
	public static final Entry VEIL_UNKNOWN = entry("veil.unknown", "???");
	public static final Entry VEIL_NO_BOOKMARK = entry("veil.no_bookmark", "Something here hides where you are: can't bookmark it.");

	// Sub-Ether Barrier
	public static final Entry BARRIER_TOOLTIP = entry("barrier.tooltip", "Stops gun portals in a sphere around it. Bigger takes more stress; faster is stronger.");
	public static final Entry BARRIER_TOOLTIP_LOADED = entry("barrier.tooltip_loaded", "Only active while its chunk is loaded.");
	public static final Entry BARRIER_TITLE = entry("barrier.title", "Sub-Ether Barrier");
	public static final Entry BARRIER_RADIUS = entry("barrier.radius", "Radius: %s blocks");
	/**
	 * The slot reads naturally with one of the three BARRIER_MODE_* labels below passed as a
	 * component, e.g. "Blocks: Both ways".
	 */
	public static final Entry BARRIER_MODE = entry("barrier.mode", "Blocks: %s");
	public static final Entry BARRIER_MODE_IN = entry("barrier.mode.in", "Arrivals (In)");
	public static final Entry BARRIER_MODE_OUT = entry("barrier.mode.out", "Departures (Out)");
	public static final Entry BARRIER_MODE_BOTH = entry("barrier.mode.both", "Both ways");
	/**
	 * The allow lines each take one slot that fits the shared ON and OFF entries declared further
	 * down, giving "Allow emergency escapes: On".
	 */
	public static final Entry BARRIER_ALLOW_EMERGENCY = entry("barrier.allow_emergency", "Allow emergency escapes: %s");
	public static final Entry BARRIER_ALLOW_GATES = entry("barrier.allow_gates", "Allow gate network: %s");
	public static final Entry BARRIER_ALLOW_GATES_TIP = entry("barrier.allow_gates_tip", "Gate-to-gate links always work. This allows public gates inside the barrier to be listed and jumped into by guns.");
	public static final Entry BARRIER_ACTIVE = entry("barrier.active", "Active: Level %s");
	public static final Entry BARRIER_OFF_STOPPED = entry("barrier.off_stopped", "Off: not turning");
	public static final Entry BARRIER_OFF_OVERSTRESSED = entry("barrier.off_overstressed", "Off: overstressed");
	public static final Entry BARRIER_RPM = entry("barrier.rpm", "Speed: %s RPM");
	/**
	 * Two slots, total stress first and per-RPM stress second: get(256, 8) renders "Stress: 256 su
	 * (8 per RPM)".
	 */
	public static final Entry BARRIER_STRESS = entry("barrier.stress", "Stress: %s su (%s per RPM)");
	/**
	 * Both slots are RPM thresholds, Level 2 first and Level 3 second, e.g. get(64, 128) renders
	 * "Level 2 from 64 RPM, Level 3 from 128 RPM".
	 */
	public static final Entry BARRIER_LEVELS = entry("barrier.levels", "Level 2 from %s RPM, Level 3 from %s RPM");
	public static final Entry BARRIER_BLOCKED = entry("barrier.blocked", "Blocked by Sub-Ether Barrier (Level %s)");
	public static final Entry BARRIER_MELT_COST = entry("barrier.melt_cost", "Firing melts: %s mB");
	/**
	 * Level first and fluid multiplier second: get(2, 3) renders "Punching through Level 2 (x3
	 * fluid)".
	 */
	public static final Entry BARRIER_PUNCHING = entry("barrier.punching", "Punching through Level %s (x%s fluid)");
	public static final Entry BARRIER_MELTED = entry("barrier.melted", "The portal melted: Sub-Ether Barrier (Level %s)");
	public static final Entry BARRIER_EMERGENCY_BLOCKED = entry("barrier.emergency_blocked", "A Sub-Ether Barrier (Level %s) stops emergency escapes here");
	/**
	 * Grouped with the barrier text but keyed under plan., so the full key is
	 * create_interdimensional.plan.surface_blocked; level first, then the melted amount.
	 */
	public static final Entry SURFACE_BLOCKED = entry("plan.surface_blocked", "Surface: blocked by barrier (Level %s), melts %s mB");

	// Gun barrier power selector
	public static final Entry POWER_TOOLTIP = entry("power.tooltip", "Barrier power: Level %s (x%s fluid)");
	public static final Entry POWER_COST_LINE = entry("power.cost_line", "Power x%s");
	public static final Entry POWER_OFF = entry("power.off", "Off - no extra fluid");
	public static final Entry POWER_LEVEL = entry("power.level", "Level %s - x%s fluid");
	public static final Entry POWER_LOCKED = entry("power.locked", "Locked (needs upgrade)");
	public static final Entry POWER_HINT = entry("power.hint", "Click and drag to change");
	public static final Entry POWER_TIP_OFF = entry("power.tip_off", "Off: shots use normal fluid, and any Sub-Ether Barrier melts them.");
	/**
	 * Three slots: the selected level, the highest barrier level it beats, then the multiplier,
	 * e.g. get(2, 2, 3) renders "Level 2: punches through Sub-Ether Barriers up to Level 2, using
	 * x3 fluid."
	 */
	public static final Entry POWER_TIP_LEVEL = entry("power.tip_level", "Level %s: punches through Sub-Ether Barriers up to Level %s, using x%s fluid.");
	public static final Entry POWER_TIP_EVERY_SHOT = entry("power.tip_every_shot", "Applies to every shot while set, even with no barrier. Remember to turn it back down.");
	public static final Entry POWER_TIP_LOCKED = entry("power.tip_locked", "This gun needs an upgrade to use this level.");
	public static final Entry TAB_SETTINGS = entry("screen.tab.settings", "Settings");
	/**
	 * Single slot placed at the start of the sentence, so the argument is usually a name or
	 * designation, e.g. get("D-134") renders "D-134 is unavailable (hidden, not carried, or its
	 * holder is offline)".
	 */
	public static final Entry TARGET_UNAVAILABLE = entry("target.unavailable", "%s is unavailable (hidden, not carried, or its holder is offline)");
	public static final Entry TARGET_GATE_CLOSED = entry("target.gate_closed", "That gate isn't open");

	// Gun screen: adding player-gun targets
	public static final Entry TARGET_ADD_FAILED = entry("target.add_failed", "Can't add %s: it isn't visible to you right now");
	public static final Entry TARGET_ADD = entry("target.add", "Add player gun");
	/**
	 * The example designation inside the English text is plain text and is never filled from an
	 * argument.
	 */
	public static final Entry TARGET_ADD_TIP = entry("target.add_tip", "Type a gun's designation (e.g. D-134) in the box, then add it. Only works if that gun is visible to you.");

	// Gun target picker
	public static final Entry TARGET_LABEL = entry("target.label", "Target: %s");
	public static final Entry TARGET_CLEAR = entry("target.clear", "Use coordinates");
	public static final Entry TARGET_AVAILABLE = entry("target.available", "Available");
	public static final Entry TARGET_UNAVAILABLE_SHORT = entry("target.unavailable_short", "Unavailable");
	public static final Entry TARGET_GUN_OF = entry("target.gun_of", "%s's gun");
	/**
	 * The tilde is literal text, not a format code: get(300) renders "~300 blocks".
	 */
	public static final Entry TARGET_ROUGH = entry("target.rough", "~%s blocks");
	public static final Entry TARGET_IN = entry("target.in", "In %s");

	/**
	 * The pattern adds only "ago", so the slot has to carry the whole duration, unit included;
	 * CLOUD_SEEN and CLOUD_SEEN_IN below follow the same rule.
	 */
	public static final Entry TARGET_LAST_USED = entry("target.last_used", "Last used %s ago");
	public static final Entry TARGET_GATE_BY = entry("target.gate_by", "%s, by %s");
	/**
	 * The slot is a multiplier printed before a literal " x cost", e.g. get(2) renders "One way:
	 * you come out of the gate's portal (2 x cost)".
	 */
	public static final Entry TARGET_ONE_WAY = entry("target.one_way", "One way: you come out of the gate's portal (%s x cost)");

	// Public gate list
	public static final Entry GATES_NONE = entry("gates.none", "No public gates are open");
	public static final Entry GATES_SELECT = entry("gates.select", "Jump here");
	public static final Entry GATES_HINT = entry("gates.hint", "Open public Portal Gates. Pick one, then fire: a one-way jump into it.");

	// Settings tab: who can see this gun
	public static final Entry SETTINGS_VISIBILITY = entry("settings.visibility", "Visible to: %s");
	public static final Entry VISIBILITY_HIDDEN = entry("settings.visibility.hidden", "Nobody (appear offline)");
	public static final Entry VISIBILITY_FRIENDS = entry("settings.visibility.friends", "Friends");
	public static final Entry VISIBILITY_EVERYONE = entry("settings.visibility.everyone", "Everyone");
	/**
	 * Same English text as VISIBILITY_FRIENDS but a separate key, settings.friends against
	 * settings.visibility.friends, so translations can word the section title and the option
	 * differently.
	 */
	public static final Entry SETTINGS_FRIENDS = entry("settings.friends", "Friends");
	public static final Entry SETTINGS_FRIEND_NAME = entry("settings.friend_name", "Player name");
	public static final Entry SETTINGS_ADD = entry("settings.add", "Add");
	public static final Entry SETTINGS_REMOVE = entry("settings.remove", "Remove");
	/**
	 * Each share toggle and SETTINGS_SAFE_LANDING take one slot meant for the ON or OFF entry just
	 * below, giving e.g. "Share fluid level: Off".
	 */
	public static final Entry SETTINGS_SHARE_FLUID = entry("settings.share_fluid", "Share fluid level: %s");
	public static final Entry SETTINGS_SHARE_LAST_USED = entry("settings.share_last_used", "Share last used: %s");
	public static final Entry SETTINGS_SHARE_DIMENSION = entry("settings.share_dimension", "Share dimension: %s");
	public static final Entry SETTINGS_SAFE_LANDING = entry("settings.safe_landing", "Safe landing: %s");
	public static final Entry SETTINGS_NOT_OWNER = entry("settings.not_owner", "Only this gun's owner can change who sees it.");
	public static final Entry SETTINGS_NO_COORDS = entry("settings.no_coords", "Coordinates are never shared.");
	/**
	 * Keys with no section segment: the full keys are create_interdimensional.on and
	 * create_interdimensional.off.
	 */
	public static final Entry ON = entry("on", "On");
	public static final Entry OFF = entry("off", "Off");
	public static final Entry GATE_TAB_STATUS = entry("gate.tab.status", "Status");
	public static final Entry GATE_TAB_PUBLIC = entry("gate.tab.public", "Public");
	/**
	 * Whole-label variants: the public state is baked into two separate keys instead of a pattern
	 * plus ON or OFF, so one is chosen rather than filled.
	 */
	public static final Entry GATE_PUBLIC_ON = entry("gate.public_on", "Public: On");
	public static final Entry GATE_PUBLIC_OFF = entry("gate.public_off", "Public: Off");
	public static final Entry GATE_PUBLIC_TIP = entry("gate.public_tip", "While on and the gate is open, guns can find it by name (never its coordinates) and jump into it one-way.");
	public static final Entry GATE_NAME = entry("gate.name", "Display name");
	public static final Entry GATE_OWNER = entry("gate.owner", "Owner: %s");
	public static final Entry GATE_NO_OWNER = entry("gate.no_owner", "No owner yet: change a setting to claim it.");
	public static final Entry GATE_NOT_OWNER = entry("gate.not_owner", "Only the owner can change these.");
	public static final Entry GATE_BLACKLIST = entry("gate.blacklist", "Blacklisted guns");
	public static final Entry GATE_BLACKLIST_HINT = entry("gate.blacklist_hint", "Gun designation");
	/**
	 * Text with no slot, used where a gate has no display name of its own.
	 */
	public static final Entry GATE_DEFAULT_NAME = entry("gate.default_name", "Portal Gate");

	// Surface
	public static final Entry SURFACE_BUTTON = entry("screen.surface", "Go to Surface");
	/**
	 * The surface lines share the plan. and fire. groups: SURFACE_COST, SURFACE_NOT_ENOUGH and
	 * SURFACE_NO_VIAL are plan. keys, SURFACE_NONE and SURFACE_ALREADY are fire. keys,
	 * SURFACE_BUTTON is a screen. key.
	 */
	public static final Entry SURFACE_COST = entry("plan.surface", "Surface: %s mB");
	/**
	 * Cost first, vial content second: get(80, 30) renders "Surface: 80 mB, only 30 mB in vial".
	 */
	public static final Entry SURFACE_NOT_ENOUGH = entry("plan.surface_not_enough", "Surface: %s mB, only %s mB in vial");
	public static final Entry SURFACE_NO_VIAL = entry("plan.surface_no_vial", "Surface: install a vial");
	public static final Entry SURFACE_NONE = entry("fire.surface_none", "No safe surface spot above you");
	public static final Entry SURFACE_ALREADY = entry("fire.surface_already", "You're already at the surface");

	// Portal gun screen: history tab
	public static final Entry HISTORY_EMPTY = entry("screen.history.empty", "No jumps yet");
	public static final Entry HISTORY_SET = entry("screen.history.set", "Set Dest.");
	public static final Entry HISTORY_BOOKMARK = entry("screen.history.bookmark", "Bookmark");
	public static final Entry HISTORY_BACK = entry("screen.history.back", "Go Back");
	public static final Entry HISTORY_SET_TIP = entry("screen.history.set_tip", "Set as Destination");
	public static final Entry HISTORY_BOOKMARK_TIP = entry("screen.history.bookmark_tip", "Save as Bookmark (uses the name above)");
	public static final Entry HISTORY_BACK_TIP = entry("screen.history.back_tip", "Jump Back to Origin: set the destination to where you jumped from");
	public static final Entry HISTORY_CLEAR = entry("screen.history.clear", "Clear History");
	/**
	 * One slot for the entry count: get(12) renders "Clear all 12 history entries?".
	 */
	public static final Entry HISTORY_CLEAR_CONFIRM = entry("screen.history.clear_confirm", "Clear all %s history entries?");
	/**
	 * HISTORY_TO and HISTORY_FROM share the DESTINATION layout: three values, then a fourth in
	 * parentheses.
	 */
	public static final Entry HISTORY_TO = entry("screen.history.to", "To: %s, %s, %s (%s)");
	public static final Entry HISTORY_FROM = entry("screen.history.from", "From: %s, %s, %s (%s)");
	public static final Entry HISTORY_FLUID = entry("screen.history.fluid", "Fluid used: %s mB");
	/**
	 * The slot prints the number passed, e.g. get(14) renders "Day 14".
	 */
	public static final Entry HISTORY_DAY = entry("screen.history.day", "Day %s");
	public static final Entry HISTORY_KIND_JUMP = entry("screen.history.kind.jump", "Jump");
	public static final Entry HISTORY_KIND_SURFACE = entry("screen.history.kind.surface", "Surface");
	/**
	 * Same English text as EMERGENCY_MAX_RANGE below but under screen.history.kind., so the
	 * history label and the button can be translated separately.
	 */
	public static final Entry HISTORY_KIND_ESCAPE = entry("screen.history.kind.escape", "Max-Range Escape");

	public static final Entry EMERGENCY_MAX_RANGE = entry("screen.emergency.max_range", "Max-Range Escape");
	public static final Entry EMERGENCY_AHEAD = entry("screen.emergency.ahead", "%s blocks straight ahead");
	/**
	 * EMERGENCY_USES_ALL takes the whole amount; EMERGENCY_USES_KEEPS takes what is spent and then
	 * what remains, e.g. get(600, 400) renders "Uses 600 mB, keeps 400 mB".
	 */
	public static final Entry EMERGENCY_USES_ALL = entry("screen.emergency.uses_all", "Uses all %s mB");
	public static final Entry EMERGENCY_USES_KEEPS = entry("screen.emergency.uses_keeps", "Uses %s mB, keeps %s mB");
	public static final Entry EMERGENCY_FREE = entry("screen.emergency.free", "Free (creative vial)");
	public static final Entry EMERGENCY_CONDENSING = entry("screen.emergency.condensing", "Condensing: the gun explodes after %s s");
	public static final Entry EMERGENCY_UNAVAILABLE = entry("screen.emergency.unavailable", "Install a vial with fluid");
	public static final Entry EMERGENCY_CONFIRM_ALL = entry("screen.emergency.confirm_all", "Use all %s mB to escape?");
	/**
	 * Amount first, distance second: get(900, 250) renders "Use 900 mB to jump 250 blocks ahead?".
	 */
	public static final Entry EMERGENCY_CONFIRM_KEEP = entry("screen.emergency.confirm_keep", "Use %s mB to jump %s blocks ahead?");
	public static final Entry EMERGENCY_CONFIRM_FREE = entry("screen.emergency.confirm_free", "Escape now?");
	/**
	 * Four slots in order: countdown seconds, amount destroyed, blast radius, throw distance, e.g.
	 * get(5, 1000, 8, 64) renders "Start Condensing? In 5 s the gun explodes, destroying it and
	 * all 1000 mB. Everything within 8 blocks is thrown 64 blocks ahead."
	 */
	public static final Entry EMERGENCY_CONFIRM_CONDENSING = entry("screen.emergency.confirm_condensing", "Start Condensing? In %s s the gun explodes, destroying it and all %s mB. Everything within %s blocks is thrown %s blocks ahead.");
	/**
	 * The multiplier slot prints what it is given, so get(0.5) renders "Testing: cost x0.5".
	 */
	public static final Entry TESTING_SLIDER = entry("screen.testing_slider", "Testing: cost x%s");
	public static final Entry TESTING_SLIDER_HINT = entry("screen.testing_slider_hint", "Creative/operator only");
	/**
	 * Key sits under plan., so the full key is create_interdimensional.plan.testing_multiplier
	 * although it is declared among screen and condensing text.
	 */
	public static final Entry TESTING_MULTIPLIER_LINE = entry("plan.testing_multiplier", "(x%s testing slider)");
	public static final Entry CONDENSING_STARTED = entry("condensing.started", "Condensing! The gun explodes in %s s");
	public static final Entry CONDENSING_COUNTDOWN = entry("condensing.countdown", "Condensing... %s");
	public static final Entry CONDENSING_DONE = entry("condensing.done", "Condensed!");
	public static final Entry CONDENSING_REMOTE_WARNING = entry("condensing.remote_warning", "This gun is Condensing! %s s");
	/**
	 * The slot comes first and is followed directly by " Condensed", so it should be a name or
	 * designation, e.g. "D-134 Condensed".
	 */
	public static final Entry CONDENSING_REMOTE_DONE = entry("condensing.remote_done", "%s Condensed");
	public static final Entry GUN_DESIGNATION = entry("gun.designation", "Designation: %s");
	public static final Entry GUN_NICKNAME = entry("gun.nickname", "Nickname");
	public static final Entry GUN_SET_NICKNAME = entry("gun.set_nickname", "Set");
	public static final Entry GUN_NOT_OWNER = entry("gun.not_owner", "Another player's gun: you see its owner's bookmarks and history, and anything you add goes to the owner's cloud, not yours.");
	public static final Entry GUN_NO_ID = entry("gun.no_id", "No designation yet.");
	public static final Entry GUN_OWNER = entry("gun.owner", "Owner: %s");
	/**
	 * Looked up through this constant, but its key is gun.unowned, so the full key is
	 * create_interdimensional.gun.unowned.
	 */
	public static final Entry SETTINGS_UNOWNED = entry("gun.unowned", "No owner");
	public static final Entry GUN_UNCLAIMED = entry("gun.unclaimed", "No owner yet: the first player to open its menu claims it");
	/**
	 * Takes SETTINGS_CLOSING_MANUAL or SETTINGS_CLOSING_ONE_WAY as a component, e.g. "Portal
	 * closing: Manual".
	 */
	public static final Entry SETTINGS_CLOSING = entry("settings.closing", "Portal closing: %s");
	public static final Entry SETTINGS_CLOSING_MANUAL = entry("settings.closing.manual", "Manual");
	public static final Entry SETTINGS_CLOSING_ONE_WAY = entry("settings.closing.one_way", "One-way trip");
	public static final Entry SETTINGS_CLOSING_TIP = entry("settings.closing.tip", "Manual: portals last as usual, and you can close yours early by punching either end while holding a Portal Gun (or with the Close Portal key). One-way trip: your portals seal the moment you're through, so nothing can follow you or come back.");
	public static final Entry SETTINGS_RESET = entry("settings.reset", "Factory Reset");
	public static final Entry SETTINGS_RESET_TIP = entry("settings.reset.tip", "Wipe this gun's bookmarks, history, settings and designation, and give up ownership. Its fluid stays.");
	public static final Entry SETTINGS_RESET_CONFIRM = entry("settings.reset.confirm", "Factory reset this gun? Its bookmarks, history, settings and designation are wiped, it leaves your cloud list, and the next player to open its menu becomes its owner. The loaded fluid stays.");
	public static final Entry GUN_RESET_DONE = entry("gun.reset_done", "Gun reset: it has no owner now");
	public static final Entry PORTAL_NOT_YOURS = entry("portal.not_yours", "Not your portal");
	/**
	 * The full key create_interdimensional.key.close_portal is available through key() for any API
	 * that takes a translation key string rather than a component; KEY_CATEGORY likewise.
	 */
	public static final Entry KEY_CLOSE_PORTAL = entry("key.close_portal", "Close Portal (the one you look at)");
	public static final Entry KEY_CATEGORY = entry("key.category", "Create: Interdimensional Travel");

	// Interdimensional Cloud (cross-gun sync)
	public static final Entry CLOUD_SYNC_ON = entry("cloud.sync_on", "Cloud Sync: On");
	public static final Entry CLOUD_SYNC_OFF = entry("cloud.sync_off", "Cloud Sync: Off");
	public static final Entry CLOUD_SYNC_TIP = entry("cloud.sync_tip", "On: this gun shares bookmarks and history with your other synced guns. Off: it keeps only its own.");
	public static final Entry CLOUD_GUNS = entry("cloud.guns", "Synced guns");
	public static final Entry CLOUD_NO_GUNS = entry("cloud.no_guns", "No other guns yet");
	public static final Entry CLOUD_THIS_GUN = entry("cloud.this_gun", "(this gun)");
	public static final Entry CLOUD_SEEN = entry("cloud.seen", "Seen %s ago");
	/**
	 * Duration first, place second: the pattern adds only "ago" and "in", so both values arrive
	 * ready to print.
	 */
	public static final Entry CLOUD_SEEN_IN = entry("cloud.seen_in", "Last seen %s ago in %s");
	public static final Entry CLOUD_NEVER_SEEN = entry("cloud.never_seen", "Not seen yet");
	public static final Entry CLOUD_DISCONNECTED_TAG = entry("cloud.disconnected_tag", "disconnected");
	public static final Entry CLOUD_PENDING_TAG = entry("cloud.pending_tag", "Condense queued");
	/**
	 * Two slots, fluid name then amount; CLOUD_VIAL_EMPTY is the slot-free line for an empty vial.
	 */
	public static final Entry CLOUD_VIAL = entry("cloud.vial", "Vial: %s, %s mB");
	public static final Entry CLOUD_VIAL_EMPTY = entry("cloud.vial_empty", "Vial: empty");
	/**
	 * Four slots like DESTINATION but with "in" before the last: get(10, 64, -3, name) renders "At
	 * 10, 64, -3 in " followed by the name.
	 */
	public static final Entry CLOUD_LOCATED = entry("cloud.located", "At %s, %s, %s in %s");
	public static final Entry CLOUD_LOCATED_HOLDER = entry("cloud.located_holder", "Carried by %s");
	public static final Entry CLOUD_LOCATED_GROUND = entry("cloud.located_ground", "Not carried (on the ground or stored)");
	public static final Entry CLOUD_OFF = entry("cloud.off", "The cloud is turned off on this server.");
	public static final Entry CLOUD_NEED_SYNC = entry("cloud.need_sync", "Turn Cloud Sync on (Gun tab) to use this.");
	public static final Entry DESTROY_HINT = entry("destroy.hint", "Your other synced guns. Pick one:");
	public static final Entry DESTROY_DISCONNECT = entry("destroy.disconnect", "Disconnect");
	public static final Entry DESTROY_LOCATE = entry("destroy.locate", "Locate");
	/**
	 * One slot for the fluid cost drawn from the current gun's vial; CLOUD_LOCATE_NO_FLUID below
	 * takes the same amount when there is not enough.
	 */
	public static final Entry DESTROY_LOCATE_TIP = entry("destroy.locate_tip", "Show where it is: %s mB from this gun's vial");
	public static final Entry DESTROY_CONDENSE = entry("destroy.condense", "Condense");
	public static final Entry DESTROY_CONDENSE_TIP = entry("destroy.condense_tip", "Blue fluid only: it Condenses wherever it is. Everyone near it is thrown far away in random directions.");
	public static final Entry DESTROY_DISCONNECT_CONFIRM = entry("destroy.disconnect_confirm", "Disconnect %s from your cloud? It keeps only its own bookmarks and history until you hold it and turn Cloud Sync back on.");
	/**
	 * Three slots in order: name, countdown seconds, throw distance, e.g. get("D-134", 5, 64).
	 */
	public static final Entry DESTROY_CONDENSE_CONFIRM = entry("destroy.condense_confirm", "Condense %s? After %s s it explodes wherever it is, destroying itself and its vial, and throws everyone near it up to %s blocks in random directions. If nobody is carrying it, it happens the next time it's picked up or dropped.");
	public static final Entry CLOUD_DISCONNECTED = entry("cloud.disconnected", "%s disconnected from your cloud");
	public static final Entry CLOUD_LOCATE_NO_FLUID = entry("cloud.locate_no_fluid", "Locate needs %s mB in this gun's vial");
	public static final Entry CLOUD_CONDENSE_NOT_BLUE = entry("cloud.condense_not_blue", "%s has no blue fluid: it can't Condense");
	public static final Entry CLOUD_CONDENSE_STARTED = entry("cloud.condense_started", "%s is Condensing");
	public static final Entry CLOUD_CONDENSE_QUEUED = entry("cloud.condense_queued", "%s will Condense the next time it's picked up or dropped");
	public static final Entry HISTORY_CLEAR_CLOUD_CONFIRM = entry("screen.history.clear_cloud_confirm", "Clear all %s cloud history entries? This clears them on all your synced guns.");
	/**
	 * The English text ends with a space so that a component appended after it, such as
	 * CLOUD_IMPORT_LINK, is separated from the sentence; two slots, bookmark count then jump
	 * count.
	 */
	public static final Entry CLOUD_IMPORT_OFFER = entry("cloud.import_offer", "You have a personal copy of your Interdimensional Cloud (%s bookmarks, %s jumps). ");
	public static final Entry CLOUD_IMPORT_LINK = entry("cloud.import_link", "[Import]");
	public static final Entry CLOUD_IMPORTED = entry("cloud.imported", "Imported your cloud copy (duplicates skipped).");
	public static final Entry CLOUD_IMPORT_FAILED = entry("cloud.import_failed", "No cloud copy to import.");
	public static final Entry CONDENSING_NO_LANDING = entry("condensing.no_landing", "Condensing found nowhere safe to land");
	public static final Entry CONDENSING_BUSY = entry("condensing.busy", "The gun is Condensing!");
	public static final Entry CONDENSING_TOOLTIP = entry("tooltip.condensing", "CONDENSING - about to explode!");

	/**
	 * Fills AMOUNT with the current amount and capacity as integers; amount(0, 250) renders "0 /
	 * 250 mB". Both ints are boxed and shown through their string form.
	 */
	public static MutableComponent amount(int amount, int capacity) {
		return AMOUNT.get(amount, capacity);
	}

	/**
	 * Builds the full key by prefixing the mod namespace, e.g. "tooltip.vial.empty" becomes
	 * "create_interdimensional.tooltip.vial.empty", registers the English text under that key, and
	 * returns an Entry holding the same full key so the lookup and the registered text always
	 * agree. Because every field calls this during class initialization, REGISTRATE must already
	 * be assigned.
	 */
	private static Entry entry(String key, String english) {
		String fullKey = "create_interdimensional." + key;
		REGISTRATE.addRawLang(fullKey, english);
		return new Entry(fullKey);
	}

	/**
	 * Calling this first forces ModLang to initialize, so every entry(...) field and both static
	 * blocks have already added their text before the body runs. The body then adds the lang data
	 * generator for Ponder text and the two death messages.
	 */
	public static void register() {
		// The provider is cast to RegistrateLangProvider so its add method can be handed to
		// PonderLang.provide as a callback; Ponder text is then written when lang data is
		// generated, not at the time register() is called.
		REGISTRATE.addDataGenerator(ProviderType.LANG, prov -> PonderLang.provide(((RegistrateLangProvider)prov)::add));

		// Damage type shown on a death in the chat/death screen.
		REGISTRATE.addRawLang("death.attack.create_interdimensional.sliced", "%1$s was sliced by a collapsing portal");
		// The .player variant follows the standard death message form: the victim fills the
		// positional %1$s and the attacker %2$s, so the two names keep their roles even if a
		// translation puts them in the other order.
		REGISTRATE.addRawLang("death.attack.create_interdimensional.sliced.player", "%1$s was sliced by a collapsing portal while fighting %2$s");
	}

	// Subtitle captions for the mod's sounds.
	static {
		// Runs at class initialization at this point in the textual order, after the fields above
		// and before SCREEN_TITLE below. Keys are written in full rather than through entry(),
		// since they start with subtitles. instead of the mod namespace, and no Entry handle is
		// kept for them.
		REGISTRATE.addRawLang("subtitles.create_interdimensional.condensing_charge", "Portal Gun charges");
		REGISTRATE.addRawLang("subtitles.create_interdimensional.portal_ambient", "Portal hums");
		REGISTRATE.addRawLang("subtitles.create_interdimensional.gun_fire", "Portal Gun fires");
		REGISTRATE.addRawLang("subtitles.create_interdimensional.gun_error", "Portal Gun buzzes");
		REGISTRATE.addRawLang("subtitles.create_interdimensional.gun_screen_open", "Portal Gun screen opens");
		REGISTRATE.addRawLang("subtitles.create_interdimensional.portal_open", "Portal opens");
		REGISTRATE.addRawLang("subtitles.create_interdimensional.portal_close", "Portal closes");
		REGISTRATE.addRawLang("subtitles.create_interdimensional.portal_travel", "Portal whooshes");
	}

	/**
	 * Declared after the subtitle block but initialized in the same pass, so these keys are
	 * registered before register() runs its own body.
	 */
	public static final Entry SCREEN_TITLE = entry("screen.title", "Portal Gun");
	public static final Entry SCREEN_DESTINATION = entry("screen.destination", "Destination");
	public static final Entry SCREEN_DIMENSION = entry("screen.dimension", "Dimension");
	/**
	 * Takes the dimension as its one slot; SCREEN_DIMENSION is the plain field label used when no
	 * value is shown.
	 */
	public static final Entry SCREEN_DIMENSION_LOCKED = entry("screen.dimension_locked", "Dimension: %s");
	public static final Entry SCREEN_USE_CURRENT = entry("screen.use_current", "Use Current");
	public static final Entry SCREEN_INVALID = entry("screen.invalid", "Enter whole-number coordinates in range");
	public static final Entry SCREEN_VIAL = entry("screen.vial", "Vial");
	public static final Entry SCREEN_EJECT = entry("screen.eject", "Eject Vial");
	/**
	 * SCREEN_EJECT_LOSE takes the amount that would be lost; SCREEN_EJECT_KEEP has no slot and is
	 * the other choice of prompt.
	 */
	public static final Entry SCREEN_EJECT_LOSE = entry("screen.eject_lose", "Eject and lose %s mB?");
	public static final Entry SCREEN_EJECT_KEEP = entry("screen.eject_keep", "Eject the vial?");
	public static final Entry SCREEN_CONFIRM = entry("screen.confirm", "Confirm");
	public static final Entry SCREEN_CANCEL = entry("screen.cancel", "Cancel");
	public static final Entry SCREEN_DONE = entry("screen.done", "Done");
	public static final Entry SCREEN_BOOKMARKS = entry("screen.bookmarks", "Bookmarks");
	public static final Entry SCREEN_NO_BOOKMARKS = entry("screen.no_bookmarks", "No bookmarks yet");
	public static final Entry SCREEN_BOOKMARK_NAME = entry("screen.bookmark_name", "Bookmark name");
	public static final Entry SCREEN_SAVE = entry("screen.save", "Save");
	public static final Entry SCREEN_RENAME = entry("screen.rename", "Rename");
	public static final Entry SCREEN_DELETE = entry("screen.delete", "Delete");
	/**
	 * One slot for the limit, e.g. get(20) renders "Bookmark limit reached (20)".
	 */
	public static final Entry SCREEN_BOOKMARK_LIMIT = entry("screen.bookmark_limit", "Bookmark limit reached (%s)");

	// Names for the vanilla dimensions.
	static {
		// No Entry handle exists for these, so they can only be looked up by the key string. The
		// keys follow create_interdimensional.dimension.<namespace>.<path> for the three vanilla
		// dimension ids, and only these three dimensions receive names here.
		REGISTRATE.addRawLang("create_interdimensional.dimension.minecraft.overworld", "Overworld");
		REGISTRATE.addRawLang("create_interdimensional.dimension.minecraft.the_nether", "The Nether");
		REGISTRATE.addRawLang("create_interdimensional.dimension.minecraft.the_end", "The End");
	}

	// Portal Controller screen
	public static final Entry GATE_TITLE = entry("gate.title", "Portal Controller");
	public static final Entry GATE_CODE = entry("gate.code", "Link code");
	public static final Entry GATE_SET = entry("gate.set", "Set");
	/**
	 * Same four-slot layout as DESTINATION, three values and then a fourth in parentheses.
	 */
	public static final Entry GATE_LINKED = entry("gate.linked", "Linked to: %s, %s, %s (%s)");
	public static final Entry GATE_DISTANCE = entry("gate.distance", "%s blocks away");
	public static final Entry GATE_OTHER_DIMENSION = entry("gate.other_dimension", "In another dimension");
	public static final Entry GATE_NOT_LINKED = entry("gate.not_linked", "Not linked");
	public static final Entry GATE_FLUID = entry("gate.fluid", "Fluid: %s");
	public static final Entry GATE_FLUID_NONE = entry("gate.fluid_none", "Fluid: none");
	public static final Entry GATE_EMITTERS = entry("gate.emitters", "Emitter flow (real)");
	/**
	 * Corner labels fit the corner slots of GATE_ERR_UNBALANCED, e.g. "Top left".
	 */
	public static final Entry GATE_CORNER_TOP_LEFT = entry("gate.corner.top_left", "Top left");
	public static final Entry GATE_CORNER_TOP_RIGHT = entry("gate.corner.top_right", "Top right");
	public static final Entry GATE_CORNER_BOTTOM_LEFT = entry("gate.corner.bottom_left", "Bottom left");
	public static final Entry GATE_CORNER_BOTTOM_RIGHT = entry("gate.corner.bottom_right", "Bottom right");
	/**
	 * A bare flow value with its unit; GATE_NO_FLUID and GATE_WRONG_FLUID below are lowercase so
	 * they read correctly in the same spot.
	 */
	public static final Entry GATE_PRESSURE = entry("gate.pressure", "%s mB/s");
	public static final Entry GATE_NO_FLUID = entry("gate.no_fluid", "no fluid");
	public static final Entry GATE_WRONG_FLUID = entry("gate.wrong_fluid", "wrong fluid");
	/**
	 * One slot for the rate; GATE_COST_UNKNOWN is the slot-free text shown when no rate is
	 * available.
	 */
	public static final Entry GATE_COST = entry("gate.cost", "Running cost: %s mB/s");
	public static final Entry GATE_COST_UNKNOWN = entry("gate.cost_unknown", "Running cost: -");
	public static final Entry GATE_STATUS = entry("gate.status", "Status");
	public static final Entry GATE_READY = entry("gate.ready", "Ready");
	/**
	 * The doubled percent sign prints one literal percent after the value: get(40) renders
	 * "Warming up: 40%".
	 */
	public static final Entry GATE_WARMING = entry("gate.warming", "Warming up: %s%%");
	public static final Entry GATE_OPENING = entry("gate.opening", "Opening...");
	public static final Entry GATE_OPEN = entry("gate.open", "Open");
	public static final Entry GATE_CLOSING = entry("gate.closing", "Closing");
	public static final Entry GATE_REMOTE = entry("gate.remote", "Open from the other end");
	/**
	 * The slot takes one of the GATE_CLOSE_* fragments below as a component, producing a full
	 * sentence such as "Last closed with an error: lost contact with its controller".
	 */
	public static final Entry GATE_CLOSE_REASON = entry("gate.close.reason", "Last closed with an error: %s");

	// Why an open gate closed, as a fragment for GATE_CLOSE_REASON.
	public static final Entry GATE_CLOSE_PRESSURE_WARNING_TIMEOUT = entry("gate.close.pressure_warning_timeout", "the pressure warning lasted too long");
	public static final Entry GATE_CLOSE_PARTIAL_PRESSURE_LOSS = entry("gate.close.partial_pressure_loss", "some emitters lost pressure and others didn't");
	public static final Entry GATE_CLOSE_KEEP_ALIVE_LOST = entry("gate.close.keep_alive_lost", "lost contact with its controller");
	public static final Entry GATE_CLOSE_FRAME_BROKEN = entry("gate.close.frame_broken", "the frame or opening was broken or blocked");
	public static final Entry GATE_CLOSE_CODE_CHANGED = entry("gate.close.code_changed", "the code or the linked gate changed");
	public static final Entry GATE_CLOSE_PARTNER_LOST = entry("gate.close.partner_lost", "the linked gate was lost or changed");
	public static final Entry GATE_CLOSE_OTHER = entry("gate.close.other", "something else went wrong");
	public static final Entry GATE_RECEIVING = entry("gate.receiving", "Receiving end: no supply needed here");
	public static final Entry GATE_DEST_UNLOADED = entry("gate.dest_unloaded", "Destination not loaded (checked when the gate starts)");
	/**
	 * One slot for the count: get(3) renders "Frame incomplete: 3 blocks missing (highlighted in
	 * red)".
	 */
	public static final Entry GATE_ERR_FRAME_INCOMPLETE = entry("gate.error.frame_incomplete", "Frame incomplete: %s blocks missing (highlighted in red)");
	public static final Entry GATE_ERR_OPENING_BLOCKED = entry("gate.error.opening_blocked", "Opening blocked (highlighted in orange)");
	/**
	 * GATE_ERR_EMITTER_NO_FLUID and GATE_ERR_EMITTER_WRONG_FLUID each take one slot that names the
	 * emitter.
	 */
	public static final Entry GATE_ERR_EMITTER_NO_FLUID = entry("gate.error.emitter_no_fluid", "Emitter %s: no fluid");
	public static final Entry GATE_ERR_EMITTER_WRONG_FLUID = entry("gate.error.emitter_wrong_fluid", "Emitter %s: wrong fluid");
	public static final Entry GATE_ERR_MIXED_FLUIDS = entry("gate.error.mixed_fluids", "Emitters carry mixed fluids");
	/**
	 * Four slots in order: first corner, its flow, second corner, its flow, e.g. get(topLeft, 40,
	 * bottomRight, 10) with corner components renders "Unbalanced supply: the Top left emitter
	 * gets 40 mB/s but the Bottom right emitter gets 10 mB/s."
	 */
	public static final Entry GATE_ERR_UNBALANCED = entry("gate.error.unbalanced", "Unbalanced supply: the %s emitter gets %s mB/s but the %s emitter gets %s mB/s. All four emitters need about the same flow.");
	public static final Entry GATE_ERR_UNBALANCED_TIP = entry("gate.error.unbalanced.tip", "Tip: give each emitter its own pipe branch from the same pump, or use one valve equidistant from all four.");
	/**
	 * One slot for the flow each emitter needs: get(25) renders "Pressure too low for this
	 * distance: each emitter needs 25 mB/s".
	 */
	public static final Entry GATE_ERR_PRESSURE_TOO_LOW = entry("gate.error.pressure_too_low", "Pressure too low for this distance: each emitter needs %s mB/s");
	public static final Entry GATE_ERR_NO_CODE = entry("gate.error.no_code", "Set a link code");
	public static final Entry GATE_ERR_NO_GATE = entry("gate.error.no_gate", "No gate with this code");
	public static final Entry GATE_ERR_CODE_OVERUSED = entry("gate.error.code_overused", "Code in use by more than two gates");
	public static final Entry GATE_ERR_DEST_INCOMPLETE = entry("gate.error.dest_incomplete", "Destination frame incomplete");
	public static final Entry GATE_ERR_DEST_BLOCKED = entry("gate.error.dest_blocked", "Destination opening blocked");
	public static final Entry GATE_ERR_BLUE_CROSS_DIMENSION = entry("gate.error.blue_cross_dimension", "Blue fluid can't link across dimensions");
	public static final Entry GATE_ERR_FLAT_MISMATCH = entry("gate.error.flat_mismatch", "Flat gates only connect to flat gates");
	/**
	 * A lowercase tag with no slot, short enough to sit next to a gate's name.
	 */
	public static final Entry GATE_FLAT_TAG = entry("gate.flat_tag", "flat");
	/**
	 * Grouped with the gate errors but keyed under target., so the full key is
	 * create_interdimensional.target.gate_flat.
	 */
	public static final Entry TARGET_GATE_FLAT = entry("target.gate_flat", "A gun portal can't open into a flat gate");
	public static final Entry GATE_ERR_DEST_BLACKLISTED = entry("gate.error.dest_blacklisted", "Destination dimension blacklisted");

	// Portal Anchor and Anchor Tank, Engineer's Goggles and the problems a
	// bubble can have
	public static final Entry ANCHOR_GOGGLES = entry("anchor.goggles", "Portal Anchor:");
	public static final Entry ANCHOR_TANK_GOGGLES = entry("anchor.tank_goggles", "Anchor Tank:");
	public static final Entry ANCHOR_ASSEMBLED = entry("anchor.assembled", "Assembled");
	public static final Entry ANCHOR_NOT_ASSEMBLED = entry("anchor.not_assembled", "Not assembled");
	/**
	 * The slot takes the component that anchorPhase() returns, e.g. "State: Warming up".
	 */
	public static final Entry ANCHOR_PHASE = entry("anchor.phase", "State: %s");
	public static final Entry ANCHOR_RADIUS = entry("anchor.radius", "Radius: %s blocks");
	/**
	 * Three slots: tank block count, stored amount, capacity, e.g. get(4, 2000, 8000) renders
	 * "Tanks: 4 blocks, 2000 / 8000 mB".
	 */
	public static final Entry ANCHOR_TANKS = entry("anchor.tanks", "Tanks: %s blocks, %s / %s mB");
	public static final Entry ANCHOR_FLUID = entry("anchor.fluid", "Fluid: %s");
	public static final Entry ANCHOR_FLUID_NONE = entry("anchor.fluid_none", "Fluid: none");
	/**
	 * Private: these phase texts are reached only through anchorPhase() at the end of the class.
	 */
	private static final Entry ANCHOR_PHASE_IDLE = entry("anchor.phase.idle", "Idle");
	private static final Entry ANCHOR_PHASE_FILLING = entry("anchor.phase.filling", "Filling");
	private static final Entry ANCHOR_PHASE_WARMUP = entry("anchor.phase.warmup", "Warming up");
	private static final Entry ANCHOR_PHASE_SEALED = entry("anchor.phase.sealed", "Sealed");
	private static final Entry ANCHOR_PHASE_TELEPORTING = entry("anchor.phase.teleporting", "Teleporting");
	private static final Entry ANCHOR_PHASE_COLLAPSING = entry("anchor.phase.collapsing", "Collapsing");
	private static final Entry ANCHOR_PHASE_POPPING = entry("anchor.phase.popping", "Arriving");
	/**
	 * Private: these issue texts are reached only through anchorIssue().
	 */
	private static final Entry ANCHOR_ISSUE_NO_TANKS = entry("anchor.issue.no_tanks", "No Anchor Tank on a link port (the sides and back)");
	private static final Entry ANCHOR_ISSUE_NO_NAV = entry("anchor.issue.no_nav", "No Navigation Unit touching the controller or its tanks");
	private static final Entry ANCHOR_ISSUE_MULTIPLE_NAV = entry("anchor.issue.multiple_nav", "More than one Navigation Unit: keep only one");
	private static final Entry ANCHOR_ISSUE_MIXED_FLUIDS = entry("anchor.issue.mixed_fluids", "The tanks hold different portal fluids");

	// Anchor preview
	public static final Entry ANCHORFX_PLAYING = entry("anchorfx.playing", "Anchor preview: radius %s, %s, %s, %s RPM");
	public static final Entry ANCHORFX_STOPPED = entry("anchorfx.stopped", "Anchor preview stopped");
	public static final Entry ANCHORFX_NOTHING = entry("anchorfx.nothing", "No Anchor preview is playing");
	/**
	 * Same English text as PITFX_NO_TARGET but a separate key, so each preview command's hint can
	 * be translated on its own.
	 */
	public static final Entry ANCHORFX_NO_TARGET = entry("anchorfx.no_target", "Look at a block (within 128 blocks) first");

	// /interdimensional testingSlider
	public static final Entry TESTING_SLIDER_ON = entry("testing_slider.on", "Testing slider on: creative players and operators can change a gun's fuel use");
	public static final Entry TESTING_SLIDER_OFF = entry("testing_slider.off", "Testing slider off for everyone: every gun uses fuel at 1x");
	public static final Entry TESTING_SLIDER_IS_ON = entry("testing_slider.is_on", "The testing slider is on (/interdimensional testingSlider off to remove it)");
	public static final Entry TESTING_SLIDER_IS_OFF = entry("testing_slider.is_off", "The testing slider is off (/interdimensional testingSlider on to bring it back)");

	// Pit preview
	public static final Entry PITFX_PLAYING = entry("pitfx.playing", "Pit preview: %s, %s%s (60 s)");
	public static final Entry PITFX_REPLAY = entry("pitfx.replay", ", replaying");
	/**
	 * The "(s)" is literal text covering both singular and plural: get(1) renders "Removed 1 pit
	 * preview(s)".
	 */
	public static final Entry PITFX_CLEARED = entry("pitfx.cleared", "Removed %s pit preview(s)");
	public static final Entry PITFX_NOTHING = entry("pitfx.nothing", "No pit previews to remove");
	public static final Entry PITFX_NO_TARGET = entry("pitfx.no_target", "Look at a block (within 128 blocks) first");
	public static final Entry ANCHOR_LEAK_NO_SU = entry("anchor.leak.no_su", "Leaking: no SU");
	public static final Entry ANCHOR_LEAK_NOT_LINKED = entry("anchor.leak.not_linked", "Leaking: not linked");
	/**
	 * The doubled percent sign prints one literal percent: get(75) renders "Warm-up: 75%";
	 * ANCHOR_SCREEN_WARMING below works the same way.
	 */
	public static final Entry ANCHOR_PROGRESS = entry("anchor.progress", "Warm-up: %s%%");
	public static final Entry ANCHOR_DRAINING = entry("anchor.draining", "No SU: the tanks are draining");
	public static final Entry ANCHOR_NOT_OWNER = entry("anchor.not_owner", "Only this Anchor's owner can change it.");
	public static final Entry ANCHOR_SCREEN_TITLE = entry("anchor.screen.title", "Portal Anchor");
	public static final Entry ANCHOR_SCREEN_HERE = entry("anchor.screen.here", "Here");
	public static final Entry ANCHOR_SCREEN_SET = entry("anchor.screen.set", "Set");
	public static final Entry ANCHOR_SCREEN_CLEAR = entry("anchor.screen.clear", "Clear");
	public static final Entry ANCHOR_SCREEN_START = entry("anchor.screen.start", "Start");
	public static final Entry ANCHOR_RETURN = entry("anchor.screen.return", "Return");
	public static final Entry ANCHOR_RETURN_TIP = entry("anchor.screen.return_tip", "Back into the crater of the last move: its exact origin and radius, Safe landing off. Press Start to go.");
	public static final Entry ANCHOR_SCREEN_HISTORY = entry("anchor.screen.history", "History");
	public static final Entry ANCHOR_SCREEN_NO_HISTORY = entry("anchor.screen.no_history", "No moves yet");
	public static final Entry ANCHOR_HOME = entry("anchor.screen.home", "Home");
	/**
	 * The three foot lines each take one depth or height value; only ANCHOR_FOOT_YES leaves its
	 * unit to the argument, since its pattern has no "blocks".
	 */
	public static final Entry ANCHOR_FOOT_YES = entry("anchor.screen.foot_yes", "Foot on ground: yes (%s into the ground)");
	public static final Entry ANCHOR_FOOT_FLOATS = entry("anchor.screen.foot_floats", "Foot on ground: no (floats %s blocks)");
	public static final Entry ANCHOR_FOOT_BURIED = entry("anchor.screen.foot_buried", "Foot on ground: no (%s blocks deep)");
	/**
	 * One slot for how far the landing height moves from the typed value, taken as given.
	 */
	public static final Entry ANCHOR_LANDING_Y = entry("anchor.screen.landing_y", "Landing y: %s from the typed Y");
	public static final Entry ANCHOR_SCREEN_STOP = entry("anchor.screen.stop", "Stop");
	public static final Entry ANCHOR_MODE_1 = entry("anchor.mode.1", "Mode 1");
	public static final Entry ANCHOR_MODE_1_TIP = entry("anchor.mode.1_tip", "Needs empty space: every block that moves needs air (or something replaceable, like grass) where it lands.");
	public static final Entry ANCHOR_MODE_2 = entry("anchor.mode.2", "Mode 2");
	public static final Entry ANCHOR_MODE_2_TIP = entry("anchor.mode.2_tip", "Swap with what is there: coming later.");
	public static final Entry ANCHOR_SCREEN_BOOKMARKS = entry("anchor.screen.bookmarks", "Gun bookmarks");
	public static final Entry ANCHOR_SCREEN_NO_BOOKMARKS = entry("anchor.screen.no_bookmarks", "Carry a Portal Gun");
	public static final Entry ANCHOR_SCREEN_WARMING = entry("anchor.screen.warming", "Warming up: %s%%");
	public static final Entry ANCHOR_SCREEN_NEED_FLUID = entry("anchor.screen.need_fluid", "Fill the tanks with one portal fluid to see the cost");
	/**
	 * One slot for the stored amount, shown while the cost still cannot be worked out.
	 */
	public static final Entry ANCHOR_SCREEN_NEED_DESTINATION = entry("anchor.screen.need_destination", "Stored: %s mB. Enter a destination to see the cost");
	/**
	 * Needed amount first, then stored and capacity: get(3000, 2000, 8000) renders "Fluid: needs
	 * 3000 mB, stored 2000 / 8000 mB".
	 */
	public static final Entry ANCHOR_SCREEN_FLUID = entry("anchor.screen.fluid", "Fluid: needs %s mB, stored %s / %s mB");
	public static final Entry ANCHOR_SCREEN_MORE_TANKS = entry("anchor.screen.more_tanks", "The tanks can't hold that much: add more Anchor Tanks");
	public static final Entry ANCHOR_SCREEN_BLUE_CROSS = entry("anchor.screen.blue_cross", "Intradimensional fluid can't move a bubble to another dimension");
	/**
	 * Three slots: stress per RPM, total stress, the RPM, e.g. get(16, 1024, 64) renders "Stress:
	 * 16 su per RPM (1024 su at 64 RPM)".
	 */
	public static final Entry ANCHOR_SCREEN_STRESS = entry("anchor.screen.stress", "Stress: %s su per RPM (%s su at %s RPM)");
	/**
	 * Time first, then RPM; the slot carries its own unit, since the pattern adds none after the
	 * time.
	 */
	public static final Entry ANCHOR_SCREEN_TIME = entry("anchor.screen.time", "Warm-up time: %s at %s RPM");
	public static final Entry ANCHOR_SCREEN_TIME_STALLED = entry("anchor.screen.time_stalled", "Warm-up needs at least %s RPM");
	public static final Entry ANCHOR_SCREEN_EMPTY_STRESS = entry("anchor.screen.empty_stress", "Tanks empty: turning it now overstresses the network. Fill first, then add SU.");
	public static final Entry ANCHOR_SCREEN_STALLED = entry("anchor.screen.stalled", "Too slow: the warm-up is stalled");
	/**
	 * Private: the problem texts are reached only through anchorProblem(), which also fills the
	 * two that take a slot.
	 */
	private static final Entry ANCHOR_PROBLEM_DISABLED = entry("anchor.problem.disabled", "Portal Anchors are turned off on this server");
	private static final Entry ANCHOR_PROBLEM_NO_DESTINATION = entry("anchor.problem.no_destination", "Set a destination");
	private static final Entry ANCHOR_PROBLEM_BAD_DIMENSION = entry("anchor.problem.bad_dimension", "That dimension can't be reached");
	private static final Entry ANCHOR_PROBLEM_BLUE = entry("anchor.problem.blue_cross_dimension", "Intradimensional fluid can't cross dimensions");
	private static final Entry ANCHOR_PROBLEM_OVERLAP = entry("anchor.problem.overlap", "The destination is too close: the two bubbles overlap");
	private static final Entry ANCHOR_PROBLEM_OUT_OF_WORLD = entry("anchor.problem.out_of_world", "Part of the bubble would land outside the world");
	private static final Entry ANCHOR_PROBLEM_BARRIER_ORIGIN = entry("anchor.problem.barrier_origin", "A Sub-Ether Barrier is in the way here");
	private static final Entry ANCHOR_PROBLEM_BARRIER_DEST = entry("anchor.problem.barrier_destination", "A Sub-Ether Barrier is in the way at the destination");
	/**
	 * The only problem text with a count slot; anchorProblem() fills it from its conflicts
	 * argument.
	 */
	private static final Entry ANCHOR_PROBLEM_CONFLICTS = entry("anchor.problem.conflicts", "%s blocks are in the way at the destination:");
	private static final Entry ANCHOR_PROBLEM_PROTECTED = entry("anchor.problem.protected", "A claim or protection refused the move");
	private static final Entry ANCHOR_PROBLEM_NO_LANDING = entry("anchor.problem.no_landing", "Safe landing: no flush, open spot within %s blocks. Try another destination, or turn Safe landing off.");
	public static final Entry ANCHOR_SAFE_ON = entry("anchor.screen.safe_on", "Safe landing: On");
	public static final Entry ANCHOR_SAFE_OFF = entry("anchor.screen.safe_off", "Safe landing: Off");
	public static final Entry ANCHOR_SAFE_TIP = entry("anchor.screen.safe_tip", "On: lands flush with the ground in the open, as near the typed X/Z as it can (the typed Y is only a hint). Off: lands exactly at the typed spot.");
	/**
	 * Four slots: three position values, then a component such as ANCHOR_LANDING_ON_TARGET or
	 * ANCHOR_LANDING_OFFSET describing how the spot relates to the typed one.
	 */
	public static final Entry ANCHOR_LANDING = entry("anchor.screen.landing", "Landing at %s %s %s, %s");
	public static final Entry ANCHOR_LANDING_ON_TARGET = entry("anchor.screen.landing_on_target", "right on the typed spot");
	/**
	 * Distance first, then a direction passed by the caller, e.g. get(3, dir) renders "3 blocks "
	 * followed by that direction.
	 */
	public static final Entry ANCHOR_LANDING_OFFSET = entry("anchor.screen.landing_offset", "%s blocks %s");
	public static final Entry ANCHOR_LANDING_PENDING = entry("anchor.screen.landing_pending", "Safe landing: the spot is found when you press Start");
	/**
	 * Private and declared after the public landing entries, yet still mapped by anchorProblem()
	 * through NOT_LOADED.
	 */
	private static final Entry ANCHOR_PROBLEM_NOT_LOADED = entry("anchor.problem.not_loaded", "Loading the destination...");

	// Why a warm-up failed
	private static final Entry ANCHOR_FAIL_RAN_DRY = entry("anchor.fail.ran_dry", "Stopped: the tanks ran dry");
	private static final Entry ANCHOR_FAIL_BROKEN = entry("anchor.fail.broken", "Stopped: the machine was changed during the warm-up");
	private static final Entry ANCHOR_FAIL_CHECKS = entry("anchor.fail.checks", "Failed at 100%: see the problems above (the fluid was kept)");

	// JEI item descriptions
	public static final Entry JEI_GUN_INFO = entry("jei.gun_info", "Place the Portal Gun on a Depot or Belt under a Deployer. A Deployer holding a filled Portal Vial installs it. A Deployer with an empty hand removes the installed vial, keeping its fluid.");
	public static final Entry JEI_VIAL_INFO = entry("jei.vial_info", "Only a Spout can fill a Portal Vial, and only with one kind of portal fluid at a time. An Item Drain empties it. Install it into a Portal Gun with a Deployer.");

	/**
	 * Maps each problem to its private text. The switch has no default, so adding a constant to
	 * AnchorChecks.Problem makes this method fail to compile until a case is added. The conflicts
	 * argument is read only for CONFLICTS and ignored for every other case.
	 */
	public static MutableComponent anchorProblem(AnchorChecks.Problem problem, int conflicts) {
		return switch (problem) {
			case DISABLED -> ANCHOR_PROBLEM_DISABLED.get();
			case NO_DESTINATION -> ANCHOR_PROBLEM_NO_DESTINATION.get();
			case BAD_DIMENSION -> ANCHOR_PROBLEM_BAD_DIMENSION.get();
			case BLUE_CROSS_DIMENSION -> ANCHOR_PROBLEM_BLUE.get();
			case OVERLAP -> ANCHOR_PROBLEM_OVERLAP.get();
			case OUT_OF_WORLD -> ANCHOR_PROBLEM_OUT_OF_WORLD.get();
			case BARRIER_ORIGIN -> ANCHOR_PROBLEM_BARRIER_ORIGIN.get();
			case BARRIER_DESTINATION -> ANCHOR_PROBLEM_BARRIER_DEST.get();
			// Fills the count slot, e.g. conflicts 7 renders "7 blocks are in the way at the
			// destination:".
			case CONFLICTS -> ANCHOR_PROBLEM_CONFLICTS.get(conflicts);
			case PROTECTED -> ANCHOR_PROBLEM_PROTECTED.get();
			case NOT_LOADED -> ANCHOR_PROBLEM_NOT_LOADED.get();
			// The radius comes from AnchorLanding.searchRadius() at call time rather than from an
			// argument, so the message follows whatever that method returns when the text is
			// built.
			case NO_LANDING -> ANCHOR_PROBLEM_NO_LANDING.get(AnchorLanding.searchRadius());
		};
	}

	/**
	 * Maps each warm-up failure to its text; like the other mappers, the switch has no default and
	 * must list every constant.
	 */
	public static MutableComponent anchorFailure(AnchorControllerBlockEntity.Failure failure) {
		return switch (failure) {
			case RAN_DRY -> ANCHOR_FAIL_RAN_DRY.get();
			case BROKEN -> ANCHOR_FAIL_BROKEN.get();
			// NONE shares the CHECKS text, so a caller that passes NONE gets the failed-at-100%
			// message rather than a blank one.
			case CHECKS, NONE -> ANCHOR_FAIL_CHECKS.get();
		};
	}

	/**
	 * One case per phase with no default, so a new Phase constant needs a case and a new private
	 * Entry here; POPPING is shown as "Arriving".
	 */
	public static MutableComponent anchorPhase(AnchorControllerBlockEntity.Phase phase) {
		return switch (phase) {
			case IDLE -> ANCHOR_PHASE_IDLE.get();
			case FILLING -> ANCHOR_PHASE_FILLING.get();
			case WARMUP -> ANCHOR_PHASE_WARMUP.get();
			case SEALED -> ANCHOR_PHASE_SEALED.get();
			case TELEPORTING -> ANCHOR_PHASE_TELEPORTING.get();
			case COLLAPSING -> ANCHOR_PHASE_COLLAPSING.get();
			case POPPING -> ANCHOR_PHASE_POPPING.get();
		};
	}

	/**
	 * One case per issue with no default; each returns a new component from its private Entry,
	 * ready for the goggle tooltip or another caller to append.
	 */
	public static MutableComponent anchorIssue(AnchorStatus.Issue issue) {
		return switch (issue) {
			case NO_TANKS -> ANCHOR_ISSUE_NO_TANKS.get();
			case NO_NAV -> ANCHOR_ISSUE_NO_NAV.get();
			case MULTIPLE_NAV -> ANCHOR_ISSUE_MULTIPLE_NAV.get();
			case MIXED_FLUIDS -> ANCHOR_ISSUE_MIXED_FLUIDS.get();
		};
	}

}
