/*
 * Defines coordinate spaces that build and convert points. A point is either free, holding its own
 * Number array, or a reference point that reads and writes coordinates in place inside a caller's
 * array. A space fixes dim() and whether an extra homogeneous coordinate exists, and every point
 * it creates asks the enclosing space for those values rather than storing them. Reference points
 * map coordinate indices below len to array slots starting at off, keep the remaining coordinates
 * in a small private array, and convert writes to the array's element type. The mappable variant
 * adds an index map held by the space and consulted on every access, so installing or replacing it
 * with setIndexMap changes how all its existing points read and write their storage. Out-of-range
 * coordinate reads return 0 and out-of-range writes are ignored throughout.
 */
package com.minolio.x.pt;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * Contract for a coordinate space: dimension queries, conversion of a point into this space,
 * whole-point export to typed arrays, whole-point import from typed arrays, and factories for free
 * and array-backed points.
 */
public interface PtSpace {


    /**
     * Constants for 2D non-homogeneous and 3D homogeneous spaces
     */
    public final static PtSpace pts2 = new PtSpaceImpl(2, false);
    /**
     * pts3h has dim() 3 and dimh() 4 because its homogeneous coordinate is stored as a fourth
     * value, while pts2 has dim() and dimh() both 2. Both are single shared PtSpaceImpl instances.
     */
    public final static PtSpace pts3h = new PtSpaceImpl(3, true);
       

    /**
     * Number of dimensions in this space. For homogeneous points the
     * homogeneous coordinate doesn't count.
     */
    int dim();

    /**
     * Number of actual coordinates in the space point representation 
     */
    int dimh();
    
    /**
     *  point for this space is homogeneous ? 
     */
    boolean isHomogeneous();

    /**
     * Get consistent number representation of array element
     * <p>Subclasses use this method to provide value conversion in the point-to-array endpoints
     *
     * @param obj value
     * @return consistent number representation, 0 if the value is not a number
     */
    Number toNumber(Object obj);

    /**
     * Convert the point into this space.
     * <p>Referencing points are re-created as references over the same values, other points are
     * created from their values.
     *
     * @param pt the point
     * @return point in the target space
     */
    Pt toSpace(Pt pt);

    /**
     * Get point as array of Number
     *
     * @param pt the point
     * @return point as array of Number
     */
    Number[] vv(Pt pt);

    /**
     * Get point as array of doubles
     *
     * @param pt the point
     * @return point as array of double
     */
    double[] dd(Pt pt);

    /**
     * Get point as array of floats
     *
     * @param pt the point
     * @return point as array of floats
     */
    float[] ff(Pt pt);

    /**
     * Get point as array of longs
     *
     * @param pt the point
     * @return point as array of longs
     */
    long[] ll(Pt pt);

    /**
     * Get pt as array of ints
     *
     * @param pt the point
     * @return point as array of int
     */
    int[] ii(Pt pt);

    /**
     * Set point values from a double array.
     *
     * @param pt the point
     * @param values the array to provide values
     */
    void dd(Pt pt, double... values);

    /**
     * Set pt values from a float array.
     *
     * @param pt the point
     * @param values the array to provide values
     */
    void ff(Pt pt, float... values);

    /**
     * Set pt values from a long array.
     *
     * @param pt the point
     * @param values the array to provide values
     */
    void ll(Pt pt, long... values);

    /**
     * Set pt values from an int array.
     *
     * @param pt the point
     * @param values the array to provide values
     */
    void ii(Pt pt, int... values);

    /**
     * Create new point
     *
     * @param vv values of the point
     * @return new free point
     */
    Pt create(Number... vv);

    /**
     * Create a referencing point
     *
     * @param values referenced object
     * @param off point origin (xyzh) offset in array
     * @param len number of coordinates referenced (remaining coordinates are kept in the point itself)
     * @return referencing point
     */
    Pt createRef(Object values, int off, int len);

