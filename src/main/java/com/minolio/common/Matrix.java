/*
 * Defines a matrix API whose algebra lives in AbstractMatrix and reaches storage only through
 * rows, cols, create, copy and the cell accessors a, i and o. A storage class therefore supplies
 * just those and inherits transpose, inversion, determinants, products, rank, row-echelon and
 * Gram-Schmidt forms. View classes wrap another matrix and remap indices through r and c, so they
 * read and write through to it without copying. The dense int, float and double classes hold
 * arrays of rows and resize by reallocating, SparseMatrix keeps non-zero cells in a hash map, and
 * MatrixForGrid adapts a MatrixGrid mapper.
 */
package com.minolio.common;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * This interface declares matrix implementation. Matrix have more general api
 * compared to {@link MatrixGrid} and can be used for matrix -centric
 * mathematical operations.
 */
public interface Matrix<T> extends MatrixGrid<T> {
    
    /**
     * Returns a new matrix of the given size with the same storage kind as this one; the dense
     * classes return zero-filled arrays, and views pass the call to the matrix they wrap.
     */
    public abstract Matrix<T> create(int rows, int cols);
    
    /**
     * Returns an independent matrix holding the rows x cols block that starts at (minRow, minCol);
     * the dense classes reject a block that reaches outside the matrix.
     */
    public abstract Matrix<T> copy(int minRow, int minCol, int rows, int cols);
    
    /**
     * Unlike copy, the returned block is a view, so writes to it are seen in this matrix and the
     * other way round.
     */
    public Matrix<T> view(int minRow, int minCol, int rows, int cols);
    
    /**
     * The single-row result is a view: writing to its cells writes into this matrix.
     */
    public abstract Matrix<T> row(int row);
    
    /**
     * Same as row but for one column; only index 0 is valid as the column of the result.
     */
    public abstract Matrix<T> col(int col);
    
    /**
     * AbstractMatrix builds the result with create rather than as a view, so later writes to it
     * leave this matrix alone.
     */
    public Matrix<T> transpose();

    /**
     * Inverses the matrix. Throws an {@link MatrixSizeException} if the current
     * matrix is not square.
     * result * current = 1
     */
    public Matrix<T> invert() throws MatrixSizeException;

    // multiply, add
    
    public void mult(double value);
    /**
     * Adds the value to every cell in place; mult(double) above scales every cell in place the
     * same way.
     */
    public void add(double value);

    // multiply, add, subtract
    
    public abstract Matrix<T> mult(Matrix<T> m) throws MatrixSizeException;
    
    /**
     * Writes the product this * m into a caller-supplied target of size rows() x m.cols() instead
     * of allocating one, and throws MatrixSizeException for any other shape.
     */
    public void mult(Matrix<T> m, Matrix<T> target) throws MatrixSizeException;
    
    /**
     * Element-wise sum returned as a new matrix; both operands must have the same shape.
     */
    public Matrix<T> add(Matrix<T> m) throws MatrixSizeException;
    
    /**
     * Element-wise difference this - m returned as a new matrix, with the same shape rule as add.
     */
    public Matrix<T> subtract(Matrix<T> m) throws MatrixSizeException;
    
    // determinant/rank
    
    public double determinant() throws MatrixSizeException;
    
    /**
     * Determinant of the square matrix left after striking out the given row and column.
     */
    public double minor(int row, int col) throws MatrixSizeException;
    
    /**
     * The minor with sign (-1)^(row+col); for example, position (0,1) of [[1,2],[3,4]] gives -3.
     */
    public double algebraicAddition(int row, int col) throws MatrixSizeException;

    // row operations
    
    public void swapRows(int row1, int row2);    
    
    /**
     * Adds every cell of the first row into the second row in place; the first row is unchanged.
     */
    public void addRow(int row, int to);
    
    /**
     * Multiplies every cell of the row in place; a row outside 0..rows()-1 throws
     * MatrixBoundsException.
     */
    public void multRow(int row, double value);
    
    /**
     * Number of linearly independent rows, found by elimination on a copy, so this matrix is not
     * changed.
     */
    public int rank();
    
    /**
     * Returns an upper triangle (row-echelon) form matrix, consisting of
     * non-zero rows (from top to bottom) and 0s (from left to right).
     */
    public Matrix<T> toTriangleForm();
   
    /**
     * Returns a matrix whose rows are the rows of the current matrix made
     * mutually orthogonal by the Gram-Schmidt process (not normalized).
     */
    public Matrix<T> toOrthogonalForm();

    /**
     * Root of the matrix errors; it extends RuntimeException, so callers are not forced to catch
     * the exceptions named in the interface's throws clauses.
     */
    public static class MatrixException extends RuntimeException {

        public MatrixException() {
        }

        public MatrixException(String message) {
            super(message);
        }

        public MatrixException(String message, Throwable cause) {
            super(message, cause);
        }

        public MatrixException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Thrown when shapes do not fit an operation: non-square input to determinant, inversion or
     * minor, or mismatched operands for products, sums and inserts.
     */
    public static class MatrixSizeException extends MatrixException {

        public MatrixSizeException() {
        }

        public MatrixSizeException(String message) {
            super(message);
        }

        public MatrixSizeException(String message, Throwable cause) {
            super(message, cause);
        }

        public MatrixSizeException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Thrown when a row or column index, or a copy or delete range, lies outside the matrix.
     */
    public static class MatrixBoundsException extends MatrixException {

        public MatrixBoundsException() {
        }

        public MatrixBoundsException(String message) {
            super(message);
        }

        public MatrixBoundsException(String message, Throwable cause) {
            super(message, cause);
        }

        public MatrixBoundsException(Throwable cause) {
            super(cause);
        }
    }
    
    /**
     * Implements all the algebra in terms of rows, cols, the cell accessors, create and copy, so a
     * subclass supplies only storage; results built with create take this matrix's storage kind.
     */
    public static abstract class AbstractMatrix<T> implements Matrix<T> {

        @Override
        public Matrix<T> view(int minRow, int minCol, int rows, int cols){
            // The mapper chain is reused when this matrix already wraps a base grid; a transposed
            // one gets a transposed view with rows and columns swapped. Otherwise the matrix itself
            // is adapted, so the view reads and writes through to it.
            MatrixGrid.MatrixGridMapper mg = null;
            if (this instanceof MatrixForGrid){
                MatrixGrid g = ( (MatrixForGrid) this).mg;
                // For a transposed grid the window goes to the mapper with row and column
                // arguments swapped, (minCol, minRow, cols, rows), and the new matrix is flagged
                // transposed like this one.
                if (g instanceof BaseMatrixGrid && ( (BaseMatrixGrid) g).transposed)
                    return new MatrixForGrid(new MatrixGrid.MatrixGridMapperView(( (BaseMatrixGrid) g).mapper, minCol, minRow, cols, rows), true);
                // A non-transposed base grid lends its mapper directly, so the view maps onto the
                // same cells instead of stacking an adapter on top of this matrix.
                if (g instanceof BaseMatrixGrid)
                    mg = ( (BaseMatrixGrid) g).mapper;
            }
            if (mg == null)
                mg = new MatrixGrid.MatrixGridMapperForMatrixGrid(this);
            
            return new MatrixForGrid(new MatrixGrid.MatrixGridMapperView(mg, minRow, minCol, rows, cols), false);
        }
                
        @Override
        public Matrix<T> row(int row)  {
            // The range check happens here because MatrixRowView only validates the index inside
            // the view, which is always 0, not the stored row it points at.
            if ((row < 0) || (row >= rows()))
                throw new MatrixBoundsException("Invalid row. Expected 0-"+(rows() - 1)+", actual: "+row);
                       
            return new MatrixRowView(this, row);
        }

        @Override
        public Matrix<T> col(int col)  {
            // Same range check as row, 0..cols()-1.
            if ((col < 0) || (col >= cols()))
                throw new MatrixBoundsException("Invalid column. Expected 0-" + (cols() - 1) + ", actual: " + col);
            return new MatrixColView(this, col);
        }       
   
        @Override
        public Matrix<T> transpose() {
            // The result has the swapped shape; a 2x3 matrix yields a 3x2 one whose cell (j,i)
            // holds cell (i,j) of this.
            Matrix<T> m = create(cols(), rows());
            for (int i = 0; i < rows(); i++){
                for (int j = 0; j < cols(); j++){
                    double d = a(i, j);
                    // Zero cells are skipped because a newly created matrix already reads as zero
                    // everywhere; for SparseMatrix this also avoids touching the map.
                    if (d != 0)
                        m.a(j, i, d);
                }
            }
            return m;
        }
        
