// Stand-in for the Bukkit API.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {

    private final Map<NamespacedKey, Object> values;

    public PersistentDataContainer() {
        values = new HashMap<>();
    }

    public PersistentDataContainer(PersistentDataContainer other) {
        values = new HashMap<>(other.values);
    }

    public <T> boolean has(NamespacedKey key, PersistentDataType<T> type) {
        return type.type().isInstance(values.get(key));
    }

    public <T> T get(NamespacedKey key, PersistentDataType<T> type) {
        // A value of another type throws ClassCastException here, IllegalArgumentException in
        // Bukkit.
        return type.type().cast(values.get(key));
    }

    public <T> T getOrDefault(NamespacedKey key, PersistentDataType<T> type, T defaultValue) {
        return has(key, type) ? get(key, type) : defaultValue;
    }

    /**
     * The type is ignored here.
     */
    public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) {
        values.put(key, value);
    }
}
