/*
 * Each test starts a fresh MIDlet through DeviceInput, whose form holds an EXCLUSIVE, a MULTIPLE
 * and a POPUP group, then drives it with key and pointer events and checks three things: the
 * Choice API state, the items the listener recorded in heard, and fingerprints of screen rows.
 * start works out where each group's rows lie on screen from the default font height and the
 * group's content height, so later taps and fingerprints can be aimed at them. stop ends the
 * MIDlet after every test, so no selection, focus or listener record carries over between tests.
 */
package javax.microedition.lcdui;

import static malik.emulator.microedition.DeviceInput.key;
import static malik.emulator.microedition.DeviceInput.pixel;
import static malik.emulator.microedition.DeviceInput.pointer;
import static malik.emulator.microedition.DeviceInput.press;
import static malik.emulator.microedition.DeviceInput.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.midlet.MIDlet;

import malik.emulator.microedition.DeviceInput;
import malik.emulator.microedition.lcdui.ChoiceList;
import malik.emulator.microedition.lcdui.TextMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A Form holding an EXCLUSIVE, a MULTIPLE and a POPUP ChoiceGroup, driven through the
 * device manager; results from the Choice API, the ItemStateListener and the screen.
 */
public class ChoiceGroupTest
{
	public static class Midlet extends MIDlet implements ItemStateListener
	{
		/**
		 * The emulator constructs the MIDlet, so the constructor stores itself here for the test
		 * thread to pick up; volatile because the two run on different threads.
		 */
		static volatile Midlet last;
		final Form form = new Form("Form");
		final ChoiceGroup ex = new ChoiceGroup("Ex", Choice.EXCLUSIVE, new String[] { "a", "b", "c" }, null);
		final ChoiceGroup mu = new ChoiceGroup("Mu", Choice.MULTIPLE, new String[] { "x", "y", "z" }, null);
		final ChoiceGroup po = new ChoiceGroup("Po", Choice.POPUP, new String[] { "p", "pp pp", "ppp ppp ppp" }, null);
		/**
		 * The listener adds on the display's event thread while the test thread compares the list,
		 * so a copy-on-write list lets both use it without locking.
		 */
		final List<Item> heard = new CopyOnWriteArrayList<Item>();

		public Midlet()
		{
			last = this;
			// Append order fixes the vertical layout that exTop, muTop and poTop assume: ex first,
			// then mu, then po.
			form.append(ex);
			form.append(mu);
			form.append(po);
			form.setItemStateListener(this);
		}

		public void itemStateChanged(Item item)
		{
			heard.add(item);
		}

		protected void startApp()
		{
			Display.getDisplay(this).setCurrent(form);
		}

		protected void pauseApp()
		{
		}

		protected void destroyApp(boolean unconditional)
		{
		}
	}

	private MIDletDisplay display;
	private Midlet m;
	/** Row height of a group, and the screen y of the top of the content of each group. */
	private int row;
	private int exTop, muTop, poTop;

	@Before
	public void start() throws InterruptedException
	{
		display = DeviceInput.start(Midlet.class.getName());
		m = Midlet.last;
		// ex has three elements, so a third of its minimum content height is one row, assuming
		// rows of equal height.
		row = m.ex.getMinimumContentHeight() / 3;
		// With a font 16 pixels high: bar = 20, label = 18, exTop = 20 + 2 + 18 = 40, and with
		// rows of 20, muTop = 40 + 60 + 4 + 18 = 122 and poTop = 122 + 60 + 4 + 18 = 204.
		int bar = Font.getDefaultFont().getHeight() + 4, label = bar - 2;
		exTop = bar + 2 + label;
		muTop = exTop + 3 * row + 4 + label;
		poTop = muTop + 3 * row + 4 + label;
		assertSame(m.form, display.getCurrent());
		// The form is not scrolled, so form coordinates equal screen coordinates when the tests
		// start.
		assertEquals(0, m.form.vert.getPosition());
	}

	@After
	public void stop() throws InterruptedException
	{
		run(() -> m.notifyDestroyed());
	}

	/**
	 * A press (event 10) and a release (event 11) with button 0 at the same point.
	 */
	private static void tap(int x, int y) throws InterruptedException
	{
		pointer(10, 0, x, y, y);
		pointer(11, 0, x, y, y);
	}

