package javax.microedition.lcdui;

/**
 * Something that is shown or hidden: a display or a scroll bar.
 */
public abstract class VisibleElement {

	/**
	 * Read directly within the package, as ScrollingScreen does with vert.visibility.
	 */
	boolean visibility;

	VisibleElement(boolean visibility) {
		this.visibility = visibility;
	}

	public void show() {
		visibility = true;
	}

	public void hide() {
		visibility = false;
	}
}
