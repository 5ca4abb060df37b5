/*
 * Keeps an editable text with a caret, a length limit and MIDP-style input constraints. The real
 * characters live in realstr, and the displayed ones live in the inherited content buffer, which
 * either mirrors realstr or is filled with PASSWORD_CHAR. Each insertion shifts realstr, writes
 * the new characters, checks the whole candidate text with isConstraintsMatch and undoes the shift
 * if the check fails, so text accepted through these paths meets the constraints. Each change
 * raises a modified flag that isModified reports once and then resets. AdditionalCapabilities
 * supplies the editor commands and the pick-list screens for special characters and input modes,
 * and newInput exposes the builder through the Input interface.
 */
package malik.emulator.microedition.lcdui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Input;

import malik.emulator.application.KeyboardEvent;
import malik.emulator.microedition.DeviceManager;
import malik.emulator.util.Array;

/**
* Строка ввода с ограничениями на вводимый текст, режимом пароля, выбором языка ввода и буфером обмена.
*/

public final class InputStringBuilder extends MultilinedStringBuilder implements CharacterDestination
{

    /**
    * Знак <code>'•' (\u2022)</code>, которым заменяются все символы в поле ввода, когда в ограничениях
    * установлен флаг пароля (0x10000).
    */
    public static final char PASSWORD_CHAR = '\u2022';

    /**
    * Команды, которые добавляются к экрану с полем ввода.
    */
    static final Command[] commands;
    /**
     * Compared by identity in commandAction. The last three are added only to the pick-list
     * screens and are not in commands, so isMyOwnedCommand does not count them.
     */
    static final Command commandLine, commandChar, commandMode, commandCopy, commandPaste, commandSelect, commandInsert, commandBack;

    /**
    * Наборы символов: название и символы набора.
    */
    static final String[][] charsets =
    {
        { "Базовая латиница", "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz" },
        { "Кириллица (русский язык)", "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯабвгдеёжзийклмнопрстуфхцчшщъыьэюя" },
        { "Кириллица (вся)", "ЀЂЃЄЅІЇЈЉЊЋЌЍЎЏАБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯѐђѓєѕіїјљњћќѝўџабвгдеёжзийклмнопрстуфхцчшщъыьэюя" },
        { "Прочие символы", " '\"#$%&()+-*/<=>,.:;!?@[\\]^_`{|}~§¡¿…¤¢£¥€№•·°¹²³¼½¾‰±×÷µ–—©®™‹›«»" }
    };

    /**
     * Fixed size of realstr and content. maximumLength is capped to it, and the whole-buffer
     * copies into content always move CAPACITY characters.
     */
    public static final int CAPACITY = 4096;

    /**
     * Command listener for the field's screen and for three lazily built pick-lists: character
     * sets, the characters of one set, and input modes. Text edits run while holding monitor,
     * while screen switches only remember the field's screen in source so that Back or a mode
     * choice can return to it.
     */
    public class AdditionalCapabilities implements CommandListener, CommandOwner
    {

        /**
         * When false, the line-break command is never offered by getMyOwnedCommands.
         */
        private final boolean lineSeparatorAllowed;
        /**
         * One cached CharacterList per row of charsets, created on first use by
         * getScreenWithChars.
         */
        private final CharacterList[] screensWithChars;
        /**
         * Both stay null until their list is first opened.
         */
        private StringList screenSelectCharset, screenSelectMode;
        /**
         * Index of the mode last chosen on the mode list, used to preselect it when the list
         * reopens. It changes only through choices made on that list.
         */
        private int modeIndex;
        /**
         * Screen to return to after the charset or mode list. It is set when either list is opened
         * and cleared when leaving it.
         */
        protected Displayable source;
        /**
         * Lock held while a command changes the text. A private object is created when the caller
         * passes none.
         */
        protected final Object monitor;

        public AdditionalCapabilities(final boolean lineSeparatorAllowed, final Object monitor)
        {
            this.lineSeparatorAllowed = lineSeparatorAllowed;
            // Sized to charsets, so every row index coming from the charset list fits.
            this.screensWithChars = new CharacterList[charsets.length];
            this.monitor = (monitor == null) ? new Object() : monitor;
        }

