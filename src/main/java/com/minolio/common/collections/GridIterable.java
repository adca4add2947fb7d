package com.minolio.common.collections;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterable allows to cycle through the n-dimensional grid one point at the time.
 */

public class GridIterable implements Iterable<int [] > {

    /**
     * Extent of each dimension; the last index varies fastest, so points come in row-major order.
     */
    int [] dim;
    boolean reverse = false;

    public GridIterable(int... dim) {
        // Copied so later changes to the caller's array do not change the grid shape.
        this.dim = Arrays.copyOf(dim,dim.length);
    }

    public GridIterable(boolean reverse,int... dim) {
        this.dim = Arrays.copyOf(dim,dim.length);
        this.reverse = reverse;
    }

    @Override
    public Iterator<int[]> iterator() {
        // The iterable itself is passed as owner, so onChangeDimension sees this instance unless a
        // subclass supplies another.
        return reverse ? gridIteratorReverse(this) : gridIterator(this);
    }

    /**
     * Override to create custom iterators.
     * @param owner that could be iterable or whoever called this method.
     */
    public GridIterator gridIterator(Object owner) {
        return new GridIterator(owner);
    }

    /**
     * Override this method to create customised reverse iterators.
     *
     * @param owner that could be iterable or whoever called this method.
     */
    public ReverseGridIterator gridIteratorReverse(Object owner) {
        return new ReverseGridIterator(owner);
    }

    /**
     * Override to provide own clone for each point.
     * @param cell current point of the iterator
     * @return copy of the point returned to the caller
     */
    public int[] adjust(int [] cell) {
        // Iterators hand out copies because they keep mutating their own cell after next returns.
        if (cell!=null) {
            return Arrays.copyOf(cell, cell.length);
        }

        // Reached only when an iterator calls this after its cell became null.
        throw new NoSuchElementException();
    }

    /**
     * Override to observe changes of the higher dimensions.
     * @param dimIdx lowest index of the dimension that was changed
     * @param cell new current point, null when the iteration is over
     * @param owner owner of the iterator
     */
    public void onChangeDimension(int dimIdx, int [] cell, Object owner) {
    }

    public class GridIterator implements Iterator<int []> {

        /**
         * Starts at the origin, for example {0,0} for a 2x3 grid, yielding {0,0},{0,1},{0,2},{1,0}
         * and so on.
         */
        int [] cell = new int[dim.length];
        int dIdx = dim.length-1;
        Object owner = GridIterable.this;

        public GridIterator(Object owner) {
            if (owner != null) {
                this.owner = owner;
            }
            for (int i=0; i<dim.length; i++) {
                // Any dimension of zero or less makes the grid empty, so the iterator starts
                // exhausted.
                if (dim[i]<1) {
                    cell = null;
                    break;
                }
            }

        }

        @Override
        public boolean hasNext() {
            return cell != null;
        }

        @Override
        public int[] next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            // The copy is taken before advancing, so the caller gets the point as it was.
            int []result = adjust(cell);
            cell[dIdx]++;
            if (cell[dIdx] == dim[dIdx]) {
                dimensionChange();
            }
            return result;
        }

        /**
         * Carries an overflow from the last index into the lower ones, like an odometer; a null
         * cell marks the end.
         */
        void dimensionChange() {
            if (dIdx == 0) {
                cell = null;
                return;
            }
            int minChanged = dIdx;
            // The last index is reset before the carry, so the cell passed to the listener is the
            // next point.
            cell[dIdx] = 0;
            for (int i=dIdx-1; i>=0; i--) {
                cell[i]++;
                if (cell[i] < dim[i]) {
                    break;
                } else if (i == 0) {
                    cell = null;
                    break;
                } else {
                    cell[i] = 0;
                }
                // minChanged is lowered only when the carry passes through a dimension, so it is
                // the lowest index that wrapped.
                minChanged = i;
            }
            // When the iteration ends, this is still called, with a null cell.
            onChangeDimension(minChanged,cell,this.owner);
        }

        /**
         * With fit, each coordinate is clamped into 0..dim-1. Without fit the coordinates are
         * copied as they are; an out-of-range one ends the iteration.
         */
        public void set(int [] startCell, boolean fit) {
            if (this.cell==null) {
                this.cell = new int[dim.length];
            }
            // Only the leading min(startCell.length, dim.length) coordinates are touched; the
            // others keep their current values.
            for (int i = 0; i<Math.min(startCell.length,dim.length); i++) {
                if (fit) {
                    cell[i] = Math.min(dim[i]-1, Math.max(0,startCell[i]));
                } else {
                    if (startCell[i]<0 || startCell[i]>=dim[i]) {
                        this.cell = null;
                        break;
                    }
                    cell[i] = startCell[i];
                }
            }
        }

