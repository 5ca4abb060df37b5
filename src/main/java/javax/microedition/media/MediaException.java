package javax.microedition.media;

/**
 * Signals an error in a player or in the media it plays.
 */
public class MediaException extends Exception
{
	/**
	 * Without a reason, getMessage returns null.
	 */
	public MediaException()
	{
	}

	public MediaException(String reason)
	{
		super(reason);
	}
}
