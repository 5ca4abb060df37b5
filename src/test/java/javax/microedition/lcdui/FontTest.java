/*
 * Draws a mixed string with a large bold underlined font straight into a raw pixel array. It then
 * checks that every inked pixel lies within the line box Font reports, and that the underline runs
 * exactly stringWidth pixels from the start x. substringWidth and charsWidth must match that
 * width.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import malik.emulator.media.graphics.RasterBuffer;
import malik.emulator.media.graphics.RasterCanvas;
import malik.emulator.media.graphics.TextPaint;

public class FontTest {

	@Test
	public void textInkLiesInTheLineAndIsAsWideAsMeasured() {
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, Font.SIZE_LARGE);
		String s = "Wg|j ÄQ";
		int w = 120, h = 60, x = 10, baseline = 30;
		int[] px = new int[w * h];
		TextPaint paint = new TextPaint(w, h, 0xFF000000, true, font.getSystemFont(), font.isUnderlined(), false);
		new RasterCanvas(RasterBuffer.create(px, 0, w, w, h, false)).drawString(s, x, baseline, paint);

		// The line box starts getBaselinePosition above the baseline: with position 24 and height
		// 30, rows 6..35 may hold ink.
		int top = baseline - font.getBaselinePosition(), bottom = top + font.getHeight();
		int inked = 0;
		for (int y = 0; y < h; y++)
			for (int i = 0; i < w; i++)
				if (px[i + y * w] != 0) {
					inked++;
					assertTrue(i + "," + y, y >= top && y < bottom);
				}
		assertTrue(inked > 0);

		// the underline row spans exactly the measured width
		int width = font.stringWidth(s), row = baseline + 1, run = 0;
		while (px[x + run + row * w] != 0)
			run++;
		assertEquals(width, run);
		// The empty pixel left of x shows the underline starts exactly at x; offset 1 and the
		// length skip the added brackets.
		assertEquals(0, px[x - 1 + row * w]);
		assertEquals(width, font.substringWidth("<" + s + ">", 1, s.length()));
		assertEquals(width, font.charsWidth(s.toCharArray(), 0, s.length()));
	}
}
