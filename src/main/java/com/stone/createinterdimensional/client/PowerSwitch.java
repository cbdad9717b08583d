/*
 * Draws a four-level power selector for a gun item and turns mouse input into a power choice. The
 * host screen calls setBounds before render, calls tick once per client tick, and forwards
 * left-button click, drag and release events. Clicking or dragging only moves the target level and
 * plays a click, which the fields from, start and target turn into an eased slide. The gun's
 * BARRIER_POWER component changes, and send is called, only on release, and the choice is capped
 * at Penetration.allowedMax. Each render records the box centres first and then uses them to place
 * the selector in the same pass.
 */
package com.stone.createinterdimensional.client;

import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.content.gun.JumpPlanner;
import com.stone.createinterdimensional.content.gun.Penetration;
import com.stone.createinterdimensional.content.gun.PlanText;
import com.stone.createinterdimensional.registry.ModDataComponents;
import com.stone.createinterdimensional.registry.ModLang;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The barrier-power switch: four level boxes, scaled up around the current
 * position, with a selector that slides between them. Click, or drag, to
 * switch; releasing past the allowed maximum selects the maximum.
 */
final class PowerSwitch {

	static final int HEIGHT = 52;
	private static final int LEVELS = 4;
	private static final int BOX = 24;
	private static final int ICON = 16;
	private static final int SELECTOR = 30;
	/** Wave frames stacked in every icon. */
	private static final int TEXTURE_FRAMES = 16;
	/**
	 * The box scale used once pos is a full level or more away; nearer boxes grow linearly up to
	 * full size at pos.
	 */
	private static final float SMALL = 0.66f;
	/** Ticks the plates take to slide across one level. */
	private static final float STEP_TICKS = 6f;

	private static final int YELLOW = 0xFFFF55;
	private static final int RED = 0xFF5555;
	private static final int GREY = 0xA0A0A0;

	private static final ResourceLocation BG = texture("bg");
	private static final ResourceLocation SLOT = texture("slot");
	private static final ResourceLocation SELECTOR_TEX = texture("selector");
	private static final ResourceLocation OFF = texture("power_off");
	/** Index 0 is unused (level 0 draws {@link #OFF}) but keeps the array
	 *  indexed by level. */
	private static final ResourceLocation[] LEVEL = {null, texture("power_level_1"),
			texture("power_level_2"), texture("power_level_3")};
	private static final ResourceLocation[] LOCKED = {null, texture("power_level_1_locked"),
			texture("power_level_2_locked"), texture("power_level_3_locked")};

	private static ResourceLocation texture(String name) {
		return CreateInterdimensional.asResource("textures/gui/power_switch/" + name + ".png");
	}

	private final Supplier<Player> player;
	private final Supplier<ItemStack> gun;
	private final IntConsumer send;
	/** Per-level box centres, recorded while painting and used to place the
	 *  selector. */
	private final float[] centers = new float[LEVELS];

	private int x;
	private int y;
	private int width;
	private int ticks;
	/**
	 * Where the slide began (a fractional level), when it began in now() ticks, and the level it
	 * is heading to.
	 */
	private float from;
	private float start;
	private int target;
	private boolean dragging;
	/**
	 * The zone under the cursor during a drag; it can exceed allowedMax until release clamps it.
	 */
	private int dragLevel;

	PowerSwitch(Supplier<Player> player, Supplier<ItemStack> gun, IntConsumer send) {
		this.player = player;
		this.gun = gun;
		this.send = send;
		// Starting at the current selection with from equal to target means the switch opens with
		// no slide.
		target = Penetration.selected(player.get(), gun.get());
		from = target;
	}

	void setBounds(int x, int y, int width) {
		this.x = x;
		this.y = y;
		this.width = width;
	}

	void tick() {
		ticks++;
		// While dragging, the selection is not followed, so the drag preview is not pulled back
		// every tick.
		if (!dragging)
			animateTo(Penetration.selected(player.get(), gun.get()));
	}

	/** The level whose plate should read as selected right now. */
	int previewLevel() {
		// Clamped the same way mouseReleased clamps, so the preview matches what release will
		// commit.
		return dragging ? Math.min(dragLevel, allowedMax()) : Penetration.selected(player.get(), gun.get());
	}

	private int allowedMax() {
		return Penetration.allowedMax(player.get(), gun.get());
	}

	private float now() {
		// Adding the partial tick makes the slide move smoothly between ticks.
		return ticks + Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
	}

