package malik.emulator.media.graphics;

/**
 * The Paint used for text: everything Paint holds plus the font and its underline.
 */
public class TextPaint extends Paint {

	private SystemFont font;
	private boolean underlined;

	private boolean flag;

	/**
	 * Starts with no translation and a clip of the whole width by height surface.
	 */
	public TextPaint(int width, int height, int colorARGB, boolean solid, SystemFont font, boolean underlined, boolean flag) {
		super(0, 0, 0, 0, width, height, colorARGB, solid);
		this.font = font;
		this.underlined = underlined;
		this.flag = flag;
	}

	/**
	 * All three are replaced under one lock, so getFont and isUnderlined never see a mix of two
	 * calls.
	 */
	public synchronized void setFont(SystemFont font, boolean underlined, boolean flag) {
		this.font = font;
		this.underlined = underlined;
		this.flag = flag;
	}

	public synchronized SystemFont getFont() {
		return font;
	}

	synchronized boolean isUnderlined() {
		return underlined;
	}
}
