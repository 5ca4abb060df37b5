/*
 * Opens an existing sandbox file for reading; any failure yields a null handle, which the
 * HandleInputStream constructor records for hasOpenError().
 */
package malik.emulator.io.cloud;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Поток чтения существующего файла песочницы. Если файл открыть нельзя, hasOpenError() возвращает true.
 */
public class FileInputStream extends HandleInputStream
{

    private static RandomAccessFile open(final String path)
    {

        try
        {
            final File file;
            // A missing path or a directory gives null, not an exception.
            return (file = CloudFileSystem.toHostFile(path)).isFile() ? new RandomAccessFile(file, "r") : null;
        }
        catch (IOException e)
        {
            return null;
        }

    }

    public FileInputStream(final String path)
    {

        super(open(path));

    }

}
