package javax.microedition.lcdui;

import malik.emulator.application.KeyboardEvent;
import malik.emulator.application.PointerEvent;
import malik.emulator.microedition.DeviceManager;
import malik.emulator.microedition.DeviceSettings;

/**
 * A displayable that the application paints itself and that receives the keys and the pointer.
 * Keys arrive as MIDP key codes: the digits, '*' and '#' as their characters, and -1 to -7 for
 * up, down, left, right, fire and the left and right soft keys (those of
 * com.nokia.mid.ui.FullCanvas); other keys as the character they type.
 */
public abstract class Canvas extends Displayable {

	public static final int UP = 1;
	public static final int DOWN = 6;
	public static final int LEFT = 2;
	public static final int RIGHT = 5;
	public static final int FIRE = 8;
	public static final int GAME_A = 9;
	public static final int GAME_B = 10;
	public static final int GAME_C = 11;
	public static final int GAME_D = 12;

	public static final int KEY_NUM0 = 48;
	public static final int KEY_NUM1 = 49;
	public static final int KEY_NUM2 = 50;
	public static final int KEY_NUM3 = 51;
	public static final int KEY_NUM4 = 52;
	public static final int KEY_NUM5 = 53;
	public static final int KEY_NUM6 = 54;
	public static final int KEY_NUM7 = 55;
	public static final int KEY_NUM8 = 56;
	public static final int KEY_NUM9 = 57;
	public static final int KEY_STAR = 42;
	public static final int KEY_POUND = 35;

	/** Device key roles of up, down, left, right, fire, the soft keys, send and end (key codes -1 to -11; -1 is no role). */
	private static final int[] ROLES = { 38, 36, 40, 41, 37, 42, 43, -1, -1, 45, 47 };

	/**
	 * Set only by a press on this canvas; drags and releases are passed on only while it is set.
	 */
	private boolean pointerPressed;

	protected Canvas() {
		this(null, null, false);
	}

	protected Canvas(String title, Ticker ticker, boolean fullScreen) {
		super(title, ticker, fullScreen);
	}

	protected abstract void paint(Graphics g);

	public final void repaint() {
		// 0x02 is the bit that paintBackground leaves out, so only the canvas content is marked
		// for painting.
		requestPaint((byte) 0x02);
	}

	public final void repaint(int x, int y, int width, int height) {
		requestPaintClient(x, y, width, height);
	}

	/**
	 * Paints at once what repaint asked for.
	 */
	public final void serviceRepaints() {
		Display display;
		// With no display, the call does nothing.
		if ((display = parent) != null) {
			display.serviceRepaints();
		}
	}

	public void setFullScreenMode(boolean mode) {
		super.setFullScreenMode(mode);
	}

	public int getGameAction(int keyCode) {
		switch (keyCode) {
		// Keys 2, 4, 6, 8 and 5 also act as the arrows and fire, so getGameAction(KEY_NUM2) is UP,
		// but getKeyCode(UP) gives -1.
		case -1: case KEY_NUM2:
			return UP;
		case -2: case KEY_NUM8:
			return DOWN;
		case -3: case KEY_NUM4:
			return LEFT;
		case -4: case KEY_NUM6:
			return RIGHT;
		case -5: case KEY_NUM5:
			return FIRE;
		case KEY_NUM7:
			return GAME_A;
		case KEY_NUM9:
			return GAME_B;
		case KEY_STAR:
			return GAME_C;
		case KEY_POUND:
			return GAME_D;
		// 0 is no key code. Any other unknown code gives 0, meaning no game action.
		case 0:
			throw new IllegalArgumentException("Canvas.getGameAction: аргумент keyCode имеет недопустимое значение.");
		default:
			return 0;
		}
	}

	public int getKeyCode(int gameAction) {
		switch (gameAction) {
		case UP:
			return -1;
		case DOWN:
			return -2;
		case LEFT:
			return -3;
		case RIGHT:
			return -4;
		case FIRE:
			return -5;
		case GAME_A:
			return KEY_NUM7;
		case GAME_B:
			return KEY_NUM9;
		case GAME_C:
			return KEY_STAR;
		case GAME_D:
			return KEY_POUND;
		default:
			throw new IllegalArgumentException("Canvas.getKeyCode: аргумент gameAction имеет недопустимое значение.");
		}
	}

	public String getKeyName(int keyCode) {
		switch (keyCode) {
		case -1:
			return "Up";
		case -2:
			return "Down";
		case -3:
			return "Left";
		case -4:
			return "Right";
		case -5:
			return "Select";
		case -6:
			return "Soft 1";
		case -7:
			return "Soft 2";
		case 0:
			throw new IllegalArgumentException("Canvas.getKeyName: аргумент keyCode имеет недопустимое значение.");
		default:
			// A positive code names its own character, so 65 gives "A". Other negative codes give
			// a name like "Key -9".
			return keyCode > 0 ? String.valueOf((char) keyCode) : "Key " + keyCode;
		}
	}

	public boolean hasPointerEvents() {
		return true;
	}