        @Override
        public Matrix<T> invert() {
            if (rows() != cols())
                throw new MatrixSizeException("Matrix inversion is defined for square matices only.");
            // Inversion by the adjugate: cell (i,j) of r gets the cofactor of cell (j,i) of this,
            // and the whole matrix is divided by the determinant at the end.
            Matrix<T> r = this.create(cols(), cols());
            // A singular matrix is not rejected: det is 0, 1.0 / 0 gives Infinity, and the scaled
            // result holds infinite or NaN entries.
            double det = determinant();
            double dd = 1.0 / det;
            // Striking row i and column j from the transpose leaves this matrix without row j and
            // column i, transposed, so each cofactor lands already in adjugate position; for
            // [[a,b],[c,d]] r becomes [[d,-b],[-c,a]] before scaling.
            Matrix<T> tt = transpose();
            for (int i = 0; i < r.rows(); i++){                
                for (int j = 0; j < r.cols(); j++){
                    // The view skips row i and column j of tt without copying; for a 1x1 matrix it
                    // is 0x0, whose determinant is 1, so [x] inverts to [1/x].
                    Matrix<T> t = new MatrixNoRowColView<T>(tt, 0, 0, i, j);
                    double d = t.determinant();
                    int sign = ((i + j) % 2) == 0 ? +1 : -1;
                    r.a(i, j, d * sign);
                }
            }
            // Scaling by 1/det is done once after all cofactors are in place, as an in-place pass
            // over r.
            r.mult(dd);
            return r;
        }
        
        @Override
        public double determinant()  {
            if (rows() != cols())
                throw new MatrixSizeException("Determinant is defined for square matices only.");
            // The helper starts at offset 0, 0, the top-left cell.
            return determinant(0, 0);
        }

        /**
         * Sizes 1, 2 and 3 use closed formulas, and an empty matrix gives 1. Larger sizes recurse
         * through minors, so cost grows factorially with size.
         */
        double determinant(int fromRow, int fromCol) {
            if (rows() == 0)
                return 1;
            else
            if (rows() == 1)
                return a(fromCol, fromRow);
            else
            if (rows() == 2)
                return det2(fromRow, fromCol, fromRow+1, fromCol+1);
            else
            if (rows() == 3)
                return det3(fromRow, fromCol, fromRow+1, fromCol+1,  fromRow+2, fromCol+2);
            else {
                // Laplace expansion along the first row
                double d = 0;
                // Each term is a first-row entry times its minor, with signs +, -, +, - by column;
                // for 4x4 this is a00*M00 - a01*M01 + a02*M02 - a03*M03, and each minor is a 3x3
                // view that ends in det3.
                for (int i = 0; i < rows(); i++){
                    d += ((i % 2) == 0 ? 1 : -1) * minor(fromRow, fromCol + i) * a(fromRow, fromCol + i);
                }
                return d;
            }
        }
        
        /**
         * The 2x2 formula over the given corners; for [[1,2],[3,4]] it is 1*4 - 3*2 = -2.
         */
        double det2(int r1, int c1, int r2, int c2) {
            return a(r1, c1) * a(r2, c2) - a(r2, c1) * a(r1, c2);
        }

        /**
         * Expansion along row r1 with three 2x2 cofactors; for [[1,2,3],[4,5,6],[7,8,10]] it gives
         * 1*(50-48) - 2*(40-42) + 3*(32-35) = -3.
         */
        double det3(int r1, int c1, int r2, int c2, int r3, int c3) {
            return                                          
                + a(r1, c1) * (a(r2, c2)*a(r3, c3) - a(r2, c3)*a(r3, c2))
                - a(r1, c2) * (a(r2, c1)*a(r3, c3) - a(r2, c3)*a(r3, c1))
                + a(r1, c3) * (a(r2, c1)*a(r3, c2) - a(r2, c2)*a(r3, c1));
        }

        @Override
        public double minor(int row, int col)  {
            if (rows() != cols())
                throw new MatrixSizeException("Minor is defined for square matices only.");
            // The view strikes out row and col without copying and is one smaller each way, so its
            // own determinant is the minor; minor(0,0) of [[1,2],[3,4]] is 4.
            return new MatrixNoRowColView<T>(this, 0, 0, row, col).determinant();          
        }
        
        @Override
        public double algebraicAddition(int row, int col)  {
            // The sign is + when row + col is even; for [[1,2],[3,4]] position (1,1) gives +1 and
            // position (1,0) gives -2.
            return (((row + col) % 2) == 0 ? 1 : -1) * minor(row, col);
        }

        @Override
        public void mult(double value) {
             // Each cell is read and written back through the accessors, so a view scales the
             // matrix it wraps, and IntMatrix stores each product truncated, for example 3 * 0.5
             // stores 1.
             for (int i = 0; i < rows(); i++){
                for (int j = 0; j < cols(); j++){
                    a(i, j, a(i, j) * value);
                }
            }
        }

        @Override
        public void add(double value) {
             // On SparseMatrix this visits every cell, so adding a non-zero value stores a key for
             // each cell.
             for (int i = 0; i < rows(); i++){
                for (int j = 0; j < cols(); j++){
                    a(i, j, a(i, j) + value);
                }
            }
    	}
        
        @Override
        public Matrix<T> mult(Matrix<T> m)  {
            if (cols() != m.rows())
                throw new MatrixSizeException("Cannot multiply matrices. Expected rows="+cols()+", actual="+m.rows());
            // The result comes from create, so its storage kind follows this matrix, not m.
            Matrix<T> r = create(rows(), m.cols());
            mult(m, r);
            return r;            
        }
        
        @Override
        public void mult(Matrix<T> m, Matrix<T> target)  {
            if (cols() != m.rows())
                throw new MatrixSizeException("Cannot multiply matrices. Expected rows="+cols()+", actual="+m.rows());
            if ( (target.cols() != m.cols()) || (target.rows() != rows()) )
                throw new MatrixSizeException("Cannot store matrices product into target ("+target.rows()+", "+target.cols()+"). Expected rows="+(cols()-1)+", required is ("+rows()+", "+m.cols()+").");
            
            // Target cells are written while this and m are still being read, so the target has to
            // be a separate matrix; passing this or m would feed partly written cells into later
            // sums.
            Matrix<T> r = target;
            // Cell (i,j) is the dot product of row i of this and column j of m; [[1,2],[3,4]]
            // times [[5],[6]] gives 1*5+2*6 = 17 and 3*5+4*6 = 39.
            for (int i = 0; i < r.rows(); i++){
                for (int j = 0; j < r.cols(); j++){
                    double d = 0;
                    for (int k = 0; k < cols(); k++){
                        d += a(i, k) * m.a(k, j);
                    }
                    r.a(i, j, d);
                }
            }   
        }

        @Override
        public Matrix<T> add(Matrix<T> m) {
            if ((cols() != m.cols()) || (rows() != m.rows()))
                throw new MatrixSizeException("Cannot add matrix of different shape. expected "+rows()+"x"+cols()+", actual: "+m.rows()+"x"+m.cols());
            
            // create fixes the result's storage kind, so for IntMatrix each sum is stored as an
            // int.
            Matrix<T> r = create(rows(), cols());
            for (int i = 0; i < rows(); i++){
                for (int j = 0; j < cols(); j++){
                    r.a(i, j, a(i, j) + m.a(i, j));
                }
            }
            return r;
    	}

        @Override
        public Matrix<T> subtract(Matrix<T> m) {
            if ((cols() != m.cols()) || (rows() != m.rows()))
                throw new MatrixSizeException("Cannot add matrix of different shape. expected "+rows()+"x"+cols()+", actual: "+m.rows()+"x"+m.cols());
            
            Matrix<T> r = create(rows(), cols());
            for (int i = 0; i < rows(); i++){
                for (int j = 0; j < cols(); j++){
                    // Cell by cell this minus m, so the order of operands matters: [5] minus [2]
                    // gives [3].
                    r.a(i, j, a(i, j) - m.a(i, j));
                }
            }
            return r;
        }
            
        @Override
        public int rank() {            
            // A square matrix with a non-zero determinant has full rank, so elimination is
            // skipped; the determinant's cost grows factorially with size, and a singular square
            // matrix still goes on to the elimination.
            if ( (rows() == cols()) && (determinant() != 0) )
                return rows();
            
            int result = 0;
            // A matrix with no rows has rank 0; the double copy below could not take its columns.
            if (rows() == 0)
                return result;

            // Elimination runs on a double copy wrapped in a remapped view, so int storage cuts
            // no fraction off a step. Row swaps only permute indices, and this matrix is left
            // unchanged.
            MatrixRemappedView<T> c = new MatrixRemappedView(new DoubleMatrix(rows(), cols()).add((Matrix) this));

            // go column-by-column (!), starting in 0-th position; result is the pivot row
            for (int k = 0; k < c.cols() && result < c.rows(); k++) {
                System.out.println("\nStep "+k+"\n  "+c.dumpMatrix().replace("\n", "\n  "));
                
                int k0 = -1; // k0 -> index of the first row (from result) with non-0 element in column k
                // The search starts at result because the rows above it already hold pivots from
                // earlier columns.
                for (int j = result; j < c.rows(); j++) {
                    // find non-0 element
                    if (c.a(j, k) != 0) {
                        k0 = j;
                        break;
                    }
                }
                
                // all rows, starting in result are 0s in column k -> go to the next column
                if (k0 == -1) {
                    continue;
                }

                if (k0 != result) {
                    // swap result and k0 rows (to shift non-0s upwards)
                    c.swapRows(result, k0);
                }
                
                // for each sub-row (&below pivot row), which has non-0 element, in current K position ...
                for (int i = result+1; i < c.rows(); i++) {
                    // Rows that are already zero in column k are left as they are.
                    if (c.a(i, k) != 0){
                        // ... calculate multiplier  to bring last position to 0
                        double dd = c.a(result, k)/c.a(i, k);
                        // ... apply dd to the row in order to eliminate i-th row's K position
                        for (int j = k; j < c.cols(); j++){
                            // Row i becomes row i * (pivot / a(i,k)) minus the pivot row, which
                            // zeroes column k; pivot (2,4) and row (1,3) give dd = 2 and (0,2).
                            // Columns left of k are already zero in both rows, so j starts at k,
                            // and scaling by a non-zero factor keeps the rank.
                            c.a(i, j, c.a(i, j) * dd - c.a(result, j));
                        }
                    }
                }
                // rows 0..result are non-0
                result++;
            }
            
            // Each pivot found adds one; for [[1,2],[2,4]] the determinant is 0, the second row
            // becomes (0,0) at k = 0, no pivot turns up at k = 1, and the rank is 1.
            return result;
        }

