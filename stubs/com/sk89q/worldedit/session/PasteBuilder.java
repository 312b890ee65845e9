/* Stand-in for WorldEdit 7's PasteBuilder: the paste prints the file, its size and the world, which has no blocks to change. */
package com.sk89q.worldedit.session;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.math.BlockVector3;

import standin.StandInServer;

public class PasteBuilder {

    private final Clipboard clipboard;
    private final Extent targetExtent;
    private BlockVector3 to = BlockVector3.at(0, 0, 0);

    PasteBuilder(Clipboard clipboard, Extent targetExtent) {
        this.clipboard = clipboard;
        this.targetExtent = targetExtent;
    }

    public PasteBuilder to(BlockVector3 to) {
        this.to = to;
        return this;
    }

    public Operation build() {
        // Unlike WorldEdit, whose paste copies the clipboard's blocks into the target, this
        // operation only prints a line and returns null.
        return () -> {
            StandInServer.current().print("WorldEdit pasted " + clipboard.getFile().getName() + " (" + clipboard.getSize()
                    + " bytes) into " + ((EditSession) targetExtent).getWorld().getName() + " at " + to.getX() + " " + to.getY() + " " + to.getZ());
            return null;
        };
    }
}
