package com.minolio.common.space;

import com.minolio.common.space.elements.XBounds;
import com.minolio.common.space.elements.XLine;
import com.minolio.common.space.tools.Tools2D;
import com.minolio.x.pt.Pt;
import com.minolio.x.pt.PtBounds;
import com.minolio.x.pt.PtSpace;
import com.minolio.x.pt.PtTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a generic space
 *
 * @param <T>
 *            the type of the coordinate point of the space
 *
 */
public interface XSpace<T> {

	/**
	 * Passed as the dimension argument to set and compare to apply the call to every dimension.
	 */
	public static final int ALL_DIMENSIONS = -1;
	/**
	 * Value given as mode to copy(source, target, mode). Modes not listed here behave like
	 * COPY_OVERWRITE.
	 */
	public static final int COPY_OVERWRITE = 0; // copies source into target
	public static final int COPY_ADD = 1; // adds source and target and overwrites target
	public static final int COPY_SUBTRACT = 2; // subtracts source from target and overwrites target
	public static final int COPY_MULTIPLY = 3; // multiplies target by source and overwrites target
	public static final int COPY_DIVIDE = 4; // divides target by source and overwrites target

	/**
	 * Returns the number of dimensions of the space.
	 * 
	 * @return the number of dimensions of the space.
	 */
	public int dimensions();

	/**
	 * Creates a coordinate point for the space with the same coordinate values
	 * given.
	 * 
	 * @param source
	 *            the original coordinates
	 * @return a new coordinate
	 */
	public T copy(T source);

	/**
	 * Copies coordinate values from one point to another
	 * 
	 * @param source
	 *            the source coordinate point
	 * @param target
	 *            the target coordinate point
	 * @param mode
	 *            the copy mode (see <code>COPY_XXX</code> values in this interface)
	 */
	public void copy(T source, T target, int mode);

	/**
	 * Verifies if the given object is an instance of a coordinate point for this space.
	 * 
	 * @param obj
	 *            an object to check
	 * @return true if <code>obj</code> can be a coordinate point in this space.
	 */
	public boolean valid(Object obj);

	/**
	 * Sets the value of the given coordinate dimension to the given value.
	 * 
	 * @param value
	 * @param dimension
	 * @param v
	 */
	public void set(T value, int dimension, double v);

	/**
	 * Gets the value of the given coordinate dimension.
	 * 
	 * @param value
	 * @param dimension
	 */
	public double get(T value, int dimension);

	/**
	 * Returns a new point where all dimensions are the minimum from the coordinates of
	 * all points in the given <code>Iterable</code>
	 * 
	 * @param points
	 *            the coordinates of a set of points to use when getting the minimum.
	 */
	public T min(Iterable<T> points);

	/**
	 * Returns a new point where all dimensions are the maximum from the coordinates of
	 * all points in the given <code>Iterable</code>
	 * 
	 * @param points
	 *            the coordinates of a set of points to use when getting the maximum.
	 */
	public T max(Iterable<T> points);

	/**
	 * Returns the center point of the given points.
	 * 
	 * @param points
	 */
	public T center(Iterable<T> points);

	/**
	 * Returns the options that differ from <code>position</code> in exactly one
	 * dimension.
	 */
	public List<T> adjacent(T position, Iterable<T> options);

	/**
	 * Returns the difference between two points.
	 * 
	 * @param point1
	 *            the first point
	 * @param point2
	 *            the second point
	 * @return the difference (point1 - point2)
	 */
	public T diff(T point1, T point2);

	/**
	 * Compares a given dimension of both points.
	 * 
	 * @param point1
	 *            the first point
	 * @param point2
	 *            the second point
	 * @param dimension
	 *            the dimension to compare, or <code>-1</code> for all dimensions
	 * @return <code>-1</code> if <code>point1</code> has a lower value than
	 *         <code>point2</code>, <code>1</code> if it has a higher value than
	 *         <code>point2</code> and <code>0</code> if it has the same value as
	 *         <code>point2</code>.
	 */
	public int compare(T point1, T point2, int dimension);

	/**
	 * Moves points
	 * 
	 * @param delta
	 *            offset distance to move
	 * @param points
	 *            point(s) to move
	 */
	public void move(T delta, T points);

	/**
	 * Scales points
	 * 
	 * @param factor
	 *            scale factor for each dimension
	 * @param points
	 *            point(s) to scale
	 */
	public void scale(double[] factor, T points);

	/**
	 * Returns the geometric distance between two points.
	 * 
	 * @param p1
	 *            the first point
	 * @param p2
	 *            the second point
	 * @return the distance
	 */
	public double distance(T p1, T p2);

	/**
	 * Returns the direction from <code>point1</code> to <code>point2</code>.
	 * 
	 * @param point1
	 *            the source point.
	 * @param point2
	 *            the target point
	 * @param asUnitVector
	 *            if true the result is a unit vector.
	 * @return a new point with the direction of the line from <code>point1</code> to
	 *         <code>point2</code>.
	 */
	public double[] direction(T point1, T point2, boolean asUnitVector);

	/**
	 * Returns the common bounds of all given bounds, or <code>null</code> if they do
	 * not overlap.
	 */
	public XBounds<T> intersection(XBounds<T>... rr);

	/**
	 * Returns the intersection point between two lines
	 * 
	 * @param line1
	 *            first line to check
	 * @param line2
	 *            second line to check
	 * @return the intersection coordinates (<code>NaN</code> where none found) or
	 *         <code>null</code> if a line is <code>null</code>.
	 */
	public double[] intersection(XLine<T> line1, XLine<T> line2);

	/**
	 * Returns the distance between two bounds of points.
	 * 
	 * @param b1
	 * @param b2
	 */
	public T distance(XBounds<T> b1, XBounds<T> b2);

	/**
	 * Returns the bound relations between two bounds.
	 * 
	 * @param b1
	 * @param b2
	 */
	public XBounds.XBoundsRelation<T> getBoundsRelation(XBounds<T> b1, XBounds<T> b2);

	/**
	 * Returns an iterator fo the given range of values in the given dimension. All
	 * dimensions except <code>dimension</code> will get a constant value specified by
	 * <code>initialPosition</code>. For the dimension <code>dimension</code> the range
	 * starts at the value of <code>minimum</code> for the same dimension. The increments
	 * are specified by the <code>increment</code> parameter. Null increments will increase
	 * each value by one up to the maximum coordinate specified by
	 * <code>maximum</code>. Each iteration will increase the value by plus or minus the
	 * value given by <code>increment</code> until it reaches (or exceeds) the
	 * <code>maximum</code>
	 * 
	 * @param initialPosition
	 *            the constant values for all dimensions except <code>dimension</code>
	 * @param min
	 * @param max
	 * @param increment
	 * @param dimension
	 * @return
	 */
	public Iterator<T> iterator(T initialPosition, T min, T max, T increment, int dimension);

	/**
	 * Formats a single point as a bracketed, comma-separated list of its values.
	 */
	public String toString(T location);

	/**
	 * Checks whether the coordinate lies inside the range (bounds included).
	 */
	public boolean contains(XBounds<T> range, T coordinate);

	/**
	 * Checks whether both coordinates are non-null and equal.
	 */
	public boolean same(T c1, T c2);

	/**
	 * Converts a point into the coordinate type of another space. Only dimensions that both spaces
	 * have are carried over, and the rest stay zero.
	 */
	public <Z> Z toSpace(XSpace<Z> space, T value);

	/**
	 * Returns a new range around a point with the given distance extending to both sides
	 * of the center point of the range as long as the size of the range remains within
	 * the strict limits of <code>min</code> and <code>max</code>
	 * 
	 * @param center
	 *            the center point of the range
	 * @param min
	 *            the minimum coordinate of the range
	 * @param max
	 *            the maximum coordinate of the range
	 * @param distance
	 *            distance from <code>center</code> to either side of the center point of
	 *            the range
	 */
	public XBounds<T> range(T center, T min, T max, double distance);

	/**
	 * Formats several points on one line for logging.
	 */
	public String dumpPoints(Iterable<T> pointIterable);

	/**
	 * Space whose coordinates use the point type from the imported package. It delegates storage
	 * and copying to an internal point space.
	 */
	public static class XPtSpace implements XSpace<Pt> {
		PtSpace ptspace;

		public XPtSpace() {
			// The no-argument form uses 2 dimensions. The int constructor passes its count on
			// without raising it to a minimum.
			ptspace = new PtSpace.PtSpaceImpl(2, false);
		}

		public XPtSpace(int dimensions) {
			ptspace = new PtSpace.PtSpaceImpl(dimensions, false);
		}

		public Pt create(double... d) {
			// A null argument creates a point with every value zero.
			return ptspace.create(PtTools.dd2DD(d != null ? Arrays.copyOf(d, ptspace.dimh()) : new double[ptspace.dimh()]));
		}

		/**
		 * A null argument gives null. Otherwise the min and max points are passed on into the new
		 * bounds.
		 */
		public XBounds<Pt> toXBounds(PtBounds ptBounds) {
			if (ptBounds != null) {
				return new XBounds<Pt>(ptBounds.min(), ptBounds.max());
			} else {
				return null;
			}
		}

		public PtBounds toPtBounds(XBounds<Pt> xBounds) {
			if (xBounds != null) {
				return new PtBounds.PtBoundsImpl(xBounds.min, xBounds.max);
			} else {
				return null;
			}
		}

		/**
		 * Returns the number of dimensions of the space.
		 * 
		 * @return the number of dimensions of the space.
		 */
		@Override
		public int dimensions() {
			return ptspace.dim();
		}

		/**
		 * Verifies if the given object is an instance of a coordinate point for this
		 * space.
		 * 
		 * @param obj
		 *            an object to check
		 * @return true if <code>obj</code> can be a coordinate point in this space.
		 */
		@Override
		public boolean valid(Object obj) {
			return obj instanceof Pt && ((Pt) obj).dim() >= dimensions();
		}

		/**
		 * Creates a coordinate point for the space with the same coordinate values
		 * given.
		 * 
		 * @param source
		 *            the original coordinates
		 * @return a new coordinate
		 */
		@Override
		public Pt copy(Pt source) {
			// A null source gives a fresh point built from a zero array.
			if (source == null) {
				return create((double[]) null);
			}
			return ptspace.toSpace(source).copy();
		}

