package javax.microedition.lcdui;

/**
 * A scroll bar: a position within [0, range - page], where range is the height of the whole
 * content and page the visible height, all in pixels.
 */
public interface ScrollBar {

	/** Adds delta to the position. */
	void scroll(int delta);

	void setRange(int range);

	int getRange();

	void setPosition(int position);

	int getPosition();

	/**
	 * The visible height; positions above range - page cannot be reached.
	 */
	int getPage();
}
