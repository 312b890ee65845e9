/* Stand-in for WorldEdit 7's ClipboardReader: a schematic is gzip-compressed, and a file that is not fails to read. */
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import com.sk89q.worldedit.extent.clipboard.Clipboard;

public class ClipboardReader implements Closeable {

    private final File file;
    private final InputStream inputStream;

    public ClipboardReader(File file, InputStream inputStream) {
        this.file = file;
        this.inputStream = inputStream;
    }

    /**
     * Only counts the bytes; WorldEdit parses the blocks.
     */
    public Clipboard read() throws IOException {
        return new Clipboard(file, new GZIPInputStream(inputStream).readAllBytes().length);
    }

    @Override
    public void close() throws IOException {
        inputStream.close();
    }
}
