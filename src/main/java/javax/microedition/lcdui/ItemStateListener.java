package javax.microedition.lcdui;

/**
 * Hears the changes that the user makes to the items of a form.
 */
public interface ItemStateListener {

	/**
	 * Receives the item whose state changed.
	 */
	void itemStateChanged(Item item);
}
