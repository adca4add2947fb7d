/*
 * Single point wrapping one value p, which is its location, its only iterated element and both
 * corners of its bounds. copy rebuilds it in the same space or converts it into another. Equality
 * first tries CommonTools.equals, then compares arrays element by element, and hashing goes
 * through deepHashCode so array values hash by content.
 */
package com.minolio.common.space.elements;

import com.minolio.common.CommonTools;
import com.minolio.common.space.XSpace;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;

public class XPoint<T> implements XSpaceObject<T> {

    T p;

    public XPoint() {

    }

    public XPoint(T p) {
        this.p = p;
    }

    @Override
    public T location() {
        return p;
    }

    @Override
    public void location(T location) {
        this.p = location;
    }

    @Override
    public XBounds<T> bounds(XSpace<T> space) {
        // min and max are the same p reference, not separate values.
        return new XBounds<>(p, p);
    }

    @Override
    public Iterable<T> iterable() {
        return Collections.singletonList(p);
    }

    @Override
    public <Z extends XSpaceObject<Y>, Y> Z copy(XSpace<T> spaceT, XSpace<Y> spaceY) {
        if (spaceY == null) {
            return (Z) new XPoint<>(spaceT.copy(p));
        }
        return (Z) new XPoint<>(spaceT.toSpace(spaceY, p));
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 79 * hash + Arrays.deepHashCode(new Object[] {this.p});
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
        final XPoint<?> other = (XPoint<?>) obj;
        if (!CommonTools.equals(this.p, other.p)) {
            // Fallback for arrays of the same component type and length, compared through
            // Array.get with Objects.equals; two separate double[]{1, 2} are equal here, because
            // the boxed values 1.0 and 2.0 match.
            if (p != null && other.p != null && p.getClass().isArray() && other.p.getClass().isArray()) {
                if (p.getClass().getComponentType().equals(other.p.getClass().getComponentType()) && Array.getLength(p) == Array.getLength(other.p)) {
                    for (int i = 0; i < Array.getLength(p); i++) {
                        if(!Objects.equals(Array.get(p, i), Array.get(other.p, i))){
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

}
