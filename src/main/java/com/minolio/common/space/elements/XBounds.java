/*
 * Box between two corner points min and max, returned as the bounds of space objects, with min
 * doubling as its location. It can list its corner points by walking the space's dimensions, give
 * its size as space.diff(max, min), and copy itself within a space or into another one.
 * XBoundsRelation is a holder for spacing, intersection and overlapping values.
 */
package com.minolio.common.space.elements;

import com.minolio.common.CommonTools;
import com.minolio.common.space.XSpace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class XBounds<T> implements XSpaceObject<T> {

    public T min;
    public T max;

    public XBounds() {

    }

    public XBounds(T min, T max) {
        this.min = min;
        this.max = max;
    }

    public T size(XSpace<T> space) {
        if (max == null || min == null) {
            return null;
        }
        return space.diff(max, min);
    }

    /**
     * The corner list is built once, while this method runs, so later changes to min or max are
     * not seen by the returned Iterable.
     */
    public Iterable<T> nodes(XSpace<T> space) {
        return new Iterable<T>() {
            List<T> sequence = new ArrayList<T>() {{
                T first = space.copy(min);
                generateForRange(space, first, min, max, 0, this);
            }};

            @Override
            public Iterator<T> iterator() {
                return sequence.iterator();
            }
        };

    }

    /**
     * Depth-first over dimensions: at each level p takes a's value, recurses, then takes b's value
     * and recurses, and at the last level space.copy(p) is added. For 2 dimensions with a=(0,0)
     * and b=(2,3) the order is (0,0), (0,3), (2,0), (2,3); a dimension where a and b agree yields
     * repeated points.
     */
    void generateForRange(XSpace<T> space, T p, T a, T b, int level, List<T> points) {
        if (level < space.dimensions()) {
            space.set(p, level, space.get(a, level));
            generateForRange(space, p, a, b, level + 1, points);
            space.set(p, level, space.get(b, level));
            generateForRange(space, p, a, b, level + 1, points);
        } else if (space.dimensions() == level) {
            points.add(space.copy(p));
        }
    }

    @Override
    public T location() {
        return min;
    }

    /**
     * Only min is replaced, so max stays where it was and the box changes size rather than moving.
     */
    @Override
    public void location(T location) {
        this.min = location;
    }

    /**
     * Returns this instance itself, so changes to the result change this box.
     */
    @Override
    public XBounds<T> bounds(XSpace<T> space) {
        return this;
    }

    @Override
    public Iterable<T> iterable() {
        return Arrays.asList(min, max);
    }

    @Override
    public <Z extends XSpaceObject<Y>, Y> Z copy(XSpace<T> spaceT, XSpace<Y> spaceY) {
        if (spaceY == null) {
            return (Z) new XBounds<>(spaceT.copy(min), spaceT.copy(max));
        }
        return (Z) new XBounds<>(spaceT.toSpace(spaceY, min), spaceT.toSpace(spaceY, max));
    }


    /**
     * Wrapping each corner in a one-element array lets deepHashCode hash array-typed corners by
     * content.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 23 * hash + Arrays.deepHashCode(new Object[] {this.min});
        hash = 23 * hash + Arrays.deepHashCode(new Object[] {this.max});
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
        final XBounds<?> other = (XBounds<?>) obj;
        if (!CommonTools.equals(this.min, other.min)) {
            return false;
        }
        if (!CommonTools.equals(this.max, other.max)) {
            return false;
        }
        return true;
    }

    /**
     * Holder for spacing, intersection and overlapping values; originsDiff takes no part in equals
     * or hashCode.
     */
    public static class XBoundsRelation<T> {

        public XBounds<T> spacing;
        public XBounds<T> intersection;
        public T overlapping;
        public T originsDiff;

        public XBoundsRelation() {

        }

        public XBoundsRelation(XBounds<T> spacing, XBounds<T> intersection, T overlapping) {
            this.spacing = spacing;
            this.intersection = intersection;
            this.overlapping = overlapping;
        }

        @Override
        public int hashCode() {
            int hash = 5;
            hash = 17 * hash + (this.spacing != null ? this.spacing.hashCode() : 0);
            hash = 17 * hash + (this.intersection != null ? this.intersection.hashCode() : 0);
            hash = 17 * hash + (this.overlapping != null ? this.overlapping.hashCode() : 0);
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
            final XBoundsRelation<?> other = (XBoundsRelation<?>) obj;
            // A field counts as equal when both sides are null, the same instance, or equal by
            // equals.
            if (this.spacing != other.spacing && (this.spacing == null || !this.spacing.equals(other.spacing))) {
                return false;
            }
            if (this.intersection != other.intersection && (this.intersection == null || !this.intersection.equals(other.intersection))) {
                return false;
            }
            if (this.overlapping != other.overlapping && (this.overlapping == null || !this.overlapping.equals(other.overlapping))) {
                return false;
            }
            return true;
        }


    }

}
