package cyvavan.mbmenu;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Base for menu items.
 *         <p>
 *         Objects of this class represent the items of a menu that can be
 *         navigated with the arrow keys.
 *         <p>
 * 		   Classes extending this base must be sure to call the methods
 * 		   notifyChanged and notifyError under good conditions.
 */
public abstract class AbstractMenuItem implements KeyListener {

	private List<MenuListener> listeners = null;
	protected Menu parent = null;
	private String actionCommand;

	/**
	 * Setup an action listener for this item.
	 * 
	 * @param l
	 */
	public void addMenuListener(MenuListener l) {
		if (listeners == null)
			listeners = new ArrayList<MenuListener>(1);
		listeners.add(l);
	}

	/**
	 * Remove a listener for this item.
	 * 
	 * @param l
	 * @return whether it was removed properly
	 */
	public boolean removeMenuListener(MenuListener l) {
		if (listeners == null)
			return false;
		return listeners.remove(l);
	}

	/**
	 * Get a long representation of this item.
	 * 
	 * @return an description of this item
	 */
	public abstract String getLongString();

	/**
	 * Get a short representation of this item.
	 * 
	 * @return short name or description of this item
	 */
	public abstract String getShortString();

	/**
	 * Get a text telling how to use this item.
	 * 
	 * @return brief help message
	 */
	public String getHelpString() {
		return "";
	}

	/**
	 * Get the last user-visible info regarding this item.
	 * 
	 * @return this item's current state
	 */
	public String getLastUpdateString() {
		return getShortString();
	}

	/**
	 * Implicitly calls getLongString().
	 * 
	 * @return the long representation of this item
	 */
	public String toString() {
		return getLongString();
	}

	/**
	 * Notify that the selected item is changing to this one.
	 * 
	 * @return whether the event as been refused (false if it has been refused)
	 */
	public boolean enterItem() {
		return true;
	}

	/**
	 * Notify that this item is about to look elsewhere.
	 * 
	 * @return whether the event has been refused (true if it hasn't)
	 */
	public boolean leaveItem() {
		return true;
	}

	public void setActionCommand(String ac) {
		actionCommand = ac;
	}

	public String getActionCommand() {
			return actionCommand;
	}

	/**
	 * Enter clicks, Escape or Left go up one level, F1 asks for help, and Insert sets a shared
	 * flag held until release.
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		int kc = e.getKeyCode();
		if (kc == KeyEvent.VK_ENTER) {
			notifyClicked();
			e.consume();
		} else if (kc == KeyEvent.VK_ESCAPE || kc == KeyEvent.VK_LEFT) {
			menuUpLevel();
			e.consume();
		} else if (kc == KeyEvent.VK_F1) {
			// Not consumed, so other key listeners still see F1.
			notifyHelp();
		} else if (kc == KeyEvent.VK_INSERT) {
			Menu.insertDown = true;
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_INSERT) {
			Menu.insertDown = false;
		}
	}

	/**
	 * Collapses the parent menu and reports a selection change of -1 to it.
	 */
	protected void menuUpLevel() {
		if (parent != null) {
			parent.setExpanded(false);
			parent.notifySelectionChanged(-1);
		}
	}

	protected void notifyClicked() {
		if (listeners == null)
			return;
		for (MenuListener ml : listeners) {
			ml.menuClicked(this);
		}
	}

	protected void notifyUpdated() {
		if (listeners == null)
			return;
		for (MenuListener ml : listeners) {
			ml.menuUpdated(this);
		}
	}

	protected void notifyHelp() {
		if (listeners == null)
			return;
		for (MenuListener ml : listeners) {
			ml.menuHelp(this);
		}
	}

	protected void notifyChanged() {
		if (listeners == null)
			return;
		for (MenuListener ml : listeners) {
			ml.menuChanged(this);
		}
	}

	protected void notifySelectionChanged(int selDelta) {
		if (listeners == null)
			return;
		for (MenuListener ml : listeners) {
			ml.menuSelectionChanged(this, selDelta);
		}
	}

	protected void notifyError(int errType) {
		if (listeners == null)
			return;
		for (MenuListener ml : listeners) {
			ml.menuError(this, errType);
		}
	}

	/**
	 * A single item is its own selection; containers may return a child.
	 */
	protected AbstractMenuItem getsel() {
		return this;
	}

}