        @Override
        public void commandAction(final Command command, final Displayable screen)
        {

            // Editor commands are tested first. After that, the sender screen decides how Select,
            // Insert and Back are read, because commandSelect and commandBack are shared by all
            // the pick-lists.
            final InputStringBuilder parent = InputStringBuilder.this;
            if (command == commandLine)
            {
                synchronized (this.monitor)
                {
                    parent.insert('\n');
                }
                return;
            }
            if (command == commandChar)
            {
                DeviceManager.getInstance().getCurrentDisplay().setCurrent(this.getScreenSelectCharset());
                // Remembers the field's screen so that Back on the charset list returns there.
                this.source = screen;
                return;
            }
            if (command == commandMode)
            {
                DeviceManager.getInstance().getCurrentDisplay().setCurrent(this.getScreenSelectMode());
                this.source = screen;
                return;
            }
            if (command == commandCopy)
            {
                synchronized (this.monitor)
                {
                    String str;
                    // An empty text leaves the clipboard unchanged, so copying an empty field
                    // never erases what was copied before. getInputText returns the real text, not
                    // the bullets.
                    if ((str = parent.getInputText()).length() > 0) InputStringBuilder.clipboard = str;
                }
                return;
            }
            if (command == commandPaste)
            {
                synchronized (this.monitor)
                {
                    // The pasted text goes through the same limit and constraint checks as typed
                    // text. If it would exceed maximumLength or break the constraints, nothing is
                    // inserted.
                    parent.insert(InputStringBuilder.clipboard);
                }
                return;
            }
            StringList s;
            if (screen == (s = this.screenSelectCharset))
            {
                if (command == commandSelect)
                {
                    // Opens the character list of the chosen set. source is kept, so a later Back
                    // from the charset list still knows where to go.
                    DeviceManager.getInstance().getCurrentDisplay().setCurrent(this.getScreenWithChars(s.getSelectedIndex()));
                    return;
                }
                if (command == commandBack)
                {
                    DeviceManager.getInstance().getCurrentDisplay().setCurrent(this.source);
                    this.source = null;
                }
                return;
            }
            if (screen == (s = this.screenSelectMode))
            {
                if (command == commandSelect)
                {
                    this.modeIndex = s.getSelectedIndex();
                    // The mode list was filled in AvailableInputModes order, so the selected row
                    // maps directly to its mode.
                    parent.setInputMode(AvailableInputModes.instance.get(this.modeIndex));
                }
                // Both Select and Back leave the mode list and return to the field.
                DeviceManager.getInstance().getCurrentDisplay().setCurrent(this.source);
                this.source = null;
                return;
            }
            if (screen instanceof CharacterList)
            {
                if (command == commandInsert)
                {
                    synchronized (this.monitor)
                    {
                        // The character list stays open after an insertion, so several characters
                        // can be added in a row.
                        parent.insert(((CharacterList)screen).getSelectedChar());
                    }
                    return;
                }
                if (command == commandBack)
                {
                    // Back from a character list returns to the charset list, not to the field.
                    DeviceManager.getInstance().getCurrentDisplay().setCurrent(this.screenSelectCharset);
                }
                return;
            }

        }

        /**
         * Compares the search result with commands.length, so only the five editor commands held
         * in commands count as owned; Select, Insert and Back do not.
         */
        public boolean isMyOwnedCommand(final Command command)
        {

            return (Array.findf(commands, 0, command) < commands.length);

        }

        /**
         * Chooses commands from the two flag bits at positions 16 and 17 of constraints and from
         * the constraint type. Only the free-text types ANY, EMAILADDR and URL get the character
         * and mode commands, and the line-break command also needs lineSeparatorAllowed. Example:
         * NUMERIC without flags gives Copy and Paste, while ANY with both flags gives nothing.
         */
        public Command[] getMyOwnedCommands()
        {

            final int constraints = InputStringBuilder.this.constraints;
            final int type = constraints & Input.CONSTRAINT_MASK;
            // любой текст, e-mail или URL
            final boolean freeText = (type == Input.ANY || type == Input.EMAILADDR || type == Input.URL);
            Command[] result;
            switch ((constraints & 0x30000) >> 16) // flags
            {
                // With the password bit set, Copy is left out, so the hidden text cannot reach the
                // clipboard through this menu.
                case 1: // пароль
                    if (freeText)
                    {
                        if (this.lineSeparatorAllowed)
                        {
                            result = new Command[]{ commandLine, commandChar, commandMode, commandPaste };
                        }
                        else
                        {
                            result = new Command[]{ commandChar, commandMode, commandPaste };
                        }
                    }
                    else
                    {
                        result = new Command[]{ commandPaste };
                    }
                    break;
                // Read-only offers only Copy, since every other command would change the text.
                case 2: // только чтение
                    result = new Command[]{ commandCopy };
                    break;
                // Password and read-only together leave nothing: Copy is excluded by the password
                // bit and every other command by the read-only bit.
                case 3: // пароль и только чтение
                    result = new Command[0];
                    break;
                // No flags: every command that fits the type.
                default:
                    if (freeText)
                    {
                        if (this.lineSeparatorAllowed)
                        {
                            result = new Command[]{ commandLine, commandChar, commandMode, commandCopy, commandPaste };
                        }
                        else
                        {
                            result = new Command[]{ commandChar, commandMode, commandCopy, commandPaste };
                        }
                    }
                    else
                    {
                        result = new Command[]{ commandCopy, commandPaste };
                    }
                    break;
            }
            return result;

        }

        /**
         * Gives outside code the builder this object edits.
         */
        public final InputStringBuilder parentBuilder()
        {

            return InputStringBuilder.this;

        }

