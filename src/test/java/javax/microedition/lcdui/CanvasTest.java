package javax.microedition.lcdui;

import static malik.emulator.microedition.DeviceInput.pixel;
import static malik.emulator.microedition.DeviceInput.pointer;
import static malik.emulator.microedition.DeviceInput.press;
import static malik.emulator.microedition.DeviceInput.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import malik.emulator.microedition.DeviceInput;

import org.junit.Test;

/**
 * A canvas shows what paint draws, keys and pointer reach it and change what it
 * draws, and its commands reach its listener (by soft keys, and through the menu of more than two).
 */
public class CanvasTest
{
	public static class Midlet extends MIDlet implements CommandListener
	{
		/**
		 * Set by the constructor so the test can reach the instance that DeviceInput.start
		 * created; volatile because the test reads it after start returns.
		 */
		static volatile Midlet last;
		final Command go = new Command("Go", Command.OK, 1);
		final Command exit = new Command("Exit", Command.EXIT, 1);
		final Command more = new Command("More", Command.SCREEN, 2);
		final List<Command> fired = new ArrayList<Command>();
		final List<Integer> keys = new ArrayList<Integer>();
		/**
		 * -1 means the pointer has not gone down yet, so paint draws no marker.
		 */
		volatile int pointerX = -1, pointerY = -1;

		final Canvas canvas = new Canvas()
		{
			protected void paint(Graphics g)
			{
				g.setColor(0xffffff);
				g.fillRect(0, 0, getWidth(), getHeight());
				// This one-pixel colour marks the canvas origin; the test scans column 0 for it to
				// find where the canvas begins under the title.
				g.setColor(0x010203);
				g.fillRect(0, 0, 1, 1);
				// Translated and clipped: red only at 10..29.
				g.translate(10, 10);
				g.setClip(0, 0, 20, 20);
				g.setColor(0xff0000);
				// The translated rectangle spans screen 5..104, but the clip keeps only 10..29 on
				// each axis.
				g.fillRect(-5, -5, 100, 100);
				// Translate back before the full clip is set, since setClip works in translated
				// coordinates and would otherwise start at 10,10.
				g.translate(-10, -10);
				g.setClip(0, 0, getWidth(), getHeight());
				// [blue, green] turned a quarter clockwise: blue over green.
				Image two = Image.createRGBImage(new int[] { 0xff0000ff, 0xff00ff00 }, 2, 1, false);
				g.drawRegion(two, 0, 0, 2, 1, Sprite.TRANS_ROT90, 40, 10, Graphics.TOP | Graphics.LEFT);
				// Half-alpha blue over white: blue stays 0xff and red lands near 0x80, which the
				// test accepts as 0x70..0x90.
				g.drawRGB(new int[] { 0x800000ff }, 0, 1, 50, 10, 1, 1, true);
				// A mutable image: a green pixel copied 3 to the right.
				Image mutable = Image.createImage(4, 1);
				Graphics mg = mutable.getGraphics();
				mg.setColor(0x00ff00);
				mg.fillRect(0, 0, 1, 1);
				// Columns 1 and 2 stay white, so the test can tell the copy at 3 from a fill.
				mg.copyArea(0, 0, 1, 1, 3, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(mutable, 60, 10, Graphics.TOP | Graphics.LEFT);
				g.setColor(0);
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
				// A BOTTOM|RIGHT anchor puts all the ink left of x 120 and above y 100.
				g.drawString("Hi", 120, 100, Graphics.BOTTOM | Graphics.RIGHT);
				g.fillRoundRect(170, 10, 20, 20, 8, 8);
				// Two grey steps per key; a marker where the pointer went down.
				g.setColor(keys.size() * 0x111111);
				g.fillRect(100, 10, 5, 5);
				if (pointerX >= 0) {
					g.setColor(0x00ff00);
					g.fillRect(pointerX, pointerY, 3, 3);
				}
			}

			protected void keyPressed(int keyCode)
			{
				keys.add(keyCode);
				// The game action follows its key code, so the list alternates code, action.
				keys.add(getGameAction(keyCode));
				repaint();
			}

			protected void pointerPressed(int x, int y)
			{
				pointerX = x;
				pointerY = y;
				repaint();
			}
		};

		public Midlet()
		{
			last = this;
		}

		protected void startApp()
		{
			canvas.setTitle("Canvas");
			canvas.addCommand(go);
			canvas.addCommand(exit);
			canvas.setCommandListener(this);
			Display.getDisplay(this).setCurrent(canvas);
		}

		protected void pauseApp()
		{
		}

		protected void destroyApp(boolean unconditional)
		{
		}

		public void commandAction(Command c, Displayable d)
		{
			fired.add(c);
		}
	}

