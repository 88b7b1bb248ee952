// Stand-in for the Bukkit API.
package org.bukkit;

public enum Material {
    AIR, STICK,
    IRON_SWORD, IRON_PICKAXE, IRON_AXE, IRON_SHOVEL, IRON_HOE,
    DIAMOND_SWORD, DIAMOND_PICKAXE, DIAMOND_AXE, DIAMOND_SHOVEL, DIAMOND_HOE;

    public boolean isAir() {
        return this == AIR;
    }
}
