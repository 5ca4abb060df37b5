package malik.emulator.media.graphics;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.util.HashMap;

/**
 * Glyph metrics and glyph images of one platform font, taken from the JDK's fonts (java.awt.Font,
 * which also works headless). Every character has a whole-pixel advance, so the width of a
 * string is the sum of its characters' widths and text drawn by RasterCanvas is exactly as wide
 * as measured. A line is getBaselinePosition() pixels above the baseline and
 * getBaselineHeight() pixels below it; glyph images never leave that band.
 */
public final class SystemFont {

	/**
	 * A glyph's coverage, 0..255 per pixel, in a box as tall as the line (ascent + descent). Its
	 * left edge is left pixels from the pen position (negative for overhanging italics).
	 */
	static final class Glyph {

		final int left;
		final int width;
		final byte[] mask;

		Glyph(int left, int width, byte[] mask) {
			this.left = left;
			this.width = width;
			this.mask = mask;
		}
	}

	private final int ascent;
	private final int descent;
	private final java.awt.Font font;
	private final FontMetrics metrics;
	private final HashMap glyphs = new HashMap();

	/**
	 * family is a JDK font family name ("Dialog", "SansSerif", "Monospaced", ...); size is in
	 * pixels.
	 */
	public SystemFont(String family, boolean bold, boolean italic, int size) {
		java.awt.Font font = new java.awt.Font(family, (bold ? java.awt.Font.BOLD : 0) | (italic ? java.awt.Font.ITALIC : 0), size);
		// A 1x1 image exists only to get a Graphics2D whose settings match the ones getGlyph draws
		// with.
		Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY).createGraphics();
		// Fractional metrics off makes charWidth return whole pixels, which is what keeps measured
		// and drawn widths equal.
		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		FontMetrics metrics = g.getFontMetrics(font);
		g.dispose();
		this.font = font;
		this.metrics = metrics;
		this.ascent = metrics.getAscent();
		// The descent is at least 1, so getHeight() is ascent + 1 or more even when the font
		// reports no descent.
		this.descent = metrics.getDescent() < 1 ? 1 : metrics.getDescent();
	}

	/**
	 * Pixels from the top of the line to the baseline.
	 */
	public int getBaselinePosition() {
		return ascent;
	}

	/**
	 * Pixels from the baseline to the bottom of the line.
	 */
	public int getBaselineHeight() {
		return descent;
	}

	public int getHeight() {
		return ascent + descent;
	}

	public int characterWidth(char c) {
		return metrics.charWidth(c);
	}

	public int charactersWidth(char[] s, int offset, int length) {
		if (s == null)
			throw new NullPointerException("SystemFont.charactersWidth: аргумент s равен нулевой ссылке.");
		// Written as offset > s.length - length so a huge length can't overflow offset + length,
		// e.g. offset 1, length Integer.MAX_VALUE.
		if (offset < 0 || length < 0 || offset > s.length - length)
			throw new ArrayIndexOutOfBoundsException("SystemFont.charactersWidth: индекс выходит из диапазона.");

		FontMetrics m = metrics;
		int w = 0;
		// Sums backwards, which gives the same total; length 0 gives 0.
		for (int i = offset + length; i-- > offset; )
			w += m.charWidth(s[i]);
		return w;
	}

	public int stringWidth(String s) {
		return substringWidth(s, 0, s.length());
	}

	public int substringWidth(String s, int offset, int length) {
		if (offset < 0 || length < 0 || offset > s.length() - length)
			throw new StringIndexOutOfBoundsException("SystemFont.substringWidth: индекс выходит из диапазона.");

		FontMetrics m = metrics;
		int w = 0;
		for (int i = offset + length; i-- > offset; )
			w += m.charWidth(s.charAt(i));
		return w;
	}

	/**
	 * Renders the glyph once, with the JDK's rasteriser and no anti-aliasing, and keeps it.
	 */
	Glyph getGlyph(char c) {
		Character key = Character.valueOf(c);
		// The cache is guarded by the map's own lock.
		synchronized (glyphs) {
			Glyph glyph = (Glyph) glyphs.get(key);
			if (glyph != null)
				return glyph;

			int h = ascent + descent;
			// Italic and some glyphs ink past their advance, so the image gets a margin of half
			// the line height on each side; the unused columns are trimmed afterwards.
			int pad = (h >> 1) + 1;
			int w = metrics.charWidth(c) + (pad << 1);
			BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
			Graphics2D g = image.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
			g.setColor(java.awt.Color.WHITE);
			g.setFont(font);
			// Drawn with the pen at x = pad and the baseline at y = ascent; ink above or below the
			// h rows is cut, which keeps glyphs inside the line band.
			g.drawString(String.valueOf(c), pad, ascent);
			g.dispose();

			byte[] full = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
			// x1..x2 is the inked column range, x2 exclusive; it starts empty.
			int x1 = w, x2 = 0;
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					if (full[y * w + x] != 0) {
						if (x < x1) x1 = x;
						if (x >= x2) x2 = x + 1;
					}

			// A glyph with no ink, such as a space, gets width 0 and an empty mask.
			if (x1 >= x2) {
				glyph = new Glyph(0, 0, new byte[0]);
			} else {
				int gw = x2 - x1;
				byte[] mask = new byte[gw * h];
				for (int y = 0; y < h; y++)
					System.arraycopy(full, y * w + x1, mask, y * gw, gw);
				// Example: ink in columns 10..16 with pad 9 gives left 1 and width 7.
				glyph = new Glyph(x1 - pad, gw, mask);
			}

			glyphs.put(key, glyph);
			return glyph;
		}
	}
}