        /**
         * Moves past every point whose coordinate at level equals value, but only if the current
         * point has it. A carry into lower levels happens as in dimensionChange, without calling
         * onChangeDimension.
         */
        public void skip(int level, int value) {
            if (level<0 || level>=dim.length) return;
            if (this.cell==null) return;
            if (this.cell[level]==value) {
                // skip this value on this level
                cell[level]++;
                if (cell[level]>=dim[level]) {
                    cell[level] = 0;
                    for (int i=level-1; i>=0; i--) {
                        cell[i]++;
                        if (cell[i]<dim[i]) {
                            break;
                        } else {
                            if (i==0) {
                                this.cell = null;
                                break;
                            }
                            cell[i] = 0;
                        }
                    }
                }
                // Higher levels restart at 0, so the next point is the first one with the new
                // prefix.
                if (cell != null) {
                    // set everything above this level to 0
                    for (int i=level+1; i<dim.length; i++) {
                        cell[i] = 0;
                    }
                }
            }
        }
    }

    /**
     * Mirror of GridIterator: starts at the last point and decrements, again with the last index
     * varying fastest.
     */
    public class ReverseGridIterator implements Iterator<int[]> {

        int [] cell = new int[dim.length];
        int dIdx = dim.length-1;
        Object owner = GridIterable.this;

        public ReverseGridIterator(Object owner) {
            if (owner != null) {
                this.owner = owner;
            }
            set(dim,true);
            // As in GridIterator, any dimension below 1 makes the grid empty.
            for (int d : dim) if (d<1) cell = null;
        }

        @Override
        public boolean hasNext() {
            return cell != null;
        }

        @Override
        public int[] next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            int [] result = adjust(cell);
            // An underflow below 0 triggers a borrow from the lower indices.
            cell[dIdx]--;
            if (cell[dIdx]<0) {
                dimensionChange();
            }
            return result;
        }

        void dimensionChange() {
            if (dIdx == 0) {
                cell = null;
                return;
            }
            int minChanged = dIdx;
            // The last index wraps to its maximum before the borrow, so the listener sees the next
            // point.
            cell[dIdx] = dim[dIdx]-1;
            for (int i=dIdx-1; i>=0; i--) {
                cell[i]--;
                if (cell[i] >= 0) {
                    break;
                } else if (i == 0) {
                    cell = null;
                    break;
                } else {
                    cell[i] = dim[i]-1;
                }
                minChanged = i;
            }
            onChangeDimension(minChanged,cell,this.owner);
        }

        public void set(int [] startCell, boolean fit) {
            if (this.cell==null) {
                this.cell = new int[dim.length];
            }
            for (int i = 0; i<Math.min(startCell.length,dim.length); i++) {
                if (fit) {
                    cell[i] = Math.min(dim[i]-1, Math.max(0,startCell[i]));
                } else {
                    if (startCell[i]<0 || startCell[i]>=dim[i]) {
                        this.cell = null;
                        break;
                    }
                    cell[i] = startCell[i];
                }
            }
        }

        public void skip(int level, int value) {
            if (level<0 || level>=dim.length) return;
            if (this.cell==null) return;
            if (this.cell[level]==value) {
                // skip this value on this level
                cell[level]--;
                if (cell[level] < 0) {
                    cell[level] = dim[level]-1;
                    for (int i=level-1; i>=0; i--) {
                        cell[i]--;
                        if (cell[i]>=0) {
                            break;
                        } else {
                            if (i==0) {
                                this.cell = null;
                                break;
                            }
                            cell[i] = dim[i]-1;
                        }
                    }
                }
                if (cell != null) {
                    // set everything above this level to its maximum
                    for (int i=level+1; i<dim.length; i++) {
                        // Higher levels restart at their maximum, the first point in reverse order
                        // with the new prefix.
                        cell[i] = dim[i]-1;
                    }
                }
            }
        }
    }

    public int[] getDimensions() {
        // Returns the internal array itself, so changes to it change the grid of later iterators.
        return dim;
    }
}