	/** A fingerprint of the screen rows top..top+height-1. */
	private static long area(int top, int height)
	{
		// A polynomial hash over columns 0..229 of each row. Overflow just wraps, and order
		// matters, so any pixel change almost surely changes the result.
		long sum = 0;

		for (int y = top; y < top + height; y++) {
			for (int x = 0; x < 230; x++) {
				sum = sum * 31 + pixel(x, y);
			}
		}
		return sum;
	}

	private static boolean[] flags(ChoiceGroup group)
	{
		boolean[] flags = new boolean[group.size()];

		group.getSelectedFlags(flags);
		return flags;
	}

	@Test
	public void choiceApiWithMidpExceptions() throws InterruptedException
	{
		ChoiceGroup ex = m.ex, mu = m.mu, po = m.po;
		Image icon = Image.createImage(4, 4);
		long shown = area(exTop, 3 * row);

		assertEquals(0, ex.getSelectedIndex());
		// In an EXCLUSIVE group, deselecting the selected element is ignored, so index 2 stays
		// selected.
		ex.setSelectedIndex(2, true);
		ex.setSelectedIndex(2, false);
		// An empty task through run lets the repaint queued by the change finish before the screen
		// is read.
		run(() -> {});
		assertEquals(2, ex.getSelectedIndex());
		assertNotEquals(shown, area(exTop, 3 * row));
		// Inserting before the selection moves it from 2 to 3; deleting index 0 moves it back.
		ex.insert(0, "n", null);
		assertEquals(3, ex.getSelectedIndex());
		ex.delete(0);
		assertEquals(2, ex.getSelectedIndex());
		assertEquals("b", ex.getString(1));
		// Deleting the checked last element checks the new last one.
		ex.delete(2);
		assertEquals(1, ex.getSelectedIndex());
		ex.set(1, "B", icon);
		assertEquals("B", ex.getString(1));
		assertSame(icon, ex.getImage(1));
		assertEquals(null, ex.getImage(0));

		// The array is longer than the group, so only the first three flags apply.
		// getSelectedFlags returns the count 2 and writes false into the extra slots 3 and 4 of
		// dst.
		mu.setSelectedFlags(new boolean[] { true, false, true, true });
		boolean[] dst = { true, true, true, true, true };
		assertEquals(2, mu.getSelectedFlags(dst));
		assertArrayEquals(new boolean[] { true, false, true, false, false }, dst);
		// A MULTIPLE group has no single selection, so getSelectedIndex gives -1.
		assertEquals(-1, mu.getSelectedIndex());
		assertEquals(3, mu.append("w", null));
		assertFalse(mu.isSelected(3));

		// A POPUP group keeps one selected element, like EXCLUSIVE.
		po.setSelectedIndex(1, true);
		assertEquals(1, po.getSelectedIndex());
		assertTrue(po.isSelected(1));
		assertArrayEquals(new boolean[] { false, true, false }, flags(po));

		assertSame(Font.getDefaultFont(), po.getFont(0));
		Font bold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		po.setFont(0, bold);
		assertSame(bold, po.getFont(0));
		// A null font resets the element to the default font.
		po.setFont(0, null);
		assertSame(Font.getDefaultFont(), po.getFont(0));
		po.setFitPolicy(Choice.TEXT_WRAP_OFF);
		assertEquals(Choice.TEXT_WRAP_OFF, po.getFitPolicy());
		assertTrue(m.heard.isEmpty());

		expect(IllegalArgumentException.class, () -> po.setFitPolicy(7));
		expect(IndexOutOfBoundsException.class, () -> ex.getString(3));
		// ex now holds two elements ("a", "B"), so index 3 is out of range and insert at 4 lies
		// beyond size.
		expect(IndexOutOfBoundsException.class, () -> ex.insert(4, "x", null));
		expect(IndexOutOfBoundsException.class, () -> ex.delete(-1));
		expect(IndexOutOfBoundsException.class, () -> po.setSelectedIndex(3, true));
		expect(IndexOutOfBoundsException.class, () -> po.getFont(3));
		expect(NullPointerException.class, () -> ex.append(null, null));
		expect(NullPointerException.class, () -> ex.set(0, null, null));
		expect(NullPointerException.class, () -> mu.getSelectedFlags(null));
		// mu now has four elements, so an array of two is too short in either direction.
		expect(IllegalArgumentException.class, () -> mu.setSelectedFlags(new boolean[2]));
		expect(IllegalArgumentException.class, () -> mu.getSelectedFlags(new boolean[2]));
		// IMPLICIT is a List type that ChoiceGroup refuses; the images array must match the
		// strings in length; an item can belong to one form only.
		expect(IllegalArgumentException.class, () -> new ChoiceGroup("x", Choice.IMPLICIT));
		expect(NullPointerException.class, () -> new ChoiceGroup("x", Choice.POPUP, new String[] { null }, null));
		expect(IllegalArgumentException.class, () -> new ChoiceGroup("x", Choice.MULTIPLE, new String[] { "s" }, new Image[2]));
		expect(IllegalStateException.class, () -> m.form.append(ex));

		// An emptied EXCLUSIVE group has no selection, and its first appended element becomes
		// selected.
		ex.deleteAll();
		assertEquals(0, ex.size());
		assertEquals(-1, ex.getSelectedIndex());
		assertEquals(0, ex.append("again", null));
		assertEquals(0, ex.getSelectedIndex());
	}

