// Stand-in for Minecraft 1.21.1's net.minecraft.network.syncher.SynchedEntityData.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SynchedEntityData {
    private static final int MAX_ID_VALUE = 254;
    // Highest id handed out per class; a subclass continues after its nearest registered superclass.
    private static final Map<Class<?>, Integer> ENTITY_ID_POOL = new HashMap<>();

    private final SyncedDataHolder entity;
    private final DataItem<?>[] itemsById;
    private boolean isDirty;

    SynchedEntityData(SyncedDataHolder entity, DataItem<?>[] itemsById) {
        this.entity = entity;
        this.itemsById = itemsById;
    }

    public static <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz, EntityDataSerializer<T> serializer) {
        int id;
        synchronized (ENTITY_ID_POOL) {
            if (ENTITY_ID_POOL.containsKey(clazz)) {
                id = ENTITY_ID_POOL.get(clazz) + 1;
            } else {
                id = 0;
                Class<?> current = clazz;
                while (current != Object.class && current != null) {
                    current = current.getSuperclass();
                    if (ENTITY_ID_POOL.containsKey(current)) {
                        id = ENTITY_ID_POOL.get(current) + 1;
                        break;
                    }
                }
            }
            if (id > MAX_ID_VALUE) {
                throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is " + MAX_ID_VALUE + ")");
            }
            ENTITY_ID_POOL.put(clazz, id);
        }
        return serializer.createAccessor(id);
    }

    private <T> DataItem<T> getItem(EntityDataAccessor<T> accessor) {
        @SuppressWarnings("unchecked")
        DataItem<T> item = accessor.id() < itemsById.length ? (DataItem<T>) itemsById[accessor.id()] : null;
        if (item == null) {
            throw new IllegalArgumentException("Data value id " + accessor.id() + " is not defined for " + entity);
        }
        return item;
    }

    public boolean hasItem(EntityDataAccessor<?> accessor) {
        return accessor.id() < itemsById.length && itemsById[accessor.id()] != null;
    }

    public <T> T get(EntityDataAccessor<T> accessor) {
        return getItem(accessor).value;
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value, false);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        DataItem<T> item = getItem(accessor);
        if (force || !Objects.equals(value, item.value)) {
            item.value = value;
            item.dirty = true;
            this.isDirty = true;
            this.entity.onSyncedDataUpdated(accessor);
        }
    }

    public boolean isDirty() {
        return isDirty;
    }

    /** Returns the changed values and clears their dirty marks (what the game would send to clients). */
    public List<EntityDataAccessor<?>> packDirty() {
        // Answers accessors, and an empty list when nothing is dirty; the game's packDirty answers
        // value snapshots, or null when nothing changed.
        List<EntityDataAccessor<?>> dirty = new ArrayList<>();
        if (isDirty) {
            for (DataItem<?> item : itemsById) {
                if (item != null && item.dirty) {
                    item.dirty = false;
                    dirty.add(item.accessor);
                }
            }
            isDirty = false;
        }
        return dirty;
    }

    static final class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        T value;
        boolean dirty;

        DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.value = value;
        }
    }

    public static class Builder {
        private final SyncedDataHolder entity;
        private final List<DataItem<?>> items = new ArrayList<>();

        public Builder(SyncedDataHolder entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            int id = accessor.id();
            while (items.size() <= id) {
                items.add(null);
            }
            if (items.get(id) != null) {
                throw new IllegalArgumentException("Duplicate id value for " + id + "!");
            }
            items.set(id, new DataItem<>(accessor, value));
            return this;
        }

        /**
         * Checks only up to the highest id defined; the game sizes the array by the ids its class
         * tree holds, so an undefined top id fails there but passes here.
         */
        public SynchedEntityData build() {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) == null) {
                    throw new IllegalStateException("Entity " + entity.getClass() + " has not defined synched data value " + i);
                }
            }
            return new SynchedEntityData(entity, items.toArray(new DataItem<?>[0]));
        }
    }
}