	private float pos() {
		float steps = Math.abs(target - from);
		if (steps < 1e-3f)
			return target;
		// The slide time scales with distance: going from 0 to 3 takes 18 ticks.
		float a = Mth.clamp((now() - start) / (STEP_TICKS * steps), 0f, 1f);
		// This is smoothstep easing. Halfway through (a = 0.5) the factor is 0.5, so a 0 to 3
		// slide reads 1.5.
		return from + (target - from) * a * a * (3 - 2 * a);
	}

	private void animateTo(int level) {
		if (level == target)
			return;
		// Retargeting mid-slide restarts from the current eased position, so the selector never
		// jumps.
		from = pos();
		start = now();
		target = level;
	}

	/** Horizontal centre of the switch. */
	private int centerX() {
		return x + width / 2;
	}

	/** Vertical centre line of the level boxes. */
	private int centerY() {
		return y + 1 + 15;
	}

	/** Which level the cursor is over, in fixed box-width zones with no gap
	 *  between neighbours. */
	private int zone(double mouseX) {
		// With centerX 100 the strip starts at 52, so mouseX 80 gives floor(28 / 24) = 1. Points
		// outside the strip clamp to 0 or 3.
		return Mth.clamp(Mth.floor((mouseX - (centerX() - BOX * 2.0)) / BOX), 0, LEVELS - 1);
	}

	boolean isOverStrip(double mouseX, double mouseY) {
		// Half the strip width (48) plus a 3-pixel margin. The vertical limit is 15 either side of
		// centerY.
		return Math.abs(mouseX - centerX()) <= BOX * LEVELS / 2.0 + 3
				&& Math.abs(mouseY - centerY()) <= 15.0;
	}

	void render(GuiGraphics g, Font font, double mouseX, double mouseY) {
		drawPlate(g);

		float pos = pos();
		int allowed = allowedMax();
		// Falls back to the local tick count when no world is loaded.
		long time = Minecraft.getInstance().level != null ? Minecraft.getInstance().level.getGameTime() : ticks;
		// Advances one wave frame every 2 game ticks and cycles through 16 frames.
		int frame = (int) ((time / 2L) % TEXTURE_FRAMES);

		// Box scales vary with pos, so the total width is summed first and the row is centred on
		// centerX.
		float total = 0;
		for (int i = 0; i < LEVELS; i++)
			total += BOX * scale(i, pos);
		float bx = centerX() - total / 2f;
		int cy = centerY();
		for (int i = 0; i < LEVELS; i++) {
			float s = scale(i, pos);
			float w = BOX * s;
			centers[i] = bx + w / 2f;
			g.pose().pushPose();
			// Each box is centred vertically on cy at its own scale.
			g.pose().translate(bx, cy - w / 2f, 0);
			g.pose().scale(s, s, 1);
			g.blit(SLOT, 0, 0, 0, 0, BOX, BOX, BOX, BOX);
			int inset = (BOX - ICON) / 2;
			// Level 0 always shows OFF. Levels above allowed show the locked icon. Others pick one
			// frame from a vertical strip of 16 frames.
			if (i == 0)
				g.blit(OFF, inset, inset, 0, 0, ICON, ICON, ICON, ICON);
			else if (i > allowed)
				g.blit(LOCKED[i], inset, inset, 0, 0, ICON, ICON, ICON, ICON);
			else
				g.blit(LEVEL[i], inset, inset, 0, frame * ICON, ICON, ICON, ICON, ICON * TEXTURE_FRAMES);
			g.pose().popPose();
			bx += w;
		}

		// The selector slides between boxes instead of jumping.
		int a = Mth.clamp(Mth.floor(pos), 0, LEVELS - 1);
		// At pos 3, b equals a and the selector sits on the last centre.
		int b = Math.min(a + 1, LEVELS - 1);
		// For example, pos 1.25 puts the selector a quarter of the way from centre 1 to centre 2.
		float sx = Mth.lerp(pos - a, centers[a], centers[b]);
		g.pose().pushPose();
		g.pose().translate(sx - SELECTOR / 2f, cy - SELECTOR / 2f, 0);
		g.blit(SELECTOR_TEX, 0, 0, 0, 0, SELECTOR, SELECTOR, SELECTOR, SELECTOR);
		g.pose().popPose();

		// The label shows the drag level first, then the hovered zone, then the animation target.
		int shown = dragging ? dragLevel : isOverStrip(mouseX, mouseY) ? zone(mouseX) : target;
		boolean locked = shown > allowed;
		Component label = shown == 0 ? ModLang.POWER_OFF.get()
				: ModLang.POWER_LEVEL.get(shown, PlanText.multiplier(shown));
		int ty = y + 2 + SELECTOR + 2;
		g.drawString(font, label, x + 5, ty, locked ? RED : YELLOW);
		Component hint = locked ? ModLang.POWER_LOCKED.get() : ModLang.POWER_HINT.get();
		g.drawString(font, hint, x + 5, ty + 10, locked ? RED : GREY);
	}

