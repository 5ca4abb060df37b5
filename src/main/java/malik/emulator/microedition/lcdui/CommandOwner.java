package malik.emulator.microedition.lcdui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

/**
 *  Владелец команд, встроенный в экран (например, поле ввода): экран узнаёт
 *  у него, какие из своих команд принадлежат ему, и передаёт их ему.
 */
public interface CommandOwner extends CommandListener {

    /**
     *  Проверяет, принадлежит ли команда этому владельцу.
     *
     *  @param command проверяемая команда.
     *  @return <code>true</code>, если команда принадлежит владельцу.
     */
    public boolean isMyOwnedCommand(Command command);

    /**
     *  Возвращает команды владельца, которые экран должен показать.
     *
     *  @return массив команд (может быть <code>null</code> или содержать
     *  <code>null</code>).
     */
    public Command[] getMyOwnedCommands();

}
