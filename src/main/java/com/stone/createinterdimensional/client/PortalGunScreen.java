/*
 * Client panel for the portal gun held in one hand: it edits a destination, previews what a jump
 * would cost, and hosts seven tabs (bookmarks, history, emergency, gates, gun, settings, destroy)
 * plus an inline confirmation overlay. State is read fresh from the held stack's data components
 * on every call, and every change is sent to the server as a payload; the screen never edits the
 * stack, except for the testing multiplier. init builds every widget for all tabs at once, and
 * updateButtons, run from init, each tab switch and every tick, shows, hides, labels and enables
 * them for the current tab. render draws the header, preview, vial and the current tab's list,
 * then the overlay. While a confirmation is open it takes all input, and closing the screen sends
 * the destination if it changed.
 */
package com.stone.createinterdimensional.client;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.cloud.CloudSync;
import com.stone.createinterdimensional.content.cloud.GunId;
import com.stone.createinterdimensional.content.cloud.Sharing;
import com.stone.createinterdimensional.content.cost.EmergencyMath;
import com.stone.createinterdimensional.content.emergency.EmergencyPlanner;
import com.stone.createinterdimensional.content.gun.Bookmark;
import com.stone.createinterdimensional.content.gun.Destination;
import com.stone.createinterdimensional.content.gun.DimensionNames;
import com.stone.createinterdimensional.content.gun.HistoryEntry;
import com.stone.createinterdimensional.content.gun.JumpPlanner;
import com.stone.createinterdimensional.content.gun.Penetration;
import com.stone.createinterdimensional.content.gun.PlanText;
import com.stone.createinterdimensional.content.gun.PortalGunItem;
import com.stone.createinterdimensional.content.gun.Target;
import com.stone.createinterdimensional.content.gun.TestingMultiplier;
import com.stone.createinterdimensional.content.veil.Veiling;
import com.stone.createinterdimensional.content.vial.PortalVialItem;
import com.stone.createinterdimensional.network.ActionIds;
import com.stone.createinterdimensional.network.CloudGunsPayload;
import com.stone.createinterdimensional.network.EditBookmarkPayload;
import com.stone.createinterdimensional.network.EjectVialPayload;
import com.stone.createinterdimensional.network.EmergencyPayload;
import com.stone.createinterdimensional.network.GunActionPayload;
import com.stone.createinterdimensional.network.SetDestinationPayload;
import com.stone.createinterdimensional.network.SetTestingMultiplierPayload;
import com.stone.createinterdimensional.network.TargetsPayload;
import com.stone.createinterdimensional.registry.ModDataComponents;
import com.stone.createinterdimensional.registry.ModLang;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Portal Gun panel: destination (cost/status preview), power, emergency, bookmarks, gates,
 * gun/sharing sync, destroy-guns and history — with an inline confirmation overlay.
 */
public class PortalGunScreen extends Screen {
    /**
     * Panel size in pixels. init centres the panel and the tab strip together, so the panel's left
     * edge is (width - W - STRIP_W) / 2.
     */
    private static final int W = 380;
    private static final int H = 268;
    private static final int POWER_TOP = 152;  // row of the power switch (absolute, left column)
    private static final int POWER_SHIFT = 54; // lower left rows (vial, eject, done) sit this far down

    /**
     * Height of one row in every list. Click handling divides the mouse offset by it to find the
     * row.
     */
    private static final int ROW_H = 12;
    /**
     * The shared list box starts 24 px below the panel top and shows 9 rows, so it ends at 24 + 9
     * * 12 = 132. The name box and the button rows are placed from that bottom edge.
     */
    private static final int LIST_TOP = 24;
    private static final int LIST_ROWS = 9;

    /**
     * Translucent fill behind a hovered, unselected row.
     */
    private static final int ROW_HOVER = 0x30FFFFFF;
    /**
     * Fill drawn over the whole panel while a confirmation is open.
     */
    private static final int OVERLAY = 0xE8000000;
    /**
     * Width of the left column's preview text, which also sets where the right column starts: left
     * + 10 + 154 + 18 = left + 182.
     */
    private static final int PREVIEW_WIDTH = 154;
    /**
     * Line height and line cap for the destination preview. Four lines of 9 px take 36 px, which
     * is why the surface line is drawn 37 px below the preview start.
     */
    private static final int PREVIEW_LINE_H = 9;
    private static final int PREVIEW_MAX_LINES = 4;
    private static final int RIGHT_WIDTH = 188; // width of the right column
    /**
     * Three of these plus two 2 px gaps make 187 px, which fits the 188 px right column.
     */
    private static final int BTN3 = 61;         // width of one of three buttons in a row
    // Cloud guns list on the GUN tab.
    private static final int GUNS_TOP = 98;
    /**
     * The cloud gun list shows 7 rows from 98 px down, so it ends at 182.
     */
    private static final int GUNS_ROWS = 7;
    /**
     * The friends box is 4 rows from 136 px, ending at 184, just above the friend name box at 190.
     * It has no scrolling; extra names are only counted.
     */
    private static final int FRIENDS_TOP = 136;
    private static final int FRIENDS_ROWS = 4;

    private static final int TAB_W = 52;        // the vertical tab strip hangs off the panel's right edge
    private static final int TAB_H = 20;
    private static final int TAB_STEP = 23;
    /**
     * The strip is the tab width plus margin. Centring in init subtracts it so the strip stays on
     * screen.
     */
    private static final int STRIP_W = TAB_W + 8;

    // Remembered across openings.
    private static Tab lastTab = Tab.BOOKMARKS;

    /**
     * Which hand holds the gun. gun() reads that hand on every call, so tick notices when the item
     * is swapped away.
     */
    private final InteractionHand hand;
    /**
     * Panel origin, recomputed on every init.
     */
    private int left;
    private int top;
    /**
     * Coordinate boxes, rebuilt on each init. Their text is carried over from the previous
     * instances.
     */
    private EditBox xBox;
    private EditBox yBox;
    private EditBox zBox;
    private EditBox nameBox;
    /**
     * Replaced by replaceDimensionButton whenever the fields are filled, so its value list and
     * initial value match dimension.
     */
    private CycleButton<ResourceKey<Level>> dimensionButton;
    private Button useCurrentButton;
    private Button surfaceButton;
    private Button ejectButton;
    private Button doneButton;
    private Button bookmarksTab;
    private Button historyTab;
    private Button emergencyTab;
    private Button gatesTab;
    private Button gunTab;
    private Button settingsTab;
    private Button destroyTab;
    private Button addPlayerGunButton;
    private Button gateJumpButton;
    private Button visibilityButton;
    private Button shareFluidButton;
    private Button shareLastUsedButton;
    private Button shareDimensionButton;
    private Button safeLandingButton;
    private Button closingButton;
    private Button resetButton;
    private EditBox friendBox;
    private Button addFriendButton;
    private Button removeFriendButton;
    private EditBox nicknameBox;
    private Button setNicknameButton;
    private Button syncButton;

    private Button disconnectButton;
    private Button locateButton;
    private Button condenseButton;
    private Button saveButton;
    private Button renameButton;
    private Button deleteButton;
    private Button historySetButton;
    private Button historyBookmarkButton;
    private Button historyBackButton;
    private Button clearHistoryButton;
    private Button maxRangeButton;
    /**
     * Shown only on the emergency tab, and only for players allowed to use testing.
     */
    private TestingSlider testingSlider;
    /**
     * Created once and reused across inits, so a drag or pending power choice survives a resize.
     */
    private PowerSwitch powerSwitch;
    /**
     * Confirm and cancel are never added as widgets. renderConfirm draws them and mouseClicked
     * forwards clicks to them only while confirm is set.
     */
    private Button confirmButton;
    private Button cancelButton;
    /**
     * The chosen dimension. It feeds the cycle button's initial value and editedDestination,
     * unless the dimension is locked.
     */
    private ResourceKey<Level> dimension;
    // Once coordinates are typed without a dimension choice, they refer to the current dimension.
    private boolean coordinatesEdited;
    /**
     * Destination stored on the gun when the screen first opened. removed compares against it to
     * decide whether to send.
     */
    @Nullable
    private Destination initialDestination;
    // Selected bookmark index, -1 for none.
    private int selected = -1;
    /**
     * Index of the first visible bookmark row. It is clamped both when scrolling and when drawing,
     * because the list can shrink from the server side.
     */
    private int scroll = 0;
    /**
     * Selected history index, -1 for none. updateButtons resets it when the history shrinks past
     * it.
     */
    private int historySelected = -1;
    private int historyScroll = 0;
    /**
     * First visible row of the gun, destroy and gate lists.
     */
    private int gunsScroll = 0;
    private int destroyScroll = 0;
    private int gatesScroll = 0;
    /**
     * Selected gate key. updateButtons clears it once the gate no longer appears in the client's
     * target view.
     */
    @Nullable
    private String gateSelected;
    /**
     * Selected friend name, -1-free: null means none. Stored as the name so removal sends the name
     * itself.
     */
    @Nullable
    private String friendSelected;
    /**
     * Tick counter that paces requestTargets. Values 1, 41, 81 and so on trigger a request.
     */
    private int requestTimer;
    /**
     * Stored as a designation rather than an index, so the selection follows its gun when the list
     * reorders. destroyTarget yields null once the gun leaves the list.
     */
    @Nullable
    private String destroySelected;
    /**
     * Opens on whichever tab was shown last, through the static lastTab.
     */
    private Tab tab = lastTab;
    /**
     * Pending confirmation. While it is non-null, clicks, keys, typing and scrolling are all
     * captured by the overlay.
     */
    @Nullable
    private Confirm confirm;

    /**
     * Only the hand is stored here; widgets need the screen size and font, so they are built in
     * init.
     */
    public PortalGunScreen(InteractionHand hand) {
        super(ModLang.SCREEN_TITLE.get());
        this.hand = hand;
    }

    /**
     * Valid only while the screen is attached to the client; requireNonNull fails fast otherwise.
     */
    private Player player() {
        return Objects.requireNonNull(minecraft).player;
    }

    /**
     * Read fresh on every call, so everything shown follows the stack's current components after
     * each server update.
     */
    private ItemStack gun() {
        return player().getItemInHand(hand);
    }

    private boolean mainHand() {
        return hand == InteractionHand.MAIN_HAND;
    }

    /**
     * The vial inside the gun; the vial methods decide what an empty or absent one returns.
     */
    private ItemStack vial() {
        return PortalGunItem.getVial(gun());
    }

    /**
     * The dimension button appears only when the vial holds a fluid that can cross dimensions. No
     * fluid counts as no.
     */
    private boolean canChooseDimension() {
        PortalFluid fluid = PortalVialItem.getPortalFluid(vial());
        return fluid != null && fluid.canCrossDimensions();
    }

    /**
     * Absent component gives an empty list, so callers can index against size() without null
     * checks.
     */
    private List<Bookmark> bookmarks() {
        return gun().getOrDefault(ModDataComponents.BOOKMARKS, List.of());
    }

    private List<HistoryEntry> history() {
        return gun().getOrDefault(ModDataComponents.HISTORY, List.of());
    }

    /**
     * Bounds-checked lookup. For example, historySelected 5 with 3 entries returns null instead of
     * throwing.
     */
    @Nullable
    private HistoryEntry selectedHistory() {
        List<HistoryEntry> entries = history();
        return historySelected >= 0 && historySelected < entries.size() ? entries.get(historySelected) : null;
    }

    private double testing() {
        return TestingMultiplier.effective(player(), gun());
    }

    /** Non-blacklisted dimensions known to the connection, vanilla ones first, plus the current selection. */
    private List<ResourceKey<Level>> dimensions() {
        List<ResourceKey<Level>> list = new ArrayList<>();
        ClientPacketListener connection = minecraft.getConnection();
        if (connection != null) {
            for (ResourceKey<Level> key : connection.levels()) {
                if (!ModConfigs.isBlacklisted(key))
                    list.add(key);
            }
        }
        if (!list.contains(dimension))
            list.add(dimension);
        list.sort(Comparator
            .comparingInt((ResourceKey<Level> key) -> key == Level.OVERWORLD ? 0 : key == Level.NETHER ? 1 : key == Level.END ? 2 : 3)
            .thenComparing(key -> key.location().toString()));
        return list;
    }

