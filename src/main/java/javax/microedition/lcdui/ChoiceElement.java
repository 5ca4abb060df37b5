package javax.microedition.lcdui;

/**
 * An element of a ChoiceGroup: its text, icon and font (never null), and whether it is selected.
 */
final class ChoiceElement {

	boolean selected;
	String text;
	Image icon;
	/**
	 * Every element starts in the default font, so getFont has a value before any setFont.
	 */
	Font font = Font.getDefaultFont();

	ChoiceElement(boolean selected, String text, Image icon) {
		this.selected = selected;
		this.text = text;
		this.icon = icon;
	}
}
