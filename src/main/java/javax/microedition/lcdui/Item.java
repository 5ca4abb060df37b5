package javax.microedition.lcdui;

import java.util.Vector;

/**
 * An element of a screen that holds items (a Form): a label, commands with a default one, a
 * layout, and the screen that owns the item. The subclass paints the content and gives its
 * minimum size; the owner lays the item out, sets width to the content width and paints it.
 */
public abstract class Item {

	public static final int LAYOUT_DEFAULT = 0;
	public static final int LAYOUT_LEFT = 1;
	public static final int LAYOUT_RIGHT = 2;
	public static final int LAYOUT_CENTER = 3;
	public static final int LAYOUT_TOP = 0x10;
	public static final int LAYOUT_BOTTOM = 0x20;
	public static final int LAYOUT_VCENTER = 0x30;
	public static final int LAYOUT_NEWLINE_BEFORE = 0x100;
	public static final int LAYOUT_NEWLINE_AFTER = 0x200;
	public static final int LAYOUT_SHRINK = 0x400;
	public static final int LAYOUT_EXPAND = 0x800;
	public static final int LAYOUT_VSHRINK = 0x1000;
	public static final int LAYOUT_VEXPAND = 0x2000;
	public static final int LAYOUT_2 = 0x4000;

	public static final int PLAIN = 0;
	public static final int HYPERLINK = 1;
	public static final int BUTTON = 2;

	/** The screen that holds the item, or null. */
	Screen owner;
	/** The width of the content as the owner laid it out. */
	int width;

	private String label;
	private int layout;
	private final Vector commands = new Vector(2);
	private Command defaultCommand;
	private ItemCommandListener listener;

	Item(String label) {
		this.label = label;
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// MIDP

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
		requestInvalidate();
	}

	public int getLayout() {
		return layout;
	}

	public void setLayout(int layout) {
		// Only the horizontal bits (3), the vertical bits (0x30) and the flags from
		// LAYOUT_NEWLINE_BEFORE to LAYOUT_2 are allowed, so a value such as 0x40 throws and the
		// old layout is kept.
		if ((layout & ~0x7f33) != 0) {
			throw new IllegalArgumentException("Item.setLayout: аргумент layout имеет недопустимое значение.");
		}
		this.layout = layout;
		requestInvalidate();
	}

	public void addCommand(Command command) {
		if (command == null) {
			throw new NullPointerException("Item.addCommand: аргумент command равен нулевой ссылке.");
		}
		// Checking and adding under one lock keeps a command from being added twice; a duplicate
		// returns at once and causes no new layout.
		synchronized (commands) {
			if (commands.contains(command)) {
				return;
			}
			commands.addElement(command);
		}
		requestInvalidate();
	}

	public void removeCommand(Command command) {
		// The default is cleared only when the removed command was present. A layout is requested
		// even when nothing was removed.
		if (commands.removeElement(command) && defaultCommand == command) {
			defaultCommand = null;
		}
		requestInvalidate();
	}

	/**
	 * The default command is also one of the item's commands; null takes the default away.
	 */
	public void setDefaultCommand(Command command) {
		// The default is set first; addCommand ignores it if it is already present. Passing null
		// keeps the old default among the commands.
		defaultCommand = command;
		if (command != null) {
			addCommand(command);
		}
	}

	public void setItemCommandListener(ItemCommandListener listener) {
		this.listener = listener;
	}

	/**
	 * Tells the item state listener of the owner that the item changed.
	 */
	public void notifyStateChanged() {
		Screen owner;
		// The owner is read once into a local so that the check and the call see the same screen.
		if ((owner = this.owner) == null) {
			throw new IllegalStateException("Item.notifyStateChanged: элемент не принадлежит экрану.");
		}
		owner.requestStateChanged(this);
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// For the owner

	/**
	 * Paints the content, whose size is contentWidth and contentHeight, at the origin of g.
	 */
	abstract void paint(Graphics g, int contentWidth, int contentHeight);

	abstract int getMinimumContentWidth();

	abstract int getMinimumContentHeight();

	/**
	 * The layout used where getLayout gives LAYOUT_DEFAULT.
	 */
	int getDefaultLayout() {
		return LAYOUT_DEFAULT;
	}

	/**
	 * A new row starts after the item if its layout asks for it.
	 */
	boolean hasRowBreakAfter(int layout, int alignment) {
		return (layout & LAYOUT_NEWLINE_AFTER) != 0;
	}

	/**
	 * A new row starts before the item if its layout asks for it, or if it has a horizontal
	 * alignment other than that of the row (alignment).
	 */
	boolean hasRowBreakBefore(int layout, int alignment) {
		int a;
		// layout & 3 is the horizontal alignment, and LAYOUT_DEFAULT (0) never forces a break.
		// Example: in a row aligned LEFT (1), an item laid out RIGHT (2) starts a new row.
		return (layout & LAYOUT_NEWLINE_BEFORE) != 0 || ((a = layout & 3) != 0 && a != alignment);
	}

	Command getDefaultCommand() {
		return defaultCommand;
	}

	/**
	 * The commands of the item, the default one among them.
	 */
	Command[] getCommands() {
		// The array is a copy, so later changes to the commands do not show in it.
		return (Command[]) commands.toArray(new Command[0]);
	}

	boolean hasCommand(Command command) {
		return commands.contains(command);
	}

	/**
	 * Asks the owner to lay its items out again.
	 */
	void requestInvalidate() {
		Screen owner;
		if ((owner = this.owner) != null) {
			owner.requestInvalidate();
		}
	}

	/**
	 * Asks the owner to paint the item again.
	 */
	void requestPaint() {
		Screen owner;
		if ((owner = this.owner) != null) {
			owner.requestPaint((byte) 0x02);
		}
	}

	/**
	 * A command of the item was fired: passes it to the item command listener.
	 */
	void onCommandAction(Command command) {
		ItemCommandListener listener;
		if ((listener = this.listener) != null) {
			listener.commandAction(command, this);
		}
	}
}
