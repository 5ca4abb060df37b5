package javax.microedition.lcdui;

import malik.emulator.application.KeyboardEvent;
import malik.emulator.application.PointerEvent;
import malik.emulator.media.graphics.RasterCanvas;
import malik.emulator.microedition.lcdui.ScreenScrollBarStyle;
import malik.emulator.microedition.lcdui.ScrollBarStyle;

/**
 * A screen with a scrollable client surface and a vertical scrollbar.
 * Subclasses paint the surface in the <b>paint</b> method and may track
 * the scrolling position through <b>onClientScroll</b>.
 */

public abstract class SurfaceScreen extends Screen {

	private static final int OUTER_MARGIN = 8; // Screen => Application area
	private static final int INNER_MARGIN = 5; // Application area => Client area
	private static final int WHEEL_SCROLL = 16;
	
	private final ScrollBarStyle style;
	
	private final int size;
	private final int[] rect;
	final CustomScrollBar scroll;
	
	private int focused;
	
	/**
	 * Vertical scrollbar that repaints the screen on every change.
	 */
	
	private final class VertScrollBar extends CustomScrollBar {

		public VertScrollBar (boolean visibility, int range, Object monitor) {
			super(visibility, range, monitor);
		}
		
		public void repaint () {
			SurfaceScreen.this.requestPaintAll();
		}
		
		public int getPage () {
			return SurfaceScreen.this.getApplicationHeight();
		}
		
		protected void notifyFieldsChanged (int fields) {
			SurfaceScreen.this.requestPaintAll();
		}
		
	}
	
	/**
	 * The <b>SurfaceScreen</b> feature helper.
	 *
	 */
	
	class Helper extends Displayable.Helper {
		
		private int scrollPos = -1;
		
		public Helper() {
			super();
		}
		
		protected void execute () {
			serviceSizeChanged();
			serviceScroll();
			servicePaint();
		}
		
		/**
		 * Service scroll. Invalidates the position of scroll bar and notifies the
		 * screen, if the position have been changed.
		 */
		
