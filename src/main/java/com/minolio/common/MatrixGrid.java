/*
 * Presents numeric data kept in many storage shapes as a single row/column grid, with int, double
 * and Object access to each cell. BaseMatrixGrid checks every call against its logical size, swaps
 * row and column while transposed, and passes the call on to a MatrixGridMapper that owns the
 * storage and converts values to its element type. Mappers exist for several kinds of storage: 2D
 * primitive, Number and Object arrays; 1D arrays read with an offset and a pitch; one object read
 * through an O2N converter; and another MatrixGrid. MatrixGridMapperView shifts indices into a
 * window of any of them. createMapper picks a mapper from the runtime type of the data, and create
 * and copy build fresh storage whose element type follows an existing grid's first cell.
 */
package com.minolio.common;

import java.math.BigDecimal;
import java.math.BigInteger;

public interface MatrixGrid<T> {
    /**
     * rows() and cols() give the logical size that callers index against; in BaseMatrixGrid they
     * swap when the grid is transposed.
     */
    int rows();
    int cols();
    /**
     * i, a and o read one cell as an int, a double or an Object; in BaseMatrixGrid each one first
     * checks row against 0..rows()-1 and col against 0..cols()-1.
     */
    int i(int row, int col);
    double a(int row, int col);
    Object o(int row, int col);
    /**
     * The three-argument forms write one cell, and the mapper behind the grid converts the value
     * to its storage type, so an int-backed grid stores a double 2.9 as 2.
     */
    void i(int row, int col, int value);
    void a(int row, int col, double value);
    void o(int row, int col, Object value);

    // dump all cells as tab-separated text
    String dumpMatrix();


    //==== Implementation

    interface MatrixGridMapper {
        /**
         * The array holds the mapper's own, untransposed size. The 1D mappers and views return
         * their single size array each time, and the other mappers build a new array on each call.
         */
        int [] tsize(); // row/col
        /**
         * Indices here are the mapper's physical coordinates. The mappers do no bounds checks of
         * their own, so callers such as BaseMatrixGrid must check first.
         */
        int ti(int row, int col);
        double td(int row, int col);
        Object to(int row, int col);
        /**
         * Writes convert the value to the storage's element type, for example by truncating a
         * double for int storage or by boxing it for Number storage.
         */
        void ti(int row, int col, int value);
        void td(int row, int col, double value);
        void to(int row, int col, Object value);

        /**
         * Each mapper here implements this by wrapping itself in a MatrixGridMapperView, so the
         * window shares the mapper's cells rather than copying them.
         */
        MatrixGridMapper view(int minRow, int minCol, int rows, int cols);
    }

    /**
     * It holds no cells itself. It turns logical indices into mapper indices and leaves storage
     * and type conversion to the mapper.
     */
    static class BaseMatrixGrid<T> implements MatrixGrid<T>  {
        /**
         * The mapper is kept by reference. For array-backed mappers, writes through this grid
         * change the caller's arrays, and other holders of the mapper see them.
         */
        MatrixGridMapper mapper;
        /**
         * When true, logical (row, col) maps to mapper (col, row), and rows() and cols() report
         * the mapper's sizes swapped.
         */
        boolean transposed;

        /**
         * trans sets the starting orientation. A null mapper fails with NullPointerException on
         * the first size or cell call, not here.
         */
        public BaseMatrixGrid(MatrixGridMapper mapper, boolean trans) {
            this.mapper = mapper;
            this.transposed = trans;
        }

        public boolean transposed() {
            return transposed;
        }

        /**
         * Flipping the flag moves no data. It only changes how later calls index the mapper and
         * what rows() and cols() report.
         */
        public void transposed(boolean trans) {
            this.transposed = trans;
        }

        @Override
        public int rows() {
            // A mapper of size {2, 3} gives 2 rows and 3 columns normally, and 3 rows and 2
            // columns when transposed.
            return transposed? mapper.tsize()[1] : mapper.tsize()[0];
        }

        @Override
        public int cols() {
            return transposed? mapper.tsize()[0] : mapper.tsize()[1];
        }

        @Override
        public int i(int row, int col) {
            // The check uses the logical size before any swap, so the swapped indices passed on
            // are inside the mapper. For example, on a transposed grid over a 2x3 mapper, i(2, 1)
            // passes (2 < 3, 1 < 2) and reads mapper cell (1, 2).
            if (row < 0 || row >= rows() || col < 0 || col >= cols()) {
                // The message gives the valid ranges as 0 to size minus one, with rows before
                // columns, followed by the indices that were asked for.
                throw new Matrix.MatrixBoundsException("Invalid row/col. Expected 0-" + (rows()-1) + "/0-" + (cols()-1) + ", actual: "+row+"/"+col);
            }else {
                return transposed? mapper.ti(col, row) : mapper.ti(row, col);
            }
        }

        @Override
        public double a(int row, int col) {
            // This uses the same check and swap as i. The double comes from the mapper's td: exact
            // for int storage, and the value's doubleValue for BigDecimal storage.
            if (row < 0 || row >= rows() || col < 0 || col >= cols()) {
                throw new Matrix.MatrixBoundsException("Invalid row/col. Expected 0-" + (rows()-1) + "/0-" + (cols()-1) + ", actual: "+row+"/"+col);
            }else {
                return transposed? mapper.td(col, row) : mapper.td(row, col);
            }
        }

        @Override
        public Object o(int row, int col) {
            // Returns the stored object, boxed for primitive storage (for example an Integer for
            // int[][]), or the raw cell for Object storage.
            if (row < 0 || row >= rows() || col < 0 || col >= cols()) {
                throw new Matrix.MatrixBoundsException("Invalid row/col. Expected 0-" + (rows()-1) + "/0-" + (cols()-1) + ", actual: "+row+"/"+col);
            }else {
                return transposed? mapper.to(col, row) : mapper.to(row, col);
            }
        }

        @Override
        public void i(int row, int col, int value) {
            if (row < 0 || row >= rows() || col < 0 || col >= cols()) {
                throw new Matrix.MatrixBoundsException("Invalid row/col. Expected 0-" + (rows()-1) + "/0-" + (cols()-1) + ", actual: "+row+"/"+col);
            }else {
                // Writes swap the indices the same way reads do. A value written at logical (r, c)
                // is then read back at (r, c) whether or not the grid is transposed.
                if (transposed) {
                    mapper.ti(col, row, value);
                } else {
                    mapper.ti(row, col, value);
                }
            }
        }

        @Override
        public void a(int row, int col, double value) {
            if (row < 0 || row >= rows() || col < 0 || col >= cols()) {
                throw new Matrix.MatrixBoundsException("Invalid row/col. Expected 0-" + (rows()-1) + "/0-" + (cols()-1) + ", actual: "+row+"/"+col);
            }else {
                if (transposed) {
                    mapper.td(col, row, value);
                } else {
                    mapper.td(row, col, value);
                }
            }
        }

        @Override
        public void o(int row, int col, Object value) {
            if (row < 0 || row >= rows() || col < 0 || col >= cols()) {
                throw new Matrix.MatrixBoundsException("Invalid row/col. Expected 0-" + (rows()-1) + "/0-" + (cols()-1) + ", actual: "+row+"/"+col);
            }else {
                if (transposed) {
                    mapper.to(col, row, value);
                } else {
                    mapper.to(row, col, value);
                }
            }
        }

        @Override
        public String dumpMatrix() {
            // The loops call rows() and cols() on every step, which asks the mapper's tsize each
            // time.
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < rows(); i++) {
                // A separator goes before every row and cell except the first, so a 2x2 grid
                // holding 1, 2, 3, 4 prints as "1\t2\n3\t4".
                if (i != 0) {
                    sb.append("\n");
                }
                for (int j = 0; j < cols(); j++) {
                    if(j>0){
                        sb.append("\t");
                    }
                    // Each cell goes through o, so it is bounds-checked and transposed like any
                    // other read. A null cell prints as "null", and a grid over a single wrapped
                    // object prints that object in every cell.
                    sb.append(o(i, j));
                }
            }

            return sb.toString();
        }

        /**
         * Same as the converter overload with no converter. Object arrays and types that are not
         * recognised therefore give null here.
         */
        public static MatrixGridMapper createMapper(Object obj, int ... targs) {
            return createMapper(obj, null, targs);
        }

