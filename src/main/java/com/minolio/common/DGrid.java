package com.minolio.common;

import com.minolio.common.collections.GridIterable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A D-dimensional grid that assigns a cell to every object.
 *
 * @param <T> The object type that this grid describes
 */
public class DGrid<T> {
	int dimensions = 2;
	List<T> objects;
	// contains the cells of all objects - the first index of the array is
	// the same as the index in objects
	int[][] grid;
	
	public DGrid(Iterable<T> objects) {
		this.setObjects(objects);
		init();
	}

	public DGrid(Iterable<T> objects, int gridDimensions) {
		dimensions = gridDimensions;
		this.setObjects(objects);
		init();
	}

	public DGrid(int gridDimensions, T... objects) {
		dimensions = gridDimensions;
		this.setObjects((objects != null)? Arrays.asList(objects) : null);
		init();
	}
	
	DGrid(Iterable<T> objects, int[][] cells) {
// This constructor is used ONLY when merging two existing grids
		setObjects(objects);		
		// The dimension count is taken from the first cell, so cells must hold at least one
		// non-null row.
		dimensions = cells[0].length;
		this.grid = cells;		
	}

	public List<T> getObjects() {
		return Collections.unmodifiableList(objects);
	}

	public void setObjects(Iterable<T> objects) {
		if (objects instanceof List) {
			this.objects = (List<T>)objects;
		} else {
			this.objects = new ArrayList<T>();
			for (T o : objects) 
				this.objects.add(o);			
		}
	}

	public int getDimensions() {
		return dimensions;
	}

	public void setDimensions(int dimensions) {
		this.dimensions = dimensions;
		init();
	}

	public int[] getGridDimensions() {
		// The upper bound is copied by getBounds, so adding 1 to it does not touch the grid; a
		// bound of 3 gives a size of 4 levels.
		int[] dim = getBounds()[1];
		for (int ii = 0; ii < dim.length; ii++)
			dim[ii] = dim[ii] + 1;
		return dim;
	}

	public int[][] getGrid() {
		return this.grid;
	}

/**
 * Returns the bounds of the pre-initialized grid object.
 * @return An array of two integer vectors, the first vector being the threshold values
 *   of coordinates for lower bound of every axis, the second integer vector being the
 *   threshold values of coordinates for the upper bound of every axis.
 */	
	public int[][] getBounds() {
		if (grid == null || grid.length == 0) return new int[][] {};
			
		// Both bounds start from the first cell, so grid[0] must be non-null even though later
		// null cells are skipped.
		int[][] result = new int[][] {
				Arrays.copyOf(grid[0], grid[0].length), 
				Arrays.copyOf(grid[0], grid[0].length)
			};
		int[] min = result[0]; 
		int[] max = result[1];
		
		for (int i = 0 ; i < grid.length; i++) {
			if (grid[i] == null) continue;

			for (int ii = 0; ii < grid[i].length; ii++) {
				min[ii] = Math.min(min[ii], grid[i][ii]);
				max[ii] = Math.max(max[ii], grid[i][ii]);
			}
		}
		return result;
	}
	
	public int[][] getBounds(int[] absMin, int[] absMax) {
		int[] min = null, max = null;

		for (int i = 0; i < grid.length; i++) {
			if (grid[i] == null) continue;
			
			boolean matches = true;
			for (int ii = 0; ii < grid[i].length; ii++)
				if ((absMin != null && grid[i][ii] < absMin[ii]) || 
					(absMax != null && grid[i][ii] > absMax[ii])) {
					matches = false;
					break;
				}
			if (!matches) continue;
			
			for (int ii = 0; ii < grid[i].length; ii++) {
				// min and max start as copies of the first cell inside the range; if no cell
				// matches, both stay null in the result.
				if (min == null) min = Arrays.copyOf(grid[i], grid[i].length);
					else min[ii] = Math.min(min[ii], grid[i][ii]);
				if (max == null) max = Arrays.copyOf(grid[i], grid[i].length);
					else max[ii] = Math.max(max[ii], grid[i][ii]);
			}			
		}		
		return new int[][] { min, max };
	}
	
