/* Stand-in for WorldEdit 7's EditSession: the world that a paste goes into. */
package com.sk89q.worldedit;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.world.World;

public class EditSession implements Extent, AutoCloseable {

    private final World world;

    public EditSession(World world) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }

    /**
     * Empty here; WorldEdit's close flushes the queued changes.
     */
    @Override
    public void close() {
    }
}
