/*
 * Runs the plug-in end to end on a small fake server. Each test writes a config.yml into a
 * temporary plugins folder and loads the plug-in, which joins steve, a plain player, and alex, an
 * op. It then fires block, mob, death and respawn events or dispatches commands. Results are read
 * back from the held item's persistent data (level and XP counter), attribute modifiers, display
 * name and lore. load() builds a new Server and new players on every call, so no test sees
 * another's world, players or plug-in.
 */
package com.studio.itemleveler;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ItemLevelerTest {

    /**
     * JUnit gives each test its own empty folder, so the default-config test finds no config.yml
     * until the plug-in writes one.
     */
    @TempDir
    Path plugins;

    private Server server;
    private JavaPlugin plugin;
    private Player steve;
    private Player alex;
    /**
     * Next x coordinate for breakBlocks; it only grows, so each break hits a position no earlier
     * step of the test used.
     */
    private int nextBlock;

    // Writes config.yml with the edits (lucky XP off unless an edit sets its chance), then loads the plug-in.
    private void start(String... edits) throws Exception {
        String config = new String(defaultConfig(), StandardCharsets.UTF_8);
        // Edits come in pairs of search text and replacement, applied in order to the whole file;
        // an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < edits.length; i += 2) config = config.replace(edits[i], edits[i + 1]);
        // The data folder and file exist before enable, so the plug-in loads this file and, as the
        // first test checks, does not overwrite it.
        Files.createDirectories(plugins.resolve("ItemLeveler"));
        // This replace runs after the edits, so an edit that has already rewritten the chance text
        // leaves nothing here to match and keeps its own value.
        Files.writeString(plugins.resolve("ItemLeveler/config.yml"), config.replace("chance: 5", "chance: 0"));
        load();
    }

    /**
     * The new Server also becomes Bukkit's static server; calling this again replaces the server,
     * the plug-in and both players.
     */
    private void load() throws Exception {
        server = new Server();
        plugin = server.loadPlugin(plugins.toFile());
        steve = new Player("Steve", false);
        alex = new Player("Alex", true);
        server.join(steve);
        server.join(alex);
    }

    /**
     * The config.yml packed with the plug-in, used both as the template for start and as the
     * expected bytes of a freshly written file.
     */
    private static byte[] defaultConfig() throws Exception {
        return ItemLeveler.class.getResourceAsStream("/config.yml").readAllBytes();
    }

    private ItemStack hold(Player player, Material type) {
        player.getInventory().setItemInMainHand(new ItemStack(type));
        return player.getInventory().getItemInMainHand();
    }

    private void breakBlocks(Player player, int count) {
        for (int i = 0; i < count; i++) {
            // Each break uses a new x at y 64, z 0; the placed-block test uses z 5 to stay clear
            // of these.
            server.getPluginManager().callEvent(new BlockBreakEvent(server.getWorld().getBlockAt(nextBlock++, 64, 0), player));
        }
    }

    private void kill(Player killer, SpawnReason reason) {
        LivingEntity zombie = new LivingEntity("zombie");
        // The spawn event comes first so the plug-in can see the spawn reason, and the killer is
        // set before the death event is fired.
        server.getPluginManager().callEvent(new CreatureSpawnEvent(zombie, reason));
        zombie.setKiller(killer);
        server.getPluginManager().callEvent(new EntityDeathEvent(zombie));
    }

    private int data(ItemStack item, String key) {
        // Keys are namespaced to the plug-in; a missing key reads as 0.
        return item.getItemMeta().getPersistentDataContainer().getOrDefault(new NamespacedKey(plugin, key), PersistentDataType.INTEGER, 0);
    }

    private static String lastMessage(Player player) {
        // Takes the newest message with colour codes removed; a player with no messages makes
        // get(-1) throw.
        return ChatColor.stripColor(player.getMessages().get(player.getMessages().size() - 1));
    }

    private static List<String> lore(ItemStack item) {
        return item.getItemMeta().getLore().stream().map(ChatColor::stripColor).toList();
    }

    private static Map<Attribute, List<Double>> bonuses(ItemStack item) {
        Map<Attribute, List<Double>> amounts = new HashMap<>();
        // Amounts are grouped by attribute in the order the meta holds them, so checks such as
        // [5.0, 2.0] depend on that order.
        item.getItemMeta().getAttributeModifiers().asMap().forEach((attribute, modifiers) -> amounts.put(attribute, modifiers.stream().map(AttributeModifier::amount).toList()));
        return amounts;
    }

    private void assertRefused(Player sender, String args, String reply) {
        // An empty args string still dispatches: the trailing space is trimmed and the command
        // gets no arguments.
        server.dispatchCommand(sender, "itemleveler " + args);
        assertEquals(reply, lastMessage(sender));
    }

    @Test
    void enableWritesTheDefaultConfigOnlyWhenAbsentAndRegistersCommandAndListener() throws Exception {
        // Without start() the folder is empty, so the plug-in must write its bundled default byte
        // for byte.
        load();
        assertArrayEquals(defaultConfig(), Files.readAllBytes(plugins.resolve("ItemLeveler/config.yml")));
        assertNotNull(plugin.getCommand("itemleveler"));
        ItemStack pickaxe = hold(steve, Material.DIAMOND_PICKAXE);
        breakBlocks(steve, 1);
        // Only > 0 is checked because the default lucky chance is still on here and can add extra
        // XP.
        assertTrue(data(pickaxe, "item_counter") > 0);

        // This start() writes an edited file before enabling; reading the edited prefix back shows
        // an existing config is kept.
        start("&8[&6ItemLeveler&8] ", "kept ");
        assertEquals("kept ", plugin.getConfig().getString("messages.prefix"));
    }

    @Test
    void miningGivesXpPerBlockAndLevelsUpAtReq() throws Exception {
        start();
        ItemStack pickaxe = hold(steve, Material.DIAMOND_PICKAXE);
        breakBlocks(steve, 1);
        assertEquals(1, data(pickaxe, "item_counter"));
        assertEquals(0, data(pickaxe, "item_level"));

        // 49 more breaks make 50 XP, exactly the level-1 requirement.
        breakBlocks(steve, 49);
        assertEquals(1, data(pickaxe, "item_level"));
        assertEquals(50, data(pickaxe, "item_counter"));
        // 4.0 and -2.8 are the diamond pickaxe's default hand modifiers, kept on the item beside
        // the level-1 bonus of 0.5 break speed.
        assertEquals(Map.of(Attribute.GENERIC_ATTACK_DAMAGE, List.of(4.0), Attribute.GENERIC_ATTACK_SPEED, List.of(-2.8), Attribute.PLAYER_BLOCK_BREAK_SPEED, List.of(0.5)), bonuses(pickaxe));
        assertEquals("§aDiamond Pickaxe §7(Lvl 1)", pickaxe.getItemMeta().getDisplayName());
        assertEquals(List.of("Level: 1", "Progress: 50 / 120", "■".repeat(20), "Bonuses:", "  » +0.5 Block Break Speed"), lore(pickaxe));
        // Bar fill: 50 / 120 of 20 squares is 8.33, shown as 8 green and 12 grey.
        assertEquals("§a" + "■".repeat(8) + "§7" + "■".repeat(12), pickaxe.getItemMeta().getLore().get(2));
        assertEquals("[ItemLeveler] Your tool reached Level 1!", lastMessage(steve));

        // A break that another plug-in cancels, as in a protected region, gives no XP.
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            void protect(BlockBreakEvent event) {
                event.setCancelled(true);
            }
        }, plugin);
        breakBlocks(steve, 1);
        assertEquals(50, data(pickaxe, "item_counter"));
    }

    @Test
    void killingAMobGivesTheKillersSwordXp() throws Exception {
        start();
        ItemStack sword = hold(steve, Material.IRON_SWORD);
        kill(steve, SpawnReason.NATURAL);
        assertEquals(1, data(sword, "item_counter"));

        // 119 more kills bring the total to 120, the level-2 requirement.
        for (int i = 1; i < 120; i++) kill(steve, SpawnReason.NATURAL);
        assertEquals(2, data(sword, "item_level"));
        // 5.0 and -2.4 are the iron sword defaults; level 2 adds 2.0 damage and 0.2 speed beside
        // them.
        assertEquals(Map.of(Attribute.GENERIC_ATTACK_DAMAGE, List.of(5.0, 2.0), Attribute.GENERIC_ATTACK_SPEED, List.of(-2.4, 0.2)), bonuses(sword));
    }

    @Test
    void placedBlocksAndSpawnerMobsGiveNoXp() throws Exception {
        start();
        ItemStack sword = hold(steve, Material.IRON_SWORD);
        kill(steve, SpawnReason.SPAWNER);
        // No item meta at all means the plug-in wrote nothing to the sword.
        assertFalse(sword.hasItemMeta());

        ItemStack pickaxe = hold(steve, Material.IRON_PICKAXE);
        // Placing then breaking the same block must give no XP, so player-placed blocks do not
        // count.
        server.getPluginManager().callEvent(new BlockPlaceEvent(server.getWorld().getBlockAt(0, 64, 5), steve));
        server.getPluginManager().callEvent(new BlockBreakEvent(server.getWorld().getBlockAt(0, 64, 5), steve));
        assertFalse(pickaxe.hasItemMeta());
    }

    @Test
    void luckyXpStartsABoostThatMultipliesXpUntilItEnds() throws Exception {
        // Chance 100 makes lucky XP fire on the first break; the two breaks together must give 4
        // XP rather than 2.
        start("chance: 5", "chance: 100");
        ItemStack pickaxe = hold(steve, Material.DIAMOND_PICKAXE);
        breakBlocks(steve, 2);
        assertEquals(4, data(pickaxe, "item_counter"));
        // Exactly one LUCKY message, so a running boost is not announced again.
        assertEquals(1, steve.getMessages().stream().filter(message -> message.contains("LUCKY")).count());
    }

    @Test
    void soulboundToolStaysOutOfTheDropsAndReturnsOnItsOwnersRespawn() throws Exception {
        start();
        ItemStack pickaxe = hold(steve, Material.DIAMOND_PICKAXE);
        // Only the levelled pickaxe is expected to be held back at death; the plain sword is not.
        server.dispatchCommand(alex, "itemleveler setlevel Steve 3");
        ItemStack sword = new ItemStack(Material.IRON_SWORD);
        List<ItemStack> drops = new ArrayList<>(List.of(pickaxe, sword));
        // The inventory is emptied before the event, so only the respawn can bring the pickaxe
        // back.
        steve.getInventory().clear();
        server.getPluginManager().callEvent(new PlayerDeathEvent(steve, drops));
        // The pickaxe has been taken out of the drops list; the sword stays.
        assertEquals(List.of(sword), drops);

        // Another player's respawn must not receive the pickaxe.
        server.getPluginManager().callEvent(new PlayerRespawnEvent(alex));
        assertTrue(alex.getInventory().getItemInMainHand().getType().isAir());
        server.getPluginManager().callEvent(new PlayerRespawnEvent(steve));
        // A second respawn must not hand out another copy; slot 1 staying empty checks this.
        server.getPluginManager().callEvent(new PlayerRespawnEvent(steve));
        assertEquals(pickaxe, steve.getInventory().getItemInMainHand());
        assertNull(steve.getInventory().getContents()[1]);
        assertTrue(lastMessage(steve).contains("bound to your soul"));
    }

    @Test
    void setlevelGivesTheHeldToolThatLevelsXpBonusesNameAndLore() throws Exception {
        start();
        ItemStack sword = hold(steve, Material.DIAMOND_SWORD);
        // A lower-case name still finds the player, and the replies use the stored name.
        server.dispatchCommand(alex, "itemleveler setlevel steve 2");
        assertEquals(2, data(sword, "item_level"));
        // Level 2 sets the counter to 120, the XP needed to reach level 2.
        assertEquals(120, data(sword, "item_counter"));
        // 6.0 and -2.4 are the diamond sword defaults, followed by the level-2 bonus of 2.0 and
        // 0.2.
        assertEquals(Map.of(Attribute.GENERIC_ATTACK_DAMAGE, List.of(6.0, 2.0), Attribute.GENERIC_ATTACK_SPEED, List.of(-2.4, 0.2)), bonuses(sword));
        // The name colour follows the level: here §b, where level 1 gave §a.
        assertEquals("§bDiamond Sword §7(Lvl 2)", sword.getItemMeta().getDisplayName());
        assertEquals(List.of("Level: 2", "Progress: 120 / 250", "■".repeat(20), "Bonuses:", "  » +2.0 Attack Damage", "  » +0.2 Attack Speed"), lore(sword));
        assertEquals("[ItemLeveler] Successfully updated Steve's tool to Level 2 (Simulated XP: 120).", lastMessage(alex));
        assertEquals("[ItemLeveler] Your item has been admin-updated to Level 2!", lastMessage(steve));

        // Going back to level 1 replaces the bonus rather than stacking: a 1.0 damage bonus and no
        // speed bonus remain.
        server.dispatchCommand(alex, "itemleveler setlevel Steve 1");
        assertEquals(Map.of(Attribute.GENERIC_ATTACK_DAMAGE, List.of(6.0, 1.0), Attribute.GENERIC_ATTACK_SPEED, List.of(-2.4)), bonuses(sword));
    }

    @Test
    void onlyToolsOfAnEnabledGroupGainXpFromTheGroupsAction() throws Exception {
        // The edit swaps the axe group's YAML alias for an inline group with enabled false, so
        // pickaxes still gain XP but axes do not.
        start("AXE: *mining-tool", "AXE: {enabled: false, type: MINE}");
        ItemStack pickaxe = hold(steve, Material.DIAMOND_PICKAXE);
        ItemMeta renamed = pickaxe.getItemMeta();
        renamed.setDisplayName("Digger");
        pickaxe.setItemMeta(renamed);
        breakBlocks(steve, 1);
        assertEquals(1, data(pickaxe, "item_counter"));
        // The custom name is kept, with only a colour code in front, instead of being replaced by
        // the level name.
        assertEquals("§fDigger", pickaxe.getItemMeta().getDisplayName());

        // A disabled axe, a stick in no group and a sword, whose group does not mine, must all
        // stay without meta.
        for (Material type : List.of(Material.DIAMOND_AXE, Material.STICK, Material.DIAMOND_SWORD)) {
            ItemStack item = hold(steve, type);
            breakBlocks(steve, 1);
            assertFalse(item.hasItemMeta(), type.name());
        }
    }

    @Test
    void theLastLevelShowsMaxLevelTextAndIsNotPassed() throws Exception {
        start();
        ItemStack pickaxe = hold(steve, Material.DIAMOND_PICKAXE);
        server.dispatchCommand(alex, "itemleveler setlevel Steve 3");
        // setlevel 3 puts the counter at 250 and the break adds 1, making 251, yet the level stays
        // 3 because level 4 is not configured.
        breakBlocks(steve, 1);
        assertEquals(3, data(pickaxe, "item_level"));
        assertEquals(251, data(pickaxe, "item_counter"));
        assertEquals(List.of("Level: 3", "Progress: MAX LEVEL", "MAX LEVEL", "Bonuses:", "  » +1.5 Block Break Speed"), lore(pickaxe));
    }

    @Test
    void setlevelRefusesWithoutChangingTheItem() throws Exception {
        start();
        // Checked in turn: a non-op sender, an empty hand, a stick that no group covers, then bad
        // arguments while a sword is held.
        assertRefused(steve, "setlevel Steve 1", "You do not have permission to use this administrator command.");
        assertRefused(alex, "setlevel Steve 1", "Steve is not holding a valid item.");
        hold(steve, Material.STICK);
        assertRefused(alex, "setlevel Steve 1", "The item in hand cannot be leveled up.");
        ItemStack sword = hold(steve, Material.IRON_SWORD);
        assertRefused(alex, "", "Usage: /itemleveler setlevel <player> <level>");
        assertRefused(alex, "reset Steve 1", "Usage: /itemleveler setlevel <player> <level>");
        assertRefused(alex, "setlevel Bob 1", "Player not found.");
        assertRefused(alex, "setlevel Steve two", "Level must be a valid integer.");
        assertRefused(alex, "setlevel Steve 4", "Level 4 is not configured in config.yml for this tool group.");
        // None of the refusals may touch the held sword.
        assertFalse(sword.hasItemMeta());
    }
}
