/*
 * Shows a static mock-up of the Public settings panel as a fading Ponder overlay. show() adds the
 * element to the scene and makes it visible, applyFade() passes the fade on, and hide() only makes
 * it invisible. The constructor's values are fixed for the element's life. The highlight string
 * picks which control gets a green outline: "public" for the toggle button, "name" for the name
 * box, "blacklist" for the list area. Any other value outlines nothing, and it must not be null
 * because equals is called on it.
 */
package com.stone.createinterdimensional.client.ponder;

import com.stone.createinterdimensional.registry.ModLang;

import java.util.List;

import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.element.AnimatedOverlayElementBase;
import net.createmod.ponder.foundation.instruction.FadeInOutInstruction;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Draws a mock-up of the gate settings' Public panel into the Ponder overlay,
 * anchored to the bottom-right corner of the screen.
 */
public final class PublicTabInstruction extends FadeInOutInstruction {

    /**
     * Logical panel size before scaling; at 0.55 it covers 181.5 by 104.5 screen units.
     */
    private static final int W = 330;
    private static final int H = 190;
    private static final float SCALE = 0.55f;

    /**
     * ARGB colours; withAlpha multiplies each one's own alpha by the fade.
     */
    private static final int PANEL = 0xE0303030;
    private static final int BORDER = 0xFFB8904A;
    private static final int ACCENT = 0xFFB8904A;
    private static final int LABEL = 0xFFA0A0A0;
    private static final int BUTTON = 0xFF6B6B6B;
    private static final int BUTTON_EDGE = 0xFF2B2B2B;
    private static final int BOX = 0xFF000000;
    private static final int BOX_EDGE = 0xFFA0A0A0;

    private static final int HIGHLIGHT = 0xFF5FD35F;

    private final Element element;

    public PublicTabInstruction(int duration, boolean on, String name, List<String> blacklist, String highlight) {
        super(duration);
        this.element = new Element(on, name, blacklist, highlight);
    }

    @Override
    protected void show(PonderScene scene) {
        scene.addElement(element);
        element.setVisible(true);
    }

    @Override
    protected void hide(PonderScene scene) {
        element.setVisible(false);
    }

    @Override
    protected void applyFade(PonderScene scene, float fade) {
        element.setFade(fade);
    }

    private static final class Element extends AnimatedOverlayElementBase {

        private final boolean on;
        private final String name;
        private final List<String> blacklist;
        private final String highlight;

        Element(boolean on, String name, List<String> blacklist, String highlight) {
            this.on = on;
            this.name = name;
            this.blacklist = blacklist;
            this.highlight = highlight;
        }

