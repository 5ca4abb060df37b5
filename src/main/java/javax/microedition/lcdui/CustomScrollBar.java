package javax.microedition.lcdui;

/**
 * A scroll bar whose position stays within [0, range - page]. Subclasses give the page and learn
 * of changes through notifyFieldsChanged.
 */
public abstract class CustomScrollBar extends VisibleElement implements ScrollBar {

	/** Bits of notifyFieldsChanged: the range, the position and the visibility changed. */
	public static final int RANGE = 1;
	public static final int POSITION = 2;
	public static final int VISIBILITY = 4;

	int range;
	int position;
	private final Object monitor;

	public CustomScrollBar(boolean visibility, int range, Object monitor) {
		super(visibility);
		// A negative range is stored as 0.
		this.range = range < 0 ? 0 : range;
		// Without a monitor, the bar locks on its own object.
		this.monitor = monitor == null ? new Object() : monitor;
	}

	public void scroll(int delta) {
		synchronized (monitor) {
			setPosition(position + delta);
		}
	}

	public void setRange(int range) {
		synchronized (monitor) {
			this.range = range < 0 ? 0 : range;
			position = clamp(position);
		}
		// Both bits are reported, even when the position did not move. Subclasses are told outside
		// the monitor.
		notifyFieldsChanged(RANGE | POSITION);
	}

	public int getRange() {
		return range;
	}

	public void setPosition(int position) {
		boolean changed;
		synchronized (monitor) {
			position = clamp(position);
			// Subclasses are told only when the clamped position really changed.
			changed = position != this.position;
			this.position = position;
		}
		if (changed) {
			notifyFieldsChanged(POSITION);
		}
	}

	public int getPosition() {
		return position;
	}

	public abstract int getPage();

	public void show() {
		super.show();
		notifyFieldsChanged(VISIBILITY);
	}

	public void hide() {
		super.hide();
		notifyFieldsChanged(VISIBILITY);
	}

	/**
	 * Clamps the position against the page as it is now (the page changes with the screen size)
	 * and returns it.
	 */
	int invalidatePosition() {
		synchronized (monitor) {
			return position = clamp(position);
		}
	}

	protected void notifyFieldsChanged(int fields) {
	}

	/**
	 * With range 100 and page 30, the position is kept within 0 to 70. A page larger than the
	 * range pins it at 0.
	 */
	private int clamp(int position) {
		int max;
		if ((max = range - getPage()) < 0) {
			max = 0;
		}
		return position < 0 ? 0 : position > max ? max : position;
	}
}
