/*
 * Checks that settings survive a restart: it deletes the saved config, changes the nickname,
 * volumes and best score through keys, and exits through the menu with System.exit turned into an
 * exception. It then builds a second instance and reads the values back.
 */
package cyvavan.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import org.junit.Test;

public class SettingsTest {
	@Test
	public void settingsAreSavedOnExitAndReadAtTheNextStart() throws Exception {
		SpokenMain.forgetSettings();
		SpokenMain.blockExit();
		SpokenMain m = new SpokenMain();
		m.key(KeyEvent.VK_ENTER);
		m.key(KeyEvent.VK_A, KeyEvent.CHAR_UNDEFINED, InputEvent.CTRL_MASK);
		m.type("Alice");
		m.key(KeyEvent.VK_F2);
		m.waitFor("Press F2");
		m.key(KeyEvent.VK_ESCAPE);
		for (int i = 0; i < 6; i++) m.key(KeyEvent.VK_F5);
		m.key(KeyEvent.VK_F7);
		m.key(KeyEvent.VK_F9);
		Game.bestScore = 123;
		try {
			m.menuClicked("exit");
		} catch (SecurityException e) {
			// System.exit, blocked
		}
		System.setSecurityManager(null);
		// Reset so that the final assert only passes if 123 was read back from the saved settings
		// rather than left in the static field.
		Game.bestScore = 0;
		SpokenMain again = new SpokenMain();
		assertEquals("Alice", again.pseudo1.getValue());
		assertEquals("Alice", again.pseudo3.getValue());
		assertEquals(0.7f, again.fx.getVolume(), 0.001f);
		assertEquals(0.7f, again.music.getVolume(), 0.001f);
		assertNull(again.musicChan);
		assertEquals(123, Game.bestScore);
	}
}
