package javax.microedition.rms;

/**
 * Thrown on an operation on a closed record store.
 */
public class RecordStoreNotOpenException extends RecordStoreException
{
	/**
	 * Raised when the record store is closed.
	 */
	public RecordStoreNotOpenException()
	{
		super();
	}

	public RecordStoreNotOpenException(String message)
	{
		super(message);
	}
}
