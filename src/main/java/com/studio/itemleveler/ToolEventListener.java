/*
 * Levels tools through use: block breaks and player kills add XP to the main-hand tool's counter,
 * and reaching the next configured requirement raises its level, applies attribute bonuses and
 * rewrites name and lore. Level, counter, original name and lucky-boost expiry live in the item's
 * persistent data under keys shared with AdminCommand, which also calls the public lore method.
 * Placed blocks and spawner mobs are tagged with metadata so the break and death handlers can skip
 * them. On death, items whose current level is marked soulbound are pulled from the drops and
 * handed back on respawn by a one-shot listener.
 */
package com.studio.itemleveler;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.persistence.PersistentDataType;

public class ToolEventListener implements Listener {

    private final ItemLeveler plugin;
    private final NamespacedKey levelKey;
    private final NamespacedKey counterKey;
    private final NamespacedKey originalNameKey;
    /**
     * Holds an epoch-millisecond time; the boost is active while the current time is below it, and
     * items without it read 0 and so are not boosted.
     */
    private final NamespacedKey boostExpiryKey;
    private final Random random = new Random();

    public ToolEventListener(ItemLeveler plugin) {
        this.plugin = plugin;
        this.levelKey = new NamespacedKey(plugin, "item_level");
        this.counterKey = new NamespacedKey(plugin, "item_counter");
        this.originalNameKey = new NamespacedKey(plugin, "original_name");
        this.boostExpiryKey = new NamespacedKey(plugin, "boost_expiry");
    }

