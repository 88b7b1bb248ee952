// Stand-in for the Bukkit API.
package org.bukkit;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.EquipmentSlotGroup;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

public enum Material {
    AIR, STICK,
    IRON_SWORD(5, -2.4), IRON_PICKAXE(3, -2.8), IRON_AXE(8, -3.1), IRON_SHOVEL(3.5, -3), IRON_HOE(0, -1),
    DIAMOND_SWORD(6, -2.4), DIAMOND_PICKAXE(4, -2.8), DIAMOND_AXE(8, -3), DIAMOND_SHOVEL(4.5, -3), DIAMOND_HOE(0, 0);

    // A tool's attack damage and attack speed in the hand, added to the player's base values.
    private final double[] attack;

    Material(double... attack) {
        this.attack = attack;
    }

    public boolean isAir() {
        return this == AIR;
    }

    /**
     * The slot argument is ignored here; Bukkit returns only that slot's modifiers, so HEAD gives
     * none for a tool.
     */
    public Multimap<Attribute, AttributeModifier> getDefaultAttributeModifiers(EquipmentSlot slot) {
        Multimap<Attribute, AttributeModifier> modifiers = LinkedHashMultimap.create();
        if (attack.length > 0) {
            modifiers.put(Attribute.GENERIC_ATTACK_DAMAGE, new AttributeModifier(new NamespacedKey("minecraft", "base_attack_damage"), attack[0], AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.HAND));
            modifiers.put(Attribute.GENERIC_ATTACK_SPEED, new AttributeModifier(new NamespacedKey("minecraft", "base_attack_speed"), attack[1], AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.HAND));
        }
        return modifiers;
    }
}