	/**
	 * Returns the approximate center of the Grid by averaging the bounds
	 * of the grid. Note that for grids that have null cells that are inside the 
	 * grid's bounds, will return an incorrect place for the center.
	 * @return The location of the grid's center, or {@code null} if no grid exists.
	 */		
	public int[] getCenter() {
		int[][] bounds = getBounds();
		if (bounds == null || bounds.length == 0) return null;
		
		int[] c = new int[getDimensions()];
		for (int ii = 0; ii < c.length; ii++) 
			c[ii] = (bounds[0][ii] + bounds[1][ii])/2;
		return c;
	}
	
	public void expand(int spacingCells) {
		for (int i = 0; i < grid.length; i++) {
			if (grid[i] == null) continue;
			
			for (int ii = 0; ii < grid[i].length; ii++)
				grid[i][ii] = grid[i][ii] * spacingCells;
		}	
	}

	public int[][] zeroBase() {
		int[][] bounds = getBounds();
		// Each axis is shifted so its lowest coordinate becomes 0; null cells are not skipped
		// here.
		for (int ii = 0 ; ii < bounds[0].length; ii++) {
			if (bounds[0][ii] != 0) {
				int d = -bounds[0][ii];
				for (int[] cell : grid) {
					cell[ii] += d;
				}
			}
			// The upper bound is lowered by the old lower bound, e.g. bounds 2..7 become 0..5.
			bounds[1][ii] -= bounds[0][ii];
			bounds[0][ii] = 0;
		}
		return bounds;
	}
/**
 * Moves the grid to a zero base and removes empty levels along every axis.
 * @param minSpacing The number of empty levels that are kept between occupied ones
 */
	public void compact(int minSpacing) {
		int[][] bounds = zeroBase();
		int[] levels = new int[bounds[1].length];
		Arrays.fill(levels, 1);
		
		for (int ii = 0; ii < bounds[0].length; ii++) {
			// Only levels from 1 up to max - minSpacing are tested, so level 0 stays occupied and
			// a level is removed only when it and the minSpacing levels above it hold no cell.
			for (int j = levels[ii]; j < bounds[1][ii] - minSpacing; j++) {
				boolean empty = true;
				for (int[] cell : grid) {
					for (int jj = 0; jj <= minSpacing; jj++)
						if (cell[ii] == j + jj) { 
							empty = false;
							break;
						}
					if (!empty) break;
				}
				if (empty) {
					// Every cell above the empty level moves down by one; the same j is then tested
					// again, so a whole run of empty levels is removed.
					for (int[] cell : grid) 
						if (cell[ii] > j) cell[ii] = cell[ii] - 1;
					bounds[1][ii]--;
					j--;
				}
			}
		}
	}
	
/**
 * Shifts all objects from the given cell by the given coordinates
 * @param at Coordinates threshold
 * @param offset Offset to apply.
 */
	public void shift(int[] at, int[] offset) {
		if (at == null || offset == null) return;
		
		for (int[] cell : grid) {
			if (cell == null) continue;
			
			boolean allow = true;
			// A cell moves only when every coordinate is at least the matching coordinate of at.
			for (int ii = 0; ii < at.length; ii++)
				if (cell[ii] < at[ii]) { 
					allow = false; 
					break;
				}
			if (allow) {
				for (int ii = 0; ii < offset.length; ii++) {
					cell[ii] += offset[ii];
				}
			}
		}
	}
	
