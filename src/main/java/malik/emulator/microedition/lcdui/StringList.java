package malik.emulator.microedition.lcdui;

/**
 *  Список строк с одной выбранной строкой, показываемый поверх дисплея.
 */
public class StringList extends TextMenu {

    /**
     *  Создаёт пустой список.
     *
     *  @param title заголовок.
     *  @param style стиль шкалы прокрутки; <code>null</code> — стиль по умолчанию.
     */
    public StringList(String title, ScrollBarStyle style) {
        // This adds nothing to TextMenu: rows use the default font and have no icons.
        super(title, style);
    }

}
