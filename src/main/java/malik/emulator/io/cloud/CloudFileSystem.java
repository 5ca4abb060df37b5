package malik.emulator.io.cloud;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import malik.emulator.io.vfs.FileAttributes;
import malik.emulator.io.vfs.FileEnumeration;

/**
 * Файловая система-песочница приложения. Пути абсолютные, с разделителем '/', и отсчитываются от папки
 * хоста, которую называет системное свойство malik.emulator.cloud.root (по умолчанию rms-sandbox в
 * рабочей папке).
 */
public final class CloudFileSystem
{

    public static final String ROOT_PROPERTY = "malik.emulator.cloud.root";

    /**
     * The sandbox root is not fixed here; toHostFile reads the system property on every call.
     */
    public static final CloudFileSystem instance = new CloudFileSystem();

    /*
     * Перебор элементов одной папки хоста; снимок списка делается при создании.
     */
    private static final class Enumeration extends FileAttributes implements FileEnumeration
    {

        private File[] entries;
        private int index;

        /**
         * entries must hold at least one element because entries[0] is read; findFirst returns
         * null for an empty folder instead.
         */
        Enumeration(final File[] entries)
        {

            this.entries = entries;
            this.setDirectory(entries[0].isDirectory());

        }

        public String getName()
        {

            final File[] entries;
            // After close() the name is null.
            return ((entries = this.entries) == null) ? null : entries[this.index].getName();

        }

        public boolean findNext()
        {

            final File[] entries;
            // At the last entry index stays put, so getName still returns that entry; after
            // close() this is always false.
            if ((entries = this.entries) == null || this.index + 1 >= entries.length) return false;
            this.setDirectory(entries[++this.index].isDirectory());
            return true;

        }

        public void close()
        {

            this.entries = null;

        }

    }

    /**
     * Возвращает файл хоста для пути песочницы; пути с элементами "." и ".." не допускаются.
     */
    static File toHostFile(final String path) throws IOException
    {

        if (path == null) throw new NullPointerException("CloudFileSystem: путь равен нулевой ссылке.");
        // The property is read on each call, so changing it redirects later paths.
        File result = new File(System.getProperty(ROOT_PROPERTY, "rms-sandbox"));
        final String[] elements = path.split("/");
        for (int i = 0; i < elements.length; i++)
        {
            final String element = elements[i];
            // Empty elements from leading, trailing or doubled slashes are skipped: "/a//b/" maps
            // to root/a/b, and "" or "/" maps to the root folder itself.
            if (element.length() == 0) continue;
            // "." and ".." are refused outright rather than resolved against the host tree.
            if (element.equals(".") || element.equals("..")) throw new IOException("CloudFileSystem: недопустимый путь " + path + ".");
            result = new File(result, element);
        }
        return result;

    }

    private CloudFileSystem()
    {
    }

    public void deleteFile(final String path) throws IOException
    {

        final File file;
        // Only a regular file is deleted; a folder or a missing path both give
        // FileNotFoundException.
        if (!(file = toHostFile(path)).isFile()) throw new FileNotFoundException("CloudFileSystem.deleteFile: файл " + path + " не найден.");
        if (!file.delete()) throw new IOException("CloudFileSystem.deleteFile: не удалось удалить файл " + path + ".");

    }

    public void createDirectory(final String path) throws IOException
    {

        final File dir;
        // mkdirs also creates missing parents; it returns false when the folder already exists, so
        // the isDirectory check lets that case succeed.
        if (!(dir = toHostFile(path)).mkdirs() && !dir.isDirectory()) throw new IOException("CloudFileSystem.createDirectory: не удалось создать папку " + path + ".");

    }

    /**
     * Бросает IOException, если пути нет; иначе заносит его атрибуты в attributes (если он не null).
     */
    public void readAttributes(final String path, final FileAttributes attributes) throws IOException
    {

        final File file;
        if (!(file = toHostFile(path)).exists()) throw new FileNotFoundException("CloudFileSystem.readAttributes: путь " + path + " не найден.");
        // Only the directory flag is filled.
        if (attributes != null) attributes.setDirectory(file.isDirectory());

    }

    /**
     * Начинает перебор элементов папки directoryPath. Возвращает null, если папки нет или она пуста.
     */
    public FileEnumeration findFirst(final String directoryPath) throws IOException
    {

        final File[] entries;
        // listFiles gives null for a missing path, a regular file or an unreadable folder; those
        // and an empty folder all return null.
        if ((entries = toHostFile(directoryPath).listFiles()) == null || entries.length == 0) return null;
        // Sorted by File.compareTo, so the order of the enumeration does not depend on the host's
        // listing order.
        java.util.Arrays.sort(entries);
        return new Enumeration(entries);

    }

}