        @Override
        public Matrix<T> toTriangleForm(){
             // copy current matrix
            MatrixRemappedView<T> c = new MatrixRemappedView(copy(0, 0, rows(), cols()));

            // go column-by-column (!), starting in 0-th position; p is the pivot row
            int p = 0;
            // The same elimination as rank, but on copy() of this matrix, so the storage kind is
            // kept and the eliminated matrix itself is returned.
            for (int k = 0; k < c.cols() && p < c.rows(); k++) {
                                
                int k0 = -1; // k0 -> index of the first row (from p) with non-0 element in column k
                for (int j = p; j < c.rows(); j++) {
                    // find non-0 element
                    if (c.a(j, k) != 0) {
                        k0 = j;
                        break;
                    }
                }
                
                // all rows, starting in p are 0s in column k -> next column
                if (k0 == -1) {
                    continue;
                }

                if (k0 != p) {
                    // swap p and k0 rows (to shift non-0s upwards)
                    c.swapRows(p, k0);
                }
                
                // for each sub-row (&below pivot row), which has non-0 element, in current K position ...
                for (int i = p+1; i < c.rows(); i++) {
                    if (c.a(i, k) != 0){
                        // calculate multiplier
                        double dd = c.a(p, k)/c.a(i, k);
                        // modify row
                        for (int j = k; j < c.cols(); j++){
                            c.a(i, j, c.a(i, j) * dd - c.a(p, j));
                        }
                    }
                }
                // p counts pivot rows; once it reaches rows() no row is left to reduce, and the
                // loop stops before the last columns.
                p++;
            }
            
            // The result is the remapped view itself: after swaps its row i may sit in another row
            // of the storage beneath, so it must be read through the view. For [[0,1],[2,3]] the
            // rows swap at k = 0 and the result reads [[2,3],[0,1]].
            return c;            
        }
        
        @Override
        public Matrix<T> toOrthogonalForm() {
            // r collects the orthogonal rows that are returned; s holds the same rows scaled to
            // unit length and is used only to compute projections.
            Matrix<T> r = create(rows(), cols());
            Matrix<T> s = create(rows(), cols());
            
            double d = 0;
            // The first row is kept as it is, and d sums its squares to give its length.
            for (int j = 0; j < r.cols(); j++){
                double dj = this.a(0, j);
                r.a(0, j, dj);
                d += dj*dj;
            }
            d = Math.sqrt(d);
            // A zero first row makes d zero, and for float or double storage the division fills s
            // row 0 with NaN.
            for (int j = 0; j < r.cols(); j++){
                s.a(0, j, r.a(0, j)/d);
            }
                
            // Each later row starts as row k of this and loses its projection onto every earlier
            // unit row, r_k = a_k - sum of (a_k . s_kk) s_kk; rows (3,0) and (1,1) give s_0 =
            // (1,0) and row 1 = (1,1) - 1*(1,0) = (0,1), so the result is [[3,0],[0,1]].
            for (int k = 1; k < r.rows(); k++){
                for (int j = 0; j < r.cols(); j++){
                    double dj = this.a(k, j); 
                    r.a(k, j, dj);
                }
                for (int kk = 0; kk < k; kk++){
                    // The projection length is taken from the unreduced row k of this matrix, not
                    // from the partly reduced row in r.
                    double sp = sp(row(k), s.row(kk));
                    for (int j = 0; j < r.cols(); j++){
                        double dj = r.a(k, j); 
                        dj -= sp * s.a(kk, j);
                        r.a(k, j, dj);
                    }
                }
                // d1 is the length of the reduced row, used to normalize s row k for the rows that
                // follow.
                double d1 = 0;
                for (int j = 0; j < r.cols(); j++){
                    double dj = r.a(k, j);
                    d1 += dj*dj;                    
                }
                d1 = Math.sqrt(d1);
                for (int j = 0; j < r.cols(); j++){
                    s.a(k, j, r.a(k, j) / d1);                    
                }
            }
            
            return r;
        }
        
        /**
         * Dot product of the first rows of two matrices over first.cols() columns;
         * toOrthogonalForm passes single-row views.
         */
        double sp(Matrix<T> first, Matrix<T> second){
            double sp = 0;
            for (int j = 0; j < first.cols(); j++){
                sp += first.a(0, j) * second.a(0, j);
            }
            return sp;
        }
        
        @Override
        public void multRow(int row, double value)  {
            if ((row < 0) || (row >= rows()))
                throw new MatrixBoundsException("Invalid row. Expected 0-"+(rows() - 1)+", actual: "+row);
            for (int j = 0; j < cols(); j++){
                a(row, j, a(row, j) * value);
            }
        }

        @Override
        public void addRow(int rowSrc, int rowDst)  {
            if ((rowSrc < 0) || (rowSrc >= rows()) || (rowDst < 0) || (rowDst >= rows()))
                throw new MatrixBoundsException("Invalid row(s). Expected 0-"+(rows() - 1)+", actual: "+rowSrc+", "+rowDst);
            // rowDst gains rowSrc cell by cell; passing the same row for both doubles it.
            for (int j = 0; j < cols(); j++){
                a(rowDst, j, a(rowDst, j) + a(rowSrc, j));
            }
        }

        @Override
        public void swapRows(int row1, int row2)  {
            if ((row1 < 0) || (row1 >= rows()) || (row2 < 0) || (row2 >= rows()))
                throw new MatrixBoundsException("Invalid row(s). Expected 0-"+(rows() - 1)+", actual: "+row1+", "+row2);
            // Values are exchanged through the accessors, so on a view the wrapped rows move;
            // MatrixRemappedView overrides this to swap indices only.
            for (int j = 0; j < cols(); j++){
                double t = a(row1, j);
                a(row1, j, a(row2, j));
                a(row2, j, t);
            }
        }
        
        /**
         * Rows are joined by newlines and cells by tabs, each printed as a float; [[1,2],[3,4]]
         * gives 1.0, tab, 2.0, newline, 3.0, tab, 4.0.
         */
        @Override
        public String dumpMatrix() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < rows(); i++){
                if (i != 0)
                    sb.append("\n");
                for (int j = 0; j < cols(); j++){
                    if (j > 0)
                        sb.append("\t");
                    sb.append((float)a(i, j));
                }
            }
            return sb.toString();
        }        
    }

    /**
     * Builds multi-row and multi-column inserts on top of the single insertRow and insertCol that
     * each storage class provides.
     */
    public static abstract class AbstractDynamicMatrix<T> extends AbstractMatrix<T> implements DynamicMatrix<T> {        
    
        @Override
        public void insertCols(int atCol, Matrix<T> m, int ... cols){
            if (m.rows() != rows())
                throw new MatrixSizeException("Matrix size mismatch. Expected matrix with "+rows()+" rows, found "+m.rows()+".");
            // Only an explicit null selects every column of m; calling with no indices passes an
            // empty array, which inserts nothing.
            if (cols == null){
                cols = new int[m.cols()];
                for (int i = 0; i < cols.length; i++)
                    cols[i] = i;
            }
            // Every index is checked before anything is inserted, so a bad index leaves this
            // matrix unchanged.
            for (int c: cols)
                if ((c < 0) || (c >= m.cols())){
                    String ccs = "";
                    for (int i: cols){
                        if (!ccs.isEmpty())
                            ccs += ", ";
                        ccs += i;
                    }
                    throw new MatrixBoundsException("Invalid insert column(s). Expected 0-" + (m.cols() - 1) + ", actual: " + ccs);
                }
            
            // Selected columns go in side by side in listed order from atCol; atCol 1 with cols
            // {2, 0} puts m's column 2 at 1 and its column 0 at 2. Each insertCol with null data
            // adds a blank column that the inner loop fills.
            for (int j = 0; j < cols.length; j++) {
                 int col = atCol + j;

                 insertCol(col, null);
                 for (int i = 0; i < rows(); i++)
                     a(i, col, m.a(i, cols[j]));
            }
        }
            
        @Override
        public void insertRows(int atRow, Matrix<T> m, int ... rows){
            if (m.cols() != cols())
                throw new MatrixSizeException("Matrix size mismatch. Expected matrix with "+cols()+" rows, found "+m.cols()+".");
            // As in insertCols, null selects every row of m and an empty array inserts nothing.
            if (rows == null){
                rows = new int[m.rows()];
                for (int i = 0; i < rows.length; i++)
                    rows[i] = i;
            }
            for (int r: rows)
                if ((r < 0) || (r >= m.rows())){
                    String rrs = "";
                    for (int i: rows){
                        if (!rrs.isEmpty())
                            rrs += ", ";
                        rrs += i;
                    }
                    throw new MatrixBoundsException("Invalid insert row(s). Expected 0-"+(m.rows() - 1)+", actual: "+rrs);
                }
            
            // Row i of the list lands at atRow + i, and an index listed twice inserts that row
            // twice.
            for (int i = 0; i < rows.length; i++) {
                int row = atRow + i;
                insertRow(row, null);
                for (int j = 0; j < cols(); j++)
                    a(row, j, m.a(rows[i], j));
            }
        }        
    }
    
