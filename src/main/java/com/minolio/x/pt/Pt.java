/*
 * Models a point of dim coordinates held as Number values, with typed reads, writes and
 * arithmetic. PtA builds typed reads and arithmetic on v(i), v(i, n), dim() and copy(), which
 * subclasses supply. Each arithmetic step stays in long only when the coordinate is a Long and
 * otherwise works in double. PtRef and PtARef describe points that view len coordinates of a
 * shared storage from a settable offset.
 */
package com.minolio.x.pt;

import com.minolio.common.CommonTools;

public interface Pt {
    int dim();

    int dimh();

    /**
     * Check if dimensions is homogeneous
     * @return true if coordinates' types is the same
     */
    boolean isHomogeneous();

    Number v(int i);

    double d(int i);

    float f(int i);

    long l(int i);

    int i(int i);

    void v(int i, Number n);

    void vv(Number... nn);

    /**
     * @return copy of coordinates array.
     */
    Number[] vv();

    Pt copy();

    Pt diff(Pt other);

    /**
     * Copy coordinates of this to target
     * @param target target for copying of coordinates
     */
    void copyTo(Pt target);

    void add(Pt other);
    void add(int i, Number n);

    void subtract(Pt other);

    void mult(Number n);

    /**
     * Pt-object that references {@code len} coordinates
     * of an underlying storage, starting with {@code off}
     */
    interface PtRef extends Pt {
        int off();
        void off(int off);

        int len();

        /**
         * @return origin of reference coordinates
         */
        Object values();
    }

    abstract class PtA implements Pt {

        @Override
        public double d(int i) {
            return v(i).doubleValue();
        }

        @Override
        public float f(int i) {
            return v(i).floatValue();
        }

        /**
         * Typed reads convert through Number, so a coordinate of 2.9 read as long or int gives 2.
         */
        @Override
        public long l(int i) {
            return v(i).longValue();
        }

        @Override
        public int i(int i) {
            return v(i).intValue();
        }

        @Override
        public Pt diff(Pt other) {
            // The result starts as a copy of this, so coordinates past other's dim keep this
            // point's values; only the shared leading ones are replaced with differences.
            Pt p = copy();

            if (other != null) {
                for (int i = 0; i < Math.min(dim(), other.dim()); i++) {
                    // The type follows this point's coordinate: a Long coordinate subtracts
                    // other's value as a long, so 5L minus 1.5 gives 4.
                    if (v(i) instanceof Long) {
                        p.v(i, v(i).longValue() - other.v(i).longValue());
                    } else {
                        p.v(i, v(i).doubleValue() - other.v(i).doubleValue());
                    }
                }
            }

            return p;
        }

        @Override
        public void copyTo(Pt target) {
            if (target != null) {
                for (int i = 0; i < Math.min(dim(), target.dim()); i++) {
                    // Copies only the shared leading coordinates and hands over the Number objects
                    // as they are, leaving any conversion to target's setter.
                    target.v(i, v(i));
                }
            }
        }

        @Override
        public void add(Pt other) {
            if (other != null) {
                for (int i = 0; i < Math.min(dim(), other.dim()); i++) {
                    Number nv = v(i);
                    Number no = other.v(i);

                    // As in diff, the sum is long only when this coordinate is Long, whatever type
                    // other holds.
                    if (nv instanceof Long) {
                        v(i, nv.longValue() + no.longValue());
                    } else {
                        v(i, nv.doubleValue() + no.doubleValue());
                    }
                }
            }
        }

        @Override
        public void add(int i, Number n) {
            if ((n != null) && (i >= 0) && (i < dim())) {
                // Unlike add(Pt), both this coordinate and n must be Long for long arithmetic;
                // otherwise a double is passed to v(i, ...). A null n or an index outside
                // 0..dim()-1 is ignored.
                if ((v(i) instanceof Long) && (n instanceof Long)) {
                    v(i, v(i).longValue() + n.longValue());
                } else {
                    v(i, v(i).doubleValue() + n.doubleValue());
                }
            }
        }

        @Override
        public void subtract(Pt other) {
            if (other != null) {
                for (int i = 0; i < Math.min(dim(), other.dim()); i++) {
                    Number nv = v(i);
                    Number no = other.v(i);

                    if (nv instanceof Long) {
                        v(i, nv.longValue() - no.longValue());
                    } else {
                        v(i, nv.doubleValue() - no.doubleValue());
                    }
                }
            }
        }

        @Override
        public void mult(Number n) {
            if (n != null) {
                for (int i = 0; i < dim(); i++) {
                    Number nv = v(i);
                    if (nv instanceof Long) {
                        // A Long coordinate is scaled by n.longValue(), so mult(2.5) on 3L gives
                        // 6.
                        v(i, nv.longValue() * n.longValue());
                    } else {
                        v(i, nv.doubleValue() * n.doubleValue());
                    }
                }
            }
        }

        @Override
        public String toString() {
            // Example: three homogeneous coordinates viewed at offset 6 with length 3 print as
            // Pt[3hR6:3]{...}.
            return "Pt[" + dim() + (isHomogeneous()? "h" : "") + ((this instanceof PtRef)? ("R" + ((PtRef)this).off()+":"+((PtRef)this).len()) : "") + "]{" + CommonTools.dumpArray(vv()) + '}';
        }
    }

    /**
     * Only off has a setter; len keeps its constructor value unless the package-private field is
     * written directly.
     */
    abstract class PtARef extends PtA implements PtRef {
        int off, len;

        public PtARef(int off, int len) {
            this.off = off;
            this.len = len;
        }

        @Override
        public int off() {
            return off;
        }

        @Override
        public int len() {
            return len;
        }

        @Override
        public void off(int off) {
            this.off = off;
        }
    }

}
