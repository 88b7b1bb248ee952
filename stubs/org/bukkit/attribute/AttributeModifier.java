// Stand-in for the Bukkit API.
package org.bukkit.attribute;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.EquipmentSlotGroup;

public record AttributeModifier(NamespacedKey key, double amount, Operation operation, EquipmentSlotGroup slot) {

    public enum Operation {
        /**
         * Bukkit also has ADD_SCALAR and MULTIPLY_SCALAR_1.
         */
        ADD_NUMBER
    }
}
