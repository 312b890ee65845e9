/* Stand-in for WorldEdit 7's ClipboardFormats: knows .schem and .schematic files that exist. */
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.File;

public final class ClipboardFormats {

    private ClipboardFormats() {
    }

    public static ClipboardFormat findByFile(File file) {
        String name = file.getName();
        return file.isFile() && (name.endsWith(".schem") || name.endsWith(".schematic")) ? new ClipboardFormat(file) : null;
    }
}
