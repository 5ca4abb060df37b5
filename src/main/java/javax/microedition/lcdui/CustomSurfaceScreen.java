package javax.microedition.lcdui;

import malik.emulator.application.KeyboardEvent;
import malik.emulator.application.PointerEvent;
import malik.emulator.microedition.lcdui.ScrollBarStyle;

/**
 * A SurfaceScreen that classes outside this package can extend: they paint the surface in
 * paint(Graphics) and receive the keys and the pointer (in surface coordinates) through
 * keyboardNotify and pointerNotify.
 */
public abstract class CustomSurfaceScreen extends SurfaceScreen {

	protected CustomSurfaceScreen(String title, int range, boolean visibility, ScrollBarStyle style) {
		super(title, range, visibility, style);
	}

	protected abstract void paint(Graphics g);

	protected void keyboardNotify(KeyboardEvent event) {
	}

	protected void pointerNotify(PointerEvent event) {
	}

	/**
	 * Asks for the screen to be painted again.
	 */
	public void repaint() {
		// Marks the whole screen, not only the surface, to be painted.
		requestPaintAll();
	}

	final void paint(ScreenGraphics g) {
		// The cast picks the public paint(Graphics) overload, so this method does not call itself.
		paint((Graphics) g);
	}

	final void onClientKeyboardEvent(KeyboardEvent event) {
		keyboardNotify(event);
	}

	final void onClientPointerEvent(PointerEvent event) {
		pointerNotify(event);
	}
}
