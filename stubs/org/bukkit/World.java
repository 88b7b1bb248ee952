// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;

public class World {

    private final Map<List<Integer>, Block> blocks = new HashMap<>();

    public Block getBlockAt(int x, int y, int z) {
        // One cached Block per position; Bukkit returns a new object each call.
        return blocks.computeIfAbsent(List.of(x, y, z), position -> new Block());
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        System.out.println("particles " + particle + " x" + count + " at " + location.x() + " " + location.y() + " " + location.z());
    }
}
