package javax.microedition.media;

/**
 * Object that hands out its controls; getControl takes the control's interface name, short or
 * fully qualified, and returns null when it has no such control.
 */
public interface Controllable
{
	public abstract Control[] getControls();
	/**
	 * Takes the short or the full interface name and returns null when no such control exists.
	 */
	public abstract Control getControl(String controlType);
}
