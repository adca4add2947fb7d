/*
 * Point that also carries an int type: copy keeps the type, equality needs the same type plus
 * equal points under XPoint's rules, and the type is mixed into the point's hash.
 */
package com.minolio.common.space.elements;

import com.minolio.common.space.XSpace;

public class XSegment<T> extends XPoint<T> {

    public int type;

    public XSegment() {

    }

    /**
     * Sets the inherited p directly, as XPoint's field is visible within the package.
     */
    public XSegment(T p, int type) {
        this.p = p;
        this.type = type;
    }

    @Override
    public <Z extends XSpaceObject<Y>, Y> Z copy(XSpace<T> spaceT, XSpace<Y> spaceY) {
        if (spaceY == null) {
            return (Z) new XSegment<>(spaceT.copy(p), type);
        }
        return (Z) new XSegment<>(spaceT.toSpace(spaceY, p), type);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 67 * hash + type + super.hashCode();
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
        final XSegment<?> other = (XSegment<?>) obj;
        if (type != other.type) {
            return false;
        }
        return super.equals(obj);
    }

}