    /**
     * MONITOR with ignoreCancelled tags only placements that went through; block metadata is held
     * in memory, so the tag does not survive a restart.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        Block block = event.getBlock();
        block.setMetadata("player_placed", new FixedMetadataValue(plugin, true));
    }

    @EventHandler
    public void onEntitySpawn(org.bukkit.event.entity.CreatureSpawnEvent event) {
        // Mobs are tagged only while the setting is on at spawn time, so mobs spawned while it was
        // off still count even after it is turned on.
        if (plugin.getConfig().getBoolean("settings.anti-exploit.ignore-spawner-mobs", true)) {
            if (event.getSpawnReason() == org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason.SPAWNER) {
                event.getEntity().setMetadata("from_spawner", new FixedMetadataValue(plugin, true));
            }
        }
    }

    /**
     * Runs at MONITOR and skips cancelled breaks, so XP is given only for blocks that actually
     * break.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        if (plugin.getConfig().getBoolean("settings.anti-exploit.ignore-player-placed-blocks", true)) {
            Block block = event.getBlock();
            if (block.hasMetadata("player_placed")) {
                // The block is gone, so its mark goes too and a natural block there counts again.
                block.removeMetadata("player_placed", plugin);
                return;
            }
        }
        ItemStack item = event.getPlayer().getInventory().getItemInMainHand();
        handleProgress(event.getPlayer(), item, "MINE");
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        Player killer = event.getEntity().getKiller();
        // Deaths with no player killer give no XP.
        if (killer == null) return;

        if (plugin.getConfig().getBoolean("settings.anti-exploit.ignore-spawner-mobs", true)) {
            if (event.getEntity().hasMetadata("from_spawner")) {
                return;
            }
        }

        // XP goes to whatever is in the killer's main hand at the moment the mob dies.
        ItemStack item = killer.getInventory().getItemInMainHand();
        handleProgress(killer, item, "KILL");
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        final Player player = event.getEntity();
        final List<ItemStack> drops = event.getDrops();
        final List<ItemStack> keptItems = new ArrayList<>();

        // Iterates over a copy because matching items are removed from drops inside the loop.
        for (ItemStack item : new ArrayList<>(drops)) {
            if (item == null || !item.hasItemMeta()) continue;

            ItemMeta meta = item.getItemMeta();
            // Items without a stored level count as level 0, so level 0 can be soulbound if its
            // config says so.
            int currentLevel = meta.getPersistentDataContainer().getOrDefault(levelKey, PersistentDataType.INTEGER, 0);

            String toolGroup = null;
            String typeName = item.getType().name();
            if (typeName.contains("SWORD")) toolGroup = "SWORD";
            else if (typeName.contains("PICKAXE")) toolGroup = "PICKAXE";
            else if (typeName.contains("AXE") && !typeName.contains("PICKAXE")) toolGroup = "AXE";
            else if (typeName.contains("SHOVEL")) toolGroup = "SHOVEL";
            else if (typeName.contains("HOE")) toolGroup = "HOE";

            if (toolGroup != null) {
                // Looked up per current level, e.g. tools.SWORD.levels.4.soulbound; a missing key
                // means the item drops as usual.
                String soulboundPath = "tools." + toolGroup + ".levels." + currentLevel + ".soulbound";
                if (plugin.getConfig().getBoolean(soulboundPath, false)) {
                    // Removing it from the event's drop list keeps it off the ground; until
                    // respawn it is held only in keptItems.
                    drops.remove(item);
                    keptItems.add(item);
                }
            }
        }

        // Nothing is registered when no item qualifies, and each qualifying death registers its
        // own listener.
        if (!keptItems.isEmpty()) {
            // One-shot listener that hands the soulbound items back on this player's respawn
            plugin.getServer().getPluginManager().registerEvents(new org.bukkit.event.Listener() {
                @EventHandler
                public void onPlayerRespawn(PlayerRespawnEvent respawnEvent) {
                    // Respawns of other players are ignored; the listener stays registered until
                    // this player respawns, then removes itself.
                    if (respawnEvent.getPlayer().getUniqueId().equals(player.getUniqueId())) {
                        for (ItemStack kept : keptItems) {
                            respawnEvent.getPlayer().getInventory().addItem(kept);
                        }
                        respawnEvent.getPlayer().sendMessage(colorize(plugin.getConfig().getString("messages.prefix", "") + "&dYour high-tier leveled items were bound to your soul and saved from loss!"));
                        org.bukkit.event.HandlerList.unregisterAll(this);
                    }
                }
            }, plugin);
        }
    }

    private void handleProgress(Player player, ItemStack item, String actionType) {
        // Shared by mining and killing: actionType is MINE or KILL and must match the group's
        // configured type.
        if (item == null || item.getType().isAir()) return;

        String toolGroup = null;
        String typeName = item.getType().name();
        // PICKAXE is checked before AXE since pickaxe names also contain AXE; items outside these
        // five groups are ignored.
        if (typeName.contains("SWORD")) toolGroup = "SWORD";
        else if (typeName.contains("PICKAXE")) toolGroup = "PICKAXE";
        else if (typeName.contains("AXE") && !typeName.contains("PICKAXE")) toolGroup = "AXE";
        else if (typeName.contains("SHOVEL")) toolGroup = "SHOVEL";
        else if (typeName.contains("HOE")) toolGroup = "HOE";

        if (toolGroup == null) return;

        String configPath = "tools." + toolGroup;
        // Groups are off unless enabled is true, and a group levels only from its configured
        // action, compared case-insensitively; a sword with type KILL gains nothing from mining.
        if (!plugin.getConfig().getBoolean(configPath + ".enabled", false)) return;

        String targetType = plugin.getConfig().getString(configPath + ".type", "");
        if (!targetType.equalsIgnoreCase(actionType)) return;

        ItemMeta meta = item.getItemMeta();
        if (meta == null) return;

        // Captured on the first counted action and kept afterwards, so name formats always wrap
        // the pre-level name.
        if (!meta.getPersistentDataContainer().has(originalNameKey, PersistentDataType.STRING)) {
            String originalName = meta.hasDisplayName() ? meta.getDisplayName() : formatAttributeName(typeName);
            meta.getPersistentDataContainer().set(originalNameKey, PersistentDataType.STRING, originalName);
        }

        int currentLevel = meta.getPersistentDataContainer().getOrDefault(levelKey, PersistentDataType.INTEGER, 0);
        int currentCounter = meta.getPersistentDataContainer().getOrDefault(counterKey, PersistentDataType.INTEGER, 0);

        int xpGained = 1;
        boolean inBoostedMode = false;
        long currentTime = System.currentTimeMillis();
        long expiry = meta.getPersistentDataContainer().getOrDefault(boostExpiryKey, PersistentDataType.LONG, 0L);

        int multiplier = plugin.getConfig().getInt("settings.lucky-xp.multiplier", 2);

        // An active boost multiplies XP; otherwise there is a chance to start a new one
        if (plugin.getConfig().getBoolean("settings.lucky-xp.enabled", false)) {
            if (currentTime < expiry) {
                xpGained = multiplier;
                inBoostedMode = true;
            } else {
                int chance = plugin.getConfig().getInt("settings.lucky-xp.chance", 5);
                // nextInt(100) returns 0 to 99, so chance 5 passes on 0 through 4, five percent;
                // 100 or more always passes and 0 or less never does.
                if (random.nextInt(100) < chance) {
                    int duration = plugin.getConfig().getInt("settings.lucky-xp.duration-seconds", 15);
                    // Seconds become milliseconds as a long, so 15 sets an expiry 15000 ms ahead;
                    // the action that starts the boost already gets the multiplier.
                    long newExpiry = currentTime + (duration * 1000L);
                    meta.getPersistentDataContainer().set(boostExpiryKey, PersistentDataType.LONG, newExpiry);

                    xpGained = multiplier;
                    inBoostedMode = true;
                    // Updated so the action bar shows the new boost's remaining time.
                    expiry = newExpiry;

                    player.sendMessage(colorize(plugin.getConfig().getString("settings.lucky-xp.activation-message", "").replace("%multiplier%", String.valueOf(multiplier)).replace("%duration%", String.valueOf(duration))));
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_CHIME, 1.0f, 1.5f);
                }
            }
        }

        // The counter is never reset on level-up, so each req is a running total: from 49 with
        // level 1 req 50, one action reaches 50 and level 1.
        int updatedCounter = currentCounter + xpGained;
        // At most one level is gained per action, even when the counter already passes several
        // requirements.
        int nextLevelNum = currentLevel + 1;
        String nextLevelPath = configPath + ".levels." + nextLevelNum;

        // Without a next level node no level is gained, but the counter, name and lore are still
        // updated.
        if (plugin.getConfig().contains(nextLevelPath)) {
            // A level node with no req reads as 0, so it is reached on the next action.
            int requirement = plugin.getConfig().getInt(nextLevelPath + ".req");

            if (updatedCounter >= requirement) {
                currentLevel = nextLevelNum;
                meta.getPersistentDataContainer().set(levelKey, PersistentDataType.INTEGER, currentLevel);

                // Only the attributes the new level lists are touched; bonuses from earlier levels
                // on other attributes stay on the item.
                ConfigurationSection bonusSection = plugin.getConfig().getConfigurationSection(nextLevelPath + ".bonuses");
                if (bonusSection != null) {
                    // Explicit modifiers replace the item's defaults, so the defaults are put on the
                    // item first.
                    if (!meta.hasAttributeModifiers()) meta.setAttributeModifiers(item.getType().getDefaultAttributeModifiers(EquipmentSlot.HAND));
                    for (String attrName : bonusSection.getKeys(false)) {
                        double rawValue = bonusSection.getDouble(attrName);
                        try {
                            Attribute attr = Attribute.valueOf(attrName.toUpperCase());
                            NamespacedKey attrNsKey = new NamespacedKey(plugin, "leveled_" + attrName.toLowerCase());
                            // Removes the earlier bonus on this attribute, matched by key, before
                            // adding the new one, so bonuses replace rather than stack and the
                            // defaults stay.
                            meta.removeAttributeModifier(attr, new AttributeModifier(attrNsKey, 0, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.HAND));
                            // A value of zero or below leaves the attribute with no plugin bonus,
                            // since the old one was just removed.
                            if (rawValue > 0) {
                                AttributeModifier modifier = new AttributeModifier(attrNsKey, rawValue, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.HAND);
                                meta.addAttributeModifier(attr, modifier);
                            }
                        } catch (IllegalArgumentException e) {
                            plugin.getLogger().warning("Invalid Attribute: " + attrName);
                        }
                    }
                }

                String levelUpMsg = plugin.getConfig().getString("messages.prefix", "") + plugin.getConfig().getString("messages.level-up", "").replace("%level%", String.valueOf(currentLevel));
                player.sendMessage(colorize(levelUpMsg));
                executeFeedbackEffects(player);
            }
        }

        // Written on every counted action, level-up or not.
        meta.getPersistentDataContainer().set(counterKey, PersistentDataType.INTEGER, updatedCounter);

        // Rebuilt from the current level on every action, not only on level-up.
        if (plugin.getConfig().contains(configPath + ".levels." + currentLevel + ".name-format")) {
            String rawName = plugin.getConfig().getString(configPath + ".levels." + currentLevel + ".name-format");
            meta.setDisplayName(colorize(rawName.replace("%original_name%", meta.getPersistentDataContainer().get(originalNameKey, PersistentDataType.STRING))));
        }

        sendActionBarUpdate(player, toolGroup, currentLevel, updatedCounter, inBoostedMode, expiry, currentTime, multiplier);

        // Lore lists only the current level's own bonus section.
        ConfigurationSection rawCurrentBonuses = plugin.getConfig().getConfigurationSection(configPath + ".levels." + currentLevel + ".bonuses");
        updateItemLore(meta, toolGroup, currentLevel, updatedCounter, rawCurrentBonuses);
        // The meta is a copy, so nothing above reaches the item until this call.
        item.setItemMeta(meta);
    }

    private void sendActionBarUpdate(Player player, String toolGroup, int currentLevel, int currentCounter, boolean inBoostedMode, long expiry, long currentTime, int multiplier) {
        String nextLevelPath = "tools." + toolGroup + ".levels." + (currentLevel + 1);
        // No action-bar message is sent when there is no next level.
        if (!plugin.getConfig().contains(nextLevelPath)) {
            return;
        }

        int requirement = plugin.getConfig().getInt(nextLevelPath + ".req");
        String message;

        if (inBoostedMode) {
            // Remaining seconds are floored, so 14900 ms left shows 14; max keeps it from going
            // negative.
            long remainingTimeSeconds = Math.max(0, (expiry - currentTime) / 1000);
            message = plugin.getConfig().getString("settings.lucky-xp.action-bar-boost-active", "")
                    .replace("%multiplier%", String.valueOf(multiplier))
                    .replace("%remaining%", String.valueOf(remainingTimeSeconds));
        } else {
            // The fixed +1 matches xpGained outside a boost.
            message = "&a+1 XP &8| &eProgress: &b" + currentCounter + "&7/&a" + requirement + " &8(&eLvl " + currentLevel + "&8)";
        }

        // Sent as a Spigot action-bar message, so it appears above the hotbar rather than in chat.
        player.spigot().sendMessage(net.md_5.bungee.api.ChatMessageType.ACTION_BAR, net.md_5.bungee.api.chat.TextComponent.fromLegacyText(colorize(message)));
    }

    /**
     * Public entry used by AdminCommand; the caller must still store the meta on the item.
     */
    public void updateItemLoreExternal(ItemMeta meta, String toolGroup, int currentLevel, int currentCounter, ConfigurationSection rawCurrentBonuses) {
        updateItemLore(meta, toolGroup, currentLevel, currentCounter, rawCurrentBonuses);
    }

