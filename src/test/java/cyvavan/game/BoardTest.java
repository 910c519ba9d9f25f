package cyvavan.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BoardTest {
	private static Board column(int... cells) {
		Board b = new Board(1, cells.length);
		for (int y = 0; y < cells.length; y++) b.set(0, y, cells[y]);
		return b;
	}

	@Test
	public void aVerticalGroupClearsAndTheBlockAboveFalls() {
		Board b = column(0, 2, 1, 1, 1);
		assertEquals(3, b.check());
		assertEquals(2, b.get(0, 4));
		for (int y = 0; y < 4; y++) assertEquals(0, b.get(0, y));
	}

	@Test
	public void aHorizontalGroupClearsAndEachColumnFalls() {
		Board b = new Board(3, 3);
		for (int x = 0; x < 3; x++) b.set(x, 2, 3);
		b.set(1, 1, 2);
		b.set(1, 0, 4);
		assertEquals(3, b.check());
		assertEquals(0, b.get(0, 2));
		assertEquals(2, b.get(1, 2));
		assertEquals(4, b.get(1, 1));
		assertEquals(0, b.get(1, 0));
	}

	@Test
	public void twoBlocksOrOtherColoursStay() {
		Board b = column(0, 1, 2, 1, 1);
		assertEquals(0, b.check());
		assertEquals(1, b.get(0, 4));
		assertEquals(2, b.get(0, 2));
		assertEquals(0, b.getTopMostFreeRow(0));
		assertEquals(-1, column(1, 2).getTopMostFreeRow(0));
	}
}
