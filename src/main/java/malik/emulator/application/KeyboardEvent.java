package malik.emulator.application;

/**
 * A key of the host keyboard was pressed, held (repeated) or released.
 * <ul>
 * <li>action: 6 pressed, 5 repeated, 7 released;</li>
 * <li>key: the host key code (8 Backspace, 9 Tab, 13 Enter, 27 Escape, 32 Space, 37-40 the
 * arrows left, up, right and down, '0'-'9' and 'A'-'Z' the keys of the main block, 96-105 the
 * digits of the numeric keypad, 106 its '*', 111 its '/', 112-123 F1-F12);</li>
 * <li>character: the character the key types, or 0 if it types none.</li>
 * </ul>
 */
public class KeyboardEvent
{
	private final int action;
	private final int key;
	private final char character;

	/**
	 * Values are stored as given; nothing checks action or key against the codes listed above, and
	 * character 0 means the key types no character.
	 */
	public KeyboardEvent(int action, int key, char character)
	{
		this.action = action;
		this.key = key;
		this.character = character;
	}

	public final int getAction()
	{
		return action;
	}

	public final int getKey()
	{
		return key;
	}

	public final char getCharacter()
	{
		return character;
	}
}
