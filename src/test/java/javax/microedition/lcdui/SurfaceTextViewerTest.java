package javax.microedition.lcdui;

import static malik.emulator.microedition.DeviceInput.pixel;
import static malik.emulator.microedition.DeviceInput.pointer;
import static malik.emulator.microedition.DeviceInput.press;
import static malik.emulator.microedition.DeviceInput.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import malik.emulator.microedition.DeviceInput;

import org.junit.Test;

/**
 * A SurfaceTextViewer over the dimmed canvas scrolls by keys, wheel, drag and
 * its scroll bar; hideSurfaceScreen closes it.
 */
public class SurfaceTextViewerTest
{
	public static class Midlet extends MIDlet
	{
		static volatile Midlet last;
		final Canvas canvas = new Canvas()
		{
			protected void paint(Graphics g)
			{
				g.setColor(0x00ff00);
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		};

		public Midlet()
		{
			last = this;
		}

		protected void startApp()
		{
			canvas.setFullScreenMode(true);
			Display.getDisplay(this).setCurrent(canvas);
		}

		protected void pauseApp()
		{
		}

		protected void destroyApp(boolean unconditional)
		{
		}
	}

	/** Black pixels in the rows of the viewer's client area, as a fingerprint of what it shows. */
	private static long text(int top, int height)
	{
		long sum = 0;

		for (int y = top; y < top + height; y++) {
			for (int x = 13; x < 219; x++) {
				if (pixel(x, y) == 0) {
					// Weighted by position, so the same amount of ink in other places gives
					// another sum.
					sum = sum * 31 + x + y * 240;
				}
			}
		}
		return sum;
	}

	@Test
	public void viewerShowsOverTheDimmedCanvasAndScrolls() throws InterruptedException
	{
		final MIDletDisplay display = DeviceInput.start(Midlet.class.getName());
		final Midlet m = Midlet.last;
		StringBuilder lines = new StringBuilder();

		for (int i = 0; i < 100; i++) {
			// 100 lines with no newline after the last, so the range is 100 row heights.
			lines.append(i > 0 ? "\nline " : "line ").append(i);
		}

		final SurfaceTextViewer viewer = new SurfaceTextViewer(lines.toString());
		ScrollBar bar = viewer.getScrollBar();

		try {
			assertEquals(0x00ff00, pixel(2, 2));
			run(() -> display.setCurrent(viewer));
			assertSame(m.canvas, display.getActiveBackground());
			// Outside the frame the canvas is dimmed; inside, the text on the window colour.
			int dim = pixel(2, 2);
			// Green 0xff dimmed lands between 0x30 and 0x50 in the green byte.
			assertTrue(Integer.toHexString(dim), dim > 0x003000 && dim < 0x005000);
			// The client area: under the margins of a quarter of the height and 5 pixels.
			int top = (320 >> 2) + 5;
			int height = viewer.getHeight();
			int rh = Font.getDefaultFont().getHeight();
			long shown = text(top, height);
			assertNotEquals(0, shown);
			assertEquals(100 * rh, bar.getRange());
			assertEquals(height, bar.getPage());

			// Down key: one line; the text moves.
			press(36);
			// One key step scrolls one row height.
			assertEquals(rh, bar.getPosition());
			assertNotEquals(shown, text(top, height));
			press(38);
			assertEquals(0, bar.getPosition());
			assertEquals(shown, text(top, height));

			// Wheel down (button 14) moves on by 16 pixels, wheel up back.
			pointer(10, 14, 100, 150, 150);
			pointer(11, 14, 100, 150, 150);
			assertEquals(16, bar.getPosition());
			pointer(10, 15, 100, 150, 150);
			pointer(11, 15, 100, 150, 150);
			assertEquals(0, bar.getPosition());

			// Dragging the surface with button 13 up by 20 pixels shows 20 pixels further.
			pointer(10, 13, 100, 200, 200);
			// Moving from y 200 to 180 while held scrolls 20 pixels on.
			pointer(9, 13, 100, 180, 200);
			pointer(11, 13, 100, 180, 180);
			assertEquals(20, bar.getPosition());

			// A tap at the bottom of the scroll bar goes to the end.
			pointer(10, 0, 222, top + height - 1, top + height - 1);
			pointer(11, 0, 222, top + height - 1, top + height - 1);
			assertEquals(bar.getRange() - bar.getPage(), bar.getPosition());
			assertNotEquals(shown, text(top, height));

			run(() -> display.hideSurfaceScreen());
			assertSame(m.canvas, display.getCurrent());
			// Once the viewer is hidden the canvas shows undimmed.
			assertEquals(0x00ff00, pixel(2, 2));
			assertEquals(0x00ff00, pixel(120, 160));
		} finally {
			run(() -> m.notifyDestroyed());
		}
	}
}
