package javax.microedition.lcdui;

/**
 * An element of a screen that holds items; so far only the type that the focus hooks of Screen
 * name, and the screen that owns the item.
 */
public abstract class Item {

	Screen owner;

	Item() {
	}
}
