/*
 * Declares recording control: starting and stopping, resetting or committing recorded data, and
 * choosing the destination as either an output stream or a path string, plus a size limit.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface RecordControl extends Control
{
	public abstract void startRecord();
	public abstract void stopRecord();
	public abstract void reset() throws IOException;
	public abstract void commit() throws IOException;
	public abstract void setRecordStream(OutputStream stream);
	public abstract void setRecordLocation(String path) throws IOException, MediaException;
	public abstract int setRecordSizeLimit(int limit) throws MediaException;
	public abstract String getContentType();
}
