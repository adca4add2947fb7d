/*
 * Iterator that replays the elements of a base iterator in a loop. The first pass caches each
 * element, and when the base runs out, iteration switches to a fresh iterator over the cache,
 * counting one cycle per pass. Optional limits on total items and on cycles end the iteration,
 * with zero meaning no limit. An empty base yields nothing.
 */
package com.minolio.common.collections;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class CyclicIterator<T> implements Iterator<T> {

    Iterator<T> base;

    List<T> cache = new ArrayList<T>();
    boolean cached = false;

    int maxCycles = 0;
    int maxItems = 0;
    int cycles = 0;
    int items = 0;

    public CyclicIterator(Iterator<T> it) {
        base = it;
    }
    
    public CyclicIterator(Iterator<T> it, int maxItems, int maxCycles) {
        base = it;
        this.maxItems = maxItems;
        this.maxCycles = maxCycles;
    }

    @Override
    public boolean hasNext() {
        // At most maxItems items and maxCycles passes are given; 0 means no limit.
        if (maxItems > 0 && items >= maxItems) {
            return false;
        }
        if (maxCycles > 0 && cycles >= maxCycles) {
            return false;
        }
        return base.hasNext() || (cached && !cache.isEmpty());
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        T t = base.next();
        items++;
        if (!cached) {
            cache.add(t);
        }
        // With base elements a and b and maxCycles 2, the passes end after each b, giving a, b, a,
        // b before hasNext turns false.
        if (!base.hasNext()) {
            cached = true;
            base = cache.iterator();
            cycles++;
        }
        return t;
    }

}
