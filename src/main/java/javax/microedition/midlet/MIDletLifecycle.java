package javax.microedition.midlet;

/**
 * The bridge through which the display, in another package, calls the protected lifecycle
 * methods of a MIDlet.
 */
public final class MIDletLifecycle
{
	/**
	 * No instances; only the static bridges are used.
	 */
	private MIDletLifecycle()
	{
	}

	public static void startApp(MIDlet midlet) throws MIDletStateChangeException
	{
		// This class shares the MIDlet's package, so it can call the protected methods.
		midlet.startApp();
	}

	public static void pauseApp(MIDlet midlet)
	{
		midlet.pauseApp();
	}

	public static void destroyApp(MIDlet midlet, boolean unconditional) throws MIDletStateChangeException
	{
		midlet.destroyApp(unconditional);
	}
}
