/*
 * Client screen for one gate controller, found by its block position. Every widget update and
 * every frame reads the controller block entity at that position again, and all drawing comes from
 * its synced state. The widgets are built once in init. updateWidgets shows or hides them and
 * enables or disables them, and it runs on init, on each tab switch and on every tick. Edits leave
 * the screen as server payloads, each tagged with ActionIds.next(). The screen closes itself once
 * the block entity is gone or the player is more than eight blocks from it.
 */
package com.stone.createinterdimensional.client;

import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.gate.GateFrame;
import com.stone.createinterdimensional.content.gate.GateStatus;
import com.stone.createinterdimensional.content.gate.PortalControllerBlockEntity;
import com.stone.createinterdimensional.content.gun.DimensionNames;
import com.stone.createinterdimensional.content.gun.PlanText;
import com.stone.createinterdimensional.network.ActionIds;
import com.stone.createinterdimensional.network.GatePublicPayload;
import com.stone.createinterdimensional.network.SetGateCodePayload;
import com.stone.createinterdimensional.registry.ModLang;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The gate controller screen: a status tab with the code box, the link, the fluid,
 * the four emitter readings and the status lines, and a public tab with the
 * visibility button, the name field and the owner-only blacklist. Everything is
 * rendered from the synced {@link GateStatus}; the screen holds no gate state of
 * its own.
 */
public class GateControllerScreen extends Screen {
  private static final int W = 330;
  private static final int H = 190;
  /**
   * Colours are ARGB. The panel's alpha of 0xF0 lets a little of the world show through.
   */
  private static final int PANEL = 0xF0161616;
  private static final int BORDER = 0xFFB8904A;
  private static final int ACCENT = 0xFFE6C88A;
  private static final int TAB_W = 52;
  private static final int TAB_H = 20;
  /**
   * Vertical spacing between the two tab buttons: their 20 pixel height plus a 3 pixel gap, so the
   * second tab starts at top + 28.
   */
  private static final int TAB_STEP = 23;
  /**
   * The tab strip is 60 pixels wide, which leaves 4 pixels on each side of a tab button. init adds
   * it to W when centring.
   */
  private static final int STRIP_W = TAB_W + 8;
  private static final int ROW_H = 12;
  /** Top of the blacklist rows, relative to the panel. */
  private static final int BLACKLIST_TOP = 96;
  /**
   * Five rows of 12 pixels span 60 pixels, from 96 to 156 below the panel top. That clears the
   * blacklist input at top + 160.
   */
  private static final int BLACKLIST_ROWS = 5;

  /** The panel's tabs: the live status, and the public-link settings. */
  private enum Tab {
    STATUS, PUBLIC
  }

  /** Remembers the last tab across openings on the client. */
  private static Tab lastTab = Tab.STATUS;

  /**
   * The only link to the gate. Nothing else about the block entity is cached, so each read sees
   * the latest synced state.
   */
  private final BlockPos pos;
  private int left;
  private int top;
  private EditBox codeBox;
  private EditBox nameBox;
  private EditBox blacklistBox;
  private Button setCodeButton;
  private Button statusTab;
  private Button publicTab;
  private Button publicButton;
  private Button setNameButton;
  private Button addBlacklistButton;
  private Button removeBlacklistButton;
  private Tab tab = lastTab;
  /** The blacklist row picked for removal — client-side selection only. */
  @Nullable
  private String blacklistSelected;

  public GateControllerScreen(BlockPos pos) {
    super(ModLang.GATE_TITLE.get());
    this.pos = pos;
  }

  /**
   * Null if there is no client or level, or if the block at pos is not a controller. Callers must
   * handle null on every call.
   */
  private PortalControllerBlockEntity controller() {
    return minecraft != null && minecraft.level != null
        && minecraft.level.getBlockEntity(pos) instanceof PortalControllerBlockEntity be
            ? be
            : null;
  }

