package javax.microedition.media.protocol;

import java.io.IOException;

import javax.microedition.media.Controllable;

/**
 * Source of media data named by a locator; it hands its data out as streams once connected.
 */
public abstract class DataSource implements Controllable
{
	/**
	 * The locator is fixed when the source is built.
	 */
	private final String locator;

	public DataSource(String locator)
	{
		this.locator = locator;
	}

	public String getLocator()
	{
		return locator;
	}

	public abstract String getContentType();
	/**
	 * getStreams is meaningful only after connect.
	 */
	public abstract void connect() throws IOException;
	public abstract void disconnect();
	public abstract void start() throws IOException;
	public abstract void stop() throws IOException;
	public abstract SourceStream[] getStreams();
}
