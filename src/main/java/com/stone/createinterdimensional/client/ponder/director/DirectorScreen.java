/*
 * Builds the in-game editor for the scene held in DirectorClient.editing. It shows a top bar to
 * cycle, re-paste, preview, save or close scenes, then fields for the scene's header settings, a
 * scrollable step list and an inspector for the selected step. Every edit writes straight into the
 * shared SceneFile or its JSON step objects and sets DirectorClient.dirty. Changes to structure or
 * selection call rebuildWidgets, which reruns init so the widgets follow the new selection. render
 * then draws the list, each row's start time and all labels over the widgets.
 */
package com.stone.createinterdimensional.client.ponder.director;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.stone.createinterdimensional.client.ponder.SceneFile;
import com.stone.createinterdimensional.client.ponder.SceneFiles;
import com.stone.createinterdimensional.client.ponder.StepType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/** One screen for everything: a scene picker, a step list, and an inspector for the selected step. */
public class DirectorScreen extends Screen {
    /**
     * Pixel height of one step-list row; used for both drawing and click hit-testing.
     */
    private static final int ROW = 12;
    private static final int PAD = 6;
    private static final int LIST_W = 190;
    private static final int FIELD_H = 20;

    /**
     * Static so the pick survives reopening; reads go through modulo types.length so a stale value
     * never indexes out of range.
     */
    private static int addType; // the palette's current pick, persists across screens
    /**
     * The scene under edit is shared state owned by DirectorClient; null means no scene is chosen
     * yet.
     */
    private static SceneFile file() { return DirectorClient.editing; }
    private static void changed() { DirectorClient.dirty = true; }

    public DirectorScreen() {
        super(Component.literal("Ponder Director"));
    }