	private static void expect(Class<? extends RuntimeException> type, Runnable call)
	{
		// fail throws AssertionError, which is not a RuntimeException and so escapes the catch.
		// assertSame on getClass accepts only the exact type, not a subclass.
		try {
			call.run();
			fail("no " + type.getSimpleName());
		} catch (RuntimeException e) {
			assertSame(type, e.getClass());
		}
	}

	@Test
	public void focusKeysAndTapsReachTheListener() throws InterruptedException
	{
		Form form = m.form;

		assertTrue(form.isFocused(m.ex));
		// Moves the cursor to row 1 of ex; the focus stays on ex.
		press(36);
		long before = area(exTop, 3 * row);
		key(6, 32);
		// Space marks row 1 on press and applies it on release.
		assertEquals(0, m.ex.getSelectedIndex());
		assertNotEquals(before, area(exTop, 3 * row));
		// The release applies the row marked on press: index 1, with one notification.
		key(7, 32);
		assertEquals(1, m.ex.getSelectedIndex());
		assertEquals(List.of(m.ex), m.heard);

		press(36);
		press(36);
		assertTrue(form.isFocused(m.mu));
		key(6, 32);
		key(7, 32);
		assertArrayEquals(new boolean[] { true, false, false }, flags(m.mu));
		// From mu's row 0, one step up lands on ex's last row, so space selects index 2.
		press(38);
		assertTrue(form.isFocused(m.ex));
		key(6, 32);
		key(7, 32);
		assertEquals(2, m.ex.getSelectedIndex());

		// A tap on the box of row 2 of the MULTIPLE group focuses it and toggles the row.
		before = area(muTop, 3 * row);
		// x = 10 hits the check box; y is the middle of row 2, muTop + 2 * row + row / 2.
		tap(10, muTop + 2 * row + row / 2);
		assertTrue(form.isFocused(m.mu));
		assertArrayEquals(new boolean[] { true, false, true }, flags(m.mu));
		assertNotEquals(before, area(muTop, 3 * row));
		// A tap beside the boxes only moves the cursor.
		tap(120, muTop + row / 2);
		assertArrayEquals(new boolean[] { true, false, true }, flags(m.mu));
		tap(10, exTop + row / 2);
		assertEquals(0, m.ex.getSelectedIndex());
		// Five notifications: three from space on ex, mu and ex, then two from the taps. The tap
		// beside the boxes added none.
		assertEquals(List.of(m.ex, m.mu, m.ex, m.mu, m.ex), m.heard);

		// A longer form scrolls to keep the focused row in view, down to the end and back.
		ChoiceGroup more = new ChoiceGroup("More", Choice.MULTIPLE, new String[] { "1", "2", "3", "4", "5", "6" }, null);
		form.append(more);
		// Lets the form lay out the new group before the scroll bar is read.
		run(() -> {});
		CustomScrollBar vert = form.vert;
		assertTrue(vert.getRange() > vert.getPage());
		// From row 0 of the first group to the last row of the new one; the row ends 4 pixels
		// above the end of the surface.
		for (int i = 0; i < 12; i++) {
			// Thirteen rows in all (three in ex, three in mu, one for the popup, six in more), so
			// twelve presses reach more's last row.
			press(36);
		}
		assertTrue(form.isFocused(more));
		assertEquals(vert.getRange() - 4 - vert.getPage(), vert.getPosition());
		for (int i = 0; i < 12; i++) {
			press(38);
		}
		assertTrue(form.isFocused(m.ex));
		assertEquals(0, vert.getPosition());
	}

