/*
 * Wraps a nullable array of values with bounds-checked reads and writes, searches, and value-based
 * equality, hashing and ordering. Constructors either keep a given array or join several into one.
 * Accessors treat a null array as empty, return null for indices out of range and silently ignore
 * writes out of range, so callers never get an exception for a bad index.
 */
package com.minolio.common.collections;

import java.io.Serializable;
import java.util.Arrays;

public class ValuesArray<T>  implements Serializable, Comparable{
    
    /**
     * May be null, for example when the multi-array constructor gets null; every method checks for
     * that before touching it.
     */
    private T[] values;

    public ValuesArray(T... values) {
        // The varargs array is stored as is, not copied, so later changes by the caller show
        // through here.
        this.values = values;
    }
    
    /**
     * Initializes values array from multiple arrays.
     * @param values source of values
     */
    public ValuesArray(T[]... values) {
        if( values == null) return;
        // A single array is kept itself, without copying.
        if( values.length == 1){
            this.values = values[0];
            return ;
        }
        int sz = 0;
        for (T[] tt : values) {
            if( tt == null) continue;
            if( this.values == null){
                // Copying zero elements of the first non-null array yields an empty array of the
                // same runtime component type, which the later copyOf then grows.
                this.values = Arrays.copyOf(tt, 0);
            }
            sz += tt.length;
        }
        // When all given arrays are empty or null the empty array stays; if every array is null,
        // or none is given, values stays null.
        if( this.values != null && this.values.length < sz){
            // Example: {a, b}, null, {c} gives sz 3; the empty array is grown to 3 and filled from
            // idx 0 as a, b, c, with the null array skipped.
            int idx = this.values.length;
            this.values = Arrays.copyOf(this.values, sz);
            for (T[] tt : values) {
                if( tt == null) continue;
                System.arraycopy(tt, 0, this.values, idx, tt.length);
                idx += tt.length;
            }
        }
    }
    
    public int size(){
        return values != null ? values.length : 0;
    }
    
    /**
     * Returns one of the values. Returns null value outside bounds.
     * @param idx index of the value
     * @return value
     */
    public T value(int idx){
        return values != null && idx >= 0 && idx < values.length ? values[idx] : null;
    }
    
    /**
     * Writes out of range, or into a null array, are ignored without an error.
     */
    public void values(int idx, T t){
        if( values != null && idx >= 0 && idx < values.length){
            values[idx] = t;
        }
    }
    
    /**
     * Accessor for inner values array. Dangerous as it allows external modification,
     * but is useful if you want to turn values into an array quickly.
     * @return values array. Can be null.
     */
    public T[] values(){
        return values;
    }
    
    public int first(T t){
        if( values == null || values.length == 0) return -1;
        for (int i = 0; i < values.length; i++) {
            // A null argument matches null slots; otherwise equals is called on the argument, so
            // null slots never match a non-null t.
            if( t == null){
                if( values[i] == null){
                    return i;
                }
            } else {
                if( t.equals(values[i])){
                    return i;
                }
            }
        }
        return -1;
    }
    
    /**
     * Uses the same matching as first(T) but scans from the end, so it returns the highest
     * matching index.
     */
    public int last(T t){
        if( values == null || values.length == 0) return -1;
        for (int i = values.length-1; i >= 0; i--) {
            if( t == null){
                if( values[i] == null){
                    return i;
                }
            } else {
                if( t.equals(values[i])){
                    return i;
                }
            }
        }
        return -1;
    }
    
    public T first(){
        return values != null && values.length > 0 ? values[0] : null;
    }
    
    public T last(){
        return values != null && values.length > 0 ? values[values.length-1] : null;
    }
    
    /**
     * The result has one slot per requested index, in the same order; an index out of range leaves
     * its slot null. Example: on [x, y], indices 1, 5, 0 give [y, null, x].
     */
    public Object[] valuesRange(int ... itemIndices){
        Object[] r = new Object[itemIndices.length];
        for (int i = 0; i < r.length; i++) {
            int idx = itemIndices[i];
            if( values != null && idx >= 0 && idx < values.length)
                r[i] = values[idx];
        }
        return r;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // deepHashCode pairs with the deepEquals used in equals, so nested arrays hash by content.
        hash = 13 * hash + Arrays.deepHashCode(this.values);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals a plain ValuesArray.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ValuesArray other = (ValuesArray) obj;
        if (!Arrays.deepEquals(values, other.values)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Values(" + size() + ") [");
        if( values != null){
            boolean first = true;
            for (Object v : values) {
                if( first) first = false;
                else sb.append(", ");
                sb.append(v);
            }
        }
        sb.append(']');
        return sb.toString();
    }

    @Override
    public int compareTo(Object o) {
        // Anything that is not a ValuesArray compares as equal.
        if( !(o instanceof ValuesArray)) return 0;
        ValuesArray va = (ValuesArray)o;
        // Only the common prefix is compared, so arrays of different length with a matching prefix
        // still compare as 0; a null sorts before a non-null.
        for (int i = 0; i < Math.min(size(), va.size()); i++) {
            Object o1 = values[i];
            Object o2 = va.values[i];
            if( o1 == null && o2 != null)
                return -1;
            else if( o1 == null && o2 == null)
                continue;
            else if( o1 != null && o2 == null)
                return 1;
            // Non-Comparable elements are ordered by their hash codes, boxed as Integer.
            if( !(o1 instanceof Comparable)){
                o1 = o1.hashCode();
                o2 = o2.hashCode();
            }
            int c = ((Comparable)o1).compareTo(o2);
            if( c != 0)
                return c;
        }
        return 0;
    }

}