        /**
         * The target is chosen by the runtime type of obj, tested in a fixed order: 2D arrays
         * first, then 1D arrays when targs are given, then a whole-object fallback that needs a
         * converter.
         */
        public static MatrixGridMapper createMapper(Object obj, O2N converter, int ... targs) {
            // 2D arrays need no targs, and any targs given with them are ignored.
            if (obj instanceof int[][]) {
                return createMapper((int[][]) obj);
            }

            if (obj instanceof long[][]) {
                return createMapper((long[][]) obj);
            }

            if (obj instanceof float[][]) {
                return createMapper((float[][]) obj);
            }

            if (obj instanceof double[][]) {
                return createMapper((double[][]) obj);
            }

            // BigDecimal[][] and BigInteger[][] are tested before Number[][] because array
            // covariance makes them Number[][] as well. createMapper(Number[][]) routes them to
            // the same mappers in either case.
            if(obj instanceof BigDecimal[][]){
                return createMapper((BigDecimal[][]) obj);
            }

            if(obj instanceof BigInteger[][]){
                return createMapper((BigInteger[][]) obj);
            }

            if(obj instanceof Number[][]){
                return createMapper((Number[][]) obj);
            }

            // Any other reference 2D array, such as String[][], is accepted only together with a
            // converter, which turns its cells into numbers. Without a converter it goes on to the
            // checks below.
            if (obj instanceof Object[][] && converter != null) {
                return new ObjectMatrixGridMapper((Object[][]) obj, converter);
            }

            // For 1D arrays, targs holds offset, pitch and cols, and optionally rows as a fourth
            // value. For example, createMapper(new double[6], 0, 3, 3) gives a 2x3 grid over the
            // array in row-major order.
            if (targs != null && targs.length >= 3) {
                int offset = targs[0];
                int pitch = targs[1];
                int cols = targs[2];
                // -1 is the value the 1D mapper constructors read as "derive the row count from
                // the array length".
                int rows = targs.length > 3 ? targs[3] : -1;


                // 1D arrays are recognised only inside this block. With fewer than three targs, a
                // double[] is not matched here and reaches the fallback, which gives null when
                // there is no converter.
                if (obj instanceof int[]) {
                    return createMapper((int[]) obj, offset, pitch, cols, rows);
                }

                if (obj instanceof long[]) {
                    return createMapper((long[]) obj, offset, pitch, cols, rows);
                }

                if (obj instanceof float[]) {
                    return createMapper((float[]) obj, offset, pitch, cols, rows);
                }

                if (obj instanceof double[]) {
                    return createMapper((double[]) obj, offset, pitch, cols, rows);
                }

                if(obj instanceof BigDecimal[]){
                    return createMapper((BigDecimal[]) obj, offset, pitch, cols, rows);
                }

                if(obj instanceof BigInteger[]){
                    return createMapper((BigInteger[]) obj, offset, pitch, cols, rows);
                }

                if(obj instanceof Number[]){
                    return createMapper((Number[]) obj, offset, pitch, cols, rows);
                }

                // A 1D array of other objects needs the converter for numeric access, just as in
                // the 2D case.
                if (obj instanceof Object[] && converter != null) {
                    return new ObjectMatrixGridMapper2((Object[]) obj, offset, pitch, cols, rows, converter);
                }
            }

//            fallback
            if (obj != null && converter != null) {
                // Anything else that reaches this point is wrapped whole, including a 1D array
                // passed without targs. The converter then supplies the size through oRows and
                // oCols and the cell values through o2n.
                return new ObjectMatrixGridMapper0(obj, converter);  // treat as is
            }

            // null means that no mapper fits: obj is null, or its type needs a converter that was
            // not given.
            return null;
        }

        /**
         * The storage type is chosen from the class of cell (0,0) only. The grid must be
         * non-empty, and other cells of a different type are converted or zeroed when stored.
         * Object arrays are filled with zeros, and a converter of the grid's mapper is kept.
         */
        public static MatrixGridMapper create(MatrixGrid grid, int rows, int cols) {
            // A null first cell matches none of the number checks below and gives an Object[][].
            Object x = grid.o(0, 0);
            Object val;
            // zero is a boxed Integer, used to fill Number and Object arrays. The Big types get
            // their own ZERO, because storing an Integer into a BigDecimal[] or BigInteger[] array
            // throws ArrayStoreException.
            Object zero = 0;

            if (x instanceof Integer) {
                val = new int[rows][cols];
            } else if (x instanceof Long) {
                val = new long[rows][cols];
            } else if (x instanceof Float) {
                val = new float[rows][cols];
            } else if (x instanceof Double) {
                val = new double[rows][cols];
            } else if (x instanceof BigDecimal) {
                val = new BigDecimal[rows][cols];
                zero = BigDecimal.ZERO;
            } else if (x instanceof BigInteger) {
                val = new BigInteger[rows][cols];
                zero = BigInteger.ZERO;
            } else if (x instanceof Number) {
                // Any other Number subclass, such as Short, gets a plain Number[][]. Values
                // written into it later as ints or doubles are kept as boxed Integer or Double.
                val = new Number[rows][cols];
            } else {
                val = new Object[rows][cols];
            }
            // Primitive arrays already start at zero, so only reference arrays need filling.
            // Without the fill, a numeric read of a fresh cell in a NumberMatrixGridMapper would
            // dereference null.
            if (val instanceof Object[][])
                for (Object[] row : (Object[][]) val)
                    java.util.Arrays.fill(row, zero);

            // Only a BaseMatrixGrid exposes its mapper, so any other grid contributes no
            // converter.
            MatrixGridMapper m = (grid instanceof BaseMatrixGrid) ? ((BaseMatrixGrid) grid).mapper : null;
            // Views are unwrapped so that a grid over a window still finds the converter of the
            // mapper underneath it.
            while (m instanceof MatrixGridMapperView)
                m = ((MatrixGridMapperView) m).grid;
            O2N converter = (m instanceof ObjectMatrixGridMapper) ? ((ObjectMatrixGridMapper) m).converter :
                    (m instanceof ObjectMatrixGridMapper2) ? ((ObjectMatrixGridMapper2) m).converter :
                    (m instanceof ObjectMatrixGridMapper0) ? ((ObjectMatrixGridMapper0) m).converter : null;
            // No targs are passed, so only the 2D branches and the Object[][]-with-converter
            // branch can match. An Object[][] with no converter found therefore yields null.
            return createMapper(val, converter);
        }

