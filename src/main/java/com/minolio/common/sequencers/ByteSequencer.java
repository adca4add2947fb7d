/*
 * Records each stream byte that equals one of the delimiter values as {position, 1, value} in the
 * queue from positions(). The byte[] overload hands each byte to the per-byte check as 0 to 255,
 * and maxPos makes positions below the highest one already seen count only once.
 */
package com.minolio.common.sequencers;

import java.util.LinkedList;
import java.util.Queue;

public class ByteSequencer implements Sequencer {

    Queue<long[]> queue = new LinkedList<>();
    int[] delimiters;
    long maxPos;

    public ByteSequencer(int... delimiters) {
        this.delimiters = delimiters;
    }

    @Override
    public void check(long pos, int data) {
        if (pos < maxPos) {
            return;
        }
        maxPos = Math.max(pos + 1, maxPos);
        for (int delimiter : this.delimiters) {
            // A value of -1 marks end of data and never matches, even when -1 is among the
            // delimiters.
            if (data != -1) {
                if (data == delimiter) {
                    queue.add(new long[]{pos, 1, data});
                    break;
                }
            }
        }
    }

    @Override
    public void check(long pos, byte[] data, int off, int len) {
        if (len == -1 || (pos + len < maxPos) || len < 1) {
            return;
        }
        for (int i = 0; i < len; i++) {
            check(pos + i, data[off + i] & 0xFF);
        }
    }

    @Override
    public void skipped(long pos, long newPos) {
        //no need to update anything
    }

    @Override
    public Queue<long[]> positions() {
        return queue;
    }

}
