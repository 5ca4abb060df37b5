package malik.emulator.util;

/**
 * Сведения о памяти виртуальной машины.
 */
public final class Memory
{

    /**
     * Возвращает объём свободной памяти в байтах (не больше Integer.MAX_VALUE).
     */
    public static int getFree()
    {

        final Runtime runtime = Runtime.getRuntime();
        // The heap not yet taken from the system (max - total) plus the free part of the heap
        // already taken.
        final long free = runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory();
        return (free > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int) free;

    }

    private Memory()
    {
    }

}
