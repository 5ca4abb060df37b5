package javax.microedition.lcdui;

import malik.emulator.application.KeyboardEvent;
import malik.emulator.media.graphics.RasterCanvas;
import malik.emulator.microedition.DeviceManager;
import malik.emulator.microedition.DeviceSettings;
import malik.emulator.microedition.lcdui.FastMultilinedStringBuilder;
import malik.emulator.microedition.lcdui.MultilinedStringBuilder;
import malik.emulator.microedition.lcdui.ScrollBarStyle;

/**
 * A screen which displays text. This class provides a small text viewer with
 * scrolling, using only one font and color. Supports only text without formatting.
 */

public class SurfaceTextViewer extends SurfaceScreen {

	private final MultilinedStringBuilder builder;
	
	private String text;
	private Font font;
	private char[] buffer;
	
	/**
	 * Creates a <b>SurfaceTextViewer</b> object with the specified text.
	 * Default font and default scrollbar style are used.
	 *
	 * @param text
	 * Text to be displayed.
	 */
	
	public SurfaceTextViewer (String text) {
		this(text, null, null);
	}
	
	/**
	 * Creates a <b>SurfaceTextViewer</b> object with the specified text and font style.
	 * Default scrollbar style is selected.
	 *
	 * @param text
	 * Text to be displayed.
	 *
	 * @param font
	 * Set up a drawing font text. If <b>NULL</b> is specified, then default font is set.
	 */
	
	public SurfaceTextViewer (String text, Font font) {
		this(text, font, null);
	}
	
	/**
	 * Creates a <b>SurfaceTextViewer</b> object with the specified text, font style and style of the scrollbar.
	 *
	 * @param text
	 * Text to be displayed.
	 *
	 * @param font
	 * Set up a drawing font text. If <b>NULL</b> is specified, then default font is set.
	 *
	 * @param style
	 * The style of the scrollbar. If <b>NULL</b> is specified, then
	 * default style is selected.
	 */
	
	public SurfaceTextViewer (String text, Font font, ScrollBarStyle style) {
		super(null, 0, true, style);
		
		final MultilinedStringBuilder builder = new FastMultilinedStringBuilder();
		
		builder.append(this.text = text);
		this.font = font;
		this.builder = builder;
		
		correctScrollBarRange(builder);
	}
	
	/**
	 * Sets another a text drawing font.
	 *
	 * @param font
	 * New drawing font. If <b>NULL</b> is specified, then default font is set.
	 */
	
	public void setFont (Font font) {
		final MultilinedStringBuilder builder = this.builder;
		
		// Font, text and line breaks change under the builder lock, the same lock paint holds, so
		// the text is never drawn while it is being split.
		synchronized (builder) {
			this.font = font;
			correctScrollBarRange (builder);
			requestPaintAll ();
		}
	}
	
	/**
	 * Replaces current text by other parameter text.
	 *
	 * @param text
	 * New text to be displayed.
	 */
	
	public void setText (String text) {
		final MultilinedStringBuilder builder = this.builder;
		
		synchronized (builder) {
			this.text = text;
			builder.clear();
			builder.append(text);
			correctScrollBarRange(builder);
			requestPaintAll();
		}
	}
	
	/**
	 * Returns the font, in which the text is drawing.
	 *
	 * @return
	 * the drawing font.
	 */
	
	public Font getFont () {
		return font;
	}
	
	/**
	 * Return current text.
	 *
	 * @return
	 * current text that is being displayed.
	 */
	
	public String getText () {
		return text;
	}
	
	void paint (ScreenGraphics g) {
		final int clipY = g.getClipY(), clipHeight = g.getClipHeight();
		final MultilinedStringBuilder builder = this.builder;
		
		synchronized (builder) {
			char[] buffer = this.buffer;
			Font font;
			
			if ((font = this.font) == null) font = Font.getDefaultFont();
			
			final int rh = font.getHeight();
			// Only the lines that meet the clip rectangle are drawn. With a 12-pixel font and a
			// clip from 30 of height 20, that is lines 2 to 4.
			final int first = clipY / rh;
			final int last = (clipY + clipHeight - 1) / rh;
			
			g.setFont(font);
			g.setColor(RasterCanvas.getSystemColor(40));
			
			final int lines;
			final int textHeight = font.getHeight() * (lines = builder.lines());
			
			// text shorter than the clip height is centered vertically
			int y = (clipHeight < textHeight) ? (first * rh) : ((clipHeight - textHeight) >> 1);
			
			for (int i = first; i <= last && i < lines; i++) {
				final int llofs = builder.lineOffset(i);
				final int llen = builder.lineLength(i);
				// The shared char buffer only grows, to the optimal capacity for the longest line
				// met so far, so it is not reallocated for every line.
				if (buffer == null || buffer.length < llen) buffer = this.buffer = new char[malik.emulator.util.StringBuilder.optimalCapacity(llen)];
				builder.copy(llofs, llofs + llen, buffer, 0);
				g.drawChars(buffer, 0, llen, 0, y, (Graphics.LEFT | Graphics.TOP));
				y += rh;
			}
		}
	}
	
	void onSizeChanged (final int width, final int height) {
		final MultilinedStringBuilder builder = this.builder;
		
		synchronized (builder) {
			correctScrollBarRange(builder);
		}
		
		// The range is corrected before the superclass handles the size change, so layout uses the
		// new text height.
		super.onSizeChanged(width, height);
	}
	
	void onClientKeyboardEvent (KeyboardEvent event) {
		final int key = event.getKey();
		final DeviceSettings settings = DeviceManager.getInstance().getSettings();
		
		switch (event.getAction()) {
		case 5:
		case 6: {
			final Font font;
			
			if (key == settings.getKeyUsedAs(36)) {
				// The down and up keys scroll by one line height, using the default font when none
				// is set.
				super.getScrollBar().scroll((font = this.font) == null ? Font.getDefaultFont().getHeight() : font.getHeight());
			} else if (key == settings.getKeyUsedAs(38)) {
				super.getScrollBar().scroll(-((font = this.font) == null ? Font.getDefaultFont().getHeight() : font.getHeight()));
			}
		}
		}
	}
	
	private void correctScrollBarRange (MultilinedStringBuilder builder) {
		Font font;
		if ((font = this.font) == null) font = Font.getDefaultFont();
		// Lines are split again at the current screen width and font, and the scroll range is set
		// to the total text height, so every change to font, text or size calls this.
		builder.split(font, super.getWidth());
		super.getScrollBar().setRange(font.getHeight() * builder.lines());
	}

}
