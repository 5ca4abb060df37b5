package malik.emulator.microedition.io;

import java.io.IOException;

/**
 *  Исключительная ситуация, возникающая при попытке чтения или записи данных
 *  для закрытого сетевого соединения.
 */
public class ConnectionClosedException extends IOException {

    public ConnectionClosedException() {
    }

    /**
     * The message is passed to IOException unchanged and is returned by getMessage.
     */
    public ConnectionClosedException(String message) {
        super(message);
    }

}
