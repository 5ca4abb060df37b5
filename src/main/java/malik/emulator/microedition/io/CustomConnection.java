package malik.emulator.microedition.io;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 *  Класс, представляющий произвольный сетевой канал связи.
 */
public class CustomConnection implements Connection {
    /**
     *  Канал для чтения данных.
     */
    public static final int READ = 1;
    /**
     *  Канал для записи данных.
     */
    public static final int WRITE = 2;
    /**
     *  Канал для чтения из и записи данных в него.
     */
    public static final int READ_WRITE = READ | WRITE;

    private boolean closed;
    private String url;
    private final Object monitor;

    /**
     * The connection counts as open from construction on; only close changes that.
     */
    protected CustomConnection(String url) {
        this.url = url;
        this.monitor = new Object();
        System.out.println("Открытие соединения " + url + " …");
    }

    /**
     *  Передаёт сетевому соединению новый адрес связи.
     *
     *  @param url новый адрес канала связи.
     */
    public void setURL(String url) {
        String prevURL = this.url;
        this.url = url;
        // A closed connection still takes the new address, only without logging the change.
        if (!closed) {
            System.out.println("Адрес соединения изменился с " + prevURL + " на " + url);
        }
    }

    /**
     *  Возвращает адрес канала связи.
     *
     *  @return адрес канала связи.
     */
    public String getURL() {
        return url;
    }

    /**
     *  Закрывает сетевой канал. Вызов метода после закрытия соединения не имеет эффекта.
     *
     *  @throws IOException исключительная ситуация ввода-вывода.
     */
    public final void close() throws IOException {
        boolean needClose = false;

        // Testing and setting the flag under the monitor means only one caller, even among
        // concurrent ones, sees needClose and runs closeConnection.
        synchronized(monitor) {
            if (!closed) {
                needClose = true;
                closed = true;
            }
        }

        // closeConnection runs outside the lock, so a slow close does not block other callers. The
        // flag is already set, so if it throws, a later close will not call it again.
        if (needClose) {
            System.out.println("Закрытие соединения " + url + " …");
            closeConnection();
        }
    }

    /**
     *  Возвращает состояние соединения.
     *
     *  @return '<code>true</code>' для закрытого соединения. В противном случае - '<code>false</code>'.
     */
    public final boolean isConnectionClosed() {
        // Becomes true before closeConnection runs, so it can be true while the close is still in
        // progress.
        return closed;
    }

    /**
     *  Метод для переопределения в производном классе.
     *  Закрывает сетевое соединение.
     *
     *  @throws IOException исключительная ситуация ввода-вывода.
     */
    protected void closeConnection() throws IOException {
    }

}
