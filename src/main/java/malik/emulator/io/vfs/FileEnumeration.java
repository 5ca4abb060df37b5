package malik.emulator.io.vfs;

/**
 * Перебор элементов папки. Объект перебора является также FileAttributes текущего элемента.
 */
public interface FileEnumeration
{

    /**
     * Возвращает имя текущего элемента без пути.
     */
    public String getName();

    /**
     * Переходит к следующему элементу; возвращает false, если элементов больше нет.
     */
    public boolean findNext();

    /**
     * Ends the enumeration; in the sandbox implementation getName then returns null and findNext
     * false.
     */
    public void close();

}
