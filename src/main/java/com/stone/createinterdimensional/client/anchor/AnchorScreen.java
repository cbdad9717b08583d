/*
 * Client-side settings screen for the anchor controller block at one position. It looks up the
 * block entity in the client level on every use, shows its state, and turns button presses, slider
 * moves and form edits into AnchorSettingsPayload messages sent to the server. The coordinate
 * boxes, dimension and slider radius are local and reach the server only through Set, a slider
 * release or key, Return and the other buttons. The controller's own values come back through the
 * block entity and are re-read each tick by updateWidgets. tick closes the screen once the
 * controller is gone or the player has moved away, and render draws a scrollable bookmark/history
 * list and the readout built by info.
 */
package com.stone.createinterdimensional.client.anchor;

import com.stone.createinterdimensional.client.Debounce;
import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.anchor.AnchorChecks;
import com.stone.createinterdimensional.content.anchor.AnchorControllerBlockEntity;
import com.stone.createinterdimensional.content.anchor.AnchorCost;
import com.stone.createinterdimensional.content.anchor.AnchorFoot;
import com.stone.createinterdimensional.content.anchor.AnchorHistory;
import com.stone.createinterdimensional.content.anchor.AnchorStatus;
import com.stone.createinterdimensional.content.gun.Bookmark;
import com.stone.createinterdimensional.content.gun.Destination;
import com.stone.createinterdimensional.content.gun.DimensionNames;
import com.stone.createinterdimensional.content.gun.PlanText;
import com.stone.createinterdimensional.network.ActionIds;
import com.stone.createinterdimensional.network.AnchorSettingsPayload;
import com.stone.createinterdimensional.registry.ModDataComponents;
import com.stone.createinterdimensional.registry.ModLang;
import com.stone.createinterdimensional.registry.ModTags;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Settings screen for an anchor controller: destination, radius, mode,
 * safe landing, start/stop and return, with a bookmark/history list on the
 * right and a live status readout at the bottom.
 */
public class AnchorScreen extends Screen {

    /**
     * W and H are the panel size in pixels, and PANEL and BORDER are ARGB fills. The text colours
     * below carry no alpha byte and are passed to drawString as they are.
     */
    private static final int W = 340, H = 308, PANEL = 0xF0161616;
    private static final int BORDER = 0xFFB8904A, ACCENT = 0xFFE6C88A;
    /**
     * The list area is ROW_H * ROWS = 110 pixels tall, starting LIST_TOP pixels below the panel
     * top. Clicks, hover and scrolling all use this same box.
     */
    private static final int ROW_H = 11, ROWS = 10, LIST_TOP = 38;
    private static final int GREEN = 0x55FF55, YELLOW = 0xFFD84A, RED = 0xFF5555, GREY = 0xC0C0C0, DARK = 0x909090;

    /**
     * Only the position is kept; be() looks the controller up again each time, so the screen never
     * holds a stale block entity.
     */
    private final BlockPos pos;
    private int left, top;

    private RadiusSlider radiusSlider;
    private EditBox xBox, yBox, zBox;
    private Button dimensionButton, useCurrentButton, setButton, clearButton;
    private Button mode1Button, mode2Button, safeButton, startButton;
    /**
     * The form's chosen dimension, which can differ from the controller's saved one until Set is
     * pressed.
     */
    private ResourceKey<Level> dimension;
    /**
     * Index of the first visible row, kept between 0 and the row count minus ROWS by
     * mouseScrolled.
     */
    private int scroll;

    /**
     * Static, so the chosen tab outlives this screen instance and is still selected when an anchor
     * screen is opened again.
     */
    private static boolean historyTab; // bookmarks first, history a tab away

    private Button bookmarksTabButton, historyTabButton, returnButton;

    public AnchorScreen(BlockPos pos) {
        super(ModLang.ANCHOR_SCREEN_TITLE.get());
        this.pos = pos;
    }

    @Nullable
    private AnchorControllerBlockEntity be() {
        // Returns null when there is no level yet or the block at pos is no longer a controller,
        // so every caller has to handle null.
        return minecraft != null && minecraft.level != null
                && minecraft.level.getBlockEntity(pos) instanceof AnchorControllerBlockEntity c ? c : null;
    }

