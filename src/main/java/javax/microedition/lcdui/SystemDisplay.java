package javax.microedition.lcdui;

/**
 * A system display with the specified position and size.
 */

public class SystemDisplay extends Display {

	/**
	 * Create a <b>SystemDisplay</b> of the specified size. Top-left corner
	 * is placed at <b>0, 0</b>.
	 *
	 * @param visibility
	 * Visibility of the display.
	 *
	 * @param w
	 * display width.
	 *
	 * @param h
	 * display height.
	 */
	
	public SystemDisplay (boolean visibility, int w, int h) {
		// The top-left corner is fixed at 0, 0, and the first flag passed is always true for a
		// system display.
		super(true, visibility, 0, 0, w, h);
	}
	
	/**
	 * Create a <b>SystemDisplay</b> with the specified position and size.
	 *
	 * @param visibility
	 * Visibility of the display.
	 *
	 * @param x
	 * X-coordinate of the left-top corner of display.
	 *
	 * @param y
	 * Y-coordinate of the left-top corner of display.
	 *
	 * @param w
	 * display width.
	 *
	 * @param h
	 * display height.
	 */
	
	public SystemDisplay (boolean visibility, int x, int y, int w, int h) {
		super(true, visibility, x, y, w, h);
	}
	
}
