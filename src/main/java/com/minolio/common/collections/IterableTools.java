/*
 * Wraps iterables lazily: skip gives iterators that are already advanced past the first items, and
 * concat gives iterators that run through several iterables in turn, each new iterator starting
 * again from the sources.
 */
package com.minolio.common.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterable proxies.
 */

public class IterableTools {

    public static <T> Iterable<T> skip(Iterable<T> items, int count) {
        return new Iterable<T>() {
            @Override
            public Iterator<T> iterator() {
                Iterator<T> it = items.iterator();
                // Each new iterator is advanced anew; with count 3 over a,b,c,d it starts at d,
                // and a count of zero or less skips nothing.
                for (int c = count; it.hasNext() && c>0; c--) {
                    it.next();
                }
                return it;
            }
        };
    }

    public static <T> Iterable<T> concat(Iterable<T>... items) {
        return new Iterable<T>() {
            @Override
            public Iterator<T> iterator() {
                return new Iterator<T>() {
                    int itemsIdx = 0;
                    Iterator<T> it = items[itemsIdx++].iterator();
                    @Override
                    public boolean hasNext() {
                        // Moves past sources whose iterator is null or used up, until one has
                        // items or none remain.
                        while (it==null || !it.hasNext()) {
                            if (itemsIdx>=items.length) break;
                            it = items[itemsIdx++].iterator();
                            if (it!=null && it.hasNext()) break;
                        }
                        return it!=null && it.hasNext();
                    }

                    @Override
                    public T next() {
                        if (!hasNext()) {
                            throw new NoSuchElementException();
                        }
                        return it.next();
                    }
                };
            }
        };
    }
}
