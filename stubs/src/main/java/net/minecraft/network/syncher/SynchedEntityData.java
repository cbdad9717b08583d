// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import javax.annotation.Nullable;

/** An entity's synced values by accessor id; set tells the holder when a value changes. */
public class SynchedEntityData {
    private static final int MAX_ID = 254;
    private static final Map<Class<?>, Integer> LAST_ID_BY_CLASS = new HashMap<>();
    private final SyncedDataHolder entity;
    private final DataItem<?>[] itemsById;

    private SynchedEntityData(SyncedDataHolder entity, DataItem<?>[] itemsById) { this.entity = entity; this.itemsById = itemsById; }

    /** Ids go up by one per class, following on from the nearest superclass that defined any. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz, EntityDataSerializer<T> serializer) {
        int id = 0;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            Integer last = LAST_ID_BY_CLASS.get(c);
            if (last != null) { id = last + 1; break; }
        }
        if (id > MAX_ID) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is " + MAX_ID + ")");
        LAST_ID_BY_CLASS.put(clazz, id);
        return serializer.createAccessor(id);
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> getItem(EntityDataAccessor<T> key) { return (DataItem<T>) itemsById[key.id()]; }

    public <T> T get(EntityDataAccessor<T> key) { return getItem(key).value; }
    public <T> void set(EntityDataAccessor<T> key, T value) { set(key, value, false); }
    /**
     * Unlike the game's set, this raises no dirty flag on the item or the holder, so a change is
     * only announced through onSyncedDataUpdated and nothing marks it to be sent.
     */
    public <T> void set(EntityDataAccessor<T> key, T value, boolean force) {
        DataItem<T> item = getItem(key);
        if (force || !Objects.equals(value, item.value)) {
            item.value = value;
            entity.onSyncedDataUpdated(key);
        }
    }
    /** The values that differ from their defaults; null when none. */
    @Nullable public List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> out = null;
        for (DataItem<?> item : itemsById) {
            if (!Objects.equals(item.value, item.initialValue)) {
                if (out == null) out = new ArrayList<>();
                out.add(item.value());
            }
        }
        return out;
    }
    public void assignValues(@Nullable List<DataValue<?>> values) {
        if (values == null) return;
        for (DataValue<?> v : values) assign(v);
    }
    private <T> void assign(DataValue<T> v) {
        DataItem<?> item = itemsById[v.id()];
        if (item.accessor.serializer() != v.serializer())
            throw new IllegalStateException("Invalid entity data item type for field " + v.id() + " on entity " + entity);
        @SuppressWarnings("unchecked") DataItem<T> typed = (DataItem<T>) item;
        typed.value = v.serializer().copy(v.value());
        entity.onSyncedDataUpdated(typed.accessor);
    }

    public static class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        final T initialValue;
        T value;

        public DataItem(EntityDataAccessor<T> accessor, T value) { this.accessor = accessor; this.initialValue = value; this.value = value; }
        public DataValue<T> value() { return new DataValue<>(accessor.id(), accessor.serializer(), accessor.serializer().copy(value)); }
    }

    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {}

    public static class Builder {
        private final SyncedDataHolder entity;
        private final DataItem<?>[] itemsById = new DataItem<?>[MAX_ID + 1];

        public Builder(SyncedDataHolder entity) { this.entity = entity; }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (itemsById[key.id()] != null) throw new IllegalArgumentException("Duplicate id value for " + key.id() + "!");
            itemsById[key.id()] = new DataItem<>(key, value);
            return this;
        }
        /**
         * This build trims the array at the first undefined id and throws only when a later id is
         * set. The game sizes the array by the ids registered for the entity's class and throws
         * for any slot left unset, so trailing undefined ids pass here but fail there.
         */
        public SynchedEntityData build() {
            int n = 0;
            while (n < itemsById.length && itemsById[n] != null) n++;
            for (int i = n; i < itemsById.length; i++)
                if (itemsById[i] != null) throw new IllegalStateException("Entity " + entity.getClass() + " has not defined synched data value " + n);
            DataItem<?>[] items = new DataItem<?>[n];
            System.arraycopy(itemsById, 0, items, 0, n);
            return new SynchedEntityData(entity, items);
        }
    }
}