	@Test
	public void canvasDrawsAndReceivesKeysPointerAndCommands() throws InterruptedException
	{
		MIDletDisplay display = DeviceInput.start(Midlet.class.getName());
		Midlet m = Midlet.last;
		int top = 0;

		try {
			assertSame(m, display.getApplication());
			// The canvas starts under its title: find the marker of its origin.
			while (top < 320 && pixel(0, top) != 0x010203) {
				top++;
			}
			assertTrue("title above the canvas", top > 0 && top < 100);
			assertEquals(0xff0000, pixel(10, top + 10));
			assertEquals(0xff0000, pixel(29, top + 29));
			assertEquals(0xffffff, pixel(30, top + 30));
			assertEquals(0xffffff, pixel(9, top + 10));
			assertEquals(0x0000ff, pixel(40, top + 10));
			assertEquals(0x00ff00, pixel(40, top + 11));
			assertEquals(0xffffff, pixel(41, top + 10));
			int blend = pixel(50, top + 10);
			// Low byte is blue at full; the red byte shows the half blend with white.
			assertTrue(Integer.toHexString(blend), (blend & 0xff) == 0xff && (blend >> 16) > 0x70 && (blend >> 16) < 0x90);
			assertEquals(0x00ff00, pixel(60, top + 10));
			assertEquals(0xffffff, pixel(61, top + 10));
			assertEquals(0x00ff00, pixel(63, top + 10));
			int ink = 0;
			for (int y = top + 60; y < top + 110; y++) {
				for (int x = 60; x < 140; x++) {
					// The key square at 100..104 is black while no key is pressed, so it is not
					// counted as text ink.
					if (pixel(x, y) == 0 && !(x >= 100 && x < 105 && y < top + 15)) {
						assertTrue("text inside its anchor", x < 120 && y < top + 100);
						ink++;
					}
				}
			}
			assertTrue(ink > 10);
			// The arcs of a round rectangle are diameters: corners of radius 4.
			assertEquals(0xffffff, pixel(170, top + 10));
			assertEquals(0, pixel(171, top + 13));

			// Keys: up and 5 as MIDP key codes with their game actions; each repaints.
			assertEquals(0, pixel(100, top + 10));
			press(38);
			press(5);
			assertEquals(java.util.Arrays.asList(-1, Canvas.UP, (int) '5', Canvas.FIRE), m.keys);
			assertEquals(0x444444, pixel(100, top + 10));

			// The pointer in canvas coordinates.
			pointer(10, 0, 150, top + 50, top + 50);
			pointer(11, 0, 150, top + 50, top + 50);
			assertEquals(150, m.pointerX);
			// The pointer arrives in canvas coordinates: screen y top+50 becomes 50.
			assertEquals(50, m.pointerY);
			assertEquals(0x00ff00, pixel(151, top + 51));

			// Commands: OK on the left soft key, EXIT on the right one, also by a tap on the panel.
			press(42);
			press(43);
			// A tap at the left of the bottom panel fires the OK command a second time.
			pointer(10, 0, 10, 315, 315);
			pointer(11, 0, 10, 315, 315);
			assertArrayEquals(new Command[] { m.go, m.exit, m.go }, m.fired.toArray());

			// More than two: the left soft key opens the menu over the canvas; down and fire pick.
			run(() -> m.canvas.addCommand(m.more));
			press(42);
			assertTrue(display.getCurrent() instanceof malik.emulator.microedition.lcdui.TextMenu);
			// While the menu is shown the canvas is dimmed, so its green pixel changes.
			assertTrue("canvas dimmed", pixel(60, top + 10) != 0x00ff00);
			press(36);
			press(37);
			// Index 3 follows the three commands fired above.
			assertSame(m.more, m.fired.get(3));
			assertSame(m.canvas, display.getCurrent());
			assertEquals(0x00ff00, pixel(60, top + 10));
		} finally {
			// In finally so the MIDlet ends even when an assertion fails.
			run(() -> m.notifyDestroyed());
		}
	}
}
