package malik.emulator.microedition.media;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * The MIDP player states, listeners, loop count, media time and volume that the MIDI and WAV
 * players share; a subclass makes the sound through the hooks below, which are called with the
 * player locked. Times are in microseconds.
 */
abstract class MediaPlayer implements Player
{
	/**
	 * One daemon thread delivers the events of all players, each player's in the order they
	 * happened, and never while a player is locked.
	 */
	private static final ThreadPoolExecutor EVENTS = new ThreadPoolExecutor(1, 1, 2L,
		TimeUnit.SECONDS, new LinkedBlockingQueue(), new ThreadFactory()
	{
		public Thread newThread(Runnable task)
		{
			Thread thread = new Thread(task, "PlayerEvents");

			// A daemon thread, so queued events never keep the VM running.
			thread.setDaemon(true);
			return thread;
		}
	});

	static
	{
		// The single thread ends after 2 idle seconds, and the next event starts a new one. The
		// FIFO queue keeps events in order.
		EVENTS.allowCoreThreadTimeOut(true);
	}

	/**
	 * Reads the whole stream: the players keep their media in memory to loop and rewind it.
	 */
	static byte[] readAll(InputStream stream, String owner) throws IOException
	{
		if (stream == null) {
			throw new IllegalArgumentException(owner + ": аргумент stream равен нулевой ссылке.");
		}

		// This blocks until the end of the stream and does not close the stream.
		return stream.readAllBytes();
	}

	private int state = UNREALIZED;

	/** Number of plays that start() asks for; -1 plays on until stopped. **/
	private int loopCount = 1;

	/** Set when the media played to its end; the next start() rewinds. **/
	private boolean atEnd;
	/**
	 * These are volatile because gain(), isMuted() and getLevel() read them without the player
	 * lock. Writes happen under it.
	 */
	private volatile int level = 100;
	private volatile boolean muted;
	/**
	 * The array is replaced, never changed in place, so post() can hand it to the event thread
	 * without copying.
	 */
	private PlayerListener[] listeners = new PlayerListener[0];
	private final VolumeControl volume = new Volume();

	MediaPlayer()
	{
	}

	/** Takes the sound device and makes the media ready to start. **/
	abstract void acquire() throws MediaException;

	/** Gives back what acquire() took. **/
	abstract void release();

	/** Plays from the current position, <i>loops</i> times in all (-1 without end). **/
	abstract void play(int loops);

	/** Stops the sound at once, keeping the position. **/
	abstract void pause();

	abstract long position();

	/** Moves to <i>time</i>, which lies within the media, and returns the time reached. **/
	abstract long seek(long time);

	abstract long length();

	/**
	 * Returns the volume to play at, 0..100; 0 while muted.
	 */
	final int gain()
	{
		return muted ? 0 : level;
	}

	/**
	 * Called by a subclass when the last loop has played to the end.
	 */
	final synchronized void endOfMedia()
	{
		// A report that arrives when the player is not started is ignored, so an end after stop or
		// close posts nothing.
		if (state == STARTED) {
			pause();
			state = PREFETCHED;
			atEnd = true;
			// The event data is the duration, matching what getMediaTime returns while atEnd is
			// set.
			post(PlayerListener.END_OF_MEDIA, Long.valueOf(length()));
		}
	}

	public synchronized void realize() throws MediaException
	{
		checkOpen("Player.realize");

		if (state == UNREALIZED) {
			state = REALIZED;
		}
	}

	public synchronized void prefetch() throws MediaException
	{
		// Each step runs the earlier ones first, so start() on an unrealized player realizes and
		// acquires it.
		realize();

		if (state == REALIZED) {
			// If acquire throws, the state stays REALIZED and the next prefetch tries again.
			acquire();
			state = PREFETCHED;
		}
	}

	public synchronized void start() throws MediaException
	{
		prefetch();

		// Calling start() on a started player does nothing and posts no event.
		if (state != STARTED) {
			// Playback rewinds only after playing to the end; after stop() it resumes where it
			// paused.
			if (atEnd) {
				atEnd = false;
				seek(0L);
			}

			play(loopCount);
			state = STARTED;
			post(PlayerListener.STARTED, Long.valueOf(position()));
		}
	}

	public synchronized void stop()
	{
		checkOpen("Player.stop");
		halt();
	}

	public synchronized void deallocate()
	{
		checkOpen("Player.deallocate");
		halt();

		// halt() has already moved a started player to PREFETCHED, so it is released as well.
		if (state == PREFETCHED) {
			release();
			state = REALIZED;
		}
	}

	public synchronized void close()
	{
		if (state != CLOSED) {
			if (state == STARTED) {
				pause();
			}

			// The MIDP state constants put STARTED above PREFETCHED, so both release the device.
			// CLOSED was excluded above.
			if (state >= PREFETCHED) {
				release();
			}

			state = CLOSED;
			post(PlayerListener.CLOSED, null);
		}
	}

