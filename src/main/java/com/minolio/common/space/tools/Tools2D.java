/*
 * Static 2D geometry helpers that work on plain float arrays. Rectangles are held as x, y, width,
 * height (xywh) or as left, top, right, bottom (ltrb), paths as runs of x, y pairs, and segments
 * as groups of four values x1, y1, x2, y2. Rectangle intersection is built from the corner tests,
 * the edges from rectangle2segments and the segment crossing test in intersectionPoint, which
 * every lineIntersection overload feeds. grow, moveXYWH, moveLTRB and rectangleAppend change the
 * array they receive and return that same array, while the other array-returning methods allocate
 * new ones. One static GHelper, replaceable through setGHelper, is shared by all callers for text
 * measurement, and TransformMatrix2D holds a mutable affine transform that it applies to point
 * arrays.
 */
package com.minolio.common.space.tools;

import java.util.Arrays;

public class Tools2D {
	/**
	 * Default text measurer: a rough estimate that treats every character as fontSize wide and
	 * ignores the font, e.g. "abc" at 12 gives [36, 12]; null text gives [0, 0].
	 */
	private static GHelper ghelper = new GHelper() {
		@Override
		public float[] evaluateTextSize(String text, String font,
				float fontSize) {
			float[] result = new float[] { 0, 0 };
			if (text != null) {
				result[0] = Math.round(fontSize * text.length());
				result[1] = Math.round(fontSize);
			}
			return result;
		}
	};

	public static GHelper getGHelper() {
		return ghelper;
	}

	/**
	 * Replaces the helper for every caller of getGHelper, since it is one static field.
	 */
	public static void setGHelper(GHelper ghelper) {
		Tools2D.ghelper = ghelper;
	}

	public static float[] join(float[] xy1, float[] xy2) {
		// Copies xy1 into a longer array first, then appends xy2 after it, so the result is xy1
		// followed by xy2; both must be non-null.
		float[] z = Arrays.copyOf(xy1, xy1.length + xy2.length);
		System.arraycopy(xy2, 0, z, xy1.length, xy2.length);
		return z;
	}

	/**
	 * Cuts consecutive chunks of the given sizes out of xy, starting at offset; once the running
	 * position reaches offset + len the loop stops and later entries stay null, e.g. split(a, 0,
	 * 4, 2, 2, 2) fills two chunks and leaves the third null.
	 */
	public static float[][] split(float[] xy, int offset, int len, int... size) {
		float[][] z = new float[size.length][];
		int off = offset;
		int maxOff = off + len;
		for (int i = 0; i < size.length; i++) {
			z[i] = new float[size[i]];
			System.arraycopy(xy, off, z[i], 0, size[i]);
			off += size[i];
			if (off >= maxOff)
				break;
		}
		return z;
	}

	/**
	 * maxLen is an end index clamped to xy.length, and the pair count is (maxLen - offset) / 2, so
	 * a trailing odd value is dropped; null comes back for null input, an offset leaving fewer
	 * than two values, or no whole pair. Example: 7 values, offset 1, maxLen 100 clamp to 7, give
	 * 3 pairs, with x taken from indices 1, 3 and 5.
	 */
	public static float[][] splitToXandY(float[] xy, int offset, int maxLen) {
		if (xy != null && (offset >= 0) && (offset <= xy.length - 2)) {
			if (maxLen > xy.length)
				maxLen = xy.length;
			float[][] XY;
			int sz = (maxLen - offset) / 2;
			if (sz < 1)
				return null;
			XY = new float[][] { new float[sz], new float[sz] };
			// off advances twice per pass, once in the body after reading x and once in the loop
			// header, so each pass consumes one pair.
			for (int i = 0, off = offset; i < sz; i++, off++) {
				XY[0][i] = xy[off++];
				XY[1][i] = xy[off];
			}
			return XY;
		}
		return null;
	}

	/**
	 * Same pair split as splitToXandY, but each value is cast to int, which truncates toward zero
	 * (e.g. -1.7 becomes -1).
	 */
	public static int[][] splitToXandYInt(float[] xy, int offset, int maxLen) {
		if (xy != null && (offset >= 0) && (offset <= xy.length - 2)) {
			if (maxLen > xy.length)
				maxLen = xy.length;
			int[][] XY;
			int sz = (maxLen - offset) / 2;
			if (sz < 1)
				return null;
			XY = new int[][] { new int[sz], new int[sz] };
			for (int i = 0, off = offset; i < sz; i++, off++) {
				XY[0][i] = (int) xy[off++];
				XY[1][i] = (int) xy[off];
			}
			return XY;
		}
		return null;
	}
	
