/*
 * A growable character buffer: content holds the characters and length counts how many of them are
 * in use, so content may be longer than the string. Each append is an insert at the current
 * length. Each insert goes through makeRoom, which clamps the position, grows the buffer to an
 * optimalCapacity size when needed and shifts the tail right. deletePortion clamps its bounds and
 * shifts the tail left. A subclass that overrides the protected methods sees every change made
 * through the public ones.
 */
package malik.emulator.util;

/**
 * Изменяемая строка символов. Каждый изменяющий метод передаёт работу защищённому методу
 * (appendX, insertX, deletePortion), который производный класс может переопределить.
 */
public class StringBuilder
{

    /**
     * Возвращает подходящую ёмкость буфера для length символов (степень двойки, не меньше 16).
     */
    public static int optimalCapacity(final int length)
    {

        // Doubles from 16 until the capacity reaches length, for example 100 gives 16, 32, 64,
        // 128. If doubling passes 2^30 the value overflows to a negative number, the loop stops,
        // and Integer.MAX_VALUE is returned instead.
        int result = 16;
        while (result < length && result > 0) result <<= 1;
        return (result > 0) ? result : Integer.MAX_VALUE;

    }

    /**
     * Characters from index length onward are stale and are never read.
     */
    protected char[] content;
    /**
     * Kept within 0 and content.length by makeRoom and deletePortion.
     */
    protected int length;

    public StringBuilder()
    {

        this(16);

    }

    public StringBuilder(final int capacity)
    {

        if (capacity < 0) throw new IllegalArgumentException("StringBuilder: аргумент capacity не может быть отрицательным.");
        // A capacity of 0 is accepted; the first insert then grows the buffer to at least 16.
        this.content = new char[capacity];

    }

    public String toString()
    {

        return new String(this.content, 0, this.length);

    }

    public int length()
    {

        return this.length;

    }

    public void clear()
    {

        // The buffer keeps its size and its old characters; only the count drops.
        this.length = 0;

    }

    public void set(final int position, final char ch)
    {

        // set can only overwrite existing characters; it cannot extend the string.
        if (position < 0 || position >= this.length) throw new StringIndexOutOfBoundsException("StringBuilder.set: аргумент position выходит из диапазона.");
        this.content[position] = ch;

    }

    /**
     * Копирует символы [begin, end) в dst, начиная с dstOffset.
     */
    public void copy(final int begin, final int end, final char[] dst, final int dstOffset)
    {

        if (begin < 0 || end > this.length || begin > end) throw new StringIndexOutOfBoundsException("StringBuilder.copy: индекс выходит из диапазона.");
        // The destination range is checked by System.arraycopy, which throws if it does not fit in
        // dst.
        Array.copy(this.content, begin, dst, dstOffset, end - begin);

    }

    /**
     * Нулевая ссылка ничего не добавляет.
     */
    public StringBuilder append(final char[] chars, final int offset, final int length)
    {

        // offset and length are checked only in insertArray, and only when length is positive.
        if (chars != null) this.appendArray(chars, offset, length);
        return this;

    }

    /**
     * Нулевая ссылка ничего не добавляет.
     */
    public StringBuilder append(final String str)
    {

        if (str != null) this.appendString(str);
        return this;

    }

    /**
     * Позиция вне [0, length()] приводится к ближайшей границе.
     */
    public StringBuilder insert(final int position, final char[] chars, final int offset, final int length)
    {

        if (chars != null) this.insertArray(position, chars, offset, length);
        return this;

    }

    public StringBuilder insert(final int position, final String str)
    {

        if (str != null) this.insertString(position, str);
        return this;

    }

    /**
     * Удаляет символы [begin, end); границы приводятся к [0, length()].
     */
    public StringBuilder delete(final int begin, final int end)
    {

        this.deletePortion(begin, end);
        return this;

    }

    protected void insertChar(final int position, final char ch)
    {

        final int pos = this.makeRoom(position, 1);
        this.content[pos] = ch;

    }

    protected void insertArray(final int position, final char[] chars, final int offset, final int length)
    {

        if (length <= 0) return;
        // The range is checked before makeRoom, so a failing call leaves the string unchanged.
        Array.checkBound("StringBuilder.insert", chars.length, offset, length);
        final int pos = this.makeRoom(position, length);
        Array.copy(chars, offset, this.content, pos, length);

    }

    protected void insertString(final int position, final String str)
    {

        final int len;
        if ((len = str.length()) <= 0) return;
        final int pos = this.makeRoom(position, len);
        // The characters are copied straight into the gap that makeRoom opened at pos.
        str.getChars(0, len, this.content, pos);

    }

    protected void appendChar(final char ch)
    {

        // Inserting at length means makeRoom shifts a tail of zero characters.
        this.insertChar(this.length, ch);

    }

    protected void appendArray(final char[] chars, final int offset, final int length)
    {

        this.insertArray(this.length, chars, offset, length);

    }

    protected void appendString(final String str)
    {

        this.insertString(this.length, str);

    }

    protected void deletePortion(final int beginPosition, final int endPosition)
    {

        final int length = this.length;
        final int begin = (beginPosition < 0) ? 0 : ((beginPosition > length) ? length : beginPosition);
        // Example: with length 5, delete(-2, 9) becomes [0, 5) and empties the string, while
        // delete(4, 2) gets end equal to begin and removes nothing.
        final int end = (endPosition < begin) ? begin : ((endPosition > length) ? length : endPosition);
        if (begin < end)
        {
            final char[] buffer = this.content;
            // The characters left past the new length are stale and are not cleared.
            Array.copy(buffer, end, buffer, begin, length - end);
            this.length = length - (end - begin);
        }

    }

    /*
     * Сдвигает хвост строки на count символов, при необходимости увеличивая буфер, и возвращает
     * позицию вставки, приведённую к [0, length].
     */
    private int makeRoom(final int position, final int count)
    {

        final int length = this.length;
        // Example: with length 20 and capacity 32, inserting 15 characters at 5 gives nLength 35,
        // so the buffer grows to 64.
        final int pos = (position < 0) ? 0 : ((position > length) ? length : position);
        final int nLength = length + count;
        char[] buffer = this.content;
        if (nLength > buffer.length)
        {
            // Only the length characters in use are copied into the new buffer.
            Array.copy(buffer, 0, buffer = new char[optimalCapacity(nLength)], 0, length);
            this.content = buffer;
        }
        // System.arraycopy copies overlapping ranges correctly, so the tail can move right within
        // the same array.
        Array.copy(buffer, pos, buffer, pos + count, length - pos);
        this.length = nLength;
        return pos;

    }

}
