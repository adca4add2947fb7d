/*
 * Straight line between two end points a and b, with a as its location. Bounds come from space.min
 * and space.max over both ends, iteration yields a then b, and copy rebuilds both ends in the same
 * space or converts them into another. Equality compares a with a and b with b, so the order of
 * the ends matters.
 */
package com.minolio.common.space.elements;

import com.minolio.common.CommonTools;
import com.minolio.common.space.XSpace;

import java.util.Arrays;

public class XLine<T> implements XSpaceObject<T> {

    public T a;
    public T b;

    public XLine() {
    }

    public XLine(T a, T b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public T location() {
        return a;
    }

    /**
     * Sets only a while b stays, so the line's direction and length change rather than the whole
     * line moving.
     */
    @Override
    public void location(T location) {
        this.a = location;
    }

    @Override
    public XBounds<T> bounds(XSpace<T> space) {
        Iterable<T> itt = iterable();
        return new XBounds<>(space.min(itt), space.max(itt));
    }

    @Override
    public Iterable<T> iterable() {
        return Arrays.asList(a, b);
    }

    @Override
    public <Z extends XSpaceObject<Y>, Y> Z copy(XSpace<T> spaceT, XSpace<Y> spaceY) {
        if (spaceY == null) {
            return (Z) new XLine<>(spaceT.copy(a), spaceT.copy(b));
        }
        return (Z) new XLine<>(spaceT.toSpace(spaceY, a), spaceT.toSpace(spaceY, b));
    }

    @Override
    public int hashCode() {
        // One-element arrays make deepHashCode hash array-typed end points by content.
        int hash = 5;
        hash = 79 * hash + Arrays.deepHashCode(new Object[] {this.a});
        hash = 79 * hash + Arrays.deepHashCode(new Object[] {this.b});
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final XLine<?> other = (XLine<?>) obj;
        if (!CommonTools.equals(this.a, other.a)) {
            return false;
        }
        if (!CommonTools.equals(this.b, other.b)) {
            return false;
        }
        return true;
    }

}