    @Override
    protected void init() {
        int x = PAD;
        int y = PAD;
        List<SceneFile> scenes = SceneFiles.all();
        SceneFile current = file();

        // --- top bar: scene picker, paste, preview, save, close ---
        String label = current == null ? "Pick a scene..." : current.id;
        addRenderableWidget(Button.builder(Component.literal("Scene: " + label), b -> {
            if (scenes.isEmpty()) return;
            // Cycles to the next scene and wraps: with 3 scenes and current at index 2, (2+1)%3
            // gives 0; an id missing from the list gives indexOf -1, which also lands on 0.
            int i = current == null ? 0 : (indexOf(scenes, current.id) + 1) % scenes.size();
            DirectorClient.load(scenes.get(i).id);
            rebuildWidgets();
        }).bounds(x, y, 170, FIELD_H).build());
        addRenderableWidget(Button.builder(Component.literal("Paste here"), b -> {
            if (current != null) {
                // Loads the current id again through the same path as picking, then rebuilds so
                // fields show the reloaded data.
                DirectorClient.load(current.id);
                rebuildWidgets();
            }
        }).bounds(x + 174, y, 70, FIELD_H).build());
        addRenderableWidget(Button.builder(Component.literal("Clear paste"),
                b -> minecraft.player.connection.sendCommand("cit ponder clear"))
                .bounds(x + 248, y, 70, FIELD_H).build());
        addRenderableWidget(Button.builder(Component.literal("Preview"),
                        b -> DirectorClient.preview()).bounds(width - PAD - 190, y, 60, FIELD_H).build());
        addRenderableWidget(Button.builder(Component.literal("Save"), b -> {
            DirectorClient.save();
            rebuildWidgets();
        }).bounds(width - PAD - 126, y, 60, FIELD_H).build());
        addRenderableWidget(Button.builder(Component.literal("Close"),
                b -> onClose()).bounds(width - PAD - 62, y, 60, FIELD_H).build());
        // Without a scene only the top bar exists, since everything below reads from current.
        if (current == null) return;
        y += 26;

        // --- header fields: title / structure id / plate / scale / Y / angle ---
        textField(x, y, 150, current.title, v -> current.title = v);
        textField(x + 154, y, 90, current.structure, v -> current.structure = v);
        // Plate size stays within 1 to 32 whatever the button presses.
        stepper(x + 250, y, "Plate", () -> current.plateSize,
                d -> current.plateSize = Mth.clamp(current.plateSize + (int) d, 1, 32), 1);
        // Scale is clamped to 0.2 to 2 and rounded to hundredths so repeated 0.05 steps don't
        // drift; 1.0 plus 0.05 gives exactly 1.05.
        stepper(x + 360, y, "Scale", () -> current.scale,
                d -> current.scale = Math.round(Mth.clamp(current.scale + (float) d, 0.2f, 2f) * 100f) / 100f, 0.05);
        // Y offset has no range limit, only rounding to hundredths.
        stepper(x + 470, y, "Y", () -> current.yOffset,
                d -> current.yOffset = Math.round((current.yOffset + (float) d) * 100f) / 100f, 0.25);
        // Java's % keeps the sign, so 345 plus 15 wraps to 0 but 0 minus 15 stays at -15.
        stepper(x + 580, y, "Angle", () -> current.angle,
                d -> current.angle = (current.angle + (float) d) % 360f, 15);

        // --- step list controls ---
        int listBottom = height - PAD - 48;
        // The list ends 48 pixels above the bottom, matching listRows; its buttons sit just below.
        int by = listBottom + 4;
        StepType[] types = StepType.values();
        addRenderableWidget(Button.builder(Component.literal(types[addType % types.length].label),
                b -> {
                    addType = (addType + 1) % types.length;
                    rebuildWidgets();
                }).bounds(x, by, 124, FIELD_H).build());
        addRenderableWidget(Button.builder(Component.literal("Add"), b -> {
            JsonObject step = types[addType % types.length].create();
            // A new step goes right after the selection, or at the end when nothing is selected;
            // with step 3 selected it lands at index 4 and becomes the selection.
            int at = DirectorClient.selected < 0 ? current.steps.size() : DirectorClient.selected + 1;
            current.steps.add(at, step);
            DirectorClient.selected = at;
            changed();
            rebuildWidgets();
        }).bounds(x + 128, by, 62, FIELD_H).build());
        by += ROW + 10;
        addRenderableWidget(Button.builder(Component.literal("Dup"), b -> {
            int s = DirectorClient.selected;
            if (s >= 0 && s < current.steps.size()) {
                // deepCopy keeps the duplicate from sharing nested arrays or objects with the
                // original.
                current.steps.add(s + 1, current.steps.get(s).deepCopy());
                DirectorClient.selected = s + 1;
                changed();
                rebuildWidgets();
            }
        }).bounds(x, by, 46, FIELD_H).build());
        addRenderableWidget(Button.builder(Component.literal("Del"), b -> {
            int s = DirectorClient.selected;
            if (s >= 0 && s < current.steps.size()) {
                current.steps.remove(s);
                // Selection stays on the same index, steps back when the last row was removed, and
                // becomes -1 when the list empties.
                DirectorClient.selected = Math.min(s, current.steps.size() - 1);
                changed();
                rebuildWidgets();
            }
        }).bounds(x + 48, by, 46, FIELD_H).build());
        addRenderableWidget(Button.builder(Component.literal("Up"), b -> move(-1))
                .bounds(x + 96, by, 46, FIELD_H).build());
        addRenderableWidget(Button.builder(Component.literal("Down"), b -> move(1))
                .bounds(x + 144, by, 46, FIELD_H).build());

        // --- inspector: widgets for the selected step's own fields ---
        int s = DirectorClient.selected;
        // The inspector is built only for a valid selection.
        if (s < 0 || s >= current.steps.size()) return;
        JsonObject step = current.steps.get(s);
        StepType type = StepType.of(step);
        int fx = LIST_W + PAD + 16; // inspector column
        int fy = listTop();
        // Editors start 90 pixels right of fx, where render draws each field's name.
        int fw = width - fx - PAD - 90; // value fields sized to leave room for their label
        for (StepType.Field f : type.fields) {
            editor(step, f, fx + 90, fy, fw);
            fy += FIELD_H + 4;
        }
    }

