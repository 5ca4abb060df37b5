package javax.microedition.midlet;

/**
 * Thrown by a MIDlet that cannot enter the requested state.
 */
public class MIDletStateChangeException extends Exception
{
	/**
	 * Carries no message.
	 */
	public MIDletStateChangeException()
	{
		super();
	}

	public MIDletStateChangeException(String message)
	{
		super(message);
	}
}