    /**
     * The typed overloads follow the Object version: coordinates below len live in values starting
     * at off, and the rest live in the point. In the implementations here, writes are narrowed to
     * the array's element type with intValue, longValue, floatValue or doubleValue, so 2.7 written
     * into an int[] is stored as 2.
     */
    Pt createRef(Number[] values, int off, int len);

    Pt createRef(int[] values, int off, int len);

    Pt createRef(long[] values, int off, int len);

    Pt createRef(float[] values, int off, int len);

    Pt createRef(double[] values, int off, int len);

    /**
     * Plain space whose points store coordinates in natural order. It keeps only dim and the
     * homogeneous flag, and its inner point classes are non-static, so each point reads dim(),
     * dimh() and isHomogeneous() from the space that made it.
     */
    public static class PtSpaceImpl implements PtSpace {

        // space description
        final int dim;
        final boolean homogeneous; // homo flag changes d->h dimensions for all points

        /**
         * Initialize PtSpace. 3dim homogeneous
         */
        public PtSpaceImpl() {
            // Default space: three dimensions plus a homogeneous coordinate, so dimh() is 4.
            this.dim = 3;
            this.homogeneous = true;
        }

        /**
         * Always three dimensions; only the homogeneous flag is chosen by the caller.
         */
        public PtSpaceImpl(boolean homogeneous) {
            this.dim = 3;
            this.homogeneous = homogeneous;
        }

        public PtSpaceImpl(int dim) {
            // Dimensions below 2 are raised to 2, so 0, 1 or a negative value all give a 2D space;
            // the homogeneous flag defaults to true here.
            this.dim = dim < 2 ? 2 : dim;
            this.homogeneous = true;
        }

        public PtSpaceImpl(int dim, boolean homogeneous) {
            // Same floor of 2 dimensions; for example (1, false) yields the same layout as pts2.
            this.dim = dim < 2 ? 2 : dim;
            this.homogeneous = homogeneous;
        }

        public int dim() {
            return dim;
        }

        public int dimh() {
            // Storage width: dim 3 homogeneous gives 4, dim 2 non-homogeneous gives 2.
            return dim + (isHomogeneous() ? 1 : 0);
        }

        public boolean isHomogeneous() {
            return homogeneous;
        }

        public Pt toSpace(Pt pt) {
            // A reference point is rebuilt as a reference over the same backing array, offset and
            // length, so writes through the result still reach that array; coordinates at or past
            // len start fresh in the new point's own slots.
            if (pt instanceof Pt.PtRef) {
                Pt.PtRef ptr = (Pt.PtRef) pt;
                return createRef(ptr.values(), ptr.off(), ptr.len());
            } else {
                // Other points are recreated from pt.vv(). create copies at most dimh() of those
                // values, so converting a 3D homogeneous point into pts2 keeps the first two
                // values and drops the rest.
                if (pt.dim() == dim() && pt.isHomogeneous() == isHomogeneous()) {
                    return create(pt.vv());
                } else {
                    return create(pt.vv()); // by default use vv()
                }
            }
        }

        /**
         * Any non-Number, including null, becomes 0; the reflective reference point relies on this
         * because its array elements arrive as Object.
         */
        public Number toNumber(Object obj) {
            if (obj instanceof Number) {
                return (Number) obj;
            } else {
                return 0;
            }
        }

        /**
         * Export length is dim(), not dimh(), so the homogeneous coordinate is left out: pts3h
         * gives 3 entries though its points hold 4. The other array exporters below follow the
         * same rule.
         */
        public Number[] vv(Pt pt) {
            Number[] dd = new Number[dim()];
            for (int i = 0; i < dim(); i++) {
                dd[i] = pt.d(i);
            }
            return dd;
        }

        public double[] dd(Pt pt) {
            double[] dd = new double[dim()];
            for (int i = 0; i < dim(); i++) {
                dd[i] = pt.d(i);
            }
            return dd;
        }

        public float[] ff(Pt pt) {
            float[] ff = new float[dim()];
            for (int i = 0; i < dim(); i++) {
                ff[i] = pt.f(i);
            }
            return ff;
        }