    private static int indexOf(List<SceneFile> list, String id) {
        for (int i = 0; i < list.size(); i++) if (list.get(i).id.equals(id)) return i;
        return -1;
    }

    /**
     * Moves the selected step by removing and reinserting it; a move past either end, such as
     * index 0 with by -1, does nothing.
     */
    private void move(int by) {
        SceneFile f = file();
        int s = DirectorClient.selected;
        if (f == null || s < 0 || s + by < 0 || s + by >= f.steps.size()) return;
        JsonObject step = f.steps.remove(s);
        f.steps.add(s + by, step);
        DirectorClient.selected = s + by;
        changed();
        rebuildWidgets();
    }

    /** A labelled number field: [-] [value] [+]. */
    private void stepper(int x, int y, String name, Supplier<Number> get,
            DoubleConsumer add, double step) {
        // Each press applies the signed step through the caller's lambda, which does any clamping,
        // then marks the scene dirty.
        addRenderableWidget(Button.builder(Component.literal("-"),
                b -> { add.accept(-step); changed(); }).bounds(x, y, 16, FIELD_H - 2).build());
        addRenderableWidget(Button.builder(Component.literal("+"),
                b -> { add.accept(step); changed(); }).bounds(x + 88, y, 16, FIELD_H - 2).build());
        // value + label drawn in render via a small row record
        stepperLabels.add(new Label(x + 18, y + 5, name, get));
    }

    private record Label(int x, int y, String name, Supplier<Number> value) {}
    /**
     * Filled during init; the value text is drawn each frame so it reflects presses without
     * rebuilding.
     */
    private final List<Label> stepperLabels = new ArrayList<>();

    @Override
    protected void rebuildWidgets() {
        // Cleared before super reruns init, or every rebuild would add a duplicate set of labels.
        stepperLabels.clear();
        super.rebuildWidgets();
    }

    private void textField(int x, int y, int w, String value, Consumer<String> set) {
        EditBox box = new EditBox(font, x, y, w, FIELD_H - 2, Component.empty());
        box.setMaxLength(256);
        // The value is set before the responder is attached, so filling the box does not mark the
        // scene dirty.
        box.setValue(value);
        box.setResponder(v -> {
            set.accept(v);
            changed();
        });
        addRenderableWidget(box);
    }

    /** One editor per field: typed widgets for the common kinds, a button cycling discrete options. */
    private void editor(JsonObject step, StepType.Field f, int x, int y, int w) {
        // Discrete kinds become a button that cycles through the field's options.
        switch (f.kind()) {
            case BOOL, CHOICE, DIR, COLOR -> addRenderableWidget(Button.builder(
                            Component.literal(str(step, f)), b -> {
                                // A stored value not among the options gives index -1, so the next
                                // press picks the first option.
                                int i = f.options().indexOf(str(step, f));
                                String next = f.options().get((i + 1) % f.options().size());
                                // BOOL options are stored as JSON booleans, other choices as
                                // strings.
                                step.add(f.name(), f.kind() == StepType.Kind.BOOL
                                        ? new JsonPrimitive(Boolean.parseBoolean(next))
                                        : new JsonPrimitive(next));
                                changed();
                                // The button's own label is updated in place rather than
                                // rebuilding the screen.
                                b.setMessage(Component.literal(next));
                            })
                    .bounds(x, y, Math.min(w, 140), FIELD_H).build());
            case POS, VEC -> {
                // Width is capped at 160 and leaves 50 pixels for the 44-wide Pick button and its
                // gap.
                EditBox box = new EditBox(font, x, y + 1, Math.min(w - 50, 160), FIELD_H - 2, Component.empty());
                box.setValue(vecText(step, f.name()));
                box.setResponder(v -> {
                    // Only a complete, valid vector is written; text like "1, 2" or "1, x, 3"
                    // leaves the stored value unchanged.
                    JsonArray a = parseVec(v, f.kind() == StepType.Kind.POS);
                    if (a != null) {
                        step.add(f.name(), a);
                        changed();
                    }
                });
                addRenderableWidget(box);
                addRenderableWidget(Button.builder(Component.literal("Pick"), b -> {
                                    // Records which step and field to fill and its kind in
                                    // DirectorClient.picking, then closes the screen.
                                    DirectorClient.picking = new DirectorClient.Pick(DirectorClient.selected,
                                            f.name(), f.kind());
                                    onClose();
                                })
                        .bounds(x + Math.min(w - 50, 160) + 4, y, 44, FIELD_H).build());
            }
            default -> {
                // Free text kinds get the full width; numeric kinds get a narrow 80-pixel box.
                EditBox box = new EditBox(font, x, y + 1, f.kind() == StepType.Kind.TEXT
                        || f.kind() == StepType.Kind.STRING ? w : 80, FIELD_H - 2, Component.empty());
                box.setMaxLength(512);
                box.setValue(str(step, f));
                box.setResponder(v -> {
                    try {
                        switch (f.kind()) {
                            // INT and NUMBER are stored as JSON numbers; unparsable input skips
                            // both the write and the dirty flag.
                            case INT -> step.addProperty(f.name(), Integer.parseInt(v.trim()));
                            case NUMBER -> step.addProperty(f.name(), Double.parseDouble(v.trim()));
                            default -> step.addProperty(f.name(), v);
                        }
                        changed();
                    } catch (NumberFormatException ignored) {
                        // half-typed number; wait for the next keystroke
                    }
                });
                addRenderableWidget(box);
            }
        }
    }

