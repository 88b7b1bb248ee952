/*
 * Handles the admin command that sets the main-hand tool of an online player to a chosen level. It
 * checks permission, arguments, tool group and that the level exists in config. It then writes the
 * level, a counter taken from the configured requirements and the original name into the item's
 * persistent data, rebuilds the attribute bonuses, name and lore, and stores the meta back on the
 * item. It uses the same data keys and modifier key scheme as ToolEventListener, and calls that
 * listener's lore builder so both paths render items alike.
 */
package com.studio.itemleveler;

import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class AdminCommand implements CommandExecutor {

    private final ItemLeveler plugin;
    /**
     * Key names match those built in ToolEventListener, so both classes read and write the same
     * entries on an item.
     */
    private final NamespacedKey levelKey;
    private final NamespacedKey counterKey;
    private final NamespacedKey originalNameKey;

    public AdminCommand(ItemLeveler plugin) {
        this.plugin = plugin;
        this.levelKey = new NamespacedKey(plugin, "item_level");
        this.counterKey = new NamespacedKey(plugin, "item_counter");
        this.originalNameKey = new NamespacedKey(plugin, "original_name");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Either the permission node or operator status grants access; every path returns true, so
        // Bukkit never falls back to the command's usage text.
        if (!sender.hasPermission("itemleveler.admin") && !sender.isOp()) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to use this administrator command.");
            return true;
        }

        // Arguments beyond the third are ignored, and the subcommand name is matched
        // case-insensitively.
        if (args.length < 3 || !args[0].equalsIgnoreCase("setlevel")) {
            sender.sendMessage(ChatColor.RED + "Usage: /itemleveler setlevel <player> <level>");
            return true;
        }

        // Only online players resolve; an offline or unknown name yields null.
        Player target = org.bukkit.Bukkit.getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Player not found.");
            return true;
        }

        ItemStack item = target.getInventory().getItemInMainHand();
        // An empty hand is rejected; a plain tool that was never renamed or leveled gets its meta
        // below.
        if (item == null || item.getType().isAir()) {
            sender.sendMessage(ChatColor.RED + target.getName() + " is not holding a valid item.");
            return true;
        }

        String toolGroup = null;
        String typeName = item.getType().name();
        // PICKAXE is tested before AXE because a name like DIAMOND_PICKAXE also contains AXE;
        // IRON_AXE falls through to AXE and STONE_HOE to HOE.
        if (typeName.contains("SWORD")) toolGroup = "SWORD";
        else if (typeName.contains("PICKAXE")) toolGroup = "PICKAXE";
        else if (typeName.contains("AXE") && !typeName.contains("PICKAXE")) toolGroup = "AXE";
        else if (typeName.contains("SHOVEL")) toolGroup = "SHOVEL";
        else if (typeName.contains("HOE")) toolGroup = "HOE";

        if (toolGroup == null) {
            sender.sendMessage(ChatColor.RED + "The item in hand cannot be leveled up.");
            return true;
        }

        int targetLevel;
        try {
            // Any integer parses, including negatives; the config check below decides whether it
            // is usable.
            targetLevel = Integer.parseInt(args[2]);
        } catch (NumberFormatException e) {
            sender.sendMessage(ChatColor.RED + "Level must be a valid integer.");
            return true;
        }

        String configPath = "tools." + toolGroup;
        // The level must exist as a node, e.g. tools.PICKAXE.levels.3, so level 0 is accepted only
        // if the config defines it.
        if (!plugin.getConfig().contains(configPath + ".levels." + targetLevel)) {
            sender.sendMessage(ChatColor.RED + "Level " + targetLevel + " is not configured in config.yml for this tool group.");
            return true;
        }

        ItemMeta meta = item.getItemMeta();
        if (meta == null) return true;

        // Captured once and never overwritten, so later name formats wrap the first name rather
        // than an already formatted one; an unnamed DIAMOND_SWORD is stored as Diamond Sword.
        if (!meta.getPersistentDataContainer().has(originalNameKey, PersistentDataType.STRING)) {
            String originalName = meta.hasDisplayName() ? meta.getDisplayName() : formatAttributeName(typeName);
            meta.getPersistentDataContainer().set(originalNameKey, PersistentDataType.STRING, originalName);
        }

        // The simulated counter is the last configured requirement up to the target level
        int cumulativeCounter = 0;
        // With level 1 req 50 and level 2 req 150, target 2 gives 150, and if level 2 had no req
        // it would give 50; a negative target skips the loop and leaves 0.
        for (int i = 0; i <= targetLevel; i++) {
            if (plugin.getConfig().contains(configPath + ".levels." + i + ".req")) {
                cumulativeCounter = plugin.getConfig().getInt(configPath + ".levels." + i + ".req");
            }
        }

        meta.getPersistentDataContainer().set(levelKey, PersistentDataType.INTEGER, targetLevel);
        meta.getPersistentDataContainer().set(counterKey, PersistentDataType.INTEGER, cumulativeCounter);

        // Strips every modifier on every attribute, including type defaults and earlier-level
        // bonuses, leaving the meta with none, so only the target level's bonuses are added below.
        clearLeveledAttributes(meta);

        ConfigurationSection levelSection = plugin.getConfig().getConfigurationSection(configPath + ".levels." + targetLevel + ".bonuses");
        if (levelSection != null) {
            // Explicit modifiers replace the item's defaults, so the defaults are put back first.
            if (!meta.hasAttributeModifiers()) meta.setAttributeModifiers(item.getType().getDefaultAttributeModifiers(EquipmentSlot.HAND));
            for (String key : levelSection.getKeys(false)) {
                double value = levelSection.getDouble(key);
                try {
                    // Config keys are uppercased to enum names, e.g. attack_damage becomes
                    // ATTACK_DAMAGE; an unknown name is logged and skipped without stopping the
                    // other bonuses.
                    Attribute attribute = Attribute.valueOf(key.toUpperCase());
                    // Zero or negative entries add nothing; the key leveled_<name> is the same one
                    // the listener replaces on a later level-up.
                    if (value > 0) {
                        NamespacedKey attrKey = new NamespacedKey(plugin, "leveled_" + key.toLowerCase());
                        AttributeModifier modifier = new AttributeModifier(attrKey, value, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.HAND);
                        meta.addAttributeModifier(attribute, modifier);
                    }
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Invalid Attribute during command update: " + key);
                }
            }
        }

        if (plugin.getConfig().contains(configPath + ".levels." + targetLevel + ".name-format")) {
            String format = plugin.getConfig().getString(configPath + ".levels." + targetLevel + ".name-format");
            // %original_name% is always present here because it was stored above if missing.
            String updatedName = format.replace("%original_name%", meta.getPersistentDataContainer().get(originalNameKey, PersistentDataType.STRING));
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', updatedName));
        }

        // Lore is written into this same meta before it is stored; a null bonus section makes the
        // lore show no bonuses.
        plugin.getToolEventListener().updateItemLoreExternal(meta, toolGroup, targetLevel, cumulativeCounter, levelSection);

        // getItemMeta hands back a copy, so none of the changes reach the item until this call.
        item.setItemMeta(meta);

        String prefix = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("messages.prefix", ""));
        sender.sendMessage(prefix + ChatColor.GREEN + "Successfully updated " + target.getName() + "'s tool to Level " + targetLevel + " (Simulated XP: " + cumulativeCounter + ").");
        target.sendMessage(prefix + ChatColor.GOLD + "Your item has been admin-updated to Level " + targetLevel + "!");

        return true;
    }

    private void clearLeveledAttributes(ItemMeta meta) {
        for (Attribute attr : Attribute.values()) {
            meta.removeAttributeModifier(attr);
        }
    }

    /**
     * Drops PLAYER_ and GENERIC_ anywhere in the name, then title-cases each word: DIAMOND_PICKAXE
     * becomes Diamond Pickaxe.
     */
    private String formatAttributeName(String key) {
        String cleanName = key.replace("PLAYER_", "").replace("GENERIC_", "").replace("_", " ").toLowerCase();
        String[] words = cleanName.split(" ");
        StringBuilder result = new StringBuilder();
        for (String word : words) {
            if (!word.isEmpty()) {
                result.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1)).append(" ");
            }
        }
        return result.toString().trim();
    }
}
