/*
 * Checks the table and point-set builders of GeometryTools, several of which print progress to
 * System.out. printed() captures that text, so tests can assert on both the returned points and
 * the reported duplicate counts.
 */
package com.minolio.common;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.Supplier;

import static com.minolio.common.GeometryTools.*;
import static org.junit.jupiter.api.Assertions.*;

class GeometryToolsTest {

    /** Runs the call with System.out captured; returns what it printed. */
    static String printed(Supplier<double[][]> call, double[][][] result) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            // The result goes out through result[0] because the return value carries the printed
            // text. The finally block restores System.out even if the call throws.
            result[0] = call.get();
        } finally {
            System.setOut(out);
        }
        return buf.toString();
    }

    // S8
    @Test
    void tablesAndPointSets() {
        // 0 to 360 degrees in 4 steps, plus the last angle, gives 5 rows. Row 1 is 90°: sin 1, cos
        // 0, and the angle π/2 in radians.
        double[][] sc = prepareSinCos(0, 360, 4, AO_DEGREE | AO_INCLUDE_LAST | AO_SIN | AO_COS | AO_INCLUDE_ANGLE);
        assertEquals(5, sc.length);
        assertArrayEquals(new double[] {1, 0, Math.PI / 2}, sc[1], 1e-12);
        // Without AO_INCLUDE_LAST the end angle is left out, which leaves 3 rows.
        assertEquals(3, prepareSinCos(0, 3, 3, AO_INCLUDE_ANGLE).length);
        double[][][] r = new double[1][][];
        printed(() -> prepareUnitSphere(3, 8, false, false), r);
        assertTrue(r[0].length > 6);
        for (double[] p : r[0]) {
            // Every point of the sphere lies at distance 1 from the origin.
            assertEquals(1, Math.sqrt(p[0] * p[0] + p[1] * p[1] + p[2] * p[2]), 1e-9);
        }
        assertNull(prepareUnitSphere(1, 8, false, false));
        printed(() -> prepareSpheroid(2, 4, 2, 3), r);
        for (double[] p : r[0]) {
            // The points satisfy x²/4 + y²/9 = 1, an ellipse with semi-axes 2 and 3.
            assertEquals(1, p[0] * p[0] / 4 + p[1] * p[1] / 9, 1e-9);
        }
        printed(() -> prepareCircularEquidistantPoints(2, 6), r);
        assertEquals(6, r[0].length);
        printed(() -> prepareCircularEquidistantPoints(4, 6), r);
        assertNull(r[0]);
    }

    // issue 5 items 14 and 15: count distinct points on the circle, only real duplicates counted
    @Test
    void circlePointsAndDuplicateCounts() {
        double[][][] r = new double[1][][];
        String out = printed(() -> prepareCircularEquidistantPoints(2, 4), r);
        assertEquals(4, r[0].length);
        for (int i = 0; i < 4; i++) {
            // Point i sits i quarter turns round the circle, given as (sin, cos).
            assertArrayEquals(new double[] {Math.sin(i * Math.PI / 2), Math.cos(i * Math.PI / 2)}, r[0][i], 1e-12);
        }
        assertTrue(out.contains("skipped 0 duplicates"), out);
        out = printed(() -> prepareCircularEquidistantPoints(3, 50), r);
        assertTrue(out.contains("skipped 0 duplicates"), out);
        out = printed(() -> prepareUnitSphere(2, 8, false, false), r);
        assertEquals(8, r[0].length);
        assertTrue(out.contains("skipped dups=0,"), out);
        // 8*4*4 grid cells: 96 skipped, 26 kept, so 6 duplicates
        out = printed(() -> prepareUnitSphere(3, 8, false, false), r);
        assertEquals(26, r[0].length);
        assertTrue(out.contains("skipped=96, skipped dups=6,"), out);
    }
}
