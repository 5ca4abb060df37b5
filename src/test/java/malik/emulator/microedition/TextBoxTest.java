/*
 * Every test gets a fresh, empty TextBox: start() launches TextBoxMIDlet on the shared 240 by 320
 * display and takes the box it made current, and stop() ends the application after the test. MIDP
 * calls go straight to the box, while keys and taps travel as device events through
 * DeviceInput.run. The assertions then read the box's text and caret, or the low byte of the
 * screen pixels inside the text area.
 */
package malik.emulator.microedition;

import static malik.emulator.microedition.DeviceInput.press;
import static malik.emulator.microedition.DeviceInput.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Input;
import javax.microedition.lcdui.MIDletDisplay;
import javax.microedition.lcdui.TextBox;

import malik.emulator.application.KeyboardEvent;
import malik.emulator.application.PointerEvent;
import malik.emulator.media.graphics.RasterBuffer;
import malik.emulator.media.graphics.RasterCanvas;
import malik.emulator.microedition.lcdui.CharacterList;
import malik.emulator.microedition.lcdui.StringList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Text input, headless: a TextBox made current by TextBoxMIDlet, keys and taps through
 * the device manager, results from the TextBox and RasterCanvas.screen.
 */
public class TextBoxTest
{
	private static final MIDletDisplay DISPLAY = new MIDletDisplay(false, 240, 320);
	/** Height of a text row, and the top of the client area (under the title and its margin). */
	private static final int LINE = Font.getDefaultFont().getHeight();
	private static final int TOP = LINE + 4 + 2;

	private final DesktopDeviceManager device = TestDevice.get();
	private TextBox box;

	private void key(int key, char c) throws InterruptedException
	{
		run(() -> device.keyboardEvent(new KeyboardEvent(6, key, c)));
		run(() -> device.keyboardEvent(new KeyboardEvent(7, key, c)));
	}

	private void type(String text) throws InterruptedException
	{
		for (char c : text.toCharArray()) {
			// Each character becomes a key code: '\n' gives 13, '\b' gives 8, a space, letter or
			// digit gives its upper-case char value, and anything else gives 222. The character
			// itself goes along, so 'h' sends code 72 with 'h' and '!' sends 222 with '!'.
			key(c == '\n' ? 13 : c == '\b' ? 8 : c == ' ' || Character.isLetterOrDigit(c) ? Character.toUpperCase(c) : 222, c);
		}
	}

	private void tap(int x, int y) throws InterruptedException
	{
		run(() -> device.pointerEvent(new PointerEvent(10, 0, 1, x, y, null)));
		run(() -> device.pointerEvent(new PointerEvent(11, 0, 0, x, y, null)));
	}

	/** Opens the command menu with the left soft key and fires its index-th command. */
	private void command(int index) throws InterruptedException
	{
		// command(3) sends 42, 36, 36, 36, 42: each 36 steps one entry further before the second
		// 42 fires it.
		press(42);
		for (int i = 0; i < index; i++) {
			press(36);
		}
		press(42);
	}

	/** The darkest grey level in the rows [y, y + height) of the text area (left of the bar). */
	private static int darkest(int y, int height)
	{
		RasterBuffer screen = RasterCanvas.screen.getBuffer();
		int min = 255;

		for (int j = y; j < y + height; j++) {
			for (int i = 0; i < 220; i++) {
				// Only the low byte of each pixel counts, and min starts at 255, so a height of 0
				// gives 255; the tests take a value under 64 to mean text is drawn in those rows.
				min = Math.min(min, screen.getPixels()[screen.getOffset() + i + j * screen.getScanlength()] & 0xff);
			}
		}

		return min;
	}

	private static int[] textArea()
	{
		RasterBuffer screen = RasterCanvas.screen.getBuffer();
		int[] result = new int[220 * LINE];

		for (int j = 0; j < LINE; j++) {
			// Copies LINE rows of 220 pixels from the first text row, at TOP, into one flat array,
			// with row j at index j * 220, so two snapshots can be compared with Arrays.equals.
			System.arraycopy(screen.getPixels(), screen.getOffset() + (TOP + j) * screen.getScanlength(), result, j * 220, 220);
		}

		return result;
	}