	/**
	 * Adds dx to width and dy to height in place and returns the same array, so the caller's
	 * rectangle changes.
	 */
	public static float[] grow(float[] xywh, int dx, int dy){
		xywh[2] += dx;
		xywh[3] += dy;
		return xywh;
	}

	/**
	 * Shifts only the origin; width and height stay as they are.
	 */
	public static float[] moveXYWH(float[] xywh, int dx, int dy) {
		xywh[0] += dx;
		xywh[1] += dy;
		return xywh;
	}

	/**
	 * An ltrb box needs both corners shifted to keep its size, unlike the xywh version, which
	 * moves only x and y.
	 */
	public static float[] moveLTRB(float[] ltrb, int dx, int dy) {
		ltrb[0] += dx;
		ltrb[1] += dy;
		ltrb[2] += dx;
		ltrb[3] += dy;
		return ltrb;
	}

	/**
	 * Builds xywh from a position and a size kept at two separate offsets of one array.
	 */
	public static float[] toXYWH(float[] data, int xyOffset, int whOffset) {
		return new float[] { data[xyOffset], data[xyOffset + 1],
				data[whOffset], data[whOffset + 1] };
	}

	/**
	 * Adds width to x and height to y, e.g. 2, 3, 4, 5 gives 2, 3, 6, 8.
	 */
	public static float[] toLTRB(float[] data, int xywhOffset) {
		return new float[] { data[xywhOffset], data[xywhOffset + 1],
				data[xywhOffset] + data[xywhOffset + 2],
				data[xywhOffset + 1] + data[xywhOffset + 3] };
	}

	public static float[] toLTRB(float[] data, int xyOffset, int whOffset) {
		return new float[] { data[xyOffset], data[xyOffset + 1],
				data[xyOffset] + data[whOffset],
				data[xyOffset + 1] + data[whOffset + 1] };
	}


	/**
	 * Edges count as inside; a rectangle with negative width or height contains no point.
	 */
	public static boolean containsXYWH(float[] xywh, float[] xy) {
		return xy[0] >= xywh[0] && xy[0] <= xywh[0] + xywh[2] && xy[1] >= xywh[1]
				&& xy[1] <= xywh[1] + xywh[3];
	}

	public static boolean containsXYWH(float[] data, int xywhOffset,
			float[] xy) {
		return xy[0] >= data[xywhOffset]
				&& xy[0] <= data[xywhOffset] + data[xywhOffset + 2]
				&& xy[1] >= data[xywhOffset + 1]
				&& xy[1] <= data[xywhOffset + 1] + data[xywhOffset + 3];
	}

	public static boolean containsLTRB(float[] ltrb, float[] xy) {
		return xy[0] >= ltrb[0] && xy[0] <= ltrb[2] && xy[1] >= ltrb[1]
				&& xy[1] <= ltrb[3];
	}

	/**
	 * Same inclusive test as containsLTRB, reading the box from data at ltrbOffset.
	 */
	public static boolean containsLTRN(float[] data, int ltrbOffset, float[] xy) {
		return xy[0] >= data[ltrbOffset] && xy[0] <= data[ltrbOffset + 2]
				&& xy[1] >= data[ltrbOffset + 1]
				&& xy[1] <= data[ltrbOffset + 3];
	}

	/**
	 * Angle in radians, from -PI to PI, of the direction from the first point to the second,
	 * measured from the positive Y axis toward positive X: along +Y gives 0 and along +X gives
	 * PI/2. When dy is zero the sign of dx picks +PI/2 or -PI/2, so coincident points give PI/2
	 * rather than atan2's 0.
	 */
	public static double evaluateAngle(float x0, float y0, float x1, float y1) {
		float dx = x1 - x0;
		float dy = y1 - y0;
		//we swapping onto dx & dy, because we need angle to the Y-axis
		if (dy == 0) {
			if (dx >= 0)
				return Math.PI / 2.0;
			return -Math.PI / 2.0;
		}
		return Math.atan2(dx, dy);
	}

