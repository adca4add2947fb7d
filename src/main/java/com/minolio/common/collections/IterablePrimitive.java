package com.minolio.common.collections;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Implementation of a proxy to iterate over a series of elements
 * that are representable as generic A.
 *
 * This class takes an array of object and then iterates over them
 * attempting to covert each element into an instance of A.
 *
 * This works when each element represents a collection of instances
 * of A (arrays, collections) and also when each element represent
 * a primitive value of A (string, or object that could be converted to A).
 *
 * @param <A>
 */
public abstract class IterablePrimitive<A> implements Iterable<A> {

    /**
     * The array is kept as given, not copied.
     */
    Object [] data;

    public IterablePrimitive(Object... values) {
        this.data = values;
    }


    @Override
    public Iterator<A> iterator() {
        return new Iterator<A>() {

            int dataIdx = 0;
            // bIdx is the position inside the current element when that element is a collection or
            // array.
            int bIdx = 0;

            @Override
            public boolean hasNext() {
                if (data == null || data.length == 0) return false;
                // Null elements and used-up or empty collections and arrays are skipped.
                for (; dataIdx < data.length; dataIdx++, bIdx = 0) {
                    if (data[dataIdx]==null) continue;
                    if (data[dataIdx] instanceof Collection) {
                        if (bIdx<((Collection)data[dataIdx]).size()) {
                            return true;
                        }
                        continue;
                    }
                    if (data[dataIdx].getClass().isArray()) {
                        if (bIdx<Array.getLength(data[dataIdx])) {
                            return true;
                        }
                        continue;
                    }
                    // A scalar element yields exactly one value.
                    return true;
                }
                return false;
            }

            @Override
            public A next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                } else {
                    Object obj;
                    // Collections have no index access here, so the position is reached by walking
                    // from the start, which costs O(n) per element.
                    if (data[dataIdx] instanceof Collection) {
                        // walk to the current position within the collection
                        Iterator elements = ((Collection) data[dataIdx]).iterator();
                        for (int i = 0; i < bIdx; i++) {
                            elements.next();
                        }
                        obj = elements.next();
                        bIdx++;
                    } else {
                        obj = data[dataIdx].getClass().isArray() ? Array.get(data[dataIdx],bIdx++) : data[dataIdx];
                    }
                    // The iterator moves to the next element only once the current one is used up.
                    if (data[dataIdx] instanceof Collection) {
                        if (bIdx >= ((Collection) data[dataIdx]).size()) {
                            dataIdx++;
                            bIdx = 0;
                        }
                    } else if (data[dataIdx].getClass().isArray()) {
                        if (bIdx >= Array.getLength(data[dataIdx])) {
                            dataIdx++;
                            bIdx = 0;
                        }
                    } else {
                        dataIdx++;
                    }
                    // Conversion is left to the subclass, and a null from toA is passed through.
                    return toA(obj);
                }
            }
        };
    }

    public abstract A toA(Object obj);

}
