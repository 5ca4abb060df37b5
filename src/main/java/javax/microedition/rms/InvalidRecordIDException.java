package javax.microedition.rms;

/**
 * Thrown for an unknown record ID, or when an enumeration has no more records.
 */
public class InvalidRecordIDException extends RecordStoreException
{
	/**
	 * Also thrown when an enumeration has no more records.
	 */
	public InvalidRecordIDException()
	{
		super();
	}

	public InvalidRecordIDException(String message)
	{
		super(message);
	}
}
