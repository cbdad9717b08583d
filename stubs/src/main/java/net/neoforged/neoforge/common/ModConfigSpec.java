// Stand-in for NeoForge 21.1: only what this mod calls; not the real code.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

// A config's values, kept in memory: load() takes stored values (dotted paths) or the defaults,
// set() changes the live value, save() keeps the live values as the stored ones.
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<String, Object> live = new HashMap<>();
    private final Map<String, Object> stored = new HashMap<>();
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
        for (ConfigValue<?> v : values) v.spec = this;
    }

    public boolean isLoaded() { return loaded; }

    /** Loads the values saved before (or the given ones), correcting each invalid one. */
    public void load(Map<String, ?> given) {
        Map<String, Object> src = new HashMap<>(stored);
        src.putAll(given);
        live.clear();
        for (ConfigValue<?> v : values) live.put(v.key(), v.correct(src.get(v.key())));
        // Loading here fires no event, while NeoForge sends ModConfigEvent.Loading to the mod when
        // it loads a config.
        loaded = true;
    }

    public void load() { load(Map.of()); }

    public void save() { stored.clear(); stored.putAll(live); }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * These three calls are ignored here; NeoForge keeps them for the next value defined, to
         * write comments into the config file, label the value on its config screen and mark it as
         * needing a world restart.
         */
        public Builder comment(String... comment) { return this; }
        public Builder translation(String key) { return this; }
        public Builder worldRestart() { return this; }
        public Builder push(String name) { path.addAll(Arrays.asList(name.split("\\."))); return this; }
        public Builder pop() { return pop(1); }
        public Builder pop(int count) {
            if (count > path.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements when only " + path.size() + " exist");
            for (int i = 0; i < count; i++) path.remove(path.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) { values.add(value); return value; }
        private List<String> at(String name) { List<String> p = new ArrayList<>(path); p.addAll(Arrays.asList(name.split("\\."))); return p; }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            return add(new ConfigValue<>(at(name), defaultValue, type::isInstance));
        }
        public BooleanValue define(String name, boolean defaultValue) { return add(new BooleanValue(at(name), defaultValue)); }
        public IntValue defineInRange(String name, int defaultValue, int min, int max) { return add(new IntValue(at(name), defaultValue, min, max)); }
        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) { return add(new DoubleValue(at(name), defaultValue, min, max)); }
        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) { return add(new EnumValue<>(at(name), defaultValue)); }
        /**
         * newElement is ignored here; NeoForge uses it to make the entries a player adds to the
         * list on its config screen.
         */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue, Supplier<T> newElement, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(at(name), defaultValue,
                    o -> o instanceof List<?> l && l.stream().allMatch(elementValidator)));
        }

        public ModConfigSpec build() { return new ModConfigSpec(values); }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Predicate<Object> validator;
        ModConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> validator) {
            this.path = List.copyOf(path); this.defaultValue = defaultValue; this.validator = validator;
        }

        String key() { return String.join(".", path); }

        // An invalid or missing stored value is replaced by the default.
        Object correct(Object stored) { return stored != null && validator.test(stored) ? stored : defaultValue; }

        public T getDefault() { return defaultValue; }

        @SuppressWarnings("unchecked")
        @Override
        public T get() {
            if (spec == null || !spec.loaded) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return (T) spec.live.get(key());
        }

        public void set(T value) {
            if (spec == null || !spec.loaded) throw new IllegalStateException("Cannot set config value before config is loaded.");
            spec.live.put(key(), value);
        }

        public void save() {
            if (spec == null || !spec.loaded) throw new IllegalStateException("Cannot save config value before config is loaded.");
            spec.stored.put(key(), spec.live.get(key()));
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) { super(path, defaultValue, o -> o instanceof Boolean); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue, o -> o instanceof Number n && n.intValue() >= min && n.intValue() <= max);
            this.min = min; this.max = max;
        }
        @Override Object correct(Object stored) { return stored instanceof Number n ? Math.max(min, Math.min(max, n.intValue())) : getDefault(); }
    }


    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;
        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue, o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max);
            this.min = min; this.max = max;
        }
        @Override Object correct(Object stored) { return stored instanceof Number n ? Math.max(min, Math.min(max, n.doubleValue())) : getDefault(); }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(List<String> path, T defaultValue) { super(path, defaultValue, o -> o instanceof Enum<?> || o instanceof String); }

        // A stored name is read back as the enum constant; an unknown name gives the default.
        @Override Object correct(Object stored) {
            Class<T> type = getDefault().getDeclaringClass();
            if (type.isInstance(stored)) return stored;
            if (stored instanceof String s) for (T c : type.getEnumConstants()) if (c.name().equalsIgnoreCase(s)) return c;
            return getDefault();
        }
    }
}
