/*
 * Builds tables of trigonometric values and point sets on circles, spheres and spheroids.
 * prepareSinCos samples evenly spaced angles into rows, with one column for each AO_* value flag
 * that is set. prepareUnitSphere and the 2-D branch of prepareCircularEquidistantPoints read sine
 * and cosine from such tables to place points, and prepareSpheroid scales the unit-sphere points
 * per axis. prepareUnitSphere and the 3-D branch drop exact duplicate rows, trim the result to the
 * rows they accepted and print a summary to standard output.
 */
package com.minolio.common;

import com.minolio.common.collections.GridIterable;

import java.util.Arrays;

public class GeometryTools {

    /**
     * Each AO_* value is a single bit, so flags combine with |. The value flags give columns in
     * the fixed order sin, cos, tan, ctg, arcsin, arctan, angle. AO_DEGREE changes the input unit
     * and AO_INCLUDE_LAST adds one row.
     */
    public static final long AO_SIN         = 0b0000000000000001;
    public static final long AO_COS         = 0b0000000000000010;
    public static final long AO_TAN         = 0b0000000000000100;
    public static final long AO_CTG         = 0b0000000000001000;

    public static final long AO_ARCSIN      = 0b000000000100000;
    public static final long AO_ARCTAN      = 0b000000010000000;

    public static final long AO_DEGREE      = 0b0001000000000000;
    public static final long AO_INCLUDE_ANGLE  = 0b0010000000000000;
    public static final long AO_INCLUDE_LAST   = 0b0100000000000000;

    /**
     * Row i holds values for the angle a1 + i*(a2-a1)/steps. Flags that are not set get no column,
     * so with only AO_SIN|AO_COS column 0 is sin and column 1 is cos. Arcsin and arctan are
     * applied to the angle itself.
     */
    public static double[][] prepareSinCos(double a1, double a2, int steps, long options) {
        // with AO_INCLUDE_LAST a result point for angle a2 is created too
        // e.g.: prepareSinCos(0, 3, 3, 0)               produces points 0, 1, 2
        //       prepareSinCos(0, 2, 2, AO_INCLUDE_LAST) produces points 0, 1, 2
        if ((options & AO_DEGREE) != 0) {
            // Converting here makes da, the angle column and every function below work in radians;
            // for example 360 becomes 2π.
            a1 *= Math.PI / 180;
            a2 *= Math.PI / 180;
        }
        double da = (a2 - a1) / steps;
        int index = 0;
        // Column indexes are handed out in flag order, and only to flags that are set, so the row
        // width equals the number of value flags set. The value -1 marks a value that is not
        // computed.
        int iSin = (options & AO_SIN) != 0 ? index++ : -1;
        int iCos = (options & AO_COS) != 0 ? index++ : -1;
        int iTan = (options & AO_TAN) != 0 ? index++ : -1;
        int iCtg = (options & AO_CTG) != 0 ? index++ : -1;
        int iAsn = (options & AO_ARCSIN) != 0 ? index++ : -1;
        int iAtn = (options & AO_ARCTAN) != 0 ? index++ : -1;
        int iAng = (options & AO_INCLUDE_ANGLE) != 0 ? index++ : -1;
        // Example: prepareSinCos(0, 360, 4, AO_DEGREE|AO_SIN|AO_COS|AO_INCLUDE_LAST) gives 5 rows
        // of 2 columns, at 0, 90, 180, 270 and 360 degrees.
        double[][] r = new double[steps + ((options & AO_INCLUDE_LAST) != 0 ? 1 : 0)][index];
        for (int i = 0; i < r.length; i++) {
            if (iSin != -1) {
                r[i][iSin] = Math.sin(a1 + da * i);
            }
            if (iCos != -1) {
                r[i][iCos] = Math.cos(a1 + da * i);
            }
            if (iTan != -1) {
                r[i][iTan] = Math.tan(a1 + da * i);
            }
            if (iCtg != -1) {
                // Cotangent is cos/sin, so at angle 0 it is infinite and near π it is very large.
                r[i][iCtg] = Math.cos(a1 + da * i) / Math.sin(a1 + da * i);
            }
            if (iAsn != -1) {
                r[i][iAsn] = Math.asin(a1 + da * i);
            }
            if (iAtn != -1) {
                r[i][iAtn] = Math.atan(a1 + da * i);
            }
            if (iAng != -1) {
                r[i][iAng] = a1 + da * i;
            }
        }

        return r;
    }