        /**
         * Builds the list for charsets[index] on first request, using the set's title and
         * characters, and caches it. index comes from the charset list, whose rows follow charsets
         * order.
         */
        private Displayable getScreenWithChars(final int index)
        {

            CharacterList result;
            if ((result = this.screensWithChars[index]) == null)
            {
                final String[] charset = charsets[index];
                this.screensWithChars[index] = result = new CharacterList(charset[0], null, charset[1]);
                result.setCommandListener(this);
                result.addCommand(commandInsert);
                result.addCommand(commandBack);
            }
            return result;

        }

        /**
         * Built once. Rows follow charsets order, which commandAction relies on when passing the
         * selected row to getScreenWithChars.
         */
        private Displayable getScreenSelectCharset()
        {

            StringList result;
            if ((result = this.screenSelectCharset) == null)
            {
                final String[][] charsets = InputStringBuilder.charsets;
                this.screenSelectCharset = result = new StringList("Выберите набор символов", null);
                result.setCommandListener(this);
                final int len = charsets.length;
                for (int i = 0; i < len; i++)
                {
                    result.append(charsets[i][0]);
                }
                result.addCommand(commandSelect);
                result.addCommand(commandBack);
            }
            return result;

        }

        /**
         * The list is built only once, but its selection is reset to modeIndex on every call, so
         * reopening shows the mode chosen last.
         */
        private Displayable getScreenSelectMode()
        {

            StringList result;
            if ((result = this.screenSelectMode) == null)
            {
                final AvailableInputModes modes = AvailableInputModes.instance;
                this.screenSelectMode = result = new StringList("Выберите язык ввода", null);
                result.setCommandListener(this);
                final int len = modes.size();
                for (int i = 0; i < len; i++)
                {
                    result.append(modes.get(i).getLocalizedName());
                }
                result.addCommand(commandSelect);
                result.addCommand(commandBack);
            }
            result.setSelectedIndex(this.modeIndex);
            return result;

        }

    }

    /**
     * Accepts a type no greater than Input.DECIMAL, with flags only in bits 16 to 21 (constraints
     * >>> 16 below 64). Every constructor, setter and match in this class checks constraints
     * through it first.
     */
    public static boolean isConstraintsValid(final int constraints)
    {

        return (constraints & Input.CONSTRAINT_MASK) <= Input.DECIMAL && constraints >>> 16 < 64;

    }

    /**
     * Tests the characters of the clipped range against the constraint type. A null array matches
     * every constraint set.
     */
    public static boolean isConstraintsMatch(final int constraints, final char[] chars, int offset, int length)
    {

        if (!isConstraintsValid(constraints)) throw new IllegalArgumentException("InputStringBuilder.isConstraintsMatch: аргумент constraints имеет недопустимое значение.");

        if (chars == null) return true;

        // intersectBound clips the range to the array and packs the result: the offset is in the
        // low 32 bits and the length in the high 32 bits.
        final long bounds = Array.intersectBound(chars.length, offset, length);
        offset = (int)bounds;
        length = (int)(bounds >> 32);

        switch (constraints & Input.CONSTRAINT_MASK)
        {
            // Any other type value rejects every text, even an empty one.
            default:
                return false;
            // Free-text types impose no character rules.
            case Input.ANY:
            case Input.EMAILADDR:
            case Input.URL:
                return true;
            case Input.NUMERIC: // целое число
                for (int i = 0, j = offset; i < length; i++, j++)
                {
                    switch (chars[j])
                    {
                        // '-' is accepted only at index 0, after which it falls through to the
                        // digit cases. Example: "-42" passes and "4-2" fails at index 1; an empty
                        // text and a lone "-" both pass.
                        case '-':
                            if (i > 0) return false;
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            break;
                        default:
                            return false;
                    }
                }
                return true;
            case Input.PHONENUMBER: // номер телефона
                for (int i = 0, j = offset; i < length; i++, j++)
                {
                    switch (chars[j])
                    {
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                        case '*':
                        case '#':
                            break;
                        // '+' is accepted only at index 0. Example: "+7#1" passes and "7+1" fails.
                        case '+':
                            if (i > 0) return false;
                            break;
                        default:
                            return false;
                    }
                }
                return true;
            case Input.DECIMAL: // десятичная дробь
                // b counts the decimal points seen, and a second '.' fails. Example: "-3.14"
                // passes, "1.2.3" fails at the second point, and "-." passes because no digit is
                // required.
                for (int i = 0, j = offset, b = 0; i < length; i++, j++)
                {
                    switch (chars[j])
                    {
                        case '-':
                            if (i > 0) return false;
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            break;
                        case '.':
                            if (b == 0) b++;
                            else return false;
                            break;
                        default:
                            return false;
                    }
                }
                return true;
        }

    }