    /**
     * Forwards every call to the wrapped matrix; results such as copies, views and products come
     * straight from it and are not wrapped again.
     */
    public static class MatrixDelegator<T> implements Matrix<T> {

        /**
         * The wrapped matrix; methods whose parameter is also named m reach it as this.m.
         */
        Matrix<T> m;

        public MatrixDelegator(Matrix<T> m) {
            this.m = m;
        }
        
        @Override
        public Matrix<T> create(int rows, int cols) {
            return m.create(rows, cols);
        }

        @Override
        public Matrix<T> copy(int minRow, int minCol, int rows, int cols) {
            return m.copy(minRow, minCol, rows, cols);
        }

        @Override
        public Matrix<T> view(int minRow, int minCol, int rows, int cols){
            return m.view(minRow, minCol, rows, cols);
        }
        
        @Override
        public int rows() {
            return m.rows();
        }

        @Override
        public int cols() {
            return m.cols();
        }

        @Override
        public Matrix<T> row(int row) {
            return m.row(row);
        }

        @Override
        public Matrix<T> col(int col) {
            return m.col(col);
        }

        @Override
        public int i(int row, int col) {
            return m.i(row, col);
        }

        @Override
        public double a(int row, int col) {
            return m.a(row, col);
        }

        @Override
        public void i(int row, int col, int i) {
            m.i(row, col, i);
        }

        @Override
        public void a(int row, int col, double d) {
            m.a(row, col, d);
        }

        @Override
        public Object o(int row, int col) {
            return m.o(row, col);
        }

        @Override
        public void o(int row, int col, Object o) {
            m.o(row, col, o);
        }

        @Override
        public Matrix<T> transpose() {
            return m.transpose();
        }

        @Override
        public Matrix<T> invert() {
            return m.invert();
        }

        @Override
        public void mult(double value) {
            m.mult(value);
        }

        @Override
        public void add(double value) {
            m.add(value);
        }

        @Override
        public Matrix<T> mult(Matrix<T> m) {
            return this.m.mult(m);
        }

        @Override
        public void mult(Matrix<T> m, Matrix<T> target) {
            this.m.mult(m, target);
        }

        @Override
        public Matrix<T> add(Matrix<T> m) {
            return this.m.add(m);
        }

        @Override
        public Matrix<T> subtract(Matrix<T> m) {
            return this.m.subtract(m);
        }

        @Override
        public double determinant() {
            return m.determinant();
        }

        @Override
        public double minor(int row, int col) {
            return m.minor(row, col);
        }

        @Override
        public double algebraicAddition(int row, int col) {
            return m.algebraicAddition(row, col);
        }

        @Override
        public int rank() {
            return m.rank();
        }

        @Override
        public void swapRows(int row1, int row2) {
            m.swapRows(row1, row2);
        }

        @Override
        public void addRow(int rowSrc, int rowDst) {
            m.addRow(rowSrc, rowDst);
        }

        @Override
        public void multRow(int row, double value) {
            m.multRow(row, value);
        }

        @Override
        public String dumpMatrix() {
            return m.dumpMatrix();
        }

        @Override
        public Matrix<T> toTriangleForm() {
            return m.toTriangleForm();
        }

        @Override
        public Matrix<T> toOrthogonalForm() {
            return m.toOrthogonalForm();
        }
        
        
    }    

    /**
     * The constructor only accepts a DynamicMatrix, so the casts in the insert and delete methods
     * hold as long as m is not replaced.
     */
    public static class DynamicMatrixDelegator<T> extends MatrixDelegator<T> implements DynamicMatrix<T> {

        public DynamicMatrixDelegator(DynamicMatrix<T> m) {
            super(m);
        }

        @Override
        public void insertRow(int row, T data) {
            ((DynamicMatrix) m).insertRow(row, data);
        }

        @Override
        public void insertCol(int col, T data) {
            ((DynamicMatrix) m).insertCol(col, data);
        }

        @Override
        public void deleteRows(int... row) {
            ((DynamicMatrix) m).deleteRows(row);
        }

        @Override
        public void deleteCols(int... col) {
            ((DynamicMatrix) m).deleteCols(col);
        }

        @Override
        public void insertRows(int atRow, Matrix<T> m, int... rows) {
            ((DynamicMatrix) this.m).insertRows(atRow, m, rows);
        }

        @Override
        public void insertCols(int atCol, Matrix<T> m, int... cols) {
            ((DynamicMatrix) this.m).insertCols(atCol, m, cols);
        }
        
        
    }

    /**
     * This implementation server as a base view class for matrices.
     */
    public static class MatrixView<T> extends AbstractMatrix<T> {
        
        /**
         * The wrapped matrix; cells are read and written there at the indices r and c produce.
         */
        Matrix<T> m;

        public MatrixView(Matrix<T> m) {
            this.m = m;
        }
                
        /**
         * New matrices come from the wrapped matrix, so results of algebra on a view take the
         * wrapped storage kind.
         */
        @Override
        public Matrix<T> create(int rows, int cols) {
            return m.create(rows, cols);
        }

        @Override
        public Matrix<T> copy(int minRow, int minCol, int rows, int cols) {
            // Cells are read through this view's mapping. view() is inherited for the same reason.
            Matrix<T> r = create(rows, cols);
            for (int i = 0; i < rows; i++)
                for (int j = 0; j < cols; j++)
                    r.o(i, j, o(i + minRow, j + minCol));
            return r;
        }
        
        @Override
        public int rows() {
            // Size defaults to the wrapped matrix; subclasses that hide rows or columns override
            // rows or cols as well as r or c.
            return m.rows();
        }

        @Override
        public int cols() {
            return m.cols();
        }

        @Override
        public int i(int row, int col) {
            return m.i(r(row), c(col));
        }

        @Override
        public double a(int row, int col) {
            return m.a(r(row), c(col));
        }

        @Override
        public void i(int row, int col, int i) {
            m.i(r(row), c(col), i);
        }

        @Override
        public void a(int row, int col, double d) {
            m.a(r(row), c(col), d);
        }

        @Override
        public Object o(int row, int col) {
            return m.o(r(row), c(col));
        }

        @Override
        public void o(int row, int col, Object o) {
            m.o(r(row), c(col), o);
        }
        
        /**
         * Identity index maps; subclasses override r and c, and every cell accessor above passes
         * its indices through them.
         */
        public int r(int row){
            return row;
        }

        public int c(int col){
            return col;
        }
    }
    
    /**
     * Exposes one row of the wrapped matrix as a 1 x cols() matrix; column indices pass through
     * unchanged.
     */
    public static class MatrixRowView<T> extends MatrixView<T> {
        
        int row;

        public MatrixRowView(Matrix<T> m, int row) {
            super(m);
            this.row = row;
        }

        @Override
        public int rows() {
            return 1;
        }
        
        @Override
        public int r(int row){
            // Only row 0 exists in the view, and it maps to the stored row; the stored row itself
            // is range-checked by AbstractMatrix.row, not here.
            if (row != 0)
                throw new MatrixBoundsException("Invalid row. Expected 0-"+(rows() - 1)+", actual: "+row);
            
            return this.row + row;
        }       
    }

    /**
     * Exposes one column of the wrapped matrix as a rows() x 1 matrix; row indices pass through
     * unchanged.
     */
    public static class MatrixColView<T> extends MatrixView<T> {
        
        int col;

        public MatrixColView(Matrix<T> m, int col) {
            super(m);
            this.col = col;
        }

        @Override
        public int cols() {
            return 1;
        } 

        @Override
        public int c(int col){
            // Only column 0 exists in the view; it maps to the stored column.
            if (col != 0)
                throw new MatrixBoundsException("Invalid row. Expected 0-"+(cols() - 1)+", actual: "+col);
            
            return this.col + col;
        }       
    }
    
    /**
     * Shows the wrapped matrix with rows and columns exchanged: a 2x3 matrix appears as 3x2, and
     * view cell (2,0) is wrapped cell (0,2); writes go through to the wrapped matrix.
     */
    public static class MatrixTransposedView<T> extends MatrixView<T> {
        
        public MatrixTransposedView(Matrix<T> m) {
            super(m);
        }

        @Override
        public int r(int row){
            return super.c(row);
        }
        
        @Override
        public int c(int col){
            return super.r(col);
        }

        @Override
        public void a(int row, int col, double d) {
            // super.a(col, row) maps col through r and row through c, which here return their
            // argument, so the wrapped cell written is (col, row).
            super.a(col, row, d);
        }

        @Override
        public void i(int row, int col, int i) {
            super.i(col, row, i);
        }
        
        @Override
        public double a(int row, int col) {
            return super.a(col, row);
        }

        @Override
        public int i(int row, int col) {
            return super.i(col, row);
        }

        @Override
        public Object o(int row, int col) {
            return super.o(col, row);
        }

