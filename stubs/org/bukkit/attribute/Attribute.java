// Stand-in for the Bukkit API.
package org.bukkit.attribute;

public enum Attribute {
    GENERIC_ATTACK_DAMAGE, GENERIC_ATTACK_SPEED, PLAYER_BLOCK_BREAK_SPEED
}