		public void copy(Pt source, Pt target, int mode) {
			// Every mode changes the target in place; the source is only read. Both points need at
			// least dimensions() values.
			switch (mode) {
				case COPY_ADD: {
					for (int ii = 0; ii < dimensions(); ii++) {
						target.v(ii, Double.valueOf(target.v(ii).doubleValue() + source.v(ii).doubleValue()));
					}
				}
					break;
				case COPY_SUBTRACT: {
					for (int ii = 0; ii < dimensions(); ii++) {
						target.v(ii, Double.valueOf(target.v(ii).doubleValue() - source.v(ii).doubleValue()));
					}
				}
					break;
				case COPY_MULTIPLY: {
					for (int ii = 0; ii < dimensions(); ii++) {
						target.v(ii, Double.valueOf(target.v(ii).doubleValue() * source.v(ii).doubleValue()));
					}
				}
					break;
				case COPY_DIVIDE: {
					for (int ii = 0; ii < dimensions(); ii++) {
						target.v(ii, Double.valueOf(target.v(ii).doubleValue() / source.v(ii).doubleValue()));
					}
				}
					break;
				// Any mode other than the four arithmetic ones overwrites the target's first
				// dimensions() values with the source's.
				default: {
					for (int ii = 0; ii < dimensions(); ii++) {
						target.v(ii, Double.valueOf(source.v(ii).doubleValue()));
					}
				}
			}
		}

		/**
		 * Returns a new point where all dimensions are the minimum from the coordinates
		 * of all points in the given <code>Iterable</code>
		 * 
		 * @param points
		 *            the coordinates of a set of points to use when getting the minimum.
		 */
		@Override
		public Pt min(Iterable<Pt> points) {
			if (points == null) {
				return null;
			}
			int ii;
			Pt result = null;
			if (points != null) {
				for (Pt p : points) {
					if (p == null) {
						continue;
					}
					if (result == null) {
						result = copy(p);
					} else {
						// Only the dimensions both points share are compared. Extra trailing
						// values in the first non-null point are kept as they are.
						for (ii = 0; ii < Math.min(result.dim(), p.dim()); ii++) {
							result.v(ii, Double.valueOf(Math.min(result.v(ii).doubleValue(), p.v(ii).doubleValue())));
						}
					}
				}
			}
			return result;
		}

		@Override
		public Pt max(Iterable<Pt> coordinates) {
			if (coordinates == null) {
				return null;
			}
			Pt result = null;
			if (coordinates != null) {
				for (Pt p : coordinates) {
					if (p == null) {
						continue;
					}
					if (result == null) {
						result = copy(p);
					} else {
						for (int ii = 0; ii < Math.min(result.dim(), p.dim()); ii++) {
							result.v(ii, Double.valueOf(Math.max(result.v(ii).doubleValue(), p.v(ii).doubleValue())));
						}
					}
				}
			}
			return result;
		}

		/**
		 * Returns the geometric distance between two points.
		 * 
		 * @param p1
		 *            the first point
		 * @param p2
		 *            the second point
		 * @return the distance
		 */
		@Override
		public double distance(Pt c1, Pt c2) {
			double d = 0;
			// Only the dimensions both points share count. For example, (0,0,5) and (3,4) give 5;
			// the third value is ignored.
			for (int ii = 0; ii < Math.min(c1.dim(), c2.dim()); ii++) {
				double dd = c1.v(ii).doubleValue() - c2.v(ii).doubleValue();
				d += dd * dd;
			}
			return Math.sqrt(d);
		}

