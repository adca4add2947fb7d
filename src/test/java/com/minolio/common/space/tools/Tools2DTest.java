/*
 * Tests the float-array helpers for rectangles, array joining and splitting, distances, line
 * crossing and text output. Rectangles are mostly x, y, width, height.
 */
package com.minolio.common.space.tools;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class Tools2DTest {

    static float[] f(float... v) {
        return v;
    }

    // S7
    @Test
    void rectanglesArraysGeometryText() {
        assertArrayEquals(f(1, 2, 3), Tools2D.join(f(1), f(2, 3)));
        // Taking the elements from index 1, the split gives parts of one and three elements,
        // matching the last two arguments.
        float[][] parts = Tools2D.split(f(0, 1, 2, 3, 4), 1, 4, 1, 3);
        assertArrayEquals(f(1), parts[0]);
        assertArrayEquals(f(2, 3, 4), parts[1]);
        // Right = 1+3 = 4, bottom = 2+4 = 6.
        assertArrayEquals(f(1, 2, 4, 6), Tools2D.toLTRB(f(1, 2, 3, 4), 0));
        // (2,1) lies on the right edge and still counts, so edges are inclusive.
        assertTrue(Tools2D.containsXYWH(f(0, 0, 2, 2), f(2, 1)));
        assertTrue(Tools2D.rectanglesHaveIntersection(f(0, 0, 2, 2), f(2, 2, 1, 1)));
        // The overlap is x 1..2 and y 1..2, giving (1,1,1,1). In the second case the rectangle
        // that lies inside comes back whole.
        assertArrayEquals(f(1, 1, 1, 1), Tools2D.rectangleIntersection(f(0, 0, 2, 2), f(1, 1, 5, 5)));
        assertArrayEquals(f(1, 1, 1, 1), Tools2D.rectangleIntersection(f(1, 1, 1, 1), f(0, 0, 5, 5)));
        assertNull(Tools2D.rectangleIntersection(f(0, 0, 1, 1), f(3, 3, 1, 1)));
        // The point (-1,3) moves the first value to -1. The other values stay, since y=3 already
        // lies within 0..7.
        assertArrayEquals(f(-1, 0, 5, 7), Tools2D.evaluateBounds(f(0, 0, 5, 7), f(-1, 3)));
        assertEquals(5, Tools2D.evaluateRadius(0, 0, 3, 4));
        // The segment runs along x=5 from y 0 to 10. The point (2,9) is level with it, so the
        // distance is 5-2=3.
        assertEquals(3, Tools2D.evaluateDistanceToSegment(2, 9, 5, 0, 5, 10));
        assertArrayEquals(new double[] {1, 1}, Tools2D.lineIntersection(f(0, 0, 2, 2), f(0, 2, 2, 0)), 1e-6);
        // Skips the one element before the offset and prints the next four.
        assertEquals("(1.0, 2.0, 3.0, 4.0)", Tools2D.toXYWHString(f(0, 1, 2, 3, 4), 1));
        assertEquals(90, Tools2D.spaces(90).length());
        // Three characters at size 10 come out 30 wide and 10 high.
        assertArrayEquals(f(30, 10), Tools2D.getGHelper().evaluateTextSize("abc", null, 10));
    }

    // issue 5 item 12: the split starts at the offset and takes the last pair
    @Test
    void splitToXandYFromOffset() {
        // The two leading 9s come before the offset and are skipped. The pairs (1,2) and (3,4)
        // split into xs {1,3} and ys {2,4}, and the final pair is included.
        float[] xy = f(9, 9, 1, 2, 3, 4);
        float[][] s = Tools2D.splitToXandY(xy, 2, 6);
        assertArrayEquals(f(1, 3), s[0]);
        assertArrayEquals(f(2, 4), s[1]);
        int[][] si = Tools2D.splitToXandYInt(xy, 2, 6);
        assertArrayEquals(new int[] {1, 3}, si[0]);
        assertArrayEquals(new int[] {2, 4}, si[1]);
        assertArrayEquals(f(1), Tools2D.splitToXandY(f(1, 2), 0, 2)[0]);
        assertArrayEquals(new int[] {2}, Tools2D.splitToXandYInt(f(1, 2), 0, 2)[1]);
    }

    // issue 5 item 13: the cross-shaped case keeps fractions
    @Test
    void crossShapedIntersectionKeepsFractions() {
        // A horizontal bar and a vertical bar overlap in a 2x2 square at (4.5,2.5), and the .5
        // fractions must not be truncated.
        assertArrayEquals(f(4.5f, 2.5f, 2, 2), Tools2D.rectangleIntersection(f(0, 2.5f, 10, 2), f(4.5f, 0, 2, 10)));
    }
}