        public long[] ll(Pt pt) {
            long[] ll = new long[dim()];
            for (int i = 0; i < dim(); i++) {
                ll[i] = pt.l(i);
            }
            return ll;
        }

        public int[] ii(Pt pt) {
            int[] ii = new int[dim()];
            for (int i = 0; i < dim(); i++) {
                ii[i] = pt.i(i);
            }
            return ii;
        }

        @Override
        public void dd(Pt pt, double... values) {
            // Each value is boxed and handed to the point's own vv. The point classes here stop at
            // dimh(), so up to dimh() values are taken, including the homogeneous one, unlike the
            // dim()-long exports. Extra values are ignored, and missing ones leave the old
            // coordinates in place.
            Number[] nn = new Number[values.length];
            for (int i = 0; i < values.length; i++) {
                nn[i] = values[i];
            }
            pt.vv(nn);
        }

        @Override
        public void ff(Pt pt, float... values) {
            Number[] nn = new Number[values.length];
            for (int i = 0; i < values.length; i++) {
                nn[i] = values[i];
            }
            pt.vv(nn);
        }

        @Override
        public void ll(Pt pt, long... values) {
            Number[] nn = new Number[values.length];
            for (int i = 0; i < values.length; i++) {
                nn[i] = values[i];
            }
            pt.vv(nn);
        }

        @Override
        public void ii(Pt pt, int... values) {
            Number[] nn = new Number[values.length];
            for (int i = 0; i < values.length; i++) {
                nn[i] = values[i];
            }
            pt.vv(nn);
        }

        @Override
        public Pt create(Number... vv) {
            // The new point stores a fresh array of dimh() entries; coordinates not supplied stay
            // null.
            return new PtImpl(vv);
        }

        // Converts the value to the component type of the array, as PtRefS.adjust does.
        static Object adjust(Object values, Number value) {
            // A zero-length reference over the array is created on each call only to reach its
            // instance adjust method.
            return new PtSimple.PtRefS(values, 0, 0).adjust(value);
        }

        @Override
        public Pt createRef(final Object values, int off, int len) {
            // Reflective reference usable with any array type. Storage is split: logical index d
            // below len maps to values[off + d], and higher indices map to nn[d - len]. For a 3D
            // homogeneous space with off 6 and len 2, indices 0 and 1 hit values[6] and values[7],
            // and indices 2 and 3 hit nn[0] and nn[1].
            return new PtRefImpl(off, len) {
                @Override
                public Number v(int dimension) {
                    // Anything outside 0..dimh()-1 reads as 0 instead of throwing.
                    if (dimension >= 0 && dimension < dimh()) {
                        if (dimension < len) {
                            // Array.get boxes primitive elements, and toNumber turns any
                            // non-Number element of an Object array into 0.
                            Object obj = Array.get(values, off + dimension);
                            return toNumber(obj);
                        } else {
                            return nn[dimension - len];
                        }
                    } else {
                        return 0;
                    }
                }

                @Override
                public void v(int dimension, Number value) {
                    // Out-of-range writes are silently dropped, matching the read side.
                    if (dimension >= 0 && dimension < dimh()) {
                        if (dimension < len) {
                            // The Number is converted to the array's component type first, so a
                            // Double can be stored into an int[].
                            Array.set(values, off + dimension, adjust(values, value));
                        } else {
                            nn[dimension - len] = value;
                        }
                    }
                }

                @Override
                public Object values() {
                    return values;
                }
            };
        }

        @Override
        public Pt createRef(final Number[] values, int off, int len) {
            // The Number[] variant stores the caller's Number objects directly, with no conversion
            // on read or write.
            return new PtRefImpl(off, len) {
                @Override
                public Number v(int dimension) {
                    if (dimension >= 0 && dimension < dimh()) {
                        if (dimension < len) {
                            return values[off + dimension];
                        } else {
                            return nn[dimension - len];
                        }
                    } else {
                        return 0;
                    }
                }

                @Override
                public void v(int dimension, Number value) {
                    if (dimension >= 0 && dimension < dimh()) {
                        if (dimension < len) {
                            values[off + dimension] = value;
                        } else {
                            nn[dimension - len] = value;
                        }
                    }
                }

                @Override
                public Object values() {
                    return values;
                }
            };
        }

