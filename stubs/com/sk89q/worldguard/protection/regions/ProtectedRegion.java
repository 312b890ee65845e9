/* Stand-in for WorldGuard 7's ProtectedRegion. */
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;

public abstract class ProtectedRegion {

    private final String id;

    protected ProtectedRegion(String id) {
        this.id = id.toLowerCase();
    }

    public String getId() {
        return id;
    }

    /**
     * No id validity check, unlike WorldGuard.
     */
    public abstract boolean contains(BlockVector3 position);
}
