/*
 * Represents a line as a base point pt and a direction dir, with its points at pt + dir·t;
 * PtSection narrows it to the segment between two points. pointFor and t solve for where one axis
 * reaches a given value, and lineIntersection crosses two 2-D lines. PtBounds uses sections as box
 * edges.
 */
package com.minolio.x.pt;

public class PtLine {
    Pt pt;
    Pt dir;

    /**
     * The point is stored as given, not copied.
     */
    public PtLine(double m, double n, double p, Pt pt) {
        this.pt = pt;
        this.dir = new PtSimple.PtS(m, n, p);
    }

    public PtLine (Pt a, Pt b) {
        this.pt = a.copy();
        this.dir = PtTools.direction(b, a, false);
    }

    public Pt pointFor (int dim, double v) {
        // An axis on which dir does not change can't be solved for, so the result is null.
        // Example: pt (0,0), dir (2,1) and pointFor(0,4) give t 2 and the point (4,2).
        if (pt==null || dir==null || dim<0 || dim>=dir.dim() || dir.d(dim)==0) {
            return null;
        }
        Pt pt1 = pt.copy();
        double t = (v-pt.d(dim))/dir.d(dim);
        for (int i=0; i<pt1.dim(); i++) {
            if (i==dim) {
                pt1.v(i, v);
            } else {
                pt1.v(i, pt1.d(i)+dir.d(i)*t);
            }
        }
        return pt1;
    }

    public Pt point (double t) {
        Pt pt1 = pt.copy();
        for (int i=0; i<pt1.dim(); i++) {
            pt1.v(i, pt1.d(i)+dir.d(i)*t);
        }
        return pt1;
    }

    public double t (int dim, double v) {
        return (v-pt.d(dim))/dir.d(dim);
    }

    /**
     * 2-D only. Lines with no x-change are handled by pointFor, and two such lines give null.
     * Otherwise this line's t at the crossing is solved from both directions; parallel lines give
     * null.
     */
    public Pt lineIntersection (PtLine l) {
        if (pt.dim()==2) {
            if (dir.d(0)==0) {
                if (l.dir.d(0)==0) {
                    return null;
                }
                return l.pointFor(0, pt.d(0));
            } else if (l.dir.d(0)==0) {
                return pointFor(0, l.pt.d(0));
            }
            // den is the 2-D cross product of the two directions and is zero for parallel lines.
            // Example: (0,0)+(1,1)t against (0,2)+(1,-1)s gives den -2, numerator -2, t 1 and the
            // point (1,1).
            double den = dir.d(0)*l.dir.d(1)-dir.d(1)*l.dir.d(0);
            if (den!=0) {
                return point(((l.pt.d(0)-pt.d(0))*l.dir.d(1)-(l.pt.d(1)-pt.d(1))*l.dir.d(0))/den);
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "PtLine{pt=" +pt +", dir=" +dir+'}';
    }

    public static class PtSection extends PtLine {
        Pt pt2;

        public PtSection (Pt a, Pt b) {
            super (a, b);
            this.pt2 = b.copy();
        }

        /**
         * Each axis of p must fall within the endpoints' range, inclusive; callers pass points
         * already computed on the line.
         */
        public boolean contains (Pt p) {
            for (int i=0; i<pt.dim(); i++) {
                if (p==null || !between(pt.d(i), pt2.d(i), p.d(i))) {
                    return false;
                }
            }
            return true;
        }

        public boolean between (double v1, double v2, double v) {
            if (v1<v2) {
                return v>=v1 && v<=v2;
            } else if (v1==v2) {
                return v==v1;
            } else {
                return v>=v2 && v<=v1;
            }
        }

        public Pt a () {
            return pt;
        }

        public Pt b () {
            return pt2;
        }

        @Override
        public String toString() {
            return "PtSection{" + "a=" + pt +", b=" + pt2 + ", dir=" +dir+'}';
        }
    }

}
