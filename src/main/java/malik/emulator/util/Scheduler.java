package malik.emulator.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Выполняет задачи с задержкой на отдельном потоке таймера.
 */
public final class Scheduler
{

    /**
     * Задача, выполняемая планировщиком.
     */
    public static abstract class Task
    {

        public Task()
        {
        }

        public abstract void run();

    }

    /**
     * One daemon timer serves all tasks: they run one after another and do not keep the JVM alive.
     */
    private static final Timer TIMER = new Timer("Scheduler", true);

    /**
     * Выполняет задачу один раз через delay миллисекунд. Аргумент mode не влияет на выполнение.
     */
    public static void schedule(final Task task, final long delay, final int mode)
    {

        // A null task fails here in the caller, not later on the timer thread.
        if (task == null) throw new NullPointerException("Scheduler.schedule: аргумент task равен нулевой ссылке.");
        // Negative delays are taken as 0, which Timer.schedule requires.
        TIMER.schedule(new TimerTask()
        {
            public void run()
            {
                // исключение задачи не должно останавливать поток таймера
                try
                {
                    task.run();
                }
                catch (RuntimeException e)
                {
                    e.printStackTrace();
                }
            }
        }, (delay < 0L) ? 0L : delay);

    }

    private Scheduler()
    {
    }

}