    private void send(AnchorSettingsPayload.Action action, int number, @Nullable Destination dest) {
        // number carries the action's integer: the radius for RADIUS, 1 for MODE, 0 or 1 for
        // SAFE_LANDING, and 0 for the others.
        PacketDistributor.sendToServer(new AnchorSettingsPayload(pos, action, number, Optional.ofNullable(dest), ActionIds.next()));
    }

    @Override
    protected void init() {
        left = (width - W) / 2;
        top = (height - H) / 2;
        AnchorControllerBlockEntity c = be();

        // xBox is only null before the first init, so a later init, such as after a resize, keeps
        // what was typed instead of reloading it from the controller.
        boolean first = xBox == null;
        String seedX = first ? "" : xBox.getValue();
        String seedY = first ? "" : yBox.getValue();
        String seedZ = first ? "" : zBox.getValue();
        if (first) {
            GlobalPos dest = c == null ? null : c.destination();
            // With no saved destination the form starts in the player's current dimension with
            // empty boxes.
            dimension = dest != null ? dest.dimension() : minecraft.player.level().dimension();
            if (dest != null) {
                seedX = String.valueOf(dest.pos().getX());
                seedY = String.valueOf(dest.pos().getY());
                seedZ = String.valueOf(dest.pos().getZ());
            }
        }

        int col = left + 10;

        // A re-init keeps the slider's unsent radius; otherwise it uses the controller's radius,
        // or the default when the controller is missing.
        int radius = radiusSlider != null ? radiusSlider.radius()
                : c == null ? AnchorControllerBlockEntity.DEFAULT_RADIUS : c.radius();
        radiusSlider = addRenderableWidget(new RadiusSlider(col, top + 20, 160, 20, radius));

        xBox = coordBox(col, top + 46, seedX, "X");
        yBox = coordBox(col + 56, top + 46, seedY, "Y");
        zBox = coordBox(col + 112, top + 46, seedZ, "Z");

        // Created with an empty label; updateWidgets writes the dimension name right after.
        dimensionButton = addRenderableWidget(Debounce.button(Component.empty(), b -> cycleDimension())
                .bounds(col, top + 68, 104, 20).build());
        useCurrentButton = addRenderableWidget(Debounce.button(ModLang.ANCHOR_SCREEN_HERE.get(), b -> {
            var p = minecraft.player;
            // Fills the form with the player's block position and dimension only; nothing reaches
            // the server until Set is pressed.
            fill(new Destination(p.blockPosition(), p.level().dimension()));
        }).bounds(col + 108, top + 68, 52, 20).tooltip(Tooltip.create(ModLang.SCREEN_USE_CURRENT.get())).build());

        setButton = addRenderableWidget(Debounce.button(ModLang.ANCHOR_SCREEN_SET.get(), b -> {
            // edited() is null for partial or out-of-bounds input, and updateWidgets also disables
            // the button in that case.
            Destination d = edited();
            if (d != null) send(AnchorSettingsPayload.Action.DESTINATION, 0, d);
        }).bounds(col, top + 92, 78, 20).build());
        clearButton = addRenderableWidget(Debounce.button(ModLang.ANCHOR_SCREEN_CLEAR.get(),
                b -> send(AnchorSettingsPayload.Action.CLEAR_DESTINATION, 0, null))
                .bounds(col + 82, top + 92, 78, 20).build());

        mode1Button = addRenderableWidget(Debounce.button(ModLang.ANCHOR_MODE_1.get(),
                b -> send(AnchorSettingsPayload.Action.MODE, 1, null))
                .bounds(col, top + 116, 78, 20).tooltip(Tooltip.create(ModLang.ANCHOR_MODE_1_TIP.get())).build());
        // Its handler does nothing; the button only shows the mode's name and tooltip.
        mode2Button = addRenderableWidget(Debounce.button(ModLang.ANCHOR_MODE_2.get(), b -> {})
                .bounds(col + 82, top + 116, 78, 20).tooltip(Tooltip.create(ModLang.ANCHOR_MODE_2_TIP.get())).build());
        mode2Button.active = false; // mode 2 is shown but not selectable

        safeButton = addRenderableWidget(Debounce.button(Component.empty(),
                b -> { var a = be(); if (a != null) send(AnchorSettingsPayload.Action.SAFE_LANDING, a.safeLanding() ? 0 : 1, null); })
                .bounds(col, top + 140, 160, 20).tooltip(Tooltip.create(ModLang.ANCHOR_SAFE_TIP.get())).build());

        startButton = addRenderableWidget(Debounce.button(Component.empty(), b -> {
            var a = be();
            // START is sent only when the anchor is neither armed nor locked, and STOP otherwise.
            // This matches the running test that picks the label in updateWidgets.
            if (a != null) send(!a.isArmed() && !a.settingsLocked()
                    ? AnchorSettingsPayload.Action.START : AnchorSettingsPayload.Action.STOP, 0, null);
        }).bounds(col, top + 164, 78, 20).build());
        // Return: asks the server to go back to the last jump's origin and
        // fills the form with that origin and radius.
        returnButton = addRenderableWidget(Debounce.button(ModLang.ANCHOR_RETURN.get(), b -> {
            var captured = be();
            // History entry 0 is taken as the last jump. The message is sent first, then the form
            // is filled locally.
            if (captured == null || captured.history().isEmpty()) return;
            var h = captured.history().get(0);
            send(AnchorSettingsPayload.Action.RETURN, 0, null);
            fill(new Destination(h.origin(), h.originDim()));
            // setRadius only moves the slider and its label; no RADIUS message is sent from here.
            radiusSlider.setRadius(h.radius());
        }).bounds(col + 82, top + 164, 78, 20).tooltip(Tooltip.create(ModLang.ANCHOR_RETURN_TIP.get())).build());

        int listCol = left + 182;
        bookmarksTabButton = addRenderableWidget(Debounce.button(ModLang.ANCHOR_SCREEN_BOOKMARKS.get(),
                b -> { historyTab = false; scroll = 0; updateWidgets(); })
                .bounds(listCol - 2, top + 16, 74, 16).build());
        historyTabButton = addRenderableWidget(Debounce.button(ModLang.ANCHOR_SCREEN_HISTORY.get(),
                b -> { historyTab = true; scroll = 0; updateWidgets(); })
                .bounds(listCol + 74, top + 16, 74, 16).build());

        // Sets active states and labels immediately, so the first frame shows correct buttons
        // before any tick runs.
        updateWidgets();
    }

