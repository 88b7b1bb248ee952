// Stand-in for the Bukkit API.
package org.bukkit.configuration;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

public class ConfigurationSection {

    private final Map<String, Object> values = new LinkedHashMap<>();

    // YAML keys such as the level numbers are read as Integers; they are kept as Strings so dotted paths find them.
    private ConfigurationSection(Map<?, ?> map) {
        map.forEach((key, value) -> values.put(String.valueOf(key), value instanceof Map<?, ?> child ? new ConfigurationSection(child) : value));
    }

    public static ConfigurationSection load(InputStream in) {
        Map<?, ?> map = new Yaml().load(in);
        return new ConfigurationSection(map == null ? Map.of() : map);
    }

    /**
     * No default section is consulted for a missing path, unlike Bukkit's.
     */
    private Object get(String path) {
        Object value = this;
        for (String part : path.split("\\.")) {
            if (!(value instanceof ConfigurationSection section)) return null;
            value = section.values.get(part);
        }
        return value;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    /**
     * The deep flag is ignored: only this section's own keys come back, whereas Bukkit with true
     * also lists every nested path.
     */
    public Set<String> getKeys(boolean deep) {
        return values.keySet();
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number value ? value.intValue() : def;
    }

    public double getDouble(String path) {
        return get(path) instanceof Number value ? value.doubleValue() : 0;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public List<String> getStringList(String path) {
        return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }
}
