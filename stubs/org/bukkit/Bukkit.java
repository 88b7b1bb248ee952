// Stand-in for the Bukkit API.
package org.bukkit;

import org.bukkit.entity.Player;

public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    static void setServer(Server running) {
        server = running;
    }

    public static Server getServer() {
        return server;
    }

    /**
     * Only an exact name matches here; Bukkit also matches a name prefix.
     */
    public static Player getPlayer(String name) {
        return server.getPlayer(name);
    }
}
