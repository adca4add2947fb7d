/*
 * Checks the dense, sparse and view matrix types against small hand-worked inputs. The helper v
 * reads any grid into a rounded double[][] so one assertArrayEquals compares a whole result. The
 * helper d writes expected rows inline, and m9 builds the 3x3 matrix 1..9. Sparse is a minimal
 * SparseMatrix over double[] cells. Most tests build new matrices; g3Arithmetic and g6Resize
 * instead chain in-place operations, so each later expected value depends on the earlier steps.
 */
package com.minolio.common;

import static org.junit.jupiter.api.Assertions.*;

import com.minolio.common.Matrix.*;
import com.minolio.common.MatrixGrid.BaseMatrixGrid;
import org.junit.jupiter.api.Test;

class MatrixTest {

    /**
     * Rounds each cell to six decimals so that elimination and division error does not break exact
     * array equality. Adding 0.0 turns a -0.0 into 0.0, so computed negative zeros match the plain
     * zeros in the expected arrays.
     */
    static double[][] v(MatrixGrid<?> m) {
        double[][] r = new double[m.rows()][m.cols()];
        for (int i = 0; i < r.length; i++)
            for (int j = 0; j < r[i].length; j++)
                r[i][j] = Math.round(m.a(i, j) * 1e6) / 1e6 + 0.0;
        return r;
    }

    /**
     * The varargs array is returned as is, so row literals can be written inline without new
     * double[][].
     */
    static double[][] d(double[]... rows) {
        return rows;
    }

    static DoubleMatrix m9() {
        return new DoubleMatrix(d(new double[]{1, 2, 3}, new double[]{4, 5, 6}, new double[]{7, 8, 9}));
    }

    /**
     * A sparse matrix whose cells are double[]; create hands back another Sparse of the requested
     * size when the base class needs a fresh matrix.
     */
    static class Sparse extends SparseMatrix<double[]> {
        Sparse(int rows, int cols) {
            super(rows, cols);
        }

        @Override
        public Matrix<double[]> create(int rows, int cols) {
            return new Sparse(rows, cols);
        }

        @Override
        public Double a(double[] data, int index) {
            // A missing cell arrives as null and reads as null rather than throwing.
            return data == null ? null : data[index];
        }
    }