	public List<int[]> neighbours(int[] cell, int distance, Boolean existingOnly) {
		List<int[]> result = new ArrayList<int[]>();
		cell = Arrays.copyOf(cell, cell.length);
		
		// The range has no upper limit and a lower limit of 0 on every axis, so negative
		// coordinates are never produced.
		int[][] nr = neighbourhoodRange(cell, new int[cell.length], null, distance);
		neighbours(cell, nr, 0, result);
		
		if (existingOnly != null) {
			Iterator<int[]> it = result.iterator();
			while (it.hasNext()) {
				int[] c = it.next();
				boolean exists = cell2idx(c) != -1;
				// A null flag keeps all cells; true keeps only occupied cells, false only free
				// ones.
				if ((existingOnly && !exists) || (!existingOnly && exists))
					it.remove();
			}
		}
		
		return result;
	}
	
	public void swap(T a, T b) {
		swap(lo2idx(a), lo2idx(b));
	}

/**
 * Swaps two objects, even if they are located outside the grid. If both objects are outside
 * the grid, nothing is done.
 * @param cellA Cell of one object
 * @param cellB Cell of a second object
 */	
	public void swap(int[] cellA, int[] cellB) {
		int idxA = cell2idx(cellA);
		int idxB = cell2idx(cellB);
		
		if (idxA == -1 && idxB == -1) return;
		
		if (idxA == -1) {
			// The object at cellB moves to cellA when cellA is free; the cell array itself is
			// stored, not a copy.
			if (cellA != null) grid[idxB] = cellA;
			return;
		}
		
		if (idxB == -1) {
			if (cellB != null) grid[idxA] = cellB;
			return;
		}		
		swap(idxA, idxB);
	}
	
	public void swap(int idxA, int idxB) {
		if (idxA < 0 || idxA >= grid.length) return;
		if (idxB < 0 || idxB >= grid.length) return;
		if (idxA == idxB) return;
		
		int[] tmp = grid[idxA];
		grid[idxA] = grid[idxB];
		grid[idxB] = tmp;
	}
	
	public void init() {
		if (this.objects == null) this.objects = Collections.emptyList();
		this.grid = new int[this.objects.size()][];
		
		if (grid.length == 0) return;
		
// Now evaluate the side of a hypercube large enough to cover all items.
		int[] gridSz = new int[getDimensions()];
		// Rounded root of the object count, raised until the cube covers every object, e.g. 10
		// objects in 2 dimensions: root 3.16 becomes 3, 3*3 = 9 < 10, so the side is 4.
		int itemsPerDimension = (int)Math.pow(grid.length, 1.0/gridSz.length);
		while (Math.pow(itemsPerDimension, gridSz.length) < grid.length)
			itemsPerDimension++;
		
		Arrays.fill(gridSz, itemsPerDimension);
		Iterator<int[]> cells = (new GridIterable(gridSz)).iterator();
		
		// Cells are handed out in iteration order, so object i takes the i-th cell of the
		// hypercube; cells beyond the object count stay unused.
		for (int i = 0; i < grid.length; i++) {
			int[] cell = cells.next();
			this.grid[i] = cell;
		}
	}
	
	public T cell2lo(int[] cell) {
		int idx = cell2idx(cell);
		if (idx >= 0 && idx < objects.size())
			return objects.get(idx);
		return null;
	}
	
	public int[] lo2cell(T object) {
		if (object == null) return null;
		
		int idx = objects.indexOf(object);
		if (idx >= 0 && idx < grid.length)
			return grid[idx];
		return null;
	}
	
