package malik.emulator.util;

/**
 * Операции над массивами: копирование, заполнение, поиск и проверка границ.
 */
public final class Array
{

    /**
     * Копирует length элементов; области в одном массиве могут перекрываться.
     */
    public static void copy(final Object src, final int srcOffset, final Object dst, final int dstOffset, final int length)
    {

        // Throws as System.arraycopy does for a bad range or mismatched array types.
        System.arraycopy(src, srcOffset, dst, dstOffset, length);

    }

    /**
     * Заполняет length элементов, начиная с offset (length - количество, а не конечный индекс).
     */
    public static void fill(final int[] array, final int offset, final int length, final int value)
    {

        // Arrays.fill takes an end index, hence offset + length.
        java.util.Arrays.fill(array, offset, offset + length, value);

    }

    public static void fill(final char[] array, final int offset, final int length, final char value)
    {

        java.util.Arrays.fill(array, offset, offset + length, value);

    }

    public static void fill(final boolean[] array, final int offset, final int length, final boolean value)
    {

        java.util.Arrays.fill(array, offset, offset + length, value);

    }

    public static void fill(final Object[] array, final int offset, final int length, final Object value)
    {

        java.util.Arrays.fill(array, offset, offset + length, value);

    }

    /**
     * Ищет value (по ссылке) вперёд от индекса from; если не найдено, возвращает array.length.
     */
    public static int findf(final Object[] array, final int from, final Object value)
    {

        final int len = array.length;
        // A negative from starts at 0; a from at or past the end finds nothing and returns
        // array.length.
        for (int i = (from < 0) ? 0 : from; i < len; i++) if (array[i] == value) return i;
        return len;

    }

    public static int findf(final boolean[] array, final int from, final boolean value)
    {

        final int len = array.length;
        for (int i = (from < 0) ? 0 : from; i < len; i++) if (array[i] == value) return i;
        return len;

    }

    /**
     * Ищет value (по ссылке) назад от индекса from; если не найдено, возвращает -1.
     */
    public static int findb(final Object[] array, final int from, final Object value)
    {

        // A from past the end starts at the last element; a negative from returns -1 at once.
        for (int i = (from >= array.length) ? array.length - 1 : from; i >= 0; i--) if (array[i] == value) return i;
        return -1;

    }

    /**
     * Возвращает true, если 0 &lt;= offset, 0 &lt;= length и offset + length &lt;= arrayLength.
     */
    public static boolean isBoundValid(final int arrayLength, final int offset, final int length)
    {

        // Summed as long, so offset + length cannot wrap: Integer.MAX_VALUE + 1 does not turn
        // negative here.
        return offset >= 0 && length >= 0 && (long) offset + (long) length <= (long) arrayLength;

    }

    /**
     * Бросает ArrayIndexOutOfBoundsException, если диапазон [offset, offset + length) выходит из массива.
     */
    public static void checkBound(final String method, final int arrayLength, final int offset, final int length)
    {

        if (!isBoundValid(arrayLength, offset, length)) throw new ArrayIndexOutOfBoundsException(method + ": индекс выходит из диапазона.");

    }

    /**
     * Пересекает диапазон [offset, offset + length) с массивом: смещение в младших 32 битах результата,
     * длина - в старших.
     */
    public static long intersectBound(final int arrayLength, final int offset, final int length)
    {

        // Computed in long, so a large offset plus length cannot overflow.
        long begin = offset;
        long end = begin + (long) length;
        if (begin < 0L) begin = 0L;
        if (begin > arrayLength) begin = arrayLength;
        if (end > arrayLength) end = arrayLength;
        if (end < begin) end = begin;
        // Example: arrayLength 10, offset -3, length 8 gives begin 0, end 5, so 5L << 32 | 0.
        return (end - begin) << 32 | begin;

    }

    /**
     * Static methods only; no instances.
     */
    private Array()
    {
    }

}