        /**
         * Builds rows x cols storage with create, then fills it from the window that starts at
         * (minRow, minCol), reading through grid.o, so a transposed grid is copied in its logical
         * orientation. For example, copy(g, 1, 2, 2, 3) fills result cells (0, 0) to (1, 2) from
         * g's (1, 2) to (2, 4). The storage type follows g's cell (0, 0), not the first cell of
         * the window.
         */
        public static MatrixGridMapper copy(MatrixGrid grid, int minRow, int minCol, int rows, int cols) {
            MatrixGridMapper result = create(grid, rows, cols);

            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < cols; j++) {
                    // result.to converts each value to the new storage type, so a Double 2.7
                    // becomes 2 in a copy backed by int[][]. When g is a BaseMatrixGrid, each read
                    // is bounds-checked by g.
                    result.to(i, j, grid.o(i + minRow, j + minCol));
                }
            }

            return result;
        }

        /**
         * The typed 2D factories wrap the caller's array without copying it, so writes through the
         * mapper change that array.
         */
        public static MatrixGridMapper createMapper(int[][] data) {
            return new IntMatrixGridMapper(data);
        }

        public static MatrixGridMapper createMapper(long[][] data) {
            return new LongMatrixGridMapper(data);
        }

        public static MatrixGridMapper createMapper(float[][] data) {
            return new FloatMatrixGridMapper(data);
        }

        public static MatrixGridMapper createMapper(double[][] data) {
            return new DoubleMatrixGridMapper(data);
        }

        /**
         * The runtime array type is checked because a BigDecimal[][] or BigInteger[][] can arrive
         * typed as Number[][]. The Big mappers write values of their own type, which those arrays
         * require.
         */
        public static MatrixGridMapper createMapper(Number[][] data) {
            if(data instanceof  BigDecimal[][]){
                return new BigDecimalMatrixGridMapper((BigDecimal[][]) data);
            }else if(data instanceof BigInteger[][]){
                return new BigIntegerMatrixGridMapper((BigInteger[][]) data);
            }else {
                return new NumberMatrixGridMapper(data);
            }
        }

        /**
         * The 1D factories take cols before rows, the reverse of the {rows, cols} order that tsize
         * returns.
         */
        public static MatrixGridMapper createMapper(int[] data, int offset, int pitch, int cols, int rows) {
            return new IntMatrixGridMapper2(data, offset, pitch, cols, rows);
        }

        public static MatrixGridMapper createMapper(long[] data, int offset, int pitch, int cols, int rows) {
            return new LongMatrixGridMapper2(data, offset, pitch, cols, rows);
        }

        public static MatrixGridMapper createMapper(float[] data, int offset, int pitch, int cols, int rows) {
            return new FloatMatrixGridMapper2(data, offset, pitch, cols, rows);
        }

        public static MatrixGridMapper createMapper(double[] data, int offset, int pitch, int cols, int rows) {
            return new DoubleMatrixGridMapper2(data, offset, pitch, cols, rows);
        }

        /**
         * Dispatches the same way as the 2D Number overload, so a BigDecimal[] or BigInteger[]
         * passed as Number[] still gets its own mapper.
         */
        public static MatrixGridMapper createMapper(Number[] data, int offset, int pitch, int cols, int rows) {
            if(data instanceof  BigDecimal[]){
                return new BigDecimalMatrixGridMapper2((BigDecimal[]) data, offset, pitch, cols, rows);
            }else if(data instanceof BigInteger[]){
                return new BigIntegerMatrixGridMapper2((BigInteger[]) data, offset, pitch, cols, rows);
            }else {
                return new NumberMatrixGridMapper2(data, offset, pitch, cols, rows);
            }
        }
    }
    /**
     * Lets a MatrixGrid act as the storage of another grid. Each call goes back through that
     * grid's bounds checks and its own transposition, so a transposed BaseMatrixGrid over a
     * transposed grid reads it in its untransposed orientation.
     */
    class MatrixGridMapperForMatrixGrid implements MatrixGridMapper {
        MatrixGrid grid;

        public MatrixGridMapperForMatrixGrid(MatrixGrid grid){
            this.grid = grid;
        }

        @Override
        public int[] tsize() {
            // Builds a new array on each call from the wrapped grid's current size, so it follows
            // any change to that grid's transposed flag.
            return new int[]{grid.rows(), grid.cols()};
        }

        public int ti(int row, int col){
            return grid.i(row, col);
        }

        public double td(int row, int col){
            return grid.a(row, col);
        }

        public Object to(int row, int col){
            return grid.o(row, col);
        }

        public void ti(int row, int col, int value){
            grid.i(row, col, value);
        }

        public void td(int row, int col, double value){
            grid.a(row, col, value);
        }

        public void to(int row, int col, Object value){
            grid.o(row, col, value);
        }

        @Override
        public MatrixGridMapper view(int minRow, int minCol, int rows, int cols) {
            return new MatrixGridMapperView(this, minRow, minCol, rows, cols);
        }
    }

    /**
     * A rectangular window onto another mapper. Its cell (r, c) is the parent's cell (r + minRow,
     * c + minCol), and reads and writes go straight to the parent's storage.
     */
    class MatrixGridMapperView implements MatrixGridMapper {
        MatrixGridMapper grid;
        int minRow;
        int minCol;
        /**
         * This is the window's size in the parent's orientation, returned by tsize; BaseMatrixGrid
         * checks indices against it.
         */
        int [] size;

        public MatrixGridMapperView(MatrixGridMapper grid, int minRow, int minCol, int rows, int cols){
            this.grid = grid;
            this.minRow = minRow;
            this.minCol = minCol;

            // The window is not checked against the parent's size here. Only a caller's check
            // against this size keeps indices inside the window.
            this.size = new int[]{rows, cols};
        }

        @Override
        public int[] tsize() {
            // Returns the same array object each time, so a caller that changes its contents
            // resizes the window.
            return size;
        }

        public int ti(int row, int col){
            // For example, a view at origin (1, 2) reads its cell (0, 0) from the parent's cell
            // (1, 2).
            return grid.ti(row + minRow, col + minCol);
        }

        public double td(int row, int col){
            return grid.td(row + minRow, col + minCol);
        }

        public Object to(int row, int col){
            return grid.to(row + minRow, col + minCol);
        }

        public void ti(int row, int col, int value){
            grid.ti(row + minRow, col + minCol, value);
        }

        public void td(int row, int col, double value){
            grid.td(row + minRow, col + minCol, value);
        }

        public void to(int row, int col, Object value){
            grid.to(row + minRow, col + minCol, value);
        }

        @Override
        public MatrixGridMapper view(int minRow, int minCol, int rows, int cols) {
            // Nesting wraps this view, so the origins add up. A view at (1, 1) of a view at (1, 2)
            // reads its (0, 0) from the base mapper's (2, 3).
            return new MatrixGridMapperView(this, minRow, minCol, rows, cols);
        }
    }



    /**
     * Wraps an int[][] in place. Reads widen or box the int, and writes narrow doubles and other
     * Numbers into it.
     */
    class IntMatrixGridMapper implements MatrixGridMapper {
        int[][] data;

        public IntMatrixGridMapper(int[][] data) {
            this.data = data;
        }

        @Override
        public int[] tsize() {
            // Reads the length of the first row, so the array must have at least one row, and
            // every row is taken to be that long.
            return new int[]{data.length, data[0].length};
        }

        public int ti(int row, int col){
            return data[row][col];
        }

        public double td(int row, int col){
            return data[row][col];
        }

        public Object to(int row, int col){
            // The int is autoboxed, so callers get an Integer.
            return data[row][col];
        }

        public void ti(int row, int col, int value){
            data[row][col] = value;
        }

        public void td(int row, int col, double value){
            // The cast truncates toward zero: 2.9 becomes 2 and -2.9 becomes -2. NaN becomes 0,
            // and values beyond the int range clamp to Integer.MIN_VALUE or Integer.MAX_VALUE.
            data[row][col] = (int) value;
        }

        public void to(int row, int col, Object value){
            // Non-numbers, including null, are stored as 0. A Long beyond the int range keeps only
            // its low 32 bits through intValue.
            data[row][col] = value instanceof Number ? ((Number)value).intValue(): 0;
        }

        @Override
        public MatrixGridMapper view(int minRow, int minCol, int rows, int cols) {
            return new MatrixGridMapperView(this, minRow, minCol, rows, cols);
        }
    }

    /**
     * Wraps a long[][] in place, with the same first-row size rule as the int mapper.
     */
    class LongMatrixGridMapper implements MatrixGridMapper {
        long[][] data;

        public LongMatrixGridMapper(long[][] data) {
            this.data = data;
        }

        @Override
        public int[] tsize() {
            return new int[]{data.length, data[0].length};
        }

        public int ti(int row, int col){
            // Narrowing keeps the low 32 bits, so 4294967297L reads as 1.
            return (int) data[row][col];
        }

        public double td(int row, int col){
            // Longs above 2^53 in magnitude may round to the nearest double.
            return data[row][col];
        }

        public Object to(int row, int col){
            return data[row][col];
        }

        public void ti(int row, int col, int value){
            data[row][col] = value;
        }

        public void td(int row, int col, double value){
            // Truncates toward zero. Values beyond the long range clamp to Long.MIN_VALUE or
            // Long.MAX_VALUE.
            data[row][col] = (long) value;
        }

        public void to(int row, int col, Object value){
            // Non-numbers, including null, are stored as 0L; other Numbers are converted through
            // longValue, which drops any fraction.
            data[row][col] = value instanceof Number ? ((Number)value).longValue(): 0L;
        }

        @Override
        public MatrixGridMapper view(int minRow, int minCol, int rows, int cols) {
            return new MatrixGridMapperView(this, minRow, minCol, rows, cols);
        }
    }

    /**
     * Wraps a float[][] in place, with the same first-row size rule as the int mapper.
     */
    class FloatMatrixGridMapper implements MatrixGridMapper {
        float[][] data;

        public FloatMatrixGridMapper(float[][] data) {
            this.data = data;
        }

        @Override
        public int[] tsize() {
            return new int[]{data.length, data[0].length};
        }

        public int ti(int row, int col){
            // The cast truncates toward zero, as in the int mapper, so 2.9f reads as 2.
            return (int) data[row][col];
        }

        public double td(int row, int col){
            return data[row][col];
        }

        public Object to(int row, int col){
            return data[row][col];
        }

        public void ti(int row, int col, int value){
            // Ints above 2^24 in magnitude may round when stored as float; 16777217 is stored as
            // 16777216.
            data[row][col] = value;
        }

        public void td(int row, int col, double value){
            // Narrowing keeps only about seven significant decimal digits.
            data[row][col] = (float) value;
        }

        public void to(int row, int col, Object value){
            data[row][col] = value instanceof Number ? ((Number)value).floatValue(): 0.f;
        }

        @Override
        public MatrixGridMapper view(int minRow, int minCol, int rows, int cols) {
            return new MatrixGridMapperView(this, minRow, minCol, rows, cols);
        }
    }

    /**
     * Wraps a double[][] in place. Int writes are exact, and int reads truncate toward zero.
     */
    class DoubleMatrixGridMapper implements MatrixGridMapper {
        double[][] data;

        public DoubleMatrixGridMapper(double[][] data) {
            this.data = data;
        }

        @Override
        public int[] tsize() {
            return new int[]{data.length, data[0].length};
        }

        public int ti(int row, int col){
            return (int) data[row][col];
        }

        public double td(int row, int col){
            return data[row][col];
        }

        public Object to(int row, int col){
            return data[row][col];
        }

        public void ti(int row, int col, int value){
            data[row][col] = value;
        }

        public void td(int row, int col, double value){
            data[row][col] = value;
        }

        public void to(int row, int col, Object value){
            // Non-numbers, including null, are stored as 0.0.
            data[row][col] = value instanceof Number ? ((Number)value).doubleValue(): 0.;
        }

        @Override
        public MatrixGridMapper view(int minRow, int minCol, int rows, int cols) {
            return new MatrixGridMapperView(this, minRow, minCol, rows, cols);
        }
    }


    /**
     * Wraps a Number[][] whose cells may hold any Number type, and keeps written Number objects as
     * they are.
     */
    class NumberMatrixGridMapper implements MatrixGridMapper {
        Number[][] data;

        public NumberMatrixGridMapper(Number[][] data) {
            this.data = data;
        }

        @Override
        public int[] tsize() {
            return new int[]{data.length, data[0].length};
        }

        @Override
        public int ti(int row, int col) {
            // A null cell makes ti and td throw NullPointerException, so fresh arrays need filling
            // first, as create does.
            return data[row][col].intValue();
        }

        @Override
        public double td(int row, int col) {
            return data[row][col].doubleValue();
        }

        @Override
        public Object to(int row, int col) {
            return data[row][col];
        }

        @Override
        public void ti(int row, int col, int value) {
            // Stores a boxed Integer, so the runtime array must accept Integer. A Number[][] does,
            // but a Long[][] passed in as Number[][] throws ArrayStoreException here.
            data[row][col] = value;
        }

        @Override
        public void td(int row, int col, double value) {
            // Stores a boxed Double, under the same rule about the runtime array type as the int
            // write.
            data[row][col] = value;
        }

        @Override
        public void to(int row, int col, Object value) {
            // The Number object is stored as it is; non-numbers, including null, become Integer 0.
            data[row][col] = value instanceof Number ? ((Number) value) : 0;
        }

        @Override
        public MatrixGridMapper view(int minRow, int minCol, int rows, int cols) {
            return new MatrixGridMapperView(this, minRow, minCol, rows, cols);
        }
    }

    /**
     * Wraps a BigInteger[][] in place and converts every write into a BigInteger.
     */
    class BigIntegerMatrixGridMapper implements MatrixGridMapper {
        BigInteger[][] data;

        public BigIntegerMatrixGridMapper(BigInteger[][] data) {
            this.data = data;
        }

        @Override
        public int[] tsize() {
            return new int[]{data.length, data[0].length};
        }

        @Override
        public int ti(int row, int col) {
            // intValue keeps the low 32 bits, so 2^32 + 1 reads as 1. A null cell throws
            // NullPointerException.
            return data[row][col].intValue();
        }

        @Override
        public double td(int row, int col) {
            // Values beyond the double range read as positive or negative infinity.
            return data[row][col].doubleValue();
        }

        @Override
        public Object to(int row, int col) {
            return data[row][col];
        }

        @Override
        public void ti(int row, int col, int value) {
            data[row][col] = BigInteger.valueOf(value);
        }

        @Override
        public void td(int row, int col, double value) {
            // The double goes through a long first: 2.7 becomes 2 and -2.7 becomes -2, and
            // magnitudes beyond the long range clamp to Long.MIN_VALUE or Long.MAX_VALUE.
            data[row][col] = BigInteger.valueOf((long) value);
        }

        @Override
        public void to(int row, int col, Object value) {
            // A BigInteger is kept as it is. A BigDecimal 2.5 becomes 2 because longValue drops
            // the fraction, and non-numbers, including null, become zero.
            data[row][col] = value instanceof BigInteger ? ((BigInteger) value) :
                    (value instanceof Number? BigInteger.valueOf(((Number)value).longValue()) : BigInteger.valueOf(0L));
        }

        @Override
        public MatrixGridMapper view(int minRow, int minCol, int rows, int cols) {
            return new MatrixGridMapperView(this, minRow, minCol, rows, cols);
        }
    }


    /**
     * Wraps a BigDecimal[][] in place and converts every write into a BigDecimal.
     */
    class BigDecimalMatrixGridMapper implements MatrixGridMapper {
        BigDecimal[][] data;

        public BigDecimalMatrixGridMapper(BigDecimal[][] data) {
            this.data = data;
        }

        @Override
        public int[] tsize() {
            return new int[]{data.length, data[0].length};
        }

        @Override
        public int ti(int row, int col) {
            // intValue drops the fraction, so 2.75 reads as 2. A null cell throws
            // NullPointerException.
            return data[row][col].intValue();
        }

        @Override
        public double td(int row, int col) {
            return data[row][col].doubleValue();
        }

        @Override
        public Object to(int row, int col) {
            return data[row][col];
        }

        @Override
        public void ti(int row, int col, int value) {
            // The int becomes a BigDecimal with scale 0.
            data[row][col] = BigDecimal.valueOf(value);
        }

        @Override
        public void td(int row, int col, double value) {
            // valueOf uses the double's shortest decimal string, so 0.1 is stored as 0.1 rather
            // than its full binary expansion.
            data[row][col] = BigDecimal.valueOf(value);
        }

        @Override
        public void to(int row, int col, Object value) {
            data[row][col] = big(value);
        }

        // BigInteger and integral Numbers convert exactly, other Numbers through their double;
        // non-numbers give zero.
        static BigDecimal big(Object value) {
            // Because a Float widens to a double first, 0.1f is stored as 0.10000000149011612.
            return value instanceof BigDecimal ? (BigDecimal) value : value instanceof BigInteger ? new BigDecimal((BigInteger) value) :
                    value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte ? BigDecimal.valueOf(((Number) value).longValue()) :
                    value instanceof Number ? BigDecimal.valueOf(((Number) value).doubleValue()) : BigDecimal.valueOf(0L);
        }

        @Override
        public MatrixGridMapper view(int minRow, int minCol, int rows, int cols) {
            return new MatrixGridMapperView(this, minRow, minCol, rows, cols);
        }
    }

    /**
     * Wraps an Object[][] whose cells are read and written as numbers only through the converter.
     * Object reads and writes reach the cells directly.
     */
    class ObjectMatrixGridMapper implements MatrixGridMapper {
        O2N converter;
        Object[][] data;

        public ObjectMatrixGridMapper(Object[][] data, O2N converter ) {
            this.data = data;
            this.converter = converter;
        }

        @Override
        public int[] tsize() {
            return new int[]{data.length, data[0].length};
        }

        @Override
        public int ti(int row, int col) {
            // The converter gets the raw cell and the mapper's coordinates, which are shifted by
            // any enclosing view and swapped by a transposed grid. A null result reads as 0.
            Number n = converter.o2n(data[row][col], row, col);
            return n!=null? n.intValue() : 0;
        }

        @Override
        public double td(int row, int col) {
            Number n = converter.o2n(data[row][col], row, col);
            return n!=null? n.doubleValue() : 0;
        }

        @Override
        public Object to(int row, int col) {
            return data[row][col];
        }

        @Override
        public void ti(int row, int col, int value) {
            // Numeric writes do not replace the array slot. The current cell object and the new
            // value go to n2o, so the write takes effect only through what n2o does to that
            // object; a null cell is passed as null.
            converter.n2o(data[row][col], row, col, value);
        }

        @Override
        public void td(int row, int col, double value) {
            converter.n2o(data[row][col], row, col, value);
        }

        @Override
        public void to(int row, int col, Object value) {
            // Replaces the cell object itself, which later numeric reads pass to the converter.
            data[row][col] = value;
        }

        @Override
        public MatrixGridMapper view(int minRow, int minCol, int rows, int cols) {
            return new MatrixGridMapperView(this, minRow, minCol, rows, cols);
        }
    }

    // 1D array either by row-major order or column-major order
    // row major order: row by row: e.g. offset=0, pitch=cols
    // col major order: col by col: e.g. offset=0, pitch=rows
    class IntMatrixGridMapper2 implements MatrixGridMapper {
        /**
         * The caller's array, read and written in place. Cells that fall outside it go to the
         * buffers below.
         */
        int[] data;
        /**
         * The index in data of cell (0, 0).
         */
        int offset;
        /**
         * The distance in data between the starts of consecutive rows, which must be positive.
         * Only columns below pitch are read from data; when cols is smaller than pitch, the
         * elements between cols and pitch are skipped.
         */
        int pitch;
        /**
         * Holds the cells at columns pitch and beyond, allocated only when cols > pitch and
         * indexed [row][col - pitch].
         */
        int[][] extCols;
        /**
         * Holds the tail of the final row when the array ends partway through it. A cell whose
         * computed index idx is at least data.length lives at lastRow[idx - data.length].
         */
        int[] lastRow;
        /**
         * Holds full-width rows at alignedRows and beyond, allocated only when more rows are
         * requested than the array covers, and indexed [row - alignedRows][col].
         */
        int[][] extRows;
        int[] size = new int[2];

        int rows;
        /**
         * The number of rows that start inside data: (data.length - offset) divided by pitch,
         * rounded up.
         */
        int alignedRows;
        /**
         * The number of cells of the final row that are present in data; it is 0 when the array
         * ends exactly on a row boundary.
         */
        int partialLen;

        /**
         * For column-major data as described above, each mapper row is one matrix column, so a
         * transposed BaseMatrixGrid over this mapper shows the matrix in its usual orientation.
         */
        public IntMatrixGridMapper2(int[] data, int offset, int pitch, int cols, int rows){
            this.data = data;
            this.offset = offset;
            this.pitch = pitch;
            // For example, with length 10, offset 1 and pitch 4, there are 9 cells past the
            // offset: 2 full rows plus a remainder of 1, so alignedRows = 3 and partialLen = 1. A
            // pitch of 0 throws ArithmeticException here.
            this.alignedRows = (data.length - offset)/pitch + (((data.length - offset) % pitch) > 0 ? 1: 0);
            this.partialLen = (data.length - offset)%pitch;

            // With -1 the row count comes from the array. An explicit count above alignedRows adds
            // zero-filled extRows, and a count below it simply hides the later rows.
            if(rows == -1){
                rows = alignedRows;
            }else if(rows > alignedRows){
                this.extRows = new int[rows - alignedRows][cols];
            }

            if(partialLen>0){
                // Continuing the example with cols = 4, lastRow gets 4 - 1 = 3 cells for columns 1
                // to 3 of row 2, since data[9] holds only column 0.
                this.lastRow = new int[Math.max(0, cols - partialLen)];
            }

            this.size[0] = rows;
            this.size[1] = cols;

            if(cols > pitch){
                // Gives each row a strip for the columns past pitch, sized with the final row
                // count.
                this.extCols = new int[rows][cols - pitch];
            }
        }

        @Override
        public int[] tsize() {
            // Returns this mapper's single size array on every call.
            return size;
        }

        @Override
        public int ti(int row, int col) {
            // Lookup order: rows past the array go to extRows; columns below pitch map into data,
            // or into lastRow past the end of data; columns from pitch on go to extCols. In the
            // example, cell (2, 2) has idx 1 + 8 + 2 = 11, so it reads lastRow[1].
            if(row >= alignedRows){
                return extRows[row - alignedRows][col];
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        return data[idx];
                    }else {
                        return lastRow[idx - data.length];
                    }
                } else {
                    return extCols[row][col - pitch];
                }
            }
        }

        @Override
        public double td(int row, int col) {
            if(row >= alignedRows){
                return extRows[row - alignedRows][col];
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        return data[idx];
                    }else {
                        return lastRow[idx - data.length];
                    }
                } else {
                    return extCols[row][col - pitch];
                }
            }
        }

        @Override
        public Object to(int row, int col) {
            if(row >= alignedRows){
                return extRows[row - alignedRows][col];
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        return data[idx];
                    }else {
                        return lastRow[idx - data.length];
                    }
                } else {
                    return extCols[row][col - pitch];
                }
            }
        }

        /**
         * Writes follow the same lookup, so a cell outside the array is kept only in this mapper's
         * buffers and never reaches data.
         */
        @Override
        public void ti(int row, int col, int value) {
            if(row >= alignedRows){
                extRows[row - alignedRows][col] = value;
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        data[idx] = value;
                    }else {
                        lastRow[idx - data.length] = value;
                    }
                } else {
                    extCols[row][col - pitch] = value;
                }
            }
        }

        @Override
        public void td(int row, int col, double value) {
            if(row >= alignedRows){
                // Doubles truncate toward zero, as with an (int) cast.
                extRows[row - alignedRows][col] = (int)value;
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        data[idx] = (int) value;
                    }else {
                        lastRow[idx - data.length] = (int) value;
                    }
                } else {
                    extCols[row][col - pitch] = (int) value;
                }
            }
        }

        @Override
        public void to(int row, int col, Object value) {
            if(row >= alignedRows){
                // Non-numbers, including null, are stored as 0. Other Numbers go through intValue.
                extRows[row - alignedRows][col] =
                        value instanceof  Number ? ((Number) value).intValue() : 0;
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        data[idx] = value instanceof  Number ? ((Number) value).intValue() : 0;
                    }else {
                        lastRow[idx - data.length] = value instanceof  Number ? ((Number) value).intValue() : 0;
                    }
                } else {
                    extCols[row][col - pitch] = value instanceof Number ? ((Number) value).intValue() : 0;
                }
            }
        }

        @Override
        public MatrixGridMapper view(int minRow, int minCol, int rows, int cols) {
            return new MatrixGridMapperView(this, minRow, minCol, rows, cols);
        }
    }

    /**
     * Uses the same layout, buffers and lookup as IntMatrixGridMapper2, over a long[] with
     * zero-filled buffers.
     */
    class LongMatrixGridMapper2 implements MatrixGridMapper {
        long[] data;
        int offset;
        int pitch;
        long[][] extCols;
        long[] lastRow;
        long[][] extRows;
        int[] size = new int[2];

        int rows;
        int alignedRows;
        int partialLen;

        public LongMatrixGridMapper2(long[] data, int offset, int pitch, int cols, int rows){
            this.data = data;
            this.offset = offset;
            this.pitch = pitch;
            this.alignedRows = (data.length - offset)/pitch + (((data.length - offset) % pitch) > 0 ? 1: 0);
            this.partialLen = (data.length - offset)%pitch;

            if(rows == -1){
                rows = alignedRows;
            }else if(rows > alignedRows){
                this.extRows = new long[rows - alignedRows][cols];
            }

            if(partialLen>0){
                this.lastRow = new long[Math.max(0, cols - partialLen)];
            }

            this.size[0] = rows;
            this.size[1] = cols;

            if(cols > pitch){
                this.extCols = new long[rows][cols - pitch];
            }
        }

        @Override
        public int[] tsize() {
            return size;
        }

        @Override
        public int ti(int row, int col) {
            if(row >= alignedRows){
                // Narrowing keeps the low 32 bits of the long.
                return (int) extRows[row - alignedRows][col];
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        return (int) data[idx];
                    }else {
                        return (int) lastRow[idx - data.length];
                    }
                } else {
                    return (int) extCols[row][col - pitch];
                }
            }
        }

        @Override
        public double td(int row, int col) {
            if(row >= alignedRows){
                // Longs above 2^53 in magnitude may round when widened to double.
                return extRows[row - alignedRows][col];
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        return data[idx];
                    }else {
                        return lastRow[idx - data.length];
                    }
                } else {
                    return extCols[row][col - pitch];
                }
            }
        }

        @Override
        public Object to(int row, int col) {
            if(row >= alignedRows){
                return extRows[row - alignedRows][col];
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        return data[idx];
                    }else {
                        return lastRow[idx - data.length];
                    }
                } else {
                    return extCols[row][col - pitch];
                }
            }
        }

        @Override
        public void ti(int row, int col, int value) {
            if(row >= alignedRows){
                extRows[row - alignedRows][col] = value;
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        data[idx] = value;
                    }else {
                        lastRow[idx - data.length] =  value;
                    }
                } else {
                    extCols[row][col - pitch] =  value;
                }
            }
        }

        @Override
        public void td(int row, int col, double value) {
            if(row >= alignedRows){
                // Doubles truncate toward zero and clamp at the long range.
                extRows[row - alignedRows][col] = (long)value;
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        data[idx] = (long) value;
                    }else {
                        lastRow[idx - data.length] = (long) value;
                    }
                } else {
                    extCols[row][col - pitch] = (long) value;
                }
            }
        }

        @Override
        public void to(int row, int col, Object value) {
            if(row >= alignedRows){
                // Non-numbers, including null, are stored as 0L.
                extRows[row - alignedRows][col] =
                        value instanceof  Number ? ((Number) value).longValue() : 0L;
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        data[idx] = value instanceof  Number ? ((Number) value).longValue() : 0L;
                    }else {
                        lastRow[idx - data.length] = value instanceof  Number ? ((Number) value).longValue() : 0L;
                    }
                } else {
                    extCols[row][col - pitch] = value instanceof Number ? ((Number) value).longValue() : 0L;
                }
            }
        }

        @Override
        public MatrixGridMapper view(int minRow, int minCol, int rows, int cols) {
            return new MatrixGridMapperView(this, minRow, minCol, rows, cols);
        }
    }

    /**
     * Uses the same layout, buffers and lookup as IntMatrixGridMapper2, over a float[].
     */
    class FloatMatrixGridMapper2 implements MatrixGridMapper {
        float[] data;
        int offset;
        int pitch;
        float[][] extCols;
        float[] lastRow;
        float[][] extRows;
        int[] size = new int[2];

        int rows;
        int alignedRows;
        int partialLen;

        public FloatMatrixGridMapper2(float[] data, int offset, int pitch, int cols, int rows){
            this.data = data;
            this.offset = offset;
            this.pitch = pitch;
            this.alignedRows = (data.length - offset)/pitch + (((data.length - offset) % pitch) > 0 ? 1: 0);
            this.partialLen = (data.length - offset)%pitch;

            if(rows == -1){
                rows = alignedRows;
            }else if(rows > alignedRows){
                this.extRows = new float[rows - alignedRows][cols];
            }

            if(partialLen > 0){
                this.lastRow = new float[Math.max(0, cols - partialLen)];
            }

            this.size[0] = rows;
            this.size[1] = cols;

            if(cols > pitch){
                this.extCols = new float[rows][cols - pitch];
            }
        }

        @Override
        public int[] tsize() {
            return size;
        }

        @Override
        public int ti(int row, int col) {
            if(row >= alignedRows){
                // The cast truncates toward zero, so 2.9f reads as 2.
                return (int) extRows[row - alignedRows][col];
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        return (int) data[idx];
                    }else {
                        return (int) lastRow[idx - data.length];
                    }
                } else {
                    return (int) extCols[row][col - pitch];
                }
            }
        }

        @Override
        public double td(int row, int col) {
            if(row >= alignedRows){
                return extRows[row - alignedRows][col];
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        return data[idx];
                    }else {
                        return lastRow[idx - data.length];
                    }
                } else {
                    return extCols[row][col - pitch];
                }
            }
        }

        @Override
        public Object to(int row, int col) {
            if(row >= alignedRows){
                return extRows[row - alignedRows][col];
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        return data[idx];
                    }else {
                        return lastRow[idx - data.length];
                    }
                } else {
                    return extCols[row][col - pitch];
                }
            }
        }

        @Override
        public void ti(int row, int col, int value) {
            if(row >= alignedRows){
                // Ints above 2^24 in magnitude may round when stored as float.
                extRows[row - alignedRows][col] = value;
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        data[idx] = value;
                    }else {
                        lastRow[idx - data.length] = value;
                    }
                } else {
                    extCols[row][col - pitch] = value;
                }
            }
        }

        @Override
        public void td(int row, int col, double value) {
            if(row >= alignedRows){
                // Narrowing to float keeps about seven significant decimal digits.
                extRows[row - alignedRows][col] = (float)value;
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        data[idx] = (float) value;
                    }else {
                        lastRow[idx - data.length] = (float) value;
                    }
                } else {
                    extCols[row][col - pitch] = (float) value;
                }
            }
        }

        @Override
        public void to(int row, int col, Object value) {
            if(row >= alignedRows){
                extRows[row - alignedRows][col] =
                        value instanceof  Number ? ((Number) value).floatValue() : 0.f;
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        data[idx] = value instanceof  Number ? ((Number) value).floatValue() : 0.f;
                    }else {
                        lastRow[idx - data.length] = value instanceof  Number ? ((Number) value).floatValue() : 0.f;
                    }
                } else {
                    extCols[row][col - pitch] = value instanceof Number ? ((Number) value).floatValue() : 0.f;
                }
            }
        }

        @Override
        public MatrixGridMapper view(int minRow, int minCol, int rows, int cols) {
            return new MatrixGridMapperView(this, minRow, minCol, rows, cols);
        }
    }

    /**
     * Uses the same layout, buffers and lookup as IntMatrixGridMapper2, over a double[]. Only the
     * int reads lose information.
     */
    class DoubleMatrixGridMapper2 implements MatrixGridMapper {
        double[] data;
        int offset;
        int pitch;
        double[][] extCols;
        double[] lastRow;
        double[][] extRows;
        int[] size = new int[2];

        int rows;
        int alignedRows;
        int partialLen;

        public DoubleMatrixGridMapper2(double[] data, int offset, int pitch, int cols, int rows){
            this.data = data;
            this.offset = offset;
            this.pitch = pitch;
            this.alignedRows = (data.length - offset)/pitch + (((data.length - offset) % pitch) > 0 ? 1: 0);
            this.partialLen = (data.length - offset)%pitch;

            if(rows == -1){
                rows = alignedRows;
            }else if(rows > alignedRows){
                this.extRows = new double[rows - alignedRows][cols];
            }

            if(partialLen > 0){
                this.lastRow = new double[Math.max(0, cols - partialLen)];
            }

            this.size[0] = rows;
            this.size[1] = cols;

            if(cols > pitch){
                this.extCols = new double[rows][cols - pitch];
            }
        }

        @Override
        public int[] tsize() {
            return size;
        }

        @Override
        public int ti(int row, int col) {
            if(row >= alignedRows){
                // The cast truncates toward zero, so 2.9 reads as 2.
                return (int) extRows[row - alignedRows][col];
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        return (int) data[idx];
                    }else {
                        return (int) lastRow[idx - data.length];
                    }
                } else {
                    return (int) extCols[row][col - pitch];
                }
            }
        }

        @Override
        public double td(int row, int col) {
            if(row >= alignedRows){
                return extRows[row - alignedRows][col];
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        return data[idx];
                    }else {
                        return lastRow[idx - data.length];
                    }
                } else {
                    return extCols[row][col - pitch];
                }
            }
        }

        @Override
        public Object to(int row, int col) {
            if(row >= alignedRows){
                return extRows[row - alignedRows][col];
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        return data[idx];
                    }else {
                        return lastRow[idx - data.length];
                    }
                } else {
                    return extCols[row][col - pitch];
                }
            }
        }

        @Override
        public void ti(int row, int col, int value) {
            if(row >= alignedRows){
                extRows[row - alignedRows][col] = value;
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        data[idx] = value;
                    }else {
                        lastRow[idx - data.length] =  value;
                    }
                } else {
                    extCols[row][col - pitch] =  value;
                }
            }
        }

        @Override
        public void td(int row, int col, double value) {
            if(row >= alignedRows){
                extRows[row - alignedRows][col] = value;
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        data[idx] = value;
                    }else {
                        lastRow[idx - data.length] = value;
                    }
                } else {
                    extCols[row][col - pitch] = value;
                }
            }
        }

        @Override
        public void to(int row, int col, Object value) {
            if(row >= alignedRows){
                // Non-numbers, including null, are stored as 0.0.
                extRows[row - alignedRows][col] =
                        value instanceof  Number ? ((Number) value).doubleValue() : 0.;
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        data[idx] = value instanceof  Number ? ((Number) value).doubleValue() : 0.;
                    }else {
                        lastRow[idx - data.length] = value instanceof  Number ? ((Number) value).doubleValue() : 0.;
                    }
                } else {
                    extCols[row][col - pitch] = value instanceof Number ? ((Number) value).doubleValue() : 0.;
                }
            }
        }

        @Override
        public MatrixGridMapper view(int minRow, int minCol, int rows, int cols) {
            return new MatrixGridMapperView(this, minRow, minCol, rows, cols);
        }
    }


    /**
     * Uses the same layout and lookup as IntMatrixGridMapper2, over a Number[]. Its buffers start
     * with null cells rather than zeros.
     */
    class NumberMatrixGridMapper2 implements MatrixGridMapper {
        Number[] data;
        int offset;
        int pitch;
        Number[][] extCols;
        Number[] lastRow;
        Number[][] extRows;
        int[] size = new int[2];

        int rows;
        int alignedRows;
        int partialLen;

        public NumberMatrixGridMapper2(Number[] data, int offset, int pitch, int cols, int rows){
            this.data = data;
            this.offset = offset;
            this.pitch = pitch;
            this.alignedRows = (data.length - offset)/pitch + (((data.length - offset) % pitch) > 0 ? 1: 0);
            this.partialLen = (data.length - offset)%pitch;

            if(rows == -1){
                rows = alignedRows;
            }else if(rows > alignedRows){
                this.extRows = new Number[rows - alignedRows][cols];
            }

            if(partialLen > 0){
                this.lastRow = new Number[Math.max(0, cols - partialLen)];
            }

            this.size[0] = rows;
            this.size[1] = cols;

            if(cols > pitch){
                this.extCols = new Number[rows][cols - pitch];
            }
        }

        @Override
        public int[] tsize() {
            return size;
        }

        @Override
        public int ti(int row, int col) {
            Number n = null;
            if(row >= alignedRows){
                n = extRows[row - alignedRows][col];
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        n= data[idx];
                    }else {
                        n= lastRow[idx - data.length];
                    }
                } else {
                    n= extCols[row][col - pitch];
                }
            }

            // Null cells read as 0, and this includes every untouched cell in lastRow, extRows and
            // extCols.
            return n!=null?n.intValue(): 0;
        }

        @Override
        public double td(int row, int col) {
            Number n = null;
            if(row >= alignedRows){
                n = extRows[row - alignedRows][col];
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        n= data[idx];
                    }else {
                        n= lastRow[idx - data.length];
                    }
                } else {
                    n= extCols[row][col - pitch];
                }
            }

            return n!=null?n.doubleValue(): 0.;
        }

        @Override
        public Object to(int row, int col) {
            if(row >= alignedRows){
                // Object reads return the raw cell, so untouched buffer cells come back as null,
                // even though ti and td report 0 for them.
                return extRows[row - alignedRows][col];
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        return data[idx];
                    }else {
                        return lastRow[idx - data.length];
                    }
                } else {
                    return extCols[row][col - pitch];
                }
            }
        }

        @Override
        public void ti(int row, int col, int value) {
            if(row >= alignedRows){
                // Stores a boxed Integer. The buffers accept it, but data must be an array type
                // that holds Integer, or the store throws ArrayStoreException.
                extRows[row - alignedRows][col] = value;
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        data[idx] = value;
                    }else {
                        lastRow[idx - data.length] =  value;
                    }
                } else {
                    extCols[row][col - pitch] =  value;
                }
            }
        }

        @Override
        public void td(int row, int col, double value) {
            if(row >= alignedRows){
                // Stores a boxed Double, under the same rule about data's runtime type.
                extRows[row - alignedRows][col] = value;
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        data[idx] = value;
                    }else {
                        lastRow[idx - data.length] = value;
                    }
                } else {
                    extCols[row][col - pitch] = value;
                }
            }
        }

        @Override
        public void to(int row, int col, Object value) {
            if(row >= alignedRows){
                // The Number is kept as it is; non-numbers, including null, become Integer 0.
                extRows[row - alignedRows][col] = value instanceof Number ? ((Number)value) : 0;
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        data[idx] = value instanceof Number ? ((Number)value) : 0;
                    }else {
                        lastRow[idx - data.length] = value instanceof Number ? ((Number)value) : 0;
                    }
                } else {
                    extCols[row][col - pitch] = value instanceof Number ? ((Number)value) : 0;
                }
            }
        }

        @Override
        public MatrixGridMapper view(int minRow, int minCol, int rows, int cols) {
            return new MatrixGridMapperView(this, minRow, minCol, rows, cols);
        }
    }

    /**
     * Uses the same layout and lookup as IntMatrixGridMapper2, over a BigInteger[] with buffers
     * that start null.
     */
    class BigIntegerMatrixGridMapper2 implements MatrixGridMapper {
        BigInteger[] data;
        int offset;
        int pitch;
        BigInteger[][] extCols;
        BigInteger[] lastRow;
        BigInteger[][] extRows;
        int[] size = new int[2];

        int rows;
        int alignedRows;
        int partialLen;

        public BigIntegerMatrixGridMapper2(BigInteger[] data, int offset, int pitch, int cols, int rows){
            this.data = data;
            this.offset = offset;
            this.pitch = pitch;
            this.alignedRows = (data.length - offset)/pitch + (((data.length - offset) % pitch) > 0 ? 1: 0);
            this.partialLen = (data.length - offset)%pitch;

            if(rows == -1){
                rows = alignedRows;
            }else if(rows > alignedRows){
                this.extRows = new BigInteger[rows - alignedRows][cols];
            }

            if(partialLen > 0){
                this.lastRow = new BigInteger[Math.max(0, cols - partialLen)];
            }

            this.size[0] = rows;
            this.size[1] = cols;

            if(cols > pitch){
                this.extCols = new BigInteger[rows][cols - pitch];
            }
        }

        @Override
        public int[] tsize() {
            return size;
        }

        @Override
        public int ti(int row, int col) {
            BigInteger n = null;
            if(row >= alignedRows){
                n = extRows[row - alignedRows][col];
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        n = data[idx];
                    }else {
                        n = lastRow[idx - data.length];
                    }
                } else {
                    n = extCols[row][col - pitch];
                }
            }

            // Null cells, including untouched buffer cells, read as 0. Otherwise intValue keeps
            // the low 32 bits.
            return n!=null?n.intValue(): 0;
        }

        @Override
        public double td(int row, int col) {
            BigInteger n = null;
            if(row >= alignedRows){
                n = extRows[row - alignedRows][col];
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        n = data[idx];
                    }else {
                        n = lastRow[idx - data.length];
                    }
                } else {
                    n = extCols[row][col - pitch];
                }
            }

            // Null cells read as 0.0. Values beyond the double range read as infinity.
            return n!=null?n.doubleValue(): 0.;
        }

        @Override
        public Object to(int row, int col) {
            if(row >= alignedRows){
                return extRows[row - alignedRows][col];
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        return data[idx];
                    }else {
                        return lastRow[idx - data.length];
                    }
                } else {
                    return extCols[row][col - pitch];
                }
            }
        }

        @Override
        public void ti(int row, int col, int value) {
            if(row >= alignedRows){
                // The int becomes an exact BigInteger.
                extRows[row - alignedRows][col] = BigInteger.valueOf(value);
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        data[idx] = BigInteger.valueOf(value);
                    }else {
                        lastRow[idx - data.length] =  BigInteger.valueOf(value);
                    }
                } else {
                    extCols[row][col - pitch] =  BigInteger.valueOf(value);
                }
            }
        }

        @Override
        public void td(int row, int col, double value) {
            if(row >= alignedRows){
                // The double goes through a long first, so 2.7 is stored as 2 and magnitudes
                // beyond the long range clamp.
                extRows[row - alignedRows][col] = BigInteger.valueOf((long)value);
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        data[idx] = BigInteger.valueOf((long)value);
                    }else {
                        lastRow[idx - data.length] = BigInteger.valueOf((long)value);
                    }
                } else {
                    extCols[row][col - pitch] = BigInteger.valueOf((long)value);
                }
            }
        }

        @Override
        public void to(int row, int col, Object value) {
            if(row >= alignedRows){
                // Other Numbers are converted as in the 2D BigInteger mapper; non-numbers are stored
                // as zero.
                extRows[row - alignedRows][col] = value instanceof BigInteger ? ((BigInteger)value) : (value instanceof Number ? BigInteger.valueOf(((Number)value).longValue()) : BigInteger.valueOf(0L));
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        data[idx] = value instanceof BigInteger ? ((BigInteger)value) : (value instanceof Number ? BigInteger.valueOf(((Number)value).longValue()) : BigInteger.valueOf(0L));
                    }else {
                        lastRow[idx - data.length] = value instanceof BigInteger ? ((BigInteger)value) : (value instanceof Number ? BigInteger.valueOf(((Number)value).longValue()) : BigInteger.valueOf(0L));
                    }
                } else {
                    extCols[row][col - pitch] = value instanceof BigInteger ? ((BigInteger)value) : (value instanceof Number ? BigInteger.valueOf(((Number)value).longValue()) : BigInteger.valueOf(0L));
                }
            }
        }

        @Override
        public MatrixGridMapper view(int minRow, int minCol, int rows, int cols) {
            return new MatrixGridMapperView(this, minRow, minCol, rows, cols);
        }
    }


    /**
     * Uses the same layout and lookup as IntMatrixGridMapper2, over a BigDecimal[] with buffers
     * that start null.
     */
    class BigDecimalMatrixGridMapper2 implements MatrixGridMapper {
        BigDecimal[] data;
        int offset;
        int pitch;
        BigDecimal[][] extCols;
        BigDecimal[] lastRow;
        BigDecimal[][] extRows;
        int[] size = new int[2];

        int rows;
        int alignedRows;
        int partialLen;

        public BigDecimalMatrixGridMapper2(BigDecimal[] data, int offset, int pitch, int cols, int rows){
            this.data = data;
            this.offset = offset;
            this.pitch = pitch;
            this.alignedRows = (data.length - offset)/pitch + (((data.length - offset) % pitch) > 0 ? 1: 0);
            this.partialLen = (data.length - offset)%pitch;

            if(rows == -1){
                rows = alignedRows;
            }else if(rows > alignedRows){
                this.extRows = new BigDecimal[rows - alignedRows][cols];
            }

            if(partialLen > 0){
                this.lastRow = new BigDecimal[Math.max(0, cols - partialLen)];
            }

            this.size[0] = rows;
            this.size[1] = cols;

            if(cols > pitch){
                this.extCols = new BigDecimal[rows][cols - pitch];
            }
        }

        @Override
        public int[] tsize() {
            return size;
        }

        @Override
        public int ti(int row, int col) {
            BigDecimal n = null;
            if(row >= alignedRows){
                n = extRows[row - alignedRows][col];
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        n = data[idx];
                    }else {
                        n = lastRow[idx - data.length];
                    }
                } else {
                    n = extCols[row][col - pitch];
                }
            }

            // Null cells read as 0. intValue drops the fraction, so 2.75 reads as 2.
            return n!=null?n.intValue(): 0;
        }

        @Override
        public double td(int row, int col) {
            BigDecimal n = null;
            if(row >= alignedRows){
                n = extRows[row - alignedRows][col];
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        n = data[idx];
                    }else {
                        n = lastRow[idx - data.length];
                    }
                } else {
                    n = extCols[row][col - pitch];
                }
            }

            return n!=null?n.doubleValue(): 0;
        }

        @Override
        public Object to(int row, int col) {
            if(row >= alignedRows){
                return extRows[row - alignedRows][col];
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        return data[idx];
                    }else {
                        return lastRow[idx - data.length];
                    }
                } else {
                    return extCols[row][col - pitch];
                }
            }
        }

        @Override
        public void ti(int row, int col, int value) {
            if(row >= alignedRows){
                // The int becomes a BigDecimal with scale 0.
                extRows[row - alignedRows][col] = BigDecimal.valueOf(value);
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        data[idx] = BigDecimal.valueOf(value);
                    }else {
                        lastRow[idx - data.length] =  BigDecimal.valueOf(value);
                    }
                } else {
                    extCols[row][col - pitch] =  BigDecimal.valueOf(value);
                }
            }
        }

        @Override
        public void td(int row, int col, double value) {
            if(row >= alignedRows){
                // valueOf uses the double's shortest decimal string, so 0.1 is stored as 0.1.
                extRows[row - alignedRows][col] = BigDecimal.valueOf(value);
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        data[idx] = BigDecimal.valueOf(value);
                    }else {
                        lastRow[idx - data.length] = BigDecimal.valueOf(value);
                    }
                } else {
                    extCols[row][col - pitch] = BigDecimal.valueOf(value);
                }
            }
        }

        @Override
        public void to(int row, int col, Object value) {
            if(row >= alignedRows){
                // Other Numbers are converted as in the 2D BigDecimal mapper; non-numbers are stored
                // as zero.
                extRows[row - alignedRows][col] = BigDecimalMatrixGridMapper.big(value);
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        data[idx] = BigDecimalMatrixGridMapper.big(value);
                    }else {
                        lastRow[idx - data.length] = BigDecimalMatrixGridMapper.big(value);
                    }
                } else {
                    extCols[row][col - pitch] = BigDecimalMatrixGridMapper.big(value);
                }
            }
        }

        @Override
        public MatrixGridMapper view(int minRow, int minCol, int rows, int cols) {
            return new MatrixGridMapperView(this, minRow, minCol, rows, cols);
        }
    }

    /**
     * Uses the same layout and lookup as IntMatrixGridMapper2, over an Object[]. Numeric access
     * goes through the converter, and the buffers start null.
     */
    class ObjectMatrixGridMapper2 implements MatrixGridMapper {
        /**
         * Used for every numeric read and write; Object reads and writes bypass it.
         */
        O2N converter;
        Object[] data;
        int offset;
        int pitch;
        Object[][] extCols;
        Object[] lastRow;
        Object[][] extRows;
        int[] size = new int[2];

        int rows;
        int alignedRows;
        int partialLen;

        public ObjectMatrixGridMapper2(Object[] data, int offset, int pitch, int cols, int rows, O2N converter){
            this.data = data;
            this.converter = converter;
            this.offset = offset;
            this.pitch = pitch;
            this.alignedRows = (data.length - offset)/pitch + (((data.length - offset) % pitch) > 0 ? 1: 0);
            this.partialLen = (data.length - offset)%pitch;

            if(rows == -1){
                rows = alignedRows;
            }else if(rows > alignedRows){
                this.extRows = new Object[rows - alignedRows][cols];
            }

            if(partialLen > 0){
                this.lastRow = new Object[Math.max(0, cols - partialLen)];
            }

            this.size[0] = rows;
            this.size[1] = cols;

            if(cols > pitch){
                this.extCols = new Object[rows][cols - pitch];
            }
        }

        @Override
        public int[] tsize() {
            return size;
        }

        @Override
        public int ti(int row, int col) {
            Object n = null;
            if(row >= alignedRows){
                n = extRows[row - alignedRows][col];
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        n = data[idx];
                    }else {
                        n = lastRow[idx - data.length];
                    }
                } else {
                    n = extCols[row][col - pitch];
                }
            }

            // A null cell reads as 0 without calling the converter. For any other cell, o2n's
            // result is dereferenced directly, so o2n must return a non-null Number there.
            return n!=null? converter.o2n(n, row, col).intValue() : 0;
        }

        @Override
        public double td(int row, int col) {
            Object n = null;
            if(row >= alignedRows){
                n = extRows[row - alignedRows][col];
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        n = data[idx];
                    }else {
                        n = lastRow[idx - data.length];
                    }
                } else {
                    n = extCols[row][col - pitch];
                }
            }

            // Same rule as ti: null cells give 0.0, and other cells need a non-null result from
            // o2n.
            return n!=null? converter.o2n(n, row, col).doubleValue() : 0;
        }

        @Override
        public Object to(int row, int col) {
            if(row >= alignedRows){
                return extRows[row - alignedRows][col];
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx< data.length) {
                        return data[idx];
                    }else {
                        return lastRow[idx - data.length];
                    }
                } else {
                    return extCols[row][col - pitch];
                }
            }
        }

        @Override
        public void ti(int row, int col, int value) {
            if(row >= alignedRows){
                // Numeric writes pass the current cell object to n2o and leave the slot unchanged.
                // Buffer cells start null, so n2o gets null for any of them not yet set through
                // to. The coordinates passed are the mapper's row and column, not the index into
                // data.
                converter.n2o(extRows[row - alignedRows][col], row, col, value);
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        converter.n2o(data[idx], row, col, value);
                    }else {
                        converter.n2o(lastRow[idx - data.length], row, col, value);
                    }
                } else {
                    converter.n2o(extCols[row][col - pitch], row, col, value);
                }
            }
        }

        @Override
        public void td(int row, int col, double value) {
            if(row >= alignedRows){
                converter.n2o(extRows[row - alignedRows][col], row, col, value);
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        converter.n2o(data[idx], row, col, value);
                    }else {
                        converter.n2o(lastRow[idx - data.length], row, col, value);
                    }
                } else {
                    converter.n2o(extCols[row][col - pitch], row, col, value);
                }
            }
        }

        @Override
        public void to(int row, int col, Object value) {
            if(row >= alignedRows){
                // Replaces the cell object itself, in whichever store the lookup selects.
                extRows[row - alignedRows][col] = value;
            }else {
                if (col < pitch) {
                    int idx = offset + pitch * row + col;
                    if(idx < data.length) {
                        data[idx] = value;
                    }else {
                        lastRow[idx - data.length] = value;
                    }
                } else {
                    extCols[row][col - pitch] = value;
                }
            }
        }

        @Override
        public MatrixGridMapper view(int minRow, int minCol, int rows, int cols) {
            return new MatrixGridMapperView(this, minRow, minCol, rows, cols);
        }
    }

    /**
     * Treats one object as a whole grid. The converter gives its size and reads and writes numbers
     * at each coordinate, while Object access always sees the object as a whole.
     */
    class ObjectMatrixGridMapper0 implements MatrixGridMapper {
        O2N converter;
        /**
         * The wrapped object, shared by every cell and replaced by any Object write.
         */
        Object value;

        public ObjectMatrixGridMapper0(Object value, O2N converter ) {
            this.value = value;
            this.converter = converter;
        }

        @Override
        public int[] tsize() {
            // The size is asked from the converter on every call, so it follows any change to the
            // object.
            return new int[]{converter.oRows(value), converter.oCols(value)};
        }

        @Override
        public int ti(int row, int col) {
            // A null result from the converter reads as 0.
            Number n = converter.o2n(value, row, col);
            return n!=null? n.intValue() : 0;
        }

        @Override
        public double td(int row, int col) {
            Number n = converter.o2n(value, row, col);
            return n!=null? n.doubleValue() : 0;
        }

        @Override
        public Object to(int row, int col) {
            // Every cell returns the whole object, so dumpMatrix prints it once per cell.
            return value;
        }

        @Override
        public void ti(int row, int col, int v) {
            // This mapper keeps no copy of the cells, so the write lasts only through what n2o
            // does to the object at (row, col).
            converter.n2o(value, row, col, v);
        }

        @Override
        public void td(int row, int col, double v) {
            converter.n2o(value, row, col, v);
        }

        @Override
        public void to(int row, int col, Object v) {
            // Replaces the whole object whatever the coordinates, so every cell then reads v.
            value = v;
        }

        @Override
        public MatrixGridMapper view(int minRow, int minCol, int rows, int cols) {
            return new MatrixGridMapperView(this, minRow, minCol, rows, cols);
        }
    }



    /**
     * Connects the mappers that hold arbitrary objects to numbers: the object mappers call it to
     * read a cell as a number and to write a number into a cell object.
     */
    interface O2N {
        /**
         * oRows and oCols are called only by ObjectMatrixGridMapper0, to size its single wrapped
         * object.
         */
        int oRows(Object value);
        int oCols(Object value);
        /**
         * Receives the cell object (or the whole object for ObjectMatrixGridMapper0) with the
         * mapper's row and column. ObjectMatrixGridMapper and ObjectMatrixGridMapper0 read a null
         * result as 0; ObjectMatrixGridMapper2 needs a non-null result.
         */
        Number o2n(Object value, int row, int col);
        /**
         * Receives the object to change, which may be null, plus an Integer from ti writes or a
         * Double from td writes. It returns nothing, so any change has to be made inside obj.
         */
        void n2o(Object obj, int row, int col, Number value);
    }
}
