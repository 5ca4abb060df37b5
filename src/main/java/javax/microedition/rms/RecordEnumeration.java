/*
 * Declares a two-way cursor over record store entries, moving forward or back by record ID or by
 * record bytes, with reset, rebuild, destroy, a record count and a keep-updated flag.
 */
package javax.microedition.rms;

public interface RecordEnumeration
{
	public abstract void destroy();
	public abstract void rebuild();
	public abstract void reset();
	public abstract void keepUpdated(boolean status);
	public abstract boolean isKeptUpdated();
	public abstract boolean hasNextElement();
	public abstract boolean hasPreviousElement();
	public abstract int numRecords();
	public abstract int nextRecordId() throws InvalidRecordIDException;
	public abstract int previousRecordId() throws InvalidRecordIDException;
	public abstract byte[] nextRecord() throws RecordStoreException;
	public abstract byte[] previousRecord() throws RecordStoreException;
}
