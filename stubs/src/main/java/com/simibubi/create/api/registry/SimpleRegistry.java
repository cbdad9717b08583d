// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.api.registry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

/** A plain key -> value association (e.g. block -> stress impact). */
public interface SimpleRegistry<K, V> {
    void register(K object, V value);

    @Nullable V get(K object);

    static <K, V> SimpleRegistry<K, V> create() {
        return new SimpleRegistry<>() {
            private final Map<K, V> map = new ConcurrentHashMap<>();
            public void register(K object, V value) {
                if (map.putIfAbsent(object, value) != null) throw new IllegalArgumentException("Value already registered for " + object);
            }
            public V get(K object) { return object == null ? null : map.get(object); }
        };
    }
}
