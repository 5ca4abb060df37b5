package javax.microedition.lcdui;

/**
 * Hears the commands of an item.
 */
public interface ItemCommandListener {

	/**
	 * Called by Item.onCommandAction with the fired command and the item that holds it.
	 */
	void commandAction(Command command, Item item);
}