	public boolean hasPointerMotionEvents() {
		return true;
	}

	public boolean hasRepeatEvents() {
		return true;
	}

	public boolean isDoubleBuffered() {
		return false;
	}

	protected void keyPressed(int keyCode) {
	}

	protected void keyRepeated(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void showNotify() {
	}

	protected void hideNotify() {
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	/**
	 * In full-screen mode a canvas has no panel; the soft keys still fire its commands.
	 */
	boolean showsPanelInFullScreen() {
		return false;
	}

	/**
	 * The canvas paints its whole area itself, so the client area is not cleared.
	 */
	void paintBackground(ScreenGraphics g, int width, int height, byte visibleElements, byte paintedElements) {
		super.paintBackground(g, width, height, visibleElements, (byte) (paintedElements & ~0x02));
	}

	/**
	 * Calls paint with graphics whose origin is the top left of the canvas, clipped to the part
	 * to paint; setClip cannot reach past the canvas.
	 */
	void paintClient(ScreenGraphics g, int width, int height, int clipX, int clipY, int clipWidth, int clipHeight, Image buffer) {
		int tx = g.getTranslateX();
		int ty = g.getTranslateY();
		// Take the origin before reset clears it. With origin (0, 20) and clip (5, 5, 10, 10), the
		// clip becomes (5, 25, 10, 10); after translate, paint sees it as (5, 5).
		g.reset();
		g.restricts(tx, ty, width, height);
		g.setStartPoint(tx, ty);
		g.setClip(tx, ty, width, height);
		g.clipRect(tx + clipX, ty + clipY, clipWidth, clipHeight);
		g.translate(tx, ty);
		paint(g);
	}

	boolean onKeyboardEvent(KeyboardEvent event) {
		// A key that the displayable takes itself never reaches keyPressed.
		if (super.onKeyboardEvent(event)) {
			return true;
		}
		int keyCode;
		// Host keys with no MIDP code are left to others.
		if ((keyCode = keyCode(event)) == 0) {
			return false;
		}
		switch (event.getAction()) {
		case 6:
			keyPressed(keyCode);
			return true;
		case 5:
			keyRepeated(keyCode);
			return true;
		case 7:
			keyReleased(keyCode);
			return true;
		default:
			return false;
		}
	}

	/**
	 * The primary button reaches the canvas, in its coordinates.
	 */
	boolean onPointerEvent(PointerEvent event) {
		if (super.onPointerEvent(event)) {
			return true;
		}
		// Only button 0 reaches the canvas. Action 9 passes with any button, and the check below
		// then decides whether it is a drag.
		if (event.getButton() != 0 && event.getAction() != 9) {
			return false;
		}
		// Into canvas coordinates: the left margin, and the ticker, title and top margin above the
		// canvas, are taken off.
		event.translate(getMarginLeft(), getTickerHeight() + getTitleHeight() + getMarginTop());
		int x = event.getX();
		int y = event.getY();
		switch (event.getAction()) {
		case 10:
		case 14:
			pointerPressed = true;
			pointerPressed(x, y);
			return true;
		case 9:
			// A drag counts only while a press began here and button 0 is still down.
			if (pointerPressed && event.isButtonPressed(0)) {
				pointerDragged(x, y);
				return true;
			}
			return false;
		case 11:
		case 15:
			// A release with no press here is dropped, so pointerReleased always follows a
			// pointerPressed.
			if (pointerPressed) {
				pointerPressed = false;
				pointerReleased(x, y);
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	void onSizeChanged(int width, int height) {
		super.onSizeChanged(width, height);
		// The content may depend on the size, so all of it is painted again.
		repaint();
	}

	void onShow() {
		showNotify();
		// showNotify runs first, so paint sees what it sets.
		repaint();
	}

	void onHide() {
		hideNotify();
	}

	/**
	 * The MIDP key code of the host key: 0 if it has none.
	 */
	private static int keyCode(KeyboardEvent event) {
		DeviceManager manager;
		// With no device manager there is no key map, so no key has a code.
		if ((manager = DeviceManager.getInstance()) == null) {
			return 0;
		}
		DeviceSettings settings = manager.getSettings();
		int key = event.getKey();
		int[] roles = ROLES;
		// Roles are checked before characters. Index i gives code -1 - i: index 0 gives -1 and
		// index 6 gives -7, matching getKeyName.
		for (int i = 0; i < roles.length; i++) {
			if (key == settings.getKeyUsedAs(roles[i])) {
				return -1 - i;
			}
		}
		char c = event.getCharacter();
		if ((c >= '0' && c <= '9') || c == '*' || c == '#') {
			return c;
		}
		// Key slots 0 to 9 give '0' to '9', slot 10 gives '*' and slot 11 gives '#'.
		for (int i = 0; i < 12; i++) {
			if (key == settings.getKeyUsedAs(i)) {
				return i < 10 ? '0' + i : i == 10 ? KEY_STAR : KEY_POUND;
			}
		}
		// Control characters below space get no code.
		return c >= ' ' ? c : 0;
	}
}
