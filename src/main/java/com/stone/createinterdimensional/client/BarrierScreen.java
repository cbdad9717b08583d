/*
 * Settings panel for a Sub-Ether Barrier that keeps no copy of the barrier's settings: every label
 * and status line is read afresh from the client's block entity at pos. init lays out a radius
 * slider and three toggle buttons, and each control sends one action through send with a fresh
 * action id. tick closes the screen once the block entity is gone or the player moves too far
 * away, otherwise relabels the buttons from current state, so a change appears only after the
 * server's update reaches the block entity. render draws status text below the widgets.
 */
package com.stone.createinterdimensional.client;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.barrier.BarrierRegistry;
import com.stone.createinterdimensional.content.barrier.SubEtherBarrierBlockEntity;
import com.stone.createinterdimensional.content.gun.PlanText;
import com.stone.createinterdimensional.network.ActionIds;
import com.stone.createinterdimensional.network.BarrierSettingsPayload;
import com.stone.createinterdimensional.registry.ModLang;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Sub-Ether Barrier's settings panel. Every change is sent to the server as a
 * BarrierSettingsPayload action.
 */
public class BarrierScreen extends Screen {

    /**
     * Panel size in pixels; the panel is centred on screen in init, and the colours below are
     * ARGB.
     */
    private static final int W = 260;
    private static final int H = 176;
    private static final int PANEL = 0xF0120A1C;
    private static final int BORDER = 0xFFB45CFF;
    private static final int ACCENT = 0xFFD9A8FF;

    private final BlockPos pos;
    private int left;
    private int top;
    private RadiusSlider radiusSlider;
    private Button modeButton;
    private Button emergencyButton;
    private Button gatesButton;

    public BarrierScreen(BlockPos pos) {
        super(ModLang.BARRIER_TITLE.get());
        this.pos = pos;
    }

    /**
     * Looks the block entity up on each call and returns null when there is no client level or the
     * block at pos is no longer a barrier.
     */
    private SubEtherBarrierBlockEntity barrier() {
        return minecraft != null && minecraft.level != null
                && minecraft.level.getBlockEntity(pos) instanceof SubEtherBarrierBlockEntity be ? be : null;
    }

    /**
     * Every action carries the block position and a fresh id from ActionIds.next(); the button
     * actions pass 0 and only RADIUS uses the value.
     */
    private void send(BarrierSettingsPayload.Action action, int value) {
        PacketDistributor.sendToServer(
                new BarrierSettingsPayload(pos, action, value, ActionIds.next()));
    }

    @Override
    protected void init() {
        // Centres the panel, e.g. a 480-wide screen gives left = (480 - 260) / 2 = 110; init runs
        // again on resize, rebuilding the widgets.
        left = (width - W) / 2;
        top = (height - H) / 2;
        SubEtherBarrierBlockEntity be = barrier();
        // Falls back to the minimum radius when the block entity is missing, so the slider still
        // gets a starting value.
        int radius = be == null ? SubEtherBarrierBlockEntity.MIN_RADIUS : be.getRadius();
        // 240 wide starting 10 in leaves a 10 px margin on each side of the 260 px panel.
        int w = 240;
        int x = left + 10;

        radiusSlider = addRenderableWidget(new RadiusSlider(x, top + 24, w, 20, radius));
        // Buttons start with empty labels; updateWidgets fills them from the block entity.
        modeButton = addRenderableWidget(Debounce.button(Component.empty(), b -> send(BarrierSettingsPayload.Action.CYCLE_MODE, 0))
                .bounds(x, top + 48, w, 20).build());
        emergencyButton = addRenderableWidget(Debounce.button(Component.empty(), b -> send(BarrierSettingsPayload.Action.TOGGLE_EMERGENCY, 0))
                .bounds(x, top + 72, w, 20).build());
        gatesButton = addRenderableWidget(Debounce.button(Component.empty(), b -> send(BarrierSettingsPayload.Action.TOGGLE_GATES, 0))
                .bounds(x, top + 96, w, 20).tooltip(Tooltip.create(ModLang.BARRIER_ALLOW_GATES_TIP.get())).build());
        // Fills the button labels before the first frame is drawn.
        updateWidgets();
    }

    private static Component modeName(BarrierRegistry.Mode mode) {
        return switch (mode) {
            case IN -> ModLang.BARRIER_MODE_IN.get();
            case OUT -> ModLang.BARRIER_MODE_OUT.get();
            case BOTH -> ModLang.BARRIER_MODE_BOTH.get();
        };
    }

    private static Component onOff(boolean on) {
        return on ? ModLang.ON.get() : ModLang.OFF.get();
    }

    /**
     * Rewrites only the three button labels; the slider is left alone so an ongoing drag is not
     * reset by incoming state.
     */
    private void updateWidgets() {
        SubEtherBarrierBlockEntity be = barrier();
        if (be == null) return;
        modeButton.setMessage(ModLang.BARRIER_MODE.get(modeName(be.getMode())));
        emergencyButton.setMessage(ModLang.BARRIER_ALLOW_EMERGENCY.get(onOff(be.allowsEmergency())));
        gatesButton.setMessage(ModLang.BARRIER_ALLOW_GATES.get(onOff(be.allowsGates())));
    }