        @Override
        public Pt createRef(final int[] values, int off, int len) {
            // Reads autobox the int, and writes truncate through intValue. Storing 3.9 leaves 3 in
            // the array, while a coordinate kept in nn keeps the full 3.9.
            return new PtRefImpl(off, len) {
                @Override
                public Number v(int dimension) {
                    if (dimension >= 0 && dimension < dimh()) {
                        if (dimension < len) {
                            return values[off + dimension];
                        } else {
                            return nn[dimension - len];
                        }
                    } else {
                        return 0;
                    }
                }

                @Override
                public void v(int dimension, Number value) {
                    if (dimension >= 0 && dimension < dimh()) {
                        if (dimension < len) {
                            values[off + dimension] = value.intValue();
                        } else {
                            nn[dimension - len] = value;
                        }
                    }
                }

                @Override
                public Object values() {
                    return values;
                }
            };
        }

        @Override
        public Pt createRef(final long[] values, int off, int len) {
            return new PtRefImpl(off, len) {
                @Override
                public Number v(int dimension) {
                    if (dimension >= 0 && dimension < dimh()) {
                        if (dimension < len) {
                            return values[off + dimension];
                        } else {
                            return nn[dimension - len];
                        }
                    } else {
                        return 0;
                    }
                }

                @Override
                public void v(int dimension, Number value) {
                    if (dimension >= 0 && dimension < dimh()) {
                        if (dimension < len) {
                            values[off + dimension] = value.longValue();
                        } else {
                            nn[dimension - len] = value;
                        }
                    }
                }

                @Override
                public Object values() {
                    return values;
                }
            };
        }

        @Override
        public Pt createRef(final float[] values, int off, int len) {
            // Writes go through floatValue, so a double coordinate loses precision in the array
            // but not in nn.
            return new PtRefImpl(off, len) {
                @Override
                public Number v(int dimension) {
                    if (dimension >= 0 && dimension < dimh()) {
                        if (dimension < len) {
                            return values[off + dimension];
                        } else {
                            return nn[dimension - len];
                        }
                    } else {
                        return 0;
                    }
                }

                @Override
                public void v(int dimension, Number value) {
                    if (dimension >= 0 && dimension < dimh()) {
                        if (dimension < len) {
                            values[off + dimension] = value.floatValue();
                        } else {
                            nn[dimension - len] = value;
                        }
                    }
                }

                @Override
                public Object values() {
                    return values;
                }
            };
        }

        @Override
        public Pt createRef(final double[] values, int off, int len) {
            return new PtRefImpl(off, len) {
                @Override
                public Number v(int dimension) {
                    if (dimension >= 0 && dimension < dimh()) {
                        if (dimension < len) {
                            return values[off + dimension];
                        } else {
                            return nn[dimension - len];
                        }
                    } else {
                        return 0;
                    }
                }

                @Override
                public void v(int dimension, Number value) {
                    if (dimension >= 0 && dimension < dimh()) {
                        if (dimension < len) {
                            values[off + dimension] = value.doubleValue();
                        } else {
                            nn[dimension - len] = value;
                        }
                    }
                }

                @Override
                public Object values() {
                    return values;
                }
            };
        }

        /**
         * Free point owning its storage: nn has dimh() entries in natural order and is assigned
         * only in the constructor, and the dimension data come from the enclosing space.
         */
        public class PtImpl extends Pt.PtA {

            Number[] nn;

            public PtImpl(Number... vv) {
                // The array is sized before vv runs, because vv writes through v, which
                // bounds-checks against nn.length.
                nn = new Number[dimh()];
                vv(vv);
            }

            @Override
            public int dim() {
                return PtSpaceImpl.this.dim();
            }

            @Override
            public int dimh() {
                return PtSpaceImpl.this.dimh();
            }

            @Override
            public boolean isHomogeneous() {
                return PtSpaceImpl.this.isHomogeneous();
            }

