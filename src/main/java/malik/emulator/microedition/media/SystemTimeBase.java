package malik.emulator.microedition.media;

import javax.microedition.media.TimeBase;

/**
 * The default system time base: the host's monotonic clock in microseconds.
 */
public class SystemTimeBase implements TimeBase
{
	public SystemTimeBase()
	{
	}

	public long getTime()
	{
		// nanoTime has no fixed origin, so only the difference between two readings carries
		// meaning.
		return System.nanoTime() / 1000L;
	}
}