	public int lo2idx(T object) {
		return objects.indexOf(object);
	}

/**
 * Returns the object index from the grid, held by this instance. 
 * @param cell Cell that we look for. If null, the constant {@code -1} is returned
 * @return The index or -1 if not found.
 */	
	public int cell2idx(int[] cell) {
		if (cell == null) return -1;
		
		int idx = 0;
		for (int[] c2 : grid) {
			// Comparison is by value, so the first object with equal coordinates wins if two share
			// a cell.
			if (c2 != null && Arrays.equals(cell, c2)) 
				return idx;
			idx++;
		}
		return -1;
	}

/**
 * Returns the cell from the given Grid, based on its index. 
 * @param idx Index of the object/cell
 * @return Position, as vector of coordinates. {@code null} If outside the index range.
 */
	public int[] idx2cell(int idx) {
		if (idx < 0 || idx >= grid.length) return null;
		return grid[idx];
	}

/**
 * Calculates the distance between two arbitrary grid cells. The cells can be outside the
 * grid.
 * @param c1 Coordinates of a cell from the grid.
 * @param c2 Coordinates of the second cell of the grid.
 * @return the distance between the two cells.
 */	
	public double dist(int[] c1, int[] c2) {
	// If either parameter wrong, return NaN
		if (c1 == null || c2 == null) return Double.NaN;			

		if (Arrays.equals(c1, c2)) return 0.0;
		double d = 0;
		// Only the shared dimensions count when the cells differ in length.
		for (int ii = 0; ii < Math.min(c1.length, c2.length); ii++) {
			double d0 = c1[ii] - c2[ii];
			d += d0 * d0;
		}
		return Math.sqrt(d);
	}

/**
 * Returns the grid cell from the given list of cells that is closest to the given cell.
 * @param origin Origin cell, used to resolve ties
 * @param cell Coordinates
 * @param cells The cells that are being examined to a nearest one.
 * @return Grid coordinates from the array, or {@code null} if the list is empty
 */
	public int[] nearest(int[] origin, int[] cell, List<int[]> cells) {
		if (cell == null || cells == null || cells.isEmpty()) return null;
		
		int[] result = cells.get(0);
		double d0 = dist(origin, result);
		
// If two cells are equally near to the given cell, then the one closest to the
// origin is returned.
		double dc = dist(cell, result);
		
		for (int i = 1; i < cells.size(); i++) {
			int[] c2 = cells.get(i);
			
			double d02 = dist(origin, c2);
			double dc2 = dist(cell, c2);
			
			// A strictly nearer cell always wins; on an equal distance the one nearer origin wins,
			// and the first one seen is kept if that ties too.
			if (dc2 < dc) { result = c2; d0 = d02; dc = dc2; }
			else if (dc2 == dc && d02 < d0) { result = c2; d0 = d02; dc = dc2; }
		}
		
		return result;
	}
	
	public List<int[]> neighbours(int[] p, int[][] ranges, int level, List<int[]> cells) {
		if (cells == null) cells = new ArrayList<int[]>();
		
		if (level < ranges.length) {
			// Each level fixes one coordinate and recurses, so the result holds every combination
			// of the ranges, e.g. distance 1 in 2 dimensions gives 9 cells including p.
			for (int i = ranges[level][0]; i <= ranges[level][1]; i++) {
				p[level] = i;
				neighbours(p, ranges, level + 1, cells);
			}
		} else if (ranges.length == level) {
			cells.add(Arrays.copyOf(p, p.length));
		}
		return cells;
	}
	
	public int[][] neighbourhoodRange(int[] at, int[] min, int[] max, int distance) {
		int[][] ranges = new int[at.length][];

		for (int i = 0; i < ranges.length; i++) {
			int minI = at[i] - distance, maxI = at[i] + distance;
			if (min != null && minI < min[i]) minI = min[i];
			if (max != null && maxI > max[i]) maxI = max[i];
			ranges[i] = new int[] { minI,  maxI };
		}
		return ranges;
	}

	public void rotate(int[] origin, int dim, int dist, int steps) {
		// Nothing now
	}

