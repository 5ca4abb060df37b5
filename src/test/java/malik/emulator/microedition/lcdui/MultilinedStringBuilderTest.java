package malik.emulator.microedition.lcdui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/**
 * The line table that SurfaceTextViewer and TextBox draw and move the caret by.
 */
public class MultilinedStringBuilderTest
{
	private static final Font FONT = Font.getDefaultFont();

	/** Offset and length of each row after split(FONT, width). */
	private static int[] rows(MultilinedStringBuilder text, int width)
	{
		// Splitting happens inside, so each call reflects the text and width as they are now.
		text.split(FONT, width);

		int[] rows = new int[text.lines() * 2];

		for (int i = 0; i < text.lines(); i++) {
			rows[2 * i] = text.lineOffset(i);
			rows[2 * i + 1] = text.lineLength(i);
		}
		return rows;
	}

	private static MultilinedStringBuilder text(String s)
	{
		MultilinedStringBuilder text = new MultilinedStringBuilder();

		text.append(s);
		return text;
	}

	@Test
	public void rowsEndAtBreaksAndWrapAtTheLastSpace()
	{
		// '\n' ends a row and is not part of it; wide enough, no wrap.
		assertArrayEquals(new int[] { 0, 5, 6, 2 }, rows(text("ab cd\nef"), 1000));
		// Too narrow for "ab c": the row wraps at the space, which belongs to no row.
		MultilinedStringBuilder wrapped = text("ab cd\nef");
		assertArrayEquals(new int[] { 0, 2, 3, 2, 6, 2 }, rows(wrapped, FONT.stringWidth("ab c") - 1));
		// The wrapping space at offset 2 maps to row 0, and the end of the text, offset 8, maps to
		// the last row.
		assertEquals(0, wrapped.lineAt(2));
		assertEquals(1, wrapped.lineAt(3));
		assertEquals(2, wrapped.lineAt(8));
		// No space: wrap by character; no width: still a character a row.
		assertArrayEquals(new int[] { 0, 2, 2, 1 }, rows(text("abc"), FONT.stringWidth("abc") - 1));
		// Width 0 still puts one character in each row, so a split always moves forward.
		assertArrayEquals(new int[] { 0, 1, 1, 1 }, rows(text("ab"), 0));
		// A final '\n' and empty text give an empty row.
		assertArrayEquals(new int[] { 0, 3, 4, 0 }, rows(text("abc\n"), 1000));
		assertArrayEquals(new int[] { 0, 0 }, rows(text(""), 1000));
	}

	@Test
	public void fastBuilderSplitsAgainAfterAChange()
	{
		FastMultilinedStringBuilder text = new FastMultilinedStringBuilder();

		text.append("abc");
		// Each later call checks that append and clear make the next split see the change.
		assertArrayEquals(new int[] { 0, 3 }, rows(text, 1000));
		text.append("\nd");
		assertArrayEquals(new int[] { 0, 3, 4, 1 }, rows(text, 1000));
		text.clear();
		text.append("d");
		assertArrayEquals(new int[] { 0, 1 }, rows(text, 1000));
	}

	@Test
	public void truncateCutsWithAnEllipsis()
	{
		assertEquals("abcdef", MultilinedStringBuilder.truncate("abcdef", FONT, 1000));
		// A width of exactly "abc…" keeps three characters and adds the ellipsis.
		assertEquals("abc\u2026", MultilinedStringBuilder.truncate("abcdef", FONT, FONT.stringWidth("abc\u2026")));
	}
}
