/* Stand-in for WorldEdit 7's ClipboardFormat, for the one file it was found by. */
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ClipboardFormat {

    private final File file;

    public ClipboardFormat(File file) {
        this.file = file;
    }

    public ClipboardReader getReader(InputStream inputStream) throws IOException {
        return new ClipboardReader(file, inputStream);
    }
}
