// Stand-in for the Bukkit API.
package org.bukkit;

public enum Particle {
    HAPPY_VILLAGER
}