    /**
     * The three zeros are written too, so the count of 6 also relies on zeros not being stored.
     */
    static Sparse sparse3() { // [1,0,0|4,5,6|7,0,9] with 6 entries
        Sparse s = new Sparse(3, 3);
        double[][] v = {{1, 0, 0}, {4, 5, 6}, {7, 0, 9}};
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++)
                s.a(i, j, v[i][j]);
        return s;
    }

    @Test
    void g1DenseCreateReadWriteCopyDump() {
        IntMatrix m = new IntMatrix(2, 2);
        // The int, double and long setters all write the same kind of cell, and all four read back
        // as doubles.
        m.i(0, 0, 1);
        m.a(0, 1, 2.0);
        m.o(1, 0, 3L);
        m.i(1, 1, 4);
        assertEquals("1.0\t2.0\n3.0\t4.0", m.dumpMatrix());
        // copy takes (row, col, rows, cols): 1 row and 2 columns from (1, 0) give [3, 4].
        assertArrayEquals(d(new double[]{3, 4}), v(m.copy(1, 0, 1, 2)));
        FloatMatrix f = new FloatMatrix(1, 2);
        f.a(0, 1, 1.5);
        // FloatMatrix hands back a Float, so the expected value is 1.5f; 1.5 is exact in float.
        assertEquals(1.5f, f.o(0, 1));
    }

    @Test
    void g2TransposeDeterminantMinorInvert() {
        // det = 4*6 - 7*2 = 10. Removing row 0 and column 1 leaves 2, and the cofactor sign
        // (-1)^(0+1) gives -2. The inverse is [[6, -7], [-2, 4]] / 10.
        DoubleMatrix m = new DoubleMatrix(d(new double[]{4, 7}, new double[]{2, 6}));
        assertArrayEquals(d(new double[]{4, 2}, new double[]{7, 6}), v(m.transpose()));
        assertEquals(10, m.determinant(), 1e-9);
        assertEquals(2, m.minor(0, 1), 1e-9);
        assertEquals(-2, m.algebraicAddition(0, 1), 1e-9);
        assertArrayEquals(d(new double[]{0.6, -0.7}, new double[]{-0.2, 0.4}), v(m.invert()));
        // The rows of 1..9 are linearly dependent, so the determinant is 0.
        assertEquals(0, m9().determinant(), 1e-9);
    }

    @Test
    void g3Arithmetic() {
        DoubleMatrix a = new DoubleMatrix(d(new double[]{1, 2}, new double[]{3, 4}));
        DoubleMatrix b = new DoubleMatrix(d(new double[]{0, 1}, new double[]{1, 0}));
        // b swaps columns, so a*b is a with its columns exchanged.
        assertArrayEquals(d(new double[]{2, 1}, new double[]{4, 3}), v(a.mult(b)));
        assertArrayEquals(d(new double[]{1, 3}, new double[]{4, 4}), v(a.add(b)));
        assertArrayEquals(d(new double[]{1, 1}, new double[]{2, 4}), v(a.subtract(b)));
        // The matrix forms of mult, add and subtract leave a unchanged, while the scalar forms
        // change it in place: 2a + 1 = [[3, 5], [7, 9]].
        a.mult(2);
        a.add(1);
        assertArrayEquals(d(new double[]{3, 5}, new double[]{7, 9}), v(a));
        a.swapRows(0, 1);
        // After the swap a = [[7, 9], [3, 5]]; addRow(1, 0) adds row 1 into row 0, giving [10,
        // 14], and multRow halves row 1.
        a.addRow(1, 0);
        a.multRow(1, 0.5);
        assertArrayEquals(d(new double[]{10, 14}, new double[]{1.5, 2.5}), v(a));
    }

    @Test
    void g4RankTriangleOrthogonal() {
        assertEquals(2, m9().rank());
        // Row 0 is kept and row 2 becomes all zero, matching rank 2.
        assertArrayEquals(d(new double[]{1, 2, 3}, new double[]{0, -0.75, -1.5}, new double[]{0, 0, 0}),
                v(m9().toTriangleForm()));
        DoubleMatrix o = new DoubleMatrix(d(new double[]{1, 1}, new double[]{1, 0}));
        // The rows are orthogonalised but not normalised: [1, 0] - (1/2)[1, 1] = [0.5, -0.5].
        assertArrayEquals(d(new double[]{1, 1}, new double[]{0.5, -0.5}), v(o.toOrthogonalForm()));
    }

    @Test
    void g5Views() {
        DoubleMatrix m = m9();
        assertArrayEquals(d(new double[]{4, 5, 6}), v(m.row(1)));
        assertArrayEquals(d(new double[]{3}, new double[]{6}, new double[]{9}), v(m.col(2)));
        Matrix<double[]> w = m.view(1, 1, 2, 2);
        // A view shares storage with its source, so a write at view (0, 0) lands on m(1, 1).
        w.a(0, 0, 50);
        assertEquals(50, m.a(1, 1));
        assertArrayEquals(d(new double[]{50, 6}, new double[]{8, 9}), v(w));
        MatrixRemappedView<double[]> r = new MatrixRemappedView<>(m);
        // Swapping rows in a remapped view changes only the view's mapping; the source keeps 1 at
        // (0, 0).
        r.swapRows(0, 2);
        assertArrayEquals(d(new double[]{7, 8, 9}), v(r.row(0)));
        assertEquals(1, m.a(0, 0));
    }

    @Test
    void g6Resize() {
        DoubleMatrix m = new DoubleMatrix(d(new double[]{1, 2}, new double[]{3, 4}));
        // A null column is filled with zeros.
        m.insertRow(1, new double[]{5, 6});
        m.insertCol(0, null);
        assertArrayEquals(d(new double[]{0, 1, 2}, new double[]{0, 5, 6}, new double[]{0, 3, 4}), v(m));
        // deleteRows takes a list of indices, not a range: rows 0 and 2 go, leaving [0, 5, 6].
        m.deleteRows(0, 2);
        m.deleteCols(0);
        assertArrayEquals(d(new double[]{5, 6}), v(m));
        // Inserts row 0 of the given matrix at row 1. A null index list then inserts the whole
        // one-column matrix as column 2.
        m.insertRows(1, new DoubleMatrix(d(new double[]{7, 8})), 0);
        m.insertCols(2, new DoubleMatrix(d(new double[]{9}, new double[]{10})), (int[]) null);
        assertArrayEquals(d(new double[]{5, 6, 9}, new double[]{7, 8, 10}), v(m));
    }

    @Test
    void g7Sparse() {
        Sparse s = sparse3();
        assertEquals(6, s.cells().size());
        assertArrayEquals(d(new double[]{1, 4, 7}, new double[]{0, 5, 0}, new double[]{0, 6, 9}), v(s.transpose()));
        assertArrayEquals(d(new double[]{5, 6}, new double[]{0, 9}), v(s.copy(1, 1, 2, 2)));
        // Of the inserted row only the 2 becomes a stored cell, so the count goes from 6 to 7.
        s.insertRow(0, new double[]{0, 2, 0});
        assertEquals(4, s.rows());
        assertArrayEquals(d(new double[]{0, 2, 0}, new double[]{1, 0, 0}), v(s.view(0, 0, 2, 3)));
        assertEquals(7, s.cells().size());
    }

    @Test
    void rankAndTriangleWalkColumnsWithOwnPivotRow() {
        // Column 0 reduces row 1 to [0, 0, 1]. Column 1 has no pivot left, so the pivot is found
        // in column 2, giving rank 2.
        DoubleMatrix a = new DoubleMatrix(d(new double[]{1, 2, 3}, new double[]{2, 4, 7}));
        assertEquals(2, a.rank());
        // Column 0 is all zero, so the pivot comes from column 1 at row 0 and row 1 becomes [0,
        // 0].
        DoubleMatrix b = new DoubleMatrix(d(new double[]{0, 1}, new double[]{0, 2}));
        assertEquals(1, b.rank());
        assertArrayEquals(d(new double[]{0, 1}, new double[]{0, 0}), v(b.toTriangleForm()));
        // A 3x2 matrix has rank at most 2, however many rows it has.
        assertEquals(2, new DoubleMatrix(d(new double[]{1, 2}, new double[]{3, 4}, new double[]{5, 6})).rank());
        // Column 0 zeroes row 1 ([2, 4] is twice [1, 2]); the expected form puts the remaining
        // non-zero row second and the zero row last.
        assertArrayEquals(d(new double[]{1, 2}, new double[]{0, -0.8}, new double[]{0, 0}),
                v(new DoubleMatrix(d(new double[]{1, 2}, new double[]{2, 4}, new double[]{5, 6})).toTriangleForm()));
    }

    @Test
    void rankOfIntMatrixKeepsFractionsWhileEliminating() {
        // Eliminating column 0 needs the factor 3/2 for row 1, which is not an integer.
        assertEquals(2, new IntMatrix(new int[][]{{2, 3, 1}, {3, 5, 2}}).rank());
        // The transposed view of a 3x0 matrix is 0x3 and has rank 0.
        assertEquals(0, new MatrixTransposedView<>(new DoubleMatrix(3, 0)).rank());
    }

    @Test
    void determinantOfEmptyMatrixIsOne() {
        // For a 1x1 matrix the cofactor is the determinant of an empty minor; 1/5 = 0.2 comes out
        // only when that counts as 1.
        assertArrayEquals(d(new double[]{0.2}), v(new DoubleMatrix(d(new double[]{5})).invert()));
    }

    @Test
    void viewOfTransposedGridMatrix() {
        // With true the 2x3 source is seen as 3x2, [[1, 4], [2, 5], [3, 6]], so the view from row
        // 1 is [[2, 5], [3, 6]].
        MatrixForGrid<Object> m = new MatrixForGrid<>(BaseMatrixGrid.createMapper(
                d(new double[]{1, 2, 3}, new double[]{4, 5, 6})), true);
        assertArrayEquals(d(new double[]{2, 5}, new double[]{3, 6}), v(m.view(1, 0, 2, 2)));
        m.view(1, 0, 2, 2).a(1, 1, 60);
        // View cell (1, 1) is grid cell (2, 1), which reads the 60 back.
        assertEquals(60, m.a(2, 1));
        Object[][] cells = {{new int[]{1}, new int[]{2}, new int[]{3}}, {new int[]{4}, new int[]{5}, new int[]{6}}};
        MatrixForGrid<Object> o = new MatrixForGrid<>(BaseMatrixGrid.createMapper(cells, MatrixGridTest.HOLDER), true);
        // The cells are int[] read through MatrixGridTest.HOLDER; copying the view yields the top
        // 2x2 of the transposed grid.
        assertArrayEquals(d(new double[]{1, 4}, new double[]{2, 5}), v(o.view(0, 0, 2, 2).copy(0, 0, 2, 2)));
    }

    @Test
    void copyViewRankThroughViewsUseTheirMapping() {
        DoubleMatrix m = m9();
        assertArrayEquals(d(new double[]{7, 8, 9}), v(m.row(2).copy(0, 0, 1, 3)));
        assertArrayEquals(d(new double[]{8, 9}), v(m.row(2).view(0, 1, 1, 2)));
        DoubleMatrix m23 = new DoubleMatrix(d(new double[]{1, 2, 3}, new double[]{4, 5, 6}));
        MatrixTransposedView<double[]> t = new MatrixTransposedView<>(m23);
        assertArrayEquals(d(new double[]{1, 4}, new double[]{2, 5}, new double[]{3, 6}), v(t.copy(0, 0, 3, 2)));
        assertEquals(2, t.rank());
        // Row 1 is [1, 1], of rank 1. Rank reads the row view's own cells, not row 0 of the
        // source, which is all zero.
        assertEquals(1, new DoubleMatrix(d(new double[]{0, 0}, new double[]{1, 1})).row(1).rank());
    }

    @Test
    void transposedViewSwapsObjectAccess() {
        MatrixTransposedView<double[]> t = new MatrixTransposedView<>(
                new DoubleMatrix(d(new double[]{1, 2, 3}, new double[]{4, 5, 6})));
        // Transposed (0, 1) is source (1, 0) = 4, and (2, 0) is source (0, 2) = 3; writes map back
        // the same way.
        assertEquals(4.0, t.o(0, 1));
        assertEquals(3.0, t.o(2, 0));
        t.o(2, 1, 60.0);
        assertEquals(60.0, t.a(2, 1));
    }

    @Test
    void noRowColViewRowAndColMapOnce() {
        // With these arguments the view hides row 0 and column 0 of m9, leaving [[5, 6], [8, 9]].
        MatrixNoRowColView<double[]> n = new MatrixNoRowColView<>(m9(), 0, 0, 0, 0);
        assertArrayEquals(d(new double[]{5, 6}), v(n.row(0)));
        assertArrayEquals(d(new double[]{8, 9}), v(n.row(1)));
        assertArrayEquals(d(new double[]{5}, new double[]{8}), v(n.col(0)));
    }

    @Test
    void insertColKeepsWidthForAllRows() {
        IntMatrix m = new IntMatrix(new int[][]{{1, 2}, {3, 4}});
        // The inserted column makes every row [9, x, y]; after row 0 is deleted, each matrix type
        // holds [9, 3, 4].
        m.insertCol(0, new int[]{9, 9});
        FloatMatrix f = new FloatMatrix(new float[][]{{1, 2}, {3, 4}});
        f.insertCol(0, new float[]{9, 9});
        DoubleMatrix g = new DoubleMatrix(d(new double[]{1, 2}, new double[]{3, 4}));
        g.insertCol(0, new double[]{9, 9});
        for (DynamicMatrix<?> x : new DynamicMatrix<?>[]{m, f, g}) {
            x.deleteRows(0);
            assertArrayEquals(d(new double[]{9, 3, 4}), v(x));
        }
    }

    @Test
    void deleteNoRowsKeepsMatrix() {
        DynamicMatrix<?>[] ms = {new IntMatrix(new int[][]{{1, 2}}), new FloatMatrix(new float[][]{{1, 2}}),
                new DoubleMatrix(d(new double[]{1, 2}))};
        for (DynamicMatrix<?> x : ms) {
            // An empty index list deletes nothing.
            x.deleteRows();
            assertArrayEquals(d(new double[]{1, 2}), v(x));
        }
    }

    @Test
    void sparseDoesNotStoreZeros() {
        Sparse s = new Sparse(3, 3);
        s.a(0, 0, 1);
        s.a(1, 1, 2);
        s.i(2, 2, 3);
        s.o(0, 2, 4.0);
        // Writing 0 or null to an absent cell adds no entry, so only the four non-zero writes are
        // stored.
        s.a(0, 1, 0);
        s.i(1, 0, 0);
        s.o(2, 0, null);
        assertEquals(4, s.cells().size());
        Sparse id = new Sparse(3, 3);
        for (int i = 0; i < 3; i++)
            id.a(i, i, 1);
        // Multiplying by the identity keeps exactly the four non-zero cells.
        assertEquals(4, ((Sparse) s.mult(id)).cells().size());
        // Writing 0 over a stored cell removes the entry.
        s.a(0, 0, 0);
        assertEquals(3, s.cells().size());
    }

    @Test
    void sparseDeleteShiftsAndShrinks() {
        Sparse s = sparse3();
        // Rows below the deleted one shift up, and the row count shrinks to 2.
        s.deleteRows(1);
        assertEquals(2, s.rows());
        assertArrayEquals(d(new double[]{1, 0, 0}, new double[]{7, 0, 9}), v(s));
        s = sparse3();
        // Deleting columns 0 and 1 leaves the old column 2, [0, 6, 9].
        s.deleteCols(0, 1);
        assertEquals(1, s.cols());
        assertArrayEquals(d(new double[]{0}, new double[]{6}, new double[]{9}), v(s));
    }
}
