/*
 * The MIDlet the test suite starts: startApp shows a canvas filled with COLOR, and the static
 * fields let tests reach the newest instance and see whether destroyApp ran. The constructor
 * clears destroyed, so each new start begins with false.
 */
package malik.emulator.microedition;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet of the test suite (suite.jad, META-INF/MANIFEST.MF): a canvas filled with COLOR.
 */
public class TestMIDlet extends MIDlet
{
	static final int COLOR = 0x123456;
	/**
	 * Volatile because the tests poll these fields from their own thread.
	 */
	static volatile TestMIDlet last;
	static volatile boolean destroyed;

	public TestMIDlet()
	{
		last = this;
		destroyed = false;
	}

	protected void startApp()
	{
		Display.getDisplay(this).setCurrent(new Canvas()
		{
			protected void paint(Graphics g)
			{
				g.setColor(COLOR);
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		});
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
		destroyed = true;
	}
}
