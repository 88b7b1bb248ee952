// Stand-in for the Bukkit API.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

    private final PluginManager pluginManager = new PluginManager();
    private final World world = new World();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, Command> commands = new HashMap<>();

    public Server() {
        Bukkit.setServer(this);
    }

    // Loads the plug-in that plugin.yml on the classpath names, as a server loads a jar from its plugins folder.
    public JavaPlugin loadPlugin(File pluginsFolder) throws IOException, ReflectiveOperationException {
        ConfigurationSection description;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = ConfigurationSection.load(in);
        }
        String name = description.getString("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getString("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(pluginsFolder, name), name);
        ConfigurationSection declared = description.getConfigurationSection("commands");
        if (declared != null) {
            // Only command names are read from plugin.yml; aliases, permission and usage are
            // ignored, unlike a real server.
            for (String label : declared.getKeys(false)) commands.put(label, new Command());
        }
        plugin.onEnable();
        return plugin;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public World getWorld() {
        return world;
    }

    public void join(Player player) {
        players.put(player.getName().toLowerCase(), player);
    }

    public Player getPlayer(String name) {
        return players.get(name.toLowerCase());
    }

    /**
     * Case-sensitive here; Bukkit lowercases the name first.
     */
    public Command getPluginCommand(String name) {
        return commands.get(name);
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
