package com.minolio.common.space;

import com.minolio.common.space.XSpace.XDoubleSpace;
import com.minolio.common.space.XSpace.XFloatSpace;
import com.minolio.common.space.XSpace.XIntSpace;
import com.minolio.common.space.XSpace.XPtSpace;
import com.minolio.common.space.elements.XBounds;
import com.minolio.common.space.elements.XLine;
import com.minolio.common.space.elements.XPoint;
import com.minolio.x.pt.Pt;
import com.minolio.x.pt.PtBounds;
import com.minolio.x.pt.PtTools;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class XSpaceTest {

    /**
     * Shared spaces of the default size; the tests use two-coordinate points with them.
     */
    static final XDoubleSpace D = new XDoubleSpace();
    static final XFloatSpace F = new XFloatSpace();
    static final XIntSpace I = new XIntSpace();
    static final XPtSpace P = new XPtSpace();

    static double[] d(double... v) {
        return v;
    }

    static XBounds<double[]> db(double x0, double y0, double x1, double y1) {
        return new XBounds<>(d(x0, y0), d(x1, y1));
    }

    static XBounds<float[]> fb(float x0, float y0, float x1, float y1) {
        return new XBounds<>(new float[] {x0, y0}, new float[] {x1, y1});
    }

    static XBounds<int[]> ib(int x0, int y0, int x1, int y1) {
        return new XBounds<>(new int[] {x0, y0}, new int[] {x1, y1});
    }

    static XBounds<Pt> pb(double x0, double y0, double x1, double y1) {
        return new XBounds<>(P.create(x0, y0), P.create(x1, y1));
    }

    static double[] dd(Pt p) {
        return PtTools.pt2dd(p);
    }

    // S1
    @Test
    void pointArithmetic() {
        List<double[]> pts = List.of(d(0, 4), d(2, 0));
        // min and max go per coordinate: (0, 4) and (2, 0) give (0, 0) and (2, 4), and their
        // center is (1, 2).
        assertArrayEquals(d(0, 0), D.min(pts));
        assertArrayEquals(d(2, 4), D.max(pts));
        assertArrayEquals(d(1, 2), D.center(pts));
        // A three-dimension space pads missing coordinates with 0.
        assertArrayEquals(d(1, 2, 0), new XDoubleSpace(3).copy(1, 2));
        // diff is the first point minus the second: (0 - 2, 4 - 0) = (-2, 4).
        assertArrayEquals(d(-2, 4), D.diff(d(0, 4), d(2, 0)));
        double[] p = d(1, 1);
        // move adds and scale multiplies in place: (1, 1) + (2, 3) = (3, 4), times (2, 10) = (6,
        // 40).
        D.move(d(2, 3), p);
        D.scale(d(2, 10), p);
        assertArrayEquals(d(6, 40), p);
        assertEquals(5, D.distance(d(0, 0), d(3, 4)));
        // The direction to (3, 4) at distance 5 is normalised to (0.6, 0.8).
        assertArrayEquals(d(0.6, 0.8), D.direction(d(0, 0), d(3, 4), true), 1e-12);
        assertEquals(-1, D.compare(d(1, 5), d(2, 0), XSpace.ALL_DIMENSIONS));
        // Only (0, 1) counts as adjacent; (1, 1) touches only diagonally.
        assertEquals(1, D.adjacent(d(0, 0), List.of(d(0, 1), d(1, 1))).size());
        assertTrue(D.valid(d(1, 2)) && !D.valid(new int[] {1, 2}));
        // The int center of (1, 2) and (2, 3) would be (1.5, 2.5) and comes out as (1, 2).
        assertArrayEquals(new int[] {1, 2}, I.center(List.of(new int[] {1, 2}, new int[] {2, 3})));
        assertArrayEquals(new float[] {3, 3}, F.max(List.of(new float[] {3, 0}, new float[] {0, 3})));
        assertEquals(5, P.distance(P.create(0, 0), P.create(3, 4)));
        assertArrayEquals(d(-2, 4), dd(P.diff(P.create(0, 4), P.create(2, 0))));
    }

    // S2
    @Test
    void walkAlongOneAxis() {
        List<String> seen = new ArrayList<>();
        // Walks axis 0 in steps of 3 from 2 up to 8, keeping the start point's other coordinate 1:
        // 2, 5, 8.
        for (Iterator<int[]> it = I.iterator(new int[] {7, 1}, new int[] {2, 0}, new int[] {8, 0}, new int[] {3, 3}, 0); it.hasNext(); ) {
            seen.add(I.toString(it.next()));
        }
        assertEquals(List.of("[2, 1]", "[5, 1]", "[8, 1]"), seen);
        Iterator<Pt> it = P.iterator(P.create(0, 9), P.create(0, 0), P.create(0, 1), null, 1);
        Pt first = it.next();
        assertArrayEquals(d(0, 1), dd(it.next()));
        // first is checked after the second next(), so a point object reused by the iterator would
        // fail here.
        assertArrayEquals(d(0, 0), dd(first));
        assertFalse(it.hasNext());
    }

    // S3
    @Test
    void boxes() {
        // (0..10, 0..10) and (4..12, -2..5) overlap in (4..10, 0..5); disjoint boxes give null.
        XBounds<double[]> in = D.intersection(db(0, 0, 10, 10), db(4, -2, 12, 5));
        assertArrayEquals(d(4, 0), in.min);
        assertArrayEquals(d(10, 5), in.max);
        assertNull(D.intersection(db(0, 0, 1, 1), db(2, 2, 3, 3)));
        // The max edge is inside, so (10, 0) is contained.
        assertTrue(D.contains(in, d(10, 0)));
        assertFalse(D.contains(in, d(3, 0)));
        // Radius 2 around (5, 5) gives (3..7, 3..7), and x is cut to the limit 6.
        XBounds<int[]> r = I.range(new int[] {5, 5}, new int[] {0, 0}, new int[] {6, 9}, 2);
        assertArrayEquals(new int[] {3, 3}, r.min);
        assertArrayEquals(new int[] {6, 7}, r.max);
        // Per coordinate: x gap 5 - 2 = 3, y gap 3 - 10 = -7, since the second box lies below the
        // first.
        assertArrayEquals(d(3, -7), D.distance(db(0, 10, 2, 12), db(5, 0, 8, 3)));
        XBounds.XBoundsRelation<double[]> rl = D.getBoundsRelation(db(0, 0, 4, 4), db(2, 1, 6, 3));
        // Both axes overlap by 2 (x 2..4, y 1..3), originsDiff is (0 - 2, 0 - 1), and with no gap
        // there is no spacing.
        assertArrayEquals(d(2, 2), rl.overlapping);
        assertArrayEquals(d(-2, -1), rl.originsDiff);
        assertNull(rl.spacing);
        rl = D.getBoundsRelation(db(0, 0, 2, 2), db(5, 0, 6, 1));
        // The x gap runs from 2 to 5, giving overlapping -3; y overlaps over 0..1, giving 1.
        assertArrayEquals(d(2, 0), rl.spacing.min);
        assertArrayEquals(d(5, 1), rl.spacing.max);
        assertArrayEquals(d(-3, 1), rl.overlapping);
    }

    // S4
    @Test
    void lineCrossingAndConversions() {
        assertArrayEquals(d(1, 1), D.intersection(new XLine<>(d(0, 0), d(2, 2)), new XLine<>(d(0, 2), d(2, 0))), 1e-12);
        // Crossing int lines still give the point as doubles.
        assertArrayEquals(d(1, 1), I.intersection(new XLine<>(new int[] {0, 0}, new int[] {2, 2}), new XLine<>(new int[] {0, 2}, new int[] {2, 0})), 1e-12);
        // 2.9 and -2.9 both go toward zero, to 2 and -2, and the third coordinate is 0.
        assertArrayEquals(new int[] {2, -2, 0}, D.toSpace(new XIntSpace(3), d(2.9, -2.9)));
        assertArrayEquals(new float[] {1.5f, 2}, P.toSpace(F, P.create(1.5, 2)));
        assertArrayEquals(d(1, 2), dd(I.toSpace(P, new int[] {1, 2})));
        PtBounds pb = P.toPtBounds(pb(0, 1, 2, 3));
        XBounds<Pt> back = P.toXBounds(pb);
        assertArrayEquals(d(0, 1), dd(back.min));
        assertArrayEquals(d(2, 3), dd(back.max));
        assertNull(P.toXBounds(null));
    }

    // issue 5 item 1: a dimension where the boxes overlap adds nothing
    @Test
    void boxDistanceSkipsOverlappingDimensions() {
        // x gap 3 - 1 = 2; y overlaps, so it adds 0, as it does when one box lies inside the
        // other.
        assertArrayEquals(d(2, 0), D.distance(db(0, 0, 1, 1), db(3, 0, 10, 1)));
        assertArrayEquals(d(0, 0), D.distance(db(0, 0, 10, 1), db(6, 0, 7, 1)));
        assertArrayEquals(new float[] {2, 0}, F.distance(fb(0, 0, 1, 1), fb(3, 0, 10, 1)));
        assertArrayEquals(new float[] {0, 0}, F.distance(fb(0, 0, 10, 1), fb(6, 0, 7, 1)));
        assertArrayEquals(new int[] {2, 0}, I.distance(ib(0, 0, 1, 1), ib(3, 0, 10, 1)));
        assertArrayEquals(new int[] {0, 0}, I.distance(ib(0, 0, 10, 1), ib(6, 0, 7, 1)));
        assertArrayEquals(d(2, 0), dd(P.distance(pb(0, 0, 1, 1), pb(3, 0, 10, 1))));
        assertArrayEquals(d(0, 0), dd(P.distance(pb(0, 0, 10, 1), pb(6, 0, 7, 1))));
    }

    // issue 5 item 2: spacing in an overlapping dimension is the overlap
    @Test
    void boundsRelationSpacingIsTheOverlap() {
        XBounds.XBoundsRelation<double[]> rd = D.getBoundsRelation(db(0, 0, 10, 1), db(-5, 5, 3, 6));
        // x overlaps on 0..3, so the spacing there is the overlap; y has the gap 1..5, giving
        // overlapping -4.
        assertArrayEquals(d(0, 1), rd.spacing.min);
        assertArrayEquals(d(3, 5), rd.spacing.max);
        assertArrayEquals(d(3, -4), rd.overlapping);
        XBounds.XBoundsRelation<Pt> rp = P.getBoundsRelation(pb(0, 0, 10, 1), pb(-5, 5, 3, 6));
        assertArrayEquals(d(0, 1), dd(rp.spacing.min));
        assertArrayEquals(d(3, -4), dd(rp.overlapping));
        XBounds.XBoundsRelation<float[]> rf = F.getBoundsRelation(fb(0, 0, 10, 1), fb(-5, 5, 3, 6));
        assertArrayEquals(new float[] {0, 1}, rf.spacing.min);
        assertArrayEquals(new float[] {3, -4}, rf.overlapping);
        // x of the first box lies inside the other, so the spacing is 2..4, the overlap itself.
        rf = F.getBoundsRelation(fb(2, 0, 4, 1), fb(0, 5, 10, 6));
        assertArrayEquals(new float[] {2, 1}, rf.spacing.min);
        assertArrayEquals(new float[] {4, 5}, rf.spacing.max);
        assertArrayEquals(new float[] {2, -4}, rf.overlapping);
        XBounds.XBoundsRelation<int[]> ri = I.getBoundsRelation(ib(2, 0, 4, 1), ib(0, 5, 10, 6));
        assertArrayEquals(new int[] {2, 1}, ri.spacing.min);
        assertArrayEquals(new int[] {4, 5}, ri.spacing.max);
        assertArrayEquals(new int[] {2, -4}, ri.overlapping);
        ri = I.getBoundsRelation(ib(0, 0, 10, 1), ib(-5, 5, 3, 6));
        assertArrayEquals(new int[] {0, 1}, ri.spacing.min);
        assertArrayEquals(new int[] {3, -4}, ri.overlapping);
    }

    // issue 5 item 3: the double, float and Pt spaces keep fractions in range()
    @Test
    void rangeKeepsFractions() {
        // Radius 2 around 5.7 and -5.7 keeps the fractions: 3.7..7.7 and -7.7..-3.7.
        XBounds<double[]> r = D.range(d(5.7, -5.7), d(-99, -99), d(99, 99), 2);
        assertArrayEquals(d(3.7, -7.7), r.min, 1e-9);
        assertArrayEquals(d(7.7, -3.7), r.max, 1e-9);
        // The y range 0 ± 2 is cut to the lower limit 0, giving 0..2.
        XBounds<float[]> rf = F.range(new float[] {5.7f, 0}, new float[] {0, 0}, new float[] {99, 99}, 2);
        assertArrayEquals(new float[] {3.7f, 0}, rf.min, 1e-5f);
        assertArrayEquals(new float[] {7.7f, 2}, rf.max, 1e-5f);
        XBounds<Pt> rp = P.range(P.create(5.7, 0), P.create(0, 0), P.create(99, 99), 2);
        assertArrayEquals(d(3.7, 0), dd(rp.min), 1e-9);
        assertArrayEquals(d(7.7, 2), dd(rp.max), 1e-9);
    }

    // issue 5 item 4: int to int conversion makes a new array of the target's size
    @Test
    void intToIntConversionCopies() {
        XPoint<int[]> orig = new XPoint<>(new int[] {1, 2});
        XPoint<int[]> copy = orig.copy(I, I);
        // The copy must not share the array with the original.
        copy.location()[0] = 99;
        assertArrayEquals(new int[] {1, 2}, orig.location());
        assertArrayEquals(new int[] {1, 2, 0}, I.toSpace(new XIntSpace(3), new int[] {1, 2}));
    }

    // issue 5 item 5: XPtSpace checks for its own point type and pads short input with zeros
    @Test
    void ptSpaceValidAndCreate() {
        XPtSpace p3 = new XPtSpace(3);
        // create pads the missing z with 0, so the distance to (1, 2, 2) is 2.
        Pt p = p3.create(1, 2);
        assertArrayEquals(d(1, 2, 0), dd(p));
        assertEquals(2, p3.distance(p, p3.create(1, 2, 2)));
        assertTrue(p3.valid(p));
        // valid rejects a double[] and a Pt from the two-dimension space.
        assertFalse(p3.valid(d(1, 2, 3)));
        assertFalse(p3.valid(P.create(1, 2)));
    }
}
