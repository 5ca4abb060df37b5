package malik.emulator.io.cloud;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Поток записи в файл песочницы: файл создаётся или усекается до нуля. Если файл открыть нельзя,
 * hasOpenError() возвращает true.
 */
public class FileOutputStream extends HandleOutputStream
{

    private static RandomAccessFile open(final String path)
    {

        try
        {
            final RandomAccessFile result = new RandomAccessFile(CloudFileSystem.toHostFile(path), "rw");
            // Mode "rw" keeps existing contents, so the length is cut to zero to start empty; a
            // missing parent folder makes opening fail with null.
            result.setLength(0L);
            return result;
        }
        catch (IOException e)
        {
            return null;
        }

    }

    public FileOutputStream(final String path)
    {

        super(open(path));

    }

}
