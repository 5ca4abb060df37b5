package malik.emulator.microedition.lcdui;

import malik.emulator.application.KeyboardEvent;

/**
* Список доступных режимов (языков) ввода. Порядок режимов — это порядок строк в списке выбора
* языка ввода; первым идёт системный режим.
*/

public final class AvailableInputModes
{

    public static final AvailableInputModes instance = new AvailableInputModes();

    /**
    * Раскладки: латинские знаки клавиш и русские знаки тех же клавиш (ЙЦУКЕН).
    */
    static final String LATIN = "`qwertyuiop[]asdfghjkl;'zxcvbnm,.~QWERTYUIOP{}ASDFGHJKL:\"ZXCVBNM<>";
    /**
     * The two layouts must stay the same length and in the same key order, because a character's
     * index in one string picks the character at that index in the other.
     */
    static final String CYRILLIC = "ёйцукенгшщзхъфывапролджэячсмитьбюЁЙЦУКЕНГШЩЗХЪФЫВАПРОЛДЖЭЯЧСМИТЬБЮ";

    /**
    * Режим, который вводит знак клавиши как есть или заменяет его знаком той же клавиши в другой
    * раскладке.
    */
    private static final class LayoutMode implements InputMode
    {

        private final String name;
        private final String from;
        private final String to;
        final String[] midpNames;

        LayoutMode(final String name, final String from, final String to, final String[] midpNames)
        {
            this.name = name;
            this.from = from;
            this.to = to;
            this.midpNames = midpNames;
        }

        public void keyboardEvent(final KeyboardEvent event, final CharacterDestination destination)
        {

            char ch;
            // Keys that type no character (0) and control characters are not entered.
            if ((ch = event.getCharacter()) < ' ' || ch == 127) return;
            final int index;
            // A null table (the system mode) enters the character unchanged. A character missing
            // from the table, such as a digit, is also entered unchanged.
            if (this.from != null && (index = this.from.indexOf(ch)) >= 0) ch = this.to.charAt(index);
            destination.insert(ch);

        }

        public String getLocalizedName()
        {

            return this.name;

        }

    }

    private final LayoutMode[] modes;

    private AvailableInputModes()
    {

        // The system mode must stay at index 0, since system() returns modes[0]. An empty
        // midpNames array means get(String) never returns that mode.
        this.modes = new LayoutMode[]
        {
            new LayoutMode("Системный", null, null, new String[0]),
            new LayoutMode("Английский", CYRILLIC, LATIN, new String[]{ "UCB_BASIC_LATIN", "IS_LATIN", "IS_LATIN_DIGITS", "MIDP_UPPERCASE_LATIN", "MIDP_LOWERCASE_LATIN" }),
            new LayoutMode("Русский", LATIN, CYRILLIC, new String[]{ "UCB_CYRILLIC" })
        };

    }

    public int size()
    {

        return this.modes.length;

    }

    public InputMode get(final int index)
    {

        return this.modes[index];

    }

    /**
    * Возвращает режим, который служит для указанного имени режима ввода MIDP (например,
    * "UCB_CYRILLIC"), или null, если такого режима нет.
    */
    public InputMode get(final String name)
    {

        if (name == null) return null;
        final LayoutMode[] modes = this.modes;
        for (int i = 0; i < modes.length; i++)
        {
            final String[] names = modes[i].midpNames;
            // The first mode that lists the name wins, so a name listed in two modes resolves to
            // the earlier one.
            for (int j = 0; j < names.length; j++) if (name.equals(names[j])) return modes[i];
        }
        return null;

    }

    /**
    * Системный режим вводит то, что набирает клавиатура компьютера.
    */
    public InputMode system()
    {

        return this.modes[0];

    }

}
