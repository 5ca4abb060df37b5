package javax.microedition.io;

import java.io.IOException;

/**
 * Base of all connections.
 */
public interface Connection {
    /**
     * What closing releases depends on the protocol that implements the connection.
     */
    public abstract void close() throws IOException;
}
