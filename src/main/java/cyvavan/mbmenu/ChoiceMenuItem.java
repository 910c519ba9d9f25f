package cyvavan.mbmenu;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Items to choose from (like a combo box).
 *         <p>
 *         Objects of this class are like combo boxes in conventional UIs. use
 *         the arrow keys to pick one of a base set of discrete values showed
 *         when you enter the item
 */
public class ChoiceMenuItem extends MenuItem {

	private final List<String> choices;

	private int curSel = 0;

	private static String help = "Use right and left arrow keys to change the selected option.";

	public String getHelpString() {
		return help;
	}

	public static void setStrings(String helpstr) {
		ChoiceMenuItem.help = helpstr;
	}

	/**
	 * Normal creator.
	 * 
	 * @param name
	 *            menu item user name
	 * @param actionCommand
	 *            menu item action command
	 * @param val
	 *            the list of possible values
	 */
	public ChoiceMenuItem(String name, String actionCommand, List<String> val) {
		super(name, actionCommand);
		// The list is kept as given, so later changes to it show up in this item.
		choices = val;
	}

	/**
	 * Creator when the values are not in a Collection yet
	 * 
	 * 
	 * @param strobjs
	 *            possible values (they will be converted to Strings using
	 *            toString)
	 */
	public ChoiceMenuItem(String name, String actionCommand, Object... strobjs) {
		this(name, actionCommand, new ArrayList<String>());
		for (Object s : strobjs) {
			choices.add(s.toString());
		}
	}

	/**
	 * @return the index of the selected item.
	 */
	public int getSelectedIndex() {
		return curSel;
	}

	/**
	 * Change the selected item.
	 * 
	 * @param selected
	 *            selected item's index.
	 */
	public void setSelectedIndex(int selected) {
		// Not range checked; a bad index fails later in getSelectedItem or getShortString.
		curSel = selected;
	}

	/**
	 * @return the currently selected item
	 */
	public String getSelectedItem() {
		return choices.get(curSel);
	}

	/**
	 * Same as getSelectedItem()
	 */
	@Override
	public String getShortString() {
		return choices.get(curSel);
	}

	/**
	 * Writes the value of the selected parameter after the parameter name.
	 * 
	 * @return the parameter's user-friendly name and the selected value.
	 */
	@Override
	public String getLongString() {
		return super.getLongString() + " : " + getShortString();
	}

	@Override
	public void keyPressed(KeyEvent e) {
		int kc = e.getKeyCode();
		if (kc == KeyEvent.VK_LEFT) {
			// Adding size before subtracting keeps the result non-negative, so left from 0 wraps
			// to the last entry.
			curSel = (curSel + choices.size() - 1) % choices.size();
			e.consume();
			notifyChanged();
		} else if (kc == KeyEvent.VK_RIGHT || kc == KeyEvent.VK_SPACE) {
			curSel = (curSel + 1) % choices.size();
			e.consume();
			notifyChanged();
		}
		// Keys not handled here, such as Enter and Escape, fall through to the base handling.
		if (!e.isConsumed())
			super.keyPressed(e);
	}

}
