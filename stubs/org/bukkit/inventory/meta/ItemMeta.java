// Stand-in for the Bukkit API.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.persistence.PersistentDataContainer;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

public class ItemMeta {

    private String displayName;
    private List<String> lore;
    private final PersistentDataContainer container;
    private final Multimap<Attribute, AttributeModifier> modifiers = LinkedHashMultimap.create();

    public ItemMeta() {
        container = new PersistentDataContainer();
    }

    public ItemMeta(ItemMeta other) {
        displayName = other.displayName;
        lore = other.lore;
        container = new PersistentDataContainer(other.container);
        modifiers.putAll(other.modifiers);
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

    /**
     * Stores the given list itself, where Bukkit copies it.
     */
    public void setLore(List<String> lore) {
        this.lore = lore;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }

    public boolean hasAttributeModifiers() {
        return !modifiers.isEmpty();
    }

    public void setAttributeModifiers(Multimap<Attribute, AttributeModifier> attributeModifiers) {
        modifiers.clear();
        modifiers.putAll(attributeModifiers);
    }

    public void addAttributeModifier(Attribute attribute, AttributeModifier modifier) {
        modifiers.put(attribute, modifier);
    }

    public void removeAttributeModifier(Attribute attribute) {
        modifiers.removeAll(attribute);
    }

    // Matches modifiers by key.
    public boolean removeAttributeModifier(Attribute attribute, AttributeModifier modifier) {
        return modifiers.get(attribute).removeIf(existing -> existing.key().equals(modifier.key()));
    }

    /**
     * Returns the live map, empty rather than null; Bukkit gives null when there are none and a
     * copy otherwise.
     */
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers() {
        return modifiers;
    }
}
