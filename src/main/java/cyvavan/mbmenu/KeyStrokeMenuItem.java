/*
 * Menu item holding one key binding as a key code plus a modifier mask, with -1 for both meaning
 * unbound. Enter starts capture, and the next non-modifier key press is stored together with the
 * modifiers held at that moment. Delete clears the binding, and unconsumed keys go on to the
 * inherited handling. Keys that have no code are stored as their negated character, and
 * getShortString turns them back into that character. The static strings are shared by every item
 * and can be replaced through setStrings.
 */
package cyvavan.mbmenu;

import java.awt.event.KeyEvent;

/**
 * Menu items for controls
 * 
 * if your player can press on keys with combinations like shift+alt+space, this
 * is what you must use.
 */
public class KeyStrokeMenuItem extends MenuItem {

	private static String none = "None";

	private int key = -1;
	private int mods = -1;
	private boolean capture = false;

	private static String help = "Press enter to modify the key binding, then press the key combination you would like to assign. Press delete to remove an existing assignment.";
	/**
	 * The first %s receives the item's own long string and the second the current binding.
	 */
	private static String readyToAssign = "Assign key binding to %s, current binding is %s.";

	public static void setStrings(String nonestr, String readystr, String helpstr) {
		KeyStrokeMenuItem.none = nonestr;
		KeyStrokeMenuItem.readyToAssign = readystr;
		KeyStrokeMenuItem.help = helpstr;
	}

	public String getHelpString() {
		return help;
	}

	public String getLastUpdateString() {
		return String.format(readyToAssign, super.getLongString(), getShortString());
	}

	public int getKeyCode() {
		return key;
	}

	public int getModifiers() {
		return mods;
	}

	public void setKeyCode(int kc) {
		key = kc;
	}

	public void setModifiers(int mod) {
		mods = mod;
	}

	public void setKeyEvent(KeyEvent e) {
		if (e == null) {
			mods = -1;
			key = -1;
		} else {
			key = e.getKeyCode();
			mods = e.getModifiers();
			// keys without a key code are stored as the negated key char
			if (key == KeyEvent.VK_UNDEFINED)
				key = -e.getKeyChar();
		}
	}

	public KeyStrokeMenuItem(String name, String actionCommand, KeyEvent e) {
		super(name, actionCommand);
		setKeyEvent(e);
	}

	public KeyStrokeMenuItem(String name, String actionCommand, int kc, int mod) {
		super(name, actionCommand);
		setKeyCode(kc);
		setModifiers(mod);
	}

	public KeyStrokeMenuItem(String name, String actionCommand) {
		this(name, actionCommand, -1, -1);
	}

	public String getShortString() {
		// Unbound shows as none, either because the modifiers are negative or because the key
		// equals VK_UNDEFINED.
		if (mods < 0 || key == KeyEvent.VK_UNDEFINED)
			return none;
		else
			return (KeyEvent.getKeyModifiersText(mods).equals("") ? "" : KeyEvent.getKeyModifiersText(mods) + "+")
					+ (key < 0 ? String.valueOf((char) -key) : KeyEvent.getKeyText(key));
	}

	public String getLongString() {
		return super.getLongString() + " : " + getShortString();
	}

	public void keyPressed(KeyEvent e) {
		int mod = e.getModifiers();
		int kc = e.getKeyCode();
		char kt = e.getKeyChar();
		// Pressing only a modifier returns without consuming the event, so Ctrl+S is stored on the
		// S press with the Ctrl mask, and the bare modifier press does not reach the inherited
		// handling.
		if (capture) {
			// wait for a non-modifier key to complete the combination
			if (kc == KeyEvent.VK_CONTROL || kc == KeyEvent.VK_SHIFT || kc == KeyEvent.VK_ALT
					|| kc == KeyEvent.VK_META || kc == KeyEvent.VK_WINDOWS) {
				return;
			}
			key = kc;
			mods = mod;
			if (kc <= 0)
				key = -kt;
			capture = false;
			e.consume();
			notifyChanged();
		} else if (kc == KeyEvent.VK_ENTER) {
			capture = true;
			e.consume();
			notifyUpdated();
		} else if (kc == KeyEvent.VK_DELETE) {
			setKeyEvent(null);
			notifyChanged();
			e.consume();
		}
		// Keys this item leaves unconsumed, such as Escape or Left, go on to the parent for
		// navigation.
		if (!e.isConsumed())
			super.keyPressed(e);
	}
}
