/*
 * Declares an integer pitch setting in millipitch units, with queryable minimum and maximum
 * bounds.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface PitchControl extends Control
{
	public abstract int setPitch(int millipitch);
	public abstract int getMinPitch();
	public abstract int getMaxPitch();
	public abstract int getPitch();
}
