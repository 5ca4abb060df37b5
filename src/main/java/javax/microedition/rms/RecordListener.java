package javax.microedition.rms;

/**
 * Receives the record store's notices of records added, changed and deleted.
 */
public interface RecordListener
{
	/**
	 * Called after a record is added to the store.
	 */
	public abstract void recordAdded(RecordStore recordStore, int recordId);
	public abstract void recordChanged(RecordStore recordStore, int recordId);
	public abstract void recordDeleted(RecordStore recordStore, int recordId);
}