  @Override
  protected void init() {
    // Centres the panel and tab strip together. For example, a 480 pixel wide window gives (480 -
    // 330 - 60) / 2 = 45.
    left = (width - W - STRIP_W) / 2;
    top = (height - H) / 2;

    PortalControllerBlockEntity be = controller();
    // init runs again on resize. Reusing the old box's text keeps unsaved typing; the controller's
    // code is used only on the first build.
    String current = codeBox != null
        ? codeBox.getValue()
        : (be != null ? be.getCode() : "");
    codeBox = new EditBox(font, left + 10, top + 34, 104, 18, ModLang.GATE_CODE.get());
    codeBox.setMaxLength(16);
    codeBox.setValue(current);
    addRenderableWidget(codeBox);
    // The Set button sits just right of the 104 pixel code box.
    setCodeButton = addRenderableWidget(Debounce.button(ModLang.GATE_SET.get(), b -> saveCode())
        .bounds(left + 118, top + 33, 44, 20).build());

    // The tab strip, on the panel's outer edge.
    int tx = left + W + 5;
    statusTab = addRenderableWidget(Debounce.button(ModLang.GATE_TAB_STATUS.get(),
        b -> setTab(Tab.STATUS)).bounds(tx, top + 5, TAB_W, TAB_H).build());
    publicTab = addRenderableWidget(Debounce.button(ModLang.GATE_TAB_PUBLIC.get(),
        b -> setTab(Tab.PUBLIC)).bounds(tx, top + 5 + TAB_STEP, TAB_W, TAB_H).build());

    // The public tab: visibility, name, and the blacklist editor.
    int lx = left + 10;
    // Built with empty text; updateWidgets sets its label. The click reads the controller's
    // current public flag and sends the opposite action.
    publicButton = addRenderableWidget(Debounce.button(Component.empty(),
        b -> {
          PortalControllerBlockEntity b2 = be();
          sendPublic(b2 != null && b2.isPublic()
              ? PortalControllerBlockEntity.PublicAction.SET_PRIVATE
              : PortalControllerBlockEntity.PublicAction.SET_PUBLIC, "");
        })
        .bounds(lx, top + 34, 150, 20)
        .tooltip(Tooltip.create(
            ModLang.GATE_PUBLIC_TIP.get()))
        .build());
    // As with the code box, text already typed survives a rebuild. Only the first build loads the
    // gate's display name.
    String name = nameBox != null
        ? nameBox.getValue()
        : (be != null ? be.getDisplayName() : "");
    nameBox = new EditBox(font, lx, top + 70, 150, 18, ModLang.GATE_NAME.get());
    nameBox.setMaxLength(24);
    nameBox.setHint(ModLang.GATE_NAME.get().withStyle(ChatFormatting.DARK_GRAY));
    nameBox.setValue(name);
    addRenderableWidget(nameBox);
    setNameButton = addRenderableWidget(Debounce.button(ModLang.GATE_SET.get(),
        b -> sendPublic(PortalControllerBlockEntity.PublicAction.SET_NAME, nameBox.getValue()))
        .bounds(lx + 154, top + 69, 44, 20).build());
    // The blacklist input and its two buttons, under the list.
    String entry = blacklistBox != null ? blacklistBox.getValue() : "";
    // Unlike the other two boxes, this one starts empty on first build and is never filled from
    // the controller.
    blacklistBox = new EditBox(font, lx, top + 160, 150, 18,
        ModLang.GATE_BLACKLIST_HINT.get());
    blacklistBox.setMaxLength(16);
    blacklistBox.setHint(ModLang.GATE_BLACKLIST_HINT.get().withStyle(ChatFormatting.DARK_GRAY));
    blacklistBox.setValue(entry);
    addRenderableWidget(blacklistBox);
    addBlacklistButton = addRenderableWidget(Debounce.button(ModLang.SETTINGS_ADD.get(),
        b -> {
          // The input is cleared as soon as the request is sent, without waiting for the server to
          // accept the entry.
          sendPublic(PortalControllerBlockEntity.PublicAction.BLACKLIST_ADD, blacklistBox.getValue());
          blacklistBox.setValue("");
        })
        .bounds(lx + 154, top + 159, 44, 20).build());
    removeBlacklistButton = addRenderableWidget(Debounce.button(ModLang.SETTINGS_REMOVE.get(),
        b -> {
          // The selection is cleared whether or not a request went out, so a second click on
          // Remove sends nothing.
          if (blacklistSelected != null) {
            sendPublic(PortalControllerBlockEntity.PublicAction.BLACKLIST_REMOVE, blacklistSelected);
          }
          blacklistSelected = null;
        })
        .bounds(lx + 202, top + 159, 50, 20).build());

    // Must run last, because updateWidgets dereferences every widget field assigned above.
    updateWidgets();
  }