	public static double evaluateRadius(float centerX, float centerY, float x,
			float y) {
		double dx = x - centerX;
		double dy = y - centerY;
		return Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * The two corners of the ltrb box serve as endpoints, so this is the diagonal length, e.g. 0,
	 * 0, 3, 4 gives 5.
	 */
	public static double evaluateRadiusLTRB(float[] ltrb) {
		return evaluateRadius(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);
	}

	/**
	 * Unlike evaluateAngle, the angle here is measured from the X axis (cos for x, sin for y), in
	 * radians.
	 */
	public static double[] evaluatePoint(int centerX, int centerY, float angle, float radius) {
		return new double[] { centerX + Math.cos(angle) * radius,
				centerY + Math.sin(angle) * radius };
	}

	/**
	 * Distance from (x0, y0) to the infinite line through (x1, y1) and (x2, y2), not limited to
	 * the segment's ends. Vertical and horizontal lines are handled directly; otherwise the cross
	 * product is divided by the line length, e.g. line (0,0)-(4,4) and point (0,4) give 16 /
	 * sqrt(32), about 2.83.
	 */
	public static double evaluateDistanceToSegment(int x0, int y0, int x1, int y1, int x2, int y2) {
		long lower0 = (x2 - x1);
		long lower1 = (y2 - y1);
		// Coinciding endpoints define no line: the result is 0 only when the point is that same
		// spot.
		if (lower0 == 0 && lower1 == 0) {
			if (x0 == x1 && y0 == y1)
				return 0.0;
			return Double.NaN; // x1/y1-x2/y2 are the same points!
		}
		if (lower0 == 0)
			return Math.abs((x2 - x0));
		if (lower1 == 0)
			return Math.abs((y2 - y0));
		return Math.abs((x2 - x1) * (y1 - y0) - (x1 - x0) * (y2 - y1))
				/ Math.sqrt(lower0 * lower0 + lower1 * lower1);
	}

	/**
	 * Six angles, in evaluateAngle's Y-axis convention: centre to corners (ltrb[0], ltrb[1]),
	 * (ltrb[2], ltrb[1]), (ltrb[2], ltrb[3]), (ltrb[0], ltrb[3]), then the smallest and the
	 * largest of those four.
	 */
	public static double[] evaluateLTRBRays(int centerX, int centerY, float[] ltrb) {
		double[] rays = new double[] {
				evaluateAngle(centerX, centerY, ltrb[0], ltrb[1]),
				evaluateAngle(centerX, centerY, ltrb[2], ltrb[1]),
				evaluateAngle(centerX, centerY, ltrb[2], ltrb[3]),
				evaluateAngle(centerX, centerY, ltrb[0], ltrb[3]),
				0, 0
		};
		// Both summary slots start at the first corner angle, and the loops stop at length - 2, so
		// only the four corner angles are compared.
		rays[rays.length - 2] = rays[0];
		rays[rays.length - 1] = rays[0];
		for (int i = 0; i < rays.length - 2; i++)
			rays[rays.length - 2] = Math.min(rays[i], rays[rays.length - 2]);
		for (int i = 0; i < rays.length - 2; i++)
			rays[rays.length - 1] = Math.max(rays[i], rays[rays.length - 1]);
		return rays;
	}

	public static double[] evaluateXYWHRays(int centerX, int centerY, float[] xywh) {
		return evaluateLTRBRays(centerX, centerY,
				new float[] { xywh[0], xywh[1], xywh[0] + xywh[2],
						xywh[1] + xywh[3] });
	}

	/**
	 * Bounding box over any number of arrays of x, y pairs, returned as ltrb (min x, min y, max x,
	 * max y), not xywh. Null or one-value arrays are skipped in the loop, but the first array also
	 * seeds the box, so it must hold a pair. Example: {1, 5, 3, 2} and {0, 4} give 0, 2, 3, 5.
	 */
	public static float[] evaluateBounds(float[]... points) {
		if (points == null || points.length == 0)
			return null;
		float[] r = new float[4];
		r[0] = r[2] = points[0][0];
		r[1] = r[3] = points[0][1];
		for (int i = 0; i < points.length; i++) {
			if (points[i] == null || points[i].length < 2)
				continue;
			for (int j = 0; j < points[i].length; j += 2) {
				r[0] = Math.min(r[0], points[i][j]);
				r[1] = Math.min(r[1], points[i][j + 1]);
				r[2] = Math.max(r[2], points[i][j]);
				r[3] = Math.max(r[3], points[i][j + 1]);
			}
		}
		return r;
	}

	/**
	 * Touching edges count as intersecting, e.g. 0, 0, 2, 2 and 2, 0, 2, 2 share x = 2 and give
	 * true.
	 */
	public static boolean rectanglesHaveIntersection(float[] xywh1, float[] xywh2) {
		float x0 = xywh1[0];
		float y0 = xywh1[1];
		float x1 = x0 + xywh1[2];
		float y1 = y0 + xywh1[3];
		float x2 = xywh2[0];
		float y2 = xywh2[1];
		float x3 = x2 + xywh2[2];
		float y3 = y2 + xywh2[3];
		if (x0 > x3 || x1 < x2)
			return false;
		if (y0 > y3 || y1 < y2)
			return false;
		return true;
	}

	/**
	 * Overlap as a new xywh array, or null when the rectangles are apart; touching gives zero
	 * width or height. There are three cases: corners of the second inside the first, corners of
	 * the first inside the second, or neither, as when two strips cross.
	 */
	public static float[] rectangleIntersection(float[] xywh1, float[] xywh2) {
		float x0 = xywh1[0];
		float y0 = xywh1[1];
		float x1 = x0 + xywh1[2];
		float y1 = y0 + xywh1[3];
		float x2 = xywh2[0];
		float y2 = xywh2[1];
		float x3 = x2 + xywh2[2];
		float y3 = y2 + xywh2[3];
		if (x0 > x3 || x1 < x2)
			return null;
		if (y0 > y3 || y1 < y2)
			return null;
		float[] result = new float[4];
		// Corners in the order (minX, minY), (maxX, minY), (maxX, maxY), (minX, maxY); a true flag
		// means that corner lies in the other rectangle. Indices 0 and 3 are the min-x corners and
		// 0 and 1 the min-y corners, which the edge picks below rely on.
		boolean[] lrrl = rectangleContains(xywh1, new float[] { x2, y2, x3, y2,
				x3, y3, x2, y3 });
		boolean[] lrrl2 = rectangleContains(xywh2, new float[] { x0, y0, x1,
				y0, x1, y1, x0, y1 });
		if (hasTrue(lrrl)) {
			if (hasFalse(lrrl)) {
				// Each overlap edge comes from the second rectangle when a corner on that side
				// lies inside the first, else from the first. Example: 0, 0, 10, 10 with 5, 5, 10,
				// 10 has only corner 0 inside, giving edges 5, 5, 10, 10 and so xywh 5, 5, 5, 5.
				result[0] = (lrrl[0] || lrrl[3]) ? x2 : x0;
				result[1] = (lrrl[0] || lrrl[1]) ? y2 : y0;
				result[2] = (lrrl[1] || lrrl[2]) ? x3 : x1;
				result[3] = (lrrl[2] || lrrl[3]) ? y3 : y1;
				result[2] -= result[0];
				result[3] -= result[1];
			} else {
				// All four corners inside means the second rectangle lies within the first, so it
				// is the overlap itself.
				System.arraycopy(xywh2, 0, result, 0, result.length);
			}
		} else if (hasTrue(lrrl2)) {
			if (hasFalse(lrrl2)) {
				// Mirror of the branch above with the two rectangles' roles swapped.
				result[0] = (lrrl2[0] || lrrl2[3]) ? x0 : x2;
				result[1] = (lrrl2[0] || lrrl2[1]) ? y0 : y2;
				result[2] = (lrrl2[1] || lrrl2[2]) ? x1 : x3;
				result[3] = (lrrl2[2] || lrrl2[3]) ? y1 : y3;
				result[2] -= result[0];
				result[3] -= result[1];
			} else {
				System.arraycopy(xywh1, 0, result, 0, result.length);
			}
		} else {
			// must search intersections
			boolean firstPoint = true;
			float[] rectSegments1 = rectangle2segments(xywh1);
			float[] rectSegments2 = rectangle2segments(xywh2);
			for (int i = 0; i < rectSegments1.length; i += 4) {
				for (int j = 0; j < rectSegments2.length; j += 4) {
					double[] xy = lineIntersection(rectSegments1, i,
							rectSegments2, j);
					if (xy != null) {
						if (firstPoint) {
							result[0] = result[2] = (float) xy[0];
							result[1] = result[3] = (float) xy[1];
							firstPoint = false;
						} else {
							result[0] = (float) Math.min(result[0], xy[0]);
							result[1] = (float) Math.min(result[1], xy[1]);
							result[2] = (float) Math.max(result[2], xy[0]);
							result[3] = (float) Math.max(result[3], xy[1]);
						}
					}
				}
			}
			// Turns the collected max corner into width and height.
			result[2] -= result[0];
			result[3] -= result[1];
		}
		return result;
	}

	/**
	 * Crossings of the four-value segment line with each rectangle edge, as a flat x, y list
	 * rounded to whole numbers, or null when there is none. A crossing exactly at a corner can be
	 * found by both edges that meet there, so it can appear twice.
	 */
	public static float[] rectangleLineIntersection(float[] xywh, float[] line) {
		float[] result = null;
		float[] segments = rectangle2segments(xywh);
		for (int i = 0; i < segments.length; i += 4) {
			double[] d = lineIntersection(line, 0, segments, i);
			if (d != null) {
				if (result == null) {
					result = new float[] { (int) Math.round(d[0]),
							(int) Math.round(d[1]) };
				} else {
					int idx = result.length;
					// The array is regrown by one pair for each hit.
					result = Arrays.copyOf(result, idx + 2);
					result[idx] = (int) Math.round(d[0]);
					result[idx + 1] = (int) Math.round(d[1]);
				}
			}
		}
		return result;
	}

	/**
	 * One flag per x, y pair, telling whether that point lies in the xywh rectangle, edges
	 * included.
	 */
	public static boolean[] rectangleContains(float[] xywh, float[] xy) {
		boolean[] result = new boolean[xy.length / 2];
		float maxX = xywh[0] + xywh[2];
		float maxY = xywh[1] + xywh[3];
		for (int i = 0; i < xy.length; i += 2) {
			result[i / 2] = xy[i] >= xywh[0] && xy[i] <= maxX && xy[i + 1] >= xywh[1]
					&& xy[i + 1] <= maxY;
		}
		return result;
	}

	/**
	 * True when the second rectangle lies entirely within the first; shared edges are allowed.
	 */
	public static boolean rectangleXYWHWraps(float[] xywh, float[] xywh2){
        return xywh[0] <= xywh2[0] && xywh[1] <= xywh2[1] && 
        		(xywh[0] + xywh[2]) >= (xywh2[0] + xywh2[2]) && 
        		(xywh[1] + xywh[3]) >= (xywh2[1] + xywh2[3]);
	}
	
	public static boolean[] rectangleLTRBContains(float[] ltrb, float[] xy) {
		boolean[] result = new boolean[xy.length / 2];
		for (int i = 0; i < xy.length; i += 2) {
			result[i / 2] = xy[i] >= ltrb[0] && xy[i] <= ltrb[2]
					&& xy[i + 1] >= ltrb[1] && xy[i + 1] <= ltrb[3];
		}
		return result;
	}

	/**
	 * Grows the rectangle at xywhOffset in place to its union with the one at extraOffset; if
	 * either array is null or too short for four values from its offset, xywh comes back
	 * unchanged.
	 */
	public static float[] rectangleAppend(float[] xywh, int xywhOffset,
			float[] extraXYWH, int extraOffset) {
		if (xywh == null || xywh.length < xywhOffset + 4)
			return xywh;
		if (extraXYWH == null || extraXYWH.length < extraOffset + 4)
			return xywh;
		// The far edges are computed before the origin is overwritten below, because the new size
		// is measured from the new origin. Example: 0, 0, 2, 2 with 5, 1, 1, 4 gives far edges 6
		// and 5, so the result is 0, 0, 6, 5.
		float maxX = Math.max(xywh[xywhOffset] + xywh[xywhOffset + 2],
				extraXYWH[extraOffset] + extraXYWH[extraOffset + 2]);
		float maxY = Math.max(xywh[xywhOffset + 1] + xywh[xywhOffset + 3],
				extraXYWH[extraOffset + 1] + extraXYWH[extraOffset + 3]);
		xywh[xywhOffset] = Math.min(xywh[xywhOffset], extraXYWH[extraOffset]);
		xywh[xywhOffset + 1] = Math.min(xywh[xywhOffset + 1],
				extraXYWH[extraOffset + 1]);
		xywh[xywhOffset + 2] = maxX - xywh[xywhOffset];
		xywh[xywhOffset + 3] = maxY - xywh[xywhOffset + 1];
		return xywh;
	}



	/**
	 * Edges at min x, min y, max x and max y in that order, each as x1, y1, x2, y2, chained around
	 * the rectangle so each edge starts where the previous one ends.
	 */
	public static float[] rectangle2segments(float[] xywh) {
		float[] result = new float[16];
		float minX = xywh[0];
		float minY = xywh[1];
		float maxX = xywh[0] + xywh[2];
		float maxY = xywh[1] + xywh[3];
		result[0] = minX;
		result[1] = maxY;
		result[2] = minX;
		result[3] = minY;
		result[4] = minX;
		result[5] = minY;
		result[6] = maxX;
		result[7] = minY;
		result[8] = maxX;
		result[9] = minY;
		result[10] = maxX;
		result[11] = maxY;
		result[12] = maxX;
		result[13] = maxY;
		result[14] = minX;
		result[15] = maxY;
		return result;
	}

	/**
	 * 
	 * @param xywh
	 *            - rectangle as x, y, width, height
	 * @param close
	 *            - analog for "closePath"
	 * @return xy-array of the corner points; when closed, the first point is
	 *         repeated at the end
	 */
	public static float[] rectangle2path(float[] xywh, boolean close) {
		// Corners go (minX, minY), (maxX, minY), (maxX, maxY), (minX, maxY), the order used for
		// the corner flags in rectangleIntersection.
		float[] result = new float[close ? 10 : 8];
		float minX = xywh[0];
		float minY = xywh[1];
		float maxX = xywh[0] + xywh[2];
		float maxY = xywh[1] + xywh[3];
		result[0] = minX;
		result[1] = minY;
		result[2] = maxX;
		result[3] = minY;
		result[4] = maxX;
		result[5] = maxY;
		result[6] = minX;
		result[7] = maxY;
		if (close) {
			result[8] = minX;
			result[9] = minY;
		}
		return result;
	}

	/**
	 * Bounding box of all x, y pairs as xywh; the loop bound skips a trailing odd value, and at
	 * least two values are needed. Example: 1, 1, 4, 1, 4, 3 gives 1, 1, 3, 2.
	 */
	public static float[] path2rectangle(float[] path) {
		float[] result = new float[4];
		result[0] = path[0]; // x
		result[1] = path[1]; // y
		result[2] = path[0]; // x
		result[3] = path[1];
		for (int i = 2; i < path.length - 1; i += 2) {
			result[0] = Math.min(result[0], path[i]);
			result[1] = Math.min(result[1], path[i + 1]);
			result[2] = Math.max(result[2], path[i]);
			result[3] = Math.max(result[3], path[i + 1]);
		}
		result[2] -= result[0];
		result[3] -= result[1];
		return result;
	}

	/**
	 * A path of n points becomes n - 1 chained segments, each inner point shared by two of them; a
	 * non-null segmentsCount caps the count. Example: points p0, p1, p2 give p0 p1 and p1 p2 in 8
	 * values.
	 */
	public static float[] path2segments(float[] path, Integer segmentsCount) {
		float[] result = new float[(segmentsCount != null) ? Math
				.min(path.length / 2 - 1, segmentsCount) * 4
				: (path.length / 2 - 1) * 4];
		for (int i = 0; i < path.length - 2 && i * 2 < result.length; i += 2) {
			// Each one-point step (2 values) in the path writes one four-value segment, so the
			// output offset is twice the input offset.
			int offR = i*2;
			int offP = i;
			result[offR] = path[offP];
			result[offR + 1] = path[offP + 1];
			result[offR + 2] = path[offP + 2];
			result[offR + 3] = path[offP + 3];
		}
		return result;
	}

	// ============= helpers ==============

	public static boolean hasTrue(boolean[] bools) {
		// An empty array gives false.
		for (boolean b : bools)
			if (b)
				return true;
		return false;
	}

	public static boolean hasFalse(boolean[] bools) {
		// An empty array gives false.
		for (boolean b : bools)
			if (!b)
				return true;
		return false;
	}

	// ========= algebra =================

	public static double[] lineIntersection(float[] points, int line1Offset,
			int line2Offset) {
		// Both segments are read from the same array, four values each; like every overload here
		// this goes to intersectionPoint, so the segments themselves must cross, not just their
		// extensions.
		return intersectionPoint(points[line1Offset], points[line1Offset + 1],
				points[line1Offset + 2], points[line1Offset + 3],
				points[line2Offset], points[line2Offset + 1],
				points[line2Offset + 2], points[line2Offset + 3]);
	}

	public static double[] lineIntersection(float[] line1, float[] line2) {
		return intersectionPoint(line1[0], line1[1], line1[2], line1[3],
				line2[0], line2[1], line2[2], line2[3]);
	}

	public static double[] lineIntersection(float[] line1, int offset1,
			float[] line2, int offset2) {
		return intersectionPoint(line1[offset1], line1[offset1 + 1],
				line1[offset1 + 2], line1[offset1 + 3], line2[offset2],
				line2[offset2 + 1], line2[offset2 + 2], line2[offset2 + 3]);
	}

	/**
	 * int and mixed-type overloads widen their values to double; nothing is rounded.
	 */
	public static double[] lineIntersection(int[] line1, int[] line2) {
		return intersectionPoint(line1[0], line1[1], line1[2], line1[3],
				line2[0], line2[1], line2[2], line2[3]);
	}

	public static double[] lineIntersection(int[] line1, float[] line2) {
		return intersectionPoint(line1[0], line1[1], line1[2], line1[3],
				line2[0], line2[1], line2[2], line2[3]);
	}

	public static double[] lineIntersection(float[] line1, double[] line2) {
		return intersectionPoint(line1[0], line1[1], line1[2], line1[3],
				line2[0], line2[1], line2[2], line2[3]);
	}

	public static double[] lineIntersection(int[] line1, double[] line2) {
		return intersectionPoint(line1[0], line1[1], line1[2], line1[3],
				line2[0], line2[1], line2[2], line2[3]);
	}

	public static double[] lineIntersection(double[] line1, double[] line2) {
		return intersectionPoint(line1[0], line1[1], line1[2], line1[3],
				line2[0], line2[1], line2[2], line2[3]);
	}

	/**
	 * Returns intersection point when true result is not required. This method
	 * not cares about lines length and does not excludes lines intersections
	 * outside of them.
	 */
	public static double[] intersectionPoint0(double x1, double y1, double x2,
			double y2, double x3, double y3, double x4, double y4) {
		// Both coordinates share one denominator, which is zero for parallel or coincident lines;
		// double division then yields Infinity or NaN instead of throwing.
		return new double[] {
				((x2 - x1)
						* (x3 * y4 - x4 * y3) - (x4 - x3) * (x1
						* y2 - x2 * y1))
						/ ((x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4)),
				((y3 - y4) * (x1 * y2 - x2 * y1) - (y1 - y2)
						* (x3 * y4 - x4 * y3))
						/ ((x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4)) };
	}

	/**
	 * Float twin of intersectionPoint below, with the same parameters and results.
	 */
	public static float[] intersectionPointFloat(float p0_x, float p0_y,
			float p1_x, float p1_y, float p2_x, float p2_y, float p3_x,
			float p3_y) {
		float s1_x = p1_x - p0_x;
		float s1_y = p1_y - p0_y;
		float s2_x = p3_x - p2_x;
		float s2_y = p3_y - p2_y;

		float divider = (-s2_x * s1_y + s1_x * s2_y);
		if (divider == 0)
			return null;
		float s = (-s1_y * (p0_x - p2_x) + s1_x * (p0_y - p2_y)) / divider;
		float t = (s2_x * (p0_y - p2_y) - s2_y * (p0_x - p2_x)) / divider;
		if (s >= 0 && s <= 1 && t >= 0 && t <= 1)
			return new float[] { p0_x + (t * s1_x), p0_y + (t * s1_y) };
		return null; // No collision
	}

	/**
	 * t places the point on the first segment p0-p1 and s on the second, p2-p3; both must lie in
	 * 0..1, ends included, so touching ends count. Parallel or collinear segments give a zero
	 * divider and null even when they overlap. Example: (0,0)-(2,2) with (0,2)-(2,0) gives divider
	 * -8, s = t = 0.5 and the point (1, 1).
	 */
	public static double[] intersectionPoint(double p0_x, double p0_y,
			double p1_x, double p1_y, double p2_x, double p2_y, double p3_x,
			double p3_y) {
		double s1_x = p1_x - p0_x;
		double s1_y = p1_y - p0_y;
		double s2_x = p3_x - p2_x;
		double s2_y = p3_y - p2_y;

		double divider = (-s2_x * s1_y + s1_x * s2_y);
		if (divider == 0)
			return null;
		double s = (-s1_y * (p0_x - p2_x) + s1_x * (p0_y - p2_y)) / divider;
		double t = (s2_x * (p0_y - p2_y) - s2_y * (p0_x - p2_x)) / divider;

		if (s >= 0 && s <= 1 && t >= 0 && t <= 1) {
			// Collision detected
			return new double[] { p0_x + (t * s1_x),
					p0_y + (t * s1_y) };
		}
		return null; // No collision
	}

	private static String SPACES = "                                                                                 ";

	/**
	 * Lengths shorter than SPACES are cut from it; longer ones join whole copies and recurse on
	 * the rest.
	 */
	public static String spaces(int len) {
		if (len < SPACES.length()) {
			return SPACES.substring(0, len);
		}
		return SPACES + spaces(len - SPACES.length());
	}

	/**
	 * Formats the pair at offset as "(x, y)"; null for a null array or fewer than two values.
	 */
	public static String toPointString(float[] ps, int offset) {
		if (ps == null || ps.length <= 1)
			return null;
		return "(" + ps[offset] + ", " + ps[offset + 1] + ")";
	}

	/**
	 * Needs at least four values from offset, else null.
	 */
	public static String toXYWHString(float[] xywh, int offset) {
		if (xywh == null || xywh.length - offset <= 3)
			return null;
		return "(" + xywh[offset] + ", " + xywh[offset + 1] + ", "
				+ xywh[offset + 2] + ", " + xywh[offset + 3] + ")";
	}

	public static interface GHelper {
		float[] evaluateTextSize(String text, String font, float fontSize);
	}

	/**
	 * Affine transform held as two rows, x' = xx*x + xy*y + xo and y' = yx*x + yy*y + yo, starting
	 * as identity. scale, translate, zrot and mult each add their step after the existing
	 * transform, and transform applies the result to point arrays.
	 */
	public static class TransformMatrix2D {
		float xx = 1.0f, xy = 0.0f, xo = 0.0f; // x transform
		float yx = 0.0f, yy = 1.0f, yo = 0.0f; // y transform
		static final double pi = Math.PI;

		TransformMatrix2D() {
		}

		/**
		 * The offsets are scaled too, so the scale acts on already transformed points, e.g.
		 * translate(2, 0) then scale(3) maps x = 0 to 6.
		 */
		void scale(float f) {
			xx *= f;
			xy *= f;
			xo *= f;
			yx *= f;
			yy *= f;
			yo *= f;
		}

		void scale(float xf, float yf) {
			xx *= xf;
			xy *= xf;
			xo *= xf;
			yx *= yf;
			yy *= yf;
			yo *= yf;
		}

		void translate(float x, float y) {
			xo += x;
			yo += y;
		}

		/**
		 * Rotates by theta degrees after the current transform; all six new values are computed
		 * from the old ones before any is stored. Example: zrot(90) on identity gives x' = -y and
		 * y' = x, so (1, 0) goes to (0, 1), up to rounding of cos.
		 */
		void zrot(double theta) {
			theta *= (Math.PI / 180.0);
			double ct = Math.cos(theta);
			double st = Math.sin(theta);
			float Nyx = (float) (yx * ct + xx * st);
			float Nyy = (float) (yy * ct + xy * st);
			float Nyo = (float) (yo * ct + xo * st);
			float Nxx = (float) (xx * ct - yx * st);
			float Nxy = (float) (xy * ct - yy * st);
			float Nxo = (float) (xo * ct - yo * st);
			yo = Nyo;
			yx = Nyx;
			yy = Nyy;
			xo = Nxo;
			xx = Nxx;
			xy = Nxy;
		}

		/**
		 * Multiply a transformation onto the left. This can be used to apply a
		 * new transform onto an existing transform.
		 */
		void mult(TransformMatrix2D rhs) {
			// Points go through this transform first and then through rhs, e.g. this as
			// translate(1, 0) and rhs as scale(2) map x = 0 to 2.
			float lxx = xx * rhs.xx + yx * rhs.xy;
			float lxy = xy * rhs.xx + yy * rhs.xy;
			float lxo = xo * rhs.xx + yo * rhs.xy + rhs.xo;
			float lyx = xx * rhs.yx + yx * rhs.yy;
			float lyy = xy * rhs.yx + yy * rhs.yy;
			float lyo = xo * rhs.yx + yo * rhs.yy + rhs.yo;
			xx = lxx;
			xy = lxy;
			xo = lxo;
			yx = lyx;
			yy = lyy;
			yo = lyo;
		}

		void unit() {
			xo = 0.0f;
			xx = 1.0f;
			xy = 0.0f;
			yo = 0.0f;
			yx = 0.0f;
			yy = 1.0f;
		}

		/**
		 * Writes the first nvert points of v into tv, truncating each coordinate toward zero; tv
		 * must hold at least nvert * 2 values. The loop runs from the last point back to the
		 * first, taking one point off i before each test.
		 */
		void transform(float[] v, int[] tv, int nvert) {
			int pointSize = 2;

			float lxx = xx;
			float lxy = xy;
			float lxo = xo;
			float lyx = yx;
			float lyy = yy;
			float lyo = yo;
			for (int i = nvert * pointSize; (i -= pointSize) >= 0;) {
				float x = v[i];
				float y = v[i + 1];
				tv[i] = (int) (x * lxx + y * lxy + lxo);
				tv[i + 1] = (int) (x * lyx + y * lyy + lyo);
			}
		}

		/**
		 * Each point's x and y are read into locals before its outputs are written, so v and tv
		 * may be the same array.
		 */
		void transform(float[] v, float[] tv, int nvert) {
			
			int pointSize = 2; 
			
			float lxx = xx;
			float lxy = xy;
			float lxo = xo;
			float lyx = yx;
			float lyy = yy;
			float lyo = yo;

			for (int i = nvert * pointSize; (i -= pointSize) >= 0;) {
				float x = v[i];
				float y = v[i + 1];
				tv[i] = x * lxx + y * lxy + lxo;
				tv[i + 1] = x * lyx + y * lyy + lyo;
			}
		}

		@Override
		public String toString() {
			// Prints each row with its offset first: [xo,xx,xy;yo,yx,yy].
			return "[" + xo + "," + xx + "," + xy + ";" + yo + "," + yx + ","
					+ yy + "]";
		}
	}

}
