/*
 * Lays a tree out on a row/column grid, then either renders it as an ASCII table or measures its
 * cells with float sizes. In the untransposed layout each parent is centred over the columns of
 * its children, with connector lines below it. Nodes are reached through TreeAdapter, and nodes
 * that are also RowColAware carry the position and subtree column span that the grid code reads.
 * rebuildTreeLayout assigns positions, evaluateTreeBounds sizes the grid, and treeToTable fills
 * and compacts a TreeTable. dumpTreeASCII(TreeTable, ...) or evaluateTreeCells then work on that
 * table, and dumpGridLayout prints a debug map of it.
 */
package com.minolio.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only static helpers and nested static types live here; the class keeps no state of its own.
 */
public class TreeTools {
    /**
     * Read-only view of one tree node: item() gives the payload that is printed or measured, and
     * the helpers here call children() only after hasChildren() returns true.
     */
    public static interface TreeAdapter<T> {
        public T item();
        public List<TreeAdapter<T>> children();
        public boolean hasChildren();
    }

    /**
     * Position of a node in the grid; the grid code skips every node that does not implement it,
     * so such nodes never get a cell.
     */
    public static interface RowColAware {
        public int getRow();
        public int getCol();
        public void setRow(int row);
        public void setCol(int col);
        /**
         * Expected to return {first column, last column} of the node's subtree; the grid code
         * copies it with one extra slot and reads indexes 0, 1 and 2, so an array shorter than two
         * fails there.
         */
        public int[] getColRange();
    }

    /**
     * Turns items into text or sizes for the renderers; the same instance is used for every cell
     * of one call.
     */
    public static interface TreeAdapterPrinter<T> {
        /**
         * Called again for the same item in each pass (width measuring, then drawing), so it must
         * give the same text each time or the columns will not line up.
         */
        public String  print(T item);
        /**
         * Returns {width, height}; evaluateTreeCells adds the separators to these values and keeps
         * the array as the cell's area.
         */
        public float[] size(T item);
        /**
         * Only treeToTable consults it; false leaves the node's cell empty, though its position
         * still counts toward the grid bounds.
         */
        public boolean isVewable(TreeAdapter<T> adapter);
    }

    // evaluate tree bounds - part of construction of grid layout
    public static int[] evaluateTreeBounds(TreeAdapter root) {
        // Returns the largest row and column index, not counts, so callers add one to each to size
        // the grid. Both start at zero, so negative positions never lower the result, and nodes
        // that are not RowColAware are ignored. Example: nodes at (0,0), (1,0) and (1,2) give {1,
        // 2}, which becomes a grid of 2 rows by 3 columns.
        int[] r = new int[2]; // rows / cols

        List<TreeAdapter> all = treeAsList(root);

        for (TreeAdapter ta : all) {
            if (ta instanceof RowColAware) {
                RowColAware rcs = (RowColAware)ta;
                int row = rcs.getRow();
                int col = rcs.getCol();
                r[0] = Math.max(r[0], row);
                r[1] = Math.max(r[1], col);
            }
        }

        return r;
    }

