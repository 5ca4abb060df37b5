package malik.emulator.util;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class SchedulerTest {
    @Test
    public void taskRunsOnceAfterDelayOnTimerThread() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        final CountDownLatch done = new CountDownLatch(1);
        final Thread[] ranOn = new Thread[1];
        long start = System.nanoTime();
        Scheduler.schedule(new Scheduler.Task() {
            public void run() {
                ranOn[0] = Thread.currentThread();
                runs.incrementAndGet();
                done.countDown();
            }
        }, 150, 2);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(150));
        assertNotSame(Thread.currentThread(), ranOn[0]);
        Thread.sleep(300);
        assertEquals(1, runs.get());
    }
}
