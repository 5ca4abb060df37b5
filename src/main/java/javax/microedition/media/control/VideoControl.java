/*
 * Declares video display control on top of GUIControl: choosing a display mode, placing and sizing
 * the display, showing it or going full screen, reading source and display dimensions, and taking
 * snapshots as bytes. Mode, size and snapshot requests that can fail throw MediaException.
 */
package javax.microedition.media.control;

import javax.microedition.media.MediaException;

public interface VideoControl extends GUIControl
{
	public static final int USE_DIRECT_VIDEO = 1;

	public abstract Object initDisplayMode(int mode, Object arg);
	public abstract void setVisible(boolean visible);
	public abstract void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;
	public abstract void setDisplayLocation(int x, int y);
	public abstract void setDisplaySize(int width, int height) throws MediaException;
	public abstract int getDisplayX();
	public abstract int getDisplayY();
	public abstract int getDisplayWidth();
	public abstract int getDisplayHeight();
	public abstract int getSourceWidth();
	public abstract int getSourceHeight();
	public abstract byte[] getSnapshot(String imageType) throws MediaException;
}
