package javax.microedition.lcdui;

import malik.emulator.application.KeyboardEvent;
import malik.emulator.application.PointerEvent;
import malik.emulator.media.graphics.RasterCanvas;
import malik.emulator.microedition.DeviceManager;
import malik.emulator.microedition.DeviceSettings;
import malik.emulator.microedition.lcdui.MultilinedStringBuilder;
import malik.emulator.util.Array;

/**
 * A screen of items laid out one under another, each under its label, in a surface that scrolls.
 * The up and down keys move the focus through the items' onFocusMove; the focused item gets the
 * other keys, the pointer from a press on it, and its commands on the command panel; the select
 * key fires its default command. Each change the user makes to an item goes to the
 * ItemStateListener.
 */
public class Form extends ScrollingScreen {

	/** The space under each item. */
	private static final int GAP = 4;

	/**
	 * Lays the items out, if they changed, before the scroll position is checked and the screen
	 * painted.
	 */
	class Helper extends ScrollingScreen.Helper {

		/**
		 * The layout sets the scroll range, so it must come before serviceScroll checks the
		 * position.
		 */
		protected void execute() {
			serviceSizeChanged();
			synchronized (lock) {
				layout();
			}
			serviceScroll();
			servicePaint();
		}
	}

	private final Object lock = new Object();
	private final int[] rect = new int[4];
	private Item[] items = new Item[4];
	/** For each item: the top of its label, the top and left of its content, its content height. */
	private int[] tops = new int[4];
	private int[] contentTops = new int[4];
	private int[] lefts = new int[4];
	private int[] heights = new int[4];
	private int count;
	/**
	 * Set outside lock by requestInvalidate and onSizeChanged; starts true so the first use lays
	 * out.
	 */
	private volatile boolean invalid = true;
	private int focused = -1;
	private int pointed = -1;
	private Command[] itemCommands = new Command[0];
	private ItemStateListener listener;

