package cyvavan.mbmenu;

/**
 * This is the most basic menu item.
 * It holds a label and an optional action command.
 */
public class MenuItem extends AbstractMenuItem {
	private String label;
	
	public MenuItem(String label){
		super();
		this.label = label;
	}

	public MenuItem(String label, String actionCommand){
		this(label);
		setActionCommand(actionCommand);
	}

	/**
	 * The short string is the label of the menu item.
	 * This is then used by the screen reader or other accessibility software to communicate with the user about the selected item.
	 */
	public String getShortString() {
		return label;
	}

	/**
	 * The long string is the label of the menu item.
	 * This is then used by the screen reader or other accessibility software to communicate with the user about the selected item.
	 */
	public String getLongString() {
		return label;
	}

	/**
	 * The help string as provided by default for simple menu items.
	 */
	private static String help = "Press enter to activate this item."; 
	public static void setStrings(String help){
		MenuItem.help = help;
	}
	public String getHelpString() {
		return help;
	}

}
