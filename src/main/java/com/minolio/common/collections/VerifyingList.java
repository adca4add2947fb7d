/*
 * Gates every insertion into a ProxyList with the subclass's verify test, dropping rejected
 * elements instead of throwing. Bulk adds go through the same checks one element at a time, and
 * reads go straight to the base list.
 */
package com.minolio.common.collections;

import java.util.Collection;

public abstract class VerifyingList<T> extends ProxyList<T> {

    /**
     * Returns true if the object fullfills conditions for adding to this list.
     * @param value
     * @return true if addition should be accepted.
     */
    public abstract boolean verify(T value);
    
    @Override
    public boolean add(T e) {
        if( verify(e)){
            return super.add(e);
        }
        return false;
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        // Each element passes through add, so it is verified; the result is true if at least one
        // element was accepted.
        boolean result = false;
        if( c != null){
            for (T t : c) {
                if( add(t)) 
                    result = true;
            }
        }
        return result;
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> c) {
        boolean result = false;
        if( c != null){
            for (T t : c) {
                if( verify(t)){
                    // Locks this list so the size check and the insert see the same state; index
                    // moves on only when the insert grew the list, which keeps accepted elements
                    // in their given order.
                    synchronized(this){
                        int sz = size();
                        add(index, t);
                        if( size() > sz){
                            result = true;
                            index++;
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public T get(int index) {
        return getBase().get(index);
    }

    @Override
    public T set(int index, T element) {
        // A rejected element leaves the list unchanged and returns null, the same value as
        // replacing a null element.
        if( verify(element)){
            return super.set(index, element);
        }
        return null;
    }

    @Override
    public void add(int index, T element) {
        if( verify(element)){
            super.add(index, element);
        }
    }
    
    
    
}