        @Override
        public void o(int row, int col, Object o) {
            super.o(col, row, o);
        }

        /**
         * The size is swapped too, so loops over rows() walk the wrapped columns.
         */
        @Override
        public int cols() {
            return super.rows();
        }

        @Override
        public int rows() {
            return super.cols();
        }         
    }

    /**
     * Keeps permutations of row and column indices over the wrapped matrix, so rows and columns
     * can be reordered without moving any data.
     */
    public static class MatrixRemappedView<T> extends MatrixView<T> {
        
        /**
         * Entry k holds the wrapped index shown at view index k; the arrays are sized once from
         * the wrapped matrix, so they no longer match it if it later grows or shrinks.
         */
        int[] rowMap, colMap;

        public MatrixRemappedView(Matrix<T> m) {
            super(m);
            rowMap = new int[m.rows()];
            colMap = new int[m.cols()];
            for (int i = 0; i < rowMap.length; i++)
                rowMap[i] = i;
            for (int j = 0; j < colMap.length; j++)
                colMap[j] = j;            
        }

        @Override
        public int c(int col) {
            return colMap[col];
        }

        @Override
        public int r(int row) {
            return rowMap[row];
        }
        
        /**
         * Swaps two map entries in constant time; swapRows(0, 2) on three rows makes rowMap {2, 1,
         * 0}, so view row 0 reads wrapped row 2. An index out of range raises the array's own
         * ArrayIndexOutOfBoundsException.
         */
        @Override
        public void swapRows(int row1, int row2) {
            int t = rowMap[row1];
            rowMap[row1] = rowMap[row2];
            rowMap[row2] = t;
        }

        /**
         * Same as swapRows, for the column map.
         */
        public void swapCols(int col1, int col2)  {
            int t = colMap[col1];
            colMap[col1] = colMap[col2];
            colMap[col2] = t;
            
        }
    }
    
    /**
     * Shows the wrapped matrix with one row and one column struck out, one smaller each way, so
     * minors and cofactors need no copy.
     */
    public static class MatrixNoRowColView<T> extends MatrixView<T> {
        
        int fromRow, fromCol, size, noRow, noCol;

        public MatrixNoRowColView(Matrix<T> m, int fromRow, int fromCol, int noRow, int noCol) {
            super(m);
            this.fromRow = fromRow;
            this.fromCol = fromCol;
            this.noRow = noRow;
            this.noCol = noCol;
        }
        
        @Override
        public Matrix<T> col(int col)  {
            // The column view maps through this view, so the index is passed unmapped.
            return new MatrixColView(this, col);
        }       

        @Override
        public Matrix<T> row(int row)  {
            // As in col, the row view maps through this view; unlike AbstractMatrix.row, the index
            // is not range-checked here.
            return new MatrixRowView(this, row);
        }       
        
        @Override
        public int cols() {
            return m.cols() - 1;
        }

        @Override
        public int rows() {
            return m.rows() - 1;
        }

        @Override
        public int r(int row) {
            // View rows below noRow keep their index and the rest step over it; with noRow 1, view
            // rows 0, 1, 2 read wrapped rows 0, 2, 3. fromRow shifts everything, and the calls in
            // AbstractMatrix pass 0.
            return fromRow + ( (row < noRow) ? row : (row + 1));
        }

        @Override
        public int c(int col) {
            // Same stepping for columns around noCol, shifted by fromCol.
            return fromCol + ( (col < noCol) ? col : (col + 1));
        }
        
    }
    
    /**
     * Matrix backed by a two-dimensional int array.
     */
    public static class IntMatrix extends AbstractDynamicMatrix<int[]> {

        /**
         * Array of rows; cols() reads the length of row 0, so every row is taken to have that
         * length.
         */
        int[][] m;

        /**
         * Java zero-fills new int arrays, so the matrix starts with every cell 0.
         */
        public IntMatrix(int rows, int cols) {
            m = new int[rows][cols];
        }
        
        /**
         * Keeps the given array itself rather than a copy, so writes through the matrix show up in
         * the caller's array and the other way round.
         */
        public IntMatrix(int[][] m) {
            this.m = m;
        }

        @Override
        public Matrix<int[]> create(int rows, int cols) {
            return new IntMatrix(rows, cols);
        }

        @Override
        public Matrix<int[]> copy(int minRow, int minCol, int rows, int cols) {
            if ((minRow < 0) || (minCol < 0) || (minRow + rows) > rows() || (minCol + cols) > cols())
                throw new MatrixBoundsException("Cannot copy matrix outsize its bounds: expected (0,0 - "+(rows() - 1)+","+(cols() - 1)+"), actual ("+minRow+","+minCol+" - "+(rows - minRow)+", "+(cols - minCol)+")");
                        
            Matrix<int[]> r = create(rows, cols);
            for (int i = 0; i < rows; i++){
                for (int j = 0; j < cols; j++){
                    // Cells are copied through i, so int values move exactly.
                    r.i(i, j, i(i + minRow, j + minCol));
                }
            }
            return r;
        }
                
        @Override
        public int rows() {
            // A null array counts as 0 rows.
            return ( (m != null) ? m.length : 0);
        }

        @Override
        public int cols() {
            // With no rows the column count is 0, so a 0 x n array reports 0 x 0.
            return ( (m != null) && (m.length > 0)) ? m[0].length : 0;
        }

        @Override
        public int i(int row, int col) {
            if ((row < 0) || (row >= rows()) || (col < 0) || (col >= cols()))
                throw new MatrixBoundsException("Invalid row/col. Expected 0-" + (rows() - 1) + "/0-" + (cols() - 1) + ", actual: " + row + "/" + col);
            return m[row][col];
        }

        @Override
        public double a(int row, int col) {
            if ((row < 0) || (row >= rows()) || (col < 0) || (col >= cols()))
                throw new MatrixBoundsException("Invalid row/col. Expected 0-" + (rows() - 1) + "/0-" + (cols() - 1) + ", actual: " + row + "/" + col);
            // The int widens to double exactly.
            return m[row][col];
        }
        
        @Override
        public void i(int row, int col, int i) {
            if ((row < 0) || (row >= rows()) || (col < 0) || (col >= cols()))
                throw new MatrixBoundsException("Invalid row/col. Expected 0-" + (rows() - 1) + "/0-" + (cols() - 1) + ", actual: " + row + "/" + col);
            m[row][col] = i;
        }

        @Override
        public void a(int row, int col, double d) {
            if ((row < 0) || (row >= rows()) || (col < 0) || (col >= cols()))
                throw new MatrixBoundsException("Invalid row/col. Expected 0-" + (rows() - 1) + "/0-" + (cols() - 1) + ", actual: " + row + "/" + col);
            
            // The cast truncates toward zero: 2.7 stores 2 and -2.7 stores -2; NaN stores 0, and
            // values beyond the int range clamp to its limits.
            m[row][col] = (int) d;
        }

        @Override
        public Object o(int row, int col) {
            // Returns a boxed Integer.
            return i(row, col);
        }

        @Override
        public void o(int row, int col, Object o) {
            // Anything that is not a Number, including null, stores 0; a Double is truncated by
            // intValue.
            i(row, col, (o instanceof Number) ? ((Number) o).intValue() : 0);
        }

        @Override
        public void insertRow(int row, int[] data) {
            // The row may go at 0..rows(), where rows() appends; null data gives a zero row, and a
            // given array becomes the row itself without copying.
            if ((data != null) && (data.length != cols()))
                throw new MatrixSizeException("Inserted row size mismatch: expected " + cols() + ", got " + (data.length));
            if (data == null)
                data = new int[cols()];
           
            int[][] m2 = new int[rows()+1][];
            // Rows before the insert point keep their slot and later ones move down one; inserting
            // at 1 into rows {A, B, C} gives {A, data, B, C}.
            for (int i = 0; i < m2.length; i++){
                if (i < row)
                    m2[i] = m[i];
                else
                if (i > row)
                    m2[i] = m[i-1];
                else 
                    m2[i] = data;                 
            }
            m = m2;
        }

        @Override
        public void insertCol(int col, int[] data) {
            if ((data != null) && (data.length != rows()))
                throw new MatrixSizeException("Inserted column size mismatch: expected " + rows() + ", got " + (data.length));
            if (data == null)
                data = new int[rows()];
           
            int cols = cols();
            for (int i = 0; i < rows(); i++){
                // Each row grows by one cell and everything from col on shifts right: row {1, 2,
                // 3} with col 1 and data 9 goes {1, 2, 3, 0}, then {1, 2, 2, 3}, then {1, 9, 2,
                // 3}. System.arraycopy copies overlapping ranges correctly.
                int[] r = Arrays.copyOf(m[i], cols + 1);
                System.arraycopy(r, col, r, col + 1, cols - col);
                r[col] = data[i];
                
                // Each row is replaced by a new array, so an array handed in earlier through
                // insertRow is no longer part of the matrix.
                m[i] = r;
            }
        }