	@Test
	public void popupOpensItsListWithSelectAndBack() throws InterruptedException
	{
		// Rows 1 and 2 of ex, three rows of mu, then the popup: six presses.
		for (int i = 0; i < 6; i++) {
			press(36);
		}
		assertTrue(m.form.isFocused(m.po));
		long first = area(poTop, row);

		// The left soft key on a focused popup opens its elements as a ChoiceList; its cursor
		// starts on the current choice, index 0.
		press(42);
		assertTrue(display.getCurrent() instanceof ChoiceList);
		ChoiceList list = (ChoiceList) display.getCurrent();
		assertEquals(3, list.size());
		press(36);
		press(36);
		press(42);
		assertSame(m.form, display.getCurrent());
		assertEquals(2, m.po.getSelectedIndex());
		assertEquals(List.of(m.po), m.heard);
		long chosen = area(poTop, row);
		assertNotEquals(first, chosen);

		// Back leaves the choice as it was.
		press(42);
		// Up moves the list cursor to 1; the right soft key then leaves without changing po, and
		// heard stays at one entry.
		press(38);
		press(43);
		assertSame(m.form, display.getCurrent());
		assertEquals(2, m.po.getSelectedIndex());
		assertEquals(1, m.heard.size());
		assertEquals(chosen, area(poTop, row));
		// Setting index 0 through the API restores the first fingerprint, so the popup's pixels
		// depend only on the selected element.
		m.po.setSelectedIndex(0, true);
		run(() -> {});
		assertEquals(first, area(poTop, row));
	}

	@Test
	public void multipleMarksClearsAndTogglesAll() throws InterruptedException
	{
		for (int i = 0; i < 3; i++) {
			press(36);
		}
		assertTrue(m.form.isFocused(m.mu));
		// Selects row 1 through the API, which the listener does not hear; then menu index 1 marks
		// all, index 3 turns {false, true, true} into {true, false, false}, and index 2 clears
		// all.
		m.mu.setSelectedIndex(1, true);
		command(1);
		assertArrayEquals(new boolean[] { true, true, true }, flags(m.mu));
		m.mu.setSelectedIndex(0, false);
		command(3);
		assertArrayEquals(new boolean[] { true, false, false }, flags(m.mu));
		command(2);
		assertArrayEquals(new boolean[] { false, false, false }, flags(m.mu));
		// Each of the three menu commands notified the listener once.
		assertEquals(List.of(m.mu, m.mu, m.mu), m.heard);
	}

	/** Opens the menu of commands with the left soft key and fires its index-th command. */
	private void command(int index) throws InterruptedException
	{
		// The left soft key opens the command menu. The cursor is set on the event thread through
		// run, and fire (37) invokes the chosen command.
		press(42);
		TextMenu menu = (TextMenu) display.getCurrent();
		run(() -> menu.setSelectedIndex(index));
		press(37);
		assertSame(m.form, display.getCurrent());
	}

	@Test
	public void fullTextKeyShowsTheViewerAndBackReturns() throws InterruptedException
	{
		String text = "A long element text that does not fit into one row of the group on the form";

		// Replaces row 1 with text too long for one row, and the down press puts the cursor on
		// that row.
		m.ex.set(1, text, null);
		press(36);
		run(() -> {});
		// area(0, 320) fingerprints the whole screen, so the form can be compared after the viewer
		// closes.
		long form = area(0, 320);
		// Key 35 opens the viewer for the element under the cursor with its full text; the left
		// soft key closes it and restores the identical screen.
		press(35);
		Displayable viewer = display.getCurrent();
		assertTrue(viewer instanceof ChoiceElementViewer);
		assertEquals(text, ((ChoiceElementViewer) viewer).getText());
		assertNotEquals(form, area(0, 320));
		press(42);
		assertSame(m.form, display.getCurrent());
		assertEquals(form, area(0, 320));
	}
}
