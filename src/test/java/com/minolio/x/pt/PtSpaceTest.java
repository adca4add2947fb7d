/*
 * Tests how points and spaces create, reference and copy values. Reference points read and write a
 * slice of a backing array of any numeric type, and index maps reorder what a mapped space
 * exposes.
 */
package com.minolio.x.pt;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class PtSpaceTest {

    @Test
    void pointsAndSpacesCreateReferAndCopy() {
        // With the leading true, three values make a point of dimension 2.
        PtSimple.PtS p = new PtSimple.PtS(true, 1.0, 2.0, 1.0);
        assertEquals(2, p.dim());
        int[] arr = {0, 5, 6};
        // The view covers arr[1..2]. Writing 7.9 stores a truncated 7 into the int array.
        Pt r = new PtSimple.PtRefS(arr, 1, 2);
        r.v(0, 7.9);
        assertArrayEquals(new int[]{0, 7, 6}, arr);
        PtSpace s = PtSpace.pts2;
        Pt f = s.create(3, 4);
        assertArrayEquals(new double[]{3, 4}, s.dd(f));
        // Refers to the two values from index 1, that is 1 and 2.
        Pt ref = s.createRef(new double[]{9, 1, 2}, 1, 2);
        assertArrayEquals(new Number[]{1.0, 2.0}, ref.vv());
        Pt c = ref.copy();
        // The copy keeps 1.0 after the reference is set to 5. toSpace then reads the new 5.
        ref.v(0, 5);
        assertEquals(1.0, c.d(0));
        Pt t = s.toSpace(ref);
        assertEquals(5.0, t.d(0));
    }

    @Test
    void arrayBackedPointGivesAndCopiesAllHomogeneousValues() {
        PtSpace.PtSpaceImplMappable m = new PtSpace.PtSpaceImplMappable(3, true);
        for (PtSpace s : new PtSpace[]{PtSpace.pts3h, m}) {
            // A homogeneous 3D point spans four values, the last being 1, and both copy and vv
            // keep all four.
            Pt r = s.createRef(new int[]{7, 8, 9, 1}, 0, 4);
            assertArrayEquals(new Number[]{7, 8, 9, 1}, r.vv());
            Pt c = r.copy();
            assertArrayEquals(new Number[]{7, 8, 9, 1}, c.vv());
            assertEquals(1.0, c.d(3));
        }
        // The map swaps the first two axes, so 7 and 8 read as 8 and 7, while 9 and the trailing 1
        // stay.
        m.setIndexMap(new int[]{1, 0, 2});
        assertArrayEquals(new Number[]{8, 7, 9, 1}, m.createRef(new int[]{7, 8, 9, 1}, 0, 4).vv());
        assertEquals(4, m.create(1, 2, 3, 1).vv().length);
    }

    @Test
    void objectArrayReferenceConvertsToElementType() {
        PtSpace.PtSpaceImplMappable m = new PtSpace.PtSpaceImplMappable(2, false);
        m.setIndexMap(new int[]{1, 0});
        for (PtSpace s : new PtSpace[]{new PtSpace.PtSpaceImpl(2, false), m}) {
            int[] arr = {1, 2};
            Pt r = s.toSpace(s.createRef(arr, 0, 2));
            // Adding 1.5 gives 2.5 and 3.5, which truncate to 2 and 3 in the backing int array,
            // with or without the swapped index map.
            r.add(new PtSimple.PtS(1.5, 1.5));
            assertArrayEquals(new int[]{2, 3}, arr);
        }
    }

    @Test
    void mappedReferenceTestsMappedIndex() {
        // The map sends index 0 to backing index 2, beyond the two stored values. The write of 5
        // reads back as 5 but leaves arr untouched. Index 2 maps to arr[0], which is 10.
        PtSpace.PtSpaceImplMappable m = new PtSpace.PtSpaceImplMappable(3, false);
        m.setIndexMap(new int[]{2, 1, 0});
        int[] arr = {10, 20};
        // The same holds for each backing type, including int[] passed as an Object.
        for (Pt r : new Pt[]{m.createRef(arr, 0, 2), m.createRef((Object) arr, 0, 2),
                m.createRef(new double[]{10, 20}, 0, 2), m.createRef(new Number[]{10, 20}, 0, 2),
                m.createRef(new long[]{10, 20}, 0, 2), m.createRef(new float[]{10, 20}, 0, 2)}) {
            r.v(0, 5);
            assertEquals(5, r.i(0));
            assertEquals(20, r.i(1));
            assertEquals(10, r.i(2));
        }
        assertArrayEquals(new int[]{10, 20}, arr);
    }
}