        @Override
        public void deleteRows(int ... row) {
            // check
            for (int r: row)
                if ((r < 0) || (r >= rows())){
                    String rrs = "";
                    for (int i: row){
                        if (!rrs.isEmpty())
                            rrs += ", ";
                        rrs += i;
                    }
                    throw new MatrixBoundsException("Invalid delete row(s). Expected 0-" + (rows() - 1) + ", actual: " + rrs);
                }
            
            // An empty list deletes nothing.
            if (row.length == 0)
                return;
            // resize
            int[][] m2 = new int[rows()-row.length][];
            // Sorting a copy lets the repack walk the rows once while the caller's array keeps its
            // order.
            int[] rr = Arrays.copyOf(row, row.length);
            Arrays.sort(rr);
            // repack
            int rIdx = 0;
            int maxRow = rows();
            
            // rIdx points at the next deleted index in rr; rows before it move up by rIdx, and
            // rows after the last one by rIdx + 1. Deleting {1, 3} from five rows puts rows 0, 2
            // and 4 in slots 0, 1 and 2.
            for (int i = 0; i < maxRow; i++){
                if (i < rr[rIdx]){
                    m2[i-rIdx] = m[i];
                }
                else
                if (i > rr[rIdx]){
                    m2[i-rIdx-1] = m[i];
                }
                else {
                    // At the last deleted index rIdx stays put, so the rows after it take the i >
                    // rr[rIdx] branch.
                    if ((rIdx < rr.length - 1) && (i == rr[rIdx]))
                        rIdx++;
                }
            }
            m = m2;
        }

        @Override
        public void deleteCols(int ... col){
            // check
            for (int c: col)
                if ((c < 0) || (c >= cols())){
                    String ccs = "";
                    for (int i: col){
                        if (!ccs.isEmpty())
                            ccs += ", ";
                        ccs += i;
                    }
                    throw new MatrixBoundsException("Invalid delete column(s). Expected 0-" + (cols() - 1) + ", actual: " + ccs);
                }
            
            // The sorted list gets cols() appended as an end marker, so each gap between deleted
            // indices, and the tail after the last one, is a single copy.
            int[] cc = Arrays.copyOf(col, col.length + 1);
            int maxCol = cols();
            cc[cc.length - 1] = maxCol;
            Arrays.sort(cc);

            for (int i = 0; i < rows(); i++){
                // create resized vector 
                int[] r = Arrays.copyOf(m[i], maxCol);
                // drop each column, repacking the vector
                int off = 0;
                for (int j = 0; j < cc.length - 1; j++){
                    // The block after cc[j] moves left by off + 1; deleting {1, 3} from {a, b, c,
                    // d, e} gives cc = {1, 3, 5}, c moves to 1, e moves to 2, and the trim keeps
                    // {a, c, e}. With no indices the loop does nothing and each row is recopied
                    // unchanged.
                    System.arraycopy(r, cc[j] + 1, r, cc[j] - off, cc[j + 1] - cc[j] - 1);
                    off++;
                }
                // trim row
                m[i] = Arrays.copyOf(r, r.length - cc.length + 1);
            }
        }
    }

    /**
     * Float-backed counterpart of IntMatrix with the same array-of-rows layout and resizing; each
     * write through a rounds the value to float.
     */
    public static class FloatMatrix extends AbstractDynamicMatrix<float[]> {

        float[][] m;

        public FloatMatrix(int rows, int cols) {
            m = new float[rows][cols];
        }
        
        public FloatMatrix(float[][] m) {
            this.m = m;
        }

        @Override
        public Matrix<float[]> create(int rows, int cols) {
            return new FloatMatrix(rows, cols);
        }

        @Override
        public Matrix<float[]> copy(int minRow, int minCol, int rows, int cols) {
            if ((minRow < 0) || (minCol < 0) || (minRow + rows) > rows() || (minCol + cols) > cols())
                throw new MatrixBoundsException("Cannot copy matrix outsize its bounds: expected (0,0 -"+(rows() - 1)+","+(cols() - 1)+"), actual ("+minRow+","+minCol+" - "+(rows - minRow)+", "+(cols - minCol)+")");
                        
            Matrix<float[]> r = create(rows, cols);
            for (int i = 0; i < rows; i++){
                for (int j = 0; j < cols; j++){
                    // Copied through a, which reads the float as a double and writes it back as
                    // the same float.
                    r.a(i, j, a(i + minRow, j + minCol));
                }
            }
            return r;
        }
        
        @Override
        public int rows() {
            return ( (m != null) ? m.length : 0);
        }

        @Override
        public int cols() {
            return ( (m != null) && (m.length > 0)) ? m[0].length : 0;
        }

        @Override
        public int i(int row, int col) {
            if ((row < 0) || (row >= rows()) || (col < 0) || (col >= cols()))
                throw new MatrixBoundsException("Invalid row/col. Expected 0-" + (rows() - 1) + "/0-" + (cols() - 1) + ", actual: " + row + "/" + col);
            // The cast truncates toward zero, so 2.9f reads as 2.
            return (int) m[row][col];
        }

        @Override
        public double a(int row, int col) {
            if ((row < 0) || (row >= rows()) || (col < 0) || (col >= cols()))
                throw new MatrixBoundsException("Invalid row/col. Expected 0-" + (rows() - 1) + "/0-" + (cols() - 1) + ", actual: " + row + "/" + col);
            return m[row][col];
        }
        
        @Override
        public void i(int row, int col, int i) {
            if ((row < 0) || (row >= rows()) || (col < 0) || (col >= cols()))
                throw new MatrixBoundsException("Invalid row/col. Expected 0-" + (rows() - 1) + "/0-" + (cols() - 1) + ", actual: " + row + "/" + col);
            m[row][col] = i;
        }

        @Override
        public void a(int row, int col, double d) {
            if ((row < 0) || (row >= rows()) || (col < 0) || (col >= cols()))
                throw new MatrixBoundsException("Invalid row/col. Expected 0-" + (rows() - 1) + "/0-" + (cols() - 1) + ", actual: " + row + "/" + col);
            // Rounds to the nearest float, so 0.1 reads back as about 0.10000000149.
            m[row][col] = (float) d;
        }

        @Override
        public Object o(int row, int col) {
            if ((row < 0) || (row >= rows()) || (col < 0) || (col >= cols()))
                throw new MatrixBoundsException("Invalid row/col. Expected 0-" + (rows() - 1) + "/0-" + (cols() - 1) + ", actual: " + row + "/" + col);
            // Returns a boxed Float.
            return m[row][col];
        }

        @Override
        public void o(int row, int col, Object o) {
            if ((row < 0) || (row >= rows()) || (col < 0) || (col >= cols()))
                throw new MatrixBoundsException("Invalid row/col. Expected 0-" + (rows() - 1) + "/0-" + (cols() - 1) + ", actual: " + row + "/" + col);
            // Non-Number values, including null, store 0.
            m[row][col] = (o instanceof Number) ? ((Number) o).floatValue() : 0;
            
        }

        @Override
        public void insertRow(int row, float[] data) {
            if ((data != null) && (data.length != cols()))
                throw new MatrixSizeException("Inserted row size mismatch: expected " + cols() + ", got " + (data.length));
            if (data == null)
                data = new float[cols()];
           
            float[][] m2 = new float[rows()+1][];
            // Same shifting as IntMatrix.insertRow; the given array becomes the row itself.
            for (int i = 0; i < m2.length; i++){
                if (i < row)
                    m2[i] = m[i];
                else
                if (i > row)
                    m2[i] = m[i-1];
                else 
                    m2[i] = data;                 
            }
            m = m2;
        }

        @Override
        public void insertCol(int col, float[] data) {
            if ((data != null) && (data.length != rows()))
                throw new MatrixSizeException("Inserted column size mismatch: expected " + rows() + ", got " + (data.length));
            if (data == null)
                data = new float[rows()];
           
            int cols = cols();
            for (int i = 0; i < rows(); i++){
                float[] r = Arrays.copyOf(m[i], cols + 1);
                // Same right shift as IntMatrix.insertCol; col may be 0..cols(), where cols()
                // appends at the end.
                System.arraycopy(r, col, r, col + 1, cols - col);
                r[col] = data[i];
                
                m[i] = r;
            }
        }

        @Override
        public void deleteRows(int ... row) {
            // check
            for (int r: row)
                if ((r < 0) || (r >= rows())){
                    String rrs = "";
                    for (int i: row){
                        if (!rrs.isEmpty())
                            rrs += ", ";
                        rrs += i;
                    }
                    throw new MatrixBoundsException("Invalid delete row(s). Expected 0-" + (rows() - 1) + ", actual: " + rrs);
                }
            
            // An empty list deletes nothing.
            if (row.length == 0)
                return;
            // resize
            float[][] m2 = new float[rows()-row.length][];
            int[] rr = Arrays.copyOf(row, row.length);
            Arrays.sort(rr);
            // repack
            int rIdx = 0;
            int maxRow = rows();
            
            // The same single pass as IntMatrix; deleting {0} from three rows moves rows 1 and 2
            // to slots 0 and 1.
            for (int i = 0; i < maxRow; i++){
                if (i < rr[rIdx]){
                    m2[i-rIdx] = m[i];
                }
                else
                if (i > rr[rIdx]){
                    m2[i-rIdx-1] = m[i];
                }
                else {
                    if ((rIdx < rr.length - 1) && (i == rr[rIdx]))
                        rIdx++;
                }
            }
            m = m2;
        }