    private void updateItemLore(ItemMeta meta, String toolGroup, int currentLevel, int currentCounter, ConfigurationSection rawCurrentBonuses) {
        // A missing lore-layout gives an empty list, which leaves the item with empty lore.
        List<String> template = plugin.getConfig().getStringList("messages.lore-layout");
        List<String> finalLore = new ArrayList<>();

        String nextLevelPath = "tools." + toolGroup + ".levels." + (currentLevel + 1);
        String progressText;
        String progressBarString;

        // When there is no next level, the text and the bar both show the max-level text.
        if (plugin.getConfig().contains(nextLevelPath)) {
            int requirement = plugin.getConfig().getInt(nextLevelPath + ".req");
            progressText = currentCounter + " / " + requirement;
            progressBarString = getProgressBar(currentCounter, requirement);
        } else {
            progressText = plugin.getConfig().getString("messages.max-level-text", "&d&lMAX LEVEL");
            progressBarString = progressText;
        }

        for (String line : template) {
            // A line with %bonuses% is replaced whole by one line per bonus key, so any other text
            // on that line is dropped.
            if (line.contains("%bonuses%")) {
                if (rawCurrentBonuses != null && !rawCurrentBonuses.getKeys(false).isEmpty()) {
                    String bonusFmt = plugin.getConfig().getString("messages.bonus-format", "  &8» &b+%value% &f%attribute%");
                    for (String attrKey : rawCurrentBonuses.getKeys(false)) {
                        double val = rawCurrentBonuses.getDouble(attrKey);
                        String cleanAttr = formatAttributeName(attrKey);
                        // Values print as doubles, so 2 shows as 2.0, and a key like attack_damage
                        // shows as Attack Damage.
                        finalLore.add(colorize(bonusFmt.replace("%value%", String.valueOf(val)).replace("%attribute%", cleanAttr)));
                    }
                } else {
                    finalLore.add(colorize("  &8» &7None"));
                }
            } else {
                String compiledLine = line.replace("%level%", String.valueOf(currentLevel))
                        .replace("%progress_text%", progressText)
                        .replace("%progress_bar_visual%", progressBarString);
                finalLore.add(colorize(compiledLine));
            }
        }
        meta.setLore(finalLore);
    }

