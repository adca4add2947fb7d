package com.minolio.common.sequencers;

import java.util.Queue;

/**
 * An interface to locate runs of bytes in a given stream. Positions returned by
 * the sequencer might be used in various ways.
 */
public interface Sequencer {

    /**
     * Checks one value at a position; -1 means end of data.
     */
    void check(long pos, int data);

    /**
     * Checks len bytes from data[off] at positions pos onward.
     */
    void check(long pos, byte[] data, int off, int len);

    /**
     * Reports that input jumped from pos to newPos without being checked.
     */
    void skipped(long pos, long newPos);

    /**
     * Found runs as long[] entries, typically start, length and an extra value.
     */
    Queue<long[]> positions();

}
