/*
 * Tests PtLine, PtSection and PtPlane: points on a line, crossings of two lines, section
 * containment, and a line meeting a plane.
 */
package com.minolio.x.pt;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PtLineTest {

    static Pt p(double... v) {
        return new PtSimple.PtS(v);
    }

    @Test
    void linesSectionsAndPlanesIntersect() {
        PtLine l = new PtLine(p(0, 0), p(2, 4));
        // On the line y=2x, the point whose first coordinate is 1 is (1,2).
        assertArrayEquals(new double[]{1, 2}, PtTools.pt2dd(l.pointFor(0, 1)));
        PtLine.PtSection s = new PtLine.PtSection(p(0, 0), p(2, 2));
        PtLine.PtSection s2 = new PtLine.PtSection(p(0, 2), p(2, 0));
        // The square's diagonals cross at (1,1), which the section contains. (3,3) lies on the
        // same line past its end and is rejected.
        Pt x = s.lineIntersection(s2);
        assertArrayEquals(new double[]{1, 1}, PtTools.pt2dd(x));
        assertTrue(s.contains(x));
        assertFalse(s.contains(p(3, 3)));
        PtPlane z0 = new PtPlane(p(0, 0, 0), p(1, 0, 0), p(0, 1, 0));
        // Both line points lie above z=0, so the line is extended to reach the plane at (1,1,0).
        Pt hit = z0.lineIntersection(new PtLine(p(1, 1, 2), p(1, 1, 1)));
        assertArrayEquals(new double[]{1, 1, 0}, PtTools.pt2dd(hit));
    }

    @Test
    void lineIntersectionSolvesEachLinesOwnParameter() {
        PtLine xAxis = new PtLine(p(0, 0), p(1, 0));
        // y=4-x meets the x axis at (4,0), beyond both of its given points. x=3 meets it at (3,0),
        // and the parallel y=1 gives null.
        assertArrayEquals(new double[]{4, 0}, PtTools.pt2dd(xAxis.lineIntersection(new PtLine(p(0, 4), p(2, 2)))));
        assertArrayEquals(new double[]{3, 0}, PtTools.pt2dd(new PtLine(p(3, 5), p(3, 1)).lineIntersection(xAxis)));
        assertNull(xAxis.lineIntersection(new PtLine(p(0, 1), p(5, 1))));
    }
}