    private String getProgressBar(int current, int max) {
        int length = plugin.getConfig().getInt("messages.progress-bar-settings.length", 20);
        String symbol = plugin.getConfig().getString("messages.progress-bar-settings.symbol", "■");
        String completedColor = plugin.getConfig().getString("messages.progress-bar-settings.completed-color", "&a");
        String remainingColor = plugin.getConfig().getString("messages.progress-bar-settings.remaining-color", "&7");

        // The cast makes this a float division, and the ratio is capped at 1 so an overshooting
        // counter still fits: length 20 with 30 of 100 gives 6 filled and 14 remaining. A
        // requirement of 0 gives a full bar for a positive counter but an empty one at 0, since
        // 0/0 is NaN and casts to 0.
        int completedLength = (int) (length * Math.min(1.0f, (float) current / max));
        int remainingLength = length - completedLength;

        StringBuilder sb = new StringBuilder();
        sb.append(completedColor);
        for (int i = 0; i < completedLength; i++) sb.append(symbol);
        sb.append(remainingColor);
        for (int i = 0; i < remainingLength; i++) sb.append(symbol);
        return sb.toString();
    }

    /**
     * Same conversion as in AdminCommand; it also works on lowercase config keys, since the text
     * is lowercased before each word's first letter is raised.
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

    private void executeFeedbackEffects(Player player) {
        if (plugin.getConfig().getBoolean("settings.effects.enable-sound", true)) {
            // An unknown sound or particle name makes valueOf throw, and only that effect is
            // skipped without a message.
            try {
                Sound sound = Sound.valueOf(plugin.getConfig().getString("settings.effects.sound-type", "ENTITY_PLAYER_LEVELUP"));
                player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
            } catch (IllegalArgumentException e) {
            }
        }
        if (plugin.getConfig().getBoolean("settings.effects.enable-particles", true)) {
            try {
                Particle particle = Particle.valueOf(plugin.getConfig().getString("settings.effects.particle-type", "HAPPY_VILLAGER"));
                // Fifteen particles one block above the player's feet, spread 0.5 on each axis, at
                // speed 0.1.
                player.getWorld().spawnParticle(particle, player.getLocation().add(0, 1, 0), 15, 0.5, 0.5, 0.5, 0.1);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * Turns & colour codes into the section-sign codes the client renders.
     */
    private String colorize(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