    /**
     * Applies the same rules as the array version to a whole string. The two must stay identical,
     * since the constructor and setInputText validate with this one while edits validate with the
     * other.
     */
    public static boolean isConstraintsMatch(final int constraints, final String str)
    {

        if (!isConstraintsValid(constraints)) throw new IllegalArgumentException("InputStringBuilder.isConstraintsMatch: аргумент constraints имеет недопустимое значение.");

        if (str == null) return true;

        final int length = str.length();

        switch (constraints & Input.CONSTRAINT_MASK)
        {
            default:
                return false;
            case Input.ANY:
            case Input.EMAILADDR:
            case Input.URL:
                return true;
            case Input.NUMERIC: // целое число
                for (int i = 0; i < length; i++)
                {
                    switch (str.charAt(i))
                    {
                        case '-':
                            if (i > 0) return false;
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            break;
                        default:
                            return false;
                    }
                }
                return true;
            case Input.PHONENUMBER: // номер телефона
                for (int i = 0; i < length; i++)
                {
                    switch (str.charAt(i))
                    {
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                        case '*':
                        case '#':
                            break;
                        case '+':
                            if (i > 0) return false;
                            break;
                        default:
                            return false;
                    }
                }
                return true;
            case Input.DECIMAL: // десятичная дробь
                for (int i = 0, b = 0; i < length; i++)
                {
                    switch (str.charAt(i))
                    {
                        case '-':
                            if (i > 0) return false;
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            break;
                        case '.':
                            if (b == 0) b++;
                            else return false;
                            break;
                        default:
                            return false;
                    }
                }
                return true;
        }

    }

    /**
     * Real characters of the text; content holds what is shown, so reading the text must use
     * realstr. Characters beyond length are stale leftovers.
     */
    final char[] realstr;
    /**
     * caretPosition is kept within 0..length, and maximumLength within 1..CAPACITY.
     */
    int constraints, caretPosition, maximumLength;
    /**
     * Raised by every change and cleared only by isModified or setModified.
     */
    private boolean modified;
    /**
     * Handles keys other than Backspace, Tab and Enter. It is never null, because null falls back
     * to the system mode.
     */
    private InputMode mode;

    /**
     * Null text becomes empty. The length check uses the requested maximumLength before capping,
     * so with a limit above CAPACITY longer text passes and is then cut to CAPACITY characters.
     * Example: a limit of 10000 and a 5000-character text give length 4096 and maximumLength 4096.
     */
    public InputStringBuilder(String chars, final int maximumLength, final int constraints)
    {

        super(CAPACITY);

        if (chars == null) chars = "";
        if (maximumLength <= 0) throw new IllegalArgumentException("InputStringBuilder: аргумент maximumLength может быть только положительным.");
        if (!isConstraintsValid(constraints)) throw new IllegalArgumentException("InputStringBuilder: аргумент constraints имеет недопустимое значение.");
        if (!isConstraintsMatch(constraints, chars)) throw new IllegalArgumentException("InputStringBuilder: текст не соответствует ограничениям.");

        final int length;
        if ((length = chars.length()) > maximumLength) throw new IllegalArgumentException("InputStringBuilder: длина текста превышает максимальную длину.");

        final int nLength = (length > CAPACITY) ? CAPACITY : length;
        final int nMaximumLength = (maximumLength > CAPACITY) ? CAPACITY : maximumLength;

        final char[] buffer = this.content;
        // realstr is allocated at full CAPACITY, so later whole-buffer copies into content stay in
        // range.
        final char[] realstr = new char[CAPACITY];
        chars.getChars(0, nLength, realstr, 0);

        // в режиме пароля видимое содержимое заменяется знаками PASSWORD_CHAR
        if ((constraints & Input.PASSWORD) == 0)
        {
            Array.copy(realstr, 0, buffer, 0, CAPACITY);
        }
        else
        {
            Array.fill(buffer, 0, CAPACITY, InputStringBuilder.PASSWORD_CHAR);
        }
        this.length = nLength;
        // Raised so that the first isModified call reports the initial text.
        this.modified = true;
        this.constraints = constraints;
        this.maximumLength = nMaximumLength;
        this.realstr = realstr;
        // Starts in the system input mode.
        this.mode = AvailableInputModes.instance.system();

    }

    /**
     * Only length and caret are reset. Both buffers keep their old characters beyond length until
     * later inserts overwrite them.
     */
    @Override
    public void clear()
    {

        this.length = 0;
        this.caretPosition = 0;
        this.modified = true;

    }

    /**
     * Replaces one real character and keeps it only if the whole text still meets the constraints;
     * otherwise the old character is restored without notice. In password mode content keeps its
     * bullets. Example: under NUMERIC, setting position 1 of "12" to '-' gives "1-", which fails,
     * so "12" stays.
     */
    @Override
    public void set(final int position, final char ch)
    {

        final int length = super.length;
        if (position < 0 || position >= length) throw new StringIndexOutOfBoundsException("StringBuilder.set: аргумент position выходит из диапазона.");

        final char[] buffer = this.realstr;

        final char prev;
        if ((prev = buffer[position]) != ch)
        {
            buffer[position] = ch;
            final int constraints;

            if (!isConstraintsMatch(constraints = this.constraints, buffer, 0, length))
            {
                buffer[position] = prev;
            }
            else
            {
                if ((constraints & Input.PASSWORD) == 0) super.content[position] = ch;
                this.modified = true;
            }
        }

    }