    private EditBox coordBox(int x, int y, String value, String hint) {
        EditBox box = new EditBox(font, x, y, 48, 18, Component.literal(hint));
        // Nine characters allow values such as -99999999 or 999999999, which still fit in an int
        // for parse.
        box.setMaxLength(9);
        // An empty box and a lone "-" pass the filter so a number can be typed from scratch. parse
        // returns null for both, which keeps Set disabled.
        box.setFilter(s -> s.isEmpty() || s.equals("-") || s.matches("-?\\d+"));
        box.setHint(Component.literal(hint).withStyle(ChatFormatting.DARK_GRAY));
        box.setValue(value);
        return addRenderableWidget(box);
    }

    private void updateWidgets() {
        var c = be();
        if (c == null) return;
        // canEdit alone gates Start/Stop. All other controls also need unlocked settings, so while
        // locked only Start/Stop stays usable.
        boolean canEdit = c.canEdit(minecraft.player);
        boolean editable = canEdit && !c.settingsLocked();

        radiusSlider.active = editable;
        for (EditBox box : List.of(xBox, yBox, zBox)) box.setEditable(editable);
        dimensionButton.active = editable;
        dimensionButton.setMessage(DimensionNames.get(dimension));
        useCurrentButton.active = editable;

        setButton.active = editable && edited() != null;
        clearButton.active = editable && c.destination() != null;

        // Disabled when the controller is already in mode 1, since pressing it would change
        // nothing.
        mode1Button.active = editable && c.mode() != 1;
        safeButton.active = editable;
        safeButton.setMessage(c.safeLanding() ? ModLang.ANCHOR_SAFE_ON.get() : ModLang.ANCHOR_SAFE_OFF.get());

        boolean running = c.isArmed() || c.settingsLocked();
        // Start/Stop ignores the lock so a running anchor can be stopped, but it is disabled in
        // the SEALED and TELEPORTING phases.
        startButton.active = canEdit
                && c.phase() != AnchorControllerBlockEntity.Phase.SEALED
                && c.phase() != AnchorControllerBlockEntity.Phase.TELEPORTING;
        startButton.setMessage(running
                ? ModLang.ANCHOR_SCREEN_STOP.get()
                : ModLang.ANCHOR_SCREEN_START.get());

        returnButton.active = editable && !c.history().isEmpty();

        // The tab that is showing is disabled, which marks it as selected.
        bookmarksTabButton.active = historyTab;
        historyTabButton.active = !historyTab;
    }

