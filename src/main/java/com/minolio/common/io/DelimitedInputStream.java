/*
 * Wraps a stream to count the bytes consumed, keeps the count in step with mark/reset and skip,
 * and reports each read chunk or skipped span, with its starting position, to an optional
 * Sequencer.
 */
package com.minolio.common.io;

import com.minolio.common.sequencers.Sequencer;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tracks the stream position and reports read and skipped bytes to an optional delimiter sequencer.
 *
 */
public class DelimitedInputStream extends FilterInputStream {
    long pos = 0;
    long markedPos = 0;
    Sequencer delimiter;

    public DelimitedInputStream(InputStream in) {
        super(in);
    }

    @Override
    public boolean markSupported() {
        return super.markSupported();
    }

    @Override
    public synchronized void reset() throws IOException {
        super.reset();
        // The count returns to its value at mark, matching the bytes the wrapped stream will
        // replay.
        pos = markedPos;
    }

    @Override
    public synchronized void mark(int readlimit) {
        super.mark(readlimit);
        markedPos = pos;
    }

    @Override
    public long skip(long n) throws IOException {
        long l = super.skip(n);
        if (l != -1) {
            if (delimiter != null) {
                // The span is reported as start and end positions before the count advances.
                delimiter.skipped(pos, pos + l);
            }
            pos += l;
        }

        return l;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int c = super.read(b, off, len);
        if (delimiter != null) {
            // The check runs before pos advances, so it gets the chunk's start position; it is
            // called even at end of stream, when c is -1.
            delimiter.check(pos, b, off, c);
        }
        if (c > 0) {
            pos += c;
        }
        return c;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read() throws IOException {
        int c = super.read();
        if (delimiter != null) {
            delimiter.check(pos, c);
        }
        if (c != -1) {
            pos++;
        }
        return c;
    }

    public long getPos() {
        return pos;
    }

    public Sequencer getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(Sequencer delimiter) {
        this.delimiter = delimiter;
    }
}
