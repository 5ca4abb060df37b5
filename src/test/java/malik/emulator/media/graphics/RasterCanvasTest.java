/*
 * Checks RasterCanvas by drawing into plain int arrays wrapped by RasterBuffer.create and
 * comparing the arrays pixel by pixel. The cases are a fill under translation and clip, spans and
 * rectangles of zero or negative size, a transformed, stretched and alpha-blended pixel copy,
 * overlapping copies within one buffer, and GUI elements that must stay inside their rectangle.
 */
package malik.emulator.media.graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class RasterCanvasTest {

	/**
	 * Opaque white: the background most tests start from and expect where nothing was drawn.
	 */
	private static final int W = 0xFFFFFFFF;

	private static int[] white(int n) {
		int[] p = new int[n];
		Arrays.fill(p, W);
		return p;
	}

	@Test
	public void fillIsTranslatedAndClipped() {
		int[] px = white(100);
		RasterCanvas canvas = new RasterCanvas(RasterBuffer.create(px, 0, 10, 10, 10, false));
		// translation (2, 3); clip 0, 0, 4, 4 in translated terms, i.e. x 2..5, y 3..6
		Paint paint = new Paint(2, 3, 0, 0, 4, 4, 0xFF000000, true);
		// Translated, the rectangle covers x 1..3 and y 2..11; cut to the clip x 2..5, y 3..6, it
		// leaves x 2..3, y 3..6.
		canvas.fillRectangle(-1, -1, 3, 10, paint);
		for (int y = 0; y < 10; y++)
			for (int x = 0; x < 10; x++)
				assertEquals(x + "," + y, x >= 2 && x <= 3 && y >= 3 && y <= 6 ? 0xFF000000 : W, px[x + y * 10]);
	}

	@Test
	public void spansOfNoLengthDrawNothing() {
		int[] px = white(16);
		RasterCanvas canvas = new RasterCanvas(RasterBuffer.create(px, 0, 4, 4, 4, true));
		// Every call below has zero or negative length, width or height, so none may touch the
		// buffer.
		canvas.drawCustom(render -> {
			render.drawHorizontalLine(1, 1, 0);
			render.drawVerticalLine(1, 1, 0);
			render.drawHorizontalLine(1, 2, -2);
			render.fillRectangle(0, 0, 4, 0);
			render.fillRectangle(0, 0, -2, 4);
		}, 0, 0, new Paint(0, 0, 0, 0, 4, 4, 0xFF000000, true));
		assertArrayEquals(white(16), px);
	}

	@Test
	public void drawPixelsTransformsStretchesAndBlends() {
		// d is black at alpha 0x80, the one translucent source pixel.
		int a = 0xFFFF0000, b = 0xFF00FF00, c = 0xFF0000FF, d = 0x80000000;
		RasterBuffer src = RasterBuffer.create(new int[] { a, b, c, d }, 0, 2, 2, 2, false);
		int[] px = white(24);
		RasterCanvas canvas = new RasterCanvas(RasterBuffer.create(px, 0, 6, 6, 4, true));
		// code 5: mirrored, then a quarter turn clockwise, giving rows d b / c a; stretched twice as wide
		canvas.drawPixels(src, 5, 1, 1, 4, 2, new Paint(0, 0, 0, 0, 6, 4, 0xFF000000, true));
		// d blended over white gives this grey.
		int half = 0xFF7F7F7F;
		int[] row1 = { W, half, half, b, b, W };
		int[] row2 = { W, c, c, a, a, W };
		assertArrayEquals(white(6), Arrays.copyOfRange(px, 0, 6));
		assertArrayEquals(row1, Arrays.copyOfRange(px, 6, 12));
		assertArrayEquals(row2, Arrays.copyOfRange(px, 12, 18));
		assertArrayEquals(white(6), Arrays.copyOfRange(px, 18, 24));
	}

	@Test
	public void overlappingCopyActsAsMemmove() {
		int[] px = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
		RasterBuffer buffer = RasterBuffer.create(px, 0, 5, 5, 2, false);
		RasterCanvas canvas = new RasterCanvas(buffer);
		Clip clip = new Clip(0, 0, 0, 0, 5, 2);
		// Copies a 4x2 area one column right inside the same rows; a forward element-by-element
		// copy would smear 1 1 1 1 1, but the expected 1 1 2 3 4 shows memmove behaviour.
		canvas.copyPixels(RasterBuffer.create(buffer, 0, 0, 4, 2), 0, 1, 0, 4, 2, clip);
		assertArrayEquals(new int[] { 1, 1, 2, 3, 4, 6, 6, 7, 8, 9 }, px);
		// The reverse shift: x 1..4 moves to x 0..3, leaving the last column as it was.
		canvas.copyPixels(RasterBuffer.create(buffer, 1, 0, 4, 2), 0, 0, 0, 4, 2, clip);
		assertArrayEquals(new int[] { 1, 2, 3, 4, 4, 6, 7, 8, 9, 9 }, px);
	}

	@Test
	public void guiElementsStayInsideTheirRectangle() {
		int[][] elements = { { 1, 0 }, { 4, 0 }, { 4, 1 }, { 4, 3 }, { 6, 1 }, { 6, 5 }, { 8, 1 }, { 8, 3 }, { 12, 0 }, { 12, 1 }, { 13, 0 }, { 15, 0 }, { 15, 1 } };
		for (int[] e : elements) {
			int[] px = new int[30 * 30];
			RasterCanvas canvas = new RasterCanvas(RasterBuffer.create(px, 0, 30, 30, 30, false));
			int size = RasterCanvas.getGUIElementSize(e[0], e[1], 0);
			// A size of 0 falls back to 20x12; otherwise the low 16 bits, read as a signed short,
			// give the width and the high bits the height.
			int w = size == 0 ? 20 : (short) size, h = size == 0 ? 12 : size >> 16;
			// Translation (2, 1) moves the target from (5, 7) to (7, 8), the corner the check
			// below uses; at least one pixel must be drawn.
			canvas.drawGUIElement(e[0], e[1], 1, 5, 7, w, h, new Paint(2, 1, -2, -1, 30, 30, 0xFF000000, true));
			boolean drawn = false;
			for (int y = 0; y < 30; y++)
				for (int x = 0; x < 30; x++)
					if (px[x + y * 30] != 0) {
						drawn = true;
						assertTrue(e[0] + "/" + e[1] + " at " + x + "," + y, x >= 7 && x < 7 + w && y >= 8 && y < 8 + h);
					}
			assertTrue(e[0] + "/" + e[1], drawn);
		}
	}
}
