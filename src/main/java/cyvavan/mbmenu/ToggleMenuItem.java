/*
 * Keeps one on/off state per item and reports it with the shared on and off words. Space, left or
 * right flips the state, consumes the key and notifies listeners; every other key goes on to
 * MenuItem. The words and help text are static, so setStrings changes them for every toggle item
 * at once.
 */
package cyvavan.mbmenu;

import java.awt.event.KeyEvent;

/**
 * This is a menu item which has a check box that can be set.
 */
public class ToggleMenuItem extends MenuItem {
	private boolean state = false;
	public ToggleMenuItem(String l, String ac, boolean state){
		super(l, ac);
		setState(state);
	}
	public ToggleMenuItem(String l, boolean state){
		super(l);
		setState(state);
	}
	
	public ToggleMenuItem(String l, String ac){
		this(l, ac, false);
	}
	public ToggleMenuItem(String l){
		this(l, false);
	}
	
	public boolean getState(){
		return state;
	}
	public void setState(boolean s){
		state = s;
	}
	
	
	
	private static String onStr = "checked", offStr = "not checked";
	public static void setStrings(String on, String off, String help){
		onStr = on;
		offStr = off;
		ToggleMenuItem.help = help;
	}
	public String getShortString(){
		return state ? onStr : offStr;
	}
	
	public String getLongString(){
		// The label comes from MenuItem's short string, because this class's own short string is
		// the state word; with the default words this gives e.g. "Item 4 not checked".
		return super.getShortString()+" "+getShortString();
	}
	
	@Override
	public void keyPressed(KeyEvent evt) {
		int kc = evt.getKeyCode();
		if(kc == KeyEvent.VK_SPACE || kc == KeyEvent.VK_LEFT || kc == KeyEvent.VK_RIGHT){
			setState(!getState());
			evt.consume();
			// Be sure to alert the listeners.
			notifyChanged();
		}
		if(!evt.isConsumed()) super.keyPressed(evt);
	}
	
	
	private static String help = "Press space to switch the checkbox between checked and not checked.";
	public String getHelpString() {
		return help;
	}
}