    /**
     * Uses hyperspherical angles. Coordinate 0 is the cos of the first angle, and each later
     * coordinate is the product of the sines of all earlier angles times the cos of its own angle;
     * the last coordinate has no cosine factor. Returns null when dim or steps is below 2.
     */
    public static double[][] prepareUnitSphere(int dim, int steps, boolean addAngles, boolean useCorners) {
        if (dim < 2 || steps < 2) {
            return null;
        }

        // The table has steps + 1 rows covering 0 to 360 degrees. Column 0 is sin, column 1 is cos
        // and, with addAngles, column 2 is the angle in radians.
        double[][] sinCos = prepareSinCos(0, 360, steps, AO_INCLUDE_LAST | AO_DEGREE | AO_SIN | AO_COS | (addAngles ? AO_INCLUDE_ANGLE : 0));
        // Coordinates below this magnitude become exactly 0.0. This lets values such as cos(90°),
        // which comes out near 6e-17, match a true zero in the exact duplicate test below.
        double error = 0.000000000000001;

        int index = 0;

        int[] c = new int[dim];
        int total = 1;
        // The first angle takes all steps positions; each further angle takes only steps/2, which
        // keeps it below 180 degrees. For example dim=3, steps=8 gives c = {8, 4, 4} and total =
        // 128, an upper bound on the rows.
        for (int i = 0; i < dim; i++) {
            if (i == 0) {
                c[i] = steps;
            } else {
                c[i] = steps / 2;
            }
            total *= c[i];
        }

        double[][] r = new double[total][dim + (addAngles ? dim : 0)];
        int[] lastAccepted = new int[dim - 1];
        Arrays.fill(lastAccepted, -1);
        int skipped = 0;
        int skipped_duplicated = 0;
        int skipped_inner = 0;
        for (int[] m : new GridIterable(c)) {
            // A point is built only when ArraysHelper.differsAt, comparing m with lastAccepted
            // over dim-1 positions, returns neither -1 nor m.length-1. Every other grid vector is
            // counted as skipped.
            int d = ArraysHelper.differsAt(lastAccepted, m, lastAccepted.length);
            if (d != -1 && d != m.length - 1) {
                System.arraycopy(m, 0, lastAccepted, 0, lastAccepted.length);
                r[index][0] = sinCos[m[0]][1];
                if (addAngles) {
                    r[index][dim] = sinCos[m[0]][2];
                }
                // tmp accumulates the sines of the earlier angles. For example in 3-D with angles
                // θ0 and θ1 the point is (cos θ0, sin θ0·cos θ1, sin θ0·sin θ1).
                double tmp = 1.0;
                for (int i = 1; i < m.length; i++) {
                    tmp *= sinCos[m[i - 1]][0];
                    r[index][i] = tmp;
                    if (i + 1 < m.length) {
                        r[index][i] *= sinCos[m[i]][1];
                    }
                    if (addAngles) {
                        r[index][dim + i] = sinCos[m[i]][2];
                    }
                }

                double sqr = 0;
                for (int i = 0; i < dim; i++) {
                    if (Math.abs(r[index][i]) < error) {
                        r[index][i] = 0.0;
                    }
                    sqr += r[index][i] * r[index][i];
                }

                sqr = Math.sqrt(sqr);
                // Rows whose length differs from 1 by 0.1 or more are counted as inner, and they
                // are kept only when useCorners is true.
                boolean onSphere = Math.abs(1.0 - sqr) < 0.1;

                if (!onSphere) {
                    skipped_inner++;
                }

                if (useCorners || onSphere) {
                    boolean found = false;
                    // Exact comparison of the first dim coordinates against every accepted row.
                    // When index is not advanced, the next candidate overwrites the rejected row.
                    for (int i = 0; i < index; i++) {
                        boolean same = true;
                        for (int j = 0; j < dim; j++) {
                            if (r[i][j] != r[index][j]) {
                                same = false;
                                break;
                            }
                        }
                        if (same) {
                            found = true;
                            skipped_duplicated++;
                            break;
                        }
                    }

                    if (!found) {
                        index++;
                    }
                }
            } else{
                skipped++;
            }
        }

        System.out.println("Points for dim=" + dim + ", steps=" + steps + ", filled=" + useCorners + ", skipped=" + skipped + ", skipped dups=" + skipped_duplicated + ", inner count=" + skipped_inner + ", result count=" + index);
        // Trims the upper-bound allocation to the rows actually accepted.
        return Arrays.copyOf(r, index);
    }

