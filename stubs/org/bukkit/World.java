/* Stand-in for Bukkit's World: a name and a spawn at 0 64 0; it holds no blocks. */
package org.bukkit;

public class World {

    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Fixed here; Bukkit gives the world's set spawn.
     */
    public Location getSpawnLocation() {
        return new Location(this, 0, 64, 0);
    }
}
