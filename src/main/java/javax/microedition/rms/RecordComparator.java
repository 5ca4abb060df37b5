package javax.microedition.rms;

/**
 * Orders the records of an enumeration.
 */
public interface RecordComparator
{
	/**
	 * Return values of compare for rec1 against rec2.
	 */
	public static final int EQUIVALENT = 0;
	public static final int FOLLOWS = 1;
	public static final int PRECEDES = -1;

	public abstract int compare(byte[] rec1, byte[] rec2);
}