            @Override
            public Number v(int dimension) {
                // In-range entries never set stay null and are returned as null; only out-of-range
                // indices give 0.
                return dimension >= 0 && dimension < nn.length ? nn[dimension] : 0;
            }

            @Override
            public void v(int dimension, Number value) {
                if (dimension >= 0 && dimension < nn.length) {
                    nn[dimension] = value;
                }
            }

            @Override
            public void vv(Number... vv) {
                if (vv != null) {
                    // Copies at most dimh() values; a null argument or a short array leaves the
                    // other coordinates unchanged.
                    for (int i = 0; i < Math.min(vv.length, dimh()); i++) {
                        v(i, vv[i]);
                    }
                }
            }

            @Override
            public Number[] vv() {
                // Returns the storage array itself, so changing the result changes this point; the
                // reference classes return a new array instead.
                return nn;
            }

            @Override
            public Pt copy() {
                // The constructor copies the values into a new array, so the copy shares no
                // storage with this point.
                return new PtImpl(nn);
            }

        }

        /**
         * Base of the array-backed points: subclasses supply v and values(), while this class
         * sizes nn and builds whole-point views through v.
         */
        public abstract class PtRefImpl extends Pt.PtARef {

            Number[] nn;  // remaining vertices, if any

            public PtRefImpl(int off, int len) {
                super(off, len);
                // nn is allocated only when the array covers some but not all coordinates: len 2
                // of dimh 4 gives 2 slots. A len of dimh() or more leaves nn null, because every
                // index then resolves into the array.
                if (len > 0 && len < dimh()) {
                    nn = new Number[dimh() - len];
                }
            }

            @Override
            public int dim() {
                return PtSpaceImpl.this.dim();
            }

            @Override
            public int dimh() {
                return PtSpaceImpl.this.dimh();
            }

            @Override
            public boolean isHomogeneous() {
                return PtSpaceImpl.this.isHomogeneous();
            }

            @Override
            public void vv(Number... vv) {
                // Writes go through v, so each value lands in the array or in nn by the subclass's
                // rules.
                for (int i = 0; i < Math.min(dimh(), vv.length); i++) {
                    v(i, vv[i]);
                }
            }

            @Override
            public Number[] vv() {
                // Builds a new array on each call by reading every index through v, so the result
                // is a snapshot, not a view of the backing array.
                Number[] vv = new Number[dimh()];
                for (int i = 0; i < dimh(); i++) {
                    vv[i] = v(i);
                }
                return vv;
            }

            @Override
            public Pt copy() {
                // The copy is a free PtImpl holding the current values; later changes to the
                // backing array do not reach it.
                return new PtImpl(vv());
            }

        }


    }

    /**
     * Base implementation of PtSpace that supports index re-mapping
     */
    public static class PtSpaceImplMappable extends PtSpaceImpl implements PtSpaceMappable {

        /**
         * When non-null, it has dimh() entries and its first dim() entries are a permutation of
         * 0..dim()-1, with any homogeneous slot mapped to itself. setIndexMap is the only method
         * here that assigns it.
         */
        int map[]; // coordinates re-mapping array, null if no mapping

        public PtSpaceImplMappable() {
            super();
        }

        public PtSpaceImplMappable(boolean homogeneous) {
            super(homogeneous);
        }

        public PtSpaceImplMappable(int dim) {
            super(dim);
        }

        public PtSpaceImplMappable(int dim, boolean homo) {
            super(dim, homo);
        }

        // PtSpaceMappable

        @Override
        public int map(int idx) {
            // Translates a logical coordinate index to a storage index. With a map installed, idx
            // must be below map.length; callers check it against dimh() first.
            return map != null ? map[idx] : idx;
        }

        /**
         * Get the mapping array defining this space re-mapping
         *
         * @return copy of the mapping array or null, if mapping is not set or trivial
         */
        @Override
        public int[] getIndexMap() {
            return map != null ? Arrays.copyOf(map, map.length) : null;
        }

