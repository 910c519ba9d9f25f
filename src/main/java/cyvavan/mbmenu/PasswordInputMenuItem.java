package cyvavan.mbmenu;

/**
 * This item does the same thing as InputMenuItem,
 * but reports the 'value' property to the listeners as a
 * string of stars whose length equals the input length.
 */
public class PasswordInputMenuItem extends InputMenuItem {

	public PasswordInputMenuItem(String l, String ac, String value) {
		super(l, ac, value, null, null);
	}

	@Override
	public String getLastUpdateString() {
		// Masks the value before listeners see it; length is kept so users can still count
		// characters.
		return stars(super.getLastUpdateString());
	}
	
	@Override
	public String getShortString() {
		return stars(super.getShortString());
	}
	
	/**
	 * Returns a string of stars whose length equals the given string's length.
	 * @param s The string which is being replaced by stars.
	 * @return The corresponding string of stars.
	 */
	private String stars(String s){
		// '.' does not match line terminators, so those characters would not be masked.
		return s.replaceAll(".", "*");
	}

}
