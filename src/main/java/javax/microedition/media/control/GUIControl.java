package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * Control that shows a player's output in a GUI component.
 */
public interface GUIControl extends Control
{
	public static final int USE_GUI_PRIMITIVE = 0;

	/**
	 * Returns the GUI object for the mode; USE_GUI_PRIMITIVE is 0.
	 */
	public abstract Object initDisplayMode(int mode, Object arg);
}
