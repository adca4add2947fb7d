/*
 * Tests PtBoundsImpl boxes: growing, center, corners and edges, containment, independent copies,
 * box intersection types, and what update returns.
 */
package com.minolio.x.pt;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PtBoundsTest {

    static Pt p(double... v) {
        return new PtSimple.PtS(v);
    }

    static PtBounds box(Pt a, Pt b) {
        return new PtBounds.PtBoundsImpl(a, b);
    }

    @Test
    void boundsGrowMeasureAndIntersect() {
        PtBounds b = box(p(0, 0), p(2, 2));
        // Growing by (1,1) widens each side by 1 per axis, so (0,0)-(2,2) becomes (-1,-1)-(3,3)
        // and the center stays at (1,1).
        b.grow(p(1, 1));
        assertArrayEquals(new double[]{-1, -1}, PtTools.pt2dd(b.min()));
        assertArrayEquals(new double[]{1, 1}, PtTools.pt2dd(b.getCenter()));
        assertEquals(4, b.getCorners().size());
        assertEquals(4, b.getLines(null).size());
        assertTrue(b.contains(p(3, 3)));
        // (3,0) lies on the grown right edge: between accepts it, while inside rejects it.
        assertTrue(b.between(p(3, 0), 0));
        assertFalse(b.inside(p(3, 0), 0));
        // The copy is independent: stretching it to (9,9) leaves b's max at 3.
        PtBounds c = b.copy();
        c.update(p(9, 9));
        assertEquals(3.0, b.max().d(0));
        // The shared square (2,2)-(3,3) gives a normal intersection with exactly those corners.
        PtBounds.PtIntersection i = b.getIntersection(box(p(2, 2), p(5, 5)));
        assertEquals(PtBounds.PtIntersection.INTERSECTION_TYPE.normal, i.getType());
        assertArrayEquals(new double[]{2, 2}, PtTools.pt2dd(i.min()));
        assertArrayEquals(new double[]{3, 3}, PtTools.pt2dd(i.max()));
    }

    @Test
    void innerBoxNeedsAllTwoToTheDimCorners() {
        // In 3D the inner box lies wholly within the outer one, and inside is reported whichever
        // box is asked.
        PtBounds outer = box(p(0, 0, 0), p(4, 4, 4));
        PtBounds inner = box(p(1, 1, 1), p(2, 2, 2));
        assertEquals(PtBounds.PtIntersection.INTERSECTION_TYPE.inside, outer.getIntersection(inner).getType());
        assertEquals(PtBounds.PtIntersection.INTERSECTION_TYPE.inside, inner.getIntersection(outer).getType());
    }

    @Test
    void boxesIntersectOnlyWhenOverlappingOnEveryAxis() {
        PtBounds a = box(p(0, 0), p(2, 2));
        // A gap of 0.1 on x means no intersection and a null result. Touching at the corner (2,2)
        // still counts as an intersection.
        assertFalse(a.hasIntersection(box(p(2.1, 0), p(4.1, 2))));
        assertNull(a.getIntersection(box(p(2.1, 0), p(4.1, 2))));
        assertTrue(a.hasIntersection(box(p(1, -1), p(3, 3))));
        assertTrue(a.hasIntersection(box(p(2, 2), p(3, 3))));
    }

    @Test
    void updateReportsEveryChange() {
        PtBounds b = new PtBounds.PtBoundsImpl();
        // The first update fills the empty box. (5,3) extends max and (-1,1) extends min, so both
        // return true. (1,1) is already inside, so it returns false.
        assertTrue(b.update(p(0, 0), p(2, 2)));
        assertTrue(b.update(p(5, 3)));
        assertFalse(b.update(p(1, 1)));
        assertTrue(b.update(p(-1, 1)));
        // The same holds for long-valued points: y=3 grows the box, and (1,1) does not.
        PtBounds l = box(new PtSimple.PtS(0L, 0L), new PtSimple.PtS(2L, 2L));
        assertTrue(l.update(new PtSimple.PtS(1L, 3L)));
        assertFalse(l.update(new PtSimple.PtS(1L, 1L)));
    }
}
