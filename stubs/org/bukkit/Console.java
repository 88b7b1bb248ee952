// Stand-in for a Minecraft server's console: loads the plug-in and turns typed lines into player actions and commands.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;

public class Console {

    private static final CommandSender CONSOLE = new CommandSender() {
        public void sendMessage(String message) {
            System.out.println("[console] " + ChatColor.stripColor(message));
        }

        public boolean hasPermission(String permission) {
            return true;
        }

        public boolean isOp() {
            return true;
        }
    };

    private final Server server = new Server();
    private final PluginManager events = server.getPluginManager();
    private final List<LivingEntity> mobs = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        Console console = new Console();
        console.server.loadPlugin(new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            try {
                if (!words[0].isEmpty()) console.run(words);
            } catch (ArrayIndexOutOfBoundsException e) {
                System.out.println("error: too few words for " + words[0]);
            } catch (RuntimeException e) {
                System.out.println("error: " + e.getMessage());
            }
        }
    }

    private void run(String[] w) {
        switch (w[0]) {
            case "join" -> server.join(new Player(w[1], w.length > 2 && w[2].equals("op")));
            case "give" -> {
                ItemStack item = new ItemStack(Material.valueOf(w[2].toUpperCase()));
                if (w.length > 3) {
                    ItemMeta meta = item.getItemMeta();
                    meta.setDisplayName(String.join(" ", Arrays.copyOfRange(w, 3, w.length)));
                    item.setItemMeta(meta);
                }
                player(w[1]).getInventory().setItemInMainHand(item);
            }
            case "place" -> events.callEvent(new BlockPlaceEvent(block(w), player(w[1])));
            case "break" -> events.callEvent(new BlockBreakEvent(block(w), player(w[1])));
            case "spawn" -> {
                LivingEntity mob = new LivingEntity(w[1]);
                mobs.add(mob);
                // Only two spawn reasons occur here: SPAWNER when the third word is spawner,
                // otherwise NATURAL.
                boolean spawner = w.length > 2 && w[2].equals("spawner");
                events.callEvent(new CreatureSpawnEvent(mob, spawner ? CreatureSpawnEvent.SpawnReason.SPAWNER : CreatureSpawnEvent.SpawnReason.NATURAL));
            }
            case "kill" -> {
                Player killer = player(w[1]);
                // Kills the first spawned mob whose name matches in any case; a mob not created
                // through spawn cannot be killed.
                LivingEntity mob = mobs.stream().filter(m -> m.getName().equalsIgnoreCase(w[2])).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("no " + w[2] + " has spawned"));
                mobs.remove(mob);
                mob.setKiller(killer);
                events.callEvent(new EntityDeathEvent(mob));
            }
            case "die" -> {
                Player player = player(w[1]);
                PlayerInventory inventory = player.getInventory();
                // Unlike a real server, nothing is dropped into the world: whatever the death
                // event leaves in this list is only counted, then lost.
                List<ItemStack> drops = new ArrayList<>(Arrays.stream(inventory.getContents()).filter(item -> item != null).toList());
                inventory.clear();
                events.callEvent(new PlayerDeathEvent(player, drops));
                System.out.println(w[1] + " died; " + drops.size() + " item(s) dropped and lost");
            }
            case "respawn" -> events.callEvent(new PlayerRespawnEvent(player(w[1])));
            case "show" -> show(player(w[1]).getInventory().getItemInMainHand());
            // The sender is the console when the second word is console, otherwise that player;
            // the rest of the line is the command, without a slash.
            case "cmd" -> server.dispatchCommand(w[1].equals("console") ? CONSOLE : player(w[1]), String.join(" ", Arrays.copyOfRange(w, 2, w.length)));
            default -> throw new IllegalArgumentException("unknown verb: " + w[0]);
        }
    }

    private Player player(String name) {
        Player player = server.getPlayer(name);
        if (player == null) throw new IllegalArgumentException("unknown player: " + name);
        return player;
    }

    private Block block(String[] w) {
        return server.getWorld().getBlockAt(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
    }

    private static void show(ItemStack item) {
        System.out.println(item.getType());
        if (!item.hasItemMeta()) return;
        ItemMeta meta = item.getItemMeta();
        if (meta.hasDisplayName()) System.out.println("  " + ChatColor.stripColor(meta.getDisplayName()));
        if (meta.getLore() != null) meta.getLore().forEach(line -> System.out.println("  " + ChatColor.stripColor(line)));
        meta.getAttributeModifiers().forEach((attribute, modifier) ->
                System.out.println("  " + attribute + " " + modifier.amount() + " (" + modifier.slot() + ")"));
    }
}
