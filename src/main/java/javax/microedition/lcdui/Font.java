package javax.microedition.lcdui;

import malik.emulator.media.graphics.SystemFont;

/**
 * MIDP font: a face, a style and a size over a platform SystemFont. Fonts are shared, so one
 * Font object exists for each combination. The small, medium and large sizes are 12, 14 and 18
 * pixels.
 */
public final class Font {

	public static final int FACE_SYSTEM       = 0;
	public static final int FACE_MONOSPACE    = 32;
	public static final int FACE_PROPORTIONAL = 64;

	public static final int STYLE_PLAIN      = 0;
	public static final int STYLE_BOLD       = 1;
	public static final int STYLE_ITALIC     = 2;
	public static final int STYLE_UNDERLINED = 4;

	public static final int SIZE_SMALL  = 8;
	public static final int SIZE_MEDIUM = 0;
	public static final int SIZE_LARGE  = 16;

	public static final int FONT_STATIC_TEXT = 0;
	public static final int FONT_INPUT_TEXT  = 1;

	/**
	 * Indexed by face (0..2) * 24 + size (0..2) * 8 + style (0..7).
	 */
	private static final Font[] FONTS = new Font[72];

	/**
	 * The platform fonts are shared by the fonts that differ only in underline.
	 */
	private static final SystemFont[] SYSTEM_FONTS = new SystemFont[36];

	public static Font getDefaultFont() {
		return getFont(FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM);
	}

	/**
	 * Both FONT_STATIC_TEXT and FONT_INPUT_TEXT give the default font.
	 */
	public static Font getFont(int specifier) {
		// Any other specifier is rejected.
		if (specifier != FONT_STATIC_TEXT && specifier != FONT_INPUT_TEXT)
			throw new IllegalArgumentException("Font.getFont: аргумент specifier имеет недопустимое значение.");

		return getDefaultFont();
	}

	public static Font getFont(int face, int style, int size) {
		int f, s;

		switch (face) {
			case FACE_SYSTEM:       f = 0; break;
			case FACE_MONOSPACE:    f = 1; break;
			case FACE_PROPORTIONAL: f = 2; break;
			default: throw new IllegalArgumentException("Font.getFont: аргумент face имеет недопустимое значение.");
		}

		switch (size) {
			case SIZE_SMALL:  s = 0; break;
			case SIZE_MEDIUM: s = 1; break;
			case SIZE_LARGE:  s = 2; break;
			default: throw new IllegalArgumentException("Font.getFont: аргумент size имеет недопустимое значение.");
		}

		// Only the bold, italic and underlined bits are allowed, so style is 0..7.
		if ((style & ~7) != 0)
			throw new IllegalArgumentException("Font.getFont: аргумент style имеет недопустимое значение.");

		// Under the lock two threads asking for the same font get the same object.
		synchronized (FONTS) {
			int i = f * 24 + s * 8 + style;
			Font font = FONTS[i];

			if (font == null) {
				// The underline bit is dropped: the platform font has only bold and italic.
				int j = f * 12 + s * 4 + (style & 3);
				SystemFont sf = SYSTEM_FONTS[j];

				if (sf == null)
					SYSTEM_FONTS[j] = sf = new SystemFont(f == 1 ? "Monospaced" : f == 2 ? "SansSerif" : "Dialog",
						(style & STYLE_BOLD) != 0, (style & STYLE_ITALIC) != 0, s == 0 ? 12 : s == 1 ? 14 : 18);

				FONTS[i] = font = new Font(face, style, size, sf);
			}

			return font;
		}
	}

	private final int face;
	private final int style;
	private final int size;
	private final SystemFont font;

	private Font(int face, int style, int size, SystemFont font) {
		this.face = face;
		this.style = style;
		this.size = size;
		this.font = font;
	}

	public int getFace() {
		return face;
	}

	public int getStyle() {
		return style;
	}

	public int getSize() {
		return size;
	}

	public boolean isPlain() {
		return style == STYLE_PLAIN;
	}

	public boolean isBold() {
		return (style & STYLE_BOLD) != 0;
	}

	public boolean isItalic() {
		return (style & STYLE_ITALIC) != 0;
	}

	public boolean isUnderlined() {
		return (style & STYLE_UNDERLINED) != 0;
	}

	/**
	 * The height of a line of text: the space above the baseline plus the space below it.
	 */
	public int getHeight() {
		return font.getHeight();
	}

	/**
	 * Pixels from the top of a line to the baseline.
	 */
	public int getBaselinePosition() {
		return font.getBaselinePosition();
	}

	public int charWidth(char c) {
		return font.characterWidth(c);
	}

	public int charsWidth(char[] ch, int offset, int length) {
		return font.charactersWidth(ch, offset, length);
	}

	public int stringWidth(String str) {
		return font.stringWidth(str);
	}

	public int substringWidth(String str, int offset, int length) {
		return font.substringWidth(str, offset, length);
	}

	SystemFont getSystemFont() {
		return font;
	}
}
