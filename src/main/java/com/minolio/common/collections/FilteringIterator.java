/*
 * Iterator that skips items found in an exclusion collection by reading one matching item ahead.
 * toNext fills next and hasNext; it runs in each constructor and again after each next call.
 * Subclasses can override match to change the test.
 */
package com.minolio.common.collections;

import java.util.Collection;
import java.util.Iterator;

public class FilteringIterator<T> implements Iterator<T> {

    Iterator<T> base;

    T next;
    boolean hasNext;

    Collection<T> exclusions;

    public FilteringIterator(Iterator<T> base) {
        this.base = base;
        toNext();
    }

    public FilteringIterator(Iterator<T> base, Collection<T> exclusions) {
        this.base = base;
        this.exclusions = exclusions;
        toNext();
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public T next() {
        T t = next;
        toNext();
        return t;
    }

    private void toNext() {
        if (base != null && base.hasNext()) {
            next = base.next();
            while (!match(next)) {
                if (!base.hasNext()) {
                    hasNext = false;
                    return;
                }
                next = base.next();
            }
            hasNext = true;
        } else {
            hasNext = false;
        }
    }

    /**
     * With no exclusions, every item matches.
     */
    public boolean match(T item) {
        return exclusions == null ? true : !exclusions.contains(item);
    }

}
