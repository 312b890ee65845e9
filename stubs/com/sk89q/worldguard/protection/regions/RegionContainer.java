/* Stand-in for WorldGuard 7's RegionContainer: one RegionManager per loaded world. */
package com.sk89q.worldguard.protection.regions;

import java.util.Map;
import java.util.WeakHashMap;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.protection.managers.RegionManager;

public class RegionContainer {

    private final Map<Object, RegionManager> managers = new WeakHashMap<>();

    /**
     * Never null here; WorldGuard may return null.
     */
    public RegionManager get(World world) {
        return managers.computeIfAbsent(world.getHandle(), ignored -> new RegionManager());
    }
}
