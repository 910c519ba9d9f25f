/*
 * Starts the program with its settings removed and checks that the window is showing. It then
 * walks the spoken main menu with the arrow keys and Enter into a new game, waiting for the
 * expected speech at each step, and checks that a game object exists.
 */
package cyvavan.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.Test;

public class StartTest {
	@Test
	public void startOpensTheWindowAndTheMenuSpeaksEachItem() throws Exception {
		SpokenMain.forgetSettings();
		SpokenMain m = new SpokenMain();
		assertEquals("Alex Martin Magic Blocks v1.1", m.win.getTitle());
		assertTrue(m.win.isShowing());
		m.waitFor("Welcome");
		m.key(KeyEvent.VK_DOWN);
		m.waitFor("Join a network game");
		m.key(KeyEvent.VK_UP);
		m.key(KeyEvent.VK_ENTER);
		m.waitFor("Nickname : Player");
		m.key(KeyEvent.VK_DOWN);
		assertEquals("New game", m.waitFor("New game"));
		m.key(KeyEvent.VK_ENTER);
		m.waitFor("Press F2");
		assertTrue(m.game != null);
	}
}
