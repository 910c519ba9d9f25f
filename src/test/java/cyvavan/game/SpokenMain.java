package cyvavan.game;

import static org.junit.Assert.fail;

import java.awt.event.KeyEvent;
import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's Main, recording what it says, with helpers to press keys and wait for speech.
 */
class SpokenMain extends Main {
	private List<String> said;

	SpokenMain() throws Exception {
		super();
	}

	@Override
	public synchronized void sayString(String msg, boolean interrupt) {
		// Created here rather than by a field initializer. If the Main constructor speaks, an
		// initializer running after super() would replace the list and lose those texts.
		if (said == null) said = new ArrayList<String>();
		said.add(msg);
		// Wakes waitFor, which waits on this object.
		notifyAll();
	}

	synchronized List<String> said() {
		// A copy, so that callers can read it outside the lock.
		return new ArrayList<String>(said);
	}

	synchronized void clearSaid() {
		said.clear();
	}

	/** Waits until a spoken text contains the given text, and returns it. */
	synchronized String waitFor(String text) throws InterruptedException {
		// Gives up after 10 seconds. It scans every text said so far, including old ones, which is
		// why tests call clearSaid first. wait releases the lock, so sayString can add texts
		// meanwhile.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (String s : said)
				if (s.contains(text)) return s;
			wait(100);
		}
		fail("Never said \"" + text + "\"; said: " + said);
		return null;
	}

	/** Presses and releases a key, typing its character, as the window hands them on. */
	void key(int keyCode, char c, int modifiers) {
		long t = System.currentTimeMillis();
		keyPressed(new KeyEvent(win, KeyEvent.KEY_PRESSED, t, modifiers, keyCode, c));
		// As in AWT, only a key with a character gets a KEY_TYPED event between press and release.
		if (c != KeyEvent.CHAR_UNDEFINED)
			keyTyped(new KeyEvent(win, KeyEvent.KEY_TYPED, t, modifiers, KeyEvent.VK_UNDEFINED, c));
		keyReleased(new KeyEvent(win, KeyEvent.KEY_RELEASED, t, modifiers, keyCode, c));
	}

	void key(int keyCode) {
		key(keyCode, KeyEvent.CHAR_UNDEFINED, 0);
	}

	void type(String text) {
		for (char c : text.toCharArray())
			key(KeyEvent.getExtendedKeyCodeForChar(c), c, 0);
	}

	/** Removes the settings that an earlier start left beside the classes. */
	static void forgetSettings() throws Exception {
		// config.ini lies in the class output folder. If it is absent, delete only returns false.
		new File(new File(SpokenMain.class.getProtectionDomain().getCodeSource().getLocation().toURI()), "config.ini").delete();
	}

	/** Waits until the condition holds. */
	static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("Timed out");
			Thread.sleep(20);
		}
	}

	/** Turns System.exit into an exception, so that a test can close the window. */
	@SuppressWarnings("removal")
	static void blockExit() {
		System.setSecurityManager(new SecurityManager() {
			// Allows everything else, so installing this manager changes nothing but exit.
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
	}
}
