/*
 * Plugin entry point: on enable it writes the default config if absent, registers the one
 * ToolEventListener and binds AdminCommand, which reaches that same listener through its getter.
 */
package com.studio.itemleveler;

import org.bukkit.plugin.java.JavaPlugin;

public class ItemLeveler extends JavaPlugin {

    private ToolEventListener toolEventListener;

    @Override
    public void onEnable() {
        saveDefaultConfig();

        this.toolEventListener = new ToolEventListener(this);
        getServer().getPluginManager().registerEvents(toolEventListener, this);

        getCommand("itemleveler").setExecutor(new AdminCommand(this));

    }

    public ToolEventListener getToolEventListener() {
        return toolEventListener;
    }
}
