/*
 * Predicate on items that gives a float match factor alongside the yes-or-no match.
 */
package com.minolio.common.collections;

public interface Filter<T> {
    
    public boolean match(T item);
    
    public float matchFactor(T item);

}
