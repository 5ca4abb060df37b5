/*
 * Base class for applications: construction registers the instance with Display, notifyDestroyed
 * stops it through its MIDletDisplay, and getAppProperty reads values from the settings of the one
 * DeviceManager instance. Lifecycle methods are left to subclasses.
 */
package javax.microedition.midlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.MIDletDisplay;

import malik.emulator.microedition.DeviceManager;

public abstract class MIDlet
{
	protected MIDlet()
	{
		// Because this runs first, Display knows every subclass instance before the subclass
		// constructor body runs.
		Display.registerApplication(this);
	}

	public final void resumeRequest() {}
	public final void notifyPaused() {}

	/**
	 * Stops the application through its display; the cast holds only if getDisplay returns a
	 * MIDletDisplay. Once the application has stopped, a further call does nothing.
	 */
	public final void notifyDestroyed()
	{
		MIDletDisplay display = (MIDletDisplay) Display.getDisplay(this);

		if (display.getApplication() == this) {
			display.applicationStop(false);
		}
	}

	public final boolean platformRequest(String URL) throws ConnectionNotFoundException
	{
		// Returns true for any URL without acting on it.
		return true;
	}

	public final int checkPermission(String permissionName)
	{
		return 1;
	}

	public final String getAppProperty(String key)
	{
		if (key == null) {
			throw new NullPointerException(
				"MIDlet.getAppProperty: аргумент key равен нулевой ссылке.");
		}

		// Needs a DeviceManager to have been constructed already, since getInstance returns null
		// until then.
		return DeviceManager.getInstance().getSettings().getMIDletProperty(key);
	}

	protected abstract void startApp() throws MIDletStateChangeException;
	protected abstract void pauseApp();
	protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;
}
