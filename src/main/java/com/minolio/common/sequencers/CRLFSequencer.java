package com.minolio.common.sequencers;

import java.util.LinkedList;
import java.util.Queue;

public class CRLFSequencer implements Sequencer {

    /**
     * Each CR or LF run holds at most two alternating symbols, so CRLF, LFCR, CR or LF become one
     * entry.
     */
    LinkedList<long[]> delimiters = new LinkedList<>(); //{0 = first delimiter position, 1 = delimiters count (max 2), 2 = last symbol, 3 = -1}
    long maxPos;
    boolean eod = false;
    int CR = '\r';
    int LF = '\n';

    @Override
    public void check(long pos, int data) {
        if (pos < maxPos) {
            return;
        }
        maxPos = pos + 1;
        if (!eod) {
            // End of data is recorded once as {pos, 0}; later input is ignored.
            if (data == -1) { //end of data
                eod = true;
                delimiters.add(new long[]{pos, 0}); //marking end of stream
            } else if (data == CR || data == LF) {
                long[] last = delimiters.isEmpty() ? null : delimiters.get(delimiters.size() - 1);
                // A second adjacent symbol joins the run only if it differs from the last one, so
                // CRCR yields two entries.
                if (last != null && last[1] < 2 && last[2] != data && last[0] + last[1] == pos) {
                    last[1]++;
                    last[2] = data;
                } else {
                    delimiters.add(new long[]{pos, 1, data, -1}); //marking new delimiter
                }
            }
        }
    }

    @Override
    public void check(long pos, byte[] data, int off, int len) {
        if (len == -1) {
            check(pos, -1);
        } else if (pos + len >= maxPos) {
            for (int i = 0; i < len; i++) {
                check(pos + i, data[off + i] & 0xFF);
            }
        }
    }

    @Override
    public void skipped(long pos, long newPos) {
        // Jumping forward makes positions before newPos be ignored as already processed.
        maxPos = newPos;
    }

    @Override
    public Queue<long[]> positions() {
        return delimiters;
    }

}
