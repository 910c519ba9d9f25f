/*
 * Drives the menu test program with KeyEvents built against its window, and records what it speaks
 * and the codes passed to menuError. The press method clears the record, sends pressed, typed
 * (only when a character is given) and released, and then returns the last spoken text, or null
 * when nothing was said. The first test walks down the menu through a spin, a key binding, a
 * sub-menu, a toggle, a choice, a text input and a password; the others cover text-selection edges
 * and an empty menu.
 */
package cyvavan.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;


import cyvavan.mbmenu.AbstractMenuItem;
import cyvavan.mbmenu.InputMenuItem;
import cyvavan.mbmenu.Menu;

/**
 * The menu test program, recording what it says and its errors.
 */
public class TestProgramTest {
	private final List<String> said = new ArrayList<String>();
	/**
	 * Holds the codes passed to menuError; Backspace at the start of a text adds a 0.
	 */
	private final List<Integer> errors = new ArrayList<Integer>();

	private final Test program = new Test() {
		public void sayString(String s) {
			said.add(s);
		}

		public void menuError(AbstractMenuItem item, int code) {
			errors.add(code);
			super.menuError(item, code);
		}
	};

	private String press(int keyCode, char c, int modifiers) {
		said.clear();
		long t = System.currentTimeMillis();
		program.keyPressed(new KeyEvent(program.win, KeyEvent.KEY_PRESSED, t, modifiers, keyCode, c));
		if (c != KeyEvent.CHAR_UNDEFINED)
			program.keyTyped(new KeyEvent(program.win, KeyEvent.KEY_TYPED, t, modifiers, KeyEvent.VK_UNDEFINED, c));
		program.keyReleased(new KeyEvent(program.win, KeyEvent.KEY_RELEASED, t, modifiers, keyCode, c));
		return said.isEmpty() ? null : said.get(said.size() - 1);
	}

	private String press(int keyCode) {
		return press(keyCode, KeyEvent.CHAR_UNDEFINED, 0);
	}

	@org.junit.Test
	public void eachItemTypeAnswersItsKeys() {
		assertEquals("Menu test", program.win.getTitle());
		assertTrue(program.win.isShowing());
		// spin
		assertEquals("51%", press(KeyEvent.VK_RIGHT));
		assertEquals("61%", press(KeyEvent.VK_PAGE_UP));
		assertEquals("100%", press(KeyEvent.VK_END));
		// key stroke
		assertEquals("Item 2 : None", press(KeyEvent.VK_DOWN));
		assertEquals("Assign key binding to Item 2, current binding is None.", press(KeyEvent.VK_ENTER));
		assertEquals("Ctrl+K", press(KeyEvent.VK_K, 'k', InputEvent.CTRL_MASK));
		// sub-menu: enter, move, leave
		assertEquals("Item 3", press(KeyEvent.VK_DOWN));
		assertEquals("Item 3.1 : 50%", press(KeyEvent.VK_RIGHT));
		assertEquals("Item 3.2 : None", press(KeyEvent.VK_DOWN));
		press(KeyEvent.VK_ESCAPE);
		assertEquals("Item 3", program.menu.getLongString());
		// toggle
		assertEquals("Item 4 not checked", press(KeyEvent.VK_DOWN));
		assertEquals("checked", press(KeyEvent.VK_SPACE));
		// choice
		assertEquals("Item 5 : One", press(KeyEvent.VK_DOWN));
		assertEquals("Two", press(KeyEvent.VK_RIGHT));
		assertEquals("One", press(KeyEvent.VK_LEFT));
		// Left from the first choice wraps round to the last one, Ten.
		assertEquals("Ten", press(KeyEvent.VK_LEFT));
		// text input: typing replaces the selection, Backspace at the start beeps
		assertEquals("Item 6 : Default value", press(KeyEvent.VK_DOWN));
		// The whole default text is selected on arrival, so typing x replaces it.
		press(KeyEvent.VK_X, 'x', 0);
		assertEquals("Item 6 : x", program.menu.getLongString());
		press(KeyEvent.VK_HOME);
		press(KeyEvent.VK_BACK_SPACE);
		assertEquals("[0]", errors.toString());
		// password
		assertEquals("Item 7 : *************", press(KeyEvent.VK_DOWN));
		press(KeyEvent.VK_END);
		assertEquals("*", press(KeyEvent.VK_BACK_SPACE));
	}

	@org.junit.Test
	public void theTextSelectionStaysInsideTheText() {
		// Five Down presses reach Item 6, the text input.
		for (int i = 0; i < 5; i++) press(KeyEvent.VK_DOWN);
		// a shorter value set while the whole text is selected
		((InputMenuItem) program.menu.getSelectedItem()).setValue("ab");
		// Setting ab while the longer old text was fully selected must keep the selection within
		// two characters; Shift+Left then selects a.
		assertEquals("a : selected", press(KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED, InputEvent.SHIFT_MASK));
		// a typed character is said
		assertEquals("x", press(KeyEvent.VK_X, 'x', 0));
		// Shift+Right at the end, then Shift+Left
		press(KeyEvent.VK_END);
		// Typing x replaced the selected a, so the text is xb. Shift+Right at the end has nothing
		// to extend, so the next Shift+Left selects b.
		press(KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED, InputEvent.SHIFT_MASK);
		assertEquals("b : selected", press(KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED, InputEvent.SHIFT_MASK));
		// Shift+Left at the start, then Shift+Right
		press(KeyEvent.VK_HOME);
		// Likewise, Shift+Left at the start stays put, and Shift+Right then selects x.
		press(KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED, InputEvent.SHIFT_MASK);
		assertEquals("x : selected", press(KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED, InputEvent.SHIFT_MASK));
	}

	@org.junit.Test
	public void anEmptyMenuAnswersAsACollapsedOne() {
		Menu empty = new Menu("Empty");
		empty.keyPressed(new KeyEvent(program.win, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED));
		// Enter expands even an empty menu, but Down finds no item, so the menu still speaks its
		// own name and stays its own selection.
		assertTrue(empty.isExpanded());
		empty.keyPressed(new KeyEvent(program.win, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
		assertEquals("Empty", empty.getLongString());
		assertEquals(empty, empty.getSelectedItem());
	}
}
