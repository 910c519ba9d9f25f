package cyvavan.mbmenu;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyEvent;
import java.io.IOException;

/**
 * Editable text menu item.
 *         <p>
 *         objects of this class can be edited with usual edition commands :
 *         ctrl+a to select all, shift+arrows to change selection, etc.
 *
 */
public class InputMenuItem extends MenuItem {

	private StringBuffer sb = null;
	private String regex = null;
	private int start = 0, end = 0, pos = 0;
	/**
	 * Value to restore on Escape; taken on entry or at the first edit, and cleared after a
	 * restore.
	 */
	private String oldInput = null;
	private String accept = null;

	private static String selected = "selected";

	/**
	 * Text to announce for the latest caret move or edit, returned by getLastUpdateString.
	 */
	private String lastChange = "";

	private static String help = "Edit text using the common edition keys.";

	public String getHelpString() {
		return help;
	}

	public static void setStrings(String slct, String helpstr) {
		InputMenuItem.selected = slct;
		InputMenuItem.help = helpstr;
	}

	/**
	 * Create an item for text edition, allowing letters, numbers, space and
	 * dots.
	 * 
	 * @param name
	 *            user display value name.
	 * @param actionCommand
	 *            the item's action command.
	 * @param value
	 *            default value.
	 */
	public InputMenuItem(String name, String actionCommand, String value) {
		this(name, actionCommand, value, null, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789 .");
	}

	/**
	 * Create a new item for text edition.
	 * 
	 * @param name
	 *            user display value name.
	 * @param actionCommand
	 *            the item's action command.
	 * @param value
	 *            default value.
	 * @param regex
	 *            pattern the value must match when editing is finished.
	 * @param accept
	 *            the allowed characters, or null to allow all characters.
	 */
	public InputMenuItem(final String name, final String actionCommand, final String value, final String regex,
			final String accept) {
		super(name, actionCommand);
		this.accept = accept;
		sb = value != null ? new StringBuffer(value) : new StringBuffer("");
		this.regex = regex;
	}

	/**
	 * Set the pattern the input must match when leaving the item
	 * 
	 * @param regex
	 *            the pattern, or null for no check
	 */
	public void setRegex(String regex) {
		this.regex = regex;
	}

	/**
	 * @return the pattern the input must match when leaving the item
	 */
	public String getRegex() {
		return regex;
	}

	/**
	 * @return the current input for the property.
	 */
	public String getValue() {
		return sb.toString();
	}

	/**
	 * Keeps start, end and pos, brought back within the new text.
	 */
	public void setValue(String input) {
		sb = new StringBuffer(input);
		end = Math.min(end, sb.length());
		start = Math.min(start, end);
		pos = Math.min(pos, end);
	}

	public String getShortString() {
		return getValue();
	}

	public String getLongString() {
		return super.getLongString() + " : " + getShortString();
	}

	public String getLastUpdateString() {
		return lastChange;
	}

	public String getSelection(){
		return sb.substring(start, end);
	}
	
	public  void setSelection(String str){
		if (oldInput == null) {
			oldInput = getValue();
		}
		sb.replace(start, end, str);
		// Places the caret just after the inserted text.
		pos = start+=str.length();
		end = start;
	}
	public void deleteSelection(){
		if (oldInput == null) {
			oldInput = getValue();
		}
		sb.delete(start, end);
		pos = end = start;
	}
	
	public int getStart(){
		return start;
	}
	public int getEnd(){
		return end;
	}
	public void setStart(int n){
		start = n;
	}
	public void setEnd(int n){
		end = n;
	}
	public void setPosition(int n){
		pos = start = end = n;
	}
	
	/**
	 * Returns false and changes nothing when accept is set and does not contain c.
	 */
	public boolean typeChar(char c) {
		if (accept != null && accept.indexOf(c) < 0)
			return false;

		if (oldInput == null) {
			oldInput = getValue();
		}
		if (start == end) {
			sb.insert(end, c);
			end++;
			start = end;
			pos = end;
		} else {
			sb.replace(start, end, String.valueOf(c));
			start++;
			end = start;
			pos = end;
		}

		return true;
	}

	public void typeDelete() {
		if (oldInput == null) {
			oldInput = getValue();
		}
		if (start != end) {
			deleteSelection();
		} else if (end < sb.length()) {
			// Announces the character that comes to the caret after the deletion, or nothing at
			// the end of the text.
			lastChange = end + 1 >= sb.length() ? "" : String.valueOf(sb.charAt(end + 1));
			sb.deleteCharAt(end);
		} else {
			notifyError(0);
		}
	}

	public void typeBackspace() {
		if (oldInput == null) {
			oldInput = getValue();
		}
		if (start != end) {
			deleteSelection();
		} else if (end > 0) {
			lastChange = String.valueOf(sb.charAt(end - 1));
			sb.deleteCharAt(end - 1);
			pos = --end;
			start = end;
		} else {
			lastChange = "";
			notifyError(0);
		}
	}

	/**
	 * Extends whichever end pos is on, then clamps the ends and pos to the text length.
	 */
	public void typeSelRight() {
		if (pos == end) {
			pos = ++end;
		} else {
			pos = ++start;
		}

		if (end > sb.length()) {
			end = sb.length();
		}
		if (start > sb.length()) {
			start = sb.length();
		}
		if (pos > sb.length()) {
			pos = sb.length();
		}
		setLastChangeToCurSel();
	}

	/**
	 * Moves whichever end pos is on; at 0 the ends and pos are clamped back to 0.
	 */
	public void typeSelLeft() {
		if (pos == start) {
			pos = --start;
		} else {
			pos = --end;
		}
		if (end < 0)
			end = 0;
		if (start < 0)
			start = 0;
		if (pos < 0)
			pos = 0;
		setLastChangeToCurSel();
	}

	public void selectAll() {
		start = 0;
		pos = end = sb.length();
		setLastChangeToCurSel();
	}

	/**
	 * Entering selects the whole text, so the first typed character replaces it.
	 */
	public boolean enterItem() {
		oldInput = getValue();
		selectAll();
		return true;
	}

	/**
	 * A value that does not match the regex refuses the leave, keeping the user in the item.
	 */
	public boolean leaveItem() {
		if (regex != null && !getValue().matches(regex)) {
			return false;
		}
		return true;
	}

	public void keyPressed(KeyEvent e) {
		int kc = e.getKeyCode();
		int mfs = e.getModifiers();
		// Exact comparison: Shift together with any other modifier is not treated as a Shift
		// command.
		if (mfs == KeyEvent.SHIFT_MASK) {
			if (kc == KeyEvent.VK_LEFT) {
				typeSelLeft();
				e.consume();
				notifyUpdated();
			} else if (kc == KeyEvent.VK_RIGHT) {
				typeSelRight();
				e.consume();
				notifyUpdated();
			} else if (kc == KeyEvent.VK_END) {
				pos = end = sb.length();
				e.consume();
				lastChange = getSelection() + " : " + selected;
				notifyUpdated();
			} else if (kc == KeyEvent.VK_HOME) {
				pos = start = 0;
				e.consume();
				lastChange = getSelection() + " : " + selected;
				notifyUpdated();
			}

		} else if (mfs == KeyEvent.CTRL_MASK) {
			if (kc == KeyEvent.VK_C) {
				setClipboardContents(getSelection());
				e.consume();
			} else if (kc == KeyEvent.VK_V) {
				String paste = getClipboardContents();
				// Pasted text goes through the same filter as typed text.
				if(paste!=null)
					for (char c : paste.toCharArray())
						typeChar(c);
				e.consume();
			} else if (kc == KeyEvent.VK_X) {
				setClipboardContents(getSelection());
				deleteSelection();
				e.consume();
			} else if (kc == KeyEvent.VK_A) {
				selectAll();
				notifyUpdated();
				e.consume();
			}
		} else if (kc == KeyEvent.VK_LEFT) {
			// Any selection is dropped and the caret moves one place from pos, stopping at 0.
			pos = end = start = pos - 1;
			if (pos < 0)
				pos = 0;
			if (start < 0)
				start = 0;
			if (end < 0)
				end = 0;
			setLastChangeToCurChar();
			notifyUpdated();
			e.consume();
		} else if (kc == KeyEvent.VK_RIGHT) {
			pos = end = start = pos + 1;
			if (pos > sb.length())
				pos = sb.length();
			if (start > sb.length())
				start = sb.length();
			if (end > sb.length())
				end = sb.length();
			setLastChangeToCurChar();
			notifyUpdated();
			e.consume();

		} else if (kc == KeyEvent.VK_HOME) {
			pos = end = start = 0;
			setLastChangeToCurChar();
			notifyUpdated();
			e.consume();
		} else if (kc == KeyEvent.VK_END) {
			pos = end = start = sb.length();
			setLastChangeToCurChar();
			notifyUpdated();
			e.consume();
		} else if (kc == KeyEvent.VK_DELETE) {
			typeDelete();
			notifyUpdated();
			e.consume();
		} else if (kc == KeyEvent.VK_BACK_SPACE) {
			typeBackspace();
			notifyUpdated();
			e.consume();
		} else if (kc == KeyEvent.VK_ESCAPE && oldInput != null) {
			sb = new StringBuffer(oldInput);
			oldInput = null;
			lastChange = getValue();
			selectAll();
			notifyUpdated();
			e.consume();
		}
		if (!e.isConsumed())
			super.keyPressed(e);

	}

	public void keyTyped(KeyEvent e) {
		char k = e.getKeyChar();
		// Skips control characters below space, such as Backspace and Enter, which keyPressed
		// handles.
		if (k >= 0x20 && k != KeyEvent.CHAR_UNDEFINED) {
			if (typeChar(k)) {
				lastChange = String.valueOf(k);
				notifyUpdated();
			} else {
				notifyError(0);
			}
			e.consume();
			return;
		}
	}

	private void setLastChangeToCurChar() {
		if (pos >= 0 && pos < sb.length())
			lastChange = String.valueOf(sb.charAt(pos));
		else
			lastChange = "";
	}

	private void setLastChangeToCurSel() {
		lastChange = getSelection() + " : " + selected;
	}

	public static void setClipboardContents(String s) {
		StringSelection ss = new StringSelection(s);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);
	}

	/**
	 * Returns null when the clipboard has no text or cannot be read.
	 */
	public static String getClipboardContents() {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable contents = clipboard.getContents(null);
		try {
			if ((contents != null) && contents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				return (String) contents.getTransferData(DataFlavor.stringFlavor);
			}
			return null;
		} catch (UnsupportedFlavorException exc) {
			exc.printStackTrace();
		} catch (IOException exc) {
			exc.printStackTrace();
		}
		return null;
	}
}
