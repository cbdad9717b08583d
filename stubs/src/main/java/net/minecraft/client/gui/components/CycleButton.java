// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;

/** A button that steps through a list of values, one per press (backwards with a right click). */
public class CycleButton<T> extends AbstractButton {
    private final Component name;
    private final List<T> values;
    private final Function<T, Component> toString;
    private final OnValueChange<T> onValueChange;
    private final boolean displayOnlyValue;
    private int index;
    private T value;

    CycleButton(int x, int y, int width, int height, Component name, List<T> values, int index, T value,
                Function<T, Component> toString, OnValueChange<T> onValueChange, boolean displayOnlyValue) {
        super(x, y, width, height, Component.empty());
        this.name = name; this.values = values; this.index = index; this.value = value;
        this.toString = toString; this.onValueChange = onValueChange; this.displayOnlyValue = displayOnlyValue;
        setMessage(createLabel(value));
    }

    public static <T> Builder<T> builder(Function<T, Component> toString) { return new Builder<>(toString); }

    /**
     * Always steps forward. Minecraft's CycleButton steps backward while Shift is held, and it
     * also cycles on mouse scroll, which this stub ignores.
     */
    @Override public void onPress() { cycle(1); }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 1 && active && visible && isMouseOver(mouseX, mouseY)) { cycle(-1); return true; }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override protected boolean isValidClickButton(int button) { return button == 0 || button == 1; }

    private void cycle(int delta) {
        if (values.isEmpty()) return;
        index = Math.floorMod(index + delta, values.size());
        T next = values.get(index);
        updateValue(next);
        onValueChange.onValueChange(this, next);
    }

    private void updateValue(T v) { value = v; setMessage(createLabel(v)); }

    private Component createLabel(T v) {
        return displayOnlyValue ? toString.apply(v) : name.copy().append(Component.literal(": ")).append(toString.apply(v));
    }

    public T getValue() { return value; }

    public void setValue(T v) {
        int i = values.indexOf(v);
        if (i != -1) index = i;
        updateValue(v);
    }

    public interface OnValueChange<T> { void onValueChange(CycleButton<T> button, T value); }

    public static class Builder<T> {
        private final Function<T, Component> toString;
        private List<T> values = List.of();
        @Nullable private T initialValue;
        private int initialIndex;
        private boolean displayOnlyValue;

        public Builder(Function<T, Component> toString) { this.toString = toString; }

        public Builder<T> withValues(Collection<T> values) { this.values = List.copyOf(values); return this; }
        @SafeVarargs public final Builder<T> withValues(T... values) { this.values = List.of(values); return this; }
        public Builder<T> withInitialValue(T value) {
            initialValue = value;
            int i = values.indexOf(value);
            if (i != -1) initialIndex = i;
            return this;
        }
        public Builder<T> displayOnlyValue() { displayOnlyValue = true; return this; }

        public CycleButton<T> create(int x, int y, int width, int height, Component name) { return create(x, y, width, height, name, (b, v) -> {}); }

        public CycleButton<T> create(int x, int y, int width, int height, Component name, OnValueChange<T> onValueChange) {
            if (values.isEmpty()) throw new IllegalStateException("No values for cycle button");
            T value = initialValue != null ? initialValue : values.get(initialIndex);
            return new CycleButton<>(x, y, width, height, name, new ArrayList<>(values), initialIndex, value, toString, onValueChange, displayOnlyValue);
        }
    }
}
