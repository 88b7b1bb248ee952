// Stand-in for the Bukkit API.
package org.bukkit.event;

import org.bukkit.Bukkit;

public final class HandlerList {

    private HandlerList() {
    }

    public static void unregisterAll(Listener listener) {
        Bukkit.getServer().getPluginManager().unregister(listener);
    }
}
