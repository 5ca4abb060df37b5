package javax.microedition.media;

/**
 * Constantly ticking clock; getTime returns its time in microseconds.
 */
public interface TimeBase
{
	/**
	 * Returns microseconds from a clock that keeps running.
	 */
	public abstract long getTime();
}
