package javax.microedition.media;

/**
 * Plays one piece of media. It goes from UNREALIZED through REALIZED and PREFETCHED to STARTED,
 * and close() leaves it CLOSED for good; times are in microseconds.
 */
public interface Player extends Controllable
{
	public static final int UNREALIZED = 100;
	public static final int REALIZED = 200;
	public static final int PREFETCHED = 300;
	public static final int STARTED = 400;
	/**
	 * CLOSED is 0, below every other state; the others rise by 100 at each step.
	 */
	public static final int CLOSED = 0;
	/**
	 * Returned where a time or duration is not known.
	 */
	public static final long TIME_UNKNOWN = -1L;

	public abstract void realize() throws MediaException;
	public abstract void prefetch() throws MediaException;
	public abstract void start() throws MediaException;
	public abstract void stop() throws MediaException;
	public abstract void deallocate();
	public abstract void close();
	public abstract long setMediaTime(long now) throws MediaException;
	public abstract long getMediaTime();
	public abstract long getDuration();
	public abstract int getState();
	public abstract void setLoopCount(int count);
	public abstract void addPlayerListener(PlayerListener playerListener);
	public abstract void removePlayerListener(PlayerListener playerListener);
}
