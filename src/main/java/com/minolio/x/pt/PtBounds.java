/*
 * Keeps an axis-aligned box as a min and a max point, which widen as points, collections, arrays
 * or other boxes are passed to the update overloads. The box starts empty with both corners null.
 * The first point fills both corners, and later points only widen them. Corners, edges (getLines)
 * and face planes (getPlanes) are all derived from min and max. getIntersection combines corner
 * containment with PtLine and PtPlane crossing tests to build a PtIntersectionImpl; on each axis,
 * values are handled as long or double depending on whether the stored value is a Long.
 */
package com.minolio.x.pt;

import com.minolio.common.collections.GridIterable;
import com.minolio.common.collections.PairsIterable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public interface PtBounds {
    Pt min();
    Pt max();
    Pt size();

    boolean update (Pt ... pt);
    boolean update (Collection<Pt>... pt);
    boolean update (PtBounds... pt);
    boolean update (Object... pt);
    void grow (Pt v);
    void grow (Pt minV, Pt maxV);
    Pt getCenter ();
    List<Pt> getCorners ();
    List<Pt> getAdjacentPoints (Pt p);

    List<PtPlane> getPlanes (Pt v);
    List<PtLine.PtSection> getLines (Pt v);

    List<Pt> contains (Pt... pt);
    List<Pt> contains (List<Pt>... pt);
    PtBounds copy ();
    boolean contains (Pt pt);
    boolean between (Pt pt, int dim);
    boolean inside (Pt pt, int dim);
    PtIntersection getIntersection (PtBounds b);
    boolean hasIntersection (PtBounds b);

    /**
     * Mutable implementation: min and max are either both null (empty) or both set, and update and
     * grow change them in place.
     */
    class PtBoundsImpl implements PtBounds {
        Pt min;
        Pt max;

        /**
         * Leaves the box empty until an update call.
         */
        public PtBoundsImpl() {
        }

        /**
         * Every argument goes through update(Object...), so points, collections, arrays and boxes
         * can be mixed; new PtBoundsImpl(p, List.of(q)) spans p and q.
         */
        public PtBoundsImpl(Object ... pts) {
            update(pts);
        }

        @Override
        public Pt min() {
            return min;
        }

        @Override
        public Pt max() {
            return max;
        }

        @Override
        public Pt size() {
            // An empty box has no size. Otherwise the result is a new point, max minus min, so an
            // axis [1,4] gives 3, and changing the result leaves the box untouched.
            if (min==null) {
                return null;
            }
            Pt pt = max.copy();
            pt.subtract(min);
            return pt;
        }

        /**
         * A null array gives false; the result is true if any single point filled or widened the
         * box.
         */
        @Override
        public boolean update(Pt... pts) {
            boolean changed = false;
            if (pts!=null) {
                for (Pt pt : pts) {
                    if (update(pt)) {
                        changed = true;
                    }
                }
            }
            return changed;
        }

        /**
         * The first point is copied into both min and max, so later widening never changes the
         * caller's point. Only axes present in both points are widened. The result is true when
         * this call filled an empty box or moved min or max.
         */
        private boolean update(Pt pt) {
            boolean changed = false;
            if (pt==null) {
                return false;
            }
            if (min==null) {
                min = pt.copy();
                max = pt.copy();
                changed = true;
            } else {
                for (int i=0; i<Math.min(min.dim(), pt.dim()); i++) {
                    // The old bounds are captured before the writes below, so changed compares pt
                    // against the bounds as they were before this point.
                    Number minn = min.v(i);
                    Number maxn = max.v(i);
                    Number ptn = pt.v(i);
                    // The stored min picks the arithmetic for this axis: with a Long min, pt is
                    // read through longValue, so 2.7 is handled as 2.
                    if (minn instanceof Long) {
                        min.v(i, Math.min(minn.longValue(), ptn.longValue()));
                        max.v(i, Math.max(maxn.longValue(), ptn.longValue()));
                        changed |= ptn.longValue()<minn.longValue() || ptn.longValue()>maxn.longValue();
                    } else {
                        min.v(i, Math.min(minn.doubleValue(), ptn.doubleValue()));
                        max.v(i, Math.max(maxn.doubleValue(), ptn.doubleValue()));
                        changed |= ptn.doubleValue()<minn.doubleValue() || ptn.doubleValue()>maxn.doubleValue();
                    }
                }
            }
            return changed;
        }

        /**
         * Null collections and null elements are skipped; the result is true if any point changed
         * the box.
         */
        @Override
        public boolean update(Collection<Pt>... ptss) {
            boolean changed = false;
            if (ptss!=null) {
                for (Collection<Pt> pts : ptss) {
                    if (pts!=null) {
                        for (Pt pt : pts) {
                            if (update(pt)) {
                                changed = true;
                            }
                        }
                    }
                }
            }
            return changed;
        }

        /**
         * Each box contributes its min and max through update(Pt...); an empty box passes two
         * nulls, which update(Pt) ignores, so it changes nothing.
         */
        @Override
        public boolean update(PtBounds... pts) {
            boolean changed = false;
            if (pts!=null) {
                for (PtBounds ptb : pts) {
                    if (ptb!=null && update(ptb.min(), ptb.max())) {
                        changed = true;
                    }
                }
            }
            return changed;
        }

        /**
         * Collections and arrays are walked element by element, and each element comes back
         * through this method, so nesting of any depth is flattened. Elements that are neither Pt
         * nor PtBounds, such as the boxed values of a primitive array, are skipped without error.
         */
        @Override
        public boolean update(Object... pts) {
            boolean changed = false;
            if (pts!=null) {
                for (Object pt : pts) {
                    if (pt!=null) {
                        if (pt instanceof Collection) {
                            for (Object pt0 : (Collection) pt) {
                                if (update(pt0)) {
                                    changed = true;
                                }
                            }
                        } else if (pt.getClass().isArray()) {
                            for (int i=0; i<Array.getLength(pt); i++) {
                                if (update(Array.get(pt, i))) {
                                    changed = true;
                                }
                            }
                        } else if (pt instanceof Pt) {
                            if (update((Pt)pt)) {
                                changed = true;
                            }
                        } else if (pt instanceof PtBounds) {
                            if (update((PtBounds)pt)) {
                                changed = true;
                            }
                        }

                    }
                }
            }
            return changed;
        }

        /**
         * Moves min down and max up by v in place, so growing [0,2]² by (1,1) gives [-1,3]².
         */
        @Override
        public void grow(Pt v) {
            if (v!=null) {
                min.subtract(v);
                max.add(v);
            }
        }

        /**
         * The two sides move independently, so grow(null, v) widens only the max side.
         */
        @Override
        public void grow(Pt minV, Pt maxV) {
            if (minV!=null) {
                min.subtract(minV);
            }
            if (maxV!=null) {
                max.add(maxV);
            }
        }

        /**
         * Half the extent is added to min. The axis-0 type of the size picks the arithmetic for
         * all axes, and with Long values the halving truncates: min 1 and max 4 give size 3, half
         * 1 and centre 2.
         */
        @Override
        public Pt getCenter() {
            Pt c = size();
            boolean asLong = c.v(0) instanceof Long;
            for (int i=0; i<c.dim(); i++) {
                if (asLong) {
                    c.v(i, c.v(i).longValue()/2+min.v(i).longValue());
                } else {
                    c.v(i, c.v(i).doubleValue()/2.0+min.v(i).doubleValue());
                }
            }
            return c;
        }

        @Override
        public List<Pt> getCorners() {
            List<Pt> r = new ArrayList<>();
            // An empty box gives no corners.
            if (min==null || max==null) {
                return r;
            }
            int[] dims = new int[min.dim()];
            Arrays.fill(dims, 2);
            // Each index tuple from the grid picks, per axis, min when its entry is 0 and max
            // otherwise, so each tuple names one corner.
            for (int[] cc : new GridIterable(dims)) {
                Pt p = min.copy();
                for (int i=0; i<cc.length; i++) {
                    p.v(i, cc[i]==0 ? min.v(i) : max.v(i));
                }
                r.add(p);
            }
            return r;
        }

        @Override
        public List<Pt> getAdjacentPoints(Pt pt) {
            List<Pt> r = new ArrayList<>();
            if (min==null || max==null) {
                return r;
            }
            List<Pt> cs = getCorners();
            // Only a point whose coordinates equal one of the box's corners gets neighbours; any
            // other point gives an empty list.
            boolean belongs = false;
            for (Pt p : cs) {
                if (PtTools.sameCoordinates(pt, p)) {
                    belongs = true;
                    break;
                }
            }
            if (!belongs) {
                return r;
            }
            for (Pt p : cs) {
                // Neighbours are the corners that agree with pt on all but one axis, that is, the
                // corners one edge away from it.
                if (PtTools.countSameCoordinates(pt, p)== p.dim()-1) {
                    r.add(p);
                }
            }
            return r;
        }

        /**
         * Every face of a box lies on x_i = min_i or x_i = max_i. The planes through min and
         * through max, each spanned by that corner and two of its neighbours, therefore reach
         * every face.
         */
        @Override
        public List<PtPlane> getPlanes(Pt v) {
            List<PtPlane> r = new ArrayList<>();
            for (Pt c : new Pt[]{min, max}) {
                for (PairsIterable.TT<Pt> tt : new PairsIterable<>(getAdjacentPoints(c), true, true)) {
                    r.add(new PtPlane(c, tt.a, tt.b));
                }
            }
            return r;
        }

        /**
         * Edges are the corner pairs that differ on exactly one axis.
         */
        @Override
        public List<PtLine.PtSection> getLines(Pt v) {
            List<PtLine.PtSection> r = new ArrayList<>();
            for (PairsIterable.TT<Pt> tt : new PairsIterable<>(getCorners(), true, true)) {
                if (singleCoordinateDiff(tt.a, tt.b)) {
                    r.add(new PtLine.PtSection(tt.a, tt.b));
                }
            }
            return r;
        }

        /**
         * True when a and b share all but one coordinate.
         */
        boolean singleCoordinateDiff (Pt a, Pt b) {
            return PtTools.countSameCoordinates(a, b)+1==a.dim();
        }

        /**
         * Returns the given points that lie in the box, in their given order.
         */
        @Override
        public List<Pt> contains(Pt... pts) {
            List<Pt> r = new ArrayList<>();
            for (Pt p : pts) {
                if (contains(p)) {
                    r.add(p);
                }
            }
            return r;
        }

        @Override
        public List<Pt> contains(List<Pt>... ptss) {
            List<Pt> r = new ArrayList<>();
            for (List<Pt> pts : ptss) {
                // Null lists are skipped.
                if (pts!=null) {
                    for (Pt p : pts) {
                        if (contains(p)) {
                            r.add(p);
                        }
                    }
                }
            }
            return r;
        }

        /**
         * Goes through the Object constructor and update, so the copy holds its own copies of min
         * and max; copying an empty box gives an empty box.
         */
        @Override
        public PtBounds copy() {
            return new PtBoundsImpl(min, max);
        }

        @Override
        public boolean contains(Pt pt) {
            if (pt==null || min==null || max==null) {
                return false;
            }
            int count = 0;
            // The type of min on axis 0 decides whether every axis is compared as long or as
            // double.
            boolean asLong = min.v(0) instanceof Long;

            for (int i=0; i<Math.min(pt.dim(), min.dim()); i++) {
                if (asLong) {
                    long l = pt.v(i).longValue();
                    if (l>=min.v(i).longValue() && l<=max.v(i).longValue()) {
                        count++;
                    }
                } else {
                    double d = pt.v(i).doubleValue();
                    if (d>=min.v(i).doubleValue() && d<=max.v(i).doubleValue()) {
                        count++;
                    }
                }
            }
            // Only the axes shared by pt and min are checked, yet all of min's axes must pass. A
            // 2-D point is therefore never inside a 3-D box: (1,1) against [0,2]³ counts 2 of 3.
            return count==min.dim();
        }

        /**
         * Inclusive test on one axis, where the point's own value type picks long or double; an
         * axis index the point lacks gives false.
         */
        @Override
        public boolean between(Pt pt, int dim) {
            if (pt==null || dim>=pt.dim()) {
                return false;
            }
            if (pt.v(dim) instanceof Long) {
                long l = pt.l(dim);
                return l>=min.l(dim) && l<=max.l(dim);
            } else {
                double d = pt.d(dim);
                return d>=min.d(dim) && d<=max.d(dim);
            }
        }

        /**
         * Strict form of between: a coordinate equal to min or max is not inside, so 2 on [0,2] is
         * between but not inside.
         */
        @Override
        public boolean inside(Pt pt, int dim) {
            if (pt==null || dim>=pt.dim()) {
                return false;
            }
            if (pt.v(dim) instanceof Long) {
                long l = pt.l(dim);
                return l>min.l(dim) && l<max.l(dim);
            } else {
                double d = pt.d(dim);
                return d>min.d(dim) && d<max.d(dim);
            }
        }

        /**
         * True when the boxes overlap, touching included, on every axis. [0,2]² and
         * [2.1,4.1]×[0,2] give false.
         */
        @Override
        public boolean hasIntersection(PtBounds b) {
            // Every axis is compared as double, whatever the stored types are.
            for (int i=0; i<min.dim(); i++) {
                if (b.max().d(i)<min.d(i) || b.min().d(i)>max.d(i)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * inA starts as b's corners lying in this box, and inB as this box's corners lying in b;
         * crossing points found below are all appended to inA. The result spans every point in
         * both lists, with type normal, and its comment records both counts. If nothing was found,
         * its min is null, which isNegligible treats as negligible. Boxes that are neither 2-D nor
         * 3-D give null once crossing tests are needed.
         */
        @Override
        public PtIntersection getIntersection(PtBounds b) {
            List<Pt> inA = contains(b.getCorners());
            List<Pt> inB = b.contains(getCorners());
            if (inA.isEmpty() && inB.isEmpty()) {
                // Boxes apart on some axis are ruled out before the pairwise edge tests.
                if (!hasIntersection(b)) {
                    return null;
                }
                if (min.dim()==3) {
                    // 3-D: this box's face planes are crossed with b's edges, keeping points that
                    // lie on the edge and in this box; then b's planes are crossed with this box's
                    // edges, keeping points in b.
                    for (PtPlane p : getPlanes(null)) {
                        for (PtLine.PtSection s : b.getLines(null)) {
                            Pt p1 = p.lineIntersection(s);
                            if (p1!=null && s.contains(p1) && contains(p1)) {
                                inA.add(p1);
                            }
                        }
                    }
                    for (PtPlane p : b.getPlanes(null)) {
                        for (PtLine.PtSection s : getLines(null)) {
                            Pt p1 = p.lineIntersection(s);
                            if (p1!=null && s.contains(p1) && b.contains(p1)) {
                                inA.add(p1);
                            }
                        }
                    }
                } else if (min.dim()==2) {
                    // 2-D: every pair of edges is crossed, keeping points that lie on both
                    // segments.
                    for (PtLine.PtSection s : getLines(null)) {
                        for (PtLine.PtSection s1 : b.getLines(null)) {
                            Pt p1 = s.lineIntersection(s1);
                            if (p1!=null && s.contains(p1) && s1.contains(p1)) {
                                inA.add(p1);
                            }
                        }
                    }
                } else {
                    return null;
                }
            } else {
                // When all 2^dim of b's corners are found here, b's own extent is returned with
                // type inside. The same holds the other way for this box's corners.
                if (inA.size()==1<<b.min().dim()) {
                    return new PtIntersectionImpl(PtIntersection.INTERSECTION_TYPE.inside, b.min(), b.max());
                } else if (inB.size()==1<<min.dim()) {
                    return new PtIntersectionImpl(PtIntersection.INTERSECTION_TYPE.inside, min, max);
                }
                // Corners alone can miss part of the overlap. For [0,4]² and b = [1,3]×[2,6], only
                // b's corners (1,2) and (3,2) are found, and the top side comes from the edge
                // crossings (1,4) and (3,4).
                if (min.dim()==3) {
                    for (PtPlane p : getPlanes(null)) {
                        for (PtLine.PtSection s : b.getLines(null)) {
                            Pt p1 = p.lineIntersection(s);
                            if (p1!=null && s.contains(p1) && contains(p1)) {
                                inA.add(p1);
                            }
                        }
                    }
                    for (PtPlane p : b.getPlanes(null)) {
                        for (PtLine.PtSection s : getLines(null)) {
                            Pt p1 = p.lineIntersection(s);
                            if (p1!=null && s.contains(p1) && b.contains(p1)) {
                                inA.add(p1);
                            }
                        }
                    }
                } else if (min.dim()==2) {
                    for (PtLine.PtSection s : getLines(null)) {
                        for (PtLine.PtSection s1 : b.getLines(null)) {
                            Pt p1 = s.lineIntersection(s1);
                            if (p1!=null && s.contains(p1) && s1.contains(p1)) {
                                inA.add(p1);
                            }
                        }
                    }
                } else {
                    return null;
                }
            }
            return new PtIntersectionImpl(inA, inB).comment("inA="+inA.size()+", inB="+inB.size());
        }

        @Override
        public String toString() {
            return "PtBounds[" +min.dim()+ "] "+min+" - "+max + '}';
        }
    }

    interface PtIntersection extends PtBounds {
        INTERSECTION_TYPE getType ();
        boolean isNegligible (double accuracy);

        enum INTERSECTION_TYPE {
            inside, normal, touch, none
        }
    }

    class PtIntersectionImpl extends PtBoundsImpl implements PtIntersection {
        INTERSECTION_TYPE type;
        String comment;

        /**
         * Leaves type null.
         */
        public PtIntersectionImpl(Pt ... pts) {
            super(pts);
        }
        public PtIntersectionImpl(INTERSECTION_TYPE type, Pt ... pts) {
            super(pts);
            this.type = type;
        }
        /**
         * Used by getIntersection for its point lists, so every result built this way has type
         * normal.
         */
        public PtIntersectionImpl(Collection<Pt>... pts) {
            super(pts);
            this.type = INTERSECTION_TYPE.normal;
        }

        @Override
        public INTERSECTION_TYPE getType() {
            return type;
        }

        /**
         * An empty result counts as negligible. Otherwise every axis extent must be under accuracy
         * in absolute value, so extent (0.005, 0) with accuracy 0.01 is negligible and (0.01, 0)
         * is not.
         */
        @Override
        public boolean isNegligible(double accuracy) {
            if (min()==null || max()==null) {
                return true;
            }
            Pt delta = max().diff(min());
            for (int i=0; i<delta.dim(); i++) {
                if (Math.abs(delta.d(i))>=accuracy) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public String toString() {
            return "PtIntersection{" +
                    "type=" + type +
                    ", min=" + min +
                    ", max=" + max +
                    ", size=" + size() +
                    (comment!=null ? ", comment="+comment : "" ) +
                    '}';
        }

        /**
         * Stores the note that toString shows and returns this for chaining.
         */
        public PtIntersection comment (String comment) {
            this.comment = comment;
            return this;
        }
    }
}