	public String dumpGrid(GridCellInfo ci) {
		if (ci == null) ci = new GridCellInfo() {

			@Override
			public Object cellValue(DGrid grid, int[] cell) {
				int idx = grid.cell2idx(cell);
				if (idx == -1) return "-";
				else return idx;
			}

			@Override
			public String cellSeparator() { return "\t"; }

			@Override
			public String rowSeparator() { return "\n"; }
			
		};
		
		StringBuilder sb = new StringBuilder();
		Iterable<int[]> itt = new GridIterable(this.getGridDimensions());
		int[] last = null;
		// Column headers count the levels of the last axis.
		for (int i = 0; i < this.getGridDimensions()[this.getDimensions() - 1]; i++) {
			sb.append(ci.cellSeparator());
			sb.append("[" + i + "]");
		}
		sb.append(ci.rowSeparator());
		
		for (int[] c : itt) {
			// A new row starts with the first cell and whenever the second-to-last coordinate
			// changes, so the dump needs at least two dimensions.
			if (last == null || last[last.length - 2] != c[c.length - 2]) {
				if (last != null) sb.append(ci.rowSeparator());
				sb.append("[" + c[0] + "]");
			}
			sb.append(ci.cellSeparator());
			sb.append(ci.cellValue(this, c));
			last = c;
		}
		
		return sb.toString();
	}

/**
 * Places the objects of another grid into this grid, when the range it would cover is empty.
 * @param grid The grid which would be inserted
 * @param atCell A cell into this grid where to place grid's lowest bound cell.
 * @return {@code true} if the objects were placed, {@code false} if the range is occupied.
 */	
	public boolean set(DGrid grid, int[] atCell) {
// See which range the grid would cover
		int[][] bb = grid.getBounds();
		int[] sz = new int[bb[0].length];
		for (int i = 0 ; i < sz.length; i++) sz[i] = bb[1][i] - bb[0][i];
		
		int[] max = Arrays.copyOf(atCell, atCell.length);
		for (int i = 0; i < max.length; i++)
			max[i] += sz[i];
		
		if (isEmptyRange(atCell, max)) {
			int n = this.grid.length;
			objects = new ArrayList<T>(objects);
			objects.addAll(grid.getObjects());
			this.grid = Arrays.copyOf(this.grid, objects.size());
			for (int j = n; j < this.grid.length; j++) {
				int[] c = Arrays.copyOf(grid.getGrid()[j - n], atCell.length);
				for (int i = 0; i < c.length; i++) c[i] += atCell[i] - bb[0][i];
				this.grid[j] = c;
			}
			return true;
		}
		return false;
	}

/**
 * Merges two grids into one and returns the new grid instance. The original grids remain
 * intact.
 * @param mgrid Grid to append to this grid
 * @param at Not used.
 * @param keepOriginals If {@code true}, the cells of this grid are kept for all of its
 *   objects; otherwise objects found in both grids take their cells from {@code mgrid}.
 * @return A new grid.
 */	
	public DGrid<T> merge(DGrid<T> mgrid, int[] at, boolean keepOriginals) {
		List<T> lst = new ArrayList<T>();
		lst.addAll(objects);
		List<T> lst2 = mgrid.getObjects();
		int[] ii2 = new int[lst2.size()];		
		Arrays.fill(ii2, -1);
		int[][] cells = new int[lst.size() + lst2.size()][];
		
		for (int i = 0; i < lst.size(); i++) {
			int idx = lst2.indexOf(lst.get(i));
			if (idx != -1) ii2[idx] = i;
			if (keepOriginals) cells[i] = Arrays.copyOf(grid[i], grid[i].length);
			else {
				if (idx == -1)
					cells[i] = Arrays.copyOf(grid[i], grid[i].length);
				else {
					cells[i] = mgrid.idx2cell(idx);
					cells[i] = Arrays.copyOf(cells[i], cells[i].length);
				}
			}
		}
// The objects of mgrid not marked in ii2 are appended with their cells
		int off = lst.size();
		for (int i = 0; i < lst2.size(); i++) {
			if (ii2[i] == -1) {
				lst.add(lst2.get(i));
				int[] c = mgrid.getGrid()[i];
				cells[off] = Arrays.copyOf(c, c.length);
				off++;
			}
		}
		
		return new DGrid<T>(lst, Arrays.copyOf(cells, off));
	}

/**
 * Checks, if the grid is empty in the selected range.
 * @param cellFrom Bottom cell boundary
 * @param cellTo Top cell boundary 
 * @return {@code true} If no cells are occupied between the cellFrom .. cellTo range
 */
	public boolean isEmptyRange(int[] cellFrom, int[] cellTo) {
		int[][] bounds = getBounds();
		if (bounds == null || bounds.length == 0) return true;
		
		int[] min = Arrays.copyOf(cellFrom, cellFrom.length);
		int[] max = Arrays.copyOf(cellTo, cellTo.length);
		
		for (int i = 0; i < min.length; i++) {
			if (min[i] < bounds[0][i]) min[i] = bounds[0][i];
			if (max[i] > bounds[1][i]) max[i] = bounds[1][i];
		}
		
		for (int[] c : this.getGrid()) {
			int m = 0;
			for (int i = 0; i < dimensions; i++) {
				if (c[i] >= min[i] && c[i] <= max[i]) m++;
			}
			// A cell counts as inside only when all its coordinates lie in the clipped range.
			if (m == c.length) return false;
		}
		return true;
	}
	