    @Override
    public void tick() {
        SubEtherBarrierBlockEntity be = barrier();
        // 64.0 is a squared distance, so the screen closes when the player is more than 8 blocks
        // from the block's centre.
        if (be == null || minecraft.player.distanceToSqr(pos.getCenter()) > 64.0) {
            onClose();
            return;
        }
        // Relabels every tick, so a toggle shows its new state once the server's change has
        // reached the client block entity.
        updateWidgets();
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the panel is open.
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        // The border fill is one pixel larger on each side and is drawn first, so the panel fill
        // covers all but a one-pixel frame.
        g.fill(left - 1, top - 1, left + W + 1, top + H + 1, BORDER);
        g.fill(left, top, left + W, top + H, PANEL);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Widgets and background are drawn first, so the title and status text end up on top.
        super.render(g, mouseX, mouseY, partialTick);
        SubEtherBarrierBlockEntity be = barrier();
        // Without a block entity only the widgets are drawn; tick closes the screen soon after.
        if (be == null) return;

        int x = left + 10;
        g.drawString(font, title, x, top + 8, ACCENT);

        List<Component> lines = new ArrayList<>();
        // An inactive barrier is shown as overstressed when it is, otherwise as stopped (an
        // overstressed one's speed reads zero too).
        if (be.isActive()) {
            lines.add(ModLang.BARRIER_ACTIVE.get(be.level()).withColor(0x5FD35F));
        } else if (be.isOverStressed()) {
            lines.add(ModLang.BARRIER_OFF_OVERSTRESSED.get().withColor(0xFF5555));
        } else {
            lines.add(ModLang.BARRIER_OFF_STOPPED.get().withColor(0xFF5555));
        }
        // Absolute value, so rotation in either direction reads as a positive RPM.
        lines.add(ModLang.BARRIER_RPM.get(PlanText.formatInt(Math.abs(be.getSpeed()))).withColor(0xC0C0C0));
        // Shows the total stress use together with the impact per RPM rounded to two decimals.
        lines.add(ModLang.BARRIER_STRESS.get(
                PlanText.formatInt(be.stressUse()),
                String.format("%.2f", be.impactPerRpm())).withColor(0xC0C0C0));
        lines.add(ModLang.BARRIER_LEVELS.get(
                ModConfigs.get(ModConfigs.BARRIER_LEVEL2_RPM),
                ModConfigs.get(ModConfigs.BARRIER_LEVEL3_RPM)).withColor(0x909090));
        lines.add(ModLang.BARRIER_TOOLTIP_LOADED.get().withColor(0x909090));

        // Text starts at top + 122, just below the gates button that ends at top + 116; each line
        // wraps at 240 px and every wrapped row advances 10 px.
        int y = top + 122;
        for (Component line : lines) {
            for (FormattedCharSequence wrapped : font.split(line, 240)) {
                g.drawString(font, wrapped, x, y, 0xFFFFFF);
                y += 10;
            }
        }
    }

    /** Radius slider: dragging only updates the label, the radius is sent on release or when moved with the keys. */
    private class RadiusSlider extends AbstractSliderButton {

        /**
         * Calls updateMessage so the label shows the starting radius before any interaction.
         */
        RadiusSlider(int x, int y, int width, int height, int radius) {
            super(x, y, width, height, Component.empty(), toSlider(radius));
            updateMessage();
        }

        // Maps radius 10..100 onto slider 0..1.
        private static double toSlider(int radius) {
            // Linear map, e.g. radius 10 gives 0.0, 55 gives 0.5 and 100 gives 1.0.
            return (radius - 10) / 90.0;
        }

        int radius() {
            // Inverse of toSlider rounded to whole blocks, e.g. value 0.3 gives 10 + 27 = 37; the
            // clamp holds the result in 10..100.
            return Mth.clamp((int) Math.round(10.0 + value * 90.0), 10, 100);
        }

        @Override
        protected void updateMessage() {
            // Runs whenever the slider value changes, so the label tracks the drag even though
            // nothing is sent.
            setMessage(ModLang.BARRIER_RADIUS.get(radius()));
        }

        @Override
        protected void applyValue() {
            // Deliberately silent while dragging; onRelease sends the chosen radius.
        }

        @Override
        public void onRelease(double mouseX, double mouseY) {
            super.onRelease(mouseX, mouseY);
            // Sends the radius on every release, even when the value did not change.
            send(BarrierSettingsPayload.Action.RADIUS, radius());
        }

        @Override
        public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
            // Comparing before and after means a key press that leaves the radius unchanged, such
            // as pushing past either end, sends nothing.
            int before = radius();
            boolean handled = super.keyPressed(keyCode, scanCode, modifiers);
            if (radius() != before) send(BarrierSettingsPayload.Action.RADIUS, radius());
            return handled;
        }
    }
}
