package javax.microedition.rms;

/**
 * Selects the records that an enumeration holds.
 */
public interface RecordFilter
{
	/**
	 * true keeps the candidate in the enumeration.
	 */
	public abstract boolean matches(byte[] candidate);
}
