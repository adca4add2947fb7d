/*
 * Tests the space objects that hold double-array coordinates: lines, bounds, points, segments and
 * paths. They cover bounds and corner order, how a path iterates its members, copying into the
 * same or another space, and equality with hashing. The helpers turn varargs into arrays, wrap
 * members in a path, and drain an object's iterable into a list so points can be counted and
 * indexed. The shared space D is passed to every call that needs a space to compute bounds or copy
 * coordinates.
 */
package com.minolio.common.space.elements;

import com.minolio.common.space.XSpace.XDoubleSpace;
import com.minolio.common.space.XSpace.XIntSpace;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class XElementsTest {

    static final XDoubleSpace D = new XDoubleSpace();

    /**
     * Varargs hands back its own array, giving a short double[] literal.
     */
    static double[] d(double... v) {
        return v;
    }

    static List<double[]> points(XSpaceObject<double[]> o) {
        List<double[]> r = new ArrayList<>();
        o.iterable().forEach(r::add);
        return r;
    }

    /**
     * Passes a new mutable ArrayList rather than the fixed-size List.of result.
     */
    static XPath<double[]> path(XSpaceObject<double[]>... members) {
        return new XPath<>(new ArrayList<>(List.of(members)));
    }

    // S5
    @Test
    void spaceObjects() {
        XLine<double[]> line = new XLine<>(d(4, 0), d(1, 3));
        // Bounds take the smaller and larger value per axis, whatever the endpoint order: from
        // (4,0) and (1,3), min is (1,0) and max is (4,3).
        XBounds<double[]> b = line.bounds(D);
        assertArrayEquals(d(1, 0), b.min);
        assertArrayEquals(d(4, 3), b.max);
        List<double[]> corners = new ArrayList<>();
        b.nodes(D).forEach(corners::add);
        assertEquals(4, corners.size());
        // Fixes the corner order: index 2 is max x with min y.
        assertArrayEquals(d(4, 0), corners.get(2));
        // The point gives one location and the line two endpoints, so the path yields 3 points,
        // and its bounds span both members.
        XPath<double[]> p = path(new XPoint<>(d(5, 5)), line);
        assertArrayEquals(d(5, 5), p.location());
        assertEquals(3, points(p).size());
        assertArrayEquals(d(1, 0), p.bounds(D).min);
        // With null as the target space the copy stays in D. Moving the copy's location must leave
        // the original unchanged.
        XPath<double[]> copy = p.copy(D, null);
        assertEquals(p, copy);
        copy.location(d(6, 6));
        assertNotEquals(p, copy);
        // Copying into an XIntSpace turns the line's end (1,3) into int[]{1,3}.
        XPath<int[]> ip = p.copy(D, new XIntSpace());
        assertArrayEquals(new int[] {1, 3}, ((XLine<int[]>) ip.path.get(1)).b);
        // Segments compare both the array contents and the number.
        assertEquals(new XSegment<>(d(1, 2), 1), new XSegment<>(d(1, 2), 1));
        assertNotEquals(new XSegment<>(d(1, 2), 1), new XSegment<>(d(1, 2), 2));
        assertNotEquals(new XPoint<>(d(1, 2)), new XPoint<>(d(1, 3)));
    }

    // issue 5 item 6: equal objects holding arrays hash alike
    @Test
    void equalObjectsHashAlike() {
        // Each kind is built twice from separate arrays. Equal pairs must also hash alike, or the
        // HashSet would keep both and end with 10 entries instead of 5.
        List<XSpaceObject<double[]>> a = List.of(new XPoint<>(d(1, 2)), new XLine<>(d(1, 2), d(3, 4)),
                new XBounds<>(d(1, 2), d(3, 4)), new XSegment<>(d(1, 2), 7), path(new XPoint<>(d(1, 2))));
        List<XSpaceObject<double[]>> b = List.of(new XPoint<>(d(1, 2)), new XLine<>(d(1, 2), d(3, 4)),
                new XBounds<>(d(1, 2), d(3, 4)), new XSegment<>(d(1, 2), 7), path(new XPoint<>(d(1, 2))));
        for (int i = 0; i < a.size(); i++) {
            assertEquals(a.get(i), b.get(i));
            assertEquals(a.get(i).hashCode(), b.get(i).hashCode());
        }
        Set<Object> set = new HashSet<>(a);
        set.addAll(b);
        assertEquals(a.size(), set.size());
    }

    // issue 5 item 7
    @Test
    void pointEqualsWithNullElement() {
        // Equality compares elements one by one, and a null element equals only another null.
        assertNotEquals(new XPoint<>(new Double[] {1., null}), new XPoint<>(new Double[] {1., 2.}));
        assertEquals(new XPoint<>(new Double[] {1., null}), new XPoint<>(new Double[] {1., null}));
    }

    // issue 5 item 8
    @Test
    void pathIterationPassesOverEmptyMembers() {
        // The empty inner path adds no points, and iteration still goes on to reach (9,9).
        List<double[]> pts = points(path(new XPoint<>(d(0, 0)), new XPath<>(), new XPoint<>(d(9, 9))));
        assertEquals(2, pts.size());
        assertArrayEquals(d(0, 0), pts.get(0));
        assertArrayEquals(d(9, 9), pts.get(1));
    }
}