    // вставка символа в позицию каретки; '\b' удаляет символ перед кареткой

    @Override
    public void insert(final char ch)
    {

        // Backspace shifts the tail one place left over the character before the caret, with no
        // constraint check. Example: "abc" with the caret at 2 becomes "ac" with the caret at 1.
        // With the caret at 0 nothing happens.
        if (ch == BACK)
        {
            final int caretPosition;
            if ((caretPosition = this.caretPosition) > 0)
            {
                final int length;
                final int nLength = (length = super.length) - 1;
                final int ncLength = length - caretPosition;
                final int nCaretPosition = caretPosition - 1;
                final char[] buffer;
                Array.copy(buffer = this.realstr, caretPosition, buffer, nCaretPosition, ncLength);
                if ((this.constraints & Input.PASSWORD) == 0)
                {
                    Array.copy(buffer, 0, this.content, 0, CAPACITY);
                }
                this.length = nLength;
                this.caretPosition = nCaretPosition;
                this.modified = true;
            }
            return;
        }

        final int length;
        final int nLength;
        // An insert that would exceed maximumLength is dropped without notice.
        if ((nLength = (length = super.length) + 1) > this.maximumLength) return;

        final int caretPosition;
        final int ncLength = length - (caretPosition = this.caretPosition);
        final int nCaretPosition = caretPosition + 1;

        final char[] buffer;
        // Opens a gap at the caret by moving the tail right, then writes the character into it.
        // realstr has room because nLength is at most maximumLength, which is at most CAPACITY.
        Array.copy(buffer = this.realstr, caretPosition, buffer, nCaretPosition, ncLength);
        buffer[caretPosition] = ch;

        final int constraints;

        // On failure, moving the tail back closes the gap and removes the new character, leaving
        // length, caret and content as they were. Example: NUMERIC "12" with the caret at 1 plus
        // 'x' gives "1x2", which fails, so "12" is restored.
        if (!isConstraintsMatch(constraints = this.constraints, buffer, 0, nLength))
        {
            Array.copy(buffer, nCaretPosition, buffer, caretPosition, ncLength);
        }
        else
        {
            if ((constraints & Input.PASSWORD) == 0)
            {
                // The whole buffer is copied because the shift changed every position from the
                // caret onward.
                Array.copy(buffer, 0, this.content, 0, CAPACITY);
            }
            this.length = nLength;
            this.caretPosition = nCaretPosition;
            this.modified = true;
        }

    }

    /**
     * Inserts the whole string at the caret and moves the caret past it, all or nothing. A null or
     * empty string, an overlong result or a constraint failure leaves the text unchanged. The
     * Paste command uses this path.
     */
    @Override
    public void insert(final String str)
    {

        final int length;
        if ((length = (str != null) ? str.length() : 0) > 0)
        {
            final int len;
            final int nLength;
            if ((nLength = (len = super.length) + length) <= this.maximumLength)
            {
                final int caretPosition;
                final int ncLength = len - (caretPosition = this.caretPosition);
                final int nCaretPosition = caretPosition + length;

                final char[] buffer;
                Array.copy(buffer = this.realstr, caretPosition, buffer, nCaretPosition, ncLength);
                str.getChars(0, length, buffer, caretPosition);

                final int constraints;

                if (!isConstraintsMatch(constraints = this.constraints, buffer, 0, nLength))
                {
                    Array.copy(buffer, nCaretPosition, buffer, caretPosition, ncLength);
                }
                else
                {
                    if ((constraints & Input.PASSWORD) == 0)
                    {
                        Array.copy(buffer, 0, this.content, 0, CAPACITY);
                    }
                    this.length = nLength;
                    this.caretPosition = nCaretPosition;
                    this.modified = true;
                }
            }
        }

    }

    /**
     * Ignores every event while the read-only flag is set, and every event whose action is 7.
     * Backspace and Enter are handled here and Tab is dropped. Every other key goes to the current
     * input mode, which receives this builder as the destination for its characters.
     */
    public void keyboardEvent(final KeyboardEvent event)
    {

        // 0x20000 — только чтение
        if ((this.constraints & Input.UNEDITABLE) == 0 && event.getAction() != 7) switch (event.getKey())
        {
            case 8: // Backspace
                this.insert(BACK);
                break;
            case 9: // Tab
                break;
            // Enter always tries a newline, so under the numeric, phone or decimal types the
            // constraint check in insert rejects it.
            case 13: // Enter
                this.insert('\n');
                break;
            default:
                this.mode.keyboardEvent(event, this);
                break;
        }

    }