    /**
     * A missing or JSON null value shows the field's default; primitives show their string, and
     * arrays or objects show JSON text.
     */
    private static String str(JsonObject step, StepType.Field f) {
        JsonElement e = step.get(f.name());
        return e == null || e.isJsonNull() ? f.def() : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String vecText(JsonObject step, String name) {
        JsonElement e = step.get(name);
        // A missing or non-array value shows as a zero vector.
        if (e == null || !e.isJsonArray()) return "0, 0, 0";
        JsonArray a = e.getAsJsonArray();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.size(); i++) sb.append(i == 0 ? "" : ", ").append(a.get(i).getAsString());
        return sb.toString();
    }

    private static JsonArray parseVec(String text, boolean ints) {
        // Needs exactly three comma-separated parts; any bad part returns null, so a partial array
        // is never written.
        String[] parts = text.split(",");
        if (parts.length != 3) return null;
        JsonArray a = new JsonArray();
        try {
            for (String p : parts) {
                if (ints) a.add(Integer.parseInt(p.trim()));
                else a.add(Double.parseDouble(p.trim()));
            }
            return a;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private int listTop() {
        // Fixed top of the list, below the header row and the scene title drawn at y 54.
        return 66;
    }

    private int listRows() {
        // Rows that fit between listTop and the list bottom, at least 1; a height of 300 gives
        // (300-6-48-66)/12 = 15.
        return Math.max(1, (height - PAD - 48 - listTop()) / ROW);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        SceneFile f = file();
        // Hit-tests the list rectangle; a click at y 90 with the list top at 66 hits row 24/12 =
        // 2, plus the scroll offset.
        if (f != null && mouseX >= PAD && mouseX < LIST_W + PAD
                && mouseY >= listTop() && mouseY < listTop() + listRows() * ROW) {
            int i = listScroll + (int) ((mouseY - listTop()) / ROW);
            // Clicks below the last step fall through to the normal widget handling.
            if (i < f.steps.size()) {
                DirectorClient.selected = i;
                rebuildWidgets();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private int listScroll;

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        SceneFile f = file();
        if (f != null && mouseX < LIST_W + PAD) {
            // Moves three rows per notch, with wheel-up scrolling toward the top, and clamps so
            // the last page stays full.
            listScroll = Mth.clamp(listScroll - (int) Math.signum(scrollY) * 3, 0,
                    Math.max(0, f.steps.size() - listRows()));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Widgets draw first, so the labels and list below appear on top of them.
        super.render(g, mouseX, mouseY, partialTick);
        SceneFile f = file();
        if (f == null) {
            g.drawString(font, "Pick a scene: its structure is pasted where you're looking.", PAD, 36,
                    0xC0C0C0);
            return;
        }
        for (Label l : stepperLabels)
            g.drawString(font, l.name() + " " + fmt(l.value().get()), l.x(), l.y(), 0xFFFFFF);

        // the step list, with each row's summary and start time
        g.drawString(font, (DirectorClient.dirty ? "* " : "") + f.id + "  (" + f.steps.size() + " steps)",
                PAD, 54, 0xE6C88A);
        int top = listTop();
        int rows = listRows();
        g.fill(PAD - 1, top - 1, LIST_W + PAD + 1, top + rows * ROW + 1, 0xFF404040);
        g.fill(PAD, top, LIST_W + PAD, top + rows * ROW, 0xE0101010);
        // Clamped again every frame because steps may be deleted or the window resized after the
        // last scroll.
        listScroll = Mth.clamp(listScroll, 0, Math.max(0, f.steps.size() - rows));
        // Running tick total of earlier steps; it adds up across all steps, including rows
        // scrolled out of view, so each shown start time stays correct.
        int time = 0;
        for (int i = 0; i < f.steps.size(); i++) {
            JsonObject step = f.steps.get(i);
            StepType type = StepType.of(step);
            int row = i - listScroll;
            if (row >= 0 && row < rows) {
                int ry = top + row * ROW;
                if (i == DirectorClient.selected) g.fill(PAD, ry, LIST_W + PAD, ry + ROW, 0x80B8904A);
                String summary = summary(step, type);
                // Summary text is cut to leave room for the time column on the right.
                g.drawString(font, font.plainSubstrByWidth((i + 1) + " " + summary, LIST_W - 36),
                        PAD + 2, ry + 2, type == StepType.TEXT ? 0xFFFFFF : 0xB0B0B0);
                // Ticks become whole seconds at 20 ticks per second, so 30 ticks shows as 1s.
                String t = (time / 20) + "s";
                g.drawString(font, t, LIST_W + PAD - 2 - font.width(t), ry + 2, 0x707070);
            }
            time += duration(step, type);
        }

        // inspector labels
        int s = DirectorClient.selected;
        if (s >= 0 && s < f.steps.size()) {
            StepType type = StepType.of(f.steps.get(s));
            int fx = LIST_W + PAD + 16;
            int fy = listTop();
            g.drawString(font, type.label, fx, fy - 12, 0xE6C88A);
            for (StepType.Field field : type.fields) {
                // Labels step down by the same FIELD_H + 4 as the editors in init, so each lines
                // up with its widget.
                g.drawString(font, field.name(), fx, fy + 6, 0xC0C0C0);
                fy += FIELD_H + 4;
            }
        }
    }

    private static String fmt(Number n) {
        // Integers print as is; other numbers print with two decimals.
        return n instanceof Integer ? n.toString() : String.format("%.2f", n.doubleValue());
    }

    /** Ticks one step takes on the timeline, so the row times add up to when the next thing happens. */
    private static int duration(JsonObject step, StepType type) {
        return switch (type) {
            case IDLE -> step.has("ticks") ? step.get("ticks").getAsInt() : 0;
            case ROTATE -> step.has("wait") ? step.get("wait").getAsInt() : 0;
            case ENTITY_MOVE -> step.has("ticks") ? step.get("ticks").getAsInt() : 0;
            // A slice always counts as a fixed 24 ticks; unlisted types add no time.
            case SLICE -> 24;
            default -> 0;
        };
    }

    private static String summary(JsonObject step, StepType type) {
        return switch (type) {
            case IDLE -> "Wait " + (step.has("ticks") ? step.get("ticks").getAsInt() : 0);
            case ROTATE -> "Rotate " + (step.has("angle") ? step.get("angle").getAsString() : "");
            case TEXT -> "\"" + (step.has("text") ? step.get("text").getAsString() : "") + "\"";
            case GATE_PHASE -> "Gate: " + (step.has("phase") ? step.get("phase").getAsString() : "");
            // Types without a custom summary show only their label.
            default -> type.label;
        };
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind the editor.
        return false;
    }

}
