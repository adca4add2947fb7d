package com.minolio.common.collections;

import java.util.Collection;
import java.util.Iterator;

/**
 * Registering Iterator class.
 * 
 * Adds encountered elements into provided collection.
 * 
 */
public class RegisteringIterator<T> implements Iterator<T> {

    Iterator<T> base;
    Collection<T> register;

    /**
     * Creates instance of this class with provided base iterator.
     * 
     * @param base base Iterator
     */
    public RegisteringIterator(Iterator<T> base) {
        this.base = base;
    }

    /**
     * Creates instance of this class with provided base iterator and register collection.
     * 
     * @param base base Iterator
     * @param register collection receiving iterated items
     */
    public RegisteringIterator(Iterator<T> base, Collection<T> register) {
        this.base = base;
        this.register = register;
    }

    /**
     * Registers iterated item.
     * 
     * @param item value returned by iterator
     */
    public void onRegister(T item) {
        // Without a register collection, items only pass through. Subclasses can override
        // onRegister to record items in another way.
        if (register != null) {
            register.add(item);
        }
    }
    
    @Override
    public boolean hasNext() {
        return base.hasNext();
    }

    @Override
    public T next() {
        T t = base.next();
        // An item is registered only after base.next returns it, so an exhausted iterator adds
        // nothing.
        onRegister(t);
        return t;
    }

}