        /**
         * Set the mapping array that redefines the space coordinates.
         * <p>
         * The array is resized to dimh() elements if needed. For homogeneous space the homogeneous coordinate
         * is mapped onto itself.
         * <p>
         * Trivial mapping array is removed (i.e. the code optimizes the null-mapped access).
         *
         * @param indexMap the remapping array.
         * @return true if map was installed, false if it is missing, trivial (i.e. the mapping has no effect on the space points) or invalid.
         */
        @Override
        public boolean setIndexMap(int[] indexMap) {
            // Null or empty input clears any installed map and reports false.
            if (indexMap == null || indexMap.length == 0) {
                map = null;
                return false;
            }
            if (indexMap.length != dimh()) {
                // Short input is padded with zeros and long input is cut to dimh(); in a 3D
                // homogeneous space {2,0,1} becomes {2,0,1,0}.
                indexMap = Arrays.copyOf(indexMap, dimh()); // normalize
            }
            if (isHomogeneous()) {
                // Forcing the last slot to dimh()-1 keeps the homogeneous coordinate in place, so
                // {2,0,1,0} becomes {2,0,1,3}.
                indexMap[indexMap.length - 1] = indexMap.length - 1; // map homo coord to homo coord
            }
            // check whether mapping is trivial
            boolean remapped = false;
            // Only the first dim() entries decide triviality, since the homogeneous slot was just
            // fixed. An identity map is dropped so map() can take the null fast path.
            for (int i = 0; i < dim(); i++) {
                if (indexMap[i] != i) {
                    remapped = true;
                    break;
                }
            }
            if (!remapped) {
                map = null;
                return false;
            }
            // check validity
            int[] inv = new int[dim()];
            // inv records, for each storage index, which logical index maps there; -1 means none
            // yet.
            Arrays.fill(inv, -1);
            for (int i = 0; i < dim(); i++) {
                // An entry outside 0..dim()-1 rejects the map, and the previously installed map,
                // if any, is left as it was.
                if (indexMap[i] < 0 || indexMap[i] >= dim()) {
                    return false;
                }
                inv[indexMap[i]] = i;
            }
            // A leftover -1 means two logical indices share a target. {0,0,1} writes inv[0] twice
            // and never fills inv[2], so it is rejected. {2,0,1,3} fills inv with 1, 2, 0 and is
            // accepted.
            for (int i = 0; i < dim(); i++) {
                if (inv[i] == -1) {
                    return false;
                }
            }
            // The array is kept after padding and the homogeneous fix. All points of this space
            // read it on every access, so their existing storage is reinterpreted under the new
            // order.
            map = indexMap;
            return true;
        }

        // overrides using map()

        public Number toNumber(Object obj) {
            // Same rule as the base class: any non-Number element becomes 0.
            if (obj instanceof Number) {
                return (Number) obj;
            } else {
                return 0;
            }
        }

        @Override
        public Pt create(Number... vv) {
            // Returns a mapped free point, so toSpace inherited from the base class also produces
            // mapped points.
            return new PtImplMappable(vv);
        }

        @Override
        public Pt createRef(final Object values, int off, int len) {
            // Same split as the base reflective reference, but the decision uses the storage index
            // map(dimension). With off 4, len 2 and map {1,0} in a 2D space, logical 0 reads
            // values[5] and logical 1 reads values[4].
            return new PtRefImplMappable(off, len) {
                @Override
                public Number v(int dimension) {
                    if (dimension >= 0 && dimension < dimh()) {
                        if (map(dimension) < len) {
                            Object obj = Array.get(values, off + map(dimension));
                            return toNumber(obj);
                        } else {
                            // A coordinate whose storage index is len or more falls in nn at
                            // map(dimension) - len.
                            return nn[map(dimension) - len];
                        }
                    } else {
                        return 0;
                    }
                }

                @Override
                public void v(int dimension, Number value) {
                    if (dimension >= 0 && dimension < dimh()) {
                        if (map(dimension) < len) {
                            Array.set(values, off + map(dimension), adjust(values, value));
                        } else {
                            nn[map(dimension) - len] = value;
                        }
                    }
                }

                @Override
                public Object values() {
                    return values;
                }
            };
        }