  /** The controller's synced state, or null once the block is gone. */
  @Nullable
  private PortalControllerBlockEntity be() {
    // The same lookup as controller(), so the result can still be null.
    return controller();
  }

  /** Switches tabs, remembering the choice for the next opening. */
  private void setTab(Tab newTab) {
    tab = newTab;
    // Stored in both fields: tab drives this screen, and lastTab seeds the next one.
    lastTab = newTab;
    updateWidgets();
  }

  private void sendPublic(PortalControllerBlockEntity.PublicAction action, String text) {
    // The text is stripped of leading and trailing whitespace before sending. The action id is
    // drawn fresh for every send.
    PacketDistributor.sendToServer(
        new GatePublicPayload(pos, action, text.strip(), ActionIds.next()));
  }

  /** Owner-only public-link editing: ownerless gates stay open to everyone. */
  private boolean canEdit() {
    PortalControllerBlockEntity be = be();
    // False when the controller is missing. When it has no owner, any player may edit.
    return be != null && (be.getOwner() == null || be.isOwner(minecraft.player));
  }

  private void updateWidgets() {
    boolean onStatus = tab == Tab.STATUS;
    boolean onPublic = tab == Tab.PUBLIC;
    // The button for the shown tab is disabled, so it reads as the selected tab.
    statusTab.active = !onStatus;
    publicTab.active = !onPublic;
    codeBox.visible = setCodeButton.visible = onStatus;

    boolean edit = canEdit();
    // Hidden widgets stay registered with the screen; only their visibility changes with the tab.
    for (var w : new AbstractWidget[] {
        publicButton, nameBox, setNameButton,
        blacklistBox, addBlacklistButton, removeBlacklistButton}) {
      w.visible = onPublic;
    }
    // addBlacklistButton gets its final value further down. This line only sets its baseline
    // together with the other two.
    publicButton.active = setNameButton.active = addBlacklistButton.active = edit;
    nameBox.setEditable(edit);
    blacklistBox.setEditable(edit);

    PortalControllerBlockEntity be = be();
    publicButton.setMessage(be != null && be.isPublic()
        ? ModLang.GATE_PUBLIC_ON.get()
        : ModLang.GATE_PUBLIC_OFF.get());
    // Drops a selection the server no longer lists, for example after a removal from this or
    // another client. It is skipped while the controller is missing.
    if (be != null && blacklistSelected != null
        && !be.getBlacklist().contains(blacklistSelected)) {
      blacklistSelected = null;
    }
    // Adding needs both edit rights and non-blank text, and this line overrides the plain edit
    // value set above.
    addBlacklistButton.active = edit && !blacklistBox.getValue().isBlank();
    // Remove is only enabled while a row is selected.
    removeBlacklistButton.active = edit && blacklistSelected != null;
  }

  @Override
  public boolean mouseClicked(double mouseX, double mouseY, int button) {
    PortalControllerBlockEntity be = be();
    int lx = left + 10;
    // Hit test over the 252 pixel wide list area, matching the box drawn in renderBackground. A
    // click on an empty row is still consumed, so nothing behind the list reacts to it.
    if (tab == Tab.PUBLIC && be != null
        && mouseX >= lx && mouseX < lx + W - 78
        && mouseY >= top + BLACKLIST_TOP && mouseY < top + BLACKLIST_TOP + BLACKLIST_ROWS * ROW_H) {
      // For example, a click at top + 120 gives (120 - 96) / 12 = 2, which is the third row.
      // Selection works without edit rights, but Remove stays disabled then.
      int row = (int) ((mouseY - top - BLACKLIST_TOP) / ROW_H);
      if (row < be.getBlacklist().size()) {
        blacklistSelected = be.getBlacklist().get(row);
      }
      return true;
    }
    return super.mouseClicked(mouseX, mouseY, button);
  }

  private void saveCode() {
    // The code is sanitized before sending, but the box keeps the text exactly as typed.
    PacketDistributor.sendToServer(new SetGateCodePayload(pos,
        PortalControllerBlockEntity.sanitize(codeBox.getValue()), ActionIds.next()));
  }

