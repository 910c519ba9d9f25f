package cyvavan.game;

/**
 * A cell location on a {@link Board}.
 * Points are ordered by column, then by row, so that within a column the upper cell (smaller y)
 * comes first: {@link Board#check()} clears them in that order.
 */
public class Point implements Comparable<Point> {
	public final int x;
	public final int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int compareTo(Point o) {
		if (x != o.x) return Integer.compare(x, o.x);
		return Integer.compare(y, o.y);
	}

	public boolean equals(Object o) {
		return o instanceof Point && compareTo((Point) o) == 0;
	}

	public int hashCode() {
		return 31 * x + y;
	}
}