        @Override
        public Pt createRef(final Number[] values, int off, int len) {
            return new PtRefImplMappable(off, len) {
                @Override
                public Number v(int dimension) {
                    if (dimension >= 0 && dimension < dimh()) {
                        if (map(dimension) < len) {
                            return values[off + map(dimension)];
                        } else {
                            return nn[map(dimension) - len];
                        }
                    } else {
                        return 0;
                    }
                }

                @Override
                public void v(int dimension, Number value) {
                    if (dimension >= 0 && dimension < dimh()) {
                        if (map(dimension) < len) {
                            values[off + map(dimension)] = value;
                        } else {
                            nn[map(dimension) - len] = value;
                        }
                    }
                }

                @Override
                public Object values() {
                    return values;
                }
            };
        }

        @Override
        public Pt createRef(final int[] values, int off, int len) {
            // Writes narrow through intValue after the index is remapped; the rest of the logic
            // matches the Number[] variant.
            return new PtRefImplMappable(off, len) {
                @Override
                public Number v(int dimension) {
                    if (dimension >= 0 && dimension < dimh()) {
                        if (map(dimension) < len) {
                            return values[off + map(dimension)];
                        } else {
                            return nn[map(dimension) - len];
                        }
                    } else {
                        return 0;
                    }
                }

                @Override
                public void v(int dimension, Number value) {
                    if (dimension >= 0 && dimension < dimh()) {
                        if (map(dimension) < len) {
                            values[off + map(dimension)] = value.intValue();
                        } else {
                            nn[map(dimension) - len] = value;
                        }
                    }
                }

                @Override
                public Object values() {
                    return values;
                }
            };
        }

        @Override
        public Pt createRef(final long[] values, int off, int len) {
            return new PtRefImplMappable(off, len) {
                @Override
                public Number v(int dimension) {
                    if (dimension >= 0 && dimension < dimh()) {
                        if (map(dimension) < len) {
                            return values[off + map(dimension)];
                        } else {
                            return nn[map(dimension) - len];
                        }
                    } else {
                        return 0;
                    }
                }

                @Override
                public void v(int dimension, Number value) {
                    if (dimension >= 0 && dimension < dimh()) {
                        if (map(dimension) < len) {
                            values[off + map(dimension)] = value.longValue();
                        } else {
                            nn[map(dimension) - len] = value;
                        }
                    }
                }

                @Override
                public Object values() {
                    return values;
                }
            };
        }

        @Override
        public Pt createRef(final float[] values, int off, int len) {
            return new PtRefImplMappable(off, len) {
                @Override
                public Number v(int dimension) {
                    if (dimension >= 0 && dimension < dimh()) {
                        if (map(dimension) < len) {
                            return values[off + map(dimension)];
                        } else {
                            return nn[map(dimension) - len];
                        }
                    } else {
                        return 0;
                    }
                }

                @Override
                public void v(int dimension, Number value) {
                    if (dimension >= 0 && dimension < dimh()) {
                        if (map(dimension) < len) {
                            values[off + map(dimension)] = value.floatValue();
                        } else {
                            nn[map(dimension) - len] = value;
                        }
                    }
                }

                @Override
                public Object values() {
                    return values;
                }
            };
        }

        @Override
        public Pt createRef(final double[] values, int off, int len) {
            // The double variant mirrors the others; only the element conversion, doubleValue,
            // differs.
            return new PtRefImplMappable(off, len) {
                @Override
                public Number v(int dimension) {
                    if (dimension >= 0 && dimension < dimh()) {
                        if (map(dimension) < len) {
                            return values[off + map(dimension)];
                        } else {
                            return nn[map(dimension) - len];
                        }
                    } else {
                        return 0;
                    }
                }

                @Override
                public void v(int dimension, Number value) {
                    if (dimension >= 0 && dimension < dimh()) {
                        if (map(dimension) < len) {
                            values[off + map(dimension)] = value.doubleValue();
                        } else {
                            nn[map(dimension) - len] = value;
                        }
                    }
                }

                @Override
                public Object values() {
                    return values;
                }
            };
        }

