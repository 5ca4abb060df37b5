/*
 * Wraps a RandomAccessFile as an InputStream: each read, skip and available call fetches the
 * handle through handle(), which throws IOException once the stream is closed or was never opened.
 * close() drops the handle first, so later calls fail and a second close does nothing.
 */
package malik.emulator.io.cloud;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Поток чтения из открытого файла хоста. Ошибка открытия не бросается, а сообщается методом hasOpenError().
 */
public abstract class HandleInputStream extends InputStream
{

    private RandomAccessFile handle;
    private final boolean openError;

    /**
     * handle равен null, если файл открыть не удалось.
     */
    protected HandleInputStream(final RandomAccessFile handle)
    {

        this.handle = handle;
        this.openError = handle == null;

    }

    public boolean hasOpenError()
    {

        return this.openError;

    }

    public int read() throws IOException
    {

        return this.handle("read").read();

    }

    /**
     * Читает до заполнения length байт или до конца файла.
     */
    public int read(final byte[] dst, final int offset, final int length) throws IOException
    {

        final RandomAccessFile handle = this.handle("read");
        if (offset < 0 || length < 0 || length > dst.length - offset) throw new IndexOutOfBoundsException("HandleInputStream.read: индекс выходит из диапазона.");
        if (length == 0) return 0;
        int result = 0;
        // RandomAccessFile.read may return fewer bytes than asked, so the loop repeats until
        // length is reached or a read returns -1 or 0; with 10 bytes left and length 16, one read
        // gives 10, the next -1, and 10 is returned.
        for (int n; result < length && (n = handle.read(dst, offset + result, length - result)) > 0; result += n);
        return (result > 0) ? result : -1;

    }

    public long skip(final long count) throws IOException
    {

        final RandomAccessFile handle = this.handle("skip");
        if (count <= 0L) return 0L;
        final long position;
        // The skip is clamped to the bytes left, so the seek never goes past the end; a pointer
        // already past the end gives 0.
        final long result = Math.min(count, Math.max(0L, handle.length() - (position = handle.getFilePointer())));
        handle.seek(position + result);
        return result;

    }

    public int available() throws IOException
    {

        final RandomAccessFile handle = this.handle("available");
        // Bytes left, capped at Integer.MAX_VALUE for files longer than that.
        return (int) Math.min(Integer.MAX_VALUE, Math.max(0L, handle.length() - handle.getFilePointer()));

    }

    public void close() throws IOException
    {

        final RandomAccessFile handle;
        if ((handle = this.handle) != null)
        {
            this.handle = null;
            handle.close();
        }

    }

    private RandomAccessFile handle(final String method) throws IOException
    {

        final RandomAccessFile handle;
        if ((handle = this.handle) == null) throw new IOException("HandleInputStream." + method + ": файл не открыт.");
        return handle;

    }

}
