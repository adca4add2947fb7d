/*
 * Tests the PtTools helpers: number conversion, vector length, direction and cross product, box
 * corners, spacing order, grid mapper sizes, histograms, sphere sampling and averages.
 */
package com.minolio.x.pt;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class PtToolsTest {

    @Test
    void toolsConvertMeasureAndCombine() {
        // The fractions are dropped: 1.7 becomes 1 and 2.2 becomes 2.
        assertArrayEquals(new int[]{1, 2}, PtTools.NN2ii(1.7, 2.2));
        Pt a = new PtSimple.PtS(3.0, 4.0, 0.0);
        assertEquals(5.0, PtTools.vectorLength(a));
        // With true, the direction from (3,4,0) to the origin has length 1.
        assertEquals(1.0, PtTools.vectorLength(PtTools.direction(a, new PtSimple.PtS(0.0, 0.0, 0.0), true)), 1e-9);
        // x cross y gives z.
        Pt x = PtTools.crossProduct(new PtSimple.PtS(1.0, 0.0, 0.0), new PtSimple.PtS(0.0, 1.0, 0.0));
        assertArrayEquals(new double[]{0, 0, 1}, PtTools.pt2dd(x));
        PtBounds b = new PtBounds.PtBoundsImpl(new PtSimple.PtS(0.0, 0.0), new PtSimple.PtS(1.0, 1.0));
        assertEquals(4, PtTools.boundsPoints(null, b).size());
        // For 3 the spacing order is reversed: 2, 1, 0.
        assertArrayEquals(new int[]{2, 1, 0}, new PtTools.DefaultSpacingOrder(true).getSpacingOrder(3, 0));
        assertArrayEquals(new int[]{2, 2}, new PtTools.PtMatrixGridMapper(2, a, a).tsize());
    }

    @Test
    void histogramCountsEveryValueInItsRange() {
        // Each row is {low, high, count}. The values 0..9 fall into 0..2 (3), 3..5 (3) and 6..9
        // (4), which sum to 10. The values 0..5 split evenly, two per bin.
        int[][] h = PtTools.histogram(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, 3);
        assertArrayEquals(new int[][]{{0, 2, 3}, {3, 5, 3}, {6, 9, 4}}, h);
        h = PtTools.histogram(new int[]{0, 1, 2, 3, 4, 5}, 3);
        assertArrayEquals(new int[][]{{0, 1, 2}, {2, 3, 2}, {4, 5, 2}}, h);
    }

    @Test
    void sphereGivesStepsPointsPerCircle() {
        for (int steps : new int[]{6, 11, 13, 15}) {
            // The point count must equal steps, for both odd and even values.
            assertEquals(steps, PtTools.sphere(new PtSimple.PtS(0.0, 0.0), new PtSimple.PtS(1.0, 0.0), steps).size());
        }
    }

    @Test
    void averageIsTheMean() {
        // The null is skipped, so the mean is (2+4+8)/3.
        Pt m = PtTools.average(new PtSimple.PtS(2.0), null, new PtSimple.PtS(4.0), new PtSimple.PtS(8.0));
        assertEquals(14 / 3.0, m.d(0), 1e-9);
        List<Pt> pts = Arrays.asList(new PtSimple.PtS(2L), new PtSimple.PtS(4L));
        // The second list joins the first: (2+4+7)/3 = 4.33, kept as the long 4.
        assertEquals(4L, PtTools.average(pts, Arrays.asList(new PtSimple.PtS(7L))).v(0));
    }

    @Test
    void mapperFromCollectionTakesPointDimension() {
        List<Pt> pts = Arrays.asList(new PtSimple.PtS(1.0, 2.0), new PtSimple.PtS(3.0, 4.0));
        // The dimension 2 is taken from the points in the list.
        assertArrayEquals(new int[]{2, 2}, new PtTools.PtMatrixGridMapper(pts).tsize());
    }
}