    // render tree table fully in ASCII
    public static String dumpTreeASCII(final TreeAdapter root, boolean transpose, final TreeAdapterPrinter printer) {
        // Builds a text grid the way treeToTable builds its object grid, but without the isVewable
        // filter and without trimming empty rows, then sizes and draws it with a one-char guard
        // after each value.
        int[] dims = evaluateTreeBounds(root);
        if (transpose) {
            int c = dims[0];
            dims[0] = dims[1];
            dims[1] = c;
        }

        // Turn the largest indexes into array sizes: a largest row of 3 and column of 5 give a 4
        // by 6 grid.
        dims[0]++;
        dims[1]++;

        // dd holds each cell's text and ddg its span array, both indexed [row][col] after any
        // transpose.
        String[][] dd = new String[dims[0]][dims[1]];
        int[][][] ddg = new int[dims[0]][dims[1]][];

        List<TreeAdapter> all = treeAsList(root);

        for (TreeAdapter ta : all) {
            if (ta instanceof RowColAware) {
                RowColAware rcs = (RowColAware)ta;
                int row = rcs.getRow();
                int col = rcs.getCol();
                if (transpose) {
                    int c = row;
                    row = col;
                    col = c;
                }
                if (printer != null) {
                    // When two nodes land on one cell, the later one in pre-order overwrites the
                    // earlier one's text.
                    dd[row][col] = printer.print(ta.item());
                }
                else
                    dd[row][col] = ta.item() != null ? ta.item().toString() : null;

                if (dd[row][col] != null) {
                    ddg[row][col] = rcs.getColRange();
                    // Slot 2 added by the copy starts at 0 and later holds the span width; a value
                    // above 0 is what marks a cell to be drawn centred across its span.
                    ddg[row][col] = Arrays.copyOf(ddg[row][col], ddg[row][col].length + 1);
                }
            }
        }

        // collapse dd to get short layout
        if (transpose) {
        // up to left
        for(int j = 0; j < dims[1]; j++) {
            for(int i = 0; i < dims[0]; i++) {
                if (ddg[i][j] != null) {
                    int[] range = ddg[i][j];
                    if (range[0] != range[1]) {
                        // Middle row of the span, rounding down: a span over rows 2 to 5 gives 2 +
                        // 3/2 = 3.
                        int newRow = range[0] + (range[1] - range[0]) / 2;

                        // If the middle cell is already taken, the value stays where it is, but
                        // the column closing below still uses its range.
                        if (dd[newRow][j] == null) {
                            dd[newRow][j] = dd[i][j];
                            dd[i][j] = null;
                            ddg[newRow][j] = range;
                            ddg[i][j] = null;
                        }

                        // check the gaps to the left
                        for(int jk = dd[i].length - 1; jk > j; jk--) {
                            boolean empty = true;
                            for(int ik = range[0]; ik <= range[1]; ik++) {
                                if (dd[ik][jk] != null) {
                                    empty = false;
                                    break;
                                }
                            }
                            if (empty) {
                                // Only rows inside the span move, so cells outside it keep their
                                // columns; the last column of those rows is left empty.
                                for(int jjk = jk + 1; jjk < dd[i].length; jjk++) {
                                    for(int ik = range[0]; ik <= range[1]; ik++) {
                                        dd[ik][jjk - 1] = dd[ik][jjk];
                                        dd[ik][jjk] = null;
                                        ddg[ik][jjk - 1] = ddg[ik][jjk];
                                        ddg[ik][jjk] = null;
                                    }
                                }
                            }
                        }
                    }
                    // Skips the rows of the span; the loop's own increment then moves to the row
                    // after it.
                    i = range[1];
                }
            }
        }
    }
    else {
        // up to left
        for(int i = dd.length - 1; i >= 0; i--) {
            // Rows are visited from the bottom up; for each spanning cell, every row below it is
            // squeezed within the span's columns.
            for(int j = 0; j < dd[i].length; j++) {
                if (ddg[i][j] != null) {
                    int[] range = ddg[i][j];
                    if (range[0] != range[1]) {
                        // compactify up
                        for(int ik = i + 1; ik < dd.length; ik++) {
                            // First drop row ik if it is empty across the span's columns, pulling
                            // the rows below up by one within those columns only.
                            compactifyUp(dd, ddg, ik, range);
                            // collect empty sub-ranges at ik and compactify them as well
                            List<int[]> subRanges = new ArrayList<>();
                            int last=-1;
                            // Collects runs of empty cells in row ik inside the span; with span
                            // columns 0 to 3 and cells only at 1 and 2, the runs are {0,0} and
                            // {3,3}.
                            for(int jk = range[0]; jk <= range[1]; jk++) {
                                if (dd[ik][jk] != null) {
                                    if (last != -1) {
                                        int[] subr = new int[] { last, jk - 1 };
                                        subRanges.add(subr);
                                    }
                                    if (ddg[ik][jk] != null && ddg[ik][jk][0] != ddg[ik][jk][1]) {
                                        // Jumps the scan ahead past the columns a spanning cell
                                        // covers.
                                        jk = ddg[ik][jk][1] + 1;
                                    }
                                    last = -1;
                                }
                                else {
                                    if (last == -1)
                                        last = jk;
                                }
                            }
                            if (last != -1) {
                                int[] subr = new int[] { last, range[1] };
                                subRanges.add(subr);
                            }
                            for(int[] srange : subRanges) {
                                // Each empty run is closed by pulling up the cells below it, in
                                // just that run's columns.
                                if (compactifyUp(dd, ddg, ik, srange)) {
                                    int i1 = 0;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

        // evaluate column widths and space sizes
        int[] cw = new int[dims[1]]; // column widths - max width of row and its children
        int[] cs = new int[dims[1]]; // column offsets

        // In the transposed layout slot 2 of every span stays 0, so each cell is later printed
        // plain and left-aligned, and no connector lines are drawn.
        if (transpose) {
        // simple declaration phase, max width
        for (int i = 0; i < dims[0]; i++) {
            for(int j = 0; j < dims[1]; j++) {
                if (dd[i][j] != null) {
                    cw[j] = Math.max(cw[j], dd[i][j].length() + 1);
                }
            }
        }
        }
        else {
        // horizontal span consolidation
        Map<Integer, Integer> ww = new HashMap<Integer,Integer>();
        // Bottom-up order means the child widths are known before a parent above them is checked
        // against their sum.
        for(int i = dims[0] - 1; i >= 0; i--) {
            for(int j = 0; j < dims[1]; j++) {
                if (dd[i][j] == null) {
                    continue;
                }
                int[] range = ddg[i][j];
                if (range == null || range[0] == range[1]) {
                    cw[j] = Math.max(cw[j], dd[i][j].length()+1); // +1 for guard space
                    continue;
                }
                else {
                    int wc = dd[i][j].length() + 1; // "abcd"+1 — guard char |
                    int w = 0;
                    // Sum of the current widths of the span's columns, which the parent text must
                    // fit into.
                    for(int jk = range[0]; jk <= range[1]; jk++) {
                        w += cw[jk];
                    }

                    // that many children can absorb in child width
                    // if wc < w — range is absorbable by child into its width
                    if (wc < w) {
                        // The parent fits inside its children; the sum is stored in slot 2, which
                        // marks the cell as spanning.
                        range[2] = w;
                    }
                    else {
                        // otherwise distribute char range
                        // sort a series from range with larger width first
                        Integer[] order = new Integer[range[1] - range[0] + 1];
                        for (int ii = 0; ii < order.length; ii++) {
                            order[ii] = range[0] + ii;
                        }
                        Arrays.sort(order, new Comparator<Integer>() {
                            @Override
                            public int compare(Integer o1, Integer o2) {
                                Integer w1 = cw[o1];
                                return -w1.compareTo(cw[o2]);
                            }
                        });

                        // Widen the span's columns one char at a time, widest first and
                        // round-robin, until they hold the text. Example: widths {3,5} and a
                        // 10-char text (wc 11) give order [1,0], then widths {4,7} and w = 11.
                        // Equal widths keep column order because the object sort is stable.
                        while(w < wc) {
                            for (int ii : order) {
                                cw[ii]++;
                                w++;
                                if (w >= wc)
                                    break;
                            }
                        }
                        // Stored even when it only equals wc, so the cell still counts as spanning
                        // when drawn.
                        range[2] = w;
                    }
                    // Resumes the scan to the right of the span.
                    j = range[1] + 1;
                }
            }
        }
    }

        // evaluate column char sums
        for(int i = 0; i < cw.length; i++) {
            cs[i] = cw[i];
            if (i > 0)
                cs[i] += cs[i-1]+1; // 1 for guard space
        }

        // print grid
        StringBuilder sb = new StringBuilder();
        // Formatter appends straight into sb, so formatted cells and plain appends come out in
        // call order.
        Formatter f = new Formatter(sb);

        // upper line
        for(int j = 0; j < dims[1]; j++) {
            // Columns with width 0 hold nothing anywhere and are left out of borders and rows;
            // every other column takes cw+1 chars: one '+' and cw dashes here, one space plus cw
            // padded chars in a row.
            if (cw[j] == 0) continue;
            sb.append("+");
            for(int i = 0; i < cw[j]; i++)
                sb.append('-');
        }
        sb.append('+');

        rows:
        for(int i = 0; i < dims[0]; i++) {
            // check if there is anything to draw
            boolean hasValues = false;
            // Rows with no cell at all are not printed.
            for (int j = 0; j < dims[1]; j++) {
                if (dd[i][j] != null) {
                    hasValues = true;
                    break;
                }
            }
            if (!hasValues) {
                continue rows;
            }

            sb.append("\n");
            List<int[]> ranges = new ArrayList<>();
            for(int j = 0; j < dims[1]; j++) {
                if (cw[j] == 0) continue;
                // Cells with slot 2 at 0, including empty cells and single-column nodes, print
                // left-aligned in their own column.
                if (ddg[i][j]==null || ddg[i][j][2] <= 0) {
                    if (dd[i][j] != null)
                        f.format(" %-" + cw[j] + "s", dd[i][j]);
                    else
                        f.format(" %-" + cw[j] + "s", "");
                }
                else {
                    int[] range = ddg[i][j];
                    ranges.add(range);
                    // Spanning cell width is the width of each non-empty column in the span plus
                    // one guard char for each, so it follows columns widened later by a parent;
                    // the text is then centred by padding alternately left and right.
                    int w = 0;
                    for(int ii = range[0]; ii <= range[1]; ii++) {
                        if (cw[ii] > 0)
                            w += cw[ii] + 1;
                    }

                    String v = dd[i][j];
                    while(v.length() < w) {
                        v = " " + v;
                        if (v.length() < w) {
                            v = v + " ";
                        }
                    }
                    sb.append(v);
                    // Skip to the span's last column; the loop's increment then moves to the
                    // column after it.
                    j = ddg[i][j][1];
                }
            }
            sb.append('|');

            // Rows holding spans get two more lines: a '|' under the centre of each span, then a
            // bar across it such as /--+--\ that leads down to the children.
            if (!ranges.isEmpty()) {
                StringBuilder sbp = new StringBuilder();
                StringBuilder sbw = new StringBuilder();
                sbp.append("\n");
                sbw.append("\n");

                for(int j = 0; j < dims[1]; j++) {
                    // Spans are matched by their first column, in the order they were met on the
                    // row, left to right.
                    if (!ranges.isEmpty() && ranges.get(0)[0] == j) {
                        int[] range = ranges.remove(0);
                        int w = 0;
                        for(int ii = range[0]; ii <= range[1]; ii++) {
                            if (cw[ii] > 0)
                                w += cw[ii] + 1;
                        }

                        // Centre a single '|' in the span width: for w = 7 it becomes three
                        // spaces, '|', three spaces, and the bar line below turns that into
                        // /--+--\.
                        String v = "|";
                        while(v.length() < w) {
                            v = " " + v;
                            if (v.length() < w) {
                                v = v + " ";
                            }
                        }
                        sbp.append(v);
                        v = v.replace("|", "+").replace(" ", "-");
                        // The ends become slashes only when there is an inner part; a span of
                        // width 2 keeps "-+".
                        if (v.length() > 2) {
                            v = "/" + v.substring(1, v.length() - 1) + "\\";
                        }
                        sbw.append(v);
                        j = range[1];
                    }
                    else {
                        if (cw[j] > 0) {
                            // Columns outside any span are blanked with cw+1 spaces so both lines
                            // stay aligned with the row above.
                            for(int ii = 0; ii <= cw[j]; ii++) {
                                sbp.append(' ');
                                sbw.append(' ');
                            }
                        }
                    }
                }
                sbp.append('|');
                sbw.append('|');
                sb.append(sbp).append(sbw);
            }
        }

        sb.append("\n");
        // bottom line
        for(int j = 0; j < dims[1]; j++) {
            if (cw[j] == 0) continue;
            sb.append("+");
            for(int i = 0; i < cw[j]; i++)
                sb.append('-');
        }
        sb.append('+');

        return sb.toString();
    }

    // tree rendering - we have grid, we need to render it
    public static String dumpTreeASCII(final TreeTable tt, final TreeAdapterPrinter printer) {
        // treeToTable always keeps at least one row, so dd[0] exists for reading the column count.
        int[] dims = new int[] {tt.dd.length, tt.dd[0].length};
        // Gap added to each text length when sizing columns: 2 when transposed, 3 otherwise.
        int colSepWidth = tt.transposed ? 2 : 3;

        Object[][] dd = tt.dd;
        int[][][] ddg = tt.ddg;

        // evaluate column widths and space sizes
        int[] cw = new int[dims[1]]; // column widths - max width of row and its children
        int[] cs = new int[dims[1]]; // column offsets

        if (tt.transposed) {
            // simple declaration phase, max width
            for (int i = 0; i < dims[0]; i++) {
                for(int j = 0; j < dims[1]; j++) {
                    if (dd[i][j] != null) {
                        // Without a printer, the item's toString text is used through string
                        // concatenation.
                        String v = printer != null ? printer.print(dd[i][j]) : "" + dd[i][j];
                        cw[j] = Math.max(cw[j], v.length() + colSepWidth);
                    }
                }
            }
        }
        else {
            // horizontal span consolidation
            Map<Integer, Integer> ww = new HashMap<Integer,Integer>();
            for(int i = dims[0] - 1; i >= 0; i--) {
                for(int j = 0; j < dims[1]; j++) {
                    if (dd[i][j] == null) {
                        continue;
                    }
                    int[] range = ddg[i][j];
                    if (range == null || range[0] == range[1]) {
                        String v = printer != null ? printer.print(dd[i][j]) : "" + dd[i][j];
                        cw[j] = Math.max(cw[j], v.length() + colSepWidth); // +colSepWidth for guard space | or <space>
                        continue;
                    }
                    else {
                        String v = printer != null ? printer.print(dd[i][j]) : "" + dd[i][j];
                        int wc = v.length() + colSepWidth; // "abcd"+1 — guard char |, or colSepWidth
                        int w = 0;
                        for(int jk = range[0]; jk <= range[1]; jk++) {
                            // Columns past the grid's last one are left out of the sum.
                            if (jk < cw.length) {
                                w += cw[jk];
                            }
                        }

                        // that many children can absorb in child width
                        // if wc < w — range is absorbable by child into its width
                        if (wc < w) {
                            range[2] = w;
                        }
                        else {
                            // otherwise distribute char range
                            // sort a series from range with larger width first
                            Integer[] order = new Integer[Math.min(range[1], cw.length - 1) - range[0] + 1];
                            for (int ii = 0; ii < order.length; ii++) {
                                order[ii] = range[0] + ii;
                            }
                            Arrays.sort(order, new Comparator<Integer>() {
                                @Override
                                public int compare(Integer o1, Integer o2) {
                                    Integer w1 = cw[o1];
                                    return -w1.compareTo(cw[o2]);
                                }
                            });

                            while(w < wc) {
                                for (int ii : order) {
                                    cw[ii]++;
                                    w++;
                                    if (w >= wc)
                                        break;
                                }
                            }
                            range[2] = w;
                        }
                        j = range[1] + 1;
                    }
                }
            }
        }

        // evaluate column char sums
        for(int i = 0; i < cw.length; i++) {
            cs[i] = cw[i];
            if (i > 0)
                cs[i] += cs[i-1]+colSepWidth; // colSepWidth for guard space
        }

        // print grid
        StringBuilder sb = new StringBuilder();
        Formatter f = new Formatter(sb);

        // upper line
        for(int j = 0; j < dims[1]; j++) {
            if (cw[j] == 0) continue;
            sb.append("+");
            for(int i = 0; i < cw[j]; i++)
                sb.append('-');
        }
        sb.append('+');

        rows:
        for(int i = 0; i < dims[0]; i++) {
            // check if there is anything to draw
            boolean hasValues = false;
            for (int j = 0; j < dims[1]; j++) {
                if (dd[i][j] != null) {
                    hasValues = true;
                    break;
                }
            }
            if (!hasValues) {
                continue rows;
            }

            sb.append("\n");
            List<int[]> ranges = new ArrayList<>();
            for(int j = 0; j < dims[1]; j++) {
                if (cw[j] == 0) continue;
                if (ddg[i][j]==null || ddg[i][j][2] <= 0) {
                    if (dd[i][j] != null) {
                        String v = printer != null ? printer.print(dd[i][j]) : "" + dd[i][j];
                        f.format(" %-" + cw[j] + "s", v);
                    }
                    else
                        f.format(" %-" + cw[j] + "s", "");
                }
                else {
                    int[] range = ddg[i][j];
                    ranges.add(range);
                    // The span width counts each non-empty column plus its leading space, so it
                    // matches the chars those columns take in a plain row.
                    int w = 0;
                    for(int ii = range[0]; ii <= range[1]; ii++) {
                        if (cw[ii] > 0)
                            w += cw[ii] + 1;
                    }

                    String v = printer != null ? printer.print(dd[i][j]) : "" + dd[i][j];
                    while(v.length() < w) {
                        v = " " + v;
                        if (v.length() < w) {
                            v = v + " ";
                        }
                    }
                    sb.append(v);
                    j = ddg[i][j][1];
                }
            }
            sb.append('|');

            if (!ranges.isEmpty()) {
                StringBuilder sbp = new StringBuilder();
                StringBuilder sbw = new StringBuilder();
                sbp.append("\n");
                sbw.append("\n");

                for(int j = 0; j < dims[1]; j++) {
                    if (!ranges.isEmpty() && ranges.get(0)[0] == j) {
                        int[] range = ranges.remove(0);
                        int w = 0;
                        for(int ii = range[0]; ii <= range[1]; ii++) {
                            if (cw[ii] > 0)
                                w += cw[ii] + 1;
                        }

                        String v = "|";
                        while(v.length() < w) {
                            v = " " + v;
                            if (v.length() < w) {
                                v = v + " ";
                            }
                        }
                        sbp.append(v);
                        v = v.replace("|", "+").replace(" ", "-");
                        if (v.length() > 2) {
                            v = "/" + v.substring(1, v.length() - 1) + "\\";
                        }
                        sbw.append(v);
                        j = range[1];
                    }
                    else {
                        if (cw[j] > 0) {
                            for(int ii = 0; ii <= cw[j]; ii++) {
                                sbp.append(' ');
                                sbw.append(' ');
                            }
                        }
                    }
                }
                sbp.append('|');
                sbw.append('|');
                sb.append(sbp).append(sbw);
            }
        }

        sb.append("\n");
        // bottom line
        for(int j = 0; j < dims[1]; j++) {
            if (cw[j] == 0) continue;
            sb.append("+");
            for(int i = 0; i < cw[j]; i++)
                sb.append('-');
        }
        sb.append('+');

        return sb.toString();
    }

    // evaluate cell areas, column widths and row heights of the grid
    public static void evaluateTreeCells(final TreeTable tt, final TreeAdapterPrinter printer, float rowSepHeight, float colSepWidth) {
        // Float counterpart of the width pass. It stores each cell's size, the widest width per
        // column and the tallest height per row in tt, and widens span columns where a parent is
        // wider than its children.
        int[] dims = new int[] {tt.dd.length, tt.dd[0].length};

        Object[][] dd = tt.dd;
        int[][][] ddg = tt.ddg;
        // An entry stays null for each empty cell.
        float[][][] areas = new float[tt.dd.length][tt.dd[0].length][]; // rows, cols, cell size
        float[] cw = new float[dims[1]]; // column widths - max width of row and its children
        float[] rh = new float[dims[0]]; // row heights - max height of column

        // The arrays are put on tt before they are filled; tt sees the results because it holds
        // these same arrays.
        tt.areas = areas;
        tt.areaCols = cw;
        tt.areaRows = rh;

        int[] cs = new int[dims[1]]; // column offsets

        if (tt.transposed) {
            // simple declaration phase, max width
            for (int i = 0; i < dims[0]; i++) {
                for(int j = 0; j < dims[1]; j++) {
                    if (dd[i][j] != null) {
                        // Without a printer every cell measures {0, 0}, so widths and heights come
                        // out as just the separators.
                        float[] ff = printer != null ? printer.size(dd[i][j]) : new float[] {0f,0f};
                        areas[i][j] = ff;
                        // size[0] is the width and size[1] the height, as in the other branch.
                        rh[i] = Math.max(rh[i], ff[1] + rowSepHeight);
                        cw[j] = Math.max(cw[j], ff[0] + colSepWidth);
                    }
                }
            }
        }
        else {
            // horizontal span consolidation
            Map<Integer, Integer> ww = new HashMap<Integer,Integer>();
            for(int i = dims[0] - 1; i >= 0; i--) {
                for(int j = 0; j < dims[1]; j++) {
                    if (dd[i][j] == null) {
                        continue;
                    }
                    int[] range = ddg[i][j];
                    if (range == null || range[0] == range[1]) {
                        float[] ff = printer != null ? printer.size(dd[i][j]) : new float[] {0f,0f};
                        areas[i][j] = ff;
                        rh[i] = Math.max(rh[i], ff[1] + rowSepHeight);
                        cw[j] = Math.max(cw[j], ff[0] + colSepWidth); // +colSepWidth for guard space | or <space>
                        continue;
                    }
                    else {
                        // A spanning cell also widens its own column and sets its row height like
                        // a plain cell, before it is checked against the span.
                        float[] ff = printer != null ? printer.size(dd[i][j]) : new float[] {0f,0f};
                        areas[i][j] = ff;
                        rh[i] = Math.max(rh[i], ff[1] + rowSepHeight);
                        cw[j] = Math.max(cw[j], ff[0] + colSepWidth);
                        // The span comparison uses size[0] plus the column separator, and the
                        // summed child widths are cut to int.
                        float wc = ff[0] + colSepWidth; // "abcd"+1 — guard char |, or colSepWidth
                        // w is an int, so each += drops the fraction of that column's width:
                        // widths {10.5, 20.7} sum to 30.
                        int w = 0;
                        for(int jk = range[0]; jk <= range[1]; jk++) {
                            w += cw[jk];
                        }

                        // that many children can absorb in child width
                        // if wc < w — range is absorbable by child into its width
                        if (wc < w) {
                            // range[2] holds the truncated int sum, not the float widths.
                            range[2] = w;
                        }
                        else {
                            // otherwise distribute char range
                            // sort a series from range with larger width first
                            Integer[] order = new Integer[range[1] - range[0] + 1];
                            for (int ii = 0; ii < order.length; ii++) {
                                order[ii] = range[0] + ii;
                            }
                            Arrays.sort(order, new Comparator<Integer>() {
                                @Override
                                public int compare(Integer o1, Integer o2) {
                                    Float w1 = cw[o1];
                                    return -w1.compareTo(cw[o2]);
                                }
                            });

                            // Columns grow by 1.0 per step, widest first, until the truncated sum
                            // reaches wc.
                            while(w < wc) {
                                for (int ii : order) {
                                    cw[ii]++;
                                    w++;
                                    if (w >= wc)
                                        break;
                                }
                            }
                            range[2] = w;
                        }
                        j = range[1] + 1;
                    }
                }
            }
        }

        // print grid
        StringBuilder sb = new StringBuilder();
        Formatter f = new Formatter(sb);

        // upper line
        for(int j = 0; j < dims[1]; j++) {
            if (cw[j] == 0l) continue;
            sb.append("+");
            for(int i = 0; i < cw[j]; i++)
                sb.append('-');
        }
        sb.append('+');

        rows:
        for(int i = 0; i < dims[0]; i++) {
            // check if there is anything to draw
            boolean hasValues = false;
            for (int j = 0; j < dims[1]; j++) {
                if (dd[i][j] != null) {
                    hasValues = true;
                    break;
                }
            }
            if (!hasValues) {
                continue rows;
            }

            sb.append("\n");
            List<int[]> ranges = new ArrayList<>();
            for(int j = 0; j < dims[1]; j++) {
                if (cw[j] == 0) continue;
                if (ddg[i][j]==null || ddg[i][j][2] <= 0) {
                    if (dd[i][j] != null) {
                        String v = printer != null ? printer.print(dd[i][j]) : "" + dd[i][j];
                        f.format(" %-" + cw[j] + "s", v);
                    }
                    else
                        f.format(" %-" + cw[j] + "s", "");
                }
                else {
                    int[] range = ddg[i][j];
                    ranges.add(range);
                    int w = range[2];
                    for(int ii = range[0]; ii <= range[1]; ii++) {
                        if (cw[ii] > 0)
                            w++;
                    }

                    String v = printer != null ? printer.print(dd[i][j]) : "" + dd[i][j];
                    while(v.length() < w) {
                        v = " " + v;
                        if (v.length() < w) {
                            v = v + " ";
                        }
                    }
                    sb.append(v);
                    j = ddg[i][j][1] + 1;
                }
            }
            sb.append('|');

            if (!ranges.isEmpty()) {
                StringBuilder sbp = new StringBuilder();
                StringBuilder sbw = new StringBuilder();
                sbp.append("\n");
                sbw.append("\n");

                for(int j = 0; j < dims[1]; j++) {
                    if (!ranges.isEmpty() && ranges.get(0)[0] == j) {
                        int[] range = ranges.remove(0);
                        int w = range[2];
                        for(int ii = range[0]; ii <= range[1]; ii++) {
                            if (cw[ii] > 0)
                                w++;
                        }

                        String v = "|";
                        while(v.length() < w) {
                            v = " " + v;
                            if (v.length() < w) {
                                v = v + " ";
                            }
                        }
                        sbp.append(v);
                        v = v.replace("|", "+").replace(" ", "-");
                        if (v.length() > 2) {
                            v = "/" + v.substring(1, v.length() - 1) + "\\";
                        }
                        sbw.append(v);
                        j = range[1] + 1;
                    }
                    else {
                        if (cw[j] > 0) {
                            for(int ii = 0; ii <= cw[j]; ii++) {
                                sbp.append(' ');
                                sbw.append(' ');
                            }
                        }
                    }
                }
                sbp.append('|');
                sbw.append('|');
                sb.append(sbp).append(sbw);
            }
        }

        sb.append("\n");
        // bottom line
        for(int j = 0; j < dims[1]; j++) {
            if (cw[j] == 0) continue;
            sb.append("+");
            for(int i = 0; i < cw[j]; i++)
                sb.append('-');
        }
        sb.append('+');
    }

    /**
     * Result of treeToTable: dd holds the items and ddg the span arrays, both [row][col];
     * evaluateTreeCells adds areas, areaCols and areaRows.
     */
    public static class TreeTable<T> {
        /**
         * Items by [row][col]; null means an empty cell.
         */
        public Object[][] dd;
        /**
         * Per cell {first column, last column, span width}, or null where no item was placed; in
         * transposed tables the first two entries are row indexes.
         */
        public int[][][]  ddg;
        /**
         * {width, height} per cell from the printer, null for empty cells.
         */
        public float[][][] areas;
        /**
         * Widest cell width plus the column separator, per column.
         */
        public float[] areaCols;
        /**
         * Tallest cell height plus the row separator, per row.
         */
        public float[] areaRows;
        /**
         * Set when rows and columns were swapped; the renderers then skip span widening.
         */
        public boolean transposed;
    }

    // constructs table object with grid layout - which is second step after construction of grid rows/columns
    // this is internal representation
    public static TreeTable treeToTable(final TreeAdapter root, boolean transpose, final TreeAdapterPrinter printer) {
        // Places every RowColAware node at its (row, col), swapped when transpose is set. It then
        // closes empty rows or columns inside each span and trims empty trailing rows.
        int[] dims = evaluateTreeBounds(root);
        if (transpose) {
            int c = dims[0];
            dims[0] = dims[1];
            dims[1] = c;
        }

        dims[0]++;
        dims[1]++;

        Object[][] dd = new Object[dims[0]][dims[1]];
        int[][][] ddg = new int[dims[0]][dims[1]][];

        List<TreeAdapter> all = treeAsList(root);

        for (TreeAdapter ta : all) {
            if (ta instanceof RowColAware) {
                RowColAware rcs = (RowColAware)ta;
                int row = rcs.getRow();
                int col = rcs.getCol();
                if (transpose) {
                    int c = row;
                    row = col;
                    col = c;
                }
                if (printer != null) {
                    // Hidden nodes leave their cell empty but still count toward the bounds
                    // computed above.
                    if (printer.isVewable(ta))
                        dd[row][col] = ta.item();
                }
                else
                    dd[row][col] = ta.item() != null ? ta.item() : null;

                // Only filled cells get a span array.
                if (dd[row][col] != null) {
                    ddg[row][col] = rcs.getColRange();
                    // The copy gives the span array its own slot 2 for the width and leaves the
                    // adapter's returned array untouched.
                    ddg[row][col] = Arrays.copyOf(ddg[row][col], ddg[row][col].length + 1);
                }
            }
        }

        // collapse dd to get short layout
        if (transpose) {
        // up to left
        for(int j = 0; j < dims[1]; j++) {
            for(int i = 0; i < dims[0]; i++) {
                if (ddg[i][j] != null) {
                    int[] range = ddg[i][j];
                    if (range[0] != range[1]) {
                        // Same centring as in dumpTreeASCII: span rows 0 to 3 give 0 + 3/2 = 1.
                        int newRow = range[0] + (range[1] - range[0]) / 2;

                        if (dd[newRow][j] == null) {
                            dd[newRow][j] = dd[i][j];
                            dd[i][j] = null;
                            ddg[newRow][j] = range;
                            ddg[i][j] = null;
                        }

                        // check the gaps to the left
                        for (int jk = dd[i].length - 1; jk > j; jk--) {
                            boolean empty = true;
                            for (int ik = range[0]; ik <= range[1]; ik++) {
                                if (dd[ik][jk] != null) {
                                    empty = false;
                                    break;
                                }
                            }
                            if (empty) {
                                for(int jjk = jk + 1; jjk < dd[i].length; jjk++) {
                                    for(int ik = range[0]; ik <= range[1]; ik++) {
                                        dd[ik][jjk - 1] = dd[ik][jjk];
                                        dd[ik][jjk] = null;
                                        ddg[ik][jjk - 1] = ddg[ik][jjk];
                                        ddg[ik][jjk] = null;
                                    }
                                }
                            }
                        }
                    }
                    // Skip past the span's rows; for a single-position cell this leaves i
                    // unchanged.
                    i = range[1];
                }
            }
        }
    }
    else {
        // up to left
        for(int i = dd.length - 1; i >= 0; i--) {
            for(int j = 0; j < dd[i].length; j++) {
                if (ddg[i][j] != null) {
                    int[] range = ddg[i][j];
                    if (range[0] != range[1]) {
                        // compactify up
                        for(int ik = i + 1; ik < dd.length; ik++) {
                            compactifyUp(dd, ddg, ik, range);
                            // collect empty sub-ranges at ik and compactify them as well
                            List<int[]> subRanges = new ArrayList<>();
                            int last=-1;
                            for(int jk = range[0]; jk <= range[1]; jk++) {
                                if (dd[ik][jk] != null) {
                                    if (last != -1) {
                                        int[] subr = new int[] { last, jk - 1 };
                                        subRanges.add(subr);
                                    }
                                    if (ddg[ik][jk] != null && ddg[ik][jk][0] != ddg[ik][jk][1]) {
                                        jk = ddg[ik][jk][1] + 1;
                                    }
                                    last = -1;
                                }
                                else {
                                    if (last == -1)
                                        last = jk;
                                }
                            }
                            if (last != -1) {
                                int[] subr = new int[] { last, range[1] };
                                subRanges.add(subr);
                            }
                            for(int[] srange : subRanges) {
                                if (compactifyUp(dd, ddg, ik, srange)) {
                                    int i1 = 0;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

        // remove empty lines
        int maxi = 0;
        // Find the last row with any cell; rows after it are cut off.
        for(int i = 0; i < dd.length; i++) {
            boolean empty = true;
            for(int j = 0; j < dd[i].length; j++) {
                if (dd[i][j] != null) {
                    empty = false;
                    break;
                }
            }
            if (!empty) {
                maxi = Math.max(maxi, i);
            }
        }
        // maxi becomes a row count and is at least 1, even for a grid with no cells.
        maxi++;

        TreeTable tt = new TreeTable(); // table of objects and grid ranges - another level of abstraction
        // Arrays.copyOf copies only the outer array, so the kept row arrays are shared with dd and
        // ddg.
        tt.dd = maxi < dd.length ? Arrays.copyOf(dd, maxi) : dd;
        tt.ddg = maxi < dd.length ? Arrays.copyOf(ddg, maxi) : ddg;
        tt.transposed = transpose;

        return tt;
    }

    /**
     * Debug map of a TreeTable, drawn by the array overload.
     */
    public static String dumpGridLayout(TreeTable tt, int... lim) {
        return dumpGridLayout(tt.dd, tt.ddg, lim);
    }
    /**
     * Draws one character per cell: '-' for a single cell, a run of '*' for a spanning cell and a
     * space for an empty one, with the row index in brackets at the start of each line.
     */
    public static String dumpGridLayout(Object[][] dd, int[][][] ddg, int... lim) {
        StringBuilder sb = new StringBuilder();
        Formatter f = new Formatter(sb);

        // lim optionally caps rows (lim[0]) and columns (lim[1]); with no lim, both cover the full
        // grid.
        int maxi = lim != null  && lim.length >= 1 ? Math.min(dd.length, lim[0]) : dd.length; // total rows
        int maxj = lim != null  && lim.length >= 2 ? Math.min(dd[0].length, lim[1]): dd[0].length; // total cols

        // Header row: '.' per column and '+' at every tenth column after the first, to help count
        // columns.
        f.format("\n[%-3s] ", "");
        for (int j = 0; j < maxj; j++) {
            if (j > 0 && j % 10 == 0) {
                sb.append('+');
            }
            else
                sb.append(".");
        }
        for(int i = 0; i < maxi; i++) {
            f.format("\n[%-3s] ", i);
            for(int j = 0; j < maxj; j++) {
                if (dd[i][j] != null) {
                    if (ddg[i][j] != null && ddg[i][j][0] != ddg[i][j][1]) {
                        // The star run goes up to the span end inclusive, or to the last shown
                        // column when the span is cut off.
                        for(int jj = ddg[i][j][0]; jj <= Math.min(ddg[i][j][1], maxj - 1); jj++) {
                            sb.append("*");
                        }
                        // Skip to the span's last column so its cells are not drawn twice; the
                        // loop increment moves on.
                        j = ddg[i][j][1];
                    }
                    else
                        sb.append("-");
                }
                else
                    sb.append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * Removes row ik within the given columns when all its cells there are empty. Each lower row
     * moves up one step inside those columns, and the bottom row's cells there are emptied; cells
     * outside the columns stay put. Returns true when row ik was empty, even if it was the last
     * row and nothing moved. Example: with columns {1,2} empty in row 3, rows 4 and below move up
     * to row 3 and below in columns 1 and 2.
     */
    public static boolean compactifyUp(Object[][] dd, int[][][] ddg, int ik, int[] range) {
        boolean empty = true;
        for(int jk = range[0]; jk <= range[1]; jk++) {
            if (dd[ik][jk] != null) {
                empty = false;
                break;
            }
        }
        if (empty) {
            for(int iik = ik + 1; iik < dd.length; iik++) {
                for(int jk = range[0]; jk <= range[1]; jk++) {
                    dd[iik - 1][jk] = dd[iik][jk];
                    dd[iik][jk] = null;
                    ddg[iik - 1][jk] = ddg[iik][jk];
                    ddg[iik][jk] = null;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Base adapter that builds child adapters on demand from children(T) and createChild, and
     * stores its own row and column.
     */
    public static abstract class TreeAdapterImpl<T> implements TreeAdapter<T>, RowColAware {
        protected int row, col;
        protected T item;
        /**
         * Child adapters are built once and kept, so positions set on them by rebuildTreeLayout
         * survive later children() calls; building new adapters each time would lose them.
         */
        List<TreeAdapterImpl<T>> cache;

        public TreeAdapterImpl(T item) {
            this.item = item;
        }

        /**
         * Calls the setters, so a subclass that overrides them runs its code during construction.
         */
        public TreeAdapterImpl(T item, int row, int col) {
            this.item = item;
            setRow(row);
            setCol(col);
        }

        @Override
        public int getRow() {
            return row;
        }

        @Override
        public void setRow(int row) {
            this.row = row;
        }

        @Override
        public int getCol() {
            return col;
        }

        @Override
        public void setCol(int col) {
            this.col = col;
        }

        /**
         * Widens {col, col} by the ranges of every RowColAware child, recursively, so it walks the
         * whole subtree on each call. Example: a node at column 2 whose leaves sit at columns 2
         * and 4 gives {2, 4}.
         */
        @Override
        public int[] getColRange() {
            int[] r = new int[] { getCol(), getCol() };
            if (hasChildren()) {
                for(TreeAdapter<T> child : children()) {
                    if (child instanceof RowColAware) {
                        RowColAware rca = (RowColAware)child;
                        int[] rr = rca.getColRange();
                        r[0] = Math.min(r[0], rr[0]);
                        r[1] = Math.max(r[1], rr[1]);
                    }
                }
            }
            return r;
        }

        public T item() {
            return item;
        }

        public List<TreeAdapter<T>> children() {
            // On the first call only, builds the adapters and caches them.
            if (cache == null) {
                cache = new ArrayList<TreeAdapterImpl<T>>();
                if (hasChildren()) {
                    List<T> children = children(item());
                    int col = 0;
                    for(T t : children) {
                        TreeAdapterImpl ta = createChild(t);
                        // Children start one row below the parent and are numbered 0, 1, 2 within
                        // their own list; rebuildTreeLayout replaces these with grid columns.
                        ta.setRow(getRow() + 1);
                        ta.setCol(col++);
                        cache.add(ta);
                    }
                }
            }
            // Unmodifiable view over the cache, so callers cannot add or remove adapters but get
            // the same adapter objects each time.
            return Collections.unmodifiableList(cache);
        }

        /**
         * Returns the payload's children; hasChildren treats null or empty as a leaf.
         */
        public abstract List<T> children(T parent);

        /**
         * Wraps a child payload in an adapter; it is called once per child when the cache is
         * built.
         */
        public abstract TreeAdapterImpl<T>  createChild(T value);

        /**
         * Asks children(T) again on every call instead of using the cache.
         */
        public boolean hasChildren() {
            List<T> children = children(item());
            return children != null && !children.isEmpty();
        }
    }


    /**
     * Depth-first pre-order: the root, then each child's subtree in children() order; a null root
     * gives an empty list. Recursion depth equals the tree depth.
     */
    public static <T> List<TreeAdapter<T>> treeAsList(TreeAdapter<T> root) {
        List<TreeAdapter<T>> r = new ArrayList<TreeAdapter<T>>();

        if (root != null) {
            r.add(root);
            if (root.hasChildren()) {
                for(TreeAdapter<T> child : root.children()) {
                    r.addAll(treeAsList(child));
                }
            }
        }

        return r;
    }

    /**
     * Assigns positions: depth below the start row becomes the row, and children go left to right
     * starting at the parent's column, so a parent shares its first child's column. Returns
     * {deepest row reached, column value}, where a leaf returns its own column and a parent one
     * more than its last visited child's result. Only RowColAware children are visited. Example
     * from (0,0): a root with children P (leaves x, y) and leaf Q puts x at 0 and y at 1, P
     * returns 2, so Q goes to column 3.
     */
    public static int[] rebuildTreeLayout(TreeAdapter root, int row, int col) {
        int[] r = new int[] { row, col };
        // Prints each visited node's start position and item to standard output.
        System.out.println(CommonTools.dumpArray(r)+"  "+(root != null ? root.item() : null));
        if (root != null) {
            if (root instanceof RowColAware) {
                RowColAware rca = (RowColAware)root;
                rca.setRow(row);
                rca.setCol(col);
            }
            if (root.hasChildren()) {
                for(TreeAdapter child : (List<TreeAdapter>)root.children()) {
                    if (child instanceof RowColAware) {
                        int[] rr = rebuildTreeLayout(child, row + 1, col);
                        r[0] = Math.max(r[0], rr[0]);
                        // The next child starts one column after this child's result, which leaves
                        // column 2 empty in the example above.
                        r[1] = rr[1] + 1;
                        col = r[1];
                    }
                }
            }
        }
        return r;
    }

}
