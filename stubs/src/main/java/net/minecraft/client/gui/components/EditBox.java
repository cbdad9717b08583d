// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/** A one-line text field: holds text up to a maximum length, passes every change through the filter
 *  and tells the responder; typing goes to it while it is visible, focused and editable. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean isEditable = true;
    private int cursorPos, highlightPos;
    @Nullable private Component hint;
    @Nullable private Consumer<String> responder;
    private Predicate<String> filter = Objects::nonNull;

    public EditBox(Font font, int x, int y, int width, int height, Component message) { this(font, x, y, width, height, null, message); }

    public EditBox(Font font, int x, int y, int width, int height, @Nullable EditBox previous, Component message) {
        super(x, y, width, height, message);
        this.font = font;
        if (previous != null) setValue(previous.getValue());
    }

    public void setResponder(@Nullable Consumer<String> responder) { this.responder = responder; }
    public void setFilter(Predicate<String> filter) { this.filter = filter; }
    /**
     * The hint is kept but never drawn here; Minecraft draws it while the box is empty and
     * unfocused.
     */
    public void setHint(Component hint) { this.hint = hint; }
    public void setEditable(boolean editable) { this.isEditable = editable; }
    public String getValue() { return value; }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorTo(value.length(), false);
        onValueChange(value);
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) { value = value.substring(0, length); onValueChange(value); }
    }

    private void onValueChange(String text) { if (responder != null) responder.accept(text); }

    /** Replaces the selection (or inserts at the cursor) with text, as far as the length allows. */
    public void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos), end = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() + (end - start);
        if (room <= 0) return;
        StringBuilder clean = new StringBuilder();
        text.codePoints().filter(c -> c >= 32 && c != 127 && c != 0xA7).forEach(clean::appendCodePoint);
        String s = clean.length() > room ? clean.substring(0, room) : clean.toString();
        String next = new StringBuilder(value).replace(start, end, s).toString();
        if (!filter.test(next)) return;
        value = next;
        setCursorPosition(start + s.length());
        setHighlightPos(cursorPos);
        onValueChange(value);
    }

    private void deleteChars(int count) {
        if (value.isEmpty()) return;
        if (highlightPos != cursorPos) { insertText(""); return; }
        int to = Math.max(0, Math.min(value.length(), cursorPos + count));
        int a = Math.min(to, cursorPos), b = Math.max(to, cursorPos);
        if (a == b) return;
        String next = new StringBuilder(value).delete(a, b).toString();
        if (!filter.test(next)) return;
        value = next;
        moveCursorTo(a, false);
        onValueChange(value);
    }

    private void moveCursorTo(int pos, boolean select) { setCursorPosition(pos); if (!select) setHighlightPos(cursorPos); }
    private void setCursorPosition(int pos) { cursorPos = Math.max(0, Math.min(value.length(), pos)); }
    private void setHighlightPos(int pos) { highlightPos = Math.max(0, Math.min(value.length(), pos)); }

    private boolean canConsumeInput() { return visible && isFocused() && isEditable; }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        boolean select = (modifiers & 1) != 0;
        // Only cursor moves and single-character deletes are handled. Ctrl+A, C, V and X and Ctrl
        // word jumps, which Minecraft's EditBox handles, fall to the default case and return
        // false.
        switch (keyCode) {
            case InputConstants.KEY_BACKSPACE -> deleteChars(-1);
            case InputConstants.KEY_DELETE -> deleteChars(1);
            case InputConstants.KEY_LEFT -> moveCursorTo(cursorPos - 1, select);
            case InputConstants.KEY_RIGHT -> moveCursorTo(cursorPos + 1, select);
            case InputConstants.KEY_HOME -> moveCursorTo(0, select);
            case InputConstants.KEY_END -> moveCursorTo(value.length(), select);
            default -> { return false; }
        }
        return true;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput()) return false;
        if (codePoint < 32 || codePoint == 127 || codePoint == 0xA7) return false;
        insertText(Character.toString(codePoint));
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        int offset = (int) Math.floor(mouseX) - getX() - 4; // the text starts inside a 4-pixel border
        // Measures from the start of the text. Minecraft's EditBox measures from its first
        // scrolled-in character and extends the selection on a Shift-click.
        moveCursorTo(font.plainSubstrByWidth(value, offset).length(), false);
    }
}
