package javax.microedition.lcdui;

/**
 * A line of text shown above the title of a displayable.
 */
public class Ticker {

	private String text;

	public Ticker(String text) {
		setString(text);
	}

	public String getString() {
		return text;
	}

	public void setString(String text) {
		// The constructor goes through here too, so getString never returns null.
		if (text == null) {
			throw new NullPointerException("Ticker.setString: аргумент text равен нулевой ссылке.");
		}
		this.text = text;
	}
}
