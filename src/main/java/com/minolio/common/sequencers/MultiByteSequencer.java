package com.minolio.common.sequencers;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Sequencer to find patterns of bytes. Every time when pattern is detected,
 * onDetected function is called, which by default adds the detected position
 * to the queue returned by {@link #positions()}.
 */
public class MultiByteSequencer implements Sequencer {

    Queue<long[]> queue = new LinkedList<>();
    byte[][] delimiters;
    /**
     * candidates[i] counts how many leading bytes of delimiters[i] currently match.
     */
    long[] candidates;
    long maxPos;
    int maxSeqSize;
    boolean allowOverlapped = false;
    int candidatesCount = 0;

    /**
     * Creates new {@link MultiByteSequencer}
     *
     * @param delimiters delimiters to be detected
     */
    public MultiByteSequencer(byte[]... delimiters) {
        this.delimiters = delimiters;
        candidates = new long[delimiters.length];
        for (byte[] delimiter : this.delimiters) {
            // maxSeqSize is the longest delimiter length.
            maxSeqSize = Math.max(maxSeqSize, delimiter.length);
        }
    }

    /**
     * Creates new {@link MultiByteSequencer}
     *
     * @param allowOverlapped whenever pattern can be detected while being in
     * another pattern
     * @param delimiters delimiters to be detected
     */
    public MultiByteSequencer(boolean allowOverlapped, byte[]... delimiters) {
        this.delimiters = delimiters;
        candidates = new long[delimiters.length];
        for (byte[] delimiter : this.delimiters) {
            maxSeqSize = Math.max(maxSeqSize, delimiter.length);
        }
        this.allowOverlapped = allowOverlapped;
    }

    @Override
    public void check(long pos, int data) {
        // Past positions and end of data (-1) are ignored.
        if (pos < maxPos || data == -1) //ignored leftovers of past processing
        {
            return;
        }
        maxPos = Math.max(maxPos, pos + 1);
        for (int i = 0; i < this.delimiters.length; i++) {
            byte[] delimiter = delimiters[i];
            long matched = candidates[i];
            // data is compared as an unsigned byte value, as the byte[] overload passes it.
            if (matched < delimiter.length && (delimiter[(int) matched] & 0xFF) == data) {
                matched++;
                if (matched == delimiter.length) {
                    // Start is computed back from the last byte: a 3-byte pattern ending at 10
                    // starts at 8.
                    onDetected(pos - delimiter.length + 1, delimiter.length, i);
                    // Without overlap all partial matches are dropped and remaining patterns are
                    // not checked for this byte.
                    if (!allowOverlapped) {
                        // Each reset partial match, this one included, is reported as lost.
                        for (int j = 0; j < candidates.length; j++) {
                            if (candidates[j] > 0) {
                                onLostCandidate(j);
                            }
                            candidates[j] = 0;
                        }
                        return; //exiting if full match found
                    } else {
                        candidates[i] = 0;
                        // A one-byte pattern was never a candidate.
                        if (matched > 1) {
                            onLostCandidate(i);
                        }
                    }
                } else {
                    candidates[i] = matched;
                    if (matched == 1) {
                        onFoundCandidate(pos, i);
                    }
                }
            } else if (candidates[i] > 0) {
                // keeps the longest tail of the bytes read, this one included, that is a start of
                // the pattern
                candidates[i] = 0;
                for (int k = (int) matched; k > 0 && candidates[i] == 0; k--) {
                    if ((delimiter[k - 1] & 0xFF) == data && Arrays.equals(delimiter, 0, k - 1, delimiter, (int) matched - k + 1, (int) matched)) {
                        candidates[i] = k;
                    }
                }
                if (candidates[i] == 0) {
                    onLostCandidate(i);
                }
            }
        }
    }

    @Override
    public void check(long pos, byte[] data, int off, int len) {
        // Whole block is skipped only if it ends before maxPos.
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

    /**
     * Called when the pattern is detected
     *
     * @param startPos starting position
     * @param length length of pattern
     * @param seqId index of pattern
     */
    public void onDetected(long startPos, long length, int seqId) {
        queue.add(new long[]{startPos, length, seqId});
    }

    /**
     * Called when a pattern candidate is discovered (first symbol is a part of
     * the pattern)
     *
     * @param startPos starting position
     * @param seqId index of pattern
     */
    public void onFoundCandidate(long startPos, int seqId) {
        candidatesCount++;
    }

    /**
     * Called if some candidate failed to match (one symbol in pattern is not
     * matching)
     *
     * @param seqId index of pattern
     */
    public void onLostCandidate(int seqId) {
        candidatesCount--;
    }

    /**
     * Returns if there are some candidates already processed (part of some
     * pattern already found but not fully parsed)
     *
     * @return has some candidate
     */
    public boolean hasCandidates() {
        return candidatesCount > 0;
    }

    @Override
    public Queue<long[]> positions() {
        return queue;
    }

}
