/*
 * Produces pairs of items from one iterable by walking an outer iterator and, for each outer item,
 * a fresh inner iterator over the same source, so the source must give the same order each time it
 * is iterated. Each pair carries both items and their zero-based positions. Flags can drop pairs
 * with equal positions, or pairs whose inner position is below the outer one.
 */
package com.minolio.common.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Class allows to iterate through all possible (unique) pairs of items
 * from within an iterable.
 *
 */
public class PairsIterable<T> implements Iterable<PairsIterable.TT<T>> {

    boolean disableSelfPairs = false;
    boolean disableReversePairs = false;

    Iterable<T> itt;

    public PairsIterable(Iterable<T> itt) {
        this.itt = itt;
    }

    public PairsIterable(Iterable<T> itt, boolean disableSelfPairs) {
        this.itt = itt;
        this.disableSelfPairs = disableSelfPairs;
    }

    public PairsIterable(Iterable<T> itt, boolean disableSelfPairs, boolean disableReversePairs) {
        this.itt = itt;
        this.disableSelfPairs = disableSelfPairs;
        this.disableReversePairs = disableReversePairs;
    }

    @Override
    public Iterator<TT<T>> iterator() {
        return new Iterator<TT<T>>() {
            Iterator<T> it1 = itt.iterator();
            Iterator<T> it2 = null;
            int pos1 = 0;
            int pos2 = 0;
            int posMax = -1;

            T last = null;
            T next = null;

            @Override
            public boolean hasNext() {
                if (it2==null) {
                    if (!it1.hasNext()) return false;
                    last = it1.next();
                    // With self pairs off, a source of a single item yields nothing.
                    if (!it1.hasNext() && disableSelfPairs) return false;

                    it2 = itt.iterator();
                    next = it2.next();
                }
                boolean can = check();
                while (!can) {
                    can = toNext();
                }
                return can;
            }

            @Override
            public TT<T> next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                } else {
                    try {
                        return new TT<T>(last,next,pos1,pos2);
                    } finally {
                        // The pair is built first; then the cursors move on to the next allowed
                        // pair, so the following hasNext finds it ready, or finds it2 null once
                        // the source is used up.
                        toNext();
                    }
                }
            }

            boolean toNext() {
                boolean can = false;
                while (!can) {
                    if (!it2.hasNext()) {
                        // Set on the first inner exhaustion, it records the last position in the
                        // source, for example 2 for a,b,c.
                        if (posMax == -1) {
                            posMax = pos2;
                        }
                        if (!it1.hasNext()) {
                            it2 = null;
                            return false;
                        }

                        last = it1.next();
                        pos1++;
                        pos2 = 0;
                        it2 = itt.iterator();
                        next = it2.next();
                    } else {
                        pos2++;
                        next = it2.next();
                    }
                    can = check();
                }
                return can;
            }

            boolean check() {
                // With a,b,c and only reverse pairs off, outer b (pos1 1) skips inner a (pos2 0),
                // giving (a,a),(a,b),(a,c),(b,b),(b,c),(c,c).
                if (disableReversePairs && pos2<pos1) return false;
                if (disableSelfPairs && pos1==pos2) return false;
                if (disableSelfPairs && posMax != -1) {
                    if (pos1==posMax && pos1==pos2) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    /**
     * Holds one pair: a is from the outer walk at position aIdx, and b is from the inner walk at
     * bIdx.
     */
    public static class TT<T> {
        public T a;
        public T b;
        public int aIdx;
        public int bIdx;

        private TT(T a, T b, int aIdx, int bIdx) {
            this.a = a;
            this.b = b;
            this.aIdx = aIdx;
            this.bIdx = bIdx;
        }
    }
}