		@Override
		public boolean contains(XBounds<Pt> range, Pt coordinate) {
			if (range == null || coordinate == null) {
				return false;
			}
			// Inclusive test over this space's dimensions(). Both the range and the coordinate
			// must hold at least that many values.
			for (int ii = 0; ii < dimensions(); ii++) {
				if (coordinate.v(ii).doubleValue() < range.min.v(ii).doubleValue()
						|| coordinate.v(ii).doubleValue() > range.max.v(ii).doubleValue()) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Returns an iterator fo the given range of values in the given dimension. All
		 * dimensions except <code>dimension</code> will get a constant value specified
		 * by <code>initialPosition</code>. For the dimension <code>dimension</code> the
		 * range starts at the value of <code>minimum</code> for the same dimension. The
		 * increments are specified by the <code>increment</code> parameter. Null
		 * increments will increase each value by one up to the maximum
		 * coordinate specified by <code>maximum</code>. Each iteration will increase the
		 * value by plus or minus the value given by <code>increment</code> until it
		 * reaches (or exceeds) the <code>maximum</code>
		 * 
		 * @param initialPosition
		 *            the constant values for all dimensions except
		 *            <code>dimension</code>
		 * @param min
		 * @param max
		 * @param step
		 * @param dimension
		 * @return
		 */
		@Override
		public Iterator<Pt> iterator(Pt initialPosition, Pt min, Pt max, Pt step, int dimension) {
			double[] increment = PtTools.pt2dd(step != null ? step : copy(null));
			if (step == null) {
				for (int ii = 0; ii < increment.length; ii++) {
					increment[ii] = 1;
				}
			}
			return new Iterator<Pt>() {
				double p[] = PtTools.pt2dd(initialPosition);
				double v = min.v(dimension).doubleValue();

				@Override
				public boolean hasNext() {
					// The sign of the stride picks the stop test. A positive step runs up to and
					// including max, and a negative step runs down to and including max. A zero
					// step yields nothing, which prevents an endless loop.
					if (increment[dimension] > 0) {
						return v <= max.v(dimension).doubleValue();
					} else if (increment[dimension] < 0) {
						return v >= max.v(dimension).doubleValue();
					} else {
						return false;
					}
				}

				@Override
				public Pt next() {
					p[dimension] = v;
					v += increment[dimension];
					// Unlike the array spaces, each call returns a fresh point, so values already
					// handed out stay unchanged.
					return create(Arrays.copyOf(p, p.length));
				}

			};

		}

		@Override
		public XBounds<Pt> range(Pt center, Pt minimum, Pt maximum, double distance) {
			double[] min = new double[dimensions()];
			double[] max = new double[dimensions()];
			double[] p0 = PtTools.pt2dd(center);
			for (int ii = 0; ii < dimensions(); ii++) {
				// For example, a center of 5.7 with distance 2 gives 3.7 and 7.7 before clamping.
				double minii = p0[ii] - distance;
				double maxii = p0[ii] + distance;
				if (minii < minimum.v(ii).doubleValue()) {
					minii = minimum.v(ii).doubleValue();
				}
				if (maxii > maximum.v(ii).doubleValue()) {
					maxii = maximum.v(ii).doubleValue();
				}
				min[ii] = minii;
				max[ii] = maxii;
			}
			return new XBounds<>(create(min), create(max));
		}

		@Override
		public boolean same(Pt c1, Pt c2) {
			// A null on either side gives false, even when both are null.
			if (c1 == null || c2 == null) {
				return false;
			}
			return PtTools.sameCoordinates(c1, c2);
		}

		@Override
		public Pt center(Iterable<Pt> coordinates) {
			if (coordinates == null) {
				return null;
			}
			double[] result = null;
			int c = 0;
			for (Pt p : coordinates) {
				if (p == null) {
					continue;
				}
				c++;
				if (result == null) {
					// The first point is converted into its own array, which is then summed in
					// place, so the inputs are not changed.
					result = PtTools.pt2dd(p);
				} else {
					for (int ii = 0; ii < Math.min(result.length, p.dim()); ii++) {
						result[ii] += p.v(ii).doubleValue();
					}
				}
			}
			// When every point is null the division is skipped. result is then still null, and
			// create turns null into a fresh zero point.
			if (c > 0) {
				for (int ii = 0; ii < result.length; ii++) {
					result[ii] /= c;
				}
			}
			return create(result);
		}

		public String toString(Pt coordinate) {
			StringBuilder sb = new StringBuilder();
			sb.append('[');
			if (coordinate != null) {
				// Unlike dumpPoints, all of the point's own values are printed. A null point
				// prints as "[]".
				for (int ii = 0; ii < coordinate.dim(); ii++) {
					if (ii > 0) {
						sb.append(", ");
					}
					sb.append(coordinate.v(ii));
				}
			}
			sb.append(']');
			return sb.toString();
		}

		public <Z> Z toSpace(XSpace<Z> gSpace, Pt value) {
			if (value == null) {
				return null;
			}
			if (gSpace instanceof XIntSpace) {
				int result[] = ((XIntSpace) gSpace).copy((int[]) null);
				for (int ii = 0; ii < Math.min(dimensions(), gSpace.dimensions()); ii++) {
					// intValue truncates toward zero. For example, 2.9 becomes 2 and -2.9 becomes
					// -2. Only dimensions shared by both spaces are copied, and the rest stay 0.
					result[ii] = value.v(ii).intValue();
				}
				return (Z) result;
			} else if (gSpace instanceof XFloatSpace) {
				float result[] = ((XFloatSpace) gSpace).copy((float[]) null);
				for (int ii = 0; ii < Math.min(dimensions(), gSpace.dimensions()); ii++) {
					result[ii] = value.v(ii).floatValue();
				}
				return (Z) result;
			} else if (gSpace instanceof XDoubleSpace) {
				double result[] = ((XDoubleSpace) gSpace).copy((double[]) null);
				for (int ii = 0; ii < Math.min(dimensions(), gSpace.dimensions()); ii++) {
					result[ii] = value.v(ii).doubleValue();
				}
				return (Z) result;
			} else if (gSpace instanceof XPtSpace) {
				Pt result = ((XPtSpace) gSpace).copy((Pt) null);
				for (int ii = 0; ii < Math.min(dimensions(), gSpace.dimensions()); ii++) {
					result.v(ii, value.v(ii));
				}
				return (Z) result;
			} else {
				// Only the four space types declared here can be targets; any other implementation
				// throws.
				throw new UnsupportedOperationException("Target GSpace " + gSpace + " is not supported yet.");
			}
		}

		/**
		 * Returns the direction from <code>point1</code> to <code>point2</code>.
		 * 
		 * @param point1
		 *            the source point.
		 * @param point2
		 *            the target point
		 * @param asUnitVector
		 *            if true the result is a unit vector.
		 * @return a new point with the direction of the line from <code>point1</code> to
		 *         <code>point2</code>.
		 */
		@Override
		public double[] direction(Pt point1, Pt point2, boolean asUnitVector) {
			if (point1 == null) {
				point1 = copy(null);
			}
			if (point2 == null) {
				point2 = copy(null);
			}
			// Null endpoints count as the origin. For example, point1 null and point2 (3,4) give
			// (0.6,0.8) as a unit vector, or (3,4) without it.
			double dist = asUnitVector ? distance(point1, point2) : 1;
			if (dist != 0) {
				double[] result = new double[dimensions()];
				for (int ii = 0; ii < result.length; ii++) {
					result[ii] = (point2.v(ii).doubleValue() - point1.v(ii).doubleValue()) / dist;
				}
				return result;
			}
			return new double[dimensions()];
		}

		@Override
		public void move(Pt vector, Pt v) {
			if (v != null && vector != null) {
				for (int ii = 0; ii < Math.min(v.dim(), vector.dim()); ii++) {
					v.v(ii, Double.valueOf(v.v(ii).doubleValue() + vector.v(ii).doubleValue()));
				}
			}
		}

		@Override
		public Pt diff(Pt v1, Pt v2) {
			double result[] = PtTools.pt2dd(v1);
			for (int ii = 0; ii < Math.min(v1.dim(), v2.dim()); ii++) {
				result[ii] -= v2.v(ii).doubleValue();
			}
			return create(result);
		}

		@Override
		public void scale(double[] factor, Pt v) {
			if (v != null && factor != null) {
				for (int ii = 0; ii < Math.min(v.dim(), factor.length); ii++) {
					v.v(ii, Double.valueOf(v.v(ii).doubleValue() * factor[ii]));
				}
			}
		}

		@Override
		public XBounds<Pt> intersection(XBounds<Pt>... rr) {
			// A null or empty argument list, or a null first entry, gives null. With a single
			// entry, the result has the same values as that entry.
			if (rr == null || rr.length == 0 || rr[0] == null) {
				return null;
			}
			rr[0].min.isHomogeneous();
			double min[] = PtTools.pt2dd(rr[0].min);
			double max[] = PtTools.pt2dd(rr[0].max);
			for (int ii = 1; ii < rr.length; ii++) {
				double tmin[] = PtTools.pt2dd(rr[ii].min);
				double tmax[] = PtTools.pt2dd(rr[ii].max);
				for (int jj = 0; jj < min.length; jj++) {
					// Any dimension with no overlap makes the whole result null, even if earlier
					// dimensions overlapped.
					if (tmin[jj] > max[jj] || tmax[jj] < min[jj]) {
						return null;
					}
					// This point is reached only when the intervals overlap. Raising min to tmin
					// and lowering max to tmax then narrows the running bounds to the common part.
					// For example, [0,10] against [4,12] becomes [4,10]. The extra min/max clamps
					// keep min ≤ max for this dimension.
					min[jj] = Math.max(min[jj], tmin[jj]);
					min[jj] = Math.min(min[jj], tmax[jj]);
					max[jj] = Math.min(max[jj], tmax[jj]);
					max[jj] = Math.max(max[jj], tmin[jj]);
				}
			}
			return new XBounds<Pt>(create(min), create(max));
		}

		@Override
		public void set(Pt coordinate, int dimension, double v) {
			// ALL_DIMENSIONS (-1) writes the value into every dimension. Any other negative index
			// reaches the point's own accessor unchecked.
			if (dimension == ALL_DIMENSIONS) {
				for (int ii = 0; ii < dimensions(); ii++) {
					coordinate.v(ii, v);
				}
			} else {
				coordinate.v(dimension, v);
			}
		}

		@Override
		public double get(Pt coordinate, int dimension) {
			return coordinate.v(dimension).doubleValue();
		}

		/**
		 * Returns the intersection point between two lines
		 * 
		 * @param line1
		 *            first line to check
		 * @param line2
		 *            second line to check
		 * @return the intersection coordinates (<code>NaN</code> where none found) or
		 *         <code>null</code> if a line is <code>null</code>.
		 */
		public double[] intersection(XLine<Pt> line1, XLine<Pt> line2) {
			if (line1 == null || line2 == null) {
				return null;
			}
			double[] p0 = PtTools.pt2dd(line1.a);
			double[] p1 = PtTools.pt2dd(line1.b);
			double[] p2 = PtTools.pt2dd(line2.a);
			double[] p3 = PtTools.pt2dd(line2.b);
			// Every slot starts as NaN, so a dimension no pair resolves is reported as NaN rather
			// than 0.
			double[] result = new double[dimensions()];
			for (int ii = 0; ii < result.length; ii++) {
				result[ii] = Double.NaN;
			}
			for (int ii = 0; ii < dimensions() - 1; ii += 1) {
				// Consecutive dimension pairs (0,1), (1,2) and so on are each treated as a 2D
				// plane. A later pair that yields a point overwrites the shared dimension written
				// by the previous pair. Dimensions that no pair resolves stay NaN.
				double[] d0 = Tools2D.intersectionPoint(p0[ii], p0[ii + 1], p1[ii], p1[ii + 1], p2[ii], p2[ii + 1], p3[ii], p3[ii + 1]);
				if (d0 != null) {
					if (result[ii] != Double.NaN) {
						result[ii] = d0[0];
					}
					if (result[ii + 1] != Double.NaN) {
						result[ii + 1] = d0[1];
					}
				}
			}
			return result;
		}

		public int compare(Pt point1, Pt point2, int dimension) {
			if (dimension == ALL_DIMENSIONS) {
				for (int ii = 0; ii < Math.min(point1.dim(), point2.dim()); ii++) {
					// The first differing dimension decides the order. ALL_DIMENSIONS makes this a
					// lexicographic comparison over the dimensions both points have.
					int iiComp = ((Double) point1.v(ii).doubleValue()).compareTo((Double) point2.v(ii).doubleValue());
					if (iiComp != 0) {
						return iiComp;
					}
				}
				return 0;
			} else {
				return ((Double) point1.v(dimension).doubleValue()).compareTo((Double) point2.v(dimension).doubleValue());
			}
		}

		@Override
		public List<Pt> adjacent(Pt position, Iterable<Pt> options) {
			List<Pt> result = new ArrayList<>();
			if (position != null && options != null) {
				for (Pt t : options) {
					if (position.equals(t)) {
						continue;
					}
					int diffs = 0;
					// Only the shared dimensions are counted. Counting stops at the second
					// difference.
					for (int ii = 0; ii < Math.min(position.dim(), t.dim()); ii++) {
						if (position.v(ii).doubleValue() != t.v(ii).doubleValue()) {
							diffs++;
						}
						if (diffs > 1) {
							break;
						}
					}
					if (diffs == 1) {
						result.add(t);
					}
				}
			}
			return result;
		}

		@Override
		public Pt distance(XBounds<Pt> b1, XBounds<Pt> b2) {
			double[] diff = PtTools.pt2dd(copy(null));
			for (int ii = 0; ii < diff.length; ii++) {
				double b1min = b1.min.v(ii).doubleValue();
				double b1max = b1.max.v(ii).doubleValue();
				double b2min = b2.min.v(ii).doubleValue();
				double b2max = b2.max.v(ii).doubleValue();
				// Per dimension, the result is 0 when the intervals touch or overlap. Otherwise it
				// is the signed gap from b1 to b2. For example, b1=[0,2] and b2=[5,8] give 5-2=3.
				// For b1=[10,12] and b2=[0,3], the result is 3-10=-7; the sign is negative when b2
				// lies below b1.
				if (b1max >= b2min && b1min <= b2max) {
					continue;
				}
				if (b1max < b2min) {
					diff[ii] = b2min - b1max;
				} else {
					diff[ii] = b2max - b1min;
				}
			}
			return create(diff);
		}

		@Override
		public XBounds.XBoundsRelation<Pt> getBoundsRelation(XBounds<Pt> b1, XBounds<Pt> b2) {
			if (b1 == null || b2 == null) {
				return null;
			}
			XBounds<Pt> da = b1;
			XBounds<Pt> db = b2;
			XBounds.XBoundsRelation<Pt> rl = new XBounds.XBoundsRelation<>();
			// originsDiff is always b1.min - b2.min, whether or not the bounds intersect.
			rl.originsDiff = diff(b1.min, b2.min);
			rl.intersection = intersection(b1, b2);
			if (rl.intersection != null) {
				rl.overlapping = diff(rl.intersection.max, rl.intersection.min);
			} else {
				// The spacing bounds are filled only in this branch. When the bounds intersect,
				// spacing is left unset and overlapping is intersection.max - intersection.min.
				double[] spMin = new double[dimensions()];
				double[] spMax = new double[dimensions()];
				rl.overlapping = create(new double[dimensions()]);
				for (int jj = 0; jj < spMin.length; jj++) {
					double damin = da.min.v(jj).doubleValue();
					double damax = da.max.v(jj).doubleValue();
					double dbmin = db.min.v(jj).doubleValue();
					double dbmax = db.max.v(jj).doubleValue();

					if (damax <= dbmin) { // b2 is to the right of b1
						spMin[jj] = damax;
						spMax[jj] = dbmin;
						// With no intersection, "overlapping" holds a negative gap in each
						// separated dimension. For example, b1 max 2 and b2 min 5 give 2-5=-3.
						// Dimensions that do overlap hold a positive length.
						rl.overlapping.v(jj, spMin[jj] - spMax[jj]);
					} else if (damin >= dbmax) { // b2 is to the left of b1
						spMin[jj] = dbmax;
						spMax[jj] = damin;
						rl.overlapping.v(jj, spMin[jj] - spMax[jj]);
					} else {
						// In this dimension the intervals overlap, and the spacing is that overlap.
						spMin[jj] = Math.max(damin, dbmin);
						spMax[jj] = Math.min(damax, dbmax);
						rl.overlapping.v(jj, spMax[jj] - spMin[jj]);
					}
				}
				rl.spacing = new XBounds<>(create(spMin), create(spMax));
			}
			return rl;
		}

		@Override
		public String dumpPoints(Iterable<Pt> pointIterable) {
			boolean firstPoint = true;
			StringBuilder sb = new StringBuilder();
			if (pointIterable != null) {
				for (Pt p : pointIterable) {
					boolean firstCoord = true;
					if (firstPoint) {
						firstPoint = false;
					} else {
						sb.append(" - ");
					}
					sb.append("[");
					if (p != null) {
						// Every point is printed with dimensions() entries. Missing ones show as
						// "?", and a null point prints as "[]". Points are separated by " - ".
						for (int ii = 0; ii < dimensions(); ii++) {
							if (firstCoord) {
								firstCoord = false;
							} else {
								sb.append(", ");
							}
							if (ii < p.dim()) {
								sb.append(p.v(ii));
							} else {
								sb.append("?");
							}
						}
					}
					sb.append("]");
				}
			}
			return sb.toString();
		}

	}

	/**
	 * Space using double[] coordinates with a fixed count of at least 2 dimensions.
	 */
	public static class XDoubleSpace implements XSpace<double[]> {
		final int dim;

		public XDoubleSpace() {
			dim = 2;
		}

		public XDoubleSpace(int dimensions) {
			// The dimension count is never below 2. For example, new XDoubleSpace(1) or new
			// XDoubleSpace(0) still gives a 2-dimensional space.
			dim = dimensions > 2 ? dimensions : 2;
		}

		/**
		 * Returns the number of dimensions of the space.
		 * 
		 * @return the number of dimensions of the space.
		 */
		@Override
		public int dimensions() {
			return dim;
		}

		/**
		 * Verifies if the given object is an instance of a coordinate point for this
		 * space.
		 * 
		 * @param obj
		 *            an object to check
		 * @return true if <code>obj</code> can be a coordinate point in this space.
		 */
		@Override
		public boolean valid(Object obj) {
			// Longer arrays are accepted, since only the first dim values are used. Shorter arrays
			// are rejected.
			return obj instanceof double[] && ((double[]) obj).length >= dim;
		}

		/**
		 * Creates a coordinate point for the space with the same coordinate values
		 * given.
		 * 
		 * @param source
		 *            the original coordinates
		 * @return a new coordinate
		 */
		@Override
		public double[] copy(double... source) {
			// The parameter is varargs, so a null array gives a fresh zero point of dim length.
			if (source == null) {
				return new double[dim];
			}
			// Arrays.copyOf pads with zeros or truncates to exactly dim values. For example, in a
			// 3-dimensional space {1, 2} becomes {1, 2, 0}.
			return Arrays.copyOf(source, dim);
		}

		public void copy(double[] source, double[] target, int mode) {
			switch (mode) {
				case COPY_ADD: {
					for (int ii = 0; ii < dim; ii++) {
						target[ii] += source[ii];
					}
				}
					break;
				case COPY_SUBTRACT: {
					for (int ii = 0; ii < dim; ii++) {
						target[ii] -= source[ii];
					}
				}
					break;
				case COPY_MULTIPLY: {
					for (int ii = 0; ii < dim; ii++) {
						target[ii] *= source[ii];
					}
				}
					break;
				case COPY_DIVIDE: {
					for (int ii = 0; ii < dim; ii++) {
						target[ii] /= source[ii];
					}
				}
					break;
				// Reached for COPY_OVERWRITE and for any unknown mode. Only the dimensions present
				// in both arrays, up to dim, are copied.
				default: {
					System.arraycopy(source, 0, target, 0, Math.min(Math.min(source.length, target.length), dim));
				}
			}
		}

		/**
		 * Returns a new point where all dimensions are the minimum from the coordinates
		 * of all points in the given <code>Iterable</code>
		 * 
		 * @param points
		 *            the coordinates of a set of points to use when getting the minimum.
		 */
		@Override
		public double[] min(Iterable<double[]> points) {
			if (points == null) {
				return null;
			}
			int ii;
			double[] result = null;
			if (points != null) {
				for (double[] p : points) {
					if (p == null) {
						continue;
					}
					// The first non-null point is copied, so the inputs are never changed. Null
					// entries are skipped, and an iterable with no non-null points yields null.
					if (result == null) {
						result = copy(p);
					} else {
						for (ii = 0; ii < Math.min(result.length, p.length); ii++) {
							result[ii] = Math.min(result[ii], p[ii]);
						}
					}
				}
			}
			return result;
		}

		@Override
		public double[] max(Iterable<double[]> coordinates) {
			if (coordinates == null) {
				return null;
			}
			double[] result = null;
			if (coordinates != null) {
				for (double[] p : coordinates) {
					if (p == null) {
						continue;
					}
					if (result == null) {
						// Same rules as min: nulls are skipped, the first point is copied, and an
						// all-null or empty iterable gives null.
						result = copy(p);
					} else {
						for (int ii = 0; ii < Math.min(result.length, p.length); ii++) {
							result[ii] = Math.max(result[ii], p[ii]);
						}
					}
				}
			}
			return result;
		}

		/**
		 * Returns the geometric distance between two points.
		 * 
		 * @param p1
		 *            the first point
		 * @param p2
		 *            the second point
		 * @return the distance
		 */
		@Override
		public double distance(double[] c1, double[] c2) {
			double d = 0;
			for (int ii = 0; ii < Math.min(c1.length, c2.length); ii++) {
				double dd = c1[ii] - c2[ii];
				d += dd * dd;
			}
			return Math.sqrt(d);
		}

		@Override
		public boolean contains(XBounds<double[]> range, double[] coordinate) {
			if (range == null || coordinate == null) {
				return false;
			}
			// The bounds are inclusive: a coordinate equal to min or max counts as inside. Null
			// range or coordinate gives false.
			for (int ii = 0; ii < dim; ii++) {
				if (coordinate[ii] < range.min[ii] || coordinate[ii] > range.max[ii]) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Returns an iterator fo the given range of values in the given dimension. All
		 * dimensions except <code>dimension</code> will get a constant value specified
		 * by <code>initialPosition</code>. For the dimension <code>dimension</code> the
		 * range starts at the value of <code>minimum</code> for the same dimension. The
		 * increments are specified by the <code>increment</code> parameter. Null
		 * increments will increase each value by one up to the maximum
		 * coordinate specified by <code>maximum</code>. Each iteration will increase the
		 * value by plus or minus the value given by <code>increment</code> until it
		 * reaches (or exceeds) the <code>maximum</code>
		 * 
		 * @param initialPosition
		 *            the constant values for all dimensions except
		 *            <code>dimension</code>
		 * @param min
		 * @param max
		 * @param step
		 * @param dimension
		 * @return
		 */
		@Override
		public Iterator<double[]> iterator(double[] initialPosition, double[] min, double[] max, double[] step, int dimension) {
			// A caller-supplied step array is used directly, not copied, so changing it during
			// iteration changes the stride. A null step means a stride of 1 in every dimension.
			double[] increment = step != null ? step : copy((double[]) null);
			if (step == null) {
				for (int ii = 0; ii < increment.length; ii++) {
					increment[ii] = 1;
				}
			}
			// The returned iterator walks only along the given dimension. All other coordinates
			// stay fixed at the values from initialPosition.
			return new Iterator<double[]>() {
				double p[] = copy(initialPosition);
				double v = min[dimension];

				@Override
				public boolean hasNext() {
					if (increment[dimension] > 0) {
						return v <= max[dimension];
					} else if (increment[dimension] < 0) {
						return v >= max[dimension];
					} else {
						return false;
					}
				}

				@Override
				public double[] next() {
					p[dimension] = v;
					v += increment[dimension];
					// Every call returns the same array instance, overwritten on the next call. A
					// caller that keeps points must copy them.
					return p;
				}

			};

		}

		@Override
		public XBounds<double[]> range(double[] center, double[] minimum, double[] maximum, double distance) {
			double[] min = copy((double[]) null);
			double[] max = copy((double[]) null);
			double[] p0 = copy(center);
			for (int ii = 0; ii < dimensions(); ii++) {
				// A center of 5.7 with distance 2 yields min 3.7 and max 7.7, and only afterwards
				// are the limits applied.
				double minii = p0[ii] - distance;
				double maxii = p0[ii] + distance;
				if (minii < minimum[ii]) {
					minii = minimum[ii];
				}
				if (maxii > maximum[ii]) {
					maxii = maximum[ii];
				}
				min[ii] = minii;
				max[ii] = maxii;
			}
			return new XBounds<>(min, max);
		}

		@Override
		public boolean same(double[] c1, double[] c2) {
			if (c1 == null || c2 == null) {
				return false;
			}
			// Arrays.equals requires equal lengths, so {1,2} and {1,2,0} are not the same. Null on
			// either side gives false.
			return Arrays.equals(c1, c2);
		}

		@Override
		public double[] center(Iterable<double[]> coordinates) {
			if (coordinates == null) {
				return null;
			}
			double[] result = null;
			int c = 0;
			for (double[] p : coordinates) {
				if (p == null) {
					continue;
				}
				c++;
				if (result == null) {
					result = copy(p);
				} else {
					for (int ii = 0; ii < Math.min(result.length, p.length); ii++) {
						result[ii] += p[ii];
					}
				}
			}
			// With only null entries, result stays null and null is returned. A point shorter than
			// the first one only adds to its leading dimensions, yet it still counts in the
			// divisor.
			if (c > 0) {
				for (int ii = 0; ii < result.length; ii++) {
					result[ii] /= c;
				}
			}
			return result;
		}

		@Override
		public String toString(double[] coordinate) {
			StringBuilder sb = new StringBuilder();
			sb.append('[');
			if (coordinate != null) {
				for (int ii = 0; ii < coordinate.length; ii++) {
					if (ii > 0) {
						sb.append(", ");
					}
					sb.append(coordinate[ii]);
				}
			}
			sb.append(']');
			return sb.toString();
		}

		@Override
		public <Z> Z toSpace(XSpace<Z> gSpace, double[] value) {
			if (value == null) {
				return null;
			}
			if (gSpace instanceof XIntSpace) {
				int result[] = ((XIntSpace) gSpace).copy((int[]) null);
				for (int ii = 0; ii < Math.min(dimensions(), gSpace.dimensions()); ii++) {
					// The cast truncates toward zero: 2.9 becomes 2 and -2.9 becomes -2. Target
					// dimensions beyond this space keep the zero from the fresh copy.
					result[ii] = (int) value[ii];
				}
				return (Z) result;
			} else if (gSpace instanceof XFloatSpace) {
				float result[] = ((XFloatSpace) gSpace).copy((float[]) null);
				for (int ii = 0; ii < Math.min(dimensions(), gSpace.dimensions()); ii++) {
					// Narrowing to float can lose precision for values that need more than about
					// seven significant digits.
					result[ii] = (float) value[ii];
				}
				return (Z) result;
			} else if (gSpace instanceof XDoubleSpace) {
				double result[] = ((XDoubleSpace) gSpace).copy((double[]) null);
				for (int ii = 0; ii < Math.min(dimensions(), gSpace.dimensions()); ii++) {
					result[ii] = value[ii];
				}
				return (Z) result;
			} else if (gSpace instanceof XPtSpace) {
				Pt result = ((XPtSpace) gSpace).copy((Pt) null);
				for (int ii = 0; ii < Math.min(dimensions(), gSpace.dimensions()); ii++) {
					result.v(ii, value[ii]);
				}
				return (Z) result;
			} else {
				throw new UnsupportedOperationException("Target GSpace " + gSpace + " is not supported yet.");
			}
		}

		/**
		 * Returns the direction from <code>point1</code> to <code>point2</code>.
		 * 
		 * @param point1
		 *            the source point.
		 * @param point2
		 *            the target point
		 * @param asUnitVector
		 *            if true the result is a unit vector.
		 * @return a new point with the direction of the line from <code>point1</code> to
		 *         <code>point2</code>.
		 */
		@Override
		public double[] direction(double[] point1, double[] point2, boolean asUnitVector) {
			if (point1 == null) {
				point1 = copy((double[]) null);
			}
			if (point2 == null) {
				point2 = copy((double[]) null);
			}
			double dist = asUnitVector ? distance(point1, point2) : 1;
			// Identical points with asUnitVector set have zero length, and the zero vector is
			// returned instead of dividing by zero. Without asUnitVector the result is the raw
			// difference point2 - point1.
			if (dist != 0) {
				double[] result = new double[dim];
				for (int ii = 0; ii < result.length; ii++) {
					result[ii] = (point2[ii] - point1[ii]) / dist;
				}
				return result;
			}
			return new double[dim];
		}

		@Override
		public void move(double[] vector, double[] v) {
			if (v != null && vector != null) {
				// The point is moved in place. Dimensions beyond the shorter of the two arrays are
				// untouched, and null arguments leave the point unchanged.
				for (int ii = 0; ii < Math.min(v.length, vector.length); ii++) {
					v[ii] += vector[ii];
				}
			}
		}

		@Override
		public double[] diff(double[] v1, double[] v2) {
			double result[] = copy(v1);
			// The result has exactly dim values, copied from v1. Only dimensions present in both
			// inputs are subtracted.
			for (int ii = 0; ii < Math.min(v1.length, v2.length); ii++) {
				result[ii] -= v2[ii];
			}
			return result;
		}

		@Override
		public void scale(double[] factor, double[] v) {
			if (v != null && factor != null) {
				for (int ii = 0; ii < Math.min(v.length, factor.length); ii++) {
					v[ii] *= factor[ii];
				}
			}
		}

		@Override
		public XBounds<double[]> intersection(XBounds<double[]>... rr) {
			if (rr == null || rr.length == 0 || rr[0] == null) {
				return null;
			}
			// Only the first bounds are copied, so the caller's arrays are never written to; later
			// bounds are only read.
			double min[] = copy(rr[0].min);
			double max[] = copy(rr[0].max);
			for (int ii = 1; ii < rr.length; ii++) {
				double tmin[] = rr[ii].min;
				double tmax[] = rr[ii].max;
				for (int jj = 0; jj < min.length; jj++) {
					// A single disjoint dimension ends the search with null. Bounds that touch at
					// one value, such as [0,5] and [5,9], still intersect as [5,5].
					if (tmin[jj] > max[jj] || tmax[jj] < min[jj]) {
						return null;
					}
					min[jj] = Math.max(min[jj], tmin[jj]);
					min[jj] = Math.min(min[jj], tmax[jj]);
					max[jj] = Math.min(max[jj], tmax[jj]);
					max[jj] = Math.max(max[jj], tmin[jj]);
				}
			}
			return new XBounds<double[]>(min, max);
		}

		@Override
		public void set(double[] coordinate, int dimension, double v) {
			if (dimension == ALL_DIMENSIONS) {
				for (int ii = 0; ii < dim; ii++) {
					coordinate[ii] = v;
				}
			} else {
				coordinate[dimension] = v;
			}
		}

		@Override
		public double get(double[] coordinate, int dimension) {
			return coordinate[dimension];
		}

		/**
		 * Returns the intersection point between two lines
		 * 
		 * @param line1
		 *            first line to check
		 * @param line2
		 *            second line to check
		 * @return the intersection coordinates (<code>NaN</code> where none found) or
		 *         <code>null</code> if a line is <code>null</code>.
		 */
		public double[] intersection(XLine<double[]> line1, XLine<double[]> line2) {
			if (line1 == null || line2 == null) {
				return null;
			}
			double[] p0 = line1.a;
			double[] p1 = line1.b;
			double[] p2 = line2.a;
			double[] p3 = line2.b;
			double[] result = new double[dim];
			for (int ii = 0; ii < result.length; ii++) {
				result[ii] = Double.NaN;
			}
			for (int ii = 0; ii < dim - 1; ii += 1) {
				double[] d0 = Tools2D.intersectionPoint(p0[ii], p0[ii + 1], p1[ii], p1[ii + 1], p2[ii], p2[ii + 1], p3[ii], p3[ii + 1]);
				if (d0 != null) {
					if (result[ii] != Double.NaN) {
						result[ii] = d0[0];
					}
					if (result[ii + 1] != Double.NaN) {
						result[ii + 1] = d0[1];
					}
				}
			}
			return result;
		}

		public int compare(double[] point1, double[] point2, int dimension) {
			if (dimension == ALL_DIMENSIONS) {
				for (int ii = 0; ii < Math.min(point1.length, point2.length); ii++) {
					// Comparison is lexicographic over the shared dimensions. Points that agree on
					// every shared dimension compare as 0 even if their lengths differ.
					// Double.compareTo places NaN above every number and -0.0 below 0.0.
					int iiComp = ((Double) point1[ii]).compareTo((Double) point2[ii]);
					if (iiComp != 0) {
						return iiComp;
					}
				}
				return 0;
			} else {
				return ((Double) point1[dimension]).compareTo((Double) point2[dimension]);
			}
		}

		@Override
		public List<double[]> adjacent(double[] position, Iterable<double[]> options) {
			List<double[]> result = new ArrayList<>();
			if (position != null && options != null) {
				for (double[] t : options) {
					if (position.equals(t)) {
						continue;
					}
					int diffs = 0;
					// Counting stops once a second difference is found. An option is kept only
					// when exactly one of the first dim values differs, so identical points are
					// never included.
					for (int ii = 0; ii < dim; ii++) {
						if (position[ii] != t[ii]) {
							diffs++;
						}
						if (diffs > 1) {
							break;
						}
					}
					if (diffs == 1) {
						result.add(t);
					}
				}
			}
			return result;
		}

		@Override
		public double[] distance(XBounds<double[]> b1, XBounds<double[]> b2) {
			double[] diff = copy((double[]) null);
			for (int ii = 0; ii < diff.length; ii++) {
				double b1min = b1.min[ii];
				double b1max = b1.max[ii];
				double b2min = b2.min[ii];
				double b2max = b2.max[ii];
				// Same rule as the other spaces: 0 where the intervals meet, the positive gap when
				// b2 lies above b1, and a negative value when b2 lies below. For example, [10,12]
				// against [0,3] gives -7.
				if (b1max >= b2min && b1min <= b2max) {
					continue;
				}
				if (b1max < b2min) {
					diff[ii] = b2min - b1max;
				} else {
					diff[ii] = b2max - b1min;
				}
			}
			return diff;
		}

		@Override
		public XBounds.XBoundsRelation<double[]> getBoundsRelation(XBounds<double[]> b1, XBounds<double[]> b2) {
			if (b1 == null || b2 == null) {
				return null;
			}
			XBounds<double[]> da = b1;
			XBounds<double[]> db = b2;
			XBounds.XBoundsRelation<double[]> rl = new XBounds.XBoundsRelation<>();
			rl.originsDiff = diff(b1.min, b2.min);
			rl.intersection = intersection(b1, b2);
			if (rl.intersection != null) {
				rl.overlapping = diff(rl.intersection.max, rl.intersection.min);
			} else {
				double[] spMin = new double[dimensions()];
				double[] spMax = new double[dimensions()];
				rl.spacing = new XBounds<>(spMin, spMax);
				rl.overlapping = new double[dimensions()];
				for (int jj = 0; jj < spMin.length; jj++) {
					double damin = da.min[jj];
					double damax = da.max[jj];
					double dbmin = db.min[jj];
					double dbmax = db.max[jj];

					if (damax <= dbmin) { // b2 is to the right of b1
						spMin[jj] = damax;
						spMax[jj] = dbmin;
						rl.overlapping[jj] = spMin[jj] - spMax[jj];
					} else if (damin >= dbmax) { // b2 is to the left of b1
						spMin[jj] = dbmax;
						spMax[jj] = damin;
						rl.overlapping[jj] = spMin[jj] - spMax[jj];
					} else {
						spMin[jj] = Math.max(damin, dbmin);
						spMax[jj] = Math.min(damax, dbmax);
						rl.overlapping[jj] = spMax[jj] - spMin[jj];
					}
				}
			}
			return rl;
		}

		@Override
		public String dumpPoints(Iterable<double[]> pointIterable) {
			boolean firstPoint = true;
			StringBuilder sb = new StringBuilder();
			if (pointIterable != null) {
				for (double[] p : pointIterable) {
					boolean firstCoord = true;
					if (firstPoint) {
						firstPoint = false;
					} else {
						sb.append(" - ");
					}
					sb.append("[");
					if (p != null) {
						for (int ii = 0; ii < dimensions(); ii++) {
							if (firstCoord) {
								firstCoord = false;
							} else {
								sb.append(", ");
							}
							if (ii < p.length) {
								sb.append(p[ii]);
							} else {
								sb.append("?");
							}
						}
					}
					sb.append("]");
				}
			}
			return sb.toString();
		}

	}

	/**
	 * Space using float[] coordinates. Results of direction and line intersection are still
	 * returned as double[].
	 */
	public static class XFloatSpace implements XSpace<float[]> {
		final int dim;

		public XFloatSpace() {
			dim = 2;
		}

		public XFloatSpace(int dimensions) {
			// As with the other array spaces, requests for fewer than 2 dimensions are raised to
			// 2.
			dim = dimensions > 2 ? dimensions : 2;
		}

		/**
		 * Returns the number of dimensions of the space.
		 * 
		 * @return the number of dimensions of the space.
		 */
		@Override
		public int dimensions() {
			return dim;
		}

		/**
		 * Verifies if the given object is an instance of a coordinate point for this
		 * space.
		 * 
		 * @param obj
		 *            an object to check
		 * @return true if <code>obj</code> can be a coordinate point in this space.
		 */
		@Override
		public boolean valid(Object obj) {
			return obj instanceof float[] && ((float[]) obj).length >= dim;
		}

		/**
		 * Creates a coordinate point for the space with the same coordinate values
		 * given.
		 * 
		 * @param source
		 *            the original coordinates
		 * @return a new coordinate
		 */
		@Override
		public float[] copy(float... source) {
			if (source == null) {
				return new float[dim];
			}
			return Arrays.copyOf(source, dim);
		}

		public void copy(float[] source, float[] target, int mode) {
			switch (mode) {
				case COPY_ADD: {
					for (int ii = 0; ii < dim; ii++) {
						target[ii] += source[ii];
					}
				}
					break;
				case COPY_SUBTRACT: {
					for (int ii = 0; ii < dim; ii++) {
						target[ii] -= source[ii];
					}
				}
					break;
				case COPY_MULTIPLY: {
					for (int ii = 0; ii < dim; ii++) {
						target[ii] *= source[ii];
					}
				}
					break;
				case COPY_DIVIDE: {
					for (int ii = 0; ii < dim; ii++) {
						target[ii] /= source[ii];
					}
				}
					break;
				default: {
					System.arraycopy(source, 0, target, 0, Math.min(Math.min(source.length, target.length), dim));
				}
			}
		}

		/**
		 * Returns a new point where all dimensions are the minimum from the coordinates
		 * of all points in the given <code>Iterable</code>
		 * 
		 * @param points
		 *            the coordinates of a set of points to use when getting the minimum.
		 */
		@Override
		public float[] min(Iterable<float[]> points) {
			if (points == null) {
				return null;
			}
			int ii;
			float[] result = null;
			if (points != null) {
				for (float[] p : points) {
					if (p == null) {
						continue;
					}
					if (result == null) {
						result = copy(p);
					} else {
						for (ii = 0; ii < Math.min(result.length, p.length); ii++) {
							result[ii] = Math.min(result[ii], p[ii]);
						}
					}
				}
			}
			return result;
		}

		@Override
		public float[] max(Iterable<float[]> coordinates) {
			if (coordinates == null) {
				return null;
			}
			float[] result = null;
			if (coordinates != null) {
				for (float[] p : coordinates) {
					if (p == null) {
						continue;
					}
					if (result == null) {
						result = copy(p);
					} else {
						for (int ii = 0; ii < Math.min(result.length, p.length); ii++) {
							result[ii] = Math.max(result[ii], p[ii]);
						}
					}
				}
			}
			return result;
		}

		/**
		 * Returns the geometric distance between two points.
		 * 
		 * @param p1
		 *            the first point
		 * @param p2
		 *            the second point
		 * @return the distance
		 */
		@Override
		public double distance(float[] c1, float[] c2) {
			double d = 0;
			for (int ii = 0; ii < Math.min(c1.length, c2.length); ii++) {
				double dd = c1[ii] - c2[ii];
				d += dd * dd;
			}
			return Math.sqrt(d);
		}

		@Override
		public boolean contains(XBounds<float[]> range, float[] coordinate) {
			if (range == null || coordinate == null) {
				return false;
			}
			for (int ii = 0; ii < dim; ii++) {
				if (coordinate[ii] < range.min[ii] || coordinate[ii] > range.max[ii]) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Returns an iterator fo the given range of values in the given dimension. All
		 * dimensions except <code>dimension</code> will get a constant value specified
		 * by <code>initialPosition</code>. For the dimension <code>dimension</code> the
		 * range starts at the value of <code>minimum</code> for the same dimension. The
		 * increments are specified by the <code>increment</code> parameter. Null
		 * increments will increase each value by one up to the maximum
		 * coordinate specified by <code>maximum</code>. Each iteration will increase the
		 * value by plus or minus the value given by <code>increment</code> until it
		 * reaches (or exceeds) the <code>maximum</code>
		 * 
		 * @param initialPosition
		 *            the constant values for all dimensions except
		 *            <code>dimension</code>
		 * @param min
		 * @param max
		 * @param step
		 * @param dimension
		 * @return
		 */
		@Override
		public Iterator<float[]> iterator(float[] initialPosition, float[] min, float[] max, float[] step, int dimension) {
			float[] increment = step != null ? step : copy((float[]) null);
			if (step == null) {
				for (int ii = 0; ii < increment.length; ii++) {
					increment[ii] = 1;
				}
			}
			return new Iterator<float[]>() {
				float p[] = copy(initialPosition);
				// Accumulating a float step can drift. For example, adding 0.1 ten times may not
				// land exactly on max, so the last value may be skipped.
				float v = min[dimension];

				@Override
				public boolean hasNext() {
					if (increment[dimension] > 0) {
						return v <= max[dimension];
					} else if (increment[dimension] < 0) {
						return v >= max[dimension];
					} else {
						return false;
					}
				}

				@Override
				public float[] next() {
					p[dimension] = v;
					v += increment[dimension];
					return p;
				}

			};

		}

		@Override
		public XBounds<float[]> range(float[] center, float[] minimum, float[] maximum, double distance) {
			float[] min = copy((float[]) null);
			float[] max = copy((float[]) null);
			float[] p0 = copy(center);
			for (int ii = 0; ii < dimensions(); ii++) {
				float minii = (float) (p0[ii] - distance);
				float maxii = (float) (p0[ii] + distance);
				if (minii < minimum[ii]) {
					minii = minimum[ii];
				}
				if (maxii > maximum[ii]) {
					maxii = maximum[ii];
				}
				min[ii] = minii;
				max[ii] = maxii;
			}
			return new XBounds<>(min, max);
		}

		@Override
		public boolean same(float[] c1, float[] c2) {
			if (c1 == null || c2 == null) {
				return false;
			}
			return Arrays.equals(c1, c2);
		}

		@Override
		public float[] center(Iterable<float[]> coordinates) {
			if (coordinates == null) {
				return null;
			}
			float[] result = null;
			int c = 0;
			for (float[] p : coordinates) {
				if (p == null) {
					continue;
				}
				c++;
				if (result == null) {
					result = copy(p);
				} else {
					for (int ii = 0; ii < Math.min(result.length, p.length); ii++) {
						result[ii] += p[ii];
					}
				}
			}
			if (c > 0) {
				for (int ii = 0; ii < result.length; ii++) {
					result[ii] /= c;
				}
			}
			return result;
		}

		@Override
		public String toString(float[] coordinate) {
			StringBuilder sb = new StringBuilder();
			sb.append('[');
			if (coordinate != null) {
				for (int ii = 0; ii < coordinate.length; ii++) {
					if (ii > 0) {
						sb.append(", ");
					}
					sb.append(coordinate[ii]);
				}
			}
			sb.append(']');
			return sb.toString();
		}

		@Override
		public <Z> Z toSpace(XSpace<Z> gSpace, float[] value) {
			if (value == null) {
				return null;
			}
			if (gSpace instanceof XIntSpace) {
				int result[] = ((XIntSpace) gSpace).copy((int[]) null);
				for (int ii = 0; ii < Math.min(dimensions(), gSpace.dimensions()); ii++) {
					// Float-to-int truncates toward zero. Target dimensions beyond this space stay
					// 0.
					result[ii] = (int) value[ii];
				}
				return (Z) result;
			} else if (gSpace instanceof XFloatSpace) {
				float result[] = ((XFloatSpace) gSpace).copy((float[]) null);
				for (int ii = 0; ii < Math.min(dimensions(), gSpace.dimensions()); ii++) {
					result[ii] = value[ii];
				}
				return (Z) result;
			} else if (gSpace instanceof XDoubleSpace) {
				double result[] = ((XDoubleSpace) gSpace).copy((double[]) null);
				for (int ii = 0; ii < Math.min(dimensions(), gSpace.dimensions()); ii++) {
					result[ii] = value[ii];
				}
				return (Z) result;
			} else if (gSpace instanceof XPtSpace) {
				Pt result = ((XPtSpace) gSpace).copy((Pt) null);
				for (int ii = 0; ii < Math.min(dimensions(), gSpace.dimensions()); ii++) {
					result.v(ii, value[ii]);
				}
				return (Z) result;
			} else {
				throw new UnsupportedOperationException("Target GSpace " + gSpace + " is not supported yet.");
			}
		}

		/**
		 * Returns the direction from <code>point1</code> to <code>point2</code>.
		 * 
		 * @param point1
		 *            the source point.
		 * @param point2
		 *            the target point
		 * @param asUnitVector
		 *            if true the result is a unit vector.
		 * @return a new point with the direction of the line from <code>point1</code> to
		 *         <code>point2</code>.
		 */
		@Override
		public double[] direction(float[] point1, float[] point2, boolean asUnitVector) {
			if (point1 == null) {
				point1 = copy((float[]) null);
			}
			if (point2 == null) {
				point2 = copy((float[]) null);
			}
			double dist = asUnitVector ? distance(point1, point2) : 1;
			if (dist != 0) {
				double[] result = new double[dim];
				for (int ii = 0; ii < result.length; ii++) {
					result[ii] = (point2[ii] - point1[ii]) / dist;
				}
				return result;
			}
			return new double[dim];
		}

		@Override
		public void move(float[] vector, float[] v) {
			if (v != null && vector != null) {
				for (int ii = 0; ii < Math.min(v.length, vector.length); ii++) {
					v[ii] += vector[ii];
				}
			}
		}

		@Override
		public float[] diff(float[] v1, float[] v2) {
			float result[] = copy(v1);
			for (int ii = 0; ii < Math.min(v1.length, v2.length); ii++) {
				result[ii] -= v2[ii];
			}
			return result;
		}

		@Override
		public void scale(double[] factor, float[] v) {
			if (v != null && factor != null) {
				for (int ii = 0; ii < Math.min(v.length, factor.length); ii++) {
					// The product is computed in double and narrowed back to float on assignment.
					v[ii] *= factor[ii];
				}
			}
		}

		@Override
		public XBounds<float[]> intersection(XBounds<float[]>... rr) {
			if (rr == null || rr.length == 0 || rr[0] == null) {
				return null;
			}
			float min[] = copy(rr[0].min);
			float max[] = copy(rr[0].max);
			for (int ii = 1; ii < rr.length; ii++) {
				float tmin[] = rr[ii].min;
				float tmax[] = rr[ii].max;
				for (int jj = 0; jj < min.length; jj++) {
					if (tmin[jj] > max[jj] || tmax[jj] < min[jj]) {
						return null;
					}
					min[jj] = Math.max(min[jj], tmin[jj]);
					min[jj] = Math.min(min[jj], tmax[jj]);
					max[jj] = Math.min(max[jj], tmax[jj]);
					max[jj] = Math.max(max[jj], tmin[jj]);
				}
			}
			return new XBounds<float[]>(min, max);
		}

		@Override
		public void set(float[] coordinate, int dimension, double v) {
			if (dimension == ALL_DIMENSIONS) {
				for (int ii = 0; ii < dim; ii++) {
					// Narrowing to float can round values that need more than about seven
					// significant digits.
					coordinate[ii] = (float) v;
				}
			} else {
				coordinate[dimension] = (float) v;
			}
		}

		@Override
		public double get(float[] coordinate, int dimension) {
			return coordinate[dimension];
		}

		/**
		 * Returns the intersection point between two lines
		 * 
		 * @param line1
		 *            first line to check
		 * @param line2
		 *            second line to check
		 * @return the intersection coordinates (<code>NaN</code> where none found) or
		 *         <code>null</code> if a line is <code>null</code>.
		 */
		public double[] intersection(XLine<float[]> line1, XLine<float[]> line2) {
			if (line1 == null || line2 == null) {
				return null;
			}
			float[] p0 = line1.a;
			float[] p1 = line1.b;
			float[] p2 = line2.a;
			float[] p3 = line2.b;
			double[] result = new double[dim];
			for (int ii = 0; ii < result.length; ii++) {
				result[ii] = Double.NaN;
			}
			for (int ii = 0; ii < dim - 1; ii += 1) {
				double[] d0 = Tools2D.intersectionPoint(p0[ii], p0[ii + 1], p1[ii], p1[ii + 1], p2[ii], p2[ii + 1], p3[ii], p3[ii + 1]);
				if (d0 != null) {
					if (result[ii] != Double.NaN) {
						result[ii] = d0[0];
					}
					if (result[ii + 1] != Double.NaN) {
						result[ii + 1] = d0[1];
					}
				}
			}
			return result;
		}

		public int compare(float[] point1, float[] point2, int dimension) {
			if (dimension == ALL_DIMENSIONS) {
				for (int ii = 0; ii < Math.min(point1.length, point2.length); ii++) {
					int iiComp = ((Float) point1[ii]).compareTo((Float) point2[ii]);
					if (iiComp != 0) {
						return iiComp;
					}
				}
				return 0;
			} else {
				return ((Float) point1[dimension]).compareTo((Float) point2[dimension]);
			}
		}

		@Override
		public List<float[]> adjacent(float[] position, Iterable<float[]> options) {
			List<float[]> result = new ArrayList<>();
			if (position != null && options != null) {
				for (float[] t : options) {
					if (position.equals(t)) {
						continue;
					}
					int diffs = 0;
					for (int ii = 0; ii < dim; ii++) {
						if (position[ii] != t[ii]) {
							diffs++;
						}
						if (diffs > 1) {
							break;
						}
					}
					if (diffs == 1) {
						result.add(t);
					}
				}
			}
			return result;
		}

		@Override
		public float[] distance(XBounds<float[]> b1, XBounds<float[]> b2) {
			float[] diff = copy((float[]) null);
			for (int ii = 0; ii < diff.length; ii++) {
				float b1min = b1.min[ii];
				float b1max = b1.max[ii];
				float b2min = b2.min[ii];
				float b2max = b2.max[ii];
				// Float version of the signed gap: [0,2] against [5,8] gives 3, and [10,12]
				// against [0,3] gives -7.
				if (b1max >= b2min && b1min <= b2max) {
					continue;
				}
				if (b1max < b2min) {
					diff[ii] = b2min - b1max;
				} else {
					diff[ii] = b2max - b1min;
				}
			}
			return diff;
		}

		@Override
		public XBounds.XBoundsRelation<float[]> getBoundsRelation(XBounds<float[]> b1, XBounds<float[]> b2) {
			if (b1 == null || b2 == null) {
				return null;
			}
			XBounds<float[]> da = b1;
			XBounds<float[]> db = b2;
			XBounds.XBoundsRelation<float[]> rl = new XBounds.XBoundsRelation<>();
			rl.originsDiff = diff(b1.min, b2.min);
			rl.intersection = intersection(b1, b2);
			if (rl.intersection != null) {
				rl.overlapping = diff(rl.intersection.max, rl.intersection.min);
			} else {
				float[] spMin = new float[dimensions()];
				float[] spMax = new float[dimensions()];
				rl.spacing = new XBounds<>(spMin, spMax);
				rl.overlapping = new float[dimensions()];
				for (int jj = 0; jj < spMin.length; jj++) {
					float damin = da.min[jj];
					float damax = da.max[jj];
					float dbmin = db.min[jj];
					float dbmax = db.max[jj];

					if (damax <= dbmin) { // b2 is to the right of b1
						spMin[jj] = damax;
						spMax[jj] = dbmin;
						rl.overlapping[jj] = spMin[jj] - spMax[jj];
					} else if (damin >= dbmax) { // b2 is to the left of b1
						spMin[jj] = dbmax;
						spMax[jj] = damin;
						rl.overlapping[jj] = spMin[jj] - spMax[jj];
					} else {
						// In this dimension the intervals overlap, and the spacing is that overlap.
						spMin[jj] = Math.max(damin, dbmin);
						spMax[jj] = Math.min(damax, dbmax);
						rl.overlapping[jj] = spMax[jj] - spMin[jj];
					}
				}
			}
			return rl;
		}

		@Override
		public String dumpPoints(Iterable<float[]> pointIterable) {
			boolean firstPoint = true;
			StringBuilder sb = new StringBuilder();
			if (pointIterable != null) {
				for (float[] p : pointIterable) {
					boolean firstCoord = true;
					if (firstPoint) {
						firstPoint = false;
					} else {
						sb.append(" - ");
					}
					sb.append("[");
					if (p != null) {
						for (int ii = 0; ii < dimensions(); ii++) {
							if (firstCoord) {
								firstCoord = false;
							} else {
								sb.append(", ");
							}
							if (ii < p.length) {
								sb.append(p[ii]);
							} else {
								sb.append("?");
							}
						}
					}
					sb.append("]");
				}
			}
			return sb.toString();
		}
	}

	/**
	 * Space using int[] coordinates. Any value written from a double is truncated toward zero.
	 */
	public static class XIntSpace implements XSpace<int[]> {
		final int dim;

		public XIntSpace() {
			dim = 2;
		}

		public XIntSpace(int dimensions) {
			// Requests for fewer than 2 dimensions, including 0 or negative values, become 2.
			dim = dimensions > 2 ? dimensions : 2;
		}

		/**
		 * Returns the number of dimensions of the space.
		 * 
		 * @return the number of dimensions of the space.
		 */
		@Override
		public int dimensions() {
			return dim;
		}

		/**
		 * Verifies if the given object is an instance of a coordinate point for this
		 * space.
		 * 
		 * @param obj
		 *            an object to check
		 * @return true if <code>obj</code> can be a coordinate point in this space.
		 */
		@Override
		public boolean valid(Object obj) {
			return obj instanceof int[] && ((int[]) obj).length >= dim;
		}

		/**
		 * Creates a coordinate point for the space with the same coordinate values
		 * given.
		 * 
		 * @param source
		 *            the original coordinates
		 * @return a new coordinate
		 */
		@Override
		public int[] copy(int... source) {
			if (source == null) {
				return new int[dim];
			}
			return Arrays.copyOf(source, dim);
		}

		@Override
		public void copy(int[] source, int[] target, int mode) {
			switch (mode) {
				case COPY_ADD: {
					for (int ii = 0; ii < dim; ii++) {
						target[ii] += source[ii];
					}
				}
					break;
				case COPY_SUBTRACT: {
					for (int ii = 0; ii < dim; ii++) {
						target[ii] -= source[ii];
					}
				}
					break;
				case COPY_MULTIPLY: {
					for (int ii = 0; ii < dim; ii++) {
						target[ii] *= source[ii];
					}
				}
					break;
				case COPY_DIVIDE: {
					for (int ii = 0; ii < dim; ii++) {
						// Integer division truncates toward zero and throws ArithmeticException on
						// a zero source value. The double and float spaces give Infinity or NaN
						// instead.
						target[ii] /= source[ii];
					}
				}
					break;
				default: {
					System.arraycopy(source, 0, target, 0, Math.min(Math.min(source.length, target.length), dim));
				}
			}
		}

		/**
		 * Returns a new point where all dimensions are the minimum from the coordinates
		 * of all points in the given <code>Iterable</code>
		 * 
		 * @param points
		 *            the coordinates of a set of points to use when getting the minimum.
		 */
		@Override
		public int[] min(Iterable<int[]> points) {
			if (points == null) {
				return null;
			}
			int ii;
			int[] result = null;
			if (points != null) {
				for (int[] p : points) {
					if (p == null) {
						continue;
					}
					if (result == null) {
						result = copy(p);
					} else {
						for (ii = 0; ii < Math.min(result.length, p.length); ii++) {
							result[ii] = Math.min(result[ii], p[ii]);
						}
					}
				}
			}
			return result;
		}

		@Override
		public int[] max(Iterable<int[]> coordinates) {
			if (coordinates == null) {
				return null;
			}
			int[] result = null;
			if (coordinates != null) {
				for (int[] p : coordinates) {
					if (p == null) {
						continue;
					}
					if (result == null) {
						result = copy(p);
					} else {
						for (int ii = 0; ii < Math.min(result.length, p.length); ii++) {
							result[ii] = Math.max(result[ii], p[ii]);
						}
					}
				}
			}
			return result;
		}

		/**
		 * Returns the geometric distance between two points.
		 * 
		 * @param p1
		 *            the first point
		 * @param p2
		 *            the second point
		 * @return the distance
		 */
		@Override
		public double distance(int[] c1, int[] c2) {
			double d = 0;
			for (int ii = 0; ii < Math.min(c1.length, c2.length); ii++) {
				// The int difference is widened to double before squaring, so large coordinates do
				// not overflow in the square. The subtraction itself is done in int.
				double dd = c1[ii] - c2[ii];
				d += dd * dd;
			}
			return Math.sqrt(d);
		}

		@Override
		public boolean contains(XBounds<int[]> range, int[] coordinate) {
			if (range == null || coordinate == null) {
				return false;
			}
			for (int ii = 0; ii < dim; ii++) {
				if (coordinate[ii] < range.min[ii] || coordinate[ii] > range.max[ii]) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Returns an iterator fo the given range of values in the given dimension. All
		 * dimensions except <code>dimension</code> will get a constant value specified
		 * by <code>initialPosition</code>. For the dimension <code>dimension</code> the
		 * range starts at the value of <code>minimum</code> for the same dimension. The
		 * increments are specified by the <code>increment</code> parameter. Null
		 * increments will increase each value by one up to the maximum
		 * coordinate specified by <code>maximum</code>. Each iteration will increase the
		 * value by plus or minus the value given by <code>increment</code> until it
		 * reaches (or exceeds) the <code>maximum</code>
		 * 
		 * @param initialPosition
		 *            the constant values for all dimensions except
		 *            <code>dimension</code>
		 * @param min
		 * @param max
		 * @param step
		 * @param dimension
		 * @return
		 */
		@Override
		public Iterator<int[]> iterator(int[] initialPosition, int[] min, int[] max, int[] step, int dimension) {
			int[] increment = step != null ? step : copy((int[]) null);
			if (step == null) {
				for (int ii = 0; ii < increment.length; ii++) {
					increment[ii] = 1;
				}
			}
			return new Iterator<int[]>() {
				int p[] = copy(initialPosition);
				// With int steps the sequence is exact. For example, min 2, max 8 and step 3 yield
				// 2, 5 and 8.
				int v = min[dimension];

				@Override
				public boolean hasNext() {
					if (increment[dimension] > 0) {
						return v <= max[dimension];
					} else if (increment[dimension] < 0) {
						return v >= max[dimension];
					} else {
						return false;
					}
				}

				@Override
				public int[] next() {
					p[dimension] = v;
					v += increment[dimension];
					return p;
				}

			};

		}

		@Override
		public XBounds<int[]> range(int[] center, int[] min, int[] max, double distance) {
			int[] xmin = copy((int[]) null);
			int[] xmax = copy((int[]) null);
			int[] p0 = copy(center);
			for (int ii = 0; ii < dimensions(); ii++) {
				// The subtraction is done in double and then truncated toward zero. For example,
				// center 4 with distance 1.5 gives 2.5 → 2 and 5.5 → 5, so the range can be
				// narrower on one side than the other.
				int minii = (int) (p0[ii] - distance);
				int maxii = (int) (p0[ii] + distance);
				if (minii < min[ii]) {
					minii = min[ii];
				}
				if (maxii > max[ii]) {
					maxii = max[ii];
				}
				xmin[ii] = minii;
				xmax[ii] = maxii;
			}
			return new XBounds<>(xmin, xmax);
		}

		@Override
		public boolean same(int[] c1, int[] c2) {
			if (c1 == null || c2 == null) {
				return false;
			}
			return Arrays.equals(c1, c2);
		}

		@Override
		public int[] center(Iterable<int[]> coordinates) {
			if (coordinates == null) {
				return null;
			}
			int[] result = null;
			int c = 0;
			for (int[] p : coordinates) {
				if (p == null) {
					continue;
				}
				c++;
				if (result == null) {
					result = copy(p);
				} else {
					for (int ii = 0; ii < Math.min(result.length, p.length); ii++) {
						result[ii] += p[ii];
					}
				}
			}
			if (c > 0) {
				for (int ii = 0; ii < result.length; ii++) {
					// Integer division truncates the mean toward zero. For example, points 1 and 2
					// give (1+2)/2 = 1.
					result[ii] /= c;
				}
			}
			return result;
		}

		@Override
		public String toString(int[] coordinate) {
			StringBuilder sb = new StringBuilder();
			sb.append('[');
			if (coordinate != null) {
				for (int ii = 0; ii < coordinate.length; ii++) {
					if (ii > 0) {
						sb.append(", ");
					}
					sb.append(coordinate[ii]);
				}
			}
			sb.append(']');
			return sb.toString();
		}

		@Override
		public <Z> Z toSpace(XSpace<Z> gSpace, int[] value) {
			if (value == null) {
				return null;
			}
			if (gSpace instanceof XIntSpace) {
				return (Z) ((XIntSpace) gSpace).copy(value);
			} else if (gSpace instanceof XFloatSpace) {
				float result[] = ((XFloatSpace) gSpace).copy((float[]) null);
				for (int ii = 0; ii < Math.min(dimensions(), gSpace.dimensions()); ii++) {
					result[ii] = value[ii];
				}
				return (Z) result;
			} else if (gSpace instanceof XDoubleSpace) {
				double result[] = ((XDoubleSpace) gSpace).copy((double[]) null);
				for (int ii = 0; ii < Math.min(dimensions(), gSpace.dimensions()); ii++) {
					result[ii] = value[ii];
				}
				return (Z) result;
			} else if (gSpace instanceof XPtSpace) {
				Pt result = ((XPtSpace) gSpace).copy((Pt) null);
				for (int ii = 0; ii < Math.min(dimensions(), gSpace.dimensions()); ii++) {
					result.v(ii, value[ii]);
				}
				return (Z) result;
			} else {
				throw new UnsupportedOperationException("Target GSpace " + gSpace + " is not supported yet.");
			}
		}

		/**
		 * Returns the direction from <code>point1</code> to <code>point2</code>.
		 * 
		 * @param point1
		 *            the source point.
		 * @param point2
		 *            the target point
		 * @param asUnitVector
		 *            if true the result is a unit vector.
		 * @return a new point with the direction of the line from <code>point1</code> to
		 *         <code>point2</code>.
		 */
		@Override
		public double[] direction(int[] point1, int[] point2, boolean asUnitVector) {
			if (point1 == null) {
				point1 = copy((int[]) null);
			}
			if (point2 == null) {
				point2 = copy((int[]) null);
			}
			double dist = asUnitVector ? distance(point1, point2) : 1;
			if (dist != 0) {
				double[] result = new double[dim];
				for (int ii = 0; ii < result.length; ii++) {
					// The difference is taken in int before the division in double. For example,
					// (0,0) to (3,4) as a unit vector gives (0.6,0.8).
					result[ii] = (point2[ii] - point1[ii]) / dist;
				}
				return result;
			}
			return new double[dim];
		}

		@Override
		public void move(int[] vector, int[] v) {
			if (v != null && vector != null) {
				for (int ii = 0; ii < Math.min(v.length, vector.length); ii++) {
					v[ii] += vector[ii];
				}
			}
		}

		@Override
		public int[] diff(int[] v1, int[] v2) {
			int result[] = copy(v1);
			for (int ii = 0; ii < Math.min(v1.length, v2.length); ii++) {
				result[ii] -= v2[ii];
			}
			return result;
		}

		@Override
		public void scale(double[] factor, int[] v) {
			if (v != null && factor != null) {
				for (int ii = 0; ii < Math.min(v.length, factor.length); ii++) {
					// Compound assignment casts back to int, truncating toward zero. For example,
					// 3 * 1.5 = 4.5 becomes 4.
					v[ii] *= factor[ii];
				}
			}
		}

		@Override
		public XBounds<int[]> intersection(XBounds<int[]>... rr) {
			if (rr == null || rr.length == 0 || rr[0] == null) {
				return null;
			}
			int min[] = copy(rr[0].min);
			int max[] = copy(rr[0].max);
			for (int ii = 1; ii < rr.length; ii++) {
				int tmin[] = rr[ii].min;
				int tmax[] = rr[ii].max;
				for (int jj = 0; jj < min.length; jj++) {
					if (tmin[jj] > max[jj] || tmax[jj] < min[jj]) {
						return null;
					}
					min[jj] = Math.max(min[jj], tmin[jj]);
					min[jj] = Math.min(min[jj], tmax[jj]);
					max[jj] = Math.min(max[jj], tmax[jj]);
					max[jj] = Math.max(max[jj], tmin[jj]);
				}
			}
			return new XBounds<int[]>(min, max);
		}

		@Override
		public void set(int[] coordinate, int dimension, double v) {
			if (dimension == ALL_DIMENSIONS) {
				for (int ii = 0; ii < dim; ii++) {
					// The cast truncates toward zero, so 2.7 is stored as 2 and -2.7 as -2.
					coordinate[ii] = (int) v;
				}
			} else {
				coordinate[dimension] = (int) v;
			}
		}

		@Override
		public double get(int[] coordinate, int dimension) {
			return coordinate[dimension];
		}

		/**
		 * Returns the intersection point between two lines
		 * 
		 * @param line1
		 *            first line to check
		 * @param line2
		 *            second line to check
		 * @return the intersection coordinates (<code>NaN</code> where none found) or
		 *         <code>null</code> if a line is <code>null</code>.
		 */
		@Override
		public double[] intersection(XLine<int[]> line1, XLine<int[]> line2) {
			if (line1 == null || line2 == null) {
				return null;
			}
			int[] p0 = line1.a;
			int[] p1 = line1.b;
			int[] p2 = line2.a;
			int[] p3 = line2.b;
			double[] result = new double[dim];
			for (int ii = 0; ii < result.length; ii++) {
				result[ii] = Double.NaN;
			}
			for (int ii = 0; ii < dim - 1; ii += 1) {
				double[] d0 = Tools2D.intersectionPoint(p0[ii], p0[ii + 1], p1[ii], p1[ii + 1], p2[ii], p2[ii + 1], p3[ii], p3[ii + 1]);
				if (d0 != null) {
					if (result[ii] != Double.NaN) {
						result[ii] = d0[0];
					}
					if (result[ii + 1] != Double.NaN) {
						result[ii + 1] = d0[1];
					}
				}
			}
			return result;
		}

		public int compare(int[] point1, int[] point2, int dimension) {
			if (dimension == ALL_DIMENSIONS) {
				for (int ii = 0; ii < Math.min(point1.length, point2.length); ii++) {
					// The result comes from Integer.compareTo: negative, zero or positive, as
					// described for the interface.
					int iiComp = ((Integer) point1[ii]).compareTo((Integer) point2[ii]);
					if (iiComp != 0) {
						return iiComp;
					}
				}
				return 0;
			} else {
				return ((Integer) point1[dimension]).compareTo((Integer) point2[dimension]);
			}
		}

		@Override
		public List<int[]> adjacent(int[] position, Iterable<int[]> options) {
			List<int[]> result = new ArrayList<>();
			if (position != null && options != null) {
				for (int[] t : options) {
					if (position.equals(t)) {
						continue;
					}
					int diffs = 0;
					for (int ii = 0; ii < dim; ii++) {
						if (position[ii] != t[ii]) {
							diffs++;
						}
						if (diffs > 1) {
							break;
						}
					}
					if (diffs == 1) {
						result.add(t);
					}
				}
			}
			return result;
		}

		@Override
		public int[] distance(XBounds<int[]> b1, XBounds<int[]> b2) {
			int[] diff = copy((int[]) null);
			for (int ii = 0; ii < diff.length; ii++) {
				int b1min = b1.min[ii];
				int b1max = b1.max[ii];
				int b2min = b2.min[ii];
				int b2max = b2.max[ii];
				if (b1max >= b2min && b1min <= b2max) {
					continue;
				}
				if (b1max < b2min) {
					diff[ii] = b2min - b1max;
				} else {
					diff[ii] = b2max - b1min;
				}
			}
			return diff;
		}

		@Override
		public XBounds.XBoundsRelation<int[]> getBoundsRelation(XBounds<int[]> b1, XBounds<int[]> b2) {
			if (b1 == null || b2 == null) {
				return null;
			}
			XBounds<int[]> da = b1;
			XBounds<int[]> db = b2;
			XBounds.XBoundsRelation<int[]> rl = new XBounds.XBoundsRelation<>();
			rl.originsDiff = diff(b1.min, b2.min);
			rl.intersection = intersection(b1, b2);
			if (rl.intersection != null) {
				rl.overlapping = diff(rl.intersection.max, rl.intersection.min);
			} else {
				int[] spMin = new int[dimensions()];
				int[] spMax = new int[dimensions()];
				rl.spacing = new XBounds<>(spMin, spMax);
				rl.overlapping = new int[dimensions()];
				for (int jj = 0; jj < spMin.length; jj++) {
					int damin = da.min[jj];
					int damax = da.max[jj];
					int dbmin = db.min[jj];
					int dbmax = db.max[jj];

					if (damax <= dbmin) { // b2 is to the right of b1
						spMin[jj] = damax;
						spMax[jj] = dbmin;
						rl.overlapping[jj] = spMin[jj] - spMax[jj];
					} else if (damin >= dbmax) { // b2 is to the left of b1
						spMin[jj] = dbmax;
						spMax[jj] = damin;
						rl.overlapping[jj] = spMin[jj] - spMax[jj];
					} else {
						spMin[jj] = Math.max(damin, dbmin);
						spMax[jj] = Math.min(damax, dbmax);
						rl.overlapping[jj] = spMax[jj] - spMin[jj];
					}
				}
			}
			return rl;
		}

		@Override
		public String dumpPoints(Iterable<int[]> pointIterable) {
			boolean firstPoint = true;
			StringBuilder sb = new StringBuilder();
			if (pointIterable != null) {
				for (int[] p : pointIterable) {
					boolean firstCoord = true;
					if (firstPoint) {
						firstPoint = false;
					} else {
						sb.append(" - ");
					}
					sb.append("[");
					if (p != null) {
						for (int ii = 0; ii < dimensions(); ii++) {
							if (firstCoord) {
								firstCoord = false;
							} else {
								sb.append(", ");
							}
							if (ii < p.length) {
								sb.append(p[ii]);
							} else {
								sb.append("?");
							}
						}
					}
					sb.append("]");
				}
			}
			return sb.toString();
		}
	}
}
