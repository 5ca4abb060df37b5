/*
 * Checks that close runs the closeConnection hook once however often it is called. Eight threads
 * call close concurrently, and the test thread calls it again after joining them. The anonymous
 * subclass counts each hook call in an AtomicInteger, which must end at 1.
 */
package malik.emulator.microedition.io;

import static org.junit.Assert.*;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class CustomConnectionTest {
    @Test
    public void closeRunsCloseConnectionOnce() throws Exception {
        final AtomicInteger closes = new AtomicInteger();
        final CustomConnection c = new CustomConnection("socket://test") {
            protected void closeConnection() {
                closes.incrementAndGet();
            }
        };
        Thread[] threads = new Thread[8];
        for (int i = 0; i < threads.length; i++) {
            threads[i] = new Thread(() -> {
                try {
                    c.close();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            threads[i].start();
        }
        for (Thread t : threads) {
            t.join();
        }
        c.close();
        assertTrue(c.isConnectionClosed());
        assertEquals(1, closes.get());
    }
}