		protected final void serviceScroll () {
			final SurfaceScreen owner;
			int value;
			
			// Nothing happens while the screen has no display, and scrollPos stays as it was.
			if ((owner = SurfaceScreen.this).getParentDisplay() == null) return;
			// The subclass is notified only when the position differs from the last one reported.
			// The initial value of -1 makes sure the first real position is always reported.
			if (scrollPos != (value = owner.scroll.invalidatePosition())) {
				try {
					owner.onClientScroll(scrollPos = value, availableWidth(), availableHeight());
				} catch (RuntimeException e) {
					// An exception thrown by the subclass is printed and dropped, so the size and
					// paint steps in execute still run.
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Returns the position of scrollbar of the screen.
		 *
		 * @return
		 * Number of pixels on the scrollbar from the beginning.
		 */
			
		protected final int position () {
			return scrollPos;
		}
		
	}
	
	/**
	 * Create a SurfaceScreen with the specified title and scrollbar.
	 *
	 * @param title
	 * The title of this screen.
	 *
	 * @param range
	 * The height of the whole area of the application at this screen.
	 *
	 * @param visibility
	 * <b>True</b> if needs visible scrollbar or <b>false</b> otherwise.
	 *
	 * @param style
	 * The style of the custom scrollbar. If it is <b>null</b>,
	 * it will create a new default style of the screen.
	 */
	
	SurfaceScreen (String title, int range, boolean visibility, ScrollBarStyle style) {
		// A null style is replaced with the default screen style before its size is read.
		super(title, null, true);
		
		if (style == null) style = new ScreenScrollBarStyle();
		
		this.size = style.size();
		this.rect = new int[4];
		
		// The range given here is only initial; subclasses may change it later through setRange.
		this.scroll = new VertScrollBar(visibility, range, null);
		this.style = style;
	}
	
	/**
	 * Returns the scrollbar of this screen.
	 *
	 * @return
	 * The vertical scrollbar.
	 */
	
	public final ScrollBar getScrollBar () {
		return scroll;
	}
	
	/**
	 * Override method to paint the client area of the screen with the
	 * specified graphics. The graphics is translated by the scrolling position
	 * and clipped to the client area.
	 *
	 * @param g
	 * The rendering which must draw the surface.
	 */
	
	abstract void paint (ScreenGraphics g);
	
	/**
	 * {@inheritDoc}
	 */
	
	void paintBackground (ScreenGraphics g, int width, int height, byte visibleElements, byte paintedElements) {
		Display disp;
		Displayable back;
		
		// When the display has an active background, it is painted first and then dimmed with a
		// translucent fill; otherwise the fill is opaque black.
		if ((disp = getParentDisplay()) != null && (back = disp.getActiveBackground()) != null) {
			back.helper.justPaint();
			back.helper.execute();
			g.reset();
			g.setARGBColor(0xc0000000);
		} else {
			g.setARGBColor(0xff000000);
		}
		
		g.fillRect(0, 0, width, height);
		
		final int availHeight = height - getPanelHeight();
		
		// With bit 0x01 of visibleElements set, the panel height is left out of the frame;
		// otherwise the frame is sized from the full height.
		int h = ((visibleElements & 0x01) != 0) ? availHeight : height;
		int x = OUTER_MARGIN;
		// The frame starts a quarter of the way down the area above the panel, and the same amount
		// is taken off at the bottom, so it takes the middle half. For example, with 320 available
		// pixels it starts at 80 and loses 160 in height.
		int y = availHeight >> 2;
		int w = width - (OUTER_MARGIN << 1);
		h -= (y << 1);
		
		g.setARGBColor(0x60000000);
		// Three overlapping translucent rectangles, each 2 pixels smaller than the one before,
		// build a soft shadow that is darkest next to the frame.
		g.fillRect(x - 6, y - 6, w + 12, h + 12);
		g.fillRect(x - 4, y - 4, w + 8, h + 8);
		g.fillRect(x - 2, y - 2, w + 4, h + 4);
		g.setColor(RasterCanvas.getSystemColor(4));
		g.fillRect(x, y, w, h);
	}
	
	/**
	 * {@inheritDoc}
	 */
	
	void paintClient (ScreenGraphics g, int width, int height, int clipX, int clipY, int clipWidth, int clipHeight, Image buffer) {
		final int pH = getPanelHeight();
		final int availHeight = getTotalHeight() - pH;
		final int size = this.size;
		int left = OUTER_MARGIN + INNER_MARGIN;
		int top = (availHeight >> 2) + INNER_MARGIN;
		int right = INNER_MARGIN + OUTER_MARGIN;
		int bottom = top;
		final int tx = left + g.getTranslateX();
		final int ty = top + g.getTranslateY();
		final CustomScrollBar scroll = this.scroll;
		final ScrollBarStyle style = this.style;
		final boolean svisible = scroll.visibility;
		final int spos = scroll.position;
		
		// The client width and height: the total size minus both margins and, if it is visible,
		// the scrollbar width.
		int clientWidth = width - (left + right + (svisible ? size : 0));
		int clientHeight = height - (top + bottom);
		
		if (svisible) {
			g.reset();
			g.translate(tx + clientWidth, ty);
			style.verticalScrollBarPaintEvent(scroll, g, size, clientHeight);
		}
		
		g.reset();
		// The client area is restricted before painting so the subclass cannot draw over the frame
		// or the scrollbar.
		g.restricts(tx, ty, clientWidth, clientHeight);
		// The start point and the translation are both shifted up by the scroll position, so the
		// subclass paints in surface coordinates.
		g.setStartPoint(tx, ty - spos);
		g.setClip(tx, ty, clientWidth, clientHeight);
		g.clipRect(
				tx + clipX,
				ty + clipY,
				clipWidth,
				clipHeight
		);
		g.translate(tx, ty - spos);
		paint(g);
	}
	
	/**
	 * {@inheritDoc}
	 */
	
	void onPaint (ScreenGraphics g, byte elements, int clipX, int clipY, int clipWidth, int clipHeight, Image buffer) {
		/*
		 * Always paints with the same set of elements,
		 * whatever elements were requested.
		 */
		
		super.onPaint(g, (byte) 3, clipX, clipY, clipWidth, clipHeight, buffer);
	}
	
	/**
	 * {@inheritDoc}
	 */
	
	boolean onKeyboardEvent (KeyboardEvent event) {
		/*
		 * Events not consumed by the screen go to the client part;
		 * the event is always reported as consumed.
		 */
		
		if (!super.onKeyboardEvent(event)) onClientKeyboardEvent(event);
		return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	
	boolean onPointerEvent (PointerEvent event) {
		if (super.onPointerEvent(event)) return true;
		
		switch (event.getAction()) {
		case 9:
			break;
		case 10: {
			int b;
			// Buttons 15 and 14 act as wheel up and wheel down. Either one scrolls the surface by
			// WHEEL_SCROLL pixels and never changes focus.
			final boolean up = (b = event.getButton()) == 15;
			
			// buttons 14 and 15 scroll the client area
			if (!up && b != 14) {
				// The element hit on press is stored in focused, so the drag and release that
				// follow go to the same element even if the pointer leaves it.
				return handlePointerEvent(focused = getFocusedElement(event.getX(), event.getY(), b), event);
			}
			
			scroll.scroll(up ? -WHEEL_SCROLL : WHEEL_SCROLL);
			return true;
		}
		case 11: {
			final int f = focused;
			int b;
			
			// Focus is cleared on release before the final event is passed to the element that had
			// it.
			focused = 0;
			return ((b = event.getButton()) == 15 || b == 14) || handlePointerEvent(f, event);
		}
		case 14: {
			int b;
			final boolean up = (b = event.getButton()) == 15;
			
			if (!up && b != 14) break;
			
			scroll.scroll(up ? -WHEEL_SCROLL : WHEEL_SCROLL);
			return true;
		}
		case 15: {
			int b;
			
			return ((b = event.getButton()) == 15 || b == 14) || handlePointerEvent(focused, event);
		}
		default:
			return false;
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
	 * Invoked by SurfaceScreen when the scrolling position changes.
	 *
	 * @param p
	 * The scrolling position in pixels.
	 *
	 * @param w
	 * The width of displaying area.
	 *
	 * @param h
	 * The height of displaying area.
	 */
	
	void onClientScroll (int p, int w, int h) {}
	
	/**
	 * {@inheritDoc}
	 */
	
	final void setFullScreenMode (boolean mode) {
		// Attempt to set a full-screen mode is not applied in this class.
	}
	
	/**
	 * {@inheritDoc}
	 */
	
	final boolean isFullScreenMode () {
		return false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	
	final int getMarginLeft () {
		return OUTER_MARGIN + INNER_MARGIN;
	}
	
	/**
	 * {@inheritDoc}
	 */
	
	final int getMarginTop () {
		// Top and bottom margins are equal, so the client area stays centered in the space above
		// the panel.
		return ((getTotalHeight() - getPanelHeight()) >> 2) + INNER_MARGIN;
	}
	
	/**
	 * {@inheritDoc}
	 */
	
	final int getMarginRight () {
		return OUTER_MARGIN + INNER_MARGIN + (scroll.visibility ? size : 0);
	}
	
	/**
	 * {@inheritDoc}
	 */
	
	final int getMarginBottom () {
		return ((getTotalHeight() - getPanelHeight()) >> 2) + INNER_MARGIN;
	}
	
	/**
	 * Handle pointer event.
	 *
	 * @param which
	 * Code of the focused element.
	 *
	 * @param event
	 * The pointer event to handle.
	 *
	 * @return
	 * <b>True</b> if pointer event was consumed or <b>false</b> otherwise.
	 */
	
	private boolean handlePointerEvent (int which, PointerEvent event) {
		final int[] rect = this.rect;
		
		switch (which) {
		case 4: {
			final int action;
			
			// dragging scrolls the client area
			if ((action = event.getAction()) == 9 || action == 15 || action == 11) {
				event.translate(rect[0], rect[1]);
				// The drag moves the surface by the difference between the previous and current y,
				// so the content follows the finger.
				scroll.scroll(event.historicalY(1) - event.getY());
			}
		}
			return true;
		case 3: {
			// The event is changed into surface coordinates, which takes the scroll position into
			// account, before the subclass sees it.
			event.translate(rect[0], rect[1] - scroll.position);
			onClientPointerEvent(event);
		}
			return true;
		case 2: {
			event.translate(rect[0], rect[1]);
			style.verticalScrollBarPointerEvent(scroll, event, rect[2], rect[3]);
		}
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns a code of focused element. A touched event can be directed
	 * to the scrollbar or the surface. If the pointer hit collides with one
	 * of these, this method returns a constant code for the pointer events to
	 * be handled. If the pointer tip does not hit any of these parts,
	 * returns 0, indicating that the event is not consumed.
	 *
	 * @param tx
	 * the x-coordinate of pointer tip.
	 *
	 * @param ty
	 * the y-coordinate of pointer tip.
	 *
	 * @param button
	 * The pressed button.
	 *
	 * @return
	 * Code of focused element.
	 */
	
	private int getFocusedElement (int tx, int ty, int button) {
		final boolean svisible = scroll.visibility;
		
		byte elements;
		int h;
		
		elements = getElements();
		
		final int availHeight = (h = getTotalHeight()) - getPanelHeight();
		
		int x = OUTER_MARGIN + INNER_MARGIN;
		int y = (availHeight >> 2) + INNER_MARGIN;
		int w = getTotalWidth() - (x << 1);
		// The client height loses the top and bottom margins. When bit 0x01 is set it also loses
		// the panel height, which matches the frame painted by paintBackground.
		h -= (y << 1) + ((elements & 0x01) != 0 ? (h - availHeight) : 0);
		
		final int size = this.size;
		final int[] rect = this.rect;
		
		// The scrollbar strip is tested first because it lies inside the client rectangle, at its
		// right edge.
		if (svisible) {
			// rect keeps the bounds of the hit element for handlePointerEvent, which translates
			// events by rect[0] and rect[1].
			final int sx = x + w - size;
			
			if (tx >= sx && tx < sx + size && ty >= y && ty < y + h) {
				rect[0] = sx;
				rect[1] = y;
				rect[2] = size;
				rect[3] = h;
				return 2;
			}
		}
		
		if (tx >= x && tx < x + w && ty >= y && ty < y + h) {
			rect[0] = x;
			rect[1] = y;
			rect[2] = w;
			rect[3] = h;
			// button 13 drags the surface instead of passing the event to the client
			return (button == 13) ? 4 : 3;
		}
		
		return 0;
	}
	
}
