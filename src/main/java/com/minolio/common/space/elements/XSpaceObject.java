/*
 * Contract for shapes in an XSpace: a movable location, bounds, iterable points, and copying
 * between spaces.
 */
package com.minolio.common.space.elements;

import com.minolio.common.space.XSpace;

public interface XSpaceObject<T> {

    T location();

    void location(T location);

    XBounds<T> bounds(XSpace<T> space);

    Iterable<T> iterable();

    <Z extends XSpaceObject<Y>, Y> Z copy(XSpace<T> spaceT, XSpace<Y> spaceY);
    
}
