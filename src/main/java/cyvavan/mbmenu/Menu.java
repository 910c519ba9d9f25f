package cyvavan.mbmenu;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * This is a menu class.
 * It implements the keyboard behavior (up and down arrow keys, tab key).
 * It also implements quick selection (typing the first letters of a menu item).
 */
public class Menu extends MenuItem {
	/**
	 * Shared by all menus; every item sets it while the insert key is held down.
	 */
	protected static boolean insertDown = false;
	
	
	/**
	 * Indicates if the insert key is pressed.
	 */
	public static boolean isInsertDown(){
		return insertDown;
	}

	
	/**
	 * Indicates whether this menu is active.
	 */
	private boolean active = false;
	public Menu(String label){
		super(label);
	}
	
	/**
	 * Checks whether this menu is active.
	 * @return true if the menu is open.
	 */
	public boolean isExpanded(){
		return active;
	}
	
	/**
	 * Sets whether the menu is active or not.
	 * @param b true to put the menu into the active state.
	 */
	public void setExpanded(boolean b){
		active = b;
	}

	/**
	 * Indicates whether quick selection is on.
	 * In quick selection, typing a character selects the 
	 * first menu item that starts with the typed character.
	 */
	private boolean quickSelect = false;
	/**
	 * Checks whether quick selection is on.
	 * In quick selection, typing a character selects the first
	 * menu item that starts with this character.
	 * @return true if quick selection is on.
	 */
	public boolean isQuickSelectionOn(){
		return quickSelect;
	}
	
	/**
	 * Sets the state of quick selection mode.
	 * @param b true to turn quick selection on.
	 */
	public void setQuickSelectionOn(boolean b){
		quickSelect = b;
	}
	
	/**
	 * The list of items.
	 */
	private List<MenuItem> items = new ArrayList<MenuItem>();
	/**
	 * Add an item to the menu.
	 * @param item The menu item to add.
	 */
	public void add(MenuItem item){
		item.parent = this;
		items.add(item);
	}

	/**
	 * Removes a single item from the menu.
	 * @param item The menu item to remove.
	 * @return true if the removal succeeded.
	 */
	public boolean remove(MenuItem item){
		// The parent link is cleared even when the item was not in this menu.
		item.parent = null;
		boolean removed = items.remove(item);
		// The selection moves back onto the last item when it was past the end.
		current = Math.max(0, Math.min(current, items.size() - 1));
		return removed;
	}
	
	/**
	 * Removes all items from the menu.
	 */
	public void clear(){
		// Unlike remove, the items keep their parent link to this menu.
		items.clear();
		current = 0;
	}
	
	/**
	 * Retrieves the item which is currently focused.
	 * Calling getSelectedItem on a collapsed menu returns the menu itself;
	 * on an expanded menu, the selection of the current item is returned.
	 * @return The menu item that is selected.
	 */
	public AbstractMenuItem getSelectedItem(){
		return getsel();
	}
	
	/**
	 * Index of the currently selected item.
	 */
	private int current = 0;
	
	/**
	 * Calls handlers for focus change and enters the specified menu item.
	 */
	protected void changesel(int current) {
		// Sanity check
		if(!active) return;
		
		// Make sure this index is valid.
		if(current < 0 || current >= items.size()) return;
		
		// Okay index checked, leave the current element and enter the new one.
		if(items.get(this.current).leaveItem()){
			// The index moves only after the old item agrees to leave; if it refuses, the
			// selection stays put and listeners get error code 1.
			this.current = current;
			items.get(current).enterItem();
		} else {
			notifyError(1);
		}
		// Listeners are told of the selection even when the move was refused, so they can
		// re-announce the item that kept focus.
		notifySelectionChanged(0);
	}

	/**
	 * An expanded menu with no items answers keys and lookups as a collapsed one.
	 * @return true if the menu is expanded and has an item to pass them to.
	 */
	private boolean showsItems() {
		return active && !items.isEmpty();
	}

	@Override
	protected AbstractMenuItem getsel() {
		if(!showsItems()) return this;
		// Delegates down the chain of expanded submenus, so the deepest focused item is returned.
		return items.get(current).getsel();
	}
	
	
	@Override
	public String getHelpString() {
		if(!showsItems()) return super.getHelpString();
		return items.get(current).getHelpString();
	}

	@Override
	public String getShortString() {
		if(!showsItems()) return super.getShortString();
		return items.get(current).getShortString();
	}

