/*
 * Presents a sequence of Readers as one character stream and records which composite positions
 * each reader supplied. A stack holds nested readers: include pushes one that is read at once, and
 * the reader below resumes when it ends; appended readers wait in a queue and start only when the
 * stack is empty. nextReader closes the finished reader and opens a new ReaderRange at the current
 * position for the next source, so getRange can map a position back to a reader and its meta
 * object. After close, read, nextReader, include, append and close throw IOException.
 */
package com.minolio.common.io;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;

/**
 * Concatenates & iterates supplied ones
 *
 */
public class CompositeReader extends Reader {
    Stack<Reader> stack = new Stack<Reader>();
    Queue<Reader> queue = new LinkedList<Reader>();
    /**
     * Meta object per reader, returned by getCurrentMeta and printed by ReaderRange.toString.
     */
    Map<Reader, Object> readers = new HashMap<Reader, Object>();
    /**
     * Ranges in activation order; a reader that resumes after an included one gets a new range, so
     * one reader can own several ranges.
     */
    List<ReaderRange> ranges = new ArrayList<ReaderRange>();
    long pos = 0;
    ReaderRange current;
    boolean closed = false;

    public CompositeReader() {
    }

    public CompositeReader(Reader reader) {
        // The composite itself is the meta object of the initial reader.
        try {
            include(reader, this);
        } catch (IOException ioex) {
            closed = true;
        }
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        if (closed) {
            throw new IOException("Composite reader is already closed.");
        }
        // once the last reader has ended (or with no source) there is nothing more to read
        if (stack.isEmpty()) {
            return -1;
        }
        // The current range's length is updated after each chunk, so getRange covers text already
        // returned.
        int c = current.reader.read(cbuf, off, len);
        if (c != -1) {
            pos += c;
            current.length = pos - current.offset;
        }
        if (c == -1) {
            // final chunk from one reader
            if (nextReader()) {
                // Recursion moves past ended readers; -1 is returned only when no source is left.
                return read(cbuf, off, len);
            }
        } else if (c< len) {
            // A short chunk is topped up by reading again at the next free slot: with len 10 and 4
            // chars read, the call asks for 6 at off + 4, possibly from following readers.
            int c1 = read(cbuf, off + c, len - c) ;
            if (c1 == -1) {
                if (nextReader()) {
                    c1 = read(cbuf, off + c, len - c) ;
                    if (c1 != -1) {
                        c += c1;
                    }
                }
            } else {
                c += c1;
            }
        }

        return c;
    }

    /**
     * Closes and pops the current reader, then resumes the reader below or, if the stack is empty,
     * takes the next queued one. Returns false when no source remains, leaving current on the
     * finished range.
     */
    public boolean nextReader() throws IOException {
        if (closed) {
            throw new IOException("Composite reader is already closed.");
        }
        if (current != null) {
            current.length = pos - current.offset;
            current.reader.close();
        }
        Reader r = null;
        if (! stack.isEmpty()) {
            stack.pop();
        }
        if (stack.isEmpty()) {
            if (! queue.isEmpty()) {
                r = queue.remove();
                stack.push(r);
            }
        } else {
            r = stack.peek();
        }

        if (r != null) {
            current = new ReaderRange(r, pos);
            ranges.add(current);
        }

        return r != null;
    }

    @Override
    public void close() throws IOException {
        if (closed) {
            throw new IOException("Composite reader is already closed.");
        }
        closed = true;

        synchronized (stack) {
            // The current reader is popped after closing so the loop below does not close it
            // again; remaining stacked and queued readers are closed too.
            if (current != null) {
                current.length = pos - current.offset;
                current.reader.close();
                if (! stack.isEmpty()) {
                    stack.pop();
                }
                while (! stack.isEmpty()) {
                    stack.pop().close();
                }
            }

            while (! queue.isEmpty()) {
                queue.remove().close();
            }
        }
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Immediately inserts another reader. Both supplied and current will continue to work.
     *
     * @param reader - reader to insert
     * @param meta - desired meta object to associate with reader
     * @throws IOException io issue
     */
    public void include(Reader reader, Object meta) throws IOException {
        if (closed) {
            throw new IOException("Composite reader is already closed.");
        }
        // The new reader becomes current at once; the outer reader's range is frozen at the
        // current position.
        stack.push(reader);
        readers.put(reader, meta);
        if (current != null) {
            current.length = pos - current.offset;
        }
        current = new ReaderRange(reader, pos);
        ranges.add(current);
    }

    /**
     * Adds reader to the queue AFTER current one.
     * @param reader - reader to send
     * @param meta - desired meta object to associate with reader
     * @throws IOException io issue
     */
    public void append(Reader reader, Object meta) throws IOException {
        if (closed) {
            throw new IOException("Composite reader is already closed.");
        }
        if (reader != null) {
            // A null reader is ignored; an appended reader is activated immediately only when
            // nothing is being read.
            queue.add(reader);
            readers.put(reader, meta);
            if (stack.isEmpty()) {
                nextReader();
            }
        }
    }

    public long pos() {
        return pos;
    }

    public ReaderRange getRange(long pos) {
        // Linear search for a range that contains pos; positions outside 0..pos() return null, and
        // zero-length ranges never match.
        if (pos >= 0 && pos <= this.pos) {
            for(ReaderRange rr : ranges) {
                if (rr.belongs(pos)) {
                    return rr;
                }
            }
        }

        return null;
    }

    public List<ReaderRange> getRanges() {
        return Collections.unmodifiableList(ranges);
    }

    public <T> T getCurrentMeta() {
        // The cast is unchecked, so the type comes from the caller's assignment.
        return current != null ? (T)readers.get(current.reader) : null;
    }

    public class ReaderRange {
        public Reader reader;
        public long offset;
        public long length;

        public ReaderRange(Reader reader, long pos) {
            this.reader = reader;
            this.offset = pos;
        }

        public boolean belongs(long pos) {
            // Half-open: offset 5 with length 3 covers positions 5, 6 and 7.
            return pos >= offset && pos < offset + length;
        }

        @Override
        public String toString() {
            return "ReaderRange{" +
                    "reader=" + readers.get(reader) +
                    ", offset=" + offset +
                    ", length=" + length +
                    '}';
        }
    }
}