    /**
     * Trims, then parses. Text the filter allows but that is not a number, such as "" or "-",
     * returns null and makes the destination invalid.
     */
    @Nullable
    private Integer parse(EditBox box) {
        try {
            return Integer.parseInt(box.getValue().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The typed destination; null while a coordinate isn't a number or it's out of bounds. */
    @Nullable
    private Destination editedDestination() {
        // Any field that is not a number makes the whole destination null, which disables Save and
        // shows the invalid preview.
        Integer x = parse(xBox);
        Integer y = parse(yBox);
        Integer z = parse(zBox);
        if (x == null || y == null || z == null)
            return null;
        // Without a dimension-crossing fluid, typed coordinates mean the player's current
        // dimension. Filled-in coordinates (coordinatesEdited false) keep the dimension they came
        // with, which render shows in red when it differs.
        boolean lockedDimension = !canChooseDimension() && coordinatesEdited;
        ResourceKey<Level> editedDimension = lockedDimension
                ? this.player().level().dimension() : dimension;
        Destination d = new Destination(new BlockPos(x, y, z), editedDimension);
        // Out-of-bounds positions count the same as unparseable ones: null.
        return d.inBounds() ? d : null;
    }

    /**
     * Each setValue fires the box responder, which sets coordinatesEdited and clears any target.
     * The flag is therefore reset after the three writes, so a filled destination keeps its own
     * dimension.
     */
    private void fillFields(Destination d) {
        xBox.setValue(String.valueOf(d.pos().getX()));
        yBox.setValue(String.valueOf(d.pos().getY()));
        zBox.setValue(String.valueOf(d.pos().getZ()));
        dimension = d.dimension();
        coordinatesEdited = false;
        // Rebuilt rather than updated, so the value list includes the new dimension and the button
        // starts on it.
        dimensionButton = replaceDimensionButton(dimensions());
    }

    /**
     * Plain "x, y, z" text, used as the default bookmark name and as the history row label.
     */
    private static String coords(Destination d) {
        return d.pos().getX() + ", " + d.pos().getY() + ", " + d.pos().getZ();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void init() {
        // Example: a 480 px wide screen gives (480 - 380 - 60) / 2 = 20 for left.
        left = (width - W - STRIP_W) / 2;
        top = (height - H) / 2;
        // lx is the left column's x; rx is the right column's x, 182 px into the panel.
        int lx = left + 10;
        int rx = left + 10 + PREVIEW_WIDTH + 18;

        // init runs again on resize: keep the input.
        boolean firstInit = xBox == null;
        // On re-init, the values come from the old boxes before they are replaced. On the first
        // init they start blank.
        String xs = firstInit ? "" : xBox.getValue();
        String ys = firstInit ? "" : yBox.getValue();
        String zs = firstInit ? "" : zBox.getValue();
        String ns = firstInit ? "" : nameBox.getValue();
        // First opening: prefill from the gun's stored destination. Without one the dimension
        // defaults to where the player stands and the fields stay blank.
        if (firstInit) {
            initialDestination = gun().get(ModDataComponents.DESTINATION);
            dimension = initialDestination != null ? initialDestination.dimension() : player().level().dimension();
            if (initialDestination != null) {
                xs = String.valueOf(initialDestination.pos().getX());
                ys = String.valueOf(initialDestination.pos().getY());
                zs = String.valueOf(initialDestination.pos().getZ());
            }
        }

        // The boxes are 55 px apart; render draws the X, Y and Z letters 8 px to their left.
        xBox = coordBox(lx + 10, top + 34, xs, "X");
        yBox = coordBox(lx + 65, top + 34, ys, "Y");
        zBox = coordBox(lx + 120, top + 34, zs, "Z");
        // Nulled first so replaceDimensionButton does not try to remove a button from a previous
        // init, and builds a fresh one.
        dimensionButton = null;
        dimensionButton = replaceDimensionButton(dimensions());

        // Fills the fields with the player's block position and dimension, which also clears any
        // target through the responders.
        useCurrentButton = addRenderableWidget(Debounce.button(ModLang.SCREEN_USE_CURRENT.get(), b -> {
            // Veiled: the current position isn't revealed.
            Player player = player();
            // When veiled, the boxes are emptied and given an "unknown" hint instead. The empty
            // text then fails parsing, so the destination becomes invalid.
            if (Veiling.clientVeiled) {
                for (EditBox box : new EditBox[] { xBox, yBox, zBox }) {
                    box.setValue("");
                    box.setHint(ModLang.VEIL_UNKNOWN.get().withStyle(ChatFormatting.GRAY));
                }
                return;
            }
            fillFields(new Destination(player.blockPosition(), player.level().dimension()));
        }).bounds(lx, top + 80, 78, 20).build());

        // The surface jump is requested from the server and the screen closes at once. The button
        // is enabled only when the local surface preview can fire.
        surfaceButton = addRenderableWidget(Debounce.button(ModLang.SURFACE_BUTTON.get(), b -> {
            send(new GunActionPayload(mainHand(), GunActionPayload.Action.GO_TO_SURFACE, "", ActionIds.next()));
            onClose();
        }).bounds(lx + 82, top + 80, 78, 20).build());

        // Eject and Done sit at the bottom of the left column.
        ejectButton = addRenderableWidget(Debounce.button(ModLang.SCREEN_EJECT.get(), b -> startEjectConfirm())
                .bounds(lx, top + 186 + POWER_SHIFT, 78, 20).build());

        doneButton = addRenderableWidget(Debounce.button(ModLang.SCREEN_DONE.get(), b -> onClose())
                .bounds(lx + 82, top + 186 + POWER_SHIFT, 78, 20).build());

        // Reused across re-inits so its state survives resizes.
        if (powerSwitch == null)
            powerSwitch = new PowerSwitch(this::player, this::gun,
                level -> send(new GunActionPayload(mainHand(), GunActionPayload.Action.SET_POWER_LEVEL, String.valueOf(level), ActionIds.next())));
        // Bounds are set on every init because the panel origin moves with the screen size.
        powerSwitch.setBounds(lx, top + POWER_TOP, 160);

        // The card's vertical tab strip: seven tabs hanging off the right edge.
        int tx = left + W + 5;
        // Tab i sits at ty + 23 * i and is 20 high, leaving 3 px gaps. The seventh tab ends at top
        // + 5 + 138 + 20 = top + 163, inside the strip drawn to top + 169.
        int ty = top + 5;
        bookmarksTab = addRenderableWidget(Debounce.button(ModLang.TAB_BOOKMARKS.get(),
            b -> setTab(Tab.BOOKMARKS)).bounds(tx, ty, TAB_W, TAB_H).build());
        historyTab = addRenderableWidget(Debounce.button(ModLang.TAB_HISTORY.get(),
            b -> setTab(Tab.HISTORY)).bounds(tx, ty + TAB_STEP, TAB_W, TAB_H).build());
        emergencyTab = addRenderableWidget(Debounce.button(ModLang.TAB_EMERGENCY.get(),
            b -> setTab(Tab.EMERGENCY)).bounds(tx, ty + TAB_STEP * 2, TAB_W, TAB_H).build());
        gatesTab = addRenderableWidget(Debounce.button(ModLang.TAB_GATES.get(),
            b -> setTab(Tab.GATES)).bounds(tx, ty + TAB_STEP * 3, TAB_W, TAB_H).build());
        gunTab = addRenderableWidget(Debounce.button(ModLang.TAB_GUN.get(),
            b -> setTab(Tab.GUN)).bounds(tx, ty + TAB_STEP * 4, TAB_W, TAB_H).build());
        settingsTab = addRenderableWidget(Debounce.button(ModLang.TAB_SETTINGS.get(),
            b -> setTab(Tab.SETTINGS)).bounds(tx, ty + TAB_STEP * 5, TAB_W, TAB_H).build());
        destroyTab = addRenderableWidget(Debounce.button(ModLang.TAB_DESTROY.get(),
            b -> setTab(Tab.DESTROY)).bounds(tx, ty + TAB_STEP * 6, TAB_W, TAB_H).build());

        // Bookmark/history naming box and buttons.
        nameBox = new EditBox(font, rx, top + LIST_TOP + LIST_ROWS * ROW_H + 8, RIGHT_WIDTH, 18, ModLang.SCREEN_BOOKMARK_NAME.get());
        nameBox.setMaxLength(32);
        nameBox.setHint(ModLang.SCREEN_BOOKMARK_NAME.get().withStyle(ChatFormatting.DARK_GRAY));
        nameBox.setValue(ns);
        addRenderableWidget(nameBox);

        // One button row 30 px below the list, shared by the bookmark, history, gate and destroy
        // tabs. updateButtons shows only the current tab's set.
        int by = top + LIST_TOP + LIST_ROWS * ROW_H + 30;
        saveButton = addRenderableWidget(Debounce.button(ModLang.SCREEN_SAVE.get(), b -> saveBookmark())
            .bounds(rx, by, BTN3, 20).build());
        renameButton = addRenderableWidget(Debounce.button(ModLang.SCREEN_RENAME.get(), b -> renameBookmark())
            .bounds(rx + BTN3 + 2, by, BTN3, 20).build());
        deleteButton = addRenderableWidget(Debounce.button(ModLang.SCREEN_DELETE.get(), b -> deleteBookmark())
            .bounds(rx + BTN3 * 2 + 4, by, BTN3, 20).build());

        // The history buttons sit exactly over the bookmark buttons and are told apart only by
        // visibility.
        historySetButton = addRenderableWidget(Debounce.button(ModLang.HISTORY_SET.get(), b -> historySetDestination())
            .bounds(rx, by, BTN3, 20).tooltip(Tooltip.create(ModLang.HISTORY_SET_TIP.get())).build());
        historyBookmarkButton = addRenderableWidget(Debounce.button(ModLang.HISTORY_BOOKMARK.get(), b -> historySaveBookmark())
            .bounds(rx + BTN3 + 2, by, BTN3, 20).tooltip(Tooltip.create(ModLang.HISTORY_BOOKMARK_TIP.get())).build());
        historyBackButton = addRenderableWidget(Debounce.button(ModLang.HISTORY_BACK.get(), b -> historyJumpBack())
            .bounds(rx + BTN3 * 2 + 4, by, BTN3, 20).tooltip(Tooltip.create(ModLang.HISTORY_BACK_TIP.get())).build());

        // Uses the name box text as a gun designation rather than a bookmark name.
        addPlayerGunButton = addRenderableWidget(Debounce.button(ModLang.TARGET_ADD.get(), b -> addPlayerGun())
            .bounds(rx, by + 22, RIGHT_WIDTH, 18).tooltip(Tooltip.create(ModLang.TARGET_ADD_TIP.get())).build());

        // The gate tab's single action spans the row.
        gateJumpButton = addRenderableWidget(Debounce.button(ModLang.GATES_SELECT.get(), b -> selectGateTarget())
            .bounds(rx, by, RIGHT_WIDTH, 20).build());

        // Sits in the second row, the slot the add-gun button uses on the bookmark tab.
        clearHistoryButton = addRenderableWidget(Debounce.button(ModLang.HISTORY_CLEAR.get(), b -> startClearHistoryConfirm())
            .bounds(rx, by + 22, RIGHT_WIDTH, 18).build());

        // Emergency jump at maximum range, behind a confirmation.
        maxRangeButton = addRenderableWidget(Debounce.button(ModLang.EMERGENCY_MAX_RANGE.get(), b -> startEmergencyConfirm())
            .bounds(rx, top + 26, RIGHT_WIDTH, 20).build());

        // Starts from the multiplier stored on the gun, not the effective one used in the
        // previews.
        testingSlider = addRenderableWidget(new TestingSlider(rx, top + 162, RIGHT_WIDTH, 20, TestingMultiplier.stored(gun())));

        // An unsent nickname survives re-init.
        String nick = nicknameBox == null ? gun().getOrDefault(ModDataComponents.NICKNAME, "") : nicknameBox.getValue();
        // Leaves 63 px on the right for the 61 px Set button and a 2 px gap.
        nicknameBox = new EditBox(font, rx, top + 38, RIGHT_WIDTH - 63, 18, ModLang.GUN_NICKNAME.get());
        nicknameBox.setMaxLength(24);
        nicknameBox.setHint(ModLang.GUN_NICKNAME.get().withStyle(ChatFormatting.DARK_GRAY));
        nicknameBox.setValue(nick);
        addRenderableWidget(nicknameBox);
        // Sends the stripped text as is, including an empty string. updateButtons enables the
        // button for owners only.
        setNicknameButton = addRenderableWidget(Debounce.button(ModLang.GUN_SET_NICKNAME.get(), b ->
                send(new GunActionPayload(mainHand(), GunActionPayload.Action.SET_NICKNAME, nicknameBox.getValue().strip(), ActionIds.next())))
            .bounds(rx + RIGHT_WIDTH - 61, top + 37, 61, 20).build());

        // Its label is replaced by updateButtons to match the CLOUD_SYNC_OFF component.
        syncButton = addRenderableWidget(Debounce.button(ModLang.CLOUD_SYNC_ON.get(), b -> toggleSync())
            .bounds(rx, top + 62, RIGHT_WIDTH, 20).tooltip(Tooltip.create(ModLang.CLOUD_SYNC_TIP.get())).build());

        // Settings tab controls; updateButtons shows and labels them.
        visibilityButton = addRenderableWidget(Debounce.button(Component.empty(), b -> cycleVisibility())
            .bounds(rx, top + 24, RIGHT_WIDTH, 20).tooltip(Tooltip.create(ModLang.SETTINGS_NO_COORDS.get())).build());
        // Each share toggles independently; the whole set is sent.
        shareFluidButton = addRenderableWidget(Debounce.button(Component.empty(), b -> toggleShare(0))
            .bounds(rx, top + 48, RIGHT_WIDTH, 18).build());
        shareLastUsedButton = addRenderableWidget(Debounce.button(Component.empty(), b -> toggleShare(1))
            .bounds(rx, top + 68, RIGHT_WIDTH, 18).build());
        shareDimensionButton = addRenderableWidget(Debounce.button(Component.empty(), b -> toggleShare(2))
            .bounds(rx, top + 88, RIGHT_WIDTH, 18).build());
        safeLandingButton = addRenderableWidget(Debounce.button(Component.empty(), b -> toggleSafeLanding())
            .bounds(rx, top + 108, RIGHT_WIDTH, 18).build());
        // Toggles on the server; the label reads PORTAL_ONE_WAY_TRIP from the stack and is
        // refreshed by updateButtons.
        closingButton = addRenderableWidget(Debounce.button(Component.empty(),
                b -> send(new GunActionPayload(mainHand(), GunActionPayload.Action.TOGGLE_CLOSING, "", ActionIds.next())))
            .bounds(rx, top + 214, RIGHT_WIDTH, 18).tooltip(Tooltip.create(ModLang.SETTINGS_CLOSING_TIP.get())).build());
        // A factory reset needs confirmation and closes the screen after sending.
        resetButton = addRenderableWidget(Debounce.button(ModLang.SETTINGS_RESET.get(),
                b -> openConfirm(new Confirm(ModLang.SETTINGS_RESET_CONFIRM.get(), 0xFF7070, () -> {
                    send(new GunActionPayload(mainHand(), GunActionPayload.Action.FACTORY_RESET, "", ActionIds.next()));
                    onClose();
                })))
            .bounds(rx, top + 236, RIGHT_WIDTH, 20).tooltip(Tooltip.create(ModLang.SETTINGS_RESET_TIP.get())).build());
        // The typed friend name survives a re-init, like the nickname.
        String friend = friendBox == null ? "" : friendBox.getValue();
        friendBox = new EditBox(font, rx, top + 190, RIGHT_WIDTH - 88, 18, ModLang.SETTINGS_FRIEND_NAME.get());
        friendBox.setMaxLength(16);
        friendBox.setHint(ModLang.SETTINGS_FRIEND_NAME.get().withStyle(ChatFormatting.DARK_GRAY));
        friendBox.setValue(friend);
        addRenderableWidget(friendBox);
        // Sends the stripped name, then empties the box. That emptying disables the button again
        // on the next update.
        addFriendButton = addRenderableWidget(Debounce.button(ModLang.SETTINGS_ADD.get(), b -> {
            send(new GunActionPayload(mainHand(), GunActionPayload.Action.ADD_FRIEND, friendBox.getValue().strip(), ActionIds.next()));
            friendBox.setValue("");
        }).bounds(rx + RIGHT_WIDTH - 86, top + 189, 42, 20).build());
        // Clears the selection even when nothing was sent, so the button goes inactive.
        removeFriendButton = addRenderableWidget(Debounce.button(ModLang.SETTINGS_REMOVE.get(), b -> {
            if (friendSelected != null)
                send(new GunActionPayload(mainHand(), GunActionPayload.Action.REMOVE_FRIEND, friendSelected, ActionIds.next()));
            friendSelected = null;
        }).bounds(rx + RIGHT_WIDTH - 42, top + 189, 42, 20).build());

        // Disconnect and condense ask first; locate is sent directly. Its tooltip shows the
        // configured locate cost.
        disconnectButton = addRenderableWidget(Debounce.button(ModLang.DESTROY_DISCONNECT.get(),
                b -> startDisconnectConfirm())
            .bounds(rx, by, BTN3, 20).build());
        locateButton = addRenderableWidget(Debounce.button(ModLang.DESTROY_LOCATE.get(),
                b -> destroyAction(GunActionPayload.Action.LOCATE))
            .bounds(rx + BTN3 + 2, by, BTN3, 20)
            .tooltip(Tooltip.create(ModLang.DESTROY_LOCATE_TIP.get(ModConfigs.get(ModConfigs.CLOUD_LOCATE_COST)))).build());
        condenseButton = addRenderableWidget(Debounce.button(ModLang.DESTROY_CONDENSE.get(),
                b -> startCondenseConfirm())
            .bounds(rx + BTN3 * 2 + 4, by, BTN3, 20)
            .tooltip(Tooltip.create(ModLang.DESTROY_CONDENSE_TIP.get())).build());

        // Refresh the cloud gun list on every init.
        requestGuns();

        // The pair is centred on the panel, 22 px below its middle, which is where renderConfirm
        // ends the message block.
        confirmButton = Debounce.button(ModLang.SCREEN_CONFIRM.get(), b -> runConfirm())
            .bounds(left + W / 2 - 82, top + H / 2 + 22, 80, 20).build();
        // Cancel only drops the pending confirmation; nothing is sent.
        cancelButton = Debounce.button(ModLang.SCREEN_CANCEL.get(), b -> confirm = null)
            .bounds(left + W / 2 + 2, top + H / 2 + 22, 80, 20).build();

        // Sets visibility for the current tab before the first frame, since every widget starts
        // visible.
        updateButtons();
    }

    /**
     * At most 9 characters, matching an optional minus and up to 8 digits. Any accepted value
     * therefore fits an int; the extremes are -99999999 and 99999999.
     */
    private EditBox coordBox(int x, int y, String value, String label) {
        EditBox box = new EditBox(font, x, y, 40, 16, Component.literal(label));
        box.setMaxLength(9);
        box.setFilter(s -> s.matches("-?\\d{0,8}"));
        box.setValue(value);
        // The responder is attached after the initial setValue, so building the box neither marks
        // coordinates as edited nor clears the target.
        box.setResponder(v -> {
            coordinatesEdited = true;
            // Typed coordinates replace any target.
            clearTarget();
        });
        return addRenderableWidget(box);
    }

    /**
     * Removes the current button before adding its replacement, so only one is ever in the widget
     * list.
     */
    private CycleButton<ResourceKey<Level>> replaceDimensionButton(List<ResourceKey<Level>> dims) {
        if (dimensionButton != null)
            removeWidget(dimensionButton);
        CycleButton<ResourceKey<Level>> button = CycleButton.builder(DimensionNames::get)
            .withValues(dims)
            .withInitialValue(dimension)
            .create(left + 10, top + 56, 160, 20, ModLang.SCREEN_DIMENSION.get(), (cycle, value) -> dimension = value);
        // Hidden when the fluid can't cross dimensions; render then draws the fixed dimension as
        // text in the same spot.
        button.visible = canChooseDimension();
        return addRenderableWidget(button);
    }

    /**
     * Stored both per screen and in the static lastTab, so the next opening starts here.
     */
    private void setTab(Tab newTab) {
        tab = newTab;
        lastTab = newTab;
        // Cloud tabs refresh the gun list.
        if (newTab == Tab.GUN || newTab == Tab.DESTROY)
            requestGuns();
        // Targets are refreshed on every switch, so gate and friend-gun views are current when
        // shown.
        requestTargets();
        updateButtons();
    }

    // ---- the gun's target: a player gun or a gate ----

    @Nullable
    private Target target() {
        // The gun's current target, a player gun or a gate. When set, it takes over the preview
        // from the typed coordinates.
        return gun().get(ModDataComponents.TARGET);
    }

    /** Asks the server for the current gate and friend-gun views. */
    private void requestTargets() {
        send(new GunActionPayload(mainHand(), GunActionPayload.Action.REQUEST_TARGETS, "", ActionIds.next()));
    }

    /** Removes an existing target; the fresh coordinates take over. */
    private void clearTarget() {
        // Sends only when a target exists, so ordinary typing doesn't send a packet per keystroke.
        if (target() != null)
            send(new GunActionPayload(mainHand(), GunActionPayload.Action.CLEAR_TARGET, "", ActionIds.next()));
    }

    /** Adds the gun in the name field as a bookmark, without leaving the screen. */
    private void addPlayerGun() {
        // A blank name sends nothing, but the box is still cleared and targets are still
        // refreshed.
        String designation = nameBox.getValue().strip();
        if (!designation.isEmpty())
            send(new GunActionPayload(mainHand(), GunActionPayload.Action.ADD_PLAYER_GUN, designation, ActionIds.next()));
        nameBox.setValue("");
        // Refresh so the new entry shows its state.
        requestTargets();
    }

    /** The selected gate becomes the target; the coordinate fields are left as they are. */
    private void selectGateTarget() {
        // Does nothing without a selection. The button is also disabled when that gate is already
        // the target.
        if (gateSelected != null)
            send(new GunActionPayload(mainHand(), GunActionPayload.Action.TARGET_GATE, gateSelected, ActionIds.next()));
    }

    /** A friend's gun: nickname over designation, with the owner explained. */
    private static String friendLabel(Bookmark b, @Nullable TargetsPayload.FriendView v) {
        // Unavailable: the bookmark name, with the gun in parentheses when it differs. For
        // example, name "Base" with gun "A1" shows "Base (A1)". Available: nickname (designation),
        // prefixed with the owner line when an owner is known.
        if (v == null || !v.available()) {
            return b.name().equals(b.gun()) ? b.gun() : b.name() + " (" + b.gun() + ")";
        }
        String gun = v.nickname().isEmpty() ? v.designation() : v.nickname() + " (" + v.designation() + ")";
        return v.owner().isEmpty() ? gun : ModLang.TARGET_GUN_OF.get(v.owner()).getString() + ": " + gun;
    }

    @Nullable
    private static ResourceKey<Level> dimensionKey(String id) {
        // An empty or unparseable id yields null; callers show "?" or skip the plan.
        ResourceLocation location = ResourceLocation.tryParse(id);
        return id.isEmpty() || location == null ? null : ResourceKey.create(Registries.DIMENSION, location);
    }

    /** Plan for a target given by dimension id and rough distance, with the cost scaled; null when
     *  the dimension is unknown or a same-dimension target has no known distance. */
    @Nullable
    private JumpPlanner.Plan targetPlan(String dimension, int roughDistance, double multiplier,
                                        long items, double testing) {
        // Without a known dimension there is nothing to plan.
        ResourceKey<Level> key = dimensionKey(dimension);
        if (key == null)
            return null;
        // Rough distances only count within the player's dimension. Elsewhere -1 is passed, and a
        // same-dimension target with no distance (negative) gets no plan at all.
        boolean here = key.equals(player().level().dimension());
        if (here && roughDistance < 0)
            return null;
        return JumpPlanner.planAt(player(), vial(), key, here ? roughDistance : -1,
                items, testing, multiplier);
    }

    /** Plan preview at the currently selected power level. */
    private JumpPlanner.Plan powered(JumpPlanner.Plan plan) {
        // Detection is refreshed on the gun before previewing, so the plan reflects the power
        // level about to be shown.
        JumpPlanner.refreshDetected(player(), gun());
        return JumpPlanner.previewOf(plan, gun(), powerLevel());
    }

    /** The power level shown by the switch, even mid-drag. */
    private int powerLevel() {
        // Before the switch exists, the level stored for the gun is used. Afterwards the switch's
        // preview is used, so costs follow the handle while it is dragged.
        return powerSwitch == null ? Penetration.selected(player(), gun())
                : powerSwitch.previewLevel();
    }

    /** Preview lines for the current target: its label, where it is and the plan's cost lines. */
    private List<Component> targetLines(Target target, long items, double testing) {
        // Unavailable or closed targets return two lines with the second in red. render checks
        // that second line's colour to pick the status dot.
        List<Component> lines = new ArrayList<>();
        JumpPlanner.Plan plan = null;
        if (target.kind() == Target.Kind.PLAYER_GUN) {
            TargetsPayload.FriendView v = PortalGunClient.friend(target.id());
            Bookmark asEntry = new Bookmark(target.id(), new Destination(BlockPos.ZERO, Level.OVERWORLD), target.id());
            lines.add(ModLang.TARGET_LABEL.get(friendLabel(asEntry, v)).withColor(0xFFFFFF));
            if (v == null || !v.available()) {
                lines.add(ModLang.TARGET_UNAVAILABLE_SHORT.get().withColor(0xFF5555));
                return lines;
            }
            // Friend guns are planned at multiplier 1.0; gates use the configured gate discount.
            plan = targetPlan(v.dimension(), v.roughDistance(), 1.0, items, testing);
            if (plan != null)
                plan = powered(plan);
            if (!v.dimension().isEmpty())
                lines.add(roughLine(v.dimension(), v.roughDistance()));
        } else {
            TargetsPayload.GateView v = PortalGunClient.gate(target.id());
            if (v == null) {
                lines.add(ModLang.TARGET_LABEL.get(ModLang.GATE_DEFAULT_NAME.get()).withColor(0xFFFFFF));
                lines.add(ModLang.TARGET_GATE_CLOSED.get().withColor(0xFF5555));
                return lines;
            }
            lines.add(ModLang.TARGET_LABEL.get(gateName(v)).withColor(0xFFFFFF));
            lines.add(roughLine(v.dimension(), v.roughDistance()));
            plan = targetPlan(v.dimension(), v.roughDistance(),
                    (double)ModConfigs.get(ModConfigs.GATE_GUN_DISCOUNT), items, testing);
            if (plan != null)
                plan = powered(plan);
        }
        if (plan != null) {
            // The plan lines are built with a placeholder destination and their first line, the
            // destination line, is dropped. Only the cost lines remain.
            List<Component> plines = PlanText.lines(plan, new Destination(BlockPos.ZERO, Level.OVERWORLD));
            lines.addAll(plines.subList(1, plines.size()));
        }
        return lines;
    }

    /** Rough distance and dimension of a target. */
    private static Component roughLine(String dimension, int roughDistance) {
        // A known distance gives "rough distance, dimension"; a negative one gives only "in
        // dimension". The line is always gray.
        ResourceKey<Level> key = dimensionKey(dimension);
        Component where = key == null ? Component.literal("?") : DimensionNames.get(key);
        return (roughDistance >= 0
                ? ModLang.TARGET_ROUGH.get(PlanText.formatInt(roughDistance)).append(", ").append(where)
                : ModLang.TARGET_IN.get(where)).withStyle(ChatFormatting.GRAY);
    }

    /**
     * Empty names fall back to the default gate name, and flat gates get a bracketed tag.
     */
    private static String gateName(TargetsPayload.GateView view) {
        String base = view.name().isEmpty()
                ? ModLang.GATE_DEFAULT_NAME.get().getString()
                : view.name();
        return view.flat() ? base + " [" + ModLang.GATE_FLAT_TAG.get().getString() + "]" : base;
    }

    // ---- sharing ----

    private Sharing sharing() {
        // A gun with no sharing component behaves as Sharing.DEFAULT.
        return gun().getOrDefault(ModDataComponents.SHARING, Sharing.DEFAULT);
    }

    private void cycleVisibility() {
        // Sends the name of the next visibility; the label changes only once the server updates
        // the stack.
        send(new GunActionPayload(mainHand(), GunActionPayload.Action.SET_VISIBILITY, sharing().visibility().next().name(), ActionIds.next()));
    }

    /** Cycles one of the three independent shares, sending the whole set to the server. */
    private void toggleShare(int which) {
        Sharing sh = sharing();
        // The three flags become a three-character string in fluid, last-used, dimension order.
        // For example, 1, 0, 1 with which = 1 sends "111".
        boolean[] v = { sh.shareFluid(), sh.shareLastUsed(), sh.shareDimension() };
        v[which] = !v[which];
        send(new GunActionPayload(mainHand(), GunActionPayload.Action.SET_SHARES,
                (v[0] ? "1" : "0") + (v[1] ? "1" : "0") + (v[2] ? "1" : "0"), ActionIds.next()));
    }

    private void toggleSafeLanding() {
        send(new GunActionPayload(mainHand(), GunActionPayload.Action.TOGGLE_SAFE_LANDING, "", ActionIds.next()));
    }

    private static Component visibilityName(Sharing.Visibility visibility) {
        return switch (visibility) {
            case HIDDEN -> ModLang.VISIBILITY_HIDDEN.get();
            case FRIENDS -> ModLang.VISIBILITY_FRIENDS.get();
            case EVERYONE -> ModLang.VISIBILITY_EVERYONE.get();
        };
    }

    private static Component onOff(boolean on) {
        return on ? ModLang.ON.get() : ModLang.OFF.get();
    }

    // ---- cloud sync ----

    private boolean isOwner() {
        return CloudSync.isOwner(gun(), player());
    }

    /** Cloud features need cloud sync enabled, ownership and a synced gun. */
    private boolean cloudUsable() {
        // All three conditions must hold; the destroy tab uses this to decide between its list and
        // an explanation.
        return CloudSync.enabled() && isOwner() && CloudSync.isSynced(gun());
    }

    private void requestGuns() {
        if (CloudSync.enabled() && isOwner())
            send(new GunActionPayload(mainHand(), GunActionPayload.Action.REQUEST_GUNS, "", ActionIds.next()));
    }

    private void toggleSync() {
        // Sync counts as on while CLOUD_SYNC_OFF is absent, and the opposite action is sent.
        boolean on = !gun().has(ModDataComponents.CLOUD_SYNC_OFF);
        send(new GunActionPayload(mainHand(), on ? GunActionPayload.Action.SYNC_OFF : GunActionPayload.Action.SYNC_ON, "", ActionIds.next()));
    }

    // ---- destroy-guns ----

    @Nullable
    private String thisDesignation() {
        // Null when the gun has no cloud id; the gun tab then shows its no-id message.
        GunId id = CloudSync.id(gun());
        return id == null ? null : id.designation();
    }

    private List<CloudGunsPayload.GunView> otherGuns() {
        // Drops this gun from the cloud list. With a null designation nothing matches, so every
        // gun is kept.
        String self = thisDesignation();
        return PortalGunClient.cloudGuns().stream().filter(view -> !view.designation().equals(self)).toList();
    }

    @Nullable
    private CloudGunsPayload.GunView destroyTarget() {
        // Looked up by designation in the current list each time, so a gun that has left the list
        // stops being a target.
        if (destroySelected == null)
            return null;
        for (CloudGunsPayload.GunView view : otherGuns())
            if (view.designation().equals(destroySelected))
                return view;
        return null;
    }

    private void destroyAction(GunActionPayload.Action action) {
        // A missing target sends nothing.
        CloudGunsPayload.GunView target = destroyTarget();
        if (target != null) {
            send(new GunActionPayload(mainHand(), action, target.designation(), ActionIds.next()));
        }
    }

    /** A gun's human face: nickname (designation) over a bare designation. */
    private static String gunLabel(CloudGunsPayload.GunView view) {
        // Falls back to the bare designation when there is no nickname.
        return view.nickname().isEmpty() ? view.designation() : view.nickname() + " (" + view.designation() + ")";
    }

    private void startDisconnectConfirm() {
        CloudGunsPayload.GunView target = destroyTarget();
        if (target != null) {
            openConfirm(new Confirm(ModLang.DESTROY_DISCONNECT_CONFIRM.get(gunLabel(target)),
                0xFFD84A, () -> destroyAction(GunActionPayload.Action.DISCONNECT)));
        }
    }

    /** Asks before condensing the selected gun, naming the warm-up and the distance. */
    private void startCondenseConfirm() {
        CloudGunsPayload.GunView target = destroyTarget();
        if (target == null)
            return;
        // The preview distance uses the target gun's vial amount with both factors at 1.0, bounded
        // by the configured minimum and maximum distance. The message also names the warm-up in
        // seconds.
        double distance = EmergencyMath.condensingDistance(ModConfigs.costParams(),
            target.vialAmount(), 1.0, 1.0, ModConfigs.get(ModConfigs.EMERGENCY_BLUE_MIN_DISTANCE),
            ModConfigs.get(ModConfigs.CONDENSING_MAX_DISTANCE));
        openConfirm(new Confirm(ModLang.DESTROY_CONDENSE_CONFIRM.get(gunLabel(target),
                PlanText.formatInt(ModConfigs.get(ModConfigs.CONDENSING_WARMUP_SECONDS)),
                PlanText.formatInt(distance)),
            0xFF7070, () -> destroyAction(GunActionPayload.Action.CONDENSE)));
    }

    /** Whether the gun holds intradimensional (blue) fluid. */
    private static boolean isBlue(CloudGunsPayload.GunView view) {
        // Blue means an intradimensional fluid name with an amount above zero; empty vials don't
        // count.
        return PortalFluid.INTRADIMENSIONAL.name().equals(view.vialFluid()) && view.vialAmount() > 0;
    }

    private static String ago(long millis) {
        // Elapsed whole seconds, clamped at 0 for future times. For example, 59 gives "59 s", 3599
        // gives "59 min", 7200 gives "2 h" and 90000 gives "1 d".
        long s = Math.max(0, (System.currentTimeMillis() - millis) / 1000);
        if (s < 60)
            return s + " s";
        if (s < 3600)
            return (s / 60) + " min";
        if (s < 86_400)
            return (s / 3600) + " h";
        return (s / 86_400) + " d";
    }

    /**
     * Called from init, setTab and every tick, so widget states follow server changes to the stack
     * within a tick. It only sets flags and labels; drawing happens in render.
     */
    private void updateButtons() {
        // The current tab's button is disabled, which marks it as selected.
        bookmarksTab.active = tab != Tab.BOOKMARKS;
        historyTab.active = tab != Tab.HISTORY;
        emergencyTab.active = tab != Tab.EMERGENCY;
        gatesTab.active = tab != Tab.GATES;
        settingsTab.active = tab != Tab.SETTINGS;
        gunTab.active = tab != Tab.GUN;
        addPlayerGunButton.visible = tab == Tab.BOOKMARKS;
        addPlayerGunButton.active = !nameBox.getValue().isBlank();
        boolean onGates = tab == Tab.GATES;
        // Drop a selection whose gate is gone.
        if (gateSelected != null && PortalGunClient.gate(gateSelected) == null)
            gateSelected = null;
        gateJumpButton.visible = onGates;
        // No need to target the gate that is already targeted.
        Target chosen = target();
        // Enabled for a selected gate unless that same gate is already the gun's target.
        gateJumpButton.active = gateSelected != null
                && (chosen == null || chosen.kind() != Target.Kind.GATE || !chosen.id().equals(gateSelected));
        boolean onSettings = tab == Tab.SETTINGS;
        boolean owner = isOwner();
        Sharing sh = sharing();
        // Visibility, the shares, reset and the friend controls are for the owner only. Safe
        // landing and closing show for anyone on the settings tab.
        visibilityButton.visible = shareFluidButton.visible = shareLastUsedButton.visible = shareDimensionButton.visible =
                onSettings && owner;
        safeLandingButton.visible = closingButton.visible = onSettings;
        resetButton.visible = onSettings && owner;
        closingButton.setMessage(ModLang.SETTINGS_CLOSING.get(
                gun().has(ModDataComponents.PORTAL_ONE_WAY_TRIP)
                        ? ModLang.SETTINGS_CLOSING_ONE_WAY.get()
                        : ModLang.SETTINGS_CLOSING_MANUAL.get()));
        friendBox.visible = addFriendButton.visible = removeFriendButton.visible = onSettings && owner;
        visibilityButton.setMessage(ModLang.SETTINGS_VISIBILITY.get(visibilityName(sh.visibility())));
        shareFluidButton.setMessage(ModLang.SETTINGS_SHARE_FLUID.get(onOff(sh.shareFluid())));
        shareLastUsedButton.setMessage(ModLang.SETTINGS_SHARE_LAST_USED.get(onOff(sh.shareLastUsed())));
        shareDimensionButton.setMessage(ModLang.SETTINGS_SHARE_DIMENSION.get(onOff(sh.shareDimension())));
        // Safe landing counts as on when the component is absent.
        safeLandingButton.setMessage(ModLang.SETTINGS_SAFE_LANDING.get(onOff(gun().getOrDefault(ModDataComponents.SAFE_LANDING, true))));
        // A friend may have been removed since the click: the orphan selection is cleared.
        if (friendSelected != null && sh.friends().stream().noneMatch(f -> f.equals(friendSelected)))
            friendSelected = null;
        addFriendButton.active = !friendBox.getValue().isBlank();
        removeFriendButton.active = friendSelected != null;
        destroyTab.active = tab != Tab.DESTROY;
        // The destroy tab exists only with cloud sync on and for the owner.
        destroyTab.visible = CloudSync.enabled() && isOwner();
        boolean onGun = tab == Tab.GUN;
        boolean hasId = CloudSync.id(gun()) != null;
        nicknameBox.visible = setNicknameButton.visible = onGun && hasId;
        // Non-owners see the nickname but can't edit or send it.
        nicknameBox.setEditable(isOwner());
        setNicknameButton.active = isOwner();
        syncButton.visible = onGun && CloudSync.enabled() && isOwner();
        syncButton.setMessage(gun().has(ModDataComponents.CLOUD_SYNC_OFF)
            ? ModLang.CLOUD_SYNC_OFF.get() : ModLang.CLOUD_SYNC_ON.get());
        boolean onDestroy = tab == Tab.DESTROY && destroyTab.visible;
        // A hidden destroy tab can't stay selected, so the view falls back to the gun tab.
        if (tab == Tab.DESTROY && !destroyTab.visible)
            tab = Tab.GUN; // the destroy tab is hidden
        CloudGunsPayload.GunView target = destroyTarget();
        boolean canAct = onDestroy && cloudUsable() && target != null;
        disconnectButton.visible = locateButton.visible = condenseButton.visible = onDestroy && cloudUsable();
        // canAct already requires a target, so target is non-null wherever it is read here.
        disconnectButton.active = canAct && !target.disconnected();
        locateButton.active = canAct;
        // Condensing only ever touches the blue filling a gun carries.
        condenseButton.active = canAct && isBlue(target) && !target.pendingCondense();
        ItemStack vial = vial();
        // No ejecting or surfacing while condensing.
        boolean condensing = gun().has(ModDataComponents.CONDENSING);
        // Eject needs a vial and no condensing in progress.
        ejectButton.active = !vial.isEmpty() && !condensing;
        // Surface also needs the preview at the shown power level to be able to fire.
        surfaceButton.active = !condensing && JumpPlanner.surfacePreview(player(), gun(), powerLevel()).canFire();
        dimensionButton.visible = canChooseDimension();
        boolean onBookmarks = tab == Tab.BOOKMARKS;
        List<Bookmark> bookmarks = bookmarks();
        // Drops a selection that no longer exists after the list shrank.
        if (selected >= bookmarks.size())
            selected = -1;
        // A negative maximum means no limit. For example, max 10 with 10 bookmarks is at the
        // limit, which disables Save and explains why in its tooltip.
        int max = ModConfigs.maxBookmarks();
        boolean atLimit = max >= 0 && bookmarks.size() >= max;
        saveButton.visible = deleteButton.visible = renameButton.visible = onBookmarks;
        saveButton.active = editedDestination() != null && !atLimit;
        saveButton.setTooltip(atLimit ? Tooltip.create(ModLang.SCREEN_BOOKMARK_LIMIT.get(max)) : null);
        renameButton.active = selected >= 0 && !nameBox.getValue().isBlank();
        deleteButton.active = selected >= 0;
        boolean onHistory = tab == Tab.HISTORY;
        if (historySelected >= history().size())
            historySelected = -1;
        // Because hasEntry short-circuits the check, selectedHistory() below is only read when it
        // is non-null.
        boolean hasEntry = selectedHistory() != null;
        historySetButton.visible = historyBookmarkButton.visible = historyBackButton.visible = onHistory;
        clearHistoryButton.visible = onHistory;
        // Veiled departures have no coordinates to use.
        historySetButton.active = historyBackButton.active = hasEntry && !HistoryEntry.hidden(selectedHistory().from());
        historyBookmarkButton.active = hasEntry && !atLimit;
        clearHistoryButton.active = !history().isEmpty();
        nameBox.visible = onBookmarks || onHistory;
        boolean onEmergency = tab == Tab.EMERGENCY;
        maxRangeButton.visible = onEmergency;
        // The emergency button follows the same preview the confirmation uses.
        maxRangeButton.active = EmergencyPlanner.preview(player(), gun()).isPossible();
        testingSlider.visible = onEmergency && TestingMultiplier.canUse(player());
    }

    @Override
    public void tick() {
        ItemStack gun = gun();
        // The screen closes as soon as the held item is no longer a portal gun.
        if (!(gun.getItem() instanceof PortalGunItem)) {
            onClose(); // the gun left the hand
            return;
        }
        powerSwitch.tick();
        // Pre-increment makes the first tick 1, so targets are requested on the first tick and
        // every 40 ticks after.
        if (++requestTimer % 40 == 1)
            requestTargets();
        updateButtons();
    }

    private void saveBookmark() {
        // Invalid typed coordinates save nothing.
        Destination d = editedDestination();
        if (d != null)
            addBookmark(d);
    }

    private void addBookmark(Destination d) {
        // A blank name becomes the coordinates, and names are cut to 32 characters. For example,
        // "-12345678, 320, 8" is under the cap.
        String name = nameBox.getValue().strip();
        if (name.isEmpty())
            name = coords(d);
        if (name.length() > 32)
            name = name.substring(0, 32);
        // Index -1 because an added entry has no position yet. The bookmark index and destination
        // fields are shared with rename and delete.
        send(new EditBookmarkPayload(mainHand(), EditBookmarkPayload.Action.ADD, -1, name, d, ActionIds.next()));
        nameBox.setValue("");
        // Selects the slot one past the current last entry, where an appended bookmark lands.
        if (tab == Tab.BOOKMARKS)
            selected = bookmarks().size();
    }

    private void renameBookmark() {
        // Needs a selection and a non-blank name, matching the button's enabled state.
        if (selected < 0 || nameBox.getValue().isBlank())
            return;
        Bookmark bookmark = bookmarks().get(selected);
        // Sends the existing destination unchanged, so only the name differs.
        send(new EditBookmarkPayload(mainHand(), EditBookmarkPayload.Action.RENAME, selected, nameBox.getValue().strip(), bookmark.destination(), ActionIds.next()));
    }

    private void deleteBookmark() {
        // Delete sends the index and the destination, then drops the selection, since that index
        // may now point at another entry.
        if (selected < 0)
            return;
        Bookmark bookmark = bookmarks().get(selected);
        send(new EditBookmarkPayload(mainHand(), EditBookmarkPayload.Action.DELETE, selected, "", bookmark.destination(), ActionIds.next()));
        selected = -1;
    }

    /**
     * Out-of-range clicks are ignored.
     */
    private void selectBookmark(int index) {
        List<Bookmark> bookmarks = bookmarks();
        if (index < 0 || index >= bookmarks.size())
            return;
        selected = index;
        Bookmark bookmark = bookmarks.get(index);
        // A player-gun bookmark becomes the target and the fields keep their text. A plain
        // bookmark fills the fields, whose responders clear any target.
        if (bookmark.isPlayerGun()) {
            // A player gun becomes the target; the fields keep their coordinates.
            send(new GunActionPayload(mainHand(), GunActionPayload.Action.TARGET_GUN, bookmark.gun(), ActionIds.next()));
        } else {
            fillFields(bookmark.destination());
        }
        // The name box takes the bookmark's name, so Rename starts from the current text.
        nameBox.setValue(bookmark.name());
    }

    // ---- history ----

    private void historySetDestination() {
        // Fills the arrival point; the selection and the history itself are untouched.
        HistoryEntry entry = selectedHistory();
        if (entry != null)
            fillFields(entry.to());
    }

    /** Bookmarks the entry's arrival point. */
    private void historySaveBookmark() {
        HistoryEntry entry = selectedHistory();
        // Goes through addBookmark, so the same default name and 32-character cap apply.
        if (entry != null)
            addBookmark(entry.to());
    }

    /** Fills in the entry's departure point. */
    private void historyJumpBack() {
        // Disabled in updateButtons when the departure is hidden, since veiled departures have no
        // usable coordinates.
        HistoryEntry entry = selectedHistory();
        if (entry != null)
            fillFields(entry.from());
    }

    private void startClearHistoryConfirm() {
        // Nothing to confirm for an empty history, which also matches the button being disabled.
        int count = history().size();
        if (count == 0)
            return;
        // Synced guns get the cloud variant of the warning.
        Component message = CloudSync.isSynced(gun())
            ? ModLang.HISTORY_CLEAR_CLOUD_CONFIRM.get(count)
            : ModLang.HISTORY_CLEAR_CONFIRM.get(count);
        // The count is built into the message when the dialog opens, not when it is confirmed.
        openConfirm(new Confirm(message, 0xFF7070, () -> {
            send(new GunActionPayload(mainHand(), GunActionPayload.Action.CLEAR_HISTORY, "", ActionIds.next()));
            historySelected = -1;
        }));
    }

    /**
     * Both switches cover every Kind, so no default branch is needed.
     */
    private static MutableComponent kindName(HistoryEntry.Kind kind) {
        return switch (kind) {
            case JUMP -> ModLang.HISTORY_KIND_JUMP.get();
            case SURFACE -> ModLang.HISTORY_KIND_SURFACE.get();
            case ESCAPE -> ModLang.HISTORY_KIND_ESCAPE.get();
        };
    }

    private static int kindColor(HistoryEntry.Kind kind) {
        return switch (kind) {
            case JUMP -> 0x8FB8E0;
            case SURFACE -> 0xE6C88A;
            case ESCAPE -> 0xFF9F5A;
        };
    }

    // ---- confirmations ----

    /** Ejecting by hand may void the fluid, depending on the config. */
    private void startEjectConfirm() {
        ItemStack vial = vial();
        if (vial.isEmpty())
            return;
        // The fluid is lost only when the config says so and the vial isn't creative. The message
        // then states the amount lost.
        boolean voids = ModConfigs.get(ModConfigs.VIAL_HAND_EJECT_VOIDS_FLUID) && !PortalVialItem.isCreative(vial);
        Component message = voids
            ? ModLang.SCREEN_EJECT_LOSE.get(PlanText.formatInt(PortalVialItem.getAmount(vial)))
            : ModLang.SCREEN_EJECT_KEEP.get();
        openConfirm(new Confirm(message, voids ? 0xFF7070 : 0xFFFFFF,
            () -> send(new EjectVialPayload(mainHand(), ActionIds.next()))));
    }

    /** Spells out the emergency jump's cost before it's paid. */
    private void startEmergencyConfirm() {
        EmergencyPlanner.Preview preview = EmergencyPlanner.preview(player(), gun());
        // An impossible emergency jump opens no dialog.
        if (!preview.isPossible())
            return;
        Component message;
        int color;
        // Message order: condensing first, then a free creative jump, then a partial spend that
        // keeps some fluid, else spending all of it.
        if (preview.condensing()) {
            message = ModLang.EMERGENCY_CONFIRM_CONDENSING.get(
                PlanText.formatInt(ModConfigs.get(ModConfigs.CONDENSING_WARMUP_SECONDS)),
                PlanText.formatInt(preview.spend()),
                PlanText.formatInt(ModConfigs.get(ModConfigs.CONDENSING_RADIUS_HELD)),
                PlanText.formatInt(preview.distance()));
            color = 0xFF7070;
        } else if (preview.fluid().isCreative()) {
            message = ModLang.EMERGENCY_CONFIRM_FREE.get();
            color = 0xFFFFFF;
        } else if (preview.keep() > 0) {
            message = ModLang.EMERGENCY_CONFIRM_KEEP.get(
                PlanText.formatInt(preview.spend()), PlanText.formatInt(preview.distance()));
            color = 0xFFD84A;
        } else {
            message = ModLang.EMERGENCY_CONFIRM_ALL.get(PlanText.formatInt(preview.spend()));
            color = 0xFFD84A;
        }
        openConfirm(new Confirm(message, color, () -> {
            send(new EmergencyPayload(mainHand(), ActionIds.next()));
            // The screen closes right after sending, as with surfacing.
            onClose();
        }));
    }

    private void openConfirm(Confirm c) {
        confirm = c;
        // Focus is dropped so no text box keeps its caret under the overlay. Keys and typing are
        // already captured while confirm is set.
        setFocused(null);
    }

    private void runConfirm() {
        Confirm c = confirm;
        // Cleared before running, so the overlay is gone whatever the action does, including
        // closing the screen.
        confirm = null;
        if (c != null)
            c.action().run();
    }

    private static void send(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }

    @Override
    public void removed() {
        // Send the destination only if it changed.
        Destination d = editedDestination();
        // Sends only a valid destination that differs from the one read at opening, and only while
        // the gun is still held.
        if (d != null && !d.equals(initialDestination) && gun().getItem() instanceof PortalGunItem)
            send(new SetDestinationPayload(mainHand(), d));
        // Save the owner's gun to the local copy.
        if (gun().getItem() instanceof PortalGunItem && isOwner())
            CloudCopy.save(gun());
        super.removed();
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running, which the per-tick updates and server replies depend on.
        return false;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (confirm != null)
            return confirmButton.mouseClicked(mouseX, mouseY, button) || cancelButton.mouseClicked(mouseX, mouseY, button);
        // The power switch gets the click before any list.
        if (powerSwitch.mouseClicked(mouseX, mouseY, button))
            return true;
        int rx = left + 10 + PREVIEW_WIDTH + 18;
        if (tab == Tab.SETTINGS && isOwner() && mouseX >= rx && mouseX < rx + RIGHT_WIDTH
                && mouseY >= top + FRIENDS_TOP && mouseY < top + FRIENDS_TOP + FRIENDS_ROWS * ROW_H) {
            // Row from the offset. For example, mouseY = top + 150 gives (150 - 136) / 12 = row 1.
            // A click on an empty row is still consumed.
            int row = (int) ((mouseY - top - FRIENDS_TOP) / ROW_H);
            List<String> friends = sharing().friends();
            if (row < friends.size())
                friendSelected = friends.get(row);
            return true;
        }
        // Clicks in the right-hand list select a row.
        if ((tab == Tab.BOOKMARKS || tab == Tab.HISTORY || tab == Tab.DESTROY || tab == Tab.GATES)
            && mouseX >= rx && mouseX < rx + RIGHT_WIDTH && mouseY >= top + LIST_TOP && mouseY < top + LIST_TOP + LIST_ROWS * ROW_H) {
            // Each tab's branch adds its scroll offset to the row; clicks beyond a list's end fall
            // through to the normal widgets.
            int row = (int) ((mouseY - top - LIST_TOP) / ROW_H);
            List<CloudGunsPayload.GunView> others = otherGuns();
            List<TargetsPayload.GateView> gates = PortalGunClient.targets().gates();
            if (tab == Tab.GATES && gatesScroll + row < gates.size()) {
                gateSelected = gates.get(gatesScroll + row).key();
                return true;
            }
            if (tab == Tab.DESTROY && cloudUsable() && destroyScroll + row < others.size()) {
                destroySelected = others.get(destroyScroll + row).designation();
                return true;
            }
            if (tab == Tab.BOOKMARKS && scroll + row < bookmarks().size()) {
                selectBookmark(scroll + row);
                return true;
            }
            if (tab == Tab.HISTORY && historyScroll + row < history().size()) {
                historySelected = historyScroll + row;
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return powerSwitch.mouseDragged(mouseX, button) || super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return powerSwitch.mouseReleased(button) || super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (confirm == null && tab != Tab.EMERGENCY) {
            // Only the sign of the wheel matters: one row per notch. Positive scrollY moves toward
            // the start.
            int step = (int) Math.signum(scrollY);
            if (tab == Tab.GATES) {
                // Each list is clamped to 0 through size minus visible rows. For example, 15
                // bookmarks in 9 rows allows 0 to 6.
                gatesScroll = Mth.clamp(gatesScroll - step, 0,
                    Math.max(0, PortalGunClient.targets().gates().size() - LIST_ROWS));
            } else if (tab == Tab.GUN) {
                gunsScroll = Mth.clamp(gunsScroll - step, 0, Math.max(0, PortalGunClient.cloudGuns().size() - GUNS_ROWS));
            } else if (tab == Tab.DESTROY) {
                destroyScroll = Mth.clamp(destroyScroll - step, 0, Math.max(0, otherGuns().size() - LIST_ROWS));
            } else if (tab == Tab.BOOKMARKS) {
                scroll = Mth.clamp(scroll - step, 0, Math.max(0, bookmarks().size() - LIST_ROWS));
            } else {
                historyScroll = Mth.clamp(historyScroll - step, 0, Math.max(0, history().size() - LIST_ROWS));
            }
            // The scroll is consumed on every tab except emergency, where the testing slider
            // lives.
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (confirm != null) {
            // While confirming, every key is consumed, so Escape can't close the whole screen.
            if (keyCode == 256) // escape closes the confirmation only
                confirm = null;
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Typing is blocked while a confirmation is open.
        return confirm == null && super.charTyped(codePoint, modifiers);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        // Colours come from the vial's fluid, and the frame is drawn behind the widgets.
        Theme theme = Theme.of(vial());

        // The card: a 1px border, the panel body, then the column divider.
        g.fill(left - 1, top - 1, left + W + 1, top + H + 1, theme.border());
        g.fill(left, top, left + W, top + H, theme.panel());
        // The divider uses the border colour with its alpha lowered through the mask.
        g.fill(left + 176, top + 8, left + 177, top + H - 8, theme.border() & 0x60FFFFFF);

        // The tab strip: one surface behind the tabs.
        int sx = left + W + 1;
        // The strip is tall enough for all seven tab steps plus margin, whether or not the destroy
        // tab is visible.
        g.fill(sx, top - 1, sx + STRIP_W, top + TAB_STEP * 7 + 8, theme.border());
        g.fill(sx, top, sx + STRIP_W - 1, top + TAB_STEP * 7 + 7, theme.panel());

        int rx = left + 10 + PREVIEW_WIDTH + 18;
        // Inset boxes are drawn only where the matching render method draws rows, so empty tabs
        // show no empty box.
        if (tab == Tab.SETTINGS && isOwner()) {
            g.fill(rx - 1, top + FRIENDS_TOP - 1, rx + RIGHT_WIDTH + 1,
                top + FRIENDS_TOP + FRIENDS_ROWS * ROW_H + 1, theme.border());
            g.fill(rx, top + FRIENDS_TOP, rx + RIGHT_WIDTH, top + FRIENDS_TOP + FRIENDS_ROWS * ROW_H, theme.inset());
        }
        if (tab == Tab.BOOKMARKS || tab == Tab.HISTORY || tab == Tab.GATES
                || (tab == Tab.DESTROY && cloudUsable())) {
            g.fill(rx - 1, top + LIST_TOP - 1, rx + RIGHT_WIDTH + 1, top + LIST_TOP + LIST_ROWS * ROW_H + 1, theme.border());
            g.fill(rx, top + LIST_TOP, rx + RIGHT_WIDTH, top + LIST_TOP + LIST_ROWS * ROW_H, theme.inset());
        } else if (tab == Tab.GUN && CloudSync.enabled() && isOwner()) {
            g.fill(rx - 1, top + GUNS_TOP - 1, rx + RIGHT_WIDTH + 1, top + GUNS_TOP + GUNS_ROWS * ROW_H + 1, theme.border());
            g.fill(rx, top + GUNS_TOP, rx + RIGHT_WIDTH, top + GUNS_TOP + GUNS_ROWS * ROW_H, theme.inset());
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background and all visible widgets first; the text and lists
        // below go on top.
        super.render(g, mouseX, mouseY, partialTick);
        int lx = left + 10;
        Theme theme = Theme.of(vial());
        long items = JumpPlanner.carriedItems(player());
        double testing = testing();

        // Header: independent of the tab.
        var name = CloudSync.displayName(gun());
        // The gun's display name, or the screen title when it has none, cut to 160 px.
        g.drawString(font, font.plainSubstrByWidth((name == null ? title : name).getString(), 160), lx, top + 8, theme.accent());
        // Null owner means unowned; an empty owner name shows "?". The owner text is right-aligned
        // to the right column's edge.
        String ownerName = CloudSync.ownerName(gun());
        var owner = ownerName == null ? ModLang.SETTINGS_UNOWNED.get()
                : ModLang.GUN_OWNER.get(ownerName.isEmpty() ? "?" : ownerName);
        String ownerText = font.plainSubstrByWidth(owner.getString(), RIGHT_WIDTH);
        g.drawString(font, ownerText, left + 10 + PREVIEW_WIDTH + 18 + RIGHT_WIDTH - font.width(ownerText), top + 8, 0xA0A0A0);
        g.drawString(font, ModLang.SCREEN_DESTINATION.get(), lx, top + 22, 0xA0A0A0);
        g.drawString(font, "X", lx + 2, top + 38, 0xFFFFFF);
        g.drawString(font, "Y", lx + 57, top + 38, 0xFFFFFF);
        g.drawString(font, "Z", lx + 112, top + 38, 0xFFFFFF);
        // With the dimension button hidden, its slot shows the fixed dimension instead.
        if (!dimensionButton.visible) { // dimension-limited: fixed but shown, red if they differ
            boolean wrongDimension = !dimension.equals(player().level().dimension());
            g.drawString(font, ModLang.SCREEN_DIMENSION_LOCKED.get(DimensionNames.get(dimension)), lx, top + 62, wrongDimension ? 0xFF5555 : 0xA0A0A0);
        }

        // Destination or target preview.
        int y = top + 106;
        Destination edited = editedDestination();
        Target target = target();
        List<Component> preview;
        if (target != null) {
            preview = targetLines(target, items, testing);
            // A target's dot turns red when its second line is red, which is how targetLines marks
            // unavailable or closed targets.
            drawStatusDot(g, lx, y, preview.size() > 1
                && preview.get(1).getStyle().getColor() != null
                && preview.get(1).getStyle().getColor().getValue() == 0xFF5555
                ? 0xFF5555 : 0x5FD35F);
        } else if (edited == null) {
            drawStatusDot(g, lx, y, 0xFF5555);
            preview = List.of(ModLang.SCREEN_INVALID.get().withColor(0xFF5555));
        } else {
            // The typed destination is planned and then powered to the current switch level. The
            // plan rating sets the dot colour.
            JumpPlanner.Plan plan = powered(JumpPlanner.plan(player(), vial(), edited, items, testing));
            drawStatusDot(g, lx, y, PlanText.color(plan.rating()));
            preview = PlanText.lines(plan, edited);
        }
        drawWrapped(g, preview, lx + 8, y, PREVIEW_WIDTH, PREVIEW_MAX_LINES);

        // The surface line is always shown, one line below the four-line preview area.
        JumpPlanner.Plan surface = powered(JumpPlanner.surfacePlan(vial(), items, testing));
        int sy = top + 106 + 36 + 1;
        drawStatusDot(g, lx, sy, PlanText.color(surface.rating()));
        drawWrapped(g, List.of(PlanText.surfaceLine(surface)), lx + 8, sy, PREVIEW_WIDTH, 1);

        powerSwitch.render(g, font, mouseX, mouseY);

        ItemStack vial = vial();
        // The vial block sits at top + 218. The label is 12 px above it and the amount goes on a
        // second line.
        int vy = top + 164 + POWER_SHIFT;
        g.drawString(font, ModLang.SCREEN_VIAL.get(), lx, vy - 12, 0xA0A0A0);
        if (vial.isEmpty()) {
            g.drawString(font, ModLang.GUN_NO_VIAL.get(), lx, vy, 0xFF5555);
        } else {
            PortalFluid pf = PortalVialItem.getPortalFluid(vial);
            g.renderItem(vial, lx, vy - 2);
            // A vial whose fluid can't be read is shown as empty beside its item icon.
            if (pf != null) {
                g.drawString(font, pf.displayName(), lx + 20, vy - 2, pf.color());
                g.drawString(font, PortalVialItem.amountText(vial), lx + 20, vy + 8, 0xC0C0C0);
            } else {
                g.drawString(font, ModLang.VIAL_EMPTY.get(), lx + 20, vy + 2, 0xC0C0C0);
            }
        }

        switch (tab) {
            case BOOKMARKS -> renderBookmarks(g, mouseX, mouseY, theme, items, testing);
            case HISTORY -> renderHistory(g, mouseX, mouseY, theme);
            case EMERGENCY -> renderEmergency(g);
            case GATES -> renderGates(g, mouseX, mouseY, theme, items, testing);
            case GUN -> renderGun(g, mouseX, mouseY, theme);
            case SETTINGS -> renderSettings(g, mouseX, mouseY, theme);
            case DESTROY -> renderDestroy(g, mouseX, mouseY, theme);
        }

        // The overlay is drawn last. The power tooltip shows only without one, because the overlay
        // covers the strip.
        if (confirm != null) {
            renderConfirm(g, mouseX, mouseY, partialTick);
        } else if (powerSwitch.isOverStrip(mouseX, mouseY)) {
            g.renderComponentTooltip(font, powerSwitch.tooltip(mouseX, mouseY), mouseX, mouseY);
        }
    }

    private int drawWrapped(GuiGraphics g, List<Component> lines, int x, int y, int width, int maxLines) {
        // Counts wrapped lines across all components and stops at maxLines. For example, three
        // components wrapping to two lines each with a cap of 4 draw only the first two
        // components. It returns the y after the last drawn line.
        int drawn = 0;
        for (Component line : lines) {
            for (FormattedCharSequence wrapped : font.split(line, width)) {
                if (drawn++ >= maxLines)
                    return y;
                g.drawString(font, wrapped, x, y, 0xFFFFFF);
                y += PREVIEW_LINE_H;
            }
        }
        return y;
    }

    private static void drawStatusDot(GuiGraphics g, int x, int y, int rgb) {
        // A 6 px black square with a 4 px coloured centre. The alpha is forced opaque, so callers
        // pass RGB.
        g.fill(x, y + 1, x + 6, y + 7, 0xFF000000);
        g.fill(x + 1, y + 2, x + 5, y + 6, 0xFF000000 | rgb);
    }

    private void renderBookmarks(GuiGraphics g, int mouseX, int mouseY, Theme theme, long items, double testing) {
        int rx = left + 10 + PREVIEW_WIDTH + 18;
        List<Bookmark> bookmarks = bookmarks();
        // Re-clamped each frame because the bookmark list can shrink between scroll events.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, bookmarks.size() - LIST_ROWS)));
        if (bookmarks.isEmpty()) {
            g.drawString(font, ModLang.SCREEN_NO_BOOKMARKS.get(), rx + 4, top + LIST_TOP + 3, 0x707070);
            return;
        }
        ItemStack vial = vial();
        List<Component> hoveredTooltip = null;
        for (int row = 0; row < LIST_ROWS; row++) {
            int index = scroll + row;
            if (index >= bookmarks.size())
                break;
            Bookmark bookmark = bookmarks.get(index);
            int ry = top + LIST_TOP + row * ROW_H;
            // Player-gun bookmarks have their own row renderer and tooltip, and skip the
            // destination plan.
            if (bookmark.isPlayerGun()) {
                renderFriendRow(g, mouseX, mouseY, rx, ry, index, bookmark, theme, items, testing);
                if (isRowHovered(mouseX, mouseY, rx, ry))
                    hoveredTooltip = friendTooltip(bookmark);
                continue;
            }
            JumpPlanner.Plan plan = powered(JumpPlanner.plan(player(), vial, bookmark.destination(), items, testing));
            int color = PlanText.color(plan.rating());
            boolean isHovered = isRowHovered(mouseX, mouseY, rx, ry);
            if (index == selected)
                g.fill(rx, ry, rx + RIGHT_WIDTH, ry + ROW_H, theme.selected());
            else if (isHovered)
                g.fill(rx, ry, rx + RIGHT_WIDTH, ry + ROW_H, ROW_HOVER);
            drawStatusDot(g, rx + 2, ry + 1, color);
            String cost = PlanText.shortCost(plan);
            // The cost is right-aligned 6 px from the edge. The name is cut to the space between
            // the dot and the cost minus 4 px.
            int costX = rx + RIGHT_WIDTH - 6 - font.width(cost);
            g.drawString(font, font.plainSubstrByWidth(bookmark.name(), costX - (rx + 11) - 4), rx + 11, ry + 2, 0xFFFFFF);
            g.drawString(font, cost, costX, ry + 2, color);
            if (isHovered) {
                hoveredTooltip = new ArrayList<>();
                hoveredTooltip.add(Component.literal(bookmark.name()));
                hoveredTooltip.add(PlanText.destination(bookmark.destination()).withStyle(ChatFormatting.GRAY));
                hoveredTooltip.addAll(PlanText.lines(plan, bookmark.destination()));
            }
        }
        // The tooltip is kept until after the scrollbar so it draws over it.
        drawScrollbar(g, rx, top + LIST_TOP, bookmarks.size(), scroll, theme);
        if (hoveredTooltip != null)
            g.renderComponentTooltip(font, hoveredTooltip, mouseX, mouseY);
    }

    private void renderHistory(GuiGraphics g, int mouseX, int mouseY, Theme theme) {
        int rx = left + 10 + PREVIEW_WIDTH + 18;
        List<HistoryEntry> history = history();
        historyScroll = Math.max(0, Math.min(historyScroll, Math.max(0, history.size() - LIST_ROWS)));
        if (history.isEmpty()) {
            g.drawString(font, ModLang.HISTORY_EMPTY.get(), rx + 4, top + LIST_TOP + 3, 0x707070);
            return;
        }
        List<Component> hoveredTooltip = null;
        for (int row = 0; row < LIST_ROWS; row++) {
            int index = historyScroll + row;
            if (index >= history.size())
                break;
            HistoryEntry entry = history.get(index);
            int ry = top + LIST_TOP + row * ROW_H;
            boolean isHovered = isRowHovered(mouseX, mouseY, rx, ry);
            if (index == historySelected)
                g.fill(rx, ry, rx + RIGHT_WIDTH, ry + ROW_H, theme.selected());
            else if (isHovered)
                g.fill(rx, ry, rx + RIGHT_WIDTH, ry + ROW_H, ROW_HOVER);
            // A small square in the entry kind's colour, drawn where other lists put a status dot.
            g.fill(rx + 3, ry + 3, rx + 7, ry + 9, 0xFF000000 | kindColor(entry.kind()));
            String day = ModLang.HISTORY_DAY.get(entry.day()).getString();
            int dayX = rx + RIGHT_WIDTH - 6 - font.width(day);
            g.drawString(font, font.plainSubstrByWidth(coords(entry.to()), dayX - (rx + 11) - 4), rx + 11, ry + 2, 0xFFFFFF);
            g.drawString(font, day, dayX, ry + 2, 0x909090);
            if (isHovered) {
                hoveredTooltip = new ArrayList<>();
                hoveredTooltip.add(kindName(entry.kind()).withColor(kindColor(entry.kind())));
                hoveredTooltip.add(ModLang.HISTORY_TO.get(entry.to().pos().getX(), entry.to().pos().getY(),
                    entry.to().pos().getZ(), DimensionNames.get(entry.to().dimension())));
                // A hidden departure shows the unknown text for all three coordinates but still
                // names its dimension.
                if (HistoryEntry.hidden(entry.from())) {
                    String unknown = ModLang.VEIL_UNKNOWN.get().getString();
                    hoveredTooltip.add(ModLang.HISTORY_FROM.get(unknown, unknown, unknown, DimensionNames.get(entry.from().dimension())).withStyle(ChatFormatting.GRAY));
                } else {
                    hoveredTooltip.add(ModLang.HISTORY_FROM.get(entry.from().pos().getX(), entry.from().pos().getY(),
                        entry.from().pos().getZ(), DimensionNames.get(entry.from().dimension())).withStyle(ChatFormatting.GRAY));
                }
                hoveredTooltip.add(ModLang.HISTORY_FLUID.get(PlanText.formatInt(entry.fluidUsed())).withStyle(ChatFormatting.GRAY));
                hoveredTooltip.add(ModLang.HISTORY_DAY.get(entry.day()).withStyle(ChatFormatting.DARK_GRAY));
            }
        }
        drawScrollbar(g, rx, top + LIST_TOP, history.size(), historyScroll, theme);
        if (hoveredTooltip != null)
            g.renderComponentTooltip(font, hoveredTooltip, mouseX, mouseY);
    }

    private boolean isRowHovered(int mouseX, int mouseY, int rx, int ry) {
        // No row counts as hovered while the confirmation overlay is open.
        return confirm == null && mouseX >= rx && mouseX < rx + RIGHT_WIDTH && mouseY >= ry && mouseY < ry + ROW_H;
    }

    private void drawScrollbar(GuiGraphics g, int rx, int listTop, int size, int scrolled, Theme theme) {
        drawScrollbar(g, rx, listTop, size, scrolled, theme, LIST_ROWS);
    }

    private void drawScrollbar(GuiGraphics g, int rx, int listTop, int size, int scrolled, Theme theme, int rows) {
        if (size <= rows)
            return;
        int trackH = rows * ROW_H;
        // The bar is proportional with an 8 px minimum. For example, 18 entries in 9 rows gives a
        // 108 px track and a 54 px bar. At scroll 9 its top is at (108 - 54) * 9 / 9 = 54. The
        // divisor is positive because lists that fit return early.
        int barH = Math.max(8, trackH * rows / size);
        int barY = listTop + (trackH - barH) * scrolled / (size - rows);
        g.fill(rx + RIGHT_WIDTH - 3, barY, rx + RIGHT_WIDTH, barY + barH, theme.accent());
    }

    private void renderGun(GuiGraphics g, int mouseX, int mouseY, Theme theme) {
        int rx = left + 10 + PREVIEW_WIDTH + 18;
        String designation = thisDesignation();
        // The order matters: no id, then not owner, then cloud off. Each stops before the list.
        if (designation == null) {
            g.drawString(font, ModLang.GUN_NO_ID.get(), rx, top + 26, 0xA0A0A0);
            return;
        }
        g.drawString(font, ModLang.GUN_DESIGNATION.get(designation), rx, top + 26, 0xE0E0E0);

        if (!isOwner()) {
            drawWrapped(g, List.of(ModLang.GUN_NOT_OWNER.get().withColor(0xA0A0A0)), rx, top + 62, RIGHT_WIDTH, 4);
            return;
        }
        if (!CloudSync.enabled()) {
            drawWrapped(g, List.of(ModLang.CLOUD_OFF.get().withColor(0xA0A0A0)), rx, top + 62, RIGHT_WIDTH, 3);
            return;
        }

        g.drawString(font, ModLang.CLOUD_GUNS.get(), rx, top + GUNS_TOP - 10, 0xA0A0A0);
        List<CloudGunsPayload.GunView> guns = PortalGunClient.cloudGuns();
        int listTop = top + GUNS_TOP;
        // Same clamp as the other lists, against the gun list's 7 rows.
        gunsScroll = Math.max(0, Math.min(gunsScroll, Math.max(0, guns.size() - GUNS_ROWS)));
        if (guns.isEmpty()) {
            g.drawString(font, ModLang.CLOUD_NO_GUNS.get(), rx + 4, listTop + 3, 0x707070);
            return;
        }
        List<Component> tooltip = null;
        for (int row = 0; row < GUNS_ROWS; row++) {
            int index = gunsScroll + row;
            if (index >= guns.size())
                break;
            CloudGunsPayload.GunView view = guns.get(index);
            int ry = listTop + row * ROW_H;
            boolean hovered = isRowHovered(mouseX, mouseY, rx, ry);
            if (hovered)
                g.fill(rx, ry, rx + RIGHT_WIDTH, ry + ROW_H, ROW_HOVER);
            boolean self = view.designation().equals(designation);
            // The right label is "this gun" for the held gun, else the disconnected tag, else the
            // time since last seen, or "-" if never seen.
            String right = self ? ModLang.CLOUD_THIS_GUN.get().getString()
                : view.disconnected() ? ModLang.CLOUD_DISCONNECTED_TAG.get().getString()
                : view.lastSeen() > 0 ? ago(view.lastSeen()) : "-";
            int rightX = rx + RIGHT_WIDTH - 6 - font.width(right);
            g.drawString(font, font.plainSubstrByWidth(gunLabel(view), rightX - rx - 8), rx + 3, ry + 2,
                view.disconnected() ? 0x909090 : 0xFFFFFF);
            // The accent colour with its alpha bits masked off.
            g.drawString(font, right, rightX, ry + 2, self ? (theme.accent() & 0xFFFFFF) : 0x909090);
            if (hovered)
                tooltip = gunTooltip(view);
        }
        drawScrollbar(g, rx, listTop, guns.size(), gunsScroll, theme, GUNS_ROWS);
        if (tooltip != null)
            g.renderComponentTooltip(font, tooltip, mouseX, mouseY);
    }

    /** Hover details for a cloud gun. */
    private List<Component> gunTooltip(CloudGunsPayload.GunView view) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.literal(gunLabel(view)));
        // The "seen" line appears only when there is a last-seen time. An empty vial shows the
        // empty line, not the fluid.
        if (view.lastSeen() > 0)
            lines.add(ModLang.CLOUD_SEEN_IN.get(ago(view.lastSeen()), dimensionName(view.dimension())).withStyle(ChatFormatting.GRAY));
        else
            lines.add(ModLang.CLOUD_NEVER_SEEN.get().withStyle(ChatFormatting.GRAY));
        PortalFluid fluid = fluidOf(view);
        lines.add((fluid == null ? ModLang.CLOUD_VIAL_EMPTY.get()
            : ModLang.CLOUD_VIAL.get(fluid.displayName(), PlanText.formatInt(view.vialAmount()))).withStyle(ChatFormatting.GRAY));
        if (view.disconnected())
            lines.add(ModLang.CLOUD_DISCONNECTED_TAG.get().withStyle(ChatFormatting.GOLD));
        if (view.pendingCondense())
            lines.add(ModLang.CLOUD_PENDING_TAG.get().withColor(PortalFluid.INTRADIMENSIONAL.color()));
        return lines;
    }

    @Nullable
    private static PortalFluid fluidOf(CloudGunsPayload.GunView view) {
        // Matches the fluid by name; a zero amount returns null, so empty vials read as empty.
        for (PortalFluid f : PortalFluid.values())
            if (f.name().equals(view.vialFluid()) && view.vialAmount() > 0)
                return f;
        return null;
    }

    private static Component dimensionName(String id) {
        ResourceLocation location = ResourceLocation.tryParse(id);
        // Unparseable ids show "?".
        return location == null ? Component.literal("?")
                : DimensionNames.get(ResourceKey.create(Registries.DIMENSION, location));
    }

    private void renderDestroy(GuiGraphics g, int mouseX, int mouseY, Theme theme) {
        int rx = left + 10 + PREVIEW_WIDTH + 18;
        int listTop = top + LIST_TOP;
        // Explains why the list is unavailable: cloud sync off, or otherwise the ownership or sync
        // requirement.
        if (!cloudUsable()) {
            Component why = !CloudSync.enabled() ? ModLang.CLOUD_OFF.get() : ModLang.CLOUD_NEED_SYNC.get();
            drawWrapped(g, List.of(why.copy().withColor(0xA0A0A0)), rx, top + 30, RIGHT_WIDTH, 4);
            return;
        }
        List<CloudGunsPayload.GunView> guns = otherGuns();
        destroyScroll = Math.max(0, Math.min(destroyScroll, Math.max(0, guns.size() - LIST_ROWS)));
        if (!guns.isEmpty()) {
            List<Component> tooltip = null;
            for (int row = 0; row < LIST_ROWS; row++) {
                int index = destroyScroll + row;
                if (index >= guns.size())
                    break;
                CloudGunsPayload.GunView view = guns.get(index);
                int ry = listTop + row * ROW_H;
                boolean hovered = isRowHovered(mouseX, mouseY, rx, ry);
                if (view.designation().equals(destroySelected))
                    g.fill(rx, ry, rx + RIGHT_WIDTH, ry + ROW_H, theme.selected());
                else if (hovered)
                    g.fill(rx, ry, rx + RIGHT_WIDTH, ry + ROW_H, ROW_HOVER);
                PortalFluid fluid = fluidOf(view);
                // The square shows the vial's fluid colour, or a dark fill for an empty vial.
                g.fill(rx + 3, ry + 3, rx + 7, ry + 9, fluid == null ? 0xFF404040 : 0xFF000000 | fluid.color());
                String right = view.disconnected() ? ModLang.CLOUD_DISCONNECTED_TAG.get().getString()
                    : view.lastSeen() > 0 ? ago(view.lastSeen()) : "-";
                int rightX = rx + RIGHT_WIDTH - 6 - font.width(right);
                g.drawString(font, font.plainSubstrByWidth(gunLabel(view), rightX - rx - 15), rx + 11, ry + 2, 0xFFFFFF);
                g.drawString(font, right, rightX, ry + 2, 0x909090);
                if (hovered)
                    tooltip = gunTooltip(view);
            }
            drawScrollbar(g, rx, listTop, guns.size(), destroyScroll, theme);
            if (tooltip != null)
                g.renderComponentTooltip(font, tooltip, mouseX, mouseY);
        } else {
            g.drawString(font, ModLang.CLOUD_NO_GUNS.get(), rx + 4, listTop + 3, 0x707070);
        }

        // The detail lines below the list, for the one selected gun.
        CloudGunsPayload.GunView target = destroyTarget();
        int y = listTop + LIST_ROWS * ROW_H + 4;
        if (target == null) {
            g.drawString(font, ModLang.DESTROY_HINT.get(), rx, y, 0xA0A0A0);
            return;
        }
        // A located result replaces the label with its position and who holds the gun. Without one
        // only the gun's label is shown.
        CloudGunsPayload.GunView found = PortalGunClient.located(target.designation());
        if (found != null && found.located().isPresent()) {
            BlockPos pos = found.located().get();
            g.drawString(font, ModLang.CLOUD_LOCATED.get(pos.getX(), pos.getY(), pos.getZ(), dimensionName(found.dimension())),
                rx, y, 0xE0E0E0);
            // An empty holder means the gun lies on the ground.
            Component who = found.holder().isEmpty() ? ModLang.CLOUD_LOCATED_GROUND.get()
                : ModLang.CLOUD_LOCATED_HOLDER.get(found.holder());
            g.drawString(font, font.plainSubstrByWidth(who.getString(), RIGHT_WIDTH), rx, y + 10, 0xA0A0A0);
        } else {
            g.drawString(font, font.plainSubstrByWidth(gunLabel(target), RIGHT_WIDTH), rx, y, 0xE0E0E0);
        }
    }

    /** A player gun bookmark's row: availability, then the cost or the rough distance. */
    private void renderFriendRow(GuiGraphics g, int mouseX, int mouseY, int rx, int ry,
                                 int index, Bookmark bookmark, Theme theme, long items, double testing) {
        TargetsPayload.FriendView view = PortalGunClient.friend(bookmark.gun());
        boolean hovered = isRowHovered(mouseX, mouseY, rx, ry);
        Target chosen = target();
        boolean targeted = chosen != null && chosen.kind() == Target.Kind.PLAYER_GUN
                && chosen.id().equals(bookmark.gun());
        // The row is highlighted when selected or when it is the gun's current target.
        if (index == selected || targeted)
            g.fill(rx, ry, rx + RIGHT_WIDTH, ry + ROW_H, theme.selected());
        else if (hovered)
            g.fill(rx, ry, rx + RIGHT_WIDTH, ry + ROW_H, ROW_HOVER);

        boolean available = view != null && view.available();
        JumpPlanner.Plan plan = available
                ? targetPlan(view.dimension(), view.roughDistance(), 1.0, items, testing) : null;
        if (plan != null)
            plan = powered(plan);
        // Colour: gray when unavailable, the available colour when there is no plan (another
        // dimension or no distance), else the plan rating.
        int color = !available ? 0x707070 : plan == null ? 0x5FD35F : PlanText.color(plan.rating());
        drawStatusDot(g, rx + 2, ry + 1, color);
        // The right text is the short cost when the plan is READY or NOT_ENOUGH_FLUID. Otherwise
        // it is "~" and the rough distance when known, or nothing.
        String right = !available ? ModLang.TARGET_UNAVAILABLE_SHORT.get().getString()
            : (plan != null && plan.status() == JumpPlanner.Status.READY)
                || (plan != null && plan.status() == JumpPlanner.Status.NOT_ENOUGH_FLUID)
            ? PlanText.shortCost(plan) : view.roughDistance() >= 0 ? "~" + PlanText.formatInt(view.roughDistance()) : "";
        int rightX = rx + RIGHT_WIDTH - 6 - font.width(right);
        g.drawString(font, font.plainSubstrByWidth(friendLabel(bookmark, view), rightX - (rx + 11) - 4),
                rx + 11, ry + 2, available ? 0xFFFFFF : 0x909090);
        g.drawString(font, right, rightX, ry + 2, available ? color : 0x707070);
    }

    private List<Component> friendTooltip(Bookmark bookmark) {
        TargetsPayload.FriendView view = PortalGunClient.friend(bookmark.gun());
        List<Component> lines = new ArrayList<>();
        lines.add(Component.literal(friendLabel(bookmark, view)));
        if (view != null && view.available()) {
            lines.add(ModLang.TARGET_AVAILABLE.get().withColor(0x5FD35F));
            if (!view.dimension().isEmpty()) // only the rough distance, no coordinates
                lines.add(roughLine(view.dimension(), view.roughDistance()));
            // A negative amount leaves the vial line out. Otherwise the fluid is matched by name,
            // and an unknown name reads as an empty vial.
            if (view.amount() >= 0) {
                PortalFluid fluid = null;
                for (PortalFluid f : PortalFluid.values())
                    if (f.name().equals(view.fluid()))
                        fluid = f;
                lines.add((fluid == null ? ModLang.CLOUD_VIAL_EMPTY.get()
                    : ModLang.CLOUD_VIAL.get(fluid.displayName(), PlanText.formatInt(view.amount()))).withStyle(ChatFormatting.GRAY));
            }
            // The last-used line appears only for a positive timestamp.
            if (view.lastUsed() > 0)
                lines.add(ModLang.TARGET_LAST_USED.get(ago(view.lastUsed())).withStyle(ChatFormatting.GRAY));
        } else {
            lines.add(ModLang.TARGET_UNAVAILABLE.get(bookmark.gun()).withColor(0xFF5555));
        }
        return lines;
    }

    private void renderGates(GuiGraphics g, int mouseX, int mouseY, Theme theme, long items, double testing) {
        int rx = left + 10 + PREVIEW_WIDTH + 18;
        int listTop = top + LIST_TOP;
        List<TargetsPayload.GateView> gates = PortalGunClient.targets().gates();
        gatesScroll = Math.max(0, Math.min(gatesScroll, Math.max(0, gates.size() - LIST_ROWS)));
        double discount = ModConfigs.get(ModConfigs.GATE_GUN_DISCOUNT);
        // An empty list draws its message, but the hint below still shows.
        if (gates.isEmpty()) {
            g.drawString(font, ModLang.GATES_NONE.get(), rx + 4, listTop + 3, 0x707070);
        }
        List<Component> tooltip = null;
        Target chosen = target();
        for (int row = 0; row < LIST_ROWS; row++) {
            int index = gatesScroll + row;
            if (index >= gates.size())
                break;
            TargetsPayload.GateView view = gates.get(index);
            int ry = listTop + row * ROW_H;
            boolean hovered = isRowHovered(mouseX, mouseY, rx, ry);
            boolean targeted = chosen != null && chosen.kind() == Target.Kind.GATE
                    && chosen.id().equals(view.key());
            if (view.key().equals(gateSelected) || targeted)
                g.fill(rx, ry, rx + RIGHT_WIDTH, ry + ROW_H, theme.selected());
            else if (hovered)
                g.fill(rx, ry, rx + RIGHT_WIDTH, ry + ROW_H, ROW_HOVER);
            // Planned at the gate discount.
            JumpPlanner.Plan plan = targetPlan(view.dimension(), view.roughDistance(),
                    discount, items, testing);
            if (plan != null)
                plan = powered(plan);
            int color = plan == null ? 0x5FD35F : PlanText.color(plan.rating());
            drawStatusDot(g, rx + 2, ry + 1, color);
            String right = plan != null ? PlanText.shortCost(plan) : "";
            int rightX = rx + RIGHT_WIDTH - 6 - font.width(right);
            g.drawString(font, font.plainSubstrByWidth(gateName(view), rightX - (rx + 11) - 4),
                    rx + 11, ry + 2, 0xFFFFFF);
            g.drawString(font, right, rightX, ry + 2, color);
            if (hovered) {
                tooltip = new ArrayList<>();
                tooltip.add(Component.literal(gateName(view)));
                ResourceKey<Level> key = dimensionKey(view.dimension());
                tooltip.add(ModLang.TARGET_GATE_BY.get(
                    key == null ? Component.literal("?") : DimensionNames.get(key),
                    view.owner().isEmpty() ? "?" : view.owner()).withStyle(ChatFormatting.GRAY));
                tooltip.add(roughLine(view.dimension(), view.roughDistance()));
                // The discount is shown to two decimals, for example 0.50.
                tooltip.add(ModLang.TARGET_ONE_WAY.get(String.format("%.2f", discount)).withStyle(ChatFormatting.GRAY));
                if (plan != null) { // the cost lines without the destination line
                    tooltip.addAll(PlanText.lines(plan, new Destination(BlockPos.ZERO, Level.OVERWORLD))
                        .subList(1, PlanText.lines(plan, new Destination(BlockPos.ZERO, Level.OVERWORLD)).size()));
                }
            }
        }
        drawScrollbar(g, rx, listTop, gates.size(), gatesScroll, theme);
        drawWrapped(g, List.of(ModLang.GATES_HINT.get().withColor(0xA0A0A0)), rx,
                listTop + LIST_ROWS * ROW_H + 4, RIGHT_WIDTH, 2);
        if (tooltip != null)
            g.renderComponentTooltip(font, tooltip, mouseX, mouseY);
    }

    private void renderSettings(GuiGraphics g, int mouseX, int mouseY, Theme theme) {
        int rx = left + 10 + PREVIEW_WIDTH + 18;
        // Non-owners get only an explanation; the owner-only buttons are already hidden by
        // updateButtons.
        if (!isOwner()) {
            drawWrapped(g, List.of(ModLang.SETTINGS_NOT_OWNER.get().withColor(0xA0A0A0)), rx, top + 30, RIGHT_WIDTH, 3);
            return;
        }
        // The friends' list. The shares and the visibility have their buttons.
        g.drawString(font, ModLang.SETTINGS_FRIENDS.get(), rx, top + FRIENDS_TOP - 11, 0xA0A0A0);
        List<String> friends = sharing().friends();
        for (int row = 0; row < FRIENDS_ROWS && row < friends.size(); row++) {
            int ry = top + FRIENDS_TOP + row * ROW_H;
            String name = friends.get(row);
            if (name.equals(friendSelected))
                g.fill(rx, ry, rx + RIGHT_WIDTH, ry + ROW_H, theme.selected());
            else if (isRowHovered(mouseX, mouseY, rx, ry))
                g.fill(rx, ry, rx + RIGHT_WIDTH, ry + ROW_H, ROW_HOVER);
            g.drawString(font, name, rx + 4, ry + 2, 0xFFFFFF);
        }
        // Only four names fit and nothing scrolls. For example, six friends show "+2" beside the
        // heading.
        if (friends.size() > FRIENDS_ROWS)
            g.drawString(font, "+" + (friends.size() - FRIENDS_ROWS), rx + RIGHT_WIDTH - 20,
                    top + FRIENDS_TOP - 11, 0x909090);
    }

    private void renderEmergency(GuiGraphics g) {
        int rx = left + 10 + PREVIEW_WIDTH + 18;
        // Up to four lines of the emergency preview, then the testing hint when the slider is
        // shown.
        drawWrapped(g, emergencyLines(EmergencyPlanner.preview(player(), gun())), rx, top + 50, RIGHT_WIDTH, 4);
        if (testingSlider.visible)
            g.drawString(font, ModLang.TESTING_SLIDER_HINT.get(), rx, top + 152, 0xB080D0);
    }

    private List<Component> emergencyLines(EmergencyPlanner.Preview preview) {
        List<Component> lines = new ArrayList<>();
        // A barrier above zero overrides every other line and blocks the emergency jump.
        int blocked = JumpPlanner.barrierLevel(player(), player().level().dimension(), null, true);
        if (blocked > 0) {
            lines.add(ModLang.BARRIER_EMERGENCY_BLOCKED.get(blocked).withColor(0xFF5555));
            return lines;
        }
        switch (preview.problem()) {
            case NO_FLUID -> lines.add(ModLang.EMERGENCY_UNAVAILABLE.get().withColor(0xFF5555));
            case BUSY -> lines.add(ModLang.CONDENSING_BUSY.get().withColor(0xFF5555));
            // A possible jump names its distance, then what it costs. The cases are checked in the
            // same order as the confirmation dialog.
            case NONE -> {
                lines.add(ModLang.EMERGENCY_AHEAD.get(PlanText.formatInt(preview.distance())).withStyle(ChatFormatting.GRAY));
                if (preview.condensing())
                    lines.add(ModLang.EMERGENCY_CONDENSING.get(PlanText.formatInt(ModConfigs.get(ModConfigs.CONDENSING_WARMUP_SECONDS)))
                        .withColor(0xFF7070));
                else if (preview.fluid().isCreative())
                    lines.add(ModLang.EMERGENCY_FREE.get().withColor(PortalFluid.CREATIVE.color()));
                else if (preview.keep() > 0)
                    lines.add(ModLang.EMERGENCY_USES_KEEPS.get(PlanText.formatInt(preview.spend()), PlanText.formatInt(preview.keep()))
                        .withColor(0xFFD84A));
                else
                    lines.add(ModLang.EMERGENCY_USES_ALL.get(PlanText.formatInt(preview.spend()))
                        .withColor(0xFFD84A));
            }
            default -> {
            }
        }
        return lines;
    }

    /** Confirmation overlay, drawn above everything else. */
    private void renderConfirm(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.pose().pushPose();
        // Pushed forward along z so the overlay and its buttons draw over the widgets rendered
        // earlier.
        g.pose().translate(0, 0, 300);
        g.fill(left, top, left + W, top + H, OVERLAY);
        List<FormattedCharSequence> lines = font.split(confirm.message(), 340);
        // The message block ends 8 px above the buttons. For example, 2 lines start at top + 128
        // and end at top + 148, with the buttons at top + 156.
        int y = top + H / 2 + 14 - lines.size() * 10;
        for (FormattedCharSequence line : lines) {
            g.drawCenteredString(font, line, left + W / 2, y, confirm.color());
            y += 10;
        }
        confirmButton.render(g, mouseX, mouseY, partialTick);
        cancelButton.render(g, mouseX, mouseY, partialTick);
        g.pose().popPose();
    }

    /**
     * Panel, border, inset, selected-row and accent colours, all ARGB, for one fluid.
     */
    private record Theme(int panel, int border, int inset, int selected, int accent) {
        static final Theme INTERDIMENSIONAL = new Theme(0xF0081A0E, 0xFF3CE65A, 0xFF030A05, 0x803CE65A, 0xFF8CFFA6);
        static final Theme INTRADIMENSIONAL = new Theme(0xF0081226, 0xFF2F6EFF, 0xFF03060F, 0x802F6EFF, 0xFF9CC0FF);
        static final Theme CREATIVE = new Theme(0xF0170A22, 0xFFB45CFF, 0xFF08030C, 0x80B45CFF, 0xFFD9A8FF);
        static final Theme NEUTRAL = new Theme(0xF01C1C1C, 0xFFB8904A, 0xFF0A0A0A, 0x80B8904A, 0xFFE6C88A);

        static Theme of(ItemStack vial) {
            PortalFluid pf = PortalVialItem.getPortalFluid(vial);
            // No fluid or an empty vial gives the neutral theme.
            if (pf == null || PortalVialItem.getAmount(vial) <= 0)
                return NEUTRAL;
            return switch (pf) {
                case INTERDIMENSIONAL -> INTERDIMENSIONAL;
                case INTRADIMENSIONAL -> INTRADIMENSIONAL;
                case CREATIVE -> CREATIVE;
            };
        }
    }

    /**
     * Declaration order matches the strip's top-to-bottom order.
     */
    private enum Tab {
        BOOKMARKS,
        HISTORY,
        EMERGENCY,
        GATES,
        GUN,
        SETTINGS,
        DESTROY
    }

    /** Testing multiplier slider, 0.1 to 5 in 0.05 steps; applied to the gun locally and
     *  sent to the server whenever the rounded value changes. */
    private class TestingSlider extends AbstractSliderButton {
        /**
         * The last multiplier applied and sent, so repeated drag events with the same rounded
         * value send nothing.
         */
        private float sent;

        TestingSlider(int x, int y, int width, int height, float multiplier) {
            super(x, y, width, height, Component.empty(), toSlider(multiplier));
            this.sent = multiplier;
            updateMessage();
        }

        private static double toSlider(float multiplier) {
            // Maps 0.1 to 5 onto 0 to 1. For example, 1.0 gives 0.9 / 4.9, about 0.184.
            return (multiplier - 0.1f) / 4.9f;
        }

        private float multiplier() {
            // Rounds to 0.05 steps, then clamps. For example, slider value 0.5 gives raw 2.55,
            // then round(51) / 20 = 2.55.
            float raw = (float) (0.1f + this.value * 4.9f);
            return Mth.clamp(Math.round(raw * 20f) / 20f, TestingMultiplier.MIN, TestingMultiplier.MAX);
        }

        @Override
        protected void updateMessage() {
            setMessage(ModLang.TESTING_SLIDER.get(String.format("%.2f", multiplier())));
        }

        @Override
        protected void applyValue() {
            float m = multiplier();
            // Skips values equal to the last sent one within float tolerance.
            if (Math.abs(m - sent) < 0.001f)
                return;
            sent = m;
            // A multiplier of 1 removes the component rather than storing it. The stack is changed
            // locally first so previews update before the server replies.
            if (Math.abs(m - 1f) < 0.001f)
                gun().remove(ModDataComponents.TESTING_MULTIPLIER);
            else
                gun().set(ModDataComponents.TESTING_MULTIPLIER, m);
            send(new SetTestingMultiplierPayload(mainHand(), m));
        }
    }

    /**
     * The overlay's text, its colour, and the action runConfirm executes once confirmed.
     */
    private record Confirm(Component message, int color, Runnable action) {}
}
