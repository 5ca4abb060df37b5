package malik.emulator.application;

/**
 * A pointer (mouse) event.
 * <ul>
 * <li>action: 10 the first button down, 9 move or drag, 11 the last button up, 14 a further
 * button down while another is held, 15 a button up while others are still held;</li>
 * <li>button: 0 the primary button, 1 the middle one, 13 the button that drags a surface (the
 * secondary one), 15 and 14 the wheel up and down (each notch is a press and a release);</li>
 * <li>x, y: the position, relative to the origin that translate and translateTo set.</li>
 * </ul>
 */
public class PointerEvent
{
	private final int action;
	private final int button;
	/**
	 * Bit n stands for button n, so only buttons 0..31 can be reported as held.
	 */
	private final int buttons;
	private final int x;
	private final int y;
	private final int[] history;
	/**
	 * left and top are subtracted on every read; the stored x, y and history never change.
	 */
	private int left;
	private int top;

	/**
	 * @param buttons Bit mask of the buttons held after this event (bit n for button n).
	 * @param history The earlier y positions, the latest first; may be null.
	 */
	public PointerEvent(int action, int button, int buttons, int x, int y, int[] history)
	{
		this.action = action;
		this.button = button;
		this.buttons = buttons;
		this.x = x;
		this.y = y;
		this.history = history;
	}

	public final int getAction()
	{
		return action;
	}

	public final int getButton()
	{
		return button;
	}

	public final boolean isButtonPressed(int button)
	{
		// Buttons outside 0..31 read as not pressed; without the range check Java would reduce the
		// shift count mod 32 and test the wrong bit.
		return button >= 0 && button < 32 && (buttons >>> button & 1) != 0;
	}

	public final int getX()
	{
		return x - left;
	}

	public final int getY()
	{
		return y - top;
	}

	/**
	 * Returns the y of the n-th earlier sample (0 is this one) in the current coordinates; with
	 * no such sample, the earliest known one.
	 */
	public final int historicalY(int n)
	{
		int[] history;

		if (n <= 0 || (history = this.history) == null || history.length == 0) {
			return y - top;
		}

		// history[0] is the sample just before this one, so n maps to index n - 1; e.g. with 3
		// stored samples, historicalY(5) clamps to history[2] - top.
		return history[Math.min(n, history.length) - 1] - top;
	}

	/**
	 * Moves the origin by (dx, dy): afterwards x means x - dx.
	 */
	public final void translate(int dx, int dy)
	{
		// Shifts add up: translate(5, 0) twice makes getX() return x - 10.
		left += dx;
		top += dy;
	}

	/**
	 * Puts the origin at (left, top) of the screen.
	 */
	public final void translateTo(int left, int top)
	{
		// Replaces any offset built up by earlier translate calls instead of adding to it.
		this.left = left;
		this.top = top;
	}
}
