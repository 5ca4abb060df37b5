package malik.emulator.microedition.lcdui;

/**
 *  Назначение вводимых с клавиатуры символов.
 */
public interface CharacterDestination {

    /**
     *  Символ возврата на один символ.
     */
    public static final char BACK = '\b';
    /**
     *  Разделитель строк.
     */
    public static final char LINE = '\n';
    /**
     *  Пробел.
     */
    public static final char SPACE = ' ';

    /**
     *  Вводит в текущей позиции символ.
     *
     *  @param c вводимый символ.
     */
    public void insert(char c);

    /**
     *  Производит множественное добавление символов.
     *
     *  @param str вводимая цепочка.
     */
    public void insert(String str);

}
