package javax.microedition.rms;

/**
 * Base of the record store exceptions.
 */
public class RecordStoreException extends Exception
{
	/**
	 * Base type that the store's other exceptions extend.
	 */
	public RecordStoreException()
	{
		super();
	}

	public RecordStoreException(String message)
	{
		super(message);
	}
}
