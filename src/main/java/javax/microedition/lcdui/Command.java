package javax.microedition.lcdui;

/**
 * A command: a label, a type and a priority (a lower value is more important). Commands are
 * compared by identity.
 */
public class Command {

	public static final int SCREEN = 1;
	public static final int BACK   = 2;
	public static final int CANCEL = 3;
	public static final int OK     = 4;
	public static final int HELP   = 5;
	public static final int STOP   = 6;
	public static final int EXIT   = 7;
	public static final int ITEM   = 8;

	private final String shortLabel;
	private final String longLabel;
	private final int type;
	private final int priority;

	public Command(String label, int type, int priority) {
		this(label, null, type, priority);
	}

	public Command(String shortLabel, String longLabel, int type, int priority) {
		// longLabel may be null, and getLongLabel then returns null.
		if (shortLabel == null) {
			throw new NullPointerException("Command: аргумент shortLabel равен нулевой ссылке.");
		}
		// type must lie in SCREEN (1) to ITEM (8). priority is not checked, so any int is kept,
		// negatives included.
		if (type < SCREEN || type > ITEM) {
			throw new IllegalArgumentException("Command: аргумент type имеет недопустимое значение.");
		}
		this.shortLabel = shortLabel;
		this.longLabel = longLabel;
		this.type = type;
		this.priority = priority;
	}

	public String getLabel() {
		return shortLabel;
	}

	public String getLongLabel() {
		return longLabel;
	}

	public int getCommandType() {
		return type;
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * BACK, CANCEL, STOP and EXIT lead away from the screen; they go to the right soft key.
	 */
	boolean isNegative() {
		return type == BACK || type == CANCEL || type == STOP || type == EXIT;
	}
}
