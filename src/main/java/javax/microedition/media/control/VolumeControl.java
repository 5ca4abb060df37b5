package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * Control for the output volume: a level from 0 to 100 and a mute switch.
 */
public interface VolumeControl extends Control
{
	public abstract void setMute(boolean mute);
	public abstract boolean isMuted();
	/**
	 * The level ranges from 0 to 100; returns the level that was actually set.
	 */
	public abstract int setLevel(int level);
	public abstract int getLevel();
}
