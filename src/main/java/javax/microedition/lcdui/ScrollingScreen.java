package javax.microedition.lcdui;

import malik.emulator.application.KeyboardEvent;
import malik.emulator.application.PointerEvent;
import malik.emulator.microedition.lcdui.ScreenScrollBarStyle;
import malik.emulator.microedition.lcdui.ScrollBarStyle;

/**
 * A screen that keeps its title, ticker and command panel and scrolls its client area
 * vertically. Subclasses paint the whole surface in <b>paint</b>, in surface coordinates, and
 * set the height of the surface as the range of <b>vert</b>.
 */

abstract class ScrollingScreen extends Screen {

	/** Flag of the constructor: the vertical scroll bar is shown. */
	static final byte VERTICAL = 0x20;
	
	/**
	 * Pixels scrolled for each wheel step.
	 */
	private static final int WHEEL_SCROLL = 16;
	
	private final ScrollBarStyle style;
	
	private final int size;
	
	/** The vertical scroll bar of the client area. */
	final CustomScrollBar vert;
	
	private int focused;
	
	/**
	 * Vertical scrollbar that repaints the client area on every change.
	 */
	
	private final class VertScrollBar extends CustomScrollBar {

		public VertScrollBar (boolean visibility) {
			super(visibility, 0, null);
		}
		
		public int getPage () {
			// The page is the client height, so the position stops where the end of the surface
			// meets the bottom of the client area.
			return ScrollingScreen.this.getApplicationHeight();
		}
		
		protected void notifyFieldsChanged (int fields) {
			// Any change of the bar repaints the client area.
			ScrollingScreen.this.requestPaint((byte) 2);
		}
		
	}
	
	/**
	 * The <b>ScrollingScreen</b> feature helper.
	 */
	
	class Helper extends Displayable.Helper {
		
		/**
		 * Starts at -1, outside [0, range - page], so the first check always repaints.
		 */
		private int scrollPos = -1;
		
		public Helper() {
			super();
		}
		
		protected void execute () {
			// The size is serviced first so that the position is checked against the new page
			// before painting.
			serviceSizeChanged();
			serviceScroll();
			servicePaint();
		}
		
		/**
		 * Validates the position of the scroll bar against the page as it is now and repaints the
		 * client area if the position has changed.
		 */
		
		protected final void serviceScroll () {
			final ScrollingScreen owner;
			int value;
			
			// A screen that is not shown has nothing to check or paint.
			if ((owner = ScrollingScreen.this).getParentDisplay() == null) return;
			if (scrollPos != (value = owner.vert.invalidatePosition())) {
				scrollPos = value;
				owner.requestPaint((byte) 2);
			}
		}
		
	}
	
	ScrollingScreen (String title, Ticker ticker, boolean fullScreen, byte flags, ScrollBarStyle style) {
		super(title, ticker, fullScreen);
		
		// A null style gets the default screen style.
		if (style == null) style = new ScreenScrollBarStyle();
		
		this.size = style.size();
		this.style = style;
		this.vert = new VertScrollBar((flags & VERTICAL) != 0);
	}
	
	/**
	 * Paints the surface; the graphics is translated by the scrolling position and clipped to the
	 * client area.
	 */
	
	abstract void paint (ScreenGraphics g);
	
	/**
	 * {@inheritDoc}
	 */
	
	void paintClient (ScreenGraphics g, int width, int height, int clipX, int clipY, int clipWidth, int clipHeight, Image buffer) {
		final int w = getApplicationWidth();
		final int h = getApplicationHeight();
		final int tx = getMarginLeft() + g.getTranslateX();
		final int ty = getMarginTop() + g.getTranslateY();
		final CustomScrollBar vert = this.vert;
		final int spos = vert.position;
		
		if (vert.visibility) {
			g.reset();
			// The bar sits just right of the client area, in the room that getMarginRight
			// reserves.
			g.translate(tx + w, ty);
			style.verticalScrollBarPaintEvent(vert, g, size, h);
		}
		
		g.reset();
		g.restricts(tx, ty, w, h);
		// The surface origin is moved up by the position. Example: at position 40, surface row 40
		// is drawn at the top of the client area.
		g.setStartPoint(tx, ty - spos);
		g.setClip(tx, ty, w, h);
		// The client clip arrives relative to the client area, so it is shifted by tx, ty and cut
		// to the client area.
		g.clipRect(tx + clipX, ty + clipY, clipWidth, clipHeight);
		g.translate(tx, ty - spos);
		paint(g);
	}
	
