/*
 * Declares frame-based positioning: skipping, seeking and mapping between frame numbers and times.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface FramePositioningControl extends Control
{
	public abstract int skip(int frames);
	public abstract int seek(int frame);
	public abstract int mapTimeToFrame(long time);
	public abstract long mapFrameToTime(int frame);
}
