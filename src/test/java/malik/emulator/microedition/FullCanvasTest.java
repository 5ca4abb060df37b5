/*
 * Starts FullMIDlet directly on a new MIDletDisplay the size of RasterCanvas.screen and waits
 * until the bottom-right pixel shows its colour. It then checks that the FullCanvas covers the
 * whole screen, takes its title from the suite's MIDlet-Name, reports Nokia key codes for the
 * device key roles, and refuses commands and command listeners. The canvas's keyPressed collects
 * codes in the static keys list, and the static midlet field holds the instance its constructor
 * stored, which the test reaches since the display creates the MIDlet by class name.
 */
package malik.emulator.microedition;

import static malik.emulator.microedition.DeviceInput.pixel;
import static malik.emulator.microedition.DeviceInput.press;
import static malik.emulator.microedition.DeviceInput.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.MIDletDisplay;
import javax.microedition.midlet.MIDlet;

import com.nokia.mid.ui.FullCanvas;

import malik.emulator.media.graphics.RasterCanvas;

import org.junit.Test;

/**
 * A MIDlet started on a MIDletDisplay as the start screen does shows a FullCanvas;
 * keys go in through the device manager, the result is read from RasterCanvas.screen.
 */
public class FullCanvasTest
{
	private final DesktopDeviceManager device = TestDevice.get();

	/**
	 * Filled by the canvas's keyPressed under this list's lock, read by the test after the
	 * presses.
	 */
	static final List<Integer> keys = new ArrayList<Integer>();
	/**
	 * Set by the constructor when the display creates the MIDlet; volatile so the test thread sees
	 * it.
	 */
	static volatile FullMIDlet midlet;

	/** A MIDlet showing a FullCanvas filled with 0x00AA55. */
	public static class FullMIDlet extends MIDlet
	{
		final FullCanvas canvas = new FullCanvas()
		{
			protected void paint(Graphics g)
			{
				g.setColor(0x00AA55);
				g.fillRect(0, 0, getWidth(), getHeight());
			}

			protected void keyPressed(int keyCode)
			{
				synchronized (keys) {
					keys.add(keyCode);
				}
			}
		};

		public FullMIDlet()
		{
			midlet = this;
		}

		protected void startApp()
		{
			Display.getDisplay(this).setCurrent(canvas);
		}

		protected void pauseApp()
		{
		}

		protected void destroyApp(boolean unconditional)
		{
		}
	}

	@Test
	public void fullCanvasFillsTheScreenTakesNokiaKeysAndRefusesCommands() throws Exception
	{
		final int w = RasterCanvas.screen.getWidth(), h = RasterCanvas.screen.getHeight();
		final MIDletDisplay display = new MIDletDisplay(false, w, h);

		run(() -> display.applicationStart(FullMIDlet.class.getName()));
		// The bottom-right pixel is checked so the wait ends only once the fill covers the full
		// screen.
		for (int i = 0; i < 200 && pixel(w - 1, h - 1) != 0x00AA55; i++) {
			Thread.sleep(10L);
		}
		assertEquals(0x00AA55, pixel(0, 0));
		assertEquals(0x00AA55, pixel(w - 1, h - 1));
		FullCanvas canvas = midlet.canvas;

		assertEquals(w, canvas.getWidth());
		assertEquals(h, canvas.getHeight());
		// The title is the suite's MIDlet-Name, which in the test suite ends with " Suite".
		assertEquals(device.getSettings().getMIDletProperty("MIDlet-Name"), canvas.getTitle());
		assertTrue(canvas.getTitle().endsWith(" Suite"));

		// up, down, left, right, fire, left and right soft keys, send, end
		for (int role : new int[] { 38, 36, 40, 41, 37, 42, 43, 45, 47 }) {
			press(role);
		}
		// In role order, the Nokia codes are -1 to -7 for up, down, left, right, fire and the two
		// soft keys, then -10 for send and -11 for end.
		assertEquals("[-1, -2, -3, -4, -5, -6, -7, -10, -11]", keys.toString());
		try {
			// A FullCanvas refuses commands with IllegalStateException.
			canvas.addCommand(new Command("Back", Command.BACK, 1));
			fail("a full canvas has no commands");
		} catch (IllegalStateException expected) {
		}
		try {
			canvas.setCommandListener(null);
			fail("a full canvas has no command listener");
		} catch (IllegalStateException expected) {
		}
		// Ends the MIDlet so later tests get the start screen back.
		run(() -> midlet.notifyDestroyed());
	}
}
