/*
 * Declares a readable byte source that also exposes controls, with position reporting, seeking,
 * content length, transfer size and a content descriptor. Three constants give the seek capability
 * levels: no seeking, seeking back to the start only, and seeking anywhere.
 */
package javax.microedition.media.protocol;

import java.io.IOException;

import javax.microedition.media.Controllable;

public interface SourceStream extends Controllable
{
	public static final int NOT_SEEKABLE = 0;
	public static final int SEEKABLE_TO_START = 1;
	public static final int RANDOM_ACCESSIBLE = 2;

	public abstract int read(byte[] buffer, int offset, int length) throws IOException;
	public abstract int getTransferSize();
	public abstract int getSeekType();
	public abstract long tell();
	public abstract long seek(long where) throws IOException;
	public abstract long getContentLength();
	public abstract ContentDescriptor getContentDescriptor();
}