    /**
     * Lets the owner raise or clear the flag that isModified returns.
     */
    public void setModified(final boolean modified)
    {

        this.modified = modified;

    }

    /**
     * Checks the current text against the new constraints first; if it fails, the text is emptied
     * rather than converted. content is refreshed only when the password bit flips: bullets when
     * it turns on, a copy of realstr when it turns off. Example: "abc" under ANY switched to
     * NUMERIC becomes empty.
     */
    public void setConstraints(final int constraints)
    {

        if (!isConstraintsValid(constraints)) throw new IllegalArgumentException("InputStringBuilder.setConstraints: аргумент constraints имеет недопустимое значение.");

        final int oldConstraints;
        if ((oldConstraints = this.constraints) != constraints)
        {
            final char[] buffer = this.realstr;
            if (!isConstraintsMatch(constraints, buffer, 0, this.length))
            {
                this.length = 0;
                this.caretPosition = 0;
                this.modified = true;
            }
            if ((oldConstraints & Input.PASSWORD) == 0 && (constraints & Input.PASSWORD) != 0)
            {
                Array.fill(this.content, 0, CAPACITY, InputStringBuilder.PASSWORD_CHAR);
                this.modified = true;
            }
            else if ((oldConstraints & Input.PASSWORD) != 0 && (constraints & Input.PASSWORD) == 0)
            {
                Array.copy(buffer, 0, this.content, 0, CAPACITY);
                this.modified = true;
            }
            this.constraints = constraints;
        }

    }

    /**
     * Clamps the position to 0..length: -3 gives 0, and 99 on a 5-character text gives 5. The flag
     * is raised only if the caret actually moves.
     */
    public void setCaretPosition(final int position)
    {

        final int length = super.length;
        int caretPosition = position;
        if (caretPosition < 0) caretPosition = 0;
        if (caretPosition > length) caretPosition = length;
        if (this.caretPosition != caretPosition)
        {
            this.caretPosition = caretPosition;
            this.modified = true;
        }

    }

    /**
     * Caps the limit at CAPACITY. When the limit shrinks below the text, the text and caret are
     * cut to it, keeping the leading characters. Example: "123456" with a limit of 4 becomes
     * "1234".
     */
    public void setMaximumLength(final int maximumLength)
    {

        if (maximumLength <= 0) throw new IllegalArgumentException("InputStringBuilder.setMaximumLength: аргумент maximumLength может быть только положительным.");

        final int nMaximumLength = (maximumLength > CAPACITY) ? CAPACITY : maximumLength;
        if (this.maximumLength != nMaximumLength)
        {
            if (super.length > nMaximumLength)
            {
                this.length = nMaximumLength;
                this.modified = true;
            }
            if (this.caretPosition > nMaximumLength)
            {
                this.caretPosition = nMaximumLength;
                this.modified = true;
            }
            this.maximumLength = nMaximumLength;
        }

    }

    /**
     * Replaces the whole text and puts the caret at its end. Unlike the inserts, an overlong or
     * nonmatching text throws IllegalArgumentException instead of being ignored. A null text
     * empties the field.
     */
    public void setInputText(String str)
    {

        if (str == null) str = "";

        final int length;
        if ((length = str.length()) > this.maximumLength) throw new IllegalArgumentException("InputStringBuilder.setInputText: длина текста превышает максимальную длину.");

        final int constraints = this.constraints;
        if (!isConstraintsMatch(constraints, str)) throw new IllegalArgumentException("InputStringBuilder.setInputText: текст не соответствует ограничениям.");

        // For an empty text only length changes; the buffers keep stale characters beyond it.
        if (length > 0)
        {
            final char[] buffer = this.realstr;
            str.getChars(0, length, buffer, 0);
            if ((constraints & Input.PASSWORD) == 0) Array.copy(buffer, 0, this.content, 0, CAPACITY);
        }
        this.length = length;
        this.caretPosition = length;
        this.modified = true;

    }

    public void setInputMode(final InputMode mode)
    {

        this.mode = (mode != null) ? mode : AvailableInputModes.instance.system();

    }

    /**
     * Returns the flag and clears it, so each change is reported once. A second call with no
     * change in between returns false.
     */
    public boolean isModified()
    {

        final boolean result = this.modified;
        this.modified = false;
        return result;

    }

    public int getConstraints()
    {

        return this.constraints;

    }

    public int getCaretPosition()
    {

        return this.caretPosition;

    }

    public int getMaximumLength()
    {

        return this.maximumLength;

    }

    /**
     * Built from realstr, so it returns the real text even in password mode.
     */
    public String getInputText()
    {

        return new String(this.realstr, 0, super.length);

    }

    public InputMode getInputMode()
    {

        return this.mode;

    }