	public Form(String title) {
		super(title, null, false, VERTICAL, null);
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// MIDP

	/**
	 * Adds the item at the end and returns its index.
	 */
	public int append(Item item) {
		if (item == null) {
			throw new NullPointerException("Form.append: аргумент item равен нулевой ссылке.");
		}
		int index;
		synchronized (lock) {
			// An item belongs to at most one screen.
			if (item.owner != null) {
				throw new IllegalStateException("Form.append: элемент уже принадлежит экрану.");
			}
			if ((index = count) == items.length) {
				// Capacity doubles, 4 to 8 to 16.
				int n = index << 1;
				Array.copy(items, 0, items = new Item[n], 0, index);
				// The position arrays are not copied: requestInvalidate makes the next layout fill
				// them all again.
				tops = new int[n];
				contentTops = new int[n];
				lefts = new int[n];
				heights = new int[n];
			}
			items[index] = item;
			item.owner = this;
			count = index + 1;
		}
		requestInvalidate();
		return index;
	}

	public void setItemStateListener(ItemStateListener listener) {
		this.listener = listener;
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// The focus hooks of Screen

	boolean focusSupported() {
		return true;
	}

	boolean isFocused(Item item) {
		synchronized (lock) {
			int i;
			return (i = focused) >= 0 && items[i] == item;
		}
	}

	void setFocus(Item item, Display display) {
		synchronized (lock) {
			layout();
			// An item not in the form gets no focus, yet the form is still made current.
			for (int i = count; i-- > 0; ) {
				if (items[i] == item) {
					if (i != focused) {
						moveFocus(i, 0, true);
					}
					break;
				}
			}
		}
		display.setCurrent(this);
	}

	void requestStateChanged(Item item) {
		ItemStateListener listener;
		if ((listener = this.listener) != null) {
			listener.itemStateChanged(item);
		}
	}

	void requestInvalidate() {
		invalid = true;
		requestPaint((byte) 0x02);
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// Painting and events

	Displayable.Helper createHelper() {
		return new Helper();
	}

	void onSizeChanged(int width, int height) {
		invalid = true;
		super.onSizeChanged(width, height);
	}

	void paint(ScreenGraphics g) {
		synchronized (lock) {
			layout();
			Font font = Font.getDefaultFont();
			int width = getApplicationWidth();
			int clipTop = g.getClipY();
			int clipBottom = clipTop + g.getClipHeight();
			for (int i = 0; i < count; i++) {
				Item item = items[i];
				int top = contentTops[i];
				int height = heights[i];
				String label;
				// Skips items wholly outside the clip, from the top of the label to the bottom of
				// the content.
				if (top + height <= clipTop || tops[i] >= clipBottom) {
					continue;
				}
				if ((label = item.getLabel()) != null) {
					g.setFont(font);
					g.setColor(RasterCanvas.getSystemColor(40));
					g.drawString(MultilinedStringBuilder.truncate(label, font, width - 4), 2, tops[i] + 1,
						Graphics.LEFT | Graphics.TOP);
				}
				// Translation and clip are saved and restored per item, so the next label and item
				// paint in form coordinates.
				int tx = g.getTranslateX();
				int ty = g.getTranslateY();
				int cx = g.getClipX();
				int cy = g.getClipY();
				int cw = g.getClipWidth();
				int ch = g.getClipHeight();
				g.translate(lefts[i], top);
				g.clipRect(0, 0, item.width, height);
				try {
					item.paint(g, item.width, height);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				// translate moves by relative amounts, so the old origin is restored by the
				// difference.
				g.translate(tx - g.getTranslateX(), ty - g.getTranslateY());
				g.setClip(cx, cy, cw, ch);
			}
		}
	}

	/**
	 * Up and down move the focus; the select key fires the default command of the focused item;
	 * the other keys go to the focused item.
	 */
	void onClientKeyboardEvent(KeyboardEvent event) {
		DeviceSettings settings = DeviceManager.getInstance().getSettings();
		int key = event.getKey();
		int action = event.getAction();
		FocusItem item;
		Command command;
		if (key == settings.getKeyUsedAs(38) || key == settings.getKeyUsedAs(36)) {
			// Actions 5 and 6 of these keys move the focus; their other actions are dropped.
			if (action == 5 || action == 6) {
				traverse(key == settings.getKeyUsedAs(38) ? Canvas.UP : Canvas.DOWN);
			}
			return;
		}
		synchronized (lock) {
			layout();
			// The cast holds because focused is set only by moveFocus, which takes only a
			// FocusItem.
			item = focused >= 0 ? (FocusItem) items[focused] : null;
		}
		if (item == null) {
			return;
		}
		// The select key with a default command never reaches the item.
		if (key == settings.getKeyUsedAs(37) && (command = item.getDefaultCommand()) != null) {
			if (action == 6) {
				item.onCommandAction(command);
			}
			return;
		}
		item.onKeyboardEvent(event);
	}

	/**
	 * A press focuses the item under it; the press and the drags and release after it go to that
	 * item, in the coordinates of its content.
	 */
	void onClientPointerEvent(PointerEvent event) {
		FocusItem item;
		int left;
		int top;
		synchronized (lock) {
			layout();
			int action = event.getAction();
			int i;
			if (action == 10) {
				// Every press resets pointed; a press outside the items gives -1, and the drags
				// and the release after it are dropped.
				pointed = i = itemAt(event.getY());
				if (i >= 0 && i != focused) {
					// No scrolling on a tap.
					moveFocus(i, 0, false);
				}
			}
			// If the item refused the focus, its events are dropped.
			if ((i = pointed) < 0 || i != focused) {
				return;
			}
			if (action == 11) {
				// The release ends the gesture but is still delivered.
				pointed = -1;
			}
			item = (FocusItem) items[i];
			left = lefts[i];
			top = contentTops[i];
		}
		// Moved into the coordinates of the item's content.
		event.translate(left, top);
		item.onPointerEvent(event);
	}

	/**
	 * A command of the focused item goes to the item, any other to the command listener.
	 */
	void onCommandAction(Command command) {
		Item item;
		synchronized (lock) {
			item = focused >= 0 ? items[focused] : null;
		}
		// Only a command the focused item has goes to the item.
		if (item != null && item.hasCommand(command)) {
			item.onCommandAction(command);
			return;
		}
		super.onCommandAction(command);
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// Layout and focus; the callers hold lock

	/**
	 * Places the items one under another, each its label over its content: an item whose layout
	 * (or default layout) has LAYOUT_EXPAND takes the whole width, another its minimum width,
	 * placed by its horizontal alignment. The first item that takes the focus gets it.
	 */
	private void layout() {
		if (!invalid) {
			return;
		}
		invalid = false;
		int width = getApplicationWidth();
		// The label line is the font height plus 2; the label is drawn 1 pixel down.
		int labelHeight = Font.getDefaultFont().getHeight() + 2;
		int y = 0;
		for (int i = 0; i < count; i++) {
			Item item = items[i];
			int layout;
			if ((layout = item.getLayout()) == Item.LAYOUT_DEFAULT) {
				layout = item.getDefaultLayout();
			}
			tops[i] = y;
			if (item.getLabel() != null) {
				y += labelHeight;
			}
			// A minimum width larger than the form is cut to the form's width.
			int w = (layout & Item.LAYOUT_EXPAND) != 0 ? width : Math.min(item.getMinimumContentWidth(), width);
			int align = layout & 3;
			item.width = w;
			// Example: width 240 and an item of 100 centred start at 70.
			lefts[i] = align == Item.LAYOUT_RIGHT ? width - w : align == Item.LAYOUT_CENTER ? (width - w) >> 1 : 0;
			contentTops[i] = y;
			// Example: a label line of 16 and content of 30 put the next item 50 lower, GAP
			// included; the final y is the scroll range.
			y += (heights[i] = item.getMinimumContentHeight()) + GAP;
		}
		if (vert.getRange() != y) {
			vert.setRange(y);
		}
		if (focused < 0) {
			// Stops at the first item that takes the focus.
			for (int i = 0; i < count && !moveFocus(i, 0, true); i++) {
			}
		}
		// Run on every layout, so the commands of the focused item are read again.
		syncCommands();
	}

	/**
	 * Moves the focus up or down: inside the focused item while it keeps it, else to the next
	 * item that takes it; with none, scrolls the surface on.
	 */
	private void traverse(int dir) {
		synchronized (lock) {
			layout();
			int i;
			int[] r = rect;
			if ((i = focused) >= 0) {
				Item item = items[i];
				// The item gets its whole content as the rectangle and may narrow it to the part
				// to show.
				r[0] = r[1] = 0;
				r[2] = item.width;
				r[3] = heights[i];
				if (((FocusItem) item).onFocusMove(dir, item.width, heights[i], r)) {
					scrollTo(contentTops[i] + r[1], contentTops[i] + r[1] + r[3]);
					return;
				}
			}
			int step = dir == Canvas.UP ? -1 : 1;
			// With no focus i is -1, so down starts at item 0 and up tries none and scrolls.
			for (int j = i + step; j >= 0 && j < count; j += step) {
				if (moveFocus(j, dir, true)) {
					return;
				}
			}
			// When no item takes the focus, the surface scrolls by one line.
			vert.scroll(step * Font.getDefaultFont().getHeight());
		}
	}

	/**
	 * Gives the focus to item index, coming in direction dir; returns false if the item does
	 * not take it. show scrolls the label and the part the item names into view.
	 */
	private boolean moveFocus(int index, int dir, boolean show) {
		Item item;
		if (!((item = items[index]) instanceof FocusItem)) {
			return false;
		}
		FocusItem next = (FocusItem) item;
		int[] r = rect;
		r[0] = r[1] = 0;
		r[2] = item.width;
		r[3] = heights[index];
		if (!next.onFocusMove(dir, item.width, heights[index], r)) {
			// A refused item is told it lost the focus, so its own flag is cleared.
			next.onFocusLost();
			return false;
		}
		int previous = focused;
		focused = index;
		// The old item loses the focus only after the new one took it.
		if (previous >= 0 && previous != index) {
			((FocusItem) items[previous]).onFocusLost();
		}
		syncCommands();
		if (show) {
			int top = contentTops[index] + r[1];
			// The first call tries to show the label with the named part; the second makes the
			// named part win when both do not fit.
			scrollTo(tops[index], top + r[3]);
			scrollTo(top, top + r[3]);
		}
		return true;
	}

	private void scrollTo(int top, int bottom) {
		CustomScrollBar vert = this.vert;
		int position = vert.getPosition();
		int page = vert.getPage();
		// The bottom is applied first and the top last, so the top wins when the part is taller
		// than the page: position 0, page 100, top 150, bottom 300 give 200, then 150.
		if (bottom > position + page) {
			position = bottom - page;
		}
		if (top < position) {
			position = top;
		}
		vert.setPosition(position);
	}

	private int itemAt(int y) {
		// The GAP under each item belongs to none, so a press there gives -1.
		for (int i = count; i-- > 0; ) {
			if (y >= tops[i] && y < contentTops[i] + heights[i]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Puts the commands of the focused item on the command panel in place of those of the item
	 * focused before.
	 */
	private void syncCommands() {
		Command[] now = focused >= 0 ? items[focused].getCommands() : new Command[0];
		Command[] before = itemCommands;
		// Only commands the new item lacks are removed; addCommand ignores duplicates, so adding
		// the kept ones again is harmless.
		for (int i = before.length; i-- > 0; ) {
			int j;
			for (j = now.length; j-- > 0 && now[j] != before[i]; ) {
			}
			if (j < 0) {
				super.removeCommand(before[i]);
			}
		}
		for (int i = 0; i < now.length; i++) {
			super.addCommand(now[i]);
		}
		itemCommands = now;
	}
}
