/*
 * Drives one solo game through key presses on a SpokenMain, and writes board cells directly so
 * that clears and the end of the game come on cue. The setup opens a game with two F2 presses,
 * waiting for each spoken reply. It then waits until blockDrop reaches 0, so each test starts with
 * a block ready to move.
 */
package cyvavan.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.Before;
import org.junit.Test;

public class SoloGameTest {
	private SpokenMain m;
	private Game g;

	@Before
	public void startASoloGame() throws Exception {
		SpokenMain.forgetSettings();
		m = new SpokenMain();
		m.key(KeyEvent.VK_F2);
		m.waitFor("Press F2");
		g = m.game;
		m.key(KeyEvent.VK_F2);
		m.waitFor("Game started");
		m.waitFor("Level 1");
		SpokenMain.await(() -> g.blockDrop == 0);
	}

	@Test
	public void aSoloGameScoresAClearThenEndsWithItsStatsAndTheRecord() throws Exception {
		m.key(KeyEvent.VK_RIGHT);
		m.waitFor("B1");
		m.key(KeyEvent.VK_LEFT);
		// Placing the block's colour at cells (0,4) and (0,3) makes the drop on Space yield three
		// clears, and the score is expected to be SCORES[3] doubled.
		g.board.set(0, 4, g.blockColor);
		g.board.set(0, 3, g.blockColor);
		m.key(KeyEvent.VK_SPACE);
		SpokenMain.await(() -> g.me.getClears() == 3);
		assertEquals(Game.SCORES[3] * 2, g.me.getScore());
		assertEquals(0, g.board.get(0, 4));
		m.key(KeyEvent.VK_S, 's', 0);
		m.waitFor("40");
		SpokenMain.await(() -> g.blockDrop == 0);
		// Column 0 gets alternating values 1 and 2, so no two neighbours match and the next drop
		// ends the game.
		for (int y = 0; y < Game.BOARD_HEIGHT; y++) g.board.set(0, y, 1 + y % 2);
		m.key(KeyEvent.VK_SPACE);
		m.waitFor("Game over");
		String stats = m.waitFor("Statistics");
		assertTrue(stats, stats.contains("40 points, 3 clears"));
		assertTrue(stats, stats.contains("beat your personal record with 40 points, the previous record was 0"));
		m.clearSaid();
		m.key(KeyEvent.VK_PAGE_UP);
		assertEquals(stats, m.waitFor("Statistics"));
		m.key(KeyEvent.VK_ESCAPE);
		assertNull(m.game);
	}

	@Test
	public void theBlockDropsByItselfOnlyWhenItsTimeRunsOut() throws Exception {
		Thread.sleep(500);
		assertEquals(0, g.board.get(0, 4));
		// The 500 ms sleep showed the block does not fall early; a small blockTime makes it fall
		// on its own.
		g.blockTime = 2;
		SpokenMain.await(() -> g.board.get(0, 4) != 0);
		assertFalse(g.me.getScore() == 0);
	}
}
