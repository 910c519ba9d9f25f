package cyvavan.mbmenu;

import java.awt.event.KeyEvent;

/**
 * A simple menu item which holds an immediate numerical value ranging between specified bounds.
 * You can use the left, right, page up, page down, home and end keys and digits to alter the internal value.
 */
public class SpinMenuItem extends MenuItem {
	private int value = 50,
				min = 0,
				max = 100,
				smallStep = 1,
				bigStep = 10;
	
	private String format = "%d";
	public SpinMenuItem(String l, String ac, String format, int min, int val, int max, int smallStep, int bigStep){
		super(l, ac);
		this.format = format;
		this.min = min;
		this.max = max;
		this.value = val;
		this.smallStep = smallStep;
		this.bigStep = bigStep;
	}
	
	public int getValue(){
		return value;
	}
	public int getMin(){
		return min;
	}
	public int getMax(){
		return max;
	}
	public int getSmallStep(){
		return smallStep;
	}
	public int getBigStep(){
		return bigStep;
	}
	public String getFormat(){
		return format;
	}
	
	public void setMin(int i){
		min = i;
	}
	public void setMax(int i){
		max = i;
	}
	public void setSmallStep(int i){
		smallStep = i;
	}
	public void setBigStep(int i){
		bigStep = i;
	}
	public void setValue(int i){
		// Clamps to the bounds; if min exceeds max, min wins since it is checked last.
		if(i > max) i = max;
		if(i < min) i = min;
		this.value = i;
	}
	public void setFormat(String f){
		format = f;
	}
	
	/**
	 * The short string is built from the format with the current value, the maximum and minimum values of the field, and the value as a percentage of the range width.
	 */
	public String getShortString(){
		// Format arguments are value, max, min, percent in that order. With min 0, max 100, value
		// 50, "%d%%" gives "50%". The percent is measured from min; max equal to min gives 0.
		return String.format(format, value, max, min, (int)Math.round(100.0*(value-min)/(max-min)));
	}

	/**
	 * The long string is made of the label of this item, a colon, and the short string of the spin control which is returned by the getShortString method.
	 */
	public String getLongString(){
		return super.getLongString()+" : "+getShortString();
	}
	
	private String tmpInput = "";
	private long tmpInputTime = 0;
	private static final int TIMEOUT = 500;
	
	@Override
	/**
	 * Adjusts the value according to the key that was pressed; other keys are passed on to the base item.
	 */
	public void keyPressed(KeyEvent evt) {
		int kc = evt.getKeyCode();
		if(kc == KeyEvent.VK_LEFT){
			setValue(getValue() - smallStep);
			notifyChanged();
			evt.consume();
		} else if(kc == KeyEvent.VK_RIGHT){
			setValue(getValue() + smallStep);
			notifyChanged();
			evt.consume();
		} else if(kc == KeyEvent.VK_PAGE_DOWN){
			setValue(getValue() - bigStep);
			notifyChanged();
			evt.consume();
		} else if(kc == KeyEvent.VK_PAGE_UP){
			setValue(getValue() + bigStep);
			notifyChanged();
			evt.consume();
		} else if(kc == KeyEvent.VK_HOME){
			setValue(getMin());
			notifyChanged();
			evt.consume();
		} else if(kc == KeyEvent.VK_END){
			setValue(getMax());
			notifyChanged();
			evt.consume();
		} else if(kc == KeyEvent.VK_BACK_SPACE || (kc >= KeyEvent.VK_0 && kc <= KeyEvent.VK_9)) {
			long ct = System.currentTimeMillis();
			// Digits typed more than TIMEOUT ms apart start a new number instead of appending.
			if(ct-tmpInputTime > TIMEOUT) tmpInput = "";
			char c = evt.getKeyChar();
			if(c >= '0' && c <= '9'){
				tmpInput += c;
			} else if(tmpInput.length() >= 1){
				// Backspace drops the last typed digit; the value is left unchanged once the
				// buffer is empty.
				tmpInput = tmpInput.substring(0, tmpInput.length()-1);
			}
			tmpInputTime = ct;
			if(tmpInput.length() >= 1){
				// A digit run beyond int range is beyond max too, so it gives max.
				try {
					setValue(Integer.parseInt(tmpInput));
				} catch(NumberFormatException e) {
					setValue(max);
				}
			}
			notifyChanged();
			evt.consume();
		}
		if(!evt.isConsumed()) super.keyPressed(evt);
	}
	
	
	private static String help = "Use left and right arrow keys to adjust the value, and use page down and page up to adjust more quickly. You can also directly enter a numeric value.";
	public static void setStrings(String help){
		SpinMenuItem.help = help;
	}
	public String getHelpString() {
		return help;
	}
	
}
