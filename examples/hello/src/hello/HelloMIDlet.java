/*
 * Shows a canvas that paints a banner with the MIDlet's name, the text of the last key pressed,
 * and a red dot where the pointer was last pressed or dragged. The key and pointer handlers store
 * their results in the shared fields text, x and y and call repaint, and paint reads those fields
 * back. startApp attaches Exit to the canvas and shows it; commandAction ends the MIDlet.
 */
package hello;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * An example MIDlet: a canvas that shows the suite's name, the last key pressed and a dot where
 * the pointer is; Exit ends it.
 */
public class HelloMIDlet extends MIDlet implements CommandListener
{
	private final Command exit = new Command("Exit", Command.EXIT, 1);
	private String text = "Press a key or click";
	/**
	 * A negative x means no pointer position yet, so paint draws no dot until the first press.
	 */
	private int x = -1;
	private int y;

	private final Canvas canvas = new Canvas()
	{
		protected void paint(Graphics g)
		{
			int width = getWidth();

			g.setColor(0xffffff);
			g.fillRect(0, 0, width, getHeight());
			g.setColor(0x2050a0);
			g.fillRoundRect(10, 10, width - 20, 50, 16, 16);
			g.setColor(0xffffff);
			g.drawString(getAppProperty("MIDlet-Name"), width / 2, 25, Graphics.TOP | Graphics.HCENTER);
			g.setColor(0x000000);
			g.drawString(text, width / 2, 80, Graphics.TOP | Graphics.HCENTER);
			g.setColor(0xc02020);

			if (x >= 0) {
				// Centres a 12-pixel disc on the pointer: a press at (50, 80) fills the box from
				// (44, 74).
				g.fillArc(x - 6, y - 6, 12, 12, 0, 360);
			}
		}

		protected void keyPressed(int keyCode)
		{
			text = "Key " + keyCode + ", game action " + getGameAction(keyCode);
			repaint();
		}

		protected void pointerPressed(int px, int py)
		{
			// A press moves the dot just as a drag does.
			pointerDragged(px, py);
		}

		protected void pointerDragged(int px, int py)
		{
			x = px;
			y = py;
			repaint();
		}
	};

	protected void startApp()
	{
		canvas.addCommand(exit);
		canvas.setCommandListener(this);
		Display.getDisplay(this).setCurrent(canvas);
		System.out.println("HelloMIDlet: started");
	}

	protected void pauseApp()
	{
		System.out.println("HelloMIDlet: paused");
	}

	protected void destroyApp(boolean unconditional)
	{
		System.out.println("HelloMIDlet: destroyed");
	}

	public void commandAction(Command command, Displayable displayable)
	{
		if (command == exit) {
			// destroyApp runs first, because notifyDestroyed does not call it.
			destroyApp(true);
			notifyDestroyed();
		}
	}
}
