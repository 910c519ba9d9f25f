package cyvavan.game;

import java.util.Set;
import java.util.TreeSet;

/**
 * A board of cells.
 */
public class Board {
	/**
	 * All cells indexed by [y][x].
	 */
	int[][] board;
	
	/**
	 * Create a board using the specified dimensions in cells.
	 * @param x The number of columns
	 * @param y The number of rows
	 */
	public Board(int x, int y) {
		board = new int[y][x];
	}
	
	// Accessor methods
	
	/**
	 * Get the value of a cell.
	 * @param x The column of the cell
	 * @param y The row of the cell
	 * @return The cell value
	 */
	public int get(int x, int y) {
		return board[y][x];
	}
	
	/**
	 * Set the value of a cell.
	 * @param x The column of the cell
	 * @param y The row of the cell
	 * @param value The value to set
	 */
	public void set(int x, int y, int value) {
		board[y][x] = value;
	}
	
	/**
	 * Returns true if a cell has a positive value.
	 * @param x The column of the cell
	 * @param y The row of the cell
	 * @return True if the cell is used
	 */
	public boolean isUsed(int x, int y) {
		return board[y][x] > 0;
	}
	
	/**
	 * Returns true if a cell has a zero or negative value.
	 * @param x The column of the cell
	 * @param y The row of the cell
	 * @return True if the cell is unused
	 */
	public boolean isFree(int x, int y) {
		// Negative values count as free, so isFree is always the exact opposite of isUsed.
		return board[y][x] <= 0;
	}
	
	/**
	 * Get the value of a cell.
	 * @param point The location of the cell
	 * @return The cell value
	 */
	public int get(Point point) {
		return get(point.x, point.y);
	}
	
	/**
	 * Set the value of a cell.
	 * @param point The location of the cell
	 * @param value The value to set
	 */
	public void set(Point point, int value) {
		set(point.x, point.y, value);
	}
	
	/**
	 * Returns true if a cell has a zero or negative value.
	 * @param point The location of the cell
	 * @return True if the cell is unused
	 */
	public boolean isFree(Point point) {
		return isFree(point.x, point.y);
	}
	
	/**
	 * Returns true if a cell has a positive value.
	 * @param point The location of the cell
	 * @return True if the cell is used
	 */
	public boolean isUsed(Point point) {
		return isUsed(point.x, point.y);
	}
	
	// Special methods
	
	/**
	 * Clear a cell and shift the cells above down one row.
	 *
	 * @param x The column of the cell
	 * @param y The row of the cell
	 * @return bits 8 to 15 indicate if there was a particule cleared, and in this case, bits 0 to 7 
	 * represents the value of the particule (bit 0 and 4 are asserted if there was a particule in the 
	 * color blue-ish (magic, yellow), bit 1 and 5 are asserted if there was a particule in red-ish 
	 * (energy, green), bit 2 and 6 are asserted if ther was a particule in green-ish (speed, magenta) 
	 * and bit 3 and 7 are asserted if the particule was wildcard (white))
	 */
	public int clear(int x, int y) {
		// Only bits 8 to 15 of the cleared cell go into the result; the low byte is dropped.
		int result = board[y][x] & 0xFF00;
		board[y][x] = 0;
		// The fall stops at the first free cell above, so cells above a gap stay put. For example,
		// column [0,5,7,9] cleared at row 3 becomes [0,0,5,7].
		while(y >= 1 && board[y - 1][x] > 0) {
			board[y][x] = board[y-1][x];
			// Zeroing each source cell as it moves leaves the top of the moved stack free.
			board[y-1][x] = 0;
			y--;
		}
		return result;
	}
	
	/**
	 * Clear a cell and shift the cells above down one row.
	 * @param point The location of the cell
	 * @return bits 8 to 15 indicate if there was a particule cleared, and in this case, bits 0 to 7 
	 * represents the value of the particule (bit 0 and 4 are asserted if there was a particule in the 
	 * color blue-ish (magic, yellow), bit 1 and 5 are asserted if there was a particule in red-ish 
	 * (energy, green), bit 2 and 6 are asserted if ther was a particule in green-ish (speed, magenta) 
	 * and bit 3 and 7 are asserted if the particule was wildcard (white))
	 */
	public int clear(Point point) {
		return clear(point.x, point.y);
	}
	
