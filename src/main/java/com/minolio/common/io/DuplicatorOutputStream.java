/*
 * Writes each byte to every target stream, and flushes and closes them all, in array order.
 */
package com.minolio.common.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This output stream duplicates written bytes to all targets
 *
 */
public class DuplicatorOutputStream extends OutputStream {
    OutputStream[] targets;

    public DuplicatorOutputStream(OutputStream ... os) {
        this.targets = os;
    }

    @Override
    public void write(int b) throws IOException {
        // Bulk writes fall back to OutputStream's default, which calls this once per byte; an
        // exception from one target stops the remaining ones for that byte.
        for (OutputStream os : targets) {
            os.write(b);
        }
    }

    @Override
    public void close() throws IOException {
        super.close();
        for (OutputStream os : targets) {
            os.close();
        }
    }

    @Override
    public void flush() throws IOException {
        super.flush();
        for (OutputStream os : targets) {
            os.flush();
        }
    }
}