	private static float scale(int i, float pos) {
		// At pos 1.5, box 1 scales to 0.66 + 0.34 × 0.5 = 0.83, while box 3 stays at 0.66.
		return SMALL + (1 - SMALL) * Math.max(0, 1 - Math.abs(i - pos));
	}

	/** Outlined, tiled background plate with a light top-left and dark bottom-right edge. */
	private void drawPlate(GuiGraphics g) {
		g.fill(x - 1, y - 1, x + width + 1, y + HEIGHT + 1, 0xFF000000);
		// Tiles the 32-pixel background and trims the last row and column to fit the plate.
		for (int ty = 0; ty < HEIGHT; ty += 32)
			for (int tx = 0; tx < width; tx += 32)
				g.blit(BG, x + tx, y + ty, 0, 0, Math.min(32, width - tx), Math.min(32, HEIGHT - ty), 32, 32);
		g.fill(x, y, x + width, y + 1, 0x80FFFFFF);
		g.fill(x, y + 1, x + 1, y + HEIGHT, 0x80FFFFFF);
		g.fill(x, y + HEIGHT - 1, x + width, y + HEIGHT, 0xA0000000);
		g.fill(x + width - 1, y, x + width, y + HEIGHT - 1, 0xA0000000);
	}

	List<Component> tooltip(double mouseX, double mouseY) {
		List<Component> lines = new ArrayList<>();
		// Returns no lines while dragging or when the cursor is off the strip.
		if (dragging || !isOverStrip(mouseX, mouseY))
			return lines;
		int level = zone(mouseX);
		lines.add(level == 0
				? ModLang.POWER_TIP_OFF.get()
				: ModLang.POWER_TIP_LEVEL.get(level, level, PlanText.multiplier(level)));
		if (level > allowedMax())
			lines.add(ModLang.POWER_TIP_LOCKED.get().withColor(RED));
		lines.add(ModLang.POWER_TIP_EVERY_SHOT.get().withColor(GREY));
		return lines;
	}

	boolean mouseClicked(double mouseX, double mouseY, int button) {
		if (button != 0 || !isOverStrip(mouseX, mouseY))
			return false;
		dragging = true;
		dragLevel = zone(mouseX);
		// A click starts a drag and immediately previews the clicked zone.
		step(dragLevel);
		return true;
	}

	boolean mouseDragged(double mouseX, int button) {
		if (!dragging || button != 0)
			return false;
		int level = zone(mouseX);
		// Acts only when the zone changes, so holding still over one box does not repeat the click
		// sound.
		if (level != dragLevel) {
			dragLevel = level;
			step(level);
		}
		return true;
	}

	boolean mouseReleased(int button) {
		if (!dragging || button != 0)
			return false;
		dragging = false;
		// Releasing past the ceiling selects the ceiling.
		int level = Math.min(dragLevel, allowedMax());
		animateTo(level);
		ItemStack gun = this.gun.get();
		// Writes only when the level differs from the stored setting. Level 0 is stored by
		// removing the component rather than setting 0.
		if (level != Penetration.setting(gun)) {
			if (level == 0)
				gun.remove(ModDataComponents.BARRIER_POWER);
			else
				gun.set(ModDataComponents.BARRIER_POWER, level);
			// A choice above the detected power drops the planner's latch.
			if (JumpPlanner.detected(gun) && level > JumpPlanner.detectedPower(gun))
				JumpPlanner.clearLatch(gun);
			// The local stack is updated first, then the chosen level is passed to send.
			send.accept(level);
		}
		// The release click plays even when nothing changed.
		Minecraft.getInstance().getSoundManager()
				.play(SimpleSoundInstance.forUI(SoundEvents.STONE_BUTTON_CLICK_OFF, 1.0F, 0.3F));
		return true;
	}

	private void step(int level) {
		// Clicking the level already targeted gives no sound or slide. Otherwise the pitch rises
		// with level, from 0.9 up to 1.2.
		if (level == target)
			return;
		animateTo(level);
		Minecraft.getInstance().getSoundManager().play(
				SimpleSoundInstance.forUI(SoundEvents.STONE_BUTTON_CLICK_ON, 0.9f + 0.1f * level, 0.5f));
	}
}
