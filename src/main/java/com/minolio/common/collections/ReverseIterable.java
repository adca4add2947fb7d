/*
 * Iterates another Iterable backwards: every iterator call copies the source into a fresh list,
 * prepending each element, so later source changes go unseen; a null source gives an empty
 * iterator.
 */
package com.minolio.common.collections;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ReverseIterable<T> implements Iterable<T> {

    Iterable<T> base;
 
    public ReverseIterable(Iterable<T> base) {
        this.base = base;
    }

    @Override
    public synchronized Iterator<T> iterator() {
        List<T> data = new LinkedList();
        if (base != null) {
            for (T t : base) {
                data.add(0, t);
            }        
        }
        return data.iterator();
    }

}