        @Override
        public void render(PonderScene scene, PonderUI screen, GuiGraphics g,
                           float pt, float fade) {
            // Below 5% fade the panel is skipped entirely.
            if (fade < 0.05f) return;
            Font font = Minecraft.getInstance().font;
            // Fade mapped to 0..255, e.g. 0.5 gives 128.
            int a = Math.round(fade * 255);

            var pose = g.pose();
            pose.pushPose();
            // Bottom-right corner, scaled down, drawn above the scene.
            int screenW = screen.width;
            int screenH = screen.height;
            int margin = 24;
            // On a 480×270 screen the panel's top-left lands at 480 - 181.5 - 24 = 274.5 and 270 -
            // 104.5 - 48 = 117.5.
            pose.translate(screenW - W * SCALE - margin, screenH - H * SCALE - 48, 400);
            pose.scale(SCALE, SCALE, 1);

            // The border is filled one unit larger on every side, then the panel covers its
            // interior, leaving a one-unit frame.
            g.fill(-1, -1, W + 1, H + 1, withAlpha(BORDER, a));
            g.fill(0, 0, W, H, withAlpha(PANEL, a));

            int x = 10;
            int y = 8;
            g.drawString(font, ModLang.GATE_TAB_PUBLIC.get(), x, y, withAlpha(ACCENT, a));
            y += 14;
            g.drawString(font, ModLang.GATE_OWNER.get("Steve"), x, y, withAlpha(LABEL, a));
            y += 12;

            button(g, font, x, y, 150, 20, on ? ModLang.GATE_PUBLIC_ON.get() : ModLang.GATE_PUBLIC_OFF.get(), a,
                    highlight.equals("public"));
            y += 26;

            g.drawString(font, ModLang.GATE_NAME.get(), x, y, withAlpha(LABEL, a));
            y += 10;
            box(g, font, x, y, 150, 18, name, a, highlight.equals("name"));
            button(g, font, x + 154, y - 1, 44, 20, ModLang.GATE_SET.get(), a, false);
            y += 15;

            g.drawString(font, ModLang.GATE_BLACKLIST.get(), x, y, withAlpha(LABEL, a));
            y += 11;
            // The outline spans all five list rows (5 × 12 + 4 = 64 units tall), whether or not
            // they hold entries.
            if (highlight.equals("blacklist")) outline(g, x - 2, y - 2, 256, 5 * 12 + 4, a);
            // Only the first five blacklist entries are drawn; a shorter list leaves blank rows.
            for (int i = 0; i < 5; i++) {
                if (i < blacklist.size()) {
                    g.drawString(font, blacklist.get(i), x + 4, y + i * 12 + 2, withAlpha(0xFFFFFFFF, a));
                }
            }
            y += 5 * 12 + 4;
            box(g, font, x, y, 150, 18, "", a, false);
            button(g, font, x + 154, y - 1, 44, 20, ModLang.SETTINGS_ADD.get(), a, false);
            button(g, font, x + 202, y - 1, 50, 20, ModLang.SETTINGS_REMOVE.get(), a, false);

            pose.popPose();
        }

        private static void button(GuiGraphics g, Font font, int x, int y, int w, int h,
                                   Component label, int a, boolean lit) {
            g.fill(x, y, x + w, y + h, withAlpha(BUTTON_EDGE, a));
            g.fill(x + 1, y + 1, x + w - 1, y + h - 1, withAlpha(BUTTON, a));
            // For a 20-tall button, (20 - 8) / 2 = 6 puts the label's top 6 units below the
            // button's top.
            g.drawCenteredString(font, label, x + w / 2, y + (h - 8) / 2, withAlpha(0xFFFFFFFF, a));
            // The outline sits two units outside the control on each side.
            if (lit) outline(g, x - 2, y - 2, w + 4, h + 4, a);
        }

        private static void box(GuiGraphics g, Font font, int x, int y, int w, int h,
                                String text, int a, boolean lit) {
            g.fill(x, y, x + w, y + h, withAlpha(BOX_EDGE, a));
            g.fill(x + 1, y + 1, x + w - 1, y + h - 1, withAlpha(BOX, a));
            g.drawString(font, text, x + 4, y + (h - 8) / 2, withAlpha(0xFFE0E0E0, a));
            if (lit) outline(g, x - 2, y - 2, w + 4, h + 4, a);
        }

        private static void outline(GuiGraphics g, int x, int y, int w, int h, int a) {
            int c = withAlpha(HIGHLIGHT, a);
            // Four one-unit strips: top, bottom, left, right.
            g.fill(x, y, x + w, y + 1, c);
            g.fill(x, y + h - 1, x + w, y + h, c);
            g.fill(x, y, x + 1, y + h, c);
            g.fill(x + w - 1, y, x + w, y + h, c);
        }

        private static int withAlpha(int argb, int alpha) {
            // Scales the colour's own alpha rather than replacing it, e.g. 0xE0 (224) at alpha 128
            // gives 224 × 128 / 255 = 112 with integer division.
            int a = (argb >>> 24) * alpha / 255;
            return (a << 24) | (argb & 0x00FFFFFF);
        }
    }
}