	@Before
	public void start() throws InterruptedException
	{
		run(() -> DISPLAY.applicationStart("malik.emulator.microedition.TextBoxMIDlet"));
		// startApp leaves its box in a static field; assertSame checks that this box is the
		// current displayable, so a start that never reached startApp fails here.
		box = TextBoxMIDlet.box;
		assertSame(box, DISPLAY.getCurrent());
	}

	@After
	public void stop() throws InterruptedException
	{
		run(() -> DISPLAY.applicationStop(true));
	}

	@Test
	public void theMidpApiEditsTheTextAndThrowsOnBadArguments()
	{
		box.setString("hello");
		box.insert(" world", 99);
		box.insert(new char[] { 'x', 'A', 'B' }, 1, 2, 0);
		assertEquals("ABhello world", box.getString());
		box.delete(0, 2);
		assertEquals(11, box.size());
		box.setChars("abcdef".toCharArray(), 2, 3);
		char[] chars = new char[3];
		assertEquals(3, box.getChars(chars));
		assertEquals("cde", new String(chars));
		assertEquals(3, box.getCaretPosition());
		assertEquals(2, box.setMaxSize(2));
		assertEquals("cd", box.getString());
		box.setMaxSize(10);
		box.setConstraints(Input.NUMERIC);
		assertEquals("", box.getString());
		assertEquals(Input.NUMERIC, box.getConstraints());
		try {
			box.setString("12345678901");
			fail("past the maximum size");
		} catch (IllegalArgumentException e) {
		}
		try {
			box.insert("x", 0);
			fail("not numeric");
		} catch (IllegalArgumentException e) {
		}
		try {
			box.delete(1, 1);
			fail("bad offset");
		} catch (StringIndexOutOfBoundsException e) {
		}
		try {
			box.setChars(chars, 2, 2);
			fail("bad offset");
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		try {
			box.setString("1");
			box.getChars(new char[0]);
			fail("array too small");
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		try {
			box.setConstraints(99);
			fail("bad constraints");
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void typingGoesThroughTheInputModeAtTheCaretAndWrapsAndScrolls() throws InterruptedException
	{
		// The assertion shows 40 moving the caret one place left, so "l" lands before the "o", and
		// 41 moving it back to the end; the '!' is then erased by the backspace.
		type("helo");
		press(40);
		type("l");
		press(41);
		type("!\b\nw");
		assertEquals("hello\nw", box.getString());
		box.setInitialInputMode("UCB_CYRILLIC");
		type("ghbdtn");
		assertEquals("hello\nwпривет", box.getString());
		box.setInitialInputMode(null);

		// A long line wraps to a second row; many lines scroll so that the caret row is shown.
		box.setString("");
		type("wrapping a line that is far too long for the width of the screen");
		// The long line leaves dark pixels in the second row and none in the third; after 20 more
		// line breaks and "end", the first row has scrolled out of view.
		assertTrue("wrapped", darkest(TOP + LINE, LINE) < 64);
		assertTrue(darkest(TOP + 2 * LINE, LINE) > 64);
		type("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\nend");
		assertTrue("scrolled off", darkest(TOP, LINE) > 64);
		// This is the last full row above a bottom band as tall as the title area plus 2; for a
		// row height of 16 it is 320 - 22 - 2 - 16 = 280.
		int bottom = 320 - (LINE + 4 + 2) - 2 - LINE;
		assertTrue("the caret row is shown", darkest(bottom, LINE) < 64);
	}

	@Test
	public void constraintsRefuseWhatDoesNotFitAndPasswordAndUneditableShowSo() throws InterruptedException
	{
		box.setConstraints(Input.NUMERIC);
		// NUMERIC keeps the leading '-' and the digits and refuses 'a' and '.'; DECIMAL then
		// appends "1.5" and refuses the second '.' and the 'a'.
		type("-1a.2");
		assertEquals("-12", box.getString());
		box.setConstraints(Input.DECIMAL);
		type("1.5.a");
		assertEquals("-121.5", box.getString());
		box.setConstraints(Input.PHONENUMBER);
		box.setString("");
		// PHONENUMBER refuses the 'a' and the second '+'.
		type("+7a*#+9");
		assertEquals("+7*#9", box.getString());

		// PASSWORD: bullets, whatever the text; the real text stays.
		box.setConstraints(Input.ANY | Input.PASSWORD);
		box.setString("iiii");
		run(() -> { });
		// While PASSWORD is set, two texts of very different widths draw the same pixels. Once it
		// is cleared, the drawing differs and reaches full black, 0.
		int[] first = textArea();
		box.setString("WWWW");
		run(() -> { });
		assertTrue(java.util.Arrays.equals(first, textArea()));
		assertEquals("WWWW", box.getString());
		box.setConstraints(Input.ANY);
		run(() -> { });
		assertFalse(java.util.Arrays.equals(first, textArea()));
		assertEquals(0, darkest(TOP, LINE));

		// UNEDITABLE: no keys take effect, the text is greyed.
		box.setConstraints(Input.ANY | Input.UNEDITABLE);
		type("x\b\n");
		assertEquals("WWWW", box.getString());
		int grey = darkest(TOP, LINE);
		assertTrue("greyed: " + grey, grey > 0x40 && grey < 0xc0);
	}

	@Test
	public void theCaretMovesWithTheKeysAndToATappedPlace() throws InterruptedException
	{
		box.setString("abcd\nab");
		run(() -> { });
		// From the end, 7, code 38 moves up to column 2 of row 0, and two 40s reach 0, where a
		// third does nothing. Then 41 moves to 1, and 36 moves down to column 1 of row 1, offset
		// 6.
		assertEquals(7, box.getCaretPosition());
		press(38);
		assertEquals(2, box.getCaretPosition());
		press(40);
		press(40);
		assertEquals(0, box.getCaretPosition());
		press(40);
		assertEquals(0, box.getCaretPosition());
		press(41);
		assertEquals(1, box.getCaretPosition());
		press(36);
		assertEquals(6, box.getCaretPosition());
		// A tap right of "abcd" in the first row puts the caret at that row's end, 4; a tap at x 0
		// below the last row puts it at the start of row 1, 5.
		tap(200, TOP + LINE / 2);
		assertEquals(4, box.getCaretPosition());
		tap(0, TOP + 5 * LINE);
		assertEquals(5, box.getCaretPosition());
	}

	@Test
	public void theBoxCommandsBreakLinesInsertCharactersChooseTheLanguageAndCopy() throws InterruptedException
	{
		type("ab");
		press(40);
		command(0);
		assertEquals("a\nb", box.getString());

		// Insert character: charsets (fire chooses), then the grid of one; Back goes one level up at a time.
		command(1);
		assertTrue(DISPLAY.getCurrent() instanceof StringList);
		press(36);
		press(37);
		assertTrue(DISPLAY.getCurrent() instanceof CharacterList);
		press(41);
		press(42);
		assertEquals("a\nБb", box.getString());
		press(43);
		assertTrue(DISPLAY.getCurrent() instanceof StringList);
		press(43);
		assertSame(box, DISPLAY.getCurrent());

		// Input language: the list of modes, fire chooses.
		command(2);
		assertTrue(DISPLAY.getCurrent() instanceof StringList);
		press(36);
		press(36);
		press(37);
		assertSame(box, DISPLAY.getCurrent());
		type("z");
		assertEquals("a\nБяb", box.getString());

		// Copy the whole text, paste it at the caret.
		command(3);
		command(4);
		assertEquals("a\nБяa\nБяbb", box.getString());
	}
}
