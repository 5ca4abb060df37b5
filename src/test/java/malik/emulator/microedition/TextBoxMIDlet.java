package malik.emulator.microedition;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet of the text box tests: a TextBox with an Exit command made current.
 */
public class TextBoxMIDlet extends MIDlet
{
	/**
	 * Volatile, so a test reading on another thread sees the box that startApp stored.
	 */
	static volatile TextBox box;

	protected void startApp()
	{
		TextBox box = new TextBox("Text", "", 200, 0);

		box.addCommand(new Command("Exit", Command.EXIT, 1));
		Display.getDisplay(this).setCurrent(TextBoxMIDlet.box = box);
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}
}