    /**
     * Returns a new adapter on each call; all adapters share this builder's state. delete turns an
     * (offset, length) pair into the begin and end positions the builder uses.
     */
    public Input newInput()
    {

        return new Input()
        {

            public void insert(final char[] chars, final int offset, final int length, final int position)
            {
                InputStringBuilder.this.insert(position, chars, offset, length);
            }

            public void insert(final String str, final int position)
            {
                InputStringBuilder.this.insert(position, str);
            }

            public void delete(final int offset, final int length)
            {
                InputStringBuilder.this.delete(offset, offset + length);
            }

            public void setConstraints(final int constraints)
            {
                InputStringBuilder.this.setConstraints(constraints);
            }

            public void setChars(final char[] chars, final int offset, final int length)
            {
                final InputStringBuilder parent = InputStringBuilder.this;
                // Clearing first makes setChars and setString replace the text instead of
                // extending it.
                parent.clear();
                parent.append(chars, offset, length);
            }

            public void setString(final String str)
            {
                final InputStringBuilder parent = InputStringBuilder.this;
                parent.clear();
                parent.append(str);
            }

            public void setInitialInputMode(final String mode)
            {
                InputStringBuilder.this.setInputMode(AvailableInputModes.instance.get(mode));
            }

            public int setMaxSize(int maxsize)
            {
                // Returns the limit after capping it to CAPACITY. Values of zero or less make
                // setMaximumLength throw.
                if (maxsize > InputStringBuilder.CAPACITY) maxsize = InputStringBuilder.CAPACITY;
                InputStringBuilder.this.setMaximumLength(maxsize);
                return maxsize;
            }

            public int size()
            {
                return InputStringBuilder.this.length();
            }

            public int getConstraints()
            {
                return InputStringBuilder.this.constraints;
            }

            public int getCaretPosition()
            {
                return InputStringBuilder.this.caretPosition;
            }

            public int getChars(final char[] chars)
            {
                final InputStringBuilder parent = InputStringBuilder.this;
                final int result;
                // Copies the real text, not the bullets, and returns its length. chars must hold
                // at least that many characters.
                Array.copy(parent.realstr, 0, chars, 0, result = parent.length());
                return result;
            }

            public int getMaxSize()
            {
                return InputStringBuilder.this.maximumLength;
            }

            public String getString()
            {
                return InputStringBuilder.this.getInputText();
            }

        };

    }

    /**
     * These hooks pass the current length to the private workers. The append variants insert at
     * position length.
     */
    @Override
    protected void insertChar(final int position, final char ch)
    {

        this.insertChar(position, super.length, ch);

    }

    @Override
    protected void insertArray(final int position, final char[] chars, final int offset, final int length)
    {

        this.insertArray(position, super.length, chars, offset, length);

    }

    @Override
    protected void insertString(final int position, final String str)
    {

        this.insertString(position, super.length, str);

    }

    @Override
    protected void appendChar(final char ch)
    {

        final int length = super.length;
        this.insertChar(length, length, ch);

    }

    @Override
    protected void appendArray(final char[] chars, final int offset, final int length)
    {

        final int len = super.length;
        this.insertArray(len, len, chars, offset, length);

    }

    @Override
    protected void appendString(final String str)
    {

        final int len = super.length;
        this.insertString(len, len, str);

    }

    /**
     * Clamps begin to 0..length and end to begin..length, so reversed or out-of-range bounds
     * delete nothing or only the part inside the text. Both buffers shift left together, keeping
     * content aligned with realstr. The caret moves left by the deleted count if it was at or
     * after the end, moves to begin if it was inside the range, and otherwise stays. Example:
     * length 10 and delete 2..5 turn caret 7 into 4, caret 3 into 2, and leave caret 1.
     */
    @Override
    protected void deletePortion(final int beginPosition, final int endPosition)
    {

        final int length;
        int bPosition = beginPosition;
        if (bPosition < 0) bPosition = 0;
        if (bPosition > (length = super.length)) bPosition = length;
        int ePosition = endPosition;
        if (ePosition < bPosition) ePosition = bPosition;
        if (ePosition > length) ePosition = length;

        if (bPosition < ePosition)
        {
            final int ncLength = length - ePosition;
            char[] buffer = super.content;
            Array.copy(buffer, ePosition, buffer, bPosition, ncLength);
            buffer = this.realstr;
            Array.copy(buffer, ePosition, buffer, bPosition, ncLength);
            final int delta;
            super.length = length - (delta = ePosition - bPosition);
            final int caretPosition;
            if ((caretPosition = this.caretPosition) >= ePosition)
            {
                this.caretPosition = caretPosition - delta;
            }
            else if (caretPosition >= bPosition)
            {
                this.caretPosition = bPosition;
            }
            this.modified = true;
        }

    }

