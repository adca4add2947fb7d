/*
 * Static helpers for Pt values: conversions between primitive arrays, boxed arrays, Number arrays
 * and the values read from a Pt, plus geometry such as distances, means, cross products and
 * circles around a centre. Bounds helpers gather min, max or corner points from PtBounds instances
 * into one list, and histogram sorts integer values into ranges. DefaultSpacingOrder yields an
 * order of axis indices, and PtMatrixGridMapper exposes an array of Pt values as a MatrixGrid
 * table with one row per point. The static methods keep no state and work only on their arguments.
 */
package com.minolio.x.pt;

import com.minolio.common.MatrixGrid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class PtTools {

	/**
	 * Each FSO flag is a distinct bit, so the sets below that are built with + equal a bitwise OR.
	 * FSOC_ALL is 31, and FSO_NEAREST_ONLY (32) is left out of every set.
	 */
	public static final long FSO_UP = 1;
	public static final long FSO_DOWN = 1 << 1;
	public static final long FSO_INCLUDE_TOUCHING = 1 << 2;
	public static final long FSO_INCLUDE_OVERLAPPING = 1 << 3;
	public static final long FSO_INCLUDE_DISTANT = 1 << 4;
	public static final long FSO_NEAREST_ONLY = 1 << 5;
	public static final long FSOC_ALL = FSO_UP + FSO_DOWN + FSO_INCLUDE_OVERLAPPING + FSO_INCLUDE_TOUCHING + FSO_INCLUDE_DISTANT;
	/**
	 * Subtracting removes just one bit only because that bit is known to be set in FSOC_ALL: 31 -
	 * 2 gives 29, and 31 - 1 gives 30.
	 */
	public static final long FSOC_ALL_UP = FSOC_ALL - FSO_DOWN;
	public static final long FSOC_ALL_DOWN = FSOC_ALL - FSO_UP;
	public static final long FSOC_NO_REMOTE = FSO_UP + FSO_DOWN + FSO_INCLUDE_OVERLAPPING + FSO_INCLUDE_TOUCHING;


	/**
	 * Varargs passthrough: separate arguments arrive as a new array, but an explicit array
	 * argument comes back as the same reference, so the caller shares it.
	 */
	public static byte[] bb2bb(byte ... nn) {
		return nn;
	}

	public static short[] ss2ss(short ... nn) {
		return nn;
	}

	public static int[] ii2ii(int ... nn) {
		return nn;
	}

	public static long[] ll2ll(long ... nn) {
		return nn;
	}

	public static float[] ff2ff(float ... nn) {
		return nn;
	}

	public static double[] dd2dd(double ... nn) {
		return nn;
	}

	/**
	 * Each entry is narrowed through intValue, so fractions are truncated and 2.9 becomes 2.
	 * Entries must not be null.
	 */
	public static int[] NN2ii(Number ... nn) {
		int[] rr = new int[nn.length];
		for (int i = 0; i < rr.length; i++) {
			rr[i] = nn[i].intValue();
		}
		return rr;
	}

	public static long[] NN2ll(Number ... nn) {
		long[] rr = new long[nn.length];
		for (int i = 0; i < rr.length; i++) {
			rr[i] = nn[i].longValue();
		}
		return rr;
	}

	public static float[] NN2ff(Number ... nn) {
		float[] rr = new float[nn.length];
		for (int i = 0; i < rr.length; i++) {
			rr[i] = nn[i].floatValue();
		}
		return rr;
	}

	public static double[] NN2dd(Number ... nn) {
		double[] rr = new double[nn.length];
		for (int i = 0; i < rr.length; i++) {
			rr[i] = nn[i].doubleValue();
		}
		return rr;
	}

	/**
	 * Boxing copy into a new array of the same length, one element for each input value.
	 */
	public static Integer[] ii2II(int ... nn) {
		Integer[] rr = new Integer[nn.length];
		for (int i = 0; i < rr.length; i++) {
			rr[i] = nn[i];
		}
		return rr;
	}

	public static Long[] ll2LL(long ... nn) {
		Long[] rr = new Long[nn.length];
		for (int i = 0; i < rr.length; i++) {
			rr[i] = nn[i];
		}
		return rr;
	}

	public static Float[] ff2FF(float ... nn) {
		Float[] rr = new Float[nn.length];
		for (int i = 0; i < rr.length; i++) {
			rr[i] = nn[i];
		}
		return rr;
	}

	public static Double[] dd2DD(double ... nn) {
		Double[] rr = new Double[nn.length];
		for (int i = 0; i < rr.length; i++) {
			rr[i] = nn[i];
		}
		return rr;
	}

	/**
	 * Appends the varargs values after nn, and a null nnx adds nothing; ii2II(new int[]{1, 2}, 3)
	 * gives [1, 2, 3].
	 */
	public static Integer[] ii2II(int[] nn, int ...nnx) {
		Integer[] rr = new Integer[nn.length + (nnx != null ? nnx.length : 0)];
		for (int i = 0; i < nn.length; i++) {
			rr[i] = nn[i];
		}
		if (nnx != null) {
			for (int i = 0; i < nnx.length; i++) {
				rr[nn.length + i] = nnx[i];
			}
		}
		return rr;
	}

	/**
	 * The array length comes from dimh() and each slot is read through i at the same index; the
	 * other pt2 methods do the same with l, f and d.
	 */
	public static int[] pt2ii(Pt pt) {
		int[] r = new int[pt.dimh()];
		for (int i = 0; i < r.length; i++) {
			r[i] = pt.i(i);
		}
		return r;
	}

	public static long[] pt2ll(Pt pt) {
		long[] r = new long[pt.dimh()];
		for (int i = 0; i < r.length; i++) {
			r[i] = pt.l(i);
		}
		return r;
	}

	public static float[] pt2ff(Pt pt) {
		float[] r = new float[pt.dimh()];
		for (int i = 0; i < r.length; i++) {
			r[i] = pt.f(i);
		}
		return r;
	}

	public static double[] pt2dd(Pt pt) {
		double[] r = new double[pt.dimh()];
		for (int i = 0; i < r.length; i++) {
			r[i] = pt.d(i);
		}
		return r;
	}

	/**
	 * Same narrowing as the array form, filled in the collection's iteration order.
	 */
	public static int[] NN2ii(Collection<Number> nn) {
		int[] rr = new int[nn.size()];
		int idx = 0;
		for (Number n : nn) {
			rr[idx++] = n.intValue();
		}
		return rr;
	}

	/**
	 * Counts the entries equal to value; an empty array gives 0.
	 */
	public static int count(int[] data, int value) {
		int c = 0;
		for (int i : data) {
			if (i == value) {
				c++;
			}
		}
		return c;
	}

	/**
	 * A null argument gives false. Otherwise every index below dim() must read exactly 0 through
	 * d, so even 1e-12 gives false.
	 */
	public static boolean isZeroPoint(Pt pt) {
		if (pt == null) {
			return false;
		}
		for (int i = 0; i < pt.dim(); i++) {
			if (pt.d(i) != 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Square root of the sum of squares, so values 3 and 4 give 5.
	 */
	public static double vectorLength(Pt pt) {
		double d = 0;
		for (int i = 0; i < pt.dim(); i++) {
			double r = pt.d(i);
			d += r * r;
		}
		return Math.sqrt(d);
	}

	/**
	 * Only the indices that both points share are compared, so any extra dimensions of the longer
	 * point are ignored.
	 */
	public static double distance(Pt a, Pt b) {
		double d = 0;
		for (int i = 0; i < Math.min(a.dim(),  b.dim()); i++) {
			double r = a.d(i) - b.d(i);
			d += (r * r);
		}
		return Math.sqrt(d);
	}

	/**
	 * The result is a minus b, so it runs from b toward a. With asUnitVector it is scaled by the
	 * reciprocal of its length, so 3, 4 becomes 0.6, 0.8.
	 */
	public static Pt direction(Pt a, Pt b, boolean asUnitVector) {
		Pt pt = a.copy();
		pt.subtract(b);
		if (asUnitVector) {
			double d = PtTools.vectorLength(pt);
			pt.mult(1.d / d); // make it into a unit-length vector
		}
		return pt;
	}

	/**
	 * Arithmetic mean: the points are summed onto a copy of pts[0], then divided by their count.
	 * For 2, 4, 8 the result is 4.667. Null entries after the first are skipped.
	 */
	public static Pt average(Pt ... pts) {
		if (pts == null || pts.length == 0 || pts[0] == null) {
			return null;
		}
		// Working on a copy leaves the caller's first point unchanged.
		Pt r = pts[0].copy();
		int n = 0;
		for (Pt pt : pts) {
			// The seed is counted once but not added again, and that is why n++ == 0 skips it.
			// Null entries are skipped before n is incremented, so they do not enlarge the
			// divisor.
			if (pt == null || n++ == 0) {
				continue;
			}
			for (int i = 0; i < pt.dim(); i++) {
				// The type of the result's component decides the arithmetic.
				if (r.v(i) instanceof Long) {
					r.v(i, r.l(i) + pt.l(i));
				} else {
					r.v(i, r.d(i) + pt.d(i));
				}
			}
		}
		return divide(r, n);
	}

	// Long components use integer division, which truncates: (3 + 4) / 2 gives 3.
	static Pt divide(Pt r, int n) {
		for (int i = 0; i < r.dim(); i++) {
			if (r.v(i) instanceof Long) {
				r.v(i, r.l(i) / n);
			} else {
				r.v(i, r.d(i) / n);
			}
		}
		return r;
	}

	/**
	 * The same mean over all the collections' points. Seeded from the first element of the first
	 * collection, which must not be null.
	 */
	public static Pt average(Collection<Pt> ... ptss) {
		// An empty first collection gives null even if later collections hold points.
		if (ptss == null || ptss.length == 0 || ptss[0] == null || ptss[0].isEmpty()) {
			return null;
		}
		Pt r = ptss[0].iterator().next().copy();
		int n = 0;
		for (Collection<Pt> pts : ptss) {
			for (Pt pt : pts) {
				// n keeps counting across all the collections, so the seed is the only point
				// skipped and n ends as the count of non-null points.
				if (pt == null || n++ == 0) {
					continue;
				}
				for (int i = 0; i < pt.dim(); i++) {
					if (r.v(i) instanceof Long) {
						r.v(i, r.l(i) + pt.l(i));
					} else {
						r.v(i, r.d(i) + pt.d(i));
					}
				}
			}
		}
		return divide(r, n);
	}

	/**
	 * min chooses what each bounds contributes: null adds all of getCorners, true adds only min(),
	 * and false adds only max(). Null collections and null bounds are skipped, yet a null or empty
	 * first collection returns an empty list whatever the rest hold.
	 */
	public static List<Pt> boundsPoints(Boolean min, Collection<PtBounds> ... bss) {
		List<Pt> r = new ArrayList<Pt>();
		if (bss == null || bss.length == 0 || bss[0] == null || bss[0].isEmpty()) {
			return r;
		}
		for (Collection<PtBounds> bs : bss) {
			if (bs == null) {
				continue;
			}
			for (PtBounds b : bs) {
				if (b == null) {
					continue;
				}
				if (min == null) {
					r.addAll(b.getCorners());
				} else if (min) {
					r.add(b.min());
				} else {
					r.add(b.max());
				}
			}
		}
		return r;
	}

	/**
	 * Same choice over an array: a null first element returns an empty list, while later nulls are
	 * skipped.
	 */
	public static List<Pt> boundsPoints(Boolean min, PtBounds ... bs) {
		List<Pt> r = new ArrayList<Pt>();
		if (bs == null || bs.length == 0 || bs[0] == null) {
			return r;
		}
		for (PtBounds b : bs) {
			if (b == null) {
				continue;
			}
			if (min == null) {
				r.addAll(b.getCorners());
			} else if (min) {
				r.add(b.min());
			} else {
				r.add(b.max());
			}
		}
		return r;
	}

	/**
	 * The result is to minus from, the reverse of the argument order in direction.
	 */
	public static Pt vector(Pt from, Pt to) {
		Pt v = to.copy();
		v.subtract(from);
		return v;
	}

	/**
	 * Returns null unless both points have exactly three dimensions. The three values follow the
	 * determinant expansion, so (1, 0, 0) crossed with (0, 1, 0) gives (0, 0, 1).
	 */
	public static Pt crossProduct(Pt a, Pt b) {
		if (a.dim() != 3 || a.dim() != b.dim()) {
			return null;
		}
		Pt p = a.copy(); //TODO fix
		p.v(0, a.d(1) * b.d(2) - a.d(2) * b.d(1));
		p.v(1, - a.d(0) * b.d(2) + a.d(2) * b.d(0));
		p.v(2, a.d(0) * b.d(1) - a.d(1) * b.d(0));
		return p;
	}

	/**
	 * Exact comparison whose kind is chosen at each index by the type of a's value: a Long is
	 * compared with b.l(i), anything else with b.d(i). A null argument or differing dimensions
	 * give false.
	 */
	public static boolean sameCoordinates(Pt a, Pt b) {
		if (a == null || b == null) {
			return false;
		}
		if (a.dim() != b.dim()) {
			return false;
		}
		for (int i = 0; i < a.dim(); i++) {
			Number na = a.v(i);
			if (na instanceof Long) {
				if (na.longValue() != b.l(i)) {
					return false;
				}
			} else {
				if (na.doubleValue() != b.d(i)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Same comparison at each index, but matches are counted instead of stopping at the first
	 * difference. Null or differing dimensions give 0, and (1, 2, 3) against (1, 5, 3) gives 2.
	 */
	public static int countSameCoordinates(Pt a, Pt b) {
		int r = 0;
		if (a == null || b == null) {
			return r;
		}
		if (a.dim() != b.dim()) {
			return r;
		}
		for (int i = 0; i < a.dim(); i++) {
			Number na = a.v(i);
			if (na instanceof Long) {
				if (na.longValue() == b.l(i)) {
					r++;
				}
			} else {
				if (na.doubleValue() == b.d(i)) {
					r++;
				}
			}
		}
		return r;
	}

	/**
	 * cycle is not used, so every cycle gets the same order: for dim 4 it is [0, 1, 2, 3], or [3,
	 * 2, 1, 0] when reversed.
	 */
	public static class DefaultSpacingOrder implements SpacingOrder {
		boolean reverse = false;
		public DefaultSpacingOrder() {
		}
		public DefaultSpacingOrder(boolean reverse) {
			this.reverse = reverse;
		}
		@Override
		public int[] getSpacingOrder(int dim, int cycle) {
			int[] r = new int[dim];
			if (reverse) {
				for (int i = 0; i < r.length; i++) {
					r[i] = dim - i - 1;
				}
			} else {
				for (int i = 0; i < r.length; i++) {
					r[i] = i;
				}
			}
			return r;
		}
	}

	public static interface SpacingOrder {

		public int[] getSpacingOrder(int dim, int cycle);

	}

	/**
	 * Each row holds inclusive bounds and a count. values needs at least one element because min
	 * and max start from values[0], and ranges must be positive, since zero would make the step a
	 * division by zero.
	 */
	public static int[][] histogram(int[] values, int ranges) {
		int[][] result = new int[ranges][3]; // all ranges of interest are defined, and 3 is [minrange, maxrange, count in range]
		for (int i = 0; i < result.length; i++) {
			Arrays.fill(result[i], -1); // unused ranges stay at -1
		}
		int min = values[0];
		int max = values[0]; // min <= {values} <= max
		for (int i : values) {
			if (i < min) {
				min = i;
			}
			if (i > max) {
				max = i;
			}
		}
		if (ranges == 1) { // a single range covers all values
			result[0][0] = min;
			result[0][1] = max;
			result[0][2] = values.length;
		} else {
			// Integer division rounds the step down, so a spread of 5 over 3 ranges gives 1 and
			// takes the narrow branch.
			int step = (max - min) / ranges;
			// Example with values 0..5 and ranges 3: [0,1], [2,3], [4,5]. The loop stops early
			// once a range reaches max.
			if (step <= 1) { // ranges too narrow: use ranges of width two
				int mi = min;
				int ma = mi + 1;
				for (int i = 0; i < ranges; i++) {
					result[i][0] = mi;
					result[i][1] = ma;
					result[i][2] = 0;
					for (int v : values) {
						if (v >= mi && v <= ma) {
							result[i][2]++;
						}
					}
					if (ma >= max) {
						// oh, we're done
						break;
					}
					mi = ma + 1;
					ma = mi + 1;
					if (i == ranges-2) { // last range: pull ma back
						ma = max;
					}
				}
				return result;
			}
			// Every value is scanned again for each range, so the cost is ranges times
			// values.length.
			int mi = min;
			int ma = mi + step - 1;
			for (int i = 0; i < ranges; i++) {
				result[i][0] = mi;
				result[i][1] = ma;
				result[i][2] = 0;
				for (int v : values) {
					if (v >= mi && v <= ma) {
						result[i][2]++;
					}
				}
				mi = ma + 1;
				ma = ma + step;
				if (i == ranges-2) { // last range (and we're doing ranges-1): pull ma back
					ma = max;
				}
			}
		}
		return result;
	}

	/**
	 * Builds circles of radius |start - centre| around centre, one for each pair of axes (dimX,
	 * dimY); for three dimensions that makes three circles. Each point is zero on every other axis
	 * before centre is added. Each circle has steps points; steps 0 gives none.
	 */
	public static List<Pt> sphere(Pt centre, Pt start, int steps) {
		List<Pt> r = new ArrayList<Pt>();
		final int dim = centre.dim();
		final Pt pt0 = centre.copy();
		pt0.subtract(centre);	// makes a zero point!
		final double d = PtTools.distance(centre, start);
		// With steps 4 the angle advances a quarter turn each time, so each circle gets points at
		// 0, 90, 180 and 270 degrees.
		final double angleStep = Math.PI * 2 / steps;
		for (int s = 0; s < steps; s++) {
			double a = s * angleStep;	// in radians!
			for (int dimX = 0; dimX < dim; dimX++) {
				double x = d * Math.cos(a);
				double y = d * Math.sin(a);
				// Only pairs with dimY above dimX are used, so a two-dimensional centre yields a
				// single circle and a one-dimensional centre yields no points at all.
				for (int dimY = dimX + 1; dimY < dim; dimY++) {
					Pt p = pt0.copy();
					p.v(dimX, x);
					p.v(dimY, y);
					p.add(centre);
					r.add(p);
				}
			}
		}
		return r;
	}

	/**
	 * Rows are the stored points and columns are indices into each point. tsize reports pts.length
	 * by dims, and the first constructor takes dims as given.
	 */
	public static class PtMatrixGridMapper implements MatrixGrid.MatrixGridMapper {
		int dims;
		Pt[] pts;
		/**
		 * The varargs array is stored as it is, so an array passed in directly is shared with the
		 * caller and writes through ti, td and to reach it.
		 */
		public PtMatrixGridMapper(int dims, Pt ... pts) {
			this.pts = pts;
			this.dims = dims;
		}
		/**
		 * dims is taken from the first point, or 0 for no points.
		 */
		public PtMatrixGridMapper(Collection<Pt> pts) {
			// Copies the collection into a new array, so later changes to the collection are not
			// seen here.
			this.pts = pts.toArray(new Pt[pts.size()]);
			this.dims = this.pts.length > 0 ? this.pts[0].dim() : 0;
		}
		@Override
		public int[] tsize() {
			return new int[] { pts.length, dims };
		}
		@Override
		public int ti(int row, int col) {
			return pts[row].v(col).intValue();
		}
		@Override
		public double td(int row, int col) {
			return pts[row].v(col).doubleValue();
		}
		@Override
		public Object to(int row, int col) {
			return pts[row].v(col);
		}
		/**
		 * Writes by calling v on the point at row, changing the stored point in place instead of
		 * replacing it.
		 */
		@Override
		public void ti(int row, int col, int i) {
			pts[row].v(col, i);
		}
		@Override
		public void td(int row, int col, double d) {
			pts[row].v(col, d);
		}
		/**
		 * Replaces the whole point at row; col is not used.
		 */
		@Override
		public void to(int row, int col, Object o) {
			pts[row] = (Pt)o;
		}
		/**
		 * Delegates to MatrixGridMapperView with this mapper and the requested window of rows and
		 * columns.
		 */
		@Override
		public MatrixGrid.MatrixGridMapper view(int minRow, int minCol, int rows, int cols) {
			return new MatrixGrid.MatrixGridMapperView(this, minRow, minCol, rows, cols);
		}
	}

}