	public static interface GridCellInfo {
		Object cellValue(DGrid grid, int[] cell);
		String rowSeparator();
		String cellSeparator();
	}
	
/**
 * A variant of the {@link DGrid} in which every object occupies an area of cells
 * rather than a single cell.
 */
	public static class DMGrid<T> extends DGrid<T> {
		int[][] areasSize;
		
		public DMGrid(Iterable<T> objects) {
			super(objects);
		}

		public DMGrid(Iterable<T> objects, int gridDimensions) {
			super(objects, gridDimensions);
		}

		public DMGrid(int gridDimensions, T... objects) {
			super(gridDimensions, objects);
		}

		@Override
		public void init() {
			super.init();
			
			// Called from the super constructor, so areasSize is filled before subclass fields are
			// set.
			areasSize = new int[grid.length][];
			for (int i = 0 ; i < areasSize.length; i++)
				areasSize[i] = evaluateItemCellSize(i);
		}
		
		@Override
		public boolean set(DGrid grid, int[] atCell) {
			// The placed objects get their areas as init gives them.
			int n = areasSize.length;
			if (!super.set(grid, atCell)) return false;
			areasSize = Arrays.copyOf(areasSize, this.grid.length);
			for (int i = n; i < areasSize.length; i++)
				areasSize[i] = evaluateItemCellSize(i);
			return true;
		}
		
		public int[] itemCellSize(int idx) {
			return areasSize[idx];
		}
		
// By default every object occupies a single cell along each dimension.
		public int[] evaluateItemCellSize(int idx) {
			int[] r = new int[dimensions];
			Arrays.fill(r, 1);
			return r;
		}
		
		@Override
		public int cell2idx(int[] cell) {
			int r = super.cell2idx(cell);
			if (r != -1) return r;
			
			// When no exact cell matches, an object is found if the cell lies inside its area.
			for (int i = 0; i < grid.length; i++) {
				int[] c2 = grid[i];
				if (c2 == null) continue;
				
				if (contains(c2, areasSize[i], cell)) return i;
			}
			
			return -1;
		}
		
		public boolean contains(int[] min, int[] sz, int[] cell) {
			if (min == null || cell == null) return false;
			if (sz == null) return Arrays.equals(min, cell);
			
			for (int i = 0; i < min.length; i++)
				if (cell[i] < min[i] || cell[i] >= min[i] + sz[i]) return false;
			return true;
		}
		
		public int[][] area(int idx) {
			if (grid[idx] == null) return null;
			
			int[] min = Arrays.copyOf(grid[idx], grid[idx].length);
			if (areasSize[idx] == null) return new int[][] { min, min };
			
			int[] max = Arrays.copyOf(areasSize[idx], areasSize[idx].length);
			// Last occupied cell per axis, e.g. start 2 and size 3 give 4.
			for (int i = 0; i < max.length; i++) max[i] = max[i] + min[i] - 1;
			return new int[][] { min, max };
		}		
	}
}