    private List<ResourceKey<Level>> dimensions() {
        List<ResourceKey<Level>> result = new ArrayList<>();
        var connection = minecraft.getConnection();
        if (connection != null) {
            for (ResourceKey<Level> key : connection.levels()) {
                // Starts from the levels the client connection reports, minus those ModConfigs
                // blacklists.
                if (!ModConfigs.isBlacklisted(key)) result.add(key);
            }
        }
        // The form's dimension is always added, so cycleDimension's indexOf finds it and the list
        // is never empty, even if the dimension is blacklisted or unknown to the client.
        if (!result.contains(dimension)) result.add(dimension);
        // Vanilla dimensions come first as overworld, nether, end, then the rest by id text. For
        // example, [end, a:x, overworld] becomes [overworld, end, a:x].
        result.sort(Comparator
                .comparingInt((ResourceKey<Level> k) ->
                        k == Level.OVERWORLD ? 0 : k == Level.NETHER ? 1 : k == Level.END ? 2 : 3)
                .thenComparing(k -> k.location().toString()));
        return result;
    }

    private void cycleDimension() {
        List<ResourceKey<Level>> dims = dimensions();
        // Wraps around: from the last entry, index + 1 equals the size and the modulo returns 0,
        // the overworld when it is present.
        dimension = dims.get((dims.indexOf(dimension) + 1) % dims.size());
        updateWidgets();
    }

    @Nullable
    private static Integer parse(EditBox box) {
        // Empty text, "-" and anything outside int range throw NumberFormatException and come back
        // as null.
        try { return Integer.parseInt(box.getValue().trim()); }
        catch (NumberFormatException e) { return null; }
    }

    @Nullable
    private Destination edited() {
        Integer x = parse(xBox), y = parse(yBox), z = parse(zBox);
        if (x == null || y == null || z == null) return null;
        Destination d = new Destination(new BlockPos(x, y, z), dimension);
        // Non-null only when all three boxes hold numbers and the destination passes inBounds.
        return d.inBounds() ? d : null;
    }

    private void fill(Destination d) {
        // Overwrites any typed text and the chosen dimension. updateWidgets then refreshes the
        // dimension label and the Set button.
        xBox.setValue(String.valueOf(d.pos().getX()));
        yBox.setValue(String.valueOf(d.pos().getY()));
        zBox.setValue(String.valueOf(d.pos().getZ()));
        dimension = d.dimension();
        updateWidgets();
    }

    /** Bookmarks of the first portal gun the player carries. */
    private List<Bookmark> bookmarks() {
        // Searched in this order: main hand, offhand, then the inventory items.
        var p = minecraft.player;
        List<ItemStack> stacks = new ArrayList<>();
        stacks.add(p.getMainHandItem());
        stacks.add(p.getOffhandItem());
        stacks.addAll(p.getInventory().items);
        for (ItemStack s : stacks) {
            // The first tagged gun wins even if it holds no usable bookmarks, in which case the
            // list comes back empty.
            if (s.is(ModTags.PORTAL_GUNS)) {
                List<Bookmark> list = new ArrayList<>();
                // Player-gun bookmarks are left out.
                for (Bookmark b : s.getOrDefault(ModDataComponents.BOOKMARKS, List.<Bookmark>of())) {
                    if (!b.isPlayerGun()) list.add(b);
                }
                return list;
            }
        }
        return List.of();
    }

