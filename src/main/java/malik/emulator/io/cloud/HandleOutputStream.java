/*
 * Buffers writes in an 8 KB array before they reach the RandomAccessFile; flush() writes out the
 * count buffered bytes, and close() flushes and then closes, clearing the handle even if the flush
 * fails. Every write and flush goes through handle(), so a closed or never-opened stream throws
 * IOException.
 */
package malik.emulator.io.cloud;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Поток записи в открытый файл хоста с буфером, который close() сбрасывает в файл. Ошибка открытия не
 * бросается, а сообщается методом hasOpenError().
 */
public abstract class HandleOutputStream extends OutputStream
{

    private RandomAccessFile handle;
    private final boolean openError;
    private final byte[] buffer;
    /**
     * Number of buffered bytes not yet written, from 0 to buffer.length.
     */
    private int count;

    /**
     * handle равен null, если файл открыть не удалось.
     */
    protected HandleOutputStream(final RandomAccessFile handle)
    {

        this.handle = handle;
        this.openError = handle == null;
        this.buffer = new byte[0x2000];

    }

    public boolean hasOpenError()
    {

        return this.openError;

    }

    public void write(final int value) throws IOException
    {

        this.handle("write");
        // Flushing only when full keeps count below buffer.length at the store.
        if (this.count >= this.buffer.length) this.flush();
        this.buffer[this.count++] = (byte) value;

    }

    public void write(final byte[] src, final int offset, final int length) throws IOException
    {

        final RandomAccessFile handle = this.handle("write");
        if (offset < 0 || length < 0 || length > src.length - offset) throw new IndexOutOfBoundsException("HandleOutputStream.write: индекс выходит из диапазона.");
        // Data that does not fit in the free space flushes the buffer first, so byte order is
        // kept; a block larger than the whole buffer (over 8192 bytes) then bypasses it and goes
        // straight to the file.
        if (length > this.buffer.length - this.count)
        {
            this.flush();
            if (length > this.buffer.length)
            {
                handle.write(src, offset, length);
                return;
            }
        }
        System.arraycopy(src, offset, this.buffer, this.count, length);
        this.count += length;

    }

    public void flush() throws IOException
    {

        final RandomAccessFile handle = this.handle("flush");
        if (this.count > 0)
        {
            handle.write(this.buffer, 0, this.count);
            this.count = 0;
        }

    }

    public void close() throws IOException
    {

        if (this.handle != null)
        {
            try
            {
                this.flush();
            }
            finally
            {
                // Cleared before close so a second close() skips this block.
                final RandomAccessFile handle = this.handle;
                this.handle = null;
                handle.close();
            }
        }

    }

    private RandomAccessFile handle(final String method) throws IOException
    {

        final RandomAccessFile handle;
        if ((handle = this.handle) == null) throw new IOException("HandleOutputStream." + method + ": файл не открыт.");
        return handle;

    }

}
