package cyvavan.mbmenu;

/**
 * This interface receives the events fired by menu items.
 * Implementing this interface lets you capture user actions on the menu system and update your application accordingly.
 */
public interface MenuListener {
	
	/**
	 * This method is called when a menu item is clicked on.
	 * @param item The subject of the event; this is normally the direct item.
	 */
	public void menuClicked(AbstractMenuItem item);

	/**
	 * This method is called when the user triggers some action on a menu item.
	 * For example, changing the value of a ToggleMenuItem or a SpinMenuItem calls this method.
	 * It lets the application see what is there to do to update its internal structures.
	 * @param item The item on which the action is made.
	 */
	public void menuChanged(AbstractMenuItem item);
	
	/**
	 * This method is called for user actions on the menu, which do not really change anything of the menu itself but which are still important for users.
	 * Typical events handled by this method are focus changes or item entering.
	 * @param item The menu which fires the event.
	 * @param kind The specific kind of event.
	 */
	public void menuSelectionChanged(AbstractMenuItem item, int kind);

	/**
	 * This method is called whenever the value of an item is updated.
	 * @param item The item causing the event.
	 */
	public void menuUpdated(AbstractMenuItem item);
	
	/**
	 * This method is called when the user requests help on a menu item.
	 * @param item The item the user is trying to get help on.
	 */
	public void menuHelp(AbstractMenuItem item);

	/**
	 * This method is called when a menu system encounters an error.
	 * A menu reports error code 1 when the current item refuses to lose the focus.
	 * @param item The object throwing the error.
	 * @param code The id of the error.
	 */
	public void menuError(AbstractMenuItem item, int code);
}