	public synchronized long setMediaTime(long now)
	{
		checkRealized("Player.setMediaTime");

		long duration = length();

		// The time is clamped to 0..duration, and the time actually reached by seek is returned. A
		// started player resumes with the full loop count.
		if (now < 0L) {
			now = 0L;
		}

		if (now > duration) {
			now = duration;
		}

		// Any seek clears atEnd, so the next start() plays from here instead of rewinding.
		atEnd = false;

		if (state == STARTED) {
			pause();
			now = seek(now);
			play(loopCount);
		} else {
			now = seek(now);
		}

		return now;
	}

	public synchronized long getMediaTime()
	{
		checkOpen("Player.getMediaTime");

		// After the end, this reports the duration rather than the subclass's position.
		return atEnd ? length() : position();
	}

	public synchronized long getDuration()
	{
		checkOpen("Player.getDuration");

		return length();
	}

	public synchronized int getState()
	{
		return state;
	}

	public synchronized void setLoopCount(int count)
	{
		checkOpen("Player.setLoopCount");

		if (state == STARTED) {
			throw new IllegalStateException("Player.setLoopCount: проигрыватель запущен.");
		}

		// Valid counts are -1 and 1 or more.
		if (count == 0 || count < -1) {
			throw new IllegalArgumentException(
				"Player.setLoopCount: аргумент count имеет недопустимое значение.");
		}

		loopCount = count;
	}

	public synchronized void addPlayerListener(PlayerListener playerListener)
	{
		checkOpen("Player.addPlayerListener");

		// A null listener is ignored. A listener added twice receives each event twice.
		if (playerListener != null) {
			PlayerListener[] old = listeners;
			PlayerListener[] result = new PlayerListener[old.length + 1];

			System.arraycopy(old, 0, result, 0, old.length);
			result[old.length] = playerListener;
			listeners = result;
		}
	}

	public synchronized void removePlayerListener(PlayerListener playerListener)
	{
		checkOpen("Player.removePlayerListener");

		PlayerListener[] old = listeners;

		// Only the last occurrence is removed, matched by identity. An unknown or null listener
		// changes nothing.
		for (int i = old.length; i-- > 0; ) {
			if (old[i] == playerListener) {
				PlayerListener[] result = new PlayerListener[old.length - 1];

				System.arraycopy(old, 0, result, 0, i);
				System.arraycopy(old, i + 1, result, i, result.length - i);
				listeners = result;
				break;
			}
		}
	}

	public synchronized Control[] getControls()
	{
		checkRealized("Player.getControls");

		// A new array is made on each call, but the single volume control is shared.
		return new Control[] { volume };
	}

	/**
	 * Takes the control's interface name, short ("VolumeControl") or fully qualified.
	 */
	public synchronized Control getControl(String controlType)
	{
		if (controlType == null) {
			throw new IllegalArgumentException(
				"Player.getControl: аргумент controlType равен нулевой ссылке.");
		}

		checkRealized("Player.getControl");

		if ("VolumeControl".equals(controlType) ||
			"javax.microedition.media.control.VolumeControl".equals(controlType)) {
			return volume;
		}

		return null;
	}

	private void halt()
	{
		if (state == STARTED) {
			pause();
			state = PREFETCHED;
			post(PlayerListener.STOPPED, Long.valueOf(position()));
		}
	}

	private void checkOpen(String method)
	{
		if (state == CLOSED) {
			throw new IllegalStateException(method + ": проигрыватель закрыт.");
		}
	}

	private void checkRealized(String method)
	{
		checkOpen(method);

		if (state == UNREALIZED) {
			throw new IllegalStateException(method + ": проигрыватель не реализован.");
		}
	}

	/**
	 * Hands the event to the event thread; the listeners are those registered now.
	 */
	final void post(final String event, final Object eventData)
	{
		// The array is read under the caller's lock, so a listener added afterwards misses this
		// event.
		final PlayerListener[] targets = listeners;

		if (targets.length > 0) {
			EVENTS.execute(new Runnable()
			{
				public void run()
				{
					for (int i = 0; i < targets.length; i++) {
						// A listener's runtime exception is printed, and the remaining listeners
						// still receive the event.
						try {
							targets[i].playerUpdate(MediaPlayer.this, event, eventData);
						}
						catch (RuntimeException exception) {
							exception.printStackTrace();
						}
					}
				}
			});
		}
	}

	private final class Volume implements VolumeControl
	{
		Volume()
		{
		}

		public void setMute(boolean mute)
		{
			synchronized (MediaPlayer.this) {
				if (muted != mute) {
					muted = mute;
					// VOLUME_CHANGED carries this control as its event data.
					post(PlayerListener.VOLUME_CHANGED, this);
				}
			}
		}

		public boolean isMuted()
		{
			return muted;
		}

		public int setLevel(int newLevel)
		{
			// The level is clamped to 0..100 and returned even when unchanged. Only an actual
			// change posts an event.
			if (newLevel < 0) {
				newLevel = 0;
			}

			if (newLevel > 100) {
				newLevel = 100;
			}

			synchronized (MediaPlayer.this) {
				if (level != newLevel) {
					level = newLevel;
					post(PlayerListener.VOLUME_CHANGED, this);
				}
			}

			return newLevel;
		}

		public int getLevel()
		{
			return level;
		}
	}
}
