// Stand-in for the Bukkit API.
package org.bukkit.entity;

import org.bukkit.metadata.Metadatable;

public class LivingEntity extends Metadatable {

    private final String name;
    private Player killer;

    public LivingEntity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Only setKiller fills this; a real server sets it from the damage that killed.
     */
    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }
}
