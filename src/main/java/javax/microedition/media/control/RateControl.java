/*
 * Declares an integer rate setting in millirate units, with queryable minimum and maximum bounds.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface RateControl extends Control
{
	public abstract int setRate(int millirate);
	public abstract int getMinRate();
	public abstract int getMaxRate();
	public abstract int getRate();
}