        @Override
        public void deleteCols(int ... col) {
            // check
            for (int c: col)
                if ((c < 0) || (c >= cols())){
                    String ccs = "";
                    for (int i: col){
                        if (!ccs.isEmpty())
                            ccs += ", ";
                        ccs += i;
                    }
                    throw new MatrixBoundsException("Invalid delete column(s). Expected 0-" + (cols() - 1) + ", actual: " + ccs);
                }
            
            int[] cc = Arrays.copyOf(col, col.length + 1);
            int maxCol = cols();
            cc[cc.length - 1] = maxCol;
            // The end marker makes the last gap copy the tail; deleting {4} from five columns
            // copies nothing and only trims the last cell.
            Arrays.sort(cc);

            for (int i = 0; i < rows(); i++){
                float[] r = Arrays.copyOf(m[i], maxCol);
                // drop each column, repacking the vector
                int off = 0;
                for (int j = 0; j < cc.length - 1; j++){
                    System.arraycopy(r, cc[j] + 1, r, cc[j] - off, cc[j + 1] - cc[j] - 1);
                    off++;
                }
                m[i] = Arrays.copyOf(r, r.length - cc.length + 1);
            }
        }
        
    }
    
    /**
     * Double-backed counterpart of IntMatrix; values are stored as given, so copy, transpose and
     * the algebra keep full double precision, and rank uses it as its working copy.
     */
    public static class DoubleMatrix extends AbstractDynamicMatrix<double[]> {

        double[][] m;

        public DoubleMatrix(int rows, int cols) {
            m = new double[rows][cols];
        }
        
        public DoubleMatrix(double[][] m) {
            this.m = m;
        }

        @Override
        public Matrix<double[]> create(int rows, int cols) {
            return new DoubleMatrix(rows, cols);
        }

        @Override
        public Matrix<double[]> copy(int minRow, int minCol, int rows, int cols) {
            if ((minRow < 0) || (minCol < 0) || (minRow + rows) > rows() || (minCol + cols) > cols())
                throw new MatrixBoundsException("Cannot copy matrix outsize its bounds: expected (0,0 -"+(rows() - 1)+","+(cols() - 1)+"), actual ("+minRow+","+minCol+" - "+(rows - minRow)+", "+(cols - minCol)+")");
                        
            Matrix<double[]> r = create(rows, cols);
            for (int i = 0; i < rows; i++)
                for (int j = 0; j < cols; j++)
                    r.a(i, j, a(i + minRow, j + minCol));
            
            return r;
        }
        
        @Override
        public int rows() {
            return ( (m != null) ? m.length : 0);
        }

        @Override
        public int cols() {
            return ( (m != null) && (m.length > 0)) ? m[0].length : 0;
        }

        @Override
        public int i(int row, int col) {
            if ((row < 0) || (row >= rows()) || (col < 0) || (col >= cols()))
                throw new MatrixBoundsException("Invalid row/col. Expected 0-" + (rows() - 1) + "/0-" + (cols() - 1) + ", actual: " + row + "/" + col);
            // The cast truncates toward zero, so -1.5 reads as -1.
            return (int) m[row][col];
        }

        @Override
        public double a(int row, int col) {
            if ((row < 0) || (row >= rows()) || (col < 0) || (col >= cols()))
                throw new MatrixBoundsException("Invalid row/col. Expected 0-" + (rows() - 1) + "/0-" + (cols() - 1) + ", actual: " + row + "/" + col);
            return m[row][col];
        }
        
        @Override
        public void i(int row, int col, int i) {
            if ((row < 0) || (row >= rows()) || (col < 0) || (col >= cols()))
                throw new MatrixBoundsException("Invalid row/col. Expected 0-" + (rows() - 1) + "/0-" + (cols() - 1) + ", actual: " + row + "/" + col);
            m[row][col] = i;
        }

        @Override
        public Object o(int row, int col) {
            if ((row < 0) || (row >= rows()) || (col < 0) || (col >= cols()))
                throw new MatrixBoundsException("Invalid row/col. Expected 0-" + (rows() - 1) + "/0-" + (cols() - 1) + ", actual: " + row + "/" + col);
            
            // Returns a boxed Double.
            return m[row][col];
        }

        @Override
        public void o(int row, int col, Object o) {
            if ((row < 0) || (row >= rows()) || (col < 0) || (col >= cols()))
                throw new MatrixBoundsException("Invalid row/col. Expected 0-" + (rows() - 1) + "/0-" + (cols() - 1) + ", actual: " + row + "/" + col);
            
            // A Number stores its doubleValue, so an Integer 3 becomes 3.0; anything else stores
            // 0.
            m[row][col] = (o instanceof Number) ? ((Number) o).doubleValue() : 0;
        }

        @Override
        public void a(int row, int col, double d) {
            if ((row < 0) || (row >= rows()) || (col < 0) || (col >= cols()))
                throw new MatrixBoundsException("Invalid row/col. Expected 0-" + (rows() - 1) + "/0-" + (cols() - 1) + ", actual: " + row + "/" + col);
            
            m[row][col] = d;
        }

        @Override
        public void insertRow(int row, double[] data) {
            if ((data != null) && (data.length != cols()))
                throw new MatrixSizeException("Inserted row size mismatch: expected " + cols() + ", got " + (data.length));
            if (data == null)
                data = new double[cols()];
           
            double[][] m2 = new double[rows()+1][];
            for (int i = 0; i < m2.length; i++){
                // Inserting at rows() appends: {A, B} at 2 gives {A, B, data}.
                if (i < row)
                    m2[i] = m[i];
                else
                if (i > row)
                    m2[i] = m[i-1];
                else 
                    m2[i] = data;                 
            }
            m = m2;
        }

        @Override
        public void insertCol(int col, double[] data) {
            if ((data != null) && (data.length != rows()))
                throw new MatrixSizeException("Inserted column size mismatch: expected " + rows() + ", got " + (data.length));
            if (data == null)
                data = new double[rows()];
           
            int cols = cols();
            for (int i = 0; i < rows(); i++){
                double[] r = Arrays.copyOf(m[i], cols + 1);
                // Inserting at column 0 shifts the whole row: {1, 2} with data 9 goes {1, 2, 0},
                // then {1, 1, 2}, then {9, 1, 2}.
                System.arraycopy(r, col, r, col + 1, cols - col);
                r[col] = data[i];
                
                m[i] = r;
            }
        }

        @Override
        public void deleteRows(int ... row) {
            // check
            for (int r: row)
                if ((r < 0) || (r >= rows())){
                    String rrs = "";
                    for (int i: row){
                        if (!rrs.isEmpty())
                            rrs += ", ";
                        rrs += i;
                    }
                    throw new MatrixBoundsException("Invalid delete row(s). Expected 0-" + (rows() - 1) + ", actual: " + rrs);
                }
            
            // An empty list deletes nothing.
            if (row.length == 0)
                return;
            // resize
            double[][] m2 = new double[rows()-row.length][];
            int[] rr = Arrays.copyOf(row, row.length);
            Arrays.sort(rr);
            // repack
            int rIdx = 0;
            int maxRow = rows();
            
            // Deleting {2, 0} sorts to {0, 2}; from rows {A, B, C, D} it keeps B and D in slots 0
            // and 1.
            for (int i = 0; i < maxRow; i++){
                if (i < rr[rIdx]){
                    m2[i-rIdx] = m[i];
                }
                else
                if (i > rr[rIdx]){
                    m2[i-rIdx-1] = m[i];
                }
                else {
                    if ((rIdx < rr.length - 1) && (i == rr[rIdx]))
                        rIdx++;
                }
            }
            m = m2;
        }

        @Override
        public void deleteCols(int ... col) {
            // check
            for (int c: col)
                if ((c < 0) || (c >= cols())){
                    String ccs = "";
                    for (int i: col){
                        if (!ccs.isEmpty())
                            ccs += ", ";
                        ccs += i;
                    }
                    throw new MatrixBoundsException("Invalid delete column(s). Expected 0-" + (cols() - 1) + ", actual: " + ccs);
                }
            
            int[] cc = Arrays.copyOf(col, col.length + 1);
            int maxCol = cols();
            cc[cc.length - 1] = maxCol;
            Arrays.sort(cc);

            for (int i = 0; i < rows(); i++){
                double[] r = Arrays.copyOf(m[i], maxCol);
                // drop each column, repacking the vector
                int off = 0;
                for (int j = 0; j < cc.length - 1; j++){
                    // Deleting {0} from {x, y, z} gives cc = {0, 3}; y and z move left by one, and
                    // the trim keeps {y, z}.
                    System.arraycopy(r, cc[j] + 1, r, cc[j] - off, cc[j + 1] - cc[j] - 1);
                    off++;
                }
                m[i] = Arrays.copyOf(r, r.length - cc.length + 1);
            }
        }        
    }
        
    /**
     * Keeps only non-zero cells in a hash map keyed by coordinates; unset cells read as 0, or null
     * from o. The size lives in the rows and cols fields because the keys alone cannot tell it,
     * and the cell accessors do no bounds checks, so reading outside the size returns 0.
     */
    public static abstract class SparseMatrix<T> extends AbstractDynamicMatrix<T> {
        
        int rows, cols;
            
        /**
         * Maps a coordinate to a boxed value: an Integer from i, a Double from a, or any object
         * from o.
         */
        Map<RC, Object> cells = new HashMap<RC, Object>();

