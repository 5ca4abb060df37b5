/*
 * Holds one flag telling whether a path is a directory; enumerations and readAttributes set it.
 */
package malik.emulator.io.vfs;

/**
 * Атрибуты файла или папки.
 */
public class FileAttributes
{

    private boolean directory;

    public FileAttributes()
    {
    }

    public void setDirectory(final boolean directory)
    {

        this.directory = directory;

    }

    public boolean isDirectory()
    {

        return this.directory;

    }

}