        /**
         * Free point whose storage is permuted: logical coordinate i lives in nn[map(i)], so with
         * map {1,0} setting coordinate 0 writes nn[1].
         */
        public class PtImplMappable extends Pt.PtA {

            Number[] nn;

            public PtImplMappable(Number... vv) {
                nn = new Number[dimh()];
                vv(vv);
            }

            // internal: use the given array directly as storage
            PtImplMappable(boolean internal, Number... vv) {
                if (internal) {
                    nn = vv;
                } else {
                    nn = new Number[dimh()];
                    vv(vv);
                }
            }

            @Override
            public int dim() {
                return PtSpaceImplMappable.this.dim();
            }

            @Override
            public int dimh() {
                return PtSpaceImplMappable.this.dimh();
            }

            @Override
            public boolean isHomogeneous() {
                return PtSpaceImplMappable.this.isHomogeneous();
            }

            @Override
            public Number v(int dimension) {
                // The bound uses nn.length, then the read goes through map; in-range coordinates
                // never set read as null.
                return dimension >= 0 && dimension < nn.length ? nn[map(dimension)] : 0;
            }

            @Override
            public void v(int dimension, Number value) {
                if (dimension >= 0 && dimension < nn.length) {
                    nn[map(dimension)] = value;
                }
            }

            @Override
            public void vv(Number... vv) {
                if (vv != null) {
                    for (int i = 0; i < Math.min(vv.length, dimh()); i++) {
                        v(i, vv[i]);
                    }
                }
            }

            @Override
            public Number[] vv() {
                // Returns a new array in logical order by reading through v, unlike PtImpl.vv(),
                // which hands out its storage.
                Number[] vv = new Number[dimh()];
                for (int i = 0; i < dimh(); i++) {
                    vv[i] = v(i);
                }
                return vv;
            }

            @Override
            public Pt copy() {
                // Copies storage order directly; the copy reads the same logical values as long as
                // the space's map is unchanged.
                return new PtImplMappable(true, Arrays.copyOf(nn, nn.length));
            }

        }

        /**
         * Array-backed counterpart of PtRefImpl for mapped spaces; subclasses resolve each logical
         * index through map before choosing the array or nn.
         */
        public abstract class PtRefImplMappable extends Pt.PtARef {

            Number[] nn;  // remaining vertices, if any

            public PtRefImplMappable(int off, int len) {
                super(off, len);
                // Sized as in PtRefImpl: only when 0 < len < dimh(), with dimh() - len slots.
                if (len > 0 && len < dimh()) {
                    nn = new Number[dimh() - len];
                }
            }

            @Override
            public int dim() {
                return PtSpaceImplMappable.this.dim();
            }

            @Override
            public int dimh() {
                return PtSpaceImplMappable.this.dimh();
            }

            @Override
            public boolean isHomogeneous() {
                return PtSpaceImplMappable.this.isHomogeneous();
            }

            @Override
            public void vv(Number... vv) {
                for (int i = 0; i < Math.min(dimh(), vv.length); i++) {
                    v(i, vv[i]);
                }
            }

            @Override
            public Number[] vv() {
                Number[] vv = new Number[dimh()];
                for (int i = 0; i < dimh(); i++) {
                    vv[i] = v(i);
                }
                return vv;
            }

            @Override
            public Pt copy() {
                // vv() yields logical order and the public constructor re-applies the map on
                // write, so the free copy reports the same coordinates as this point.
                return new PtImplMappable(vv());
            }

        }

    }

    /**
     * Space with re-mappable coordinate indices
     */
    interface PtSpaceMappable extends PtSpace {

        /**
         * Logical-to-storage index translation that mapped points apply on each coordinate access.
         */
        int map(int idx);

        int[] getIndexMap();

        /**
         * Reports whether a non-trivial, valid permutation was installed.
         */
        boolean setIndexMap(int[] indexMap);
    }
}
