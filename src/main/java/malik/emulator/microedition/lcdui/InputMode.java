package malik.emulator.microedition.lcdui;

import malik.emulator.application.KeyboardEvent;

/**
 *  Режим (язык) ввода: превращает нажатия клавиш клавиатуры в символы.
 */
public interface InputMode {

    /**
     *  Обрабатывает событие клавиатуры и вводит полученные символы.
     *
     *  @param event событие клавиатуры.
     *  @param destination назначение вводимых символов.
     */
    public void keyboardEvent(KeyboardEvent event, CharacterDestination destination);

    /**
     *  Возвращает название режима ввода для показа пользователю.
     *
     *  @return название режима ввода.
     */
    public String getLocalizedName();

}
