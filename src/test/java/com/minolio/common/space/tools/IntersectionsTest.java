/*
 * Checks the segment and line crossing routines. Each one takes two axis indices followed by the
 * endpoints of two segments. The checks also cover the slope helper ky and the range test within.
 */
package com.minolio.common.space.tools;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class IntersectionsTest {

    static double[] d(double... v) {
        return v;
    }

    // S6
    @Test
    void crossings() {
        // (0,0)-(4,2) and (0,2)-(4,0) cross at (2,1). Two parallel horizontal segments give null.
        assertArrayEquals(d(2, 1), Intersections.segments(0, 1, d(0, 0), d(4, 2), d(0, 2), d(4, 0)), 1e-12);
        assertNull(Intersections.segments(0, 1, d(0, 0), d(1, 0), d(0, 1), d(1, 1)));
        assertArrayEquals(d(2, 1), Intersections.xx(0, 1, d(0, 0), d(4, 2), d(0, 2), d(4, 0)), 1e-12);
        // The lines y=x and y=-x+2 meet at (1,1), which lies outside the second segment's x range
        // 2..3, so the result is null.
        assertNull(Intersections.xx(0, 1, d(0, 0), d(1, 1), d(2, 0), d(3, -1)));
        assertArrayEquals(d(2, 1), Intersections.segmentsIntersection(0, 1, d(0, 0), d(4, 2), d(0, 2), d(4, 0), 1e-9), 1e-12);
        // int[] endpoints with tolerance 0: x=1 and y=1 meet at (1,1), returned as doubles.
        assertArrayEquals(d(1, 1), Intersections.segmentsIntersection(0, 1, new int[] {1, 1}, new int[] {1, 7}, new int[] {0, 1}, new int[] {7, 1}, 0), 1e-12);
        assertNull(Intersections.segmentsIntersection(0, 1, d(0, 0), d(1, 1), d(2, 0), d(3, -1), 1e-9));
        // Infinite lines: y=x and y=-x+3 meet at (1.5,1.5), even though that lies outside the
        // second pair's points.
        assertArrayEquals(d(1.5, 1.5), Intersections.linesIntersection(0, 1, d(0, 0), d(1, 1), d(2, 1), d(3, 0), 0), 1e-12);
        // Slope (5-1)/(3-1)=2, intercept 1-2*1=-1.
        assertArrayEquals(d(2, -1), Intersections.ky(d(1, 1), d(3, 5)));
        // The last argument widens the check: 0.5 fails with 0 but passes with 0.5.
        assertTrue(Intersections.within(5, 1, 3, 0) && !Intersections.within(5, 1, 0.5, 0) && Intersections.within(5, 1, 0.5, 0.5));
    }

    // issue 5 item 10: Cramer's rule takes the right columns
    @Test
    void segmentsSolvesTheSystem() {
        assertArrayEquals(d(1, 0), Intersections.segments(0, 1, d(0, 0), d(5, 0), d(1, -1), d(1, 1)), 1e-12);
        // The line y=2x+1 meets x=3 at (3,7), beyond both segments' ends, so segments returns the
        // crossing of the lines through them.
        assertArrayEquals(d(3, 7), Intersections.segments(0, 1, d(0, 1), d(1, 3), d(3, 0), d(3, 1)), 1e-12);
    }

    // issue 5 item 11: the chosen axes are projected before use
    @Test
    void projectionOnChosenAxes() {
        // Every point has x=9. Axes 1 and 2 select (y,z), where the diagonals cross at (2,2), and
        // the result has two coordinates.
        double[] a1 = d(9, 0, 0), a2 = d(9, 4, 4), b1 = d(9, 0, 4), b2 = d(9, 4, 0);
        assertArrayEquals(d(2, 2), Intersections.xx(1, 2, a1, a2, b1, b2), 1e-12);
        assertArrayEquals(d(2, 2), Intersections.segmentsIntersection(1, 2, a1, a2, b1, b2, 1e-9), 1e-12);
        assertArrayEquals(d(2, 2), Intersections.linesIntersection(1, 2, a1, a2, b1, b2, 0), 1e-12);
    }
}
