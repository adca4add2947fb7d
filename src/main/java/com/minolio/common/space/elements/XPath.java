/*
 * Chains several space objects into one path whose points are those of its members, in order. The
 * location is the first member's location, the bounds span every point the flattening iterator
 * yields, and copy copies each member into the same or another space. An empty or null member list
 * gives a null location and null bounds and iterates nothing.
 */
package com.minolio.common.space.elements;

import com.minolio.common.space.XSpace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;

public class XPath<T> implements XSpaceObject<T> {

    List<XSpaceObject<T>> path;

    public XPath() {
        path = new ArrayList<>();
    }

    /**
     * Keeps the given list itself, so later changes to it show in the path; every method below
     * accepts a null list.
     */
    public XPath(List<XSpaceObject<T>> path) {
        this.path = path;
    }

    @Override
    public T location() {
        if (path == null || path.isEmpty()) {
            return null;
        }
        return path.get(0).location();
    }

    @Override
    public void location(T location) {
        // An empty path gets a single XPoint at the new location; otherwise only the first member
        // is moved, leaving the others in place.
        if (path == null || path.isEmpty()) {
            if (path == null) {
                path = new ArrayList<>();
            }
            path.add(new XPoint<>(location));
        } else {
            path.get(0).location(location);
        }
    }

    @Override
    public XBounds<T> bounds(XSpace<T> space) {
        // A null location covers both an empty path and a first member that has no location.
        if (location() == null) {
            return null;
        }
        Iterable<T> itt = iterable();
        return new XBounds<>(space.min(itt), space.max(itt));
    }

    @Override
    public Iterable<T> iterable() {
        if (path == null || path.isEmpty()) {
            return Collections.emptyList();
        }
        return new Iterable<T>() {
            @Override
            public Iterator<T> iterator() {
                return new Iterator() {
                    // it walks the members and tit walks the points of the current one.
                    Iterator<XSpaceObject<T>> it = path.iterator();
                    Iterator<T> tit = null;
                    @Override
                    public boolean hasNext() {
                        // Members with no points are passed over.
                        while (tit == null || !tit.hasNext()) {
                            if (!it.hasNext()) {
                                return false;
                            }
                            XSpaceObject<T> so = it.next();
                            // Null members are skipped; if only nulls remain, iteration ends.
                            while (it.hasNext() && so == null) {
                                so = it.next();
                            }
                            if (so == null) {
                                return false;
                            }
                            tit = so.iterable().iterator();
                        }
                        return tit.hasNext();
                    }

                    @Override
                    public T next() {
                        // hasNext also advances to the next member that has points, so next works
                        // without a prior hasNext call.
                        if (hasNext()) {
                            return tit.next();
                        }
                        throw new NoSuchElementException();
                    }
                };
            }
        };
    }

    @Override
    public <Z extends XSpaceObject<Y>, Y> Z copy(XSpace<T> spaceT, XSpace<Y> spaceY) {
        // Without a target space each member copies itself within spaceT; the cast fixes the type
        // of the null argument so the member copies stay typed as T.
        if (spaceY == null) {
            XPath<T> pp = new XPath<>();
            if (path != null) {
                for (XSpaceObject<T> t : path) {
                    pp.path.add(t.copy(spaceT, (XSpace<T>) null));
                }
            }
            return (Z) pp;
        }
        XPath<Y> pp = new XPath<>();
        if (path != null) {
            for (XSpaceObject<T> t : path) {
                pp.path.add(t.copy(spaceT, spaceY));
            }
        }
        return (Z) pp;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 89 * hash + Objects.hashCode(this.path);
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
        final XPath<?> other = (XPath<?>) obj;
        if (!Objects.equals(this.path, other.path)) {
            return false;
        }
        return true;
    }

}
