/* Stand-in for WorldEdit 7's World: wraps the Bukkit world it was adapted from. */
package com.sk89q.worldedit.world;

public class World {

    private final org.bukkit.World handle;

    public World(org.bukkit.World handle) {
        this.handle = handle;
    }

    /** Stand-in only: the Bukkit world. */
    public org.bukkit.World getHandle() {
        return handle;
    }

    public String getName() {
        return handle.getName();
    }
}
