/*
 * Finds where two lines or segments meet in a plane taken from multi-dimensional points, with x
 * and y choosing which coordinates serve as the plane's axes. Three independent methods exist.
 * segments solves both infinite lines by Cramer's rule using coefficients from segment and dets.
 * xx tests each segment's endpoints against the other line and interpolates along the first
 * segment. segmentsIntersection and linesIntersection use slope and intercept from ky, treat
 * vertical lines apart, and use within for tolerant bounds. Each returns a two-element {x, y}
 * array or null.
 */
package com.minolio.common.space.tools;

import com.minolio.common.CommonTools;
import com.minolio.common.collections.PairsIterable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Intersections {

    /**
     * Intersection of the two infinite lines through a1-a2 and b1-b2, with no check that it lies
     * on either segment; null on bad indices, unequal point lengths or parallel lines. Example: a
     * (0,0)-(2,2) and b (0,2)-(2,0) give coefficients {2,-2,0} and {-2,-2,4}, determinants
     * {-8,-8,-8}, so the result is {1,1}.
     */
    public static double[] segments(int x, int y, double[] a1, double[] a2, double[] b1, double[] b2) {
        double[] result = null;

        if ((a1 != null) && (b1 != null) && (a1.length == b1.length) && (x >= 0) && (x < a1.length) && (x != y) && (y >= 0) && (y < a1.length)) {
            double[] s1 = segment(x, y, a1, a2);
            if (s1 == null) return result;
            double[] s2 = segment(x, y, b1, b2);
            if (s2 == null) return result;

            double[] dets = dets(s1, s2);
            if (dets == null) return result;

            result = new double[] {dets[1]/dets[0], dets[2]/dets[0]};
        }

        return result;
    }

    /**
     * Coefficients {A, B, C} of the line A*X + B*Y + C = 0 through a1 and a2; C works out to
     * -(A*a1[x] + B*a1[y]), so a1 satisfies it. Null when either point is null or their lengths
     * differ.
     */
    static double[] segment(int x, int y, double[] a1, double[] a2) {
        double[] result = null;

        if ((a1 != null) && (a2 != null)) {
            if (a1.length != a2.length) {
                return result;
            }

            result = new double[3];
            result[0] = a2[y] - a1[y];
            result[1] = a1[x] - a2[x];
            result[2] = a1[x] * (a1[y]-a2[y])
                    +
                    a1[y] * (a2[x]-a1[x]);

        }

        return result;
    }

    /**
     * Cramer's rule for A*X + B*Y = -C on both lines: slot 0 is the system determinant and slots 1
     * and 2 are the numerators for X and Y. A zero determinant means parallel or coincident lines
     * and returns null before any numerator is computed.
     */
    static double[] dets(double[] s1, double[] s2) {
        double[] result = new double[3];

        result[0] = det(
                s1[0], s2[0],
                s1[1], s2[1]
        );
        if (result[0] == 0.) return null;

        result[1] = det(
                -s1[2], -s2[2],
                s1[1], s2[1]
        );
        result[2] = det(
                s1[0], s2[0],
                -s1[2], -s2[2]
        );

        return result;
    }

    static double det(double a, double b, double c, double d) {
        return a*d - b*c;
    }

    /**
     * Solving system:
     * 1) {a1[0, 1]} + {a2[0, 1]-a1[0, 1]}*ua = {b1[0, 1]} + {b2[0, 1]-b1[0, 1]}*ub
     * 2) a * xx + b * yy = c , for each line
     */
    public static double[] xx(int x, int y, double[] a1, double[] a2, double[] b1, double[] b2) {
        double[] result = null;

        // a1, a2, b1, b2 become their x/y projections, read through indices 0 and 1.
        a1 = d2(x, y, a1); a2 = d2(x, y, a2); b1 = d2(x, y, b1); b2 = d2(x, y, b2);

        double[] dirA = diff2(a2, a1);
        double[] dirB = diff2(b2, b1);

        // (aa, bb) is the direction turned by a right angle, so aa*X + bb*Y + dd is zero on the
        // line and changes sign between its sides; dd places the start point on the line.
        double aa1 = -dirA[1];
        double bb1 = dirA[0];
        double dd1 = -(aa1*a1[0] + bb1*a1[1]);

        double aa2 = -dirB[1];
        double bb2 = dirB[0];
        double dd2 = -(aa2*b1[0] + bb2*b1[1]);

        // Signed side values of A's endpoints against line B, and below of B's endpoints against
        // line A; a crossing needs opposite signs in both pairs.
        double seg1_line2_start = aa2*a1[0] + bb2*a1[1] + dd2;
        double seg1_line2_end = aa2*a2[0] + bb2*a2[1] + dd2;

        double seg2_line1_start = aa1*b1[0] + bb1*b1[1] + dd1;
        double seg2_line1_end = aa1*b2[0] + bb1*b2[1] + dd1;

        //  if no intersection or lines are on top of each other on a segment
        //  then store end points
        if ((seg1_line2_start * seg1_line2_end >= 0.)
                ||
            (seg2_line1_start * seg2_line1_end >= 0.))
        {
            // A product of exactly zero also returns null, so segments that only touch at an
            // endpoint, or are collinear, count as not crossing.
            return result;
        }

        // u is the fraction along A where the side value reaches zero. Example: A (0,0)-(4,0) and
        // B (1,-1)-(1,3) give side values 4 and -12, so u = 4/16 = 0.25 and the point is (1,0).
        double u = seg1_line2_start / (seg1_line2_start - seg1_line2_end);

        result = new double[] {a1[0] + u * dirA[0], a1[1] + u * dirA[1]};

        return result;
    }

    /**
     * Copies coordinates x and y into a new two-element array; an index past the array's end
     * throws ArrayIndexOutOfBoundsException.
     */
    static double[] d2(int x, int y, double[] a) {
        return new double[] {a[x], a[y]};
    }

    /**
     * Widens int coordinates to double, passing null through as null.
     */
    static double[] i2d(int[] a) {
        if (a == null) return null;
        double[] dd = new double[a.length];
        for (int ii = 0; ii < a.length; ii++) dd[ii] = a[ii];

        return dd;
    }

    static double[] diff2(double[] a, double[] b) {
        return new double[] {
                a[0] - b[0],
                a[1] - b[1]
        };
    }

    /**
     * Dot product over a's length; b must be at least as long.
     */
    static double multScalar(double[] a, double[] b) {
        double d = 0.;
        for (int i = 0; i < a.length; i++) d += a[i] * b[i];

        return d;
    }

    public static double[] segmentsIntersection(int x, int y, int[] a1, int[] a2, int[] b1, int[] b2, double accuracy) {
        return segmentsIntersection(x, y, i2d(a1), i2d(a2), i2d(b1), i2d(b2), accuracy);
    }

    public static double[] segmentsIntersection(int x, int y, double[] a1, double[] a2, double[] b1, double[] b2, double accuracy) {
        double[] result = null;

        a1 = d2(x, y, a1); a2 = d2(x, y, a2); b1 = d2(x, y, b1); b2 = d2(x, y, b2);

        // A segment counts as vertical only when its x values are exactly equal; ky would divide
        // by zero there, so that segment's x is used directly.
        boolean aVert = a2[0] - a1[0] == 0.;
        boolean bVert = b2[0] - b1[0] == 0.;

        // Two vertical segments return null even when they overlap.
        if (aVert && bVert) {
            return result;
        } else {
            double[] kyA = aVert? null : ky(a1, a2);
            double[] kyB = bVert? null : ky(b1, b2);
            // Solves kA*x + yA = kB*x + yB. Equal slopes give an infinite or NaN x, which fails
            // within below, so parallel segments return null. Example: (0,0)-(4,4) and (0,4)-(4,0)
            // give {1,0} and {-1,4}, so x = 4/2 = 2 and then y = 2.
            double xx = aVert? a1[0] : (bVert? b1[0] : (kyB[1] - kyA[1])/(kyA[0] - kyB[0]));

            if (within(a1[0], a2[0], xx, accuracy) && within(b1[0], b2[0], xx, accuracy)) {
                double yy = aVert? (kyB[0]*xx + kyB[1]) : (kyA[0]*xx + kyA[1]);

                // The y test matters for a vertical segment, whose x range is one value and passes
                // the x test trivially.
                if (within(a1[1], a2[1], yy, accuracy) && within(b1[1], b2[1], yy, accuracy)) {
                    result = new double[] {xx, yy};
                }
            }

            return result;
        }
    }

    /**
     * Same solving as segmentsIntersection without range checks, so it gives the crossing of
     * infinite lines; equal non-vertical slopes produce infinite or NaN coordinates instead of
     * null.
     */
    public static double[] linesIntersection(int x, int y, double[] a1, double[] a2, double[] b1, double[] b2, double accuracy) {
        double[] result = null;

        a1 = d2(x, y, a1); a2 = d2(x, y, a2); b1 = d2(x, y, b1); b2 = d2(x, y, b2);

        boolean aVert = a2[0] - a1[0] == 0.;
        boolean bVert = b2[0] - b1[0] == 0.;

        if (aVert && bVert) {
            return result;
        } else {
            double[] kyA = aVert? null : ky(a1, a2);
            double[] kyB = bVert? null : ky(b1, b2);
            double xx = aVert? a1[0] : (bVert? b1[0] : (kyB[1] - kyA[1])/(kyA[0] - kyB[0]));
            double yy = aVert? (kyB[0]*xx + kyB[1]) : (kyA[0]*xx + kyA[1]);

            result = new double[] {xx, yy};

            return result;
        }
    }

    /**
     * Slope k and y-intercept y0 of the line through a and b, read from indices 0 and 1; equal x
     * values divide by zero.
     */
    public static double[] ky(double[] a, double[] b) {
        double k = (b[1] - a[1])/(b[0] - a[0]);
        double y0 = b[1] - k*b[0];

        return new double[] {k, y0};
    }

    /**
     * Tests whether x lies in the closed range between a and b in either order, widened by
     * accuracy on both sides. Example: within(5, 1, 5.5, 0.5) swaps to 1..5 and accepts, since 5.5
     * - 0.5 <= 5.
     */
    public static boolean within(double a, double b, double x, double accuracy) {
        if (a > b) {
            double t = a;
            a = b;
            b = t;
        }

        return (x + accuracy >= a) && (x - accuracy <= b);
    }

    public static void main(String[] args) throws Exception {
        List<double[][]> dds = new ArrayList<>();

        for (double[] dd: new double[][] {
                new double[] {0., 0., 5., 0.},
                new double[] {1., 1., 6., 3.},
                new double[] {1., 3., 6., 5.},

                new double[] {1., 2., 3., 3.},
                new double[] {3., 5., 6., 1.},
                new double[] {3., 2., 4., 1.},
                new double[] {5., 3., 6., 1.},

                new double[] {1., 1., 1., 7.},
                new double[] {1., 1., 7., 1.}
        }) {
            // Each row becomes a start point from its first two numbers and an end point from its
            // last two.
            dds.add(new double[][] {Arrays.copyOf(dd, 2), Arrays.copyOfRange(dd, 2, 4)});
        }

        for (PairsIterable.TT<double[][]> tt: new PairsIterable<>(dds, true, true)) {
            // Every pair that includes the first segment, index 0, is skipped.
            if ((tt.aIdx != 0) && (tt.bIdx != 0)) {
                double[] xx = Intersections.segmentsIntersection(0, 1, tt.a[0], tt.a[1], tt.b[0], tt.b[1], 1e-15);
                // When the segments do not meet, the crossing of their infinite lines is printed
                // as well.
                System.out.println("  "+tt.aIdx+" x "+tt.bIdx+": xx="+(xx != null? CommonTools.dumpArray(xx, 2) : "<NO INTERSECTION>") + (xx == null? ", as lines: "+CommonTools.dumpArray(linesIntersection(0, 1, tt.a[0], tt.a[1], tt.b[0], tt.b[1], 1e-15), 2) : ""));
                System.out.println("     a: "+CommonTools.dumpArray(tt.a[0])+" - "+CommonTools.dumpArray(tt.a[1]));
                System.out.println("     b: "+CommonTools.dumpArray(tt.b[0])+" - "+CommonTools.dumpArray(tt.b[1]));
            }
        }
    }

    /**
     * Returns the varargs array itself, giving a short way to write array literals.
     */
    static double[] d(double... dd) {
        return dd;
    }

}
