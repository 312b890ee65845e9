/* Stand-in for WorldGuard 7's RegionManager: the regions of one world by id. */
package com.sk89q.worldguard.protection.managers;

import java.util.HashMap;
import java.util.Map;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public class RegionManager {

    private final Map<String, ProtectedRegion> regions = new HashMap<>();

    public void addRegion(ProtectedRegion region) {
        regions.put(region.getId(), region);
    }

    /**
     * A null id gives null; WorldGuard throws.
     */
    public ProtectedRegion getRegion(String id) {
        return id == null ? null : regions.get(id.toLowerCase());
    }
}
