package javax.microedition.rms;

/**
 * Thrown when a record store does not exist.
 */
public class RecordStoreNotFoundException extends RecordStoreException
{
	/**
	 * Raised for a record store that does not exist.
	 */
	public RecordStoreNotFoundException()
	{
		super();
	}

	public RecordStoreNotFoundException(String message)
	{
		super(message);
	}
}