        public SparseMatrix(int rows, int cols){
            this.rows = rows;
            this.cols = cols;
        }        

        @Override
        public Matrix<T> copy(int minRow, int minCol, int rows, int cols) {
            Matrix<T> m = create(rows, cols);
            int maxRow = minRow + rows;
            int maxCol = minCol + cols;
            // Only stored cells are visited, so the cost follows the number of non-zero cells
            // rather than the block size; cells outside the block are skipped, and the rest shift
            // by the block origin.
            for (RC rc: cells.keySet()){                
                if ((rc.r >= minRow) && (rc.r < maxRow) &&
                    (rc.c >= minCol) && (rc.c < maxCol))
                    m.a(rc.r - minRow, rc.c - minCol, a(rc.r, rc.c));
            }
            return m;
        }
        
        @Override
        public int rows() {
            return rows;
        }

        @Override
        public int cols() {
            return cols;
        }

        @Override
        public int i(int row, int col) {
            Object o = cells.get(new RC(row, col));
            // A missing key, or a stored object that is not a Number, reads as 0.
            return (o instanceof Number) ? ((Number) o).intValue() : 0;
        }

        @Override
        public double a(int row, int col) {
            Object o = cells.get(new RC(row, col));
            return (o instanceof Number) ? ((Number) o).doubleValue() : 0;
        }
        
        @Override
        public void i(int row, int col, int i) {
            RC rc = new RC(row, col);
            // Writing zero removes the key instead of storing it, so zeros written through i and a
            // never take space in the map.
            if (i == 0){
                cells.remove(rc);
                return;
            }
            cells.put(rc, i);
        }

        @Override
        public void a(int row, int col, double d) {
            RC rc = new RC(row, col);
            if (d == 0){
                cells.remove(rc);
                return;
            }
            cells.put(rc, d);
        }

        @Override
        public Object o(int row, int col) {
            return cells.get(new RC(row, col));
        }

        @Override
        public void o(int row, int col, Object o) {
            RC rc = new RC(row, col);
            // null removes the cell; any other value is stored as given, so o can place
            // non-numbers, which i and a then read as 0.
            if (o == null){
                cells.remove(rc);
                return;
            }
            cells.put(rc, o);
        }

        @Override
        public void insertRow(int row, T data) {
            rows++;
            // keys change their hash when shifted, so the map is rebuilt
            Map<RC, Object> shifted = new HashMap<RC, Object>();
            for (Map.Entry<RC, Object> e: cells.entrySet()){
                RC rc = e.getKey();
                // Cells at or below the insert point move down one; a cell at (2,0) becomes (3,0)
                // after insertRow(1, ...).
                if (rc.r >= row)
                    rc.r++;
                shifted.put(rc, e.getValue());
            }
            cells = shifted;
            // The new row's values come from the payload through a(data, j); null or zero entries
            // are not stored and leave those cells blank.
            for (int j = 0; j < cols; j++){
                Double d = a(data, j);
                if (d != null && d != 0)
                    cells.put(new RC(row, j), d);
            }            
        }

        @Override
        public void insertCol(int col, T data) {
            cols++;
            // keys change their hash when shifted, so the map is rebuilt
            Map<RC, Object> shifted = new HashMap<RC, Object>();
            for (Map.Entry<RC, Object> e: cells.entrySet()){
                RC rc = e.getKey();
                // Cells at or right of col move one column right.
                if (rc.c >= col)
                    rc.c++;
                shifted.put(rc, e.getValue());
            }
            cells = shifted;
            for (int i = 0; i < rows; i++){
                Double d = a(data, i);
                if (d != null && d != 0)
                    cells.put(new RC(i, col), d);
            }            
        }

        @Override
        public void deleteRows(int ... row) {
            if (row == null || row.length == 0)
                return;
            // Cells of deleted rows are dropped, and later rows move up by the number of deleted
            // rows above them. Shifted keys change their hash, so the map is rebuilt.
            Map<RC, Object> shifted = new HashMap<RC, Object>();
            loop:
            for (Map.Entry<RC, Object> e: cells.entrySet()){
                RC rc = e.getKey();
                // d counts deleted rows above this cell; deleting {1, 3} leaves row 0 alone, drops
                // rows 1 and 3, and moves a cell at row 4 to row 2.
                int d = 0;
                for (int r: row){
                    if (rc.r == r)
                        continue loop;
                    if (r < rc.r)
                        d++;
                }
                rc.r -= d;
                shifted.put(rc, e.getValue());
            }
            cells = shifted;
            rows -= row.length;
        }

        @Override
        public void deleteCols(int ... col) {
            if (col == null || col.length == 0)
                return;
            Map<RC, Object> shifted = new HashMap<RC, Object>();
            loop:
            for (Map.Entry<RC, Object> e: cells.entrySet()){
                RC rc = e.getKey();
                int d = 0;
                // Deleting {0} drops every cell in column 0 and moves a cell at column 2 to column
                // 1.
                for (int c: col){
                    if (rc.c == c)
                        continue loop;
                    if (c < rc.c)
                        d++;
                }
                rc.c -= d;
                shifted.put(rc, e.getValue());
            }
            cells = shifted;
            cols -= col.length;
        }
        
        /**
         * Returns the map's live key set, so it reflects later writes, and removing a key from it
         * clears that cell; insert and delete calls replace the map, after which a set taken
         * earlier no longer follows the matrix.
         */
        public Collection<RC> cells(){
            return cells.keySet();
        }
        
        /**
         * Reads entry index of the payload for a new row or column, where null or 0 means no cell;
         * insertRows and insertCols call insertRow and insertCol with null data, so null reaches
         * this method on that path.
         */
        public abstract Double a(T data, int index);
        
        
        /**
         * Coordinate key; as an inner class each key also holds a reference to its SparseMatrix.
         * Here its fields change only while a map is being rebuilt, since a key changed in place
         * could no longer be found in the map that holds it.
         */
        public class RC {
            int r, c;

            public RC(int r, int c) {
                this.r = r;
                this.c = c;
            }

            @Override
            public int hashCode() {
                int hash = 3;
                // The hash is 71 * (71 * 3 + r) + c, so (1, 2) gives 15196.
                hash = 71 * hash + this.r;
                hash = 71 * hash + this.c;
                return hash;
            }

            @Override
            public boolean equals(Object obj) {
                if (obj == null) {
                    return false;
                }
                // Equal coordinates are enough for equality; the enclosing matrix is not compared.
                if (getClass() != obj.getClass()) {
                    return false;
                }
                final RC other = (RC) obj;
                if (this.r != other.r) {
                    return false;
                }
                if (this.c != other.c) {
                    return false;
                }
                return true;
            }
            
        }

    }    
    
    /**
     * Matrix over a MatrixGrid: the size and every cell call go to the grid, and AbstractMatrix
     * supplies the algebra; AbstractMatrix.view reads mg to reuse its mapper.
     */
    public static class MatrixForGrid<T> extends AbstractMatrix<T> {

        MatrixGrid<T> mg;

        public MatrixForGrid(MatrixGrid.MatrixGridMapper mapper, boolean transposed) {           
            // The mapper is wrapped in a BaseMatrixGrid carrying the transposed flag, the form
            // AbstractMatrix.view checks for.
            mg = new MatrixGrid.BaseMatrixGrid<T>(mapper, transposed);
        }
     
        @Override
        public Matrix<T> create(int rows, int cols) {
            // create and copy have BaseMatrixGrid build a new mapper from this grid, and the
            // resulting matrices are flagged non-transposed.
            return new MatrixForGrid<T>(MatrixGrid.BaseMatrixGrid.create(mg, rows, cols), false);
        }

        @Override
        public Matrix<T> copy(int minRow, int minCol, int rows, int cols) {            
            return new MatrixForGrid<T>(MatrixGrid.BaseMatrixGrid.copy(mg, minRow, minCol, rows, cols), false);
        }
        
        @Override
        public int rows() {
            return mg.rows();
        }

        @Override
        public int cols() {
            return mg.cols();
        }

        @Override
        public int i(int row, int col) {
            return mg.i(row, col);
        }

        @Override
        public double a(int row, int col) {
            return mg.a(row, col);
        }
        
        @Override
        public void i(int row, int col, int i) {
            mg.i(row, col, i);
        }

        @Override
        public void a(int row, int col, double d) {
            mg.a(row, col, d);
        }

        @Override
        public Object o(int row, int col) {
            return mg.o(row, col);
        }

        @Override
        public void o(int row, int col, Object o) {
            mg.o(row, col, o);
        }             
    }
    
    /**
     * A matrix whose size can change in place by inserting and deleting rows and columns; the T
     * payload of insertRow and insertCol carries the new row's or column's data, an int[] for
     * IntMatrix.
     */
    public static interface DynamicMatrix<T> extends Matrix<T> {
        
        public void insertRows(int atRow, Matrix<T> m, int ... rows);
            
        public void insertCols(int atCol, Matrix<T> m, int ... cols);

        /**
         * null data inserts a blank row; the dense classes otherwise require data of length
         * cols().
         */
        public void insertRow(int row, T data);
        
        public void insertCol(int col, T data);                      
                
        /**
         * Indices refer to positions before the deletion, in any order.
         */
        public void deleteRows(int ... row);
        
        public void deleteCols(int ... col);                      
    }
}
