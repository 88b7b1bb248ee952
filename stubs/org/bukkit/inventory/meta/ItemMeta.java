// Stand-in for the Bukkit API.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta {

    private String displayName;
    private List<String> lore;
    private final PersistentDataContainer container;
    private final Map<Attribute, List<AttributeModifier>> modifiers = new LinkedHashMap<>();

    public ItemMeta() {
        container = new PersistentDataContainer();
    }

    public ItemMeta(ItemMeta other) {
        displayName = other.displayName;
        lore = other.lore;
        container = new PersistentDataContainer(other.container);
        other.modifiers.forEach((attribute, list) -> modifiers.put(attribute, new ArrayList<>(list)));
    }

    public boolean hasDisplayName() {
        return displayName != null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    public List<String> getLore() {
        return lore;
    }

    public void setLore(List<String> lore) {
        this.lore = lore;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }

    public void addAttributeModifier(Attribute attribute, AttributeModifier modifier) {
        modifiers.computeIfAbsent(attribute, key -> new ArrayList<>()).add(modifier);
    }

    public void removeAttributeModifier(Attribute attribute) {
        modifiers.remove(attribute);
    }

    public Map<Attribute, List<AttributeModifier>> getAttributeModifiers() {
        return modifiers;
    }
}