	/**
	 * Clear the board.
	 * @return always zero
	 */
	public int clear() {
		for (int y = 0; y < board.length; y++) {
			// This assumes every row is as wide as row 0, which the constructor guarantees. A
			// board with zero rows throws here and in getWidth.
			for (int x = 0; x < board[0].length; x++) {
				board[y][x] = 0;
			}
		}
		return 0;
	}
	
	/**
	 * Get the width of the board, in cells.
	 * @return The width
	 */
	public int getWidth() {
		return board[0].length;
	}
	
	/**
	 * Get the height of the board, in cells.
	 * @return The height
	 */
	public int getHeight() {
		return board.length;
	}
	
	/**
	 * Get the lowest free cell of a column, scanning from top to bottom until a used cell is found.
	 * @param x The column
	 * @return The row, or a negative number if the column is full
	 */
	public int getTopMostFreeRow(int x) {
		int row = 0;
		while(row < board.length && isFree(x, row)) row++;
		// For example, with 4 rows and the first used cell at row 2, this returns 1. An empty
		// column gives 3, and a column used from row 0 gives -1.
		return row-1;
	}
	
	/**
	 * Perform a recursive check to find matching particules.
	 * @param point The current cell to check
	 * @param list The list of points to use
	 */
	private void checkCell(Point point, Set<Point> list) {
		// Free cells never join a group, and the contains check stops the recursion from looping
		// between neighbours.
		if(board[point.y][point.x] <= 0) return;
		if(list.contains(point)) return;
		list.add(point);
		// Only the low byte is compared, so cells that differ only in bits 8 to 15 still join a
		// group. The recursion depth can reach the size of the group.
		if(point.x < getWidth()-1 && (board[point.y][point.x] & 0xFF) == (board[point.y][point.x + 1] & 0xFF)) checkCell(new Point(point.x +1, point.y), list);// right case
		if(point.x > 0 && (board[point.y][point.x] & 0xFF) == (board[point.y][point.x - 1] & 0xFF)) checkCell(new Point(point.x -1, point.y), list);// left case
		if(point.y < getHeight()-1 && (board[point.y][point.x] & 0xFF) == (board[point.y + 1][point.x] & 0xFF)) checkCell(new Point(point.x, point.y + 1), list);// down case
		if(point.y > 0 && (board[point.y][point.x] & 0xFF) == (board[point.y - 1][point.x] & 0xFF)) checkCell(new Point(point.x, point.y - 1), list);// up case
	}
	
	/**
	 * Check the board for particules to clear.
	 * This looks for groups of three or more adjacent particules of the same type and clears them.
	 * @return the number of cleared particules, combined (bitwise or) with the bits returned by
	 * {@link #clear(int, int)} for each cleared cell
	 */
	public int check() {
		int value = 0, result = 0;
		// A TreeSet without a comparator needs Point to have a natural ordering.
		Set<Point> list = new TreeSet<Point>();
		for(int x = 0, xi = getWidth();x < xi;x++) {
			for(int y = 0, yi = getHeight();y < yi;y++) {
				// Clearing shifts columns while the scan goes on, so cells can move into rows
				// already visited.
				if(isFree(x, y)) continue;
				list.clear();
				checkCell(new Point(x, y), list);
				if(list.size() >= 3) {
					value+=list.size();
					for(Point pt: list) {
						// Each clear shifts its column down, so what the remaining points hold
						// depends on the order the set yields them in.
						result |= clear(pt);
					}
				}
			}
		}
		// The count sits in the low bits and is ORed with the flag bits 8 to 15. For example, 3
		// cleared cells with flags 0x0100 give 0x0103. A count above 255 would spill into the flag
		// bits.
		return value|result;
	}
}