    /**
     * Works like insert(char), but at a given position clamped to 0..length, which need not be the
     * caret. The caret moves right only when the insertion is at or before it. Example: with the
     * caret at 3, inserting at 3 moves it to 4, while inserting at 5 leaves it at 3.
     */
    private void insertChar(final int position, final int length, final char ch)
    {

        final int nLength;
        if ((nLength = length + 1) <= this.maximumLength)
        {
            final int caretPosition = (position < 0) ? 0 : ((position > length) ? length : position);
            final int ncLength = length - caretPosition;
            final int nCaretPosition = caretPosition + 1;

            final char[] buffer;
            Array.copy(buffer = this.realstr, caretPosition, buffer, nCaretPosition, ncLength);
            buffer[caretPosition] = ch;

            final int constraints;

            if (!isConstraintsMatch(constraints = this.constraints, buffer, 0, nLength))
            {
                Array.copy(buffer, nCaretPosition, buffer, caretPosition, ncLength);
            }
            else
            {
                if ((constraints & Input.PASSWORD) == 0)
                {
                    Array.copy(buffer, 0, this.content, 0, CAPACITY);
                }
                this.length = nLength;
                final int oldCaretPosition;
                if (caretPosition <= (oldCaretPosition = this.caretPosition)) this.caretPosition = oldCaretPosition + 1;
                this.modified = true;
            }
        }

    }

    /**
     * Array counterpart of insertChar. A len of zero or less does nothing, and the caret moves by
     * len when the insertion is at or before it.
     */
    private void insertArray(final int position, final int length, final char[] chars, final int offset, final int len)
    {

        if (len > 0)
        {
            final int nLength;
            if ((nLength = length + len) <= this.maximumLength)
            {
                final int caretPosition = (position < 0) ? 0 : ((position > length) ? length : position);
                final int ncLength = length - caretPosition;
                final int nCaretPosition = caretPosition + len;

                final char[] buffer;
                Array.copy(buffer = this.realstr, caretPosition, buffer, nCaretPosition, ncLength);
                Array.copy(chars, offset, buffer, caretPosition, len);

                final int constraints;

                if (!isConstraintsMatch(constraints = this.constraints, buffer, 0, nLength))
                {
                    Array.copy(buffer, nCaretPosition, buffer, caretPosition, ncLength);
                }
                else
                {
                    if ((constraints & Input.PASSWORD) == 0)
                    {
                        Array.copy(buffer, 0, this.content, 0, CAPACITY);
                    }
                    this.length = nLength;
                    final int oldCaretPosition;
                    if (caretPosition <= (oldCaretPosition = this.caretPosition)) this.caretPosition = oldCaretPosition + len;
                    this.modified = true;
                }
            }
        }

    }

    /**
     * String counterpart of insertChar. str must not be null, since its length is read directly,
     * and an empty string does nothing.
     */
    private void insertString(final int position, final int length, final String str)
    {

        final int len;
        final int nLength;
        if ((len = str.length()) > 0 && (nLength = length + len) <= this.maximumLength)
        {
            final int caretPosition = (position < 0) ? 0 : ((position > length) ? length : position);
            final int ncLength = length - caretPosition;
            final int nCaretPosition = caretPosition + len;

            final char[] buffer;
            Array.copy(buffer = this.realstr, caretPosition, buffer, nCaretPosition, ncLength);
            str.getChars(0, len, buffer, caretPosition);

            final int constraints;

            if (!isConstraintsMatch(constraints = this.constraints, buffer, 0, nLength))
            {
                Array.copy(buffer, nCaretPosition, buffer, caretPosition, ncLength);
            }
            else
            {
                if ((constraints & Input.PASSWORD) == 0)
                {
                    Array.copy(buffer, 0, this.content, 0, CAPACITY);
                }
                this.length = nLength;
                final int oldCaretPosition;
                if (caretPosition <= (oldCaretPosition = this.caretPosition)) this.caretPosition = oldCaretPosition + len;
                this.modified = true;
            }
        }

    }

    /**
     * Builds the five editor commands in commands order with the lowest priority, then the three
     * pick-list commands. commandPaste and commandInsert share a label but are separate objects,
     * and commandAction tells them apart by identity.
     */
    static
    {
        commands = new Command[]
        {
            commandLine = new Command("Вставить перенос строки", Command.SCREEN, Integer.MIN_VALUE),
            commandChar = new Command("Вставить символ…", Command.SCREEN, Integer.MIN_VALUE),
            commandMode = new Command("Язык ввода…", Command.SCREEN, Integer.MIN_VALUE),
            commandCopy = new Command("Скопировать", Command.SCREEN, Integer.MIN_VALUE),
            commandPaste = new Command("Вставить", Command.SCREEN, Integer.MIN_VALUE)
        };
        commandSelect = new Command("Выбрать", Command.OK, 0);
        commandInsert = new Command("Вставить", Command.OK, 0);
        commandBack = new Command("Назад", Command.BACK, 0);
    }

    /**
     * Shared by every builder, so text copied in one field can be pasted into another. It starts
     * empty.
     */
    static String clipboard = "";

}