    /**
     * radius[i] scales axis i, and axes beyond the given radii reuse radius[0]; with no radii
     * every axis stays at 1. For example prepareSpheroid(3, 8, 2, 1) multiplies x by 2, y by 1 and
     * z by 2.
     */
    public static double[][] prepareSpheroid(int dim, int steps, Number... radius) {
        double[][] r = prepareUnitSphere(dim, steps, false, false);
        double[] radii = new double[dim];
        for (int i = 0; i < radii.length; i++) {
            if (radius != null && radius.length > 0) {
                if (radius.length > i) {
                    radii[i] = radius[i].doubleValue();
                } else {
                    radii[i] = radius[0].doubleValue();
                }
            } else {
                radii[i] = 1.0;
            }
        }

        for (double[] e : r) {
            for (int i = 0; i < e.length; i++) {
                e[i] *= radii[i];
            }
        }

        return r;
    }

    /**
     * Gives count points for dim 2, at most count points for dim 3, and null for any other dim.
     */
    public static double[][] prepareCircularEquidistantPoints(int dim, int count) {
        double[][] r = new double[count][dim];
        int skipped_duplicated = 0;
        if (dim == 2) {
            // count intervals give count rows, 360/count degrees apart; column 0 is sin, 1 is cos.
            double[][] sinCos = GeometryTools.prepareSinCos(0, 360, count, AO_DEGREE | AO_SIN | AO_COS);
            for (int i = 0; i < sinCos.length; i++) {
                // x takes sin and y takes cos, so the first point is (0, 1) and the others follow
                // clockwise, 360/count degrees apart.
                r[i][0] = sinCos[i][0];
                r[i][1] = sinCos[i][1];
            }
        } else if (dim == 3) {
            // SA is the full solid angle 4π of the unit sphere, and SA1 is its share for each of
            // count-1 points. By the spherical excess formula, an equilateral spherical triangle
            // of area SA1 has the corner angle A1 = (SA1 + π)/3.
            double SA = 4 * Math.PI;
            double SA1 = SA / (count - 1);
            double A1 = (SA1 + Math.PI) / (3 * 1);

            double cosA1 = Math.cos(A1);
            double sinA1 = Math.sin(A1);
            // The spherical law of cosines for an equilateral triangle gives the cos of its side
            // as (cos A1 + cos²A1)/sin²A1, so A is that side in radians.
            double z1 = (cosA1 + cosA1 * cosA1) / (sinA1 * sinA1);
            double A = Math.acos(z1);
            int size = (int)(SA / A);
            double[][] sinCos = new double[size + 1][2];
            double da = 0;
            for (int i = 0; i < sinCos.length; i++) {
                sinCos[i][0] = Math.sin(da);
                sinCos[i][1] = Math.cos(da);
                da += A / 2;
            }

            int index = 0;
            // Ring i reads table row i*4, a polar angle of 2·A·i. Each candidate reads row j*4,
            // for j = 1, 5, 9 and so on, as its azimuth, and x and y are the sine of the polar
            // angle times the cos and sin of the azimuth.
            loop1: for (int i = 0; i < sinCos.length / 8; i++) {
                int lastz = index;
                r[index][2] = sinCos[i * 4][1];
                for (int j = 1; j < sinCos.length / 4; j += 4) {
                    r[index][0] = sinCos[i * 4][0] * sinCos[j * 4][1];
                    r[index][1] = sinCos[i * 4][0] * sinCos[j * 4][0];
                    // z is written once for each ring and copied from that ring's first row. On
                    // ring 0, sin(0) is 0, so every candidate is (0, 0, 1) and all after the first
                    // count as duplicates.
                    r[index][2] = r[lastz][2];
                    boolean found = false;
                    for (int k = 0; k < index; k++) {
                        boolean same = true;
                        for (int m = 0; m < dim; m++) {
                            if (r[k][m] != r[index][m]) {
                                same = false;
                                break;
                            }
                        }
                        if (same) {
                            found = true;
                            skipped_duplicated++;
                            break;
                        }
                    }
                    if (!found) {
                        index++;
                    }
                    if (index == r.length) {
                        break loop1;
                    }
                }
                if (index == r.length) {
                    break;
                }
            }

            if (r != null) {
                r = Arrays.copyOf(r, index);
            }
        } else {
            r = null;
        }
        System.out.println("Created " + (r != null ? r.length : 0) + " points, skipped " + skipped_duplicated + " duplicates.");

        return r;
    }
}
