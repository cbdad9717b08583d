// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.network.chat;

import javax.annotation.Nullable;

public final class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) { this.action = action; this.value = value; }

    public Action<?> getAction() { return action; }
    @Nullable public <T> T getValue(Action<T> action) { return this.action == action ? action.type.cast(value) : null; }
    @Override public boolean equals(Object o) { return o instanceof HoverEvent h && h.action == action && h.value.equals(value); }
    @Override public int hashCode() { return 31 * action.hashCode() + value.hashCode(); }

    public static final class Action<T> {
        /**
         * Only SHOW_TEXT is defined in this stub; Minecraft's HoverEvent.Action also has SHOW_ITEM
         * and SHOW_ENTITY.
         */
        public static final Action<Component> SHOW_TEXT = new Action<>("show_text", Component.class);
        private final String name;
        private final Class<T> type;

        private Action(String name, Class<T> type) { this.name = name; this.type = type; }
        public String getName() { return name; }
        @Override public String toString() { return "<action " + name + ">"; }
    }
}