	/**
	 * {@inheritDoc}
	 */
	
	boolean onKeyboardEvent (KeyboardEvent event) {
		// Keys the screen does not use go to the client, and the event always counts as handled.
		if (!super.onKeyboardEvent(event)) onClientKeyboardEvent(event);
		return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	
	boolean onPointerEvent (PointerEvent event) {
		if (super.onPointerEvent(event)) return true;
		
		int b;
		switch (event.getAction()) {
		// 10 is the first button pressed and 14 another button pressed while one is held, as
		// AppProxy sends them.
		case 10:
		case 14:
			// buttons 15 and 14 (the wheel) scroll the client area up and down
			if ((b = event.getButton()) == 15 || b == 14) {
				vert.scroll((b == 15) ? -WHEEL_SCROLL : WHEEL_SCROLL);
				return true;
			}
			// Only the first press chooses the element; later presses go to the element already
			// chosen.
			if (event.getAction() == 10) focused = getFocusedElement(event.getX(), event.getY(), b);
			break;
		case 11:
		case 15:
			// The release half of a wheel step is consumed here.
			if ((b = event.getButton()) == 15 || b == 14) return true;
			final int f = focused;
			// The element is saved before focus is cleared on the last release (11), so that
			// release still reaches the element that was pressed.
			if (event.getAction() == 11) focused = 0;
			return handlePointerEvent(f, event);
		}
		return handlePointerEvent(focused, event);
	}
	
	/**
	 * {@inheritDoc}
	 */
	
	Displayable.Helper createHelper () {
		return new Helper();
	}
	
	/**
	 * {@inheritDoc}
	 */
	
	int getMarginRight () {
		// Adds the width of the scroll bar when it is shown.
		return super.getMarginRight() + (vert.visibility ? size : 0);
	}
	
	/**
	 * Passes the event to the element that the press hit: 3 the client area (in surface
	 * coordinates), 2 the scroll bar, 4 the client area dragged by button 13.
	 */
	
	private boolean handlePointerEvent (int which, PointerEvent event) {
		final int left = getMarginLeft();
		final int top = getTickerHeight() + getTitleHeight() + getMarginTop();
		
		switch (which) {
		case 4: {
			final int action;
			// A drag (9) or a release scrolls the client area by the vertical movement.
			if ((action = event.getAction()) == 9 || action == 15 || action == 11) {
				event.translate(left, top);
				vert.scroll(event.historicalY(1) - event.getY());
			}
		}
			return true;
		case 3:
			// Subtracting the position turns the event into surface coordinates.
			event.translate(left, top - vert.position);
			onClientPointerEvent(event);
			return true;
		case 2:
			event.translate(left + getApplicationWidth(), top);
			style.verticalScrollBarPointerEvent(vert, event, size, getApplicationHeight());
			return true;
		}
		return false;
	}
	
	private int getFocusedElement (int tx, int ty, int button) {
		final int x = getMarginLeft();
		final int y = getTickerHeight() + getTitleHeight() + getMarginTop();
		final int w = getApplicationWidth();
		final int h = getApplicationHeight();
		
		// A press above or below the client area hits nothing (0).
		if (ty < y || ty >= y + h) return 0;
		if (vert.visibility && tx >= x + w && tx < x + w + size) return 2;
		// Button 13, the secondary button, drags the surface instead of reaching the client.
		if (tx >= x && tx < x + w) return (button == 13) ? 4 : 3;
		return 0;
	}
	
}
