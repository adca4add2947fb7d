/*
 * Tests BaseMatrixGrid mappers and MatrixForGrid. A mapper exposes an array of any of many element
 * types, or any object through an O2N converter, as a rows-by-columns grid; MatrixForGrid runs
 * Matrix operations over such a mapper. Reads convert cells to numbers and writes go back into the
 * wrapped data. A flat array is cut into rows by an offset, a row pitch and a column count.
 */
package com.minolio.common;

import static org.junit.jupiter.api.Assertions.*;

import com.minolio.common.Matrix.MatrixForGrid;
import com.minolio.common.MatrixGrid.*;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import org.junit.jupiter.api.Test;

class MatrixGridTest {

    /** Cells are one-element int arrays; numbers read as themselves. */
    static final O2N HOLDER = new O2N() {
        // Each value is a single cell, so the size getters have nothing to report.
        public int oRows(Object value) { return 0; }
        public int oCols(Object value) { return 0; }
        public Number o2n(Object value, int row, int col) {
            return value instanceof int[] ? ((int[]) value)[0] : (Number) value;
        }
        public void n2o(Object obj, int row, int col, Number value) {
            if (obj instanceof int[]) ((int[]) obj)[0] = value.intValue();
        }
    };

    /** A "rows;rows" text such as "1,2;3,4" read as a grid. */
    static final O2N TEXT = new O2N() {
        public int oRows(Object value) { return value.toString().split(";").length; }
        public int oCols(Object value) { return value.toString().split(";")[0].split(",").length; }
        public Number o2n(Object value, int row, int col) {
            return Integer.valueOf(value.toString().split(";")[row].split(",")[col]);
        }
        public void n2o(Object obj, int row, int col, Number value) { }
    };

    /**
     * Wraps any supported array in a mapper. The flag false keeps rows as rows, while true
     * transposes them, as g9Mappers shows.
     */
    static <T> MatrixForGrid<T> mg(Object data, int... targs) {
        return new MatrixForGrid<>(BaseMatrixGrid.createMapper(data, targs), false);
    }

    @Test
    void g8MatrixForGridOverMappers() {
        MatrixForGrid<Object> l = mg(new long[][]{{1, 2}, {3, 4}});
        // [[1,2],[3,4]] squared: 1·1+2·3 = 7, 1·2+2·4 = 10, 3·1+4·3 = 15, 3·2+4·4 = 22.
        assertEquals("7.0\t10.0\n15.0\t22.0", l.mult(l).dumpMatrix());
        assertEquals("1.0\t3.0\n2.0\t4.0", mg(new float[][]{{1, 2}, {3, 4}}).transpose().dumpMatrix());
        MatrixForGrid<Object> i = mg(new double[][]{{2, 0}, {0, 4}});
        Matrix<Object> inv = i.invert();
        assertEquals(0.5, inv.a(0, 0));
        assertEquals(0.25, inv.a(1, 1));
        assertEquals(0, inv.a(0, 1), 0);
        MatrixForGrid<Object> b = mg(new BigDecimal[][]{{BigDecimal.ONE, BigDecimal.TEN}});
        // [1,10] + [1,10] = [2,20], then adding [9,0] gives [11,20], so BigDecimal and int
        // matrices mix.
        assertEquals("11.0\t20.0", b.add(b.copy(0, 0, 1, 2)).add(mg(new int[][]{{9, 0}})).dumpMatrix());
        Object[][] h = {{new int[]{5}, new int[]{6}}};
        MatrixForGrid<Object> o = new MatrixForGrid<>(BaseMatrixGrid.createMapper(h, HOLDER), false);
        // Writing through the matrix goes into the holder array itself, via n2o.
        o.a(0, 1, 7);
        assertEquals(7, ((int[]) h[0][1])[0]);
        assertEquals("5.0\t7.0", o.dumpMatrix());
    }

    @Test
    void g9Mappers() {
        BaseMatrixGrid<Object> t = new BaseMatrixGrid<>(BaseMatrixGrid.createMapper(new int[][]{{1, 2, 3}, {4, 5, 6}}), true);
        assertEquals("1\t4\n2\t5\n3\t6", t.dumpMatrix());
        int[] flat = {0, 1, 2, 3, 4, 5, 6};
        // With offset 1, pitch 3 and 3 columns, rows start at flat[1] and flat[4], so cell (1,0)
        // is flat[4].
        MatrixGridMapper f = BaseMatrixGrid.createMapper(flat, 1, 3, 3);
        assertEquals("1\t2\t3\n4\t5\t6", new BaseMatrixGrid<Object>(f, false).dumpMatrix());
        f.ti(1, 0, 40);
        assertEquals(40, flat[4]);
        // With offset 0 and pitch 2, cell (1,0) is element 2, which holds 3.
        MatrixGridMapper p = BaseMatrixGrid.createMapper(new double[]{1, 2, 3}, 0, 2, 3, 3);
        assertArrayEquals(new int[]{3, 3}, p.tsize());
        assertEquals(3.0, p.td(1, 0));
        p.td(2, 2, 9);
        assertEquals(9.0, p.td(2, 2));
        // With pitch 1 and one column, cell (1,0) is element 1, BigInteger.ONE.
        MatrixGridMapper bi = BaseMatrixGrid.createMapper(new BigInteger[]{BigInteger.TWO, BigInteger.ONE}, 0, 1, 1);
        assertEquals(1, bi.ti(1, 0));
        MatrixGridMapper s = BaseMatrixGrid.createMapper("1,2;3,4", TEXT);
        assertArrayEquals(new int[]{2, 2}, s.tsize());
        assertEquals(3, s.ti(1, 0));
    }

