/*
 * Opens an empty AWT frame, builds a tree of sample menu items and passes every key event from the
 * frame to the root menu. Menu events come back through the MenuListener methods, which speak the
 * relevant string of the item or call a beep on errors. The frame is shown before the menu exists,
 * so the key handlers check for null until the constructor has built it. Closing the window ends
 * the process.
 */
package cyvavan.menu;

import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import cyvavan.accessibility.Speech;
import cyvavan.mbmenu.AbstractMenuItem;
import cyvavan.mbmenu.ChoiceMenuItem;
import cyvavan.mbmenu.InputMenuItem;
import cyvavan.mbmenu.KeyStrokeMenuItem;
import cyvavan.mbmenu.Menu;
import cyvavan.mbmenu.MenuItem;
import cyvavan.mbmenu.MenuListener;
import cyvavan.mbmenu.PasswordInputMenuItem;
import cyvavan.mbmenu.SpinMenuItem;
import cyvavan.mbmenu.ToggleMenuItem;
import cyvavan.util.Win32;

/**
 * A simple test class for the menu system.
 */
public class Test extends WindowAdapter implements MenuListener, KeyListener {
	Menu menu;
	Frame win = new Frame();

	/**
	 * Just create nice little frame with a test menu.
	 * @param args command line parameters, ignored.
	 */
    public static void main(String[] args) {
        new Test();
    }
	
    public void sayString(String s){
    	Speech.getInstance().sayString(s, true);
    }

    public Test() {

    	win.setTitle("Menu test");
        win.addKeyListener(this);
        win.addWindowListener(this);
        Set sk = Collections.emptySet();
        // Empty traversal key sets stop AWT from using Tab and Shift+Tab to move focus, so they
        // arrive as key events and the menu can use them to move between items.
        win.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, sk);
        win.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, sk);
        win.pack();
        win.setVisible(true);
        
        // The default locale is set before the bundle lookup, so getBundle resolves menuinterf
        // against the US locale rather than the system one.
        Locale.setDefault(Locale.US);
        Menu.setStrings(ResourceBundle.getBundle("menuinterf"));
        
        menu = createMenu("Menu principal");
        menu.setExpanded(true);
        createBranch(menu, 3, "Item ");
        // Speaks the starting position: the menu is expanded, so its short string is that of its
        // first item, the spin item, giving "50%".
        menuChanged(menu);
    }
    
    @Override
    public void windowClosing(WindowEvent evt){
    	System.exit(0);
    }

	@Override
	public void keyPressed(KeyEvent event) {
		// Keys that come before the menu is made are dropped.
		if (menu != null) menu.keyPressed(event);
	}

	@Override
	public void keyReleased(KeyEvent event) {
		if (menu != null) menu.keyReleased(event);
	}

	@Override
	public void keyTyped(KeyEvent event) {
		if (menu != null) menu.keyTyped(event);
	}

	public void menuClicked(AbstractMenuItem item) {
		System.out.println("Menu clicked : "+item);
	}
	public void menuSelectionChanged(AbstractMenuItem item, int kind){
		sayString(item.getLongString());
	}
	public void menuChanged(AbstractMenuItem item){
		sayString(item.getShortString());
	}
	public void menuHelp(AbstractMenuItem item){
		sayString(item.getHelpString());
	}
	public void menuUpdated(AbstractMenuItem item) {
		sayString(item.getLastUpdateString());
	}
	public void menuError(AbstractMenuItem item, int code){
		// Every error code gets the same response; the code is not inspected.
		Win32.beep(392, 100);
	}
	
	private Menu createMenu(String label){
		Menu men = new Menu(label);
		men.setQuickSelectionOn(true);
		men.addMenuListener(this);
		return men;
	}
	
	/**
	 * Fills a menu with seven kinds of item, each labelled with the given label plus its index;
	 * case 3 recurses with one less depth. From depth 3 the root gets Item 3, which gets Item 3.3,
	 * which gets Item 3.3.3; at depth 0 the submenu is built but not added, and its recursion at
	 * -1 returns at once, so the deepest added menu has six items.
	 */
	private void createBranch(Menu men, int nDepth, String label){
		if(nDepth < 0) return;
		MenuItem mni;
		for(int i=1; i <= 7; i++)
			switch(i){
			case 1:
				// Range 0 to 100 starting at 50, with steps of 1 and 10; "%d%%" prints the value
				// followed by a percent sign.
				mni = new SpinMenuItem(label+i, "", "%d%%", 0, 50, 100, 1, 10);
				mni.addMenuListener(this);
				men.add(mni);
				break;
			case 2:
				mni = new KeyStrokeMenuItem(label+i, "");
				mni.addMenuListener(this);
				men.add(mni);
				break;
			case 3:
				Menu mn = createMenu(label+i);
				if(nDepth > 0) men.add(mn);
				createBranch(mn, nDepth-1, label+i+".");
				break;
			case 4:
				mni = new ToggleMenuItem(label+i, "", false);
				mni.addMenuListener(this);
				men.add(mni);
				break;
			case 5:
				mni = new ChoiceMenuItem(label+i, "", new Object[]{"One","Two","Three","Four","Five","Six","Seven","Eight","Nine","Ten"});
				mni.addMenuListener(this);
				men.add(mni);
				break;
			case 6:
				mni = new InputMenuItem(label+i, "", "Default value", null, null);
				mni.addMenuListener(this);
				men.add(mni);
				break;
			case 7:
				mni = new PasswordInputMenuItem(label+i, "", "Default value");
				mni.addMenuListener(this);
				men.add(mni);
				break;
			}
	}
}