    /**
     * home marks the row that gets the right-aligned home tag when drawn.
     */
    private record Row(String label, Destination destination, boolean home) {}

    /** The right panel's rows, in whichever tab is showing. In history the
     *  last entry is marked as home. */
    private List<Row> rows(AnchorControllerBlockEntity c) {
        List<Row> rows = new ArrayList<>();
        if (!historyTab) {
            for (Bookmark b : bookmarks()) rows.add(new Row(b.name(), b.destination(), false));
            return rows;
        }
        List<AnchorHistory.Entry> history = c.history();
        for (int i = 0; i < history.size(); i++) {
            AnchorHistory.Entry h = history.get(i);
            // For example "10 64 -5", two spaces, the dimension's name, two spaces, then "r8" for
            // radius 8.
            String label = h.origin().getX() + " " + h.origin().getY() + " " + h.origin().getZ()
                    + "  " + DimensionNames.get(h.originDim()).getString() + "  r" + h.radius();
            // Only the entry at index size - 1 is flagged home.
            rows.add(new Row(label, new Destination(h.origin(), h.originDim()), i == history.size() - 1));
        }
        return rows;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicking a row fills the form — it does not commit; Set does that.
        int listLeft = left + 182, listTop = top + LIST_TOP;
        var c = be();
        // Row picking works only for an editor with unlocked settings. Other clicks fall through
        // to the widgets; the tab buttons end above listTop, so they never overlap the rows.
        if (c != null && c.canEdit(minecraft.player) && !c.settingsLocked()
                && mouseX >= listLeft && mouseX < listLeft + 148
                && mouseY >= listTop && mouseY < listTop + ROW_H * ROWS) {
            // For example, scroll 3 and a click 25 pixels below listTop gives 3 + 25 / 11 = 3 + 2
            // = row 5. A click below the last row fails the size check and falls through.
            int index = scroll + (int) ((mouseY - listTop) / ROW_H);
            List<Row> rows = rows(c);
            if (index >= 0 && index < rows.size()) {
                fill(rows.get(index).destination());
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        var c = be();
        // With 14 rows the maximum scroll is 14 - 10 = 4. With no controller, or ROWS rows or
        // fewer, it is 0.
        int max = c == null ? 0 : Math.max(0, rows(c).size() - ROWS);
        // signum moves one row per event whatever the wheel delta; scrolling up (positive) lowers
        // the index. The event is always consumed.
        scroll = Mth.clamp(scroll - (int) Math.signum(scrollY), 0, max);
        return true;
    }

    @Override
    public void tick() {
        var c = be();
        // 64 is a squared distance, so the screen closes once the player is more than 8 blocks
        // from the block's centre.
        if (c == null || minecraft.player.distanceToSqr(pos.getCenter()) > 64) {
            onClose();
            return;
        }
        // Server changes arrive only through the block entity, so labels and active states are
        // refreshed every tick.
        updateWidgets();
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        // The border fill is one pixel larger on each side; the panel is then drawn over it,
        // leaving a one-pixel frame.
        graphics.fill(left - 1, top - 1, left + W + 1, top + H + 1, BORDER);
        graphics.fill(left, top, left + W, top + H, PANEL);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Widgets are drawn first, so with no controller they still show until tick closes the
        // screen.
        super.render(graphics, mouseX, mouseY, partialTick);
        var c = be();
        if (c == null) return;

        graphics.drawString(font, title, left + 10, top + 7, ACCENT);

        // Right panel: the bookmark/history list with the tabs above its rows.
        int listLeft = left + 182, listTop = top + LIST_TOP;
        List<Row> rows = rows(c);
        if (rows.isEmpty()) {
            graphics.drawString(font, (historyTab
                    ? ModLang.ANCHOR_SCREEN_NO_HISTORY : ModLang.ANCHOR_SCREEN_NO_BOOKMARKS).get(),
                    listLeft, listTop, DARK);
        }
        // Draws at most ROWS rows starting at scroll, stopping early at the end of the list.
        for (int i = 0; i < ROWS && scroll + i < rows.size(); i++) {
            Row row = rows.get(scroll + i);
            int y = listTop + i * ROW_H;
            boolean hover = mouseX >= listLeft && mouseX < listLeft + 148
                    && mouseY >= y && mouseY < y + ROW_H;
            // The hover fill is ACCENT's colour at 0x40 alpha.
            if (hover) graphics.fill(listLeft - 2, y - 1, listLeft + 148, y + ROW_H - 1, 0x40E6C88A);
            int labelWidth = 146;
            // The home tag is right-aligned at listLeft + 146, and the label loses the tag's width
            // plus a 4-pixel gap before it is cut to fit.
            if (row.home()) {
                Component tag = ModLang.ANCHOR_HOME.get();
                int tw = font.width(tag);
                graphics.drawString(font, tag, listLeft + 146 - tw, y, ACCENT);
                labelWidth -= tw + 4;
            }
            graphics.drawString(font, font.plainSubstrByWidth(row.label(), labelWidth),
                    listLeft, y, hover ? 0xFFFFFF : GREY);
        }

        // Bottom: the live readout, wrapped and cut off at the panel's edge.
        var lines = info(c);
        // The readout starts below the Start/Return row, which ends at top + 184. Wrapped lines
        // are 10 pixels apart, and drawing stops once y passes top + H - 10, so lines beyond the
        // panel are dropped.
        int y = top + 190;
        for (Component line : lines) {
            for (var wrapped : font.split(line, W - 20)) {
                if (y > top + H - 10) return;
                graphics.drawString(font, wrapped, left + 10, y, 0xFFFFFF);
                y += 10;
            }
        }
    }

    /**
     * What this anchor is doing and what it costs: phase, ground contact,
     * landing spot, fluid, stress, warmup time and any problems. Uses the
     * slider's radius, so it follows the slider before the radius is sent.
     */
    private List<Component> info(AnchorControllerBlockEntity c) {
        List<Component> lines = new ArrayList<>();
        AnchorStatus status = c.status();
        var p = ModConfigs.anchorParams();
        int radius = radiusSlider.radius();

        Component state = ModLang.ANCHOR_PHASE.get(ModLang.anchorPhase(c.phase()));
        if (c.phase() == AnchorControllerBlockEntity.Phase.WARMUP) {
            // progress is scaled to a whole percent, e.g. 0.456 becomes 46.
            state = ModLang.ANCHOR_SCREEN_WARMING.get(Math.round(c.progress() * 100));
        }
        lines.add(state.copy().withColor(0xE6C88A));

        // Ground contact of the anchor's foot, when known.
        if (c.footGap() != AnchorControllerBlockEntity.NO_GAP) {
            // Off the ground, a positive gap is shown as floating by that many blocks, and a zero
            // or negative gap as buried by -gap.
            int gap = c.footGap();
            Component foot = AnchorFoot.onGround(gap)
                    ? ModLang.ANCHOR_FOOT_YES.get(-gap)
                    : gap > 0 ? ModLang.ANCHOR_FOOT_FLOATS.get(gap)
                              : ModLang.ANCHOR_FOOT_BURIED.get(-gap);
            lines.add(foot.copy().withColor(AnchorFoot.onGround(gap) ? GREEN : YELLOW));
            // An explicit sign is added to positive offsets only: 3 shows as "+3", while -2
            // already carries its minus.
            if (c.safeLanding() && c.landingOffset() != 0) {
                lines.add(ModLang.ANCHOR_LANDING_Y
                        .get((c.landingOffset() > 0 ? "+" : "") + c.landingOffset())
                        .withColor(DARK));
            }
        }

        // Cost is priced against the edited destination, or against the
        // found landing spot when safe landing has one.
        Destination d = edited();
        GlobalPos saved = c.destination();
        // Only with safe landing on and a saved destination. A null landing means none has been
        // found yet, and pricing then stays on the form's destination, which may be null.
        if (c.safeLanding() && saved != null) {
            BlockPos seek = c.landing();
            if (seek == null) {
                lines.add(ModLang.ANCHOR_LANDING_PENDING.get().withColor(DARK));
            } else {
                lines.add(ModLang.ANCHOR_LANDING.get(seek.getX(), seek.getY(), seek.getZ(),
                        offset(seek.getX() - saved.pos().getX(), seek.getZ() - saved.pos().getZ()))
                        .withColor(GREEN));
                // From here on the cost uses the found landing spot in the saved destination's
                // dimension.
                d = new Destination(seek, saved.dimension());
            }
        }
        PortalFluid fluid = status.portalFluid();
        int stored = status.stored();
        // Checked in order: no fluid gives the red need-fluid line. Pricing then needs both a
        // destination and a nav position; otherwise only the stored amount is shown.
        if (fluid == null) {
            lines.add(ModLang.ANCHOR_SCREEN_NEED_FLUID.get().withColor(RED));
        } else if (d != null && status.nav() != null) {
            // A cross-dimension jump is priced with no distance.
            boolean crossDim = d.dimension() != minecraft.level.dimension();
            // The straight-line distance in blocks between the nav position and the destination.
            double distance = crossDim ? 0 : Math.sqrt(status.nav().distSqr(d.pos()));
            var cost = AnchorCost.cost(p, ModConfigs.costParams(),
                    AnchorControllerBlockEntity.kind(fluid), crossDim, distance, radius);
            // Any status other than OK replaces the fluid line with the BLUE_CROSS message.
            if (cost.status() != AnchorCost.Status.OK) {
                lines.add(ModLang.ANCHOR_SCREEN_BLUE_CROSS.get().withColor(RED));
            } else {
                // Green when stored fluid covers the cost, red when the cost exceeds total
                // capacity, yellow when only more filling is needed.
                lines.add(ModLang.ANCHOR_SCREEN_FLUID.get(
                        PlanText.formatInt(cost.mB()), PlanText.formatInt(stored),
                        PlanText.formatInt(status.capacity()))
                        .withColor(stored >= cost.mB() ? GREEN
                                : cost.mB() > status.capacity() ? RED : YELLOW));
            }
            // The jump needs more fluid than the connected tanks can hold.
            if (cost.status() == AnchorCost.Status.OK && cost.mB() > status.capacity()) {
                lines.add(ModLang.ANCHOR_SCREEN_MORE_TANKS.get().withColor(RED));
            }
        } else {
            lines.add(ModLang.ANCHOR_SCREEN_NEED_DESTINATION.get(PlanText.formatInt(stored)).withColor(DARK));
        }

        float rpm = c.rpm();
        // Stress per RPM depends on the slider radius, and the total shown is that value times the
        // current RPM.
        double perRpm = AnchorCost.stressPerRpm(p, radius);
        lines.add(ModLang.ANCHOR_SCREEN_STRESS.get(
                PlanText.formatInt(perRpm), PlanText.formatInt(perRpm * rpm), PlanText.formatInt(rpm))
                .withColor(c.tanksEmpty() && rpm == 0 ? YELLOW : GREY));
        double seconds = AnchorCost.warmupSeconds(p, rpm, radius);
        // An infinite warmup means it can't finish at this RPM, so the line shows the configured
        // minimum RPM instead.
        if (Double.isInfinite(seconds)) {
            lines.add(ModLang.ANCHOR_SCREEN_TIME_STALLED.get(PlanText.formatInt(p.minRpm())).withColor(YELLOW));
        } else {
            lines.add(ModLang.ANCHOR_SCREEN_TIME.get(time(seconds), PlanText.formatInt(rpm)).withColor(GREY));
        }
        if (c.tanksEmpty()) lines.add(ModLang.ANCHOR_SCREEN_EMPTY_STRESS.get().withColor(YELLOW));
        if (c.isDraining()) lines.add(ModLang.ANCHOR_DRAINING.get().withColor(YELLOW));
        if (c.isStalled()) lines.add(ModLang.ANCHOR_SCREEN_STALLED.get().withColor(YELLOW));

        // Server-reported issues come first, then the check problems. NOT_LOADED is shown in
        // yellow and every other problem in red.
        for (var issue : status.issues()) lines.add(ModLang.anchorIssue(issue).withColor(RED));
        var checks = c.checks();
        for (var problem : checks.problems()) {
            lines.add(ModLang.anchorProblem(problem, checks.conflictCount())
                    .withColor(problem == AnchorChecks.Problem.NOT_LOADED ? YELLOW : RED));
        }
        if (!checks.conflicts().isEmpty()) {
            // The conflicting block positions, separated by semicolons.
            StringBuilder blocks = new StringBuilder();
            for (BlockPos conflict : checks.conflicts()) {
                // The separator goes only before the second and later positions, e.g. "1 2 3; 4 5
                // 6".
                blocks.append(blocks.isEmpty() ? "" : "; ")
                        .append(conflict.getX()).append(' ').append(conflict.getY())
                        .append(' ').append(conflict.getZ());
            }
            lines.add(Component.literal(blocks.toString()).withColor(DARK));
        }
        if (c.failure() != AnchorControllerBlockEntity.Failure.NONE) {
            lines.add(ModLang.anchorFailure(c.failure()).withColor(RED));
        }
        if (!c.canEdit(minecraft.player)) lines.add(ModLang.ANCHOR_NOT_OWNER.get().withColor(DARK));
        return lines;
    }

    /** Distance and compass direction from the destination column to the arrival. */
    private static Component offset(int dx, int dz) {
        // Horizontal distance rounded to whole blocks. With integer offsets it is 0 only when dx
        // and dz are both 0; for example, dx 3 and dz 4 give 5.
        int blocks = (int) Math.round(Math.sqrt((double) dx * dx + (double) dz * dz));
        if (blocks == 0) return ModLang.ANCHOR_LANDING_ON_TARGET.get();
        String[] points = {"east", "south-east", "south", "south-west",
                "west", "north-west", "north", "north-east"};
        // With +x east and +z south, atan2 divided by 45 degrees and rounded picks the nearest
        // point, and floorMod maps negatives into 0 to 7. For example, dx 0 and dz -5 give -π/2,
        // which becomes -2 and then 6, north.
        int sector = Math.floorMod((int) Math.round(Math.atan2(dz, dx) / (Math.PI / 4)), 8);
        return ModLang.ANCHOR_LANDING_OFFSET.get(blocks, points[sector]);
    }

    private static String time(double seconds) {
        long s = Math.round(seconds);
        // For example, 125.4 seconds rounds to 125 and shows "2:05", while 42 shows "42 s".
        return s >= 60 ? (s / 60) + ":" + String.format("%02d", s % 60) : s + " s";
    }

    /**
     * Radius slider from 1 to the maximum radius; the radius is sent to the
     * server when the slider is released or moved with the keys.
     */
    private class RadiusSlider extends AbstractSliderButton {

        private static int max() {
            // At least 2, so the max() - 1 divisor in toSlider is never zero.
            return Math.max(2, AnchorControllerBlockEntity.maxRadius());
        }

        private static double toSlider(int radius) {
            // For example, with max 9, radius 5 maps to 4 / 8 = 0.5, and radius 1 maps to 0.
            return (radius - 1D) / (max() - 1);
        }

        RadiusSlider(int x, int y, int width, int height, int radius) {
            super(x, y, width, height, Component.empty(), toSlider(radius));
            updateMessage();
        }

        int radius() {
            // The inverse of toSlider: value 0.5 with max 9 gives 1 + 0.5 * 8 = 5, clamped to
            // 1..max.
            return Mth.clamp((int) Math.round(1 + value * (max() - 1)), 1, max());
        }

        @Override
        protected void updateMessage() {
            setMessage(ModLang.ANCHOR_RADIUS.get(radius()));
        }

        void setRadius(int radius) {
            this.value = toSlider(radius);
            updateMessage();
        }

        @Override
        protected void applyValue() { }

        @Override
        public void onRelease(double mouseX, double mouseY) {
            super.onRelease(mouseX, mouseY);
            // Sent on every release, even when the radius ended where it started.
            send(AnchorSettingsPayload.Action.RADIUS, radius(), null);
        }

        @Override
        public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
            // The radius is compared before and after, so only a key press that changes it sends a
            // message.
            int before = radius();
            boolean handled = super.keyPressed(keyCode, scanCode, modifiers);
            if (radius() != before) send(AnchorSettingsPayload.Action.RADIUS, radius(), null);
            return handled;
        }
    }
}