  @Override
  public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
    // Enter in the code box saves it, but only while its tab is shown.
    if (tab == Tab.STATUS && codeBox.isFocused()
        && (keyCode == 257 || keyCode == 335)) {
      saveCode();
      return true;
    }
    return super.keyPressed(keyCode, scanCode, modifiers);
  }

  @Override
  public void tick() {
    PortalControllerBlockEntity be = controller();
    // A squared distance above 64 means more than 8 blocks from the block's centre.
    if (be == null
        || minecraft.player.distanceToSqr(pos.getCenter()) > 64.0) {
      onClose();
      return;
    }
    // Keep the gate highlighted while the screen is open.
    GateClient.highlight(pos);
    // Re-running every tick lets labels and enabled states follow synced changes to owner, public
    // flag and blacklist while the screen is open.
    updateWidgets();
  }

  @Override
  public boolean isPauseScreen() {
    // Returning false keeps the game running behind the screen.
    return false;
  }

  @Override
  public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    super.renderBackground(g, mouseX, mouseY, partialTick);
    // The border is the panel rectangle grown by one pixel, filled first so the panel covers its
    // middle.
    g.fill(left - 1, top - 1, left + W + 1, top + H + 1, BORDER);
    g.fill(left, top, left + W, top + H, PANEL);
    // The tab strip's own frame, just past the panel's edge.
    int sx = left + W + 1;
    // The strip runs from top - 1 to top + 54, enough to frame both tabs; the second tab ends at
    // top + 48.
    g.fill(sx, top - 1, sx + STRIP_W, top + TAB_STEP * 2 + 8, BORDER);
    g.fill(sx, top, sx + STRIP_W - 1, top + TAB_STEP * 2 + 7, PANEL);
    if (tab == Tab.STATUS) {
      // The panel's column divider.
      g.fill(left + 171, top + 8, left + 172, top + H - 8, 0x60B8904A);
    } else {
      int lx = left + 10;
      // Frames the blacklist area with the same 252 pixel width and five-row height that
      // mouseClicked tests against.
      g.fill(lx - 1, top + BLACKLIST_TOP - 1, lx + W - 77,
          top + BLACKLIST_TOP + BLACKLIST_ROWS * ROW_H + 1, BORDER);
      g.fill(lx, top + BLACKLIST_TOP, lx + W - 78,
          top + BLACKLIST_TOP + BLACKLIST_ROWS * ROW_H, 0xFF0A0A0A);
    }
  }

  @Override
  public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    // The background and widgets are drawn first, so the text below lands on top of them.
    super.render(g, mouseX, mouseY, partialTick);
    PortalControllerBlockEntity be = controller();
    if (be == null) {
      return;
    }
    if (tab == Tab.PUBLIC) {
      // The public tab draws only its own content; none of the status drawing below runs.
      renderPublic(g, be, mouseX, mouseY);
      return;
    }
    GateStatus s = be.getStatus();
    int lx = left + 10;
    int rx = left + 180;

    g.drawString(font, title, lx, top + 8, ACCENT);
    if (be.isFlat()) {
      g.drawString(font, "[" + ModLang.GATE_FLAT_TAG.get().getString() + "]",
          lx + font.width(title) + 6, top + 8, 0xA0A0A0);
    }
    g.drawString(font, ModLang.GATE_CODE.get(), lx, top + 22, 0xA0A0A0);

    int y = top + 60;
    // A null destination means the gate is not linked.
    if (s.destination() != null) {
      BlockPos d = s.destination().pos();
      g.drawString(font, ModLang.GATE_LINKED.get(d.getX(), d.getY(), d.getZ(),
          DimensionNames.get(s.destination().dimension())), lx, y, 0xFFFFFF);
      y += 10;
      // A negative distance marks a destination in another dimension, where no distance is shown.
      g.drawString(font, s.distance() < 0
          ? ModLang.GATE_OTHER_DIMENSION.get()
          : ModLang.GATE_DISTANCE.get(PlanText.formatInt(s.distance())), lx, y, 0xA0A0A0);
    } else {
      g.drawString(font, ModLang.GATE_NOT_LINKED.get(), lx, y, 0xA0A0A0);
    }

    y = top + 86;
    // A negative value means no fluid. Otherwise it is an index into PortalFluid.values(), and the
    // line takes that fluid's colour.
    if (s.fluid() >= 0) {
      PortalFluid fluid = PortalFluid.values()[s.fluid()];
      g.drawString(font, ModLang.GATE_FLUID.get(fluid.displayName()), lx, y, fluid.color());
    } else {
      g.drawString(font, ModLang.GATE_FLUID_NONE.get(), lx, y, 0xA0A0A0);
    }
    y += 10;
    // A negative cost marks it as unknown. Otherwise it shows two decimals, so 1.5 shows as 1.50.
    g.drawString(font, s.runningCost() < 0
        ? ModLang.GATE_COST_UNKNOWN.get()
        : ModLang.GATE_COST.get(String.format("%.2f", s.runningCost())), lx, y, 0xC0C0C0);

    // The four emitter corners in a two-by-two grid, each with its reading.
    y = top + 116;
    g.drawString(font, ModLang.GATE_EMITTERS.get(), lx, y, 0xA0A0A0);
    for (GateFrame.Corner corner : GateFrame.Corner.values()) {
      // Left corners go to column 0 and top corners to row 0. BOTTOM_RIGHT, for example, lands at
      // lx + 80 and y + 12 + 24.
      int col = corner == GateFrame.Corner.TOP_LEFT || corner == GateFrame.Corner.BOTTOM_LEFT ? 0 : 1;
      int row = corner == GateFrame.Corner.TOP_LEFT || corner == GateFrame.Corner.TOP_RIGHT ? 0 : 1;
      int ex = lx + col * 80;
      int ey = y + 12 + row * ROW_H * 2;
      g.drawString(font, cornerName(corner), ex, ey, 0x909090);
      // The corner's ordinal indexes the status arrays, so those arrays must follow the Corner
      // enum's order.
      g.drawString(font, emitterReading(s, corner.ordinal()), ex, ey + 10, 0xFFFFFF);
    }

    g.drawString(font, ModLang.GATE_STATUS.get(), rx, top + 8, ACCENT);
    // The warming progress bar, in the running fluid's own colour.
    if (s.phase() == PortalControllerBlockEntity.Phase.WARMING.ordinal()) {
      // The bar is 330 - 180 - 12 = 138 pixels wide. A progress of 0.5 fills round(69.0) = 69
      // pixels.
      int barW = W - (rx - left) - 12;
      g.fill(rx, top + H - 12, rx + barW, top + H - 8, 0xFF303030);
      g.fill(rx, top + H - 12, rx + Math.round(barW * s.progress()), top + H - 8,
          0xFF000000 | (s.fluid() >= 0 ? PortalFluid.values()[s.fluid()].color() : 0xFFFFFF));
    }
    List<Component> lines = statusLines(s);
    int sy = top + 22;
    for (Component line : lines) {
      for (FormattedCharSequence wrapped
          : font.split(line, W - (rx - left) - 10)) {
        // Drawing stops past top + 168, above the progress bar. Because sy only grows, every later
        // wrapped line is skipped as well.
        if (sy > top + H - 22) {
          break;
        }
        g.drawString(font, wrapped, rx, sy, 0xFFFFFF);
        sy += 10;
      }
      // A 2 pixel gap separates one status line from the next.
      sy += 2;
    }
  }

  /** The public tab: owner, edit hint, name, and the blacklist list. */
  private void renderPublic(GuiGraphics g, PortalControllerBlockEntity be, int mouseX, int mouseY) {
    int lx = left + 10;
    g.drawString(font, ModLang.GATE_TAB_PUBLIC.get(), lx, top + 8, ACCENT);
    g.drawString(font, be.getOwner() == null
        ? ModLang.GATE_NO_OWNER.get()
        : ModLang.GATE_OWNER.get(be.getOwnerName()), lx, top + 22, 0xA0A0A0);
    // The warning sits right of the visibility button, which is 150 pixels wide.
    if (!canEdit()) {
      g.drawString(font, ModLang.GATE_NOT_OWNER.get(), lx + 160, top + 40, 0xFF9F5A);
    }
    g.drawString(font, ModLang.GATE_NAME.get(), lx, top + 60, 0xA0A0A0);
    g.drawString(font, ModLang.GATE_BLACKLIST.get(), lx, top + BLACKLIST_TOP - 11, 0xA0A0A0);
    List<String> list = be.getBlacklist();
    // At most five entries are drawn; any beyond that are not shown and cannot be clicked.
    for (int row = 0; row < BLACKLIST_ROWS && row < list.size(); row++) {
      int ry = top + BLACKLIST_TOP + row * ROW_H;
      String entry = list.get(row);
      // A selected row gets the stronger highlight. The hover tint applies only to rows that are
      // not selected.
      if (entry.equals(blacklistSelected)) {
        g.fill(lx, ry, lx + W - 78, ry + ROW_H, 0x80B8904A);
      } else if (mouseX >= lx && mouseX < lx + W - 78
          && mouseY >= ry && mouseY < ry + ROW_H) {
        g.fill(lx, ry, lx + W - 78, ry + ROW_H, 0x30FFFFFF);
      }
      g.drawString(font, entry, lx + 4, ry + 2, 0xFFFFFF);
    }
    if (list.size() > BLACKLIST_ROWS) {
      // Counts the entries left out, so 7 entries show "+2" beside the heading.
      g.drawString(font, "+" + (list.size() - BLACKLIST_ROWS), lx + W - 100,
          top + BLACKLIST_TOP - 11, 0x909090);
    }
  }

  private static MutableComponent cornerName(GateFrame.Corner corner) {
    return switch (corner) {
      case TOP_LEFT -> ModLang.GATE_CORNER_TOP_LEFT.get();
      case TOP_RIGHT -> ModLang.GATE_CORNER_TOP_RIGHT.get();
      case BOTTOM_LEFT -> ModLang.GATE_CORNER_BOTTOM_LEFT.get();
      case BOTTOM_RIGHT -> ModLang.GATE_CORNER_BOTTOM_RIGHT.get();
    };
  }

  /** One corner's reading: wrong fluid, dry, or its flow in the fluid's colour. */
  private static Component emitterReading(GateStatus status, int i) {
    // -2 marks the wrong fluid and -1 no fluid. Any value of 0 or more is a PortalFluid index.
    int fluid = status.emitterFluids()[i];
    if (fluid == -2) {
      return ModLang.GATE_WRONG_FLUID.get().withColor(0xFF5555);
    }
    // A -1 fluid still shows a reading if either flow or pressure is above zero; that reading is
    // drawn in white.
    if (fluid == -1 && status.flows()[i] <= 0 && status.pressures()[i] <= 0) {
      return ModLang.GATE_NO_FLUID.get().withStyle(ChatFormatting.DARK_GRAY);
    }
    // Grey whenever there is no flow, whatever the fluid.
    int color = status.flows()[i] <= 0 ? 0x909090
        : (fluid >= 0 ? PortalFluid.values()[fluid].color() : 0xFFFFFF);
    return ModLang.GATE_PRESSURE.get(PlanText.formatInt(status.flows()[i]))
        .withColor(color);
  }

  /** The right panel's lines: the state line, every current issue, and the close notes. */
  private List<Component> statusLines(GateStatus s) {
    List<Component> lines = new ArrayList<>();
    // Clamps the synced ordinal into range, so a negative value maps to the first phase and a
    // value past the end maps to the last.
    PortalControllerBlockEntity.Phase phase = PortalControllerBlockEntity.Phase.values()[
        Math.max(0, Math.min(s.phase(), PortalControllerBlockEntity.Phase.values().length - 1))];
    // The remote line always comes first.
    if (s.remote()) {
      lines.add(ModLang.GATE_REMOTE.get().withColor(0x55FF55));
    }
    switch (phase) {
      case WARMING -> lines.add(ModLang.GATE_WARMING.get(Math.round(s.progress() * 100))
          .withColor(0xFFD84A));
      case OPENING -> lines.add(ModLang.GATE_OPENING.get().withColor(0x55FF55));
      case OPEN -> lines.add(ModLang.GATE_OPEN.get().withColor(0x55FF55));
      case CLOSING -> lines.add(ModLang.GATE_CLOSING.get().withColor(0xFF5555));
      case IDLE -> {
        // "Ready" or "receiving" appears only when idle with no issues and no remote line. An idle
        // gate with issues shows just the issues.
        if (s.issues().isEmpty() && !s.remote()) {
          lines.add((s.receiving() ? ModLang.GATE_RECEIVING.get() : ModLang.GATE_READY.get())
              .withColor(0x55FF55));
        }
      }
      default -> {
      }
    }
    for (GateStatus.Issue issue : s.issues()) {
      lines.add(issueText(s, issue).withColor(0xFF5555));
      // An unbalanced issue adds a second, advisory line right under its message.
      if (issue.type() == GateStatus.Type.UNBALANCED) {
        lines.add(ModLang.GATE_ERR_UNBALANCED_TIP.get().withColor(0xFF5555));
      }
    }
    // The last close reason is only shown while the gate is idle.
    if (phase == PortalControllerBlockEntity.Phase.IDLE
        && s.closeReason() != GateStatus.CloseReason.NONE) {
      // getString flattens the reason to plain text before it goes into the outer message.
      lines.add(ModLang.GATE_CLOSE_REASON.get(closeReasonText(s.closeReason()).getString())
          .withColor(0xFFD84A));
    }
    if (s.destUnloaded()) {
      lines.add(ModLang.GATE_DEST_UNLOADED.get().withStyle(ChatFormatting.GRAY));
    }
    return lines;
  }

  /** The text for the last close reason. */
  private static MutableComponent closeReasonText(GateStatus.CloseReason reason) {
    return switch (reason) {
      case PRESSURE_WARNING_TIMEOUT -> ModLang.GATE_CLOSE_PRESSURE_WARNING_TIMEOUT.get();
      case PARTIAL_PRESSURE_LOSS -> ModLang.GATE_CLOSE_PARTIAL_PRESSURE_LOSS.get();
      case KEEP_ALIVE_LOST -> ModLang.GATE_CLOSE_KEEP_ALIVE_LOST.get();
      case FRAME_BROKEN -> ModLang.GATE_CLOSE_FRAME_BROKEN.get();
      case CODE_CHANGED -> ModLang.GATE_CLOSE_CODE_CHANGED.get();
      case PARTNER_LOST -> ModLang.GATE_CLOSE_PARTNER_LOST.get();
      // Every other reason, NONE included, shares one generic message.
      default -> ModLang.GATE_CLOSE_OTHER.get();
    };
  }

  /** One issue's message. */
  private static MutableComponent issueText(GateStatus s, GateStatus.Issue issue) {
    return switch (issue.type()) {
      // The message carries the number of missing frame positions.
      case FRAME_INCOMPLETE -> ModLang.GATE_ERR_FRAME_INCOMPLETE.get(s.missing().size());
      case OPENING_BLOCKED -> ModLang.GATE_ERR_OPENING_BLOCKED.get();
      case EMITTER_NO_FLUID -> ModLang.GATE_ERR_EMITTER_NO_FLUID
          .get(cornerName(GateFrame.Corner.values()[issue.emitter()]));
      case EMITTER_WRONG_FLUID -> ModLang.GATE_ERR_EMITTER_WRONG_FLUID
          .get(cornerName(GateFrame.Corner.values()[issue.emitter()]));
      case MIXED_FLUIDS -> ModLang.GATE_ERR_MIXED_FLUIDS.get();
      // Scans the four pressures once for the lowest and the highest; on a tie the lower index
      // wins. For example, {10, 4, 10, 12} gives weakest 1 and strongest 3.
      case UNBALANCED -> {
        double[] p = s.pressures();
        int weakest = 0;
        int strongest = 0;
        for (int i = 1; i < 4; i++) {
          if (p[i] < p[weakest]) {
            weakest = i;
          }
          if (p[i] > p[strongest]) {
            strongest = i;
          }
        }
        yield ModLang.GATE_ERR_UNBALANCED.get(
            cornerName(GateFrame.Corner.values()[weakest]), PlanText.formatInt(p[weakest]),
            cornerName(GateFrame.Corner.values()[strongest]), PlanText.formatInt(p[strongest]));
      }
      // Shows the running cost divided by four, so a cost of 3.0 reads 0.75.
      case PRESSURE_TOO_LOW -> ModLang.GATE_ERR_PRESSURE_TOO_LOW
          .get(String.format("%.2f", s.runningCost() / 4.0));
      case NO_CODE -> ModLang.GATE_ERR_NO_CODE.get();
      case NO_GATE -> ModLang.GATE_ERR_NO_GATE.get();
      case CODE_OVERUSED -> ModLang.GATE_ERR_CODE_OVERUSED.get();
      case DEST_INCOMPLETE -> ModLang.GATE_ERR_DEST_INCOMPLETE.get();
      case DEST_BLOCKED -> ModLang.GATE_ERR_DEST_BLOCKED.get();
      case BLUE_CROSS_DIMENSION -> ModLang.GATE_ERR_BLUE_CROSS_DIMENSION.get();
      case DEST_BLACKLISTED -> ModLang.GATE_ERR_DEST_BLACKLISTED.get();
      case FLAT_MISMATCH -> ModLang.GATE_ERR_FLAT_MISMATCH.get();
    };
  }
}