    @Test
    void createKeepsBigTypesZerosAndConverter() {
        BigDecimal h = new BigDecimal("0.5");
        MatrixForGrid<Object> b = mg(new BigDecimal[][]{{h, BigDecimal.ZERO, BigDecimal.ONE}});
        Matrix<Object> bt = b.transpose();
        // Transposing keeps BigDecimal cells as BigDecimal, zero included.
        assertEquals(h, bt.o(0, 0));
        assertEquals(BigDecimal.ZERO, bt.o(1, 0));
        assertEquals("0.5\n0.0\n1.0", bt.dumpMatrix());
        Matrix<Object> it = mg(new BigInteger[][]{{BigInteger.ONE, BigInteger.ZERO}}).transpose();
        assertEquals(BigInteger.ZERO, it.o(1, 0));
        // The new Number[][] reads 0 where transpose writes nothing, not null.
        assertEquals("1.0\t0.0\n0.0\t1.0", mg(new Short[][]{{1, 0}, {0, 1}}).transpose().dumpMatrix());
        Object[][] cells = {{new int[]{1}, new int[]{2}}, {new int[]{3}, new int[]{4}}};
        MatrixForGrid<Object> o = new MatrixForGrid<>(BaseMatrixGrid.createMapper(cells, HOLDER), false);
        Matrix<Object> t = o.transpose();
        assertEquals(2, t.rows());
        assertEquals(2, t.cols());
        // The copied block is row 1 of o, so its column 1 reads 4.
        assertEquals(4.0, o.copy(1, 0, 1, 2).a(0, 1));
    }

    @Test
    void flatMapperPitchWiderThanCols() {
        Class<?>[] types = {int.class, long.class, float.class, double.class, Number.class, BigInteger.class, BigDecimal.class, Object.class};
        for (Class<?> t : types) {
            Object d = Array.newInstance(t, 11);
            for (int i = 0; i < 11; i++)
                Array.set(d, i, t == BigInteger.class ? BigInteger.valueOf(i + 1) : t == BigDecimal.class ? BigDecimal.valueOf(i + 1) : (Object) (i + 1));
            MatrixGridMapper m = BaseMatrixGrid.createMapper(d, HOLDER, 0, 4, 2); // [1,2|5,6|9,10]
            assertArrayEquals(new int[]{3, 2}, m.tsize(), t.getName());
            for (int r = 0; r < 3; r++)
                for (int c = 0; c < 2; c++)
                    assertEquals(4 * r + c + 1, m.td(r, c), t.getName());
        }
    }

    @Test
    void bigDecimalKeepsFractions() {
        MatrixForGrid<Object> m = mg(new BigDecimal[][]{{BigDecimal.ONE, BigDecimal.ONE}});
        m.a(0, 0, 2.5);
        m.o(0, 1, 1.25);
        assertEquals(2.5, m.a(0, 0));
        assertEquals(1.25, m.a(0, 1));
        // Long.MAX_VALUE is stored exactly; a double cannot hold it without rounding.
        m.o(0, 1, Long.MAX_VALUE);
        assertEquals(BigDecimal.valueOf(Long.MAX_VALUE), m.o(0, 1));
    }

    @Test
    void flatBigMappersConvertOtherNumbers() {
        MatrixGridMapper i = BaseMatrixGrid.createMapper(new BigInteger[4], 0, 2, 3);
        // Integer and Long arguments are converted to BigInteger when written.
        i.to(0, 0, 5);
        i.to(1, 1, 6L);
        i.to(0, 2, 7);
        assertEquals(BigInteger.valueOf(5), i.to(0, 0));
        assertEquals(BigInteger.valueOf(6), i.to(1, 1));
        assertEquals(7, i.ti(0, 2));
        MatrixGridMapper d = BaseMatrixGrid.createMapper(new BigDecimal[3], 0, 2, 2);
        d.to(0, 0, 5);
        d.to(1, 1, 2.5);
        assertEquals(BigDecimal.valueOf(5), d.to(0, 0));
        assertEquals(2.5, d.td(1, 1));
    }
}
