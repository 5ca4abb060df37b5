package javax.microedition.lcdui;

import java.util.Vector;

import malik.emulator.application.KeyboardEvent;
import malik.emulator.application.PointerEvent;
import malik.emulator.media.graphics.RasterCanvas;
import malik.emulator.microedition.DeviceManager;
import malik.emulator.microedition.DeviceSettings;
import malik.emulator.microedition.lcdui.TextMenu;

/**
 * Something that a display shows: a ticker and a title at the top, the client area, and the
 * command panel at the bottom, whose soft keys (and a tap on either half of it) fire the commands.
 * With more than two commands the left soft key opens a menu of them.
 * <p>
 * The elements, as bits: 0x01 the command panel, 0x02 the client area, 0x04 the title, 0x08 the
 * ticker.
 */
public abstract class Displayable {

	/**
	 * Does the work the display asks of its displayable on each pass: tells of a new size and
	 * paints what was asked to be painted.
	 */
	class Helper {

		/**
		 * Starts at -1 so the first pass with a display always calls onSizeChanged, since the
		 * sizes are never negative.
		 */
		private int lastWidth = -1;
		private int lastHeight = -1;

		protected Helper() {
		}

		protected void execute() {
			serviceSizeChanged();
			servicePaint();
		}

		/**
		 * Calls onSizeChanged if the size of the client area changed since the last pass.
		 */
		void serviceSizeChanged() {
			// Without a display nothing is reported and the last size is kept, so the size is
			// reported once one is attached.
			if (parent == null) {
				return;
			}
			int w = getWidth();
			int h = getHeight();
			if (w != lastWidth || h != lastHeight) {
				lastWidth = w;
				lastHeight = h;
				// A failing sizeChanged is printed and the pass goes on to painting.
				try {
					onSizeChanged(w, h);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Paints the elements asked for through onPaint on the display's graphics and shows the
		 * result, unless justPaint asked only to paint.
		 */
		void servicePaint() {
			Display display;
			if ((display = parent) == null) {
				return;
			}
			byte elements;
			int x, y, w, h;
			boolean present;
			// The request fields are read and cleared together under paintMonitor, so a request
			// made while painting stays pending for the next pass.
			synchronized (paintMonitor) {
				if ((elements = pending) == 0) {
					return;
				}
				// A whole-area request wins over any rectangle; otherwise the rectangle is the
				// bounding box of the client requests, kept as right and bottom edges.
				if (fullClip) {
					x = 0;
					y = 0;
					w = getWidth();
					h = getHeight();
				} else {
					x = clipLeft;
					y = clipTop;
					w = clipRight - x;
					h = clipBottom - y;
				}
				pending = 0;
				fullClip = false;
				// The silent flag holds for one pass only.
				present = !silent;
				silent = false;
			}
			// Painting runs outside paintMonitor, so requests from other threads do not wait for
			// it.
			ScreenGraphics g = display.graphics;
			g.reset();
			try {
				onPaint(g, elements, x, y, w, h, null);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			if (present) {
				display.present();
			}
		}

		/**
		 * Makes the next pass paint everything and not show it: a screen over this one paints it as
		 * its background first.
		 */
		void justPaint() {
			synchronized (paintMonitor) {
				// 0x0f is all four elements.
				pending = 0x0f;
				fullClip = true;
				silent = true;
			}
		}

		int availableWidth() {
			return getWidth();
		}

		int availableHeight() {
			return getHeight();
		}
	}

	/** The left soft key opens the menu of commands. */
	private static final Command MENU = new Command("Меню", Command.SCREEN, 0);

	/**
	 * Returns an array length of at least n.
	 */
	static int getOptimalLength(int n) {
		return malik.emulator.util.StringBuilder.optimalCapacity(n);
	}

	final Helper helper;
	Display parent;

	private String title;
	private Ticker ticker;
	private boolean fullScreen;
	private CommandListener listener;
	private final Vector commands = new Vector(4);
	private int pressedSoftKey;

	private final Object paintMonitor = new Object();
	private byte pending;
	private boolean fullClip;
	private boolean silent;
	private int clipLeft;
	private int clipTop;
	private int clipRight;
	private int clipBottom;

	Displayable(String title, Ticker ticker, boolean fullScreen) {
		this.title = title;
		this.ticker = ticker;
		this.fullScreen = fullScreen;
		// createHelper runs from this constructor, before a subclass's field initializers, so an
		// override must not use the subclass's fields here.
		this.helper = createHelper();
	}

	Helper createHelper() {
		return new Helper();
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// MIDP

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		// A title appearing or going changes the bar heights and so the place of everything.
		requestPaintAll();
	}

	public Ticker getTicker() {
		return ticker;
	}

	public void setTicker(Ticker ticker) {
		this.ticker = ticker;
		requestPaintAll();
	}

	public boolean isShown() {
		Display display;
		return (display = parent) != null && display.isShown(this);
	}

	public void addCommand(Command command) {
		if (command == null) {
			throw new NullPointerException("Displayable.addCommand: аргумент command равен нулевой ссылке.");
		}
		synchronized (commands) {
			// A duplicate is ignored and asks for no repaint.
			if (commands.contains(command)) {
				return;
			}
			commands.addElement(command);
		}
		requestPaintAll();
	}

	public void removeCommand(Command command) {
		commands.removeElement(command);
		requestPaintAll();
	}

	public void setCommandListener(CommandListener listener) {
		this.listener = listener;
	}

	public int getWidth() {
		return getApplicationWidth();
	}

	public int getHeight() {
		return getApplicationHeight();
	}

	protected void sizeChanged(int width, int height) {
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// Sizes

	int getTotalWidth() {
		Display display;
		return (display = parent) != null ? display.getWidth() : RasterCanvas.screen.getWidth();
	}

	int getTotalHeight() {
		Display display;
		return (display = parent) != null ? display.getHeight() : RasterCanvas.screen.getHeight();
	}

	int getTickerHeight() {
		// With a default font 14 pixels high the ticker and the title are 18 high and the panel
		// 20.
		return (getElements() & 0x08) != 0 ? barHeight() : 0;
	}

	int getTitleHeight() {
		return (getElements() & 0x04) != 0 ? barHeight() : 0;
	}

	int getPanelHeight() {
		return (getElements() & 0x01) != 0 ? barHeight() + 2 : 0;
	}

	int getMarginLeft() {
		return 0;
	}

	int getMarginTop() {
		return 0;
	}

	int getMarginRight() {
		return 0;
	}

	int getMarginBottom() {
		return 0;
	}

	int getApplicationWidth() {
		int w;
		// Clamped at 0 so margins wider than the display never give a negative size.
		return (w = getTotalWidth() - getMarginLeft() - getMarginRight()) > 0 ? w : 0;
	}

	int getApplicationHeight() {
		// Example: 320 high, with ticker and title of 18 and a panel of 20, leaves 264.
		int h = getTotalHeight() - getTickerHeight() - getTitleHeight() - getPanelHeight() -
			getMarginTop() - getMarginBottom();
		return h > 0 ? h : 0;
	}

	/**
	 * The visible elements. A full-screen displayable has no title and no ticker; its panel is
	 * there only while it has commands and showsPanelInFullScreen allows it.
	 */
	byte getElements() {
		int elements = 0x02;
		if (!fullScreen) {
			elements |= 0x01;
			if (title != null) {
				elements |= 0x04;
			}
			if (ticker != null) {
				elements |= 0x08;
			}
		} else if (!commands.isEmpty() && showsPanelInFullScreen()) {
			elements |= 0x01;
		}
		return (byte) elements;
	}

	boolean showsPanelInFullScreen() {
		return true;
	}

	void setFullScreenMode(boolean mode) {
		if (fullScreen != mode) {
			fullScreen = mode;
			requestPaintAll();
		}
	}

	boolean isFullScreenMode() {
		return fullScreen;
	}

	Display getParentDisplay() {
		return parent;
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// Paint requests

	void requestPaint(byte elements) {
		synchronized (paintMonitor) {
			// Requests accumulate until a pass takes them.
			pending |= elements;
			// A whole-client request overrides any rectangle asked for before.
			if ((elements & 0x02) != 0) {
				fullClip = true;
			}
		}
		Display display;
		if ((display = parent) != null) {
			display.requestService();
		}
	}

	void requestPaintAll() {
		requestPaint((byte) 0x0f);
	}

	/**
	 * Asks for the part x, y, width, height of the client area to be painted.
	 */
	void requestPaintClient(int x, int y, int width, int height) {
		// Empty rectangles leave nothing pending.
		if (width <= 0 || height <= 0) {
			return;
		}
		synchronized (paintMonitor) {
			// The first client request starts the rectangle and later ones grow it: (0,0,10,10)
			// then (20,5,10,10) give left 0, top 0, right 30, bottom 15.
			if ((pending & 0x02) == 0) {
				clipLeft = x;
				clipTop = y;
				clipRight = x + width;
				clipBottom = y + height;
			} else if (!fullClip) {
				clipLeft = Math.min(clipLeft, x);
				clipTop = Math.min(clipTop, y);
				clipRight = Math.max(clipRight, x + width);
				clipBottom = Math.max(clipBottom, y + height);
			}
			pending |= 0x02;
		}
		Display display;
		if ((display = parent) != null) {
			display.requestService();
		}
	}

	boolean isPaintPending() {
		return pending != 0;
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// Painting

	/**
	 * Paints the requested elements that are visible: the background first, then the texts of the
	 * ticker and the title, the command panel, and the client area through paintClient, on
	 * graphics translated to the top of the client area.
	 */
	void onPaint(ScreenGraphics g, byte elements, int clipX, int clipY, int clipWidth, int clipHeight, Image buffer) {
		final byte visible = getElements();
		// Only requested elements that are visible get painted.
		final byte painted = (byte) (elements & visible);
		final int w = getTotalWidth();
		final int h = getTotalHeight();
		int y = 0;

		g.reset();
		paintBackground(g, w, h, visible, painted);

		// The y position advances even for an element not painted, so the later ones keep their
		// place.
		if ((visible & 0x08) != 0) {
			int eh = getTickerHeight();
			Ticker ticker;
			if ((painted & 0x08) != 0 && (ticker = this.ticker) != null) {
				paintLabel(g, ticker.getString(), 2, y, w - 4, eh, Graphics.LEFT);
			}
			y += eh;
		}
		if ((visible & 0x04) != 0) {
			int eh = getTitleHeight();
			String title;
			if ((painted & 0x04) != 0 && (title = this.title) != null) {
				paintLabel(g, title, 2, y, w - 4, eh, Graphics.LEFT);
			}
			y += eh;
		}
		// The client height is what is left after the top bars and the panel.
		int ah = h - y;
		if ((visible & 0x01) != 0) {
			int ph = getPanelHeight();
			ah -= ph;
			if ((painted & 0x01) != 0) {
				paintPanel(g, w, h - ph, ph);
			}
		}
		if ((painted & 0x02) != 0) {
			// Reset because the labels left their own clip on the graphics.
			g.reset();
			g.restricts(0, y, w, ah);
			g.setClip(0, y, w, ah);
			g.translate(0, y);
			paintClient(g, w, ah, clipX, clipY, clipWidth, clipHeight, buffer);
		}
	}

	/**
	 * Paints the backgrounds of the visible elements that are painted.
	 */
	void paintBackground(ScreenGraphics g, int width, int height, byte visibleElements, byte paintedElements) {
		int y = 0;
		if ((visibleElements & 0x08) != 0) {
			int eh = getTickerHeight();
			if ((paintedElements & 0x08) != 0) {
				g.drawElement(13, 0, 0, 0, y, width, eh);
			}
			y += eh;
		}
		if ((visibleElements & 0x04) != 0) {
			int eh = getTitleHeight();
			if ((paintedElements & 0x04) != 0) {
				g.drawElement(6, 1, 0, 0, y, width, eh);
			}
			y += eh;
		}
		if ((paintedElements & 0x02) != 0) {
			g.setColor(RasterCanvas.getSystemColor(4));
			// The client background stops above the panel.
			g.fillRect(0, y, width, height - y - getPanelHeight());
		}
	}

	/**
	 * Paints the client area on graphics whose origin is the top left of the area under the title
	 * and the ticker; width and height are the size of that area.
	 */
	void paintClient(ScreenGraphics g, int width, int height, int clipX, int clipY, int clipWidth, int clipHeight, Image buffer) {
	}

	private void paintPanel(ScreenGraphics g, int width, int top, int height) {
		g.reset();
		g.drawElement(6, 5, 0, 0, top, width, height);
		Command left = softKeyCommand(1);
		Command right = softKeyCommand(2);
		int half = width >> 1;
		if (left != null) {
			paintLabel(g, left.getLabel(), 3, top + 1, half - 4, height - 1, Graphics.LEFT);
		}
		if (right != null) {
			paintLabel(g, right.getLabel(), half + 1, top + 1, half - 4, height - 1, Graphics.RIGHT);
		}
	}

	private static void paintLabel(ScreenGraphics g, String text, int x, int y, int width, int height, int align) {
		Font font = Font.getDefaultFont();
		g.reset();
		g.setClip(x, y, width, height);
		g.setFont(font);
		g.setColor(RasterCanvas.getSystemColor(7));
		// Right-aligned text is anchored at the right edge; the text is centred vertically, e.g. a
		// height of 17 and a font of 14 put it 1 pixel down.
		g.drawString(text, align == Graphics.RIGHT ? x + width : x, y + ((height - font.getHeight()) >> 1),
			Graphics.TOP | align);
	}

	private static int barHeight() {
		return Font.getDefaultFont().getHeight() + 4;
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// Events

	/**
	 * The soft keys fire the commands on them. Returns true if the event was used.
	 */
	boolean onKeyboardEvent(KeyboardEvent event) {
		DeviceManager manager;
		if ((manager = DeviceManager.getInstance()) == null) {
			return false;
		}
		DeviceSettings settings = manager.getSettings();
		int key = event.getKey();
		// 1 is the left soft key, 2 the right one; any other key gives 0.
		int softKey = key == settings.getKeyUsedAs(42) ? 1 : key == settings.getKeyUsedAs(43) ? 2 : 0;
		// A soft key with no command on it is not consumed.
		if (softKey == 0 || softKeyCommand(softKey) == null) {
			return false;
		}
		// Only action 6 fires; the key's other actions are still consumed.
		if (event.getAction() == 6) {
			fireSoftKey(softKey);
		}
		return true;
	}

	/**
	 * A tap on the left or right half of the command panel fires the command there when the
	 * button comes up on the same half. Returns true if the event was used.
	 */
	boolean onPointerEvent(PointerEvent event) {
		int softKey = 0;
		int h = getTotalHeight();
		int ph, y;
		// Only button 0 inside the panel strip at the bottom picks a half.
		if ((ph = getPanelHeight()) > 0 && (y = event.getY()) >= h - ph && y < h && event.getButton() == 0) {
			softKey = event.getX() < (getTotalWidth() >> 1) ? 1 : 2;
		}
		// Action 10 records the half; action 11 fires only if it is the same half; the other
		// actions are consumed while a press began on the panel.
		switch (event.getAction()) {
		case 10:
			pressedSoftKey = softKey;
			return softKey != 0;
		case 11: {
			int pressed = pressedSoftKey;
			pressedSoftKey = 0;
			// Leaving the panel or moving to the other half before the release cancels the tap.
			if (pressed != 0 && pressed == softKey && softKeyCommand(softKey) != null) {
				fireSoftKey(softKey);
			}
			return pressed != 0;
		}
		default:
			return pressedSoftKey != 0;
		}
	}

	void onSizeChanged(int width, int height) {
		sizeChanged(width, height);
	}

	/**
	 * Passes the command to the command listener.
	 */
	void onCommandAction(Command command) {
		CommandListener listener;
		if ((listener = this.listener) != null) {
			listener.commandAction(command, this);
		}
	}

	/** Called when this becomes the shown displayable of a shown display. */
	void onShow() {
	}

	/** Called when this stops being shown. */
	void onHide() {
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// Commands on the soft keys

	/**
	 * The commands by priority, the most important first.
	 */
	private Command[] getCommands() {
		// An insertion sort is stable, so commands of equal priority keep the order in which they
		// were added.
		Command[] list = (Command[]) commands.toArray(new Command[0]);
		for (int i = 1; i < list.length; i++) {
			Command c = list[i];
			int j = i;
			for (; j > 0 && list[j - 1].getPriority() > c.getPriority(); j--) {
				list[j] = list[j - 1];
			}
			list[j] = c;
		}
		return list;
	}

	/**
	 * The command on the soft key (1 left, 2 right): a single command is on the left one; of two,
	 * the right key gets the one of BACK, CANCEL, STOP or EXIT if only one is such; with more, the
	 * right key gets the most important of those and the left one opens the menu (MENU).
	 */
	private Command softKeyCommand(int softKey) {
		Command[] list = getCommands();
		// The first negative one in priority order is the most important of them.
		Command negative = null;
		for (int i = 0; i < list.length; i++) {
			if (list[i].isNegative()) {
				negative = list[i];
				break;
			}
		}
		switch (list.length) {
		case 0:
			return null;
		case 1:
			return softKey == 1 ? list[0] : null;
		case 2:
			// Of two, exactly one negative: it goes right and the other left; otherwise they go
			// left and right in priority order.
			if (list[0].isNegative() != list[1].isNegative()) {
				return softKey == 2 ? negative : list[list[0] == negative ? 1 : 0];
			}
			return list[softKey - 1];
		default:
			// With more than two and none negative, the right key has no command.
			return softKey == 2 ? negative : MENU;
		}
	}

	private void fireSoftKey(int softKey) {
		Command command;
		if ((command = softKeyCommand(softKey)) == null) {
			return;
		}
		if (command != MENU) {
			onCommandAction(command);
			return;
		}
		Display display;
		if ((display = parent) == null) {
			return;
		}
		// The command on the right key is left out of the menu; with none there, every command is
		// listed.
		Command[] list = getCommands();
		Command right = softKeyCommand(2);
		// Sized for all commands; count tells how many are used.
		Command[] items = new Command[list.length];
		int count = 0;
		for (int i = 0; i < list.length; i++) {
			if (list[i] != right) {
				items[count++] = list[i];
			}
		}
		display.setCurrent(new CommandMenu(this, display, items, count));
	}

	/**
	 * The menu of commands that the left soft key opens when there are more than two.
	 */
	private static final class CommandMenu extends TextMenu implements CommandListener {

		private static final Command SELECT = new Command("Выбрать", Command.OK, 0);
		private static final Command BACK = new Command("Назад", Command.BACK, 0);

		private final Displayable owner;
		private final Display display;
		private final Command[] items;

		CommandMenu(Displayable owner, Display display, Command[] items, int count) {
			super(null, null);
			this.owner = owner;
			this.display = display;
			this.items = items;
			for (int i = 0; i < count; i++) {
				append(items[i].getLabel());
			}
			addCommand(SELECT);
			addCommand(BACK);
			setCommandListener(this);
		}

		public void commandAction(Command command, Displayable menu) {
			// The selection is read before the menu is replaced.
			int index = getSelectedIndex();
			Displayable owner = this.owner;
			if (owner instanceof SurfaceScreen) {
				display.setCurrent(owner);
			} else {
				display.hideSurfaceScreen();
			}
			// The command reaches the owner only after the owner is set back.
			if (command == SELECT && index >= 0) {
				owner.onCommandAction(items[index]);
			}
		}
	}
}
