// Stand-in for the Bukkit API.
package org.bukkit.block;

import org.bukkit.metadata.Metadatable;

public class Block extends Metadatable {
}
