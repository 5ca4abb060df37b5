package javax.microedition.lcdui;

import malik.emulator.application.KeyboardEvent;
import malik.emulator.application.PointerEvent;

/**
 * An item that can take the input focus. The owner moves the focus with onFocusMove and
 * onFocusLost, and hands the focused item its keys and the pointer.
 */
abstract class FocusItem extends Item {

	/** True while the item has the focus. */
	boolean focused;

	FocusItem(String label) {
		super(label);
	}

	/**
	 * The focus comes to the item, or moves inside it: dir is 0 (no direction), Canvas.UP or
	 * Canvas.DOWN; width and height are the size of the content. Here it returns false when the
	 * focus just arrives and true when the item had it already. A subclass returns true while it
	 * keeps the focus, with the part of the content to show in focusRect {x, y, width, height},
	 * and false to let the focus go on to the next item.
	 */
	boolean onFocusMove(int dir, int width, int height, int[] focusRect) {
		// Repaints only when the focus changes, so moves inside an already focused item paint
		// nothing here.
		if (!focused) {
			focused = true;
			// Form calls onFocusLost at once when this returns false, clearing the flag set here.
			requestPaint();
			return false;
		}
		return true;
	}

	/**
	 * Always repaints, even if the item had no focus.
	 */
	void onFocusLost() {
		focused = false;
		requestPaint();
	}

	void onKeyboardEvent(KeyboardEvent event) {
	}

	/**
	 * The coordinates of the event are relative to the content.
	 */
	void onPointerEvent(PointerEvent event) {
	}
}
