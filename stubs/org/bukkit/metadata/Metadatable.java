// Stand-in for the Bukkit API.
package org.bukkit.metadata;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class Metadatable {

    private final Map<String, FixedMetadataValue> metadata = new HashMap<>();

    public void setMetadata(String key, FixedMetadataValue value) {
        metadata.put(key, value);
    }

    public boolean hasMetadata(String key) {
        return metadata.containsKey(key);
    }

    /**
     * Ignores owningPlugin; Bukkit removes only that plugin's value.
     */
    public void removeMetadata(String key, JavaPlugin owningPlugin) {
        metadata.remove(key);
    }
}