	@Override
	public String getLongString() {
		if(!showsItems()) return super.getLongString();
		return items.get(current).getLongString();
	}

	
	@Override
	public void keyPressed(KeyEvent evt){
		if(showsItems()){
			// Submit the event to the item which got it.
			items.get(current).keyPressed(evt);
			
			// Then move up or down with arrow keys, and tab keys if the insert key is not held.
			if(evt.isConsumed()) return;
			
			int kc = evt.getKeyCode();
			int mod = evt.getModifiers();
			
			// While insert is held, up re-reads the current value and tab re-reads the selection
			// instead of moving.
			if(insertDown){
				if(kc == KeyEvent.VK_UP){
					 notifyChanged();
				} else if(kc == KeyEvent.VK_TAB){
					notifySelectionChanged(0);
				}
			} else {
				if(kc == KeyEvent.VK_DOWN){
					// Wraps forward: with 5 items, index 4 moves to 0.
					changesel((current+1)%items.size());
					evt.consume();
				} else if(kc == KeyEvent.VK_UP){
					// Adding size before the modulo keeps the result non-negative: with 5 items,
					// index 0 gives (0+5-1)%5 = 4.
					changesel((current+items.size()-1)%items.size());
					evt.consume();
				} else if(kc == KeyEvent.VK_TAB){
					// Exact comparison, so shift combined with another modifier moves nothing.
					if(mod == KeyEvent.SHIFT_MASK){
						changesel((current+items.size()-1)%items.size());
						evt.consume();
					} else if(mod == 0){
						changesel((current+1)%items.size());
						evt.consume();
					}
				}
			}
		} else {
			// Handle menu activation stuff.
			int kc = evt.getKeyCode();
			// Enter or right arrow opens a collapsed menu; kind 1 tells listeners a menu was
			// entered rather than focus moved.
			if(kc == KeyEvent.VK_ENTER || kc == KeyEvent.VK_RIGHT){
				setExpanded(true);
				notifySelectionChanged(1);
				evt.consume();
			}
		}
		
		if(!evt.isConsumed()) super.keyPressed(evt);
	}
	
	@Override
	public void keyReleased(KeyEvent e) {
		if(showsItems()) items.get(current).keyReleased(e);
		if(!e.isConsumed()) super.keyReleased(e);
	}
	
	@Override
	public void keyTyped(KeyEvent evt){
		if(showsItems()) items.get(current).keyTyped(evt);
		if(!evt.isConsumed()) super.keyTyped(evt);
		// Quick selection runs last, only for characters neither the child nor the base item
		// consumed.
		if(quickSelect && !evt.isConsumed() && active){
			handleQuickSelect(evt);
		}
	}
	
	/**
	 * This string records the current quick selection input.
	 * To keep this up until a certain time, we need to keep track of the input time.
	 * If this time exceeds MAX_INPUT_TIME, then the current quick-selection input becomes the last typed character.
	 * MAX_INPUT_TIME is expressed in milliseconds.
	 */
	private String curInput = null;
	private long curInputTime = 0;
	private static final int MAX_INPUT_TIME = 360;

	/**
	 * Handles typed unicode characters, and updates the selected element.
	 * This fills curInput with typed characters, and finds the next menuitem for the new input string.
	 * @param evt The key event containing the character being typed.
	 */
	private void handleQuickSelect(KeyEvent evt){
		char c = evt.getKeyChar();
		// Control characters and keys with no character do not feed the search.
		if(c < 32 || c == KeyEvent.CHAR_UNDEFINED){
			// This is a control character of some sort; do nothing.
			return;
		} else {
			// We got a new character.
			int start = 1;
			long time = System.currentTimeMillis();
			
			// A pause longer than MAX_INPUT_TIME restarts the input, so typing the same letter
			// again cycles to the next match.
			if(time - curInputTime > MAX_INPUT_TIME){
				curInput = String.valueOf(c);
			} else {
				if(curInput == null){
					curInput = String.valueOf(c);
				} else {
					curInput += c;
					// When extending the input the current item stays a candidate, since it may
					// still match the longer prefix.
					start = 0;
				}
			}
			curInputTime = time;
			
			// Search from the current item when extending the input, otherwise from the next one.
			int index = findItemByLabel(curInput, current+start);
			if(index != -1){
				// The index is set directly, so leaveItem and enterItem are not called as they are
				// in changesel.
				current = index;
				notifySelectionChanged(0);
				evt.consume();
			}
		}
	}
	
	/**
	 * Finds the item to highlight from the new string.
	 * Wraps around if nothing found.
	 * @param str String input by the user.
	 * @param start Index where the search starts.
	 */
	public int findItemByLabel(String str, int start){
		// Matching ignores case on both sides and uses the long string, which for value items
		// includes their value.
		str = str.toLowerCase();
		String label;
		
		for(int i = start; i < items.size(); i++){
			label = items.get(i).getLongString();
			label = label.toLowerCase();
			if(label.startsWith(str)) return i;
		}
		
		// Second pass wraps to cover the items before start; -1 only when no item matches.
		for(int i = 0; i < start; i++){
			label = items.get(i).getLongString();
			label = label.toLowerCase();
			if(label.startsWith(str)) return i;
		}
		return -1;
	}

	/**
	 * Sets up the internationalized resource strings for the menu system.
	 * @param rb The resource bundle containing the strings.
	 */
	public static void setStrings(ResourceBundle rb) {
		// Every key must exist in the bundle, or getString throws MissingResourceException and
		// later items keep their defaults.
		ChoiceMenuItem.setStrings(rb.getString("choiceHelp"));
		InputMenuItem.setStrings(rb.getString("selected"), rb.getString("inputHelp"));
		KeyStrokeMenuItem.setStrings(rb.getString("none"), rb.getString("keyAssign"), rb.getString("keyHelp"));
		MenuItem.setStrings(rb.getString("itemHelp"));
		SpinMenuItem.setStrings(rb.getString("spinHelp"));
		ToggleMenuItem.setStrings(rb.getString("checked"), rb.getString("notchecked"), rb.getString("toggleHelp"));
	}

}
