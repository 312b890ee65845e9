/* Stand-in for WorldEdit 7's Clipboard: the schematic file read, its size, and its origin. */
package com.sk89q.worldedit.extent.clipboard;

import java.io.File;

import com.sk89q.worldedit.math.BlockVector3;

public class Clipboard {

    private final File file;
    private final int size;

    public Clipboard(File file, int size) {
        this.file = file;
        this.size = size;
    }

    public File getFile() {
        return file;
    }

    public int getSize() {
        return size;
    }

    /**
     * Always 0 0 0 here; WorldEdit gives the schematic's own origin.
     */
    public BlockVector3 getOrigin() {
        return BlockVector3.at(0, 0, 0);
    }
}
