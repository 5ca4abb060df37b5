package javax.microedition.rms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import malik.emulator.io.cloud.CloudFileSystem;
import malik.emulator.io.cloud.FileInputStream;
import malik.emulator.io.cloud.FileOutputStream;
import malik.emulator.io.cloud.HandleInputStream;
import malik.emulator.io.cloud.HandleOutputStream;
import malik.emulator.io.vfs.FileAttributes;
import malik.emulator.io.vfs.FileEnumeration;
import malik.emulator.util.Array;
import malik.emulator.util.Memory;

/**
 * Реализует класс хранилища записей.
 *
 */
public class RecordStore {

    private static final char HEX_PREFIX = '$';

    /**
     * <p>Константа всегда возвращает значение <code>0</code>.</p>
     */
    public static final int AUTHMODE_PRIVATE = 0;

    /**
     * <p>Константа всегда возвращает значение <code>1</code>.</p>
     */
    public static final int AUTHMODE_ANY = 1;

    /**
     * <p>Данная константа контрольного значения возвращается методом {@link #getState(String)}
     * при неудачке.</p>
     *
     * <p>Значение константы - <code>-1</code>.</p>
     */
    public static final int STATE_ERROR = -1;

    /**
     * <p>Данная константа контрольного значения возвращается методом {@link #getState(String)}
     * если записи ещё не существуют.</p>
     *
     * <p>Значение константы - <code>0</code>.</p>
     */
    public static final int STATE_RESERV = 0;

    /**
     * <p>Данная константа контрольного значения возвращается методом {@link #getState(String)}
     * если записи открыты.</p>
     *
     * <p>Значение константы - <code>1</code>.</p>
     */
    public static final int STATE_OPENED = 1;

    /**
     * <p>Данная константа контрольного значения возвращается методом {@link #getState(String)}
     * если записи закрыты.</p>
     *
     * <p>Значение константы - <code>2</code>.</p>
     */
    public static final int STATE_CLOSED = 2;

    /*
     * Максимальная длина названия хранилища записей.
     */
    private static final int NAME_MAXIMUM_LENGTH = 32;

    /*
     * Цифровая подпись для файлов хранилища записей.
     */
    private static final long RMS_SIGNATURE = 7883943055650352499L;

    /*
     * Полное название RMS-папки.
     */
    private static final String RMS_DIR_NAME = "/rms";
    private static final String RMS_DIR_PATH = RMS_DIR_NAME + "/";
    private static final String RMS_EXTENSION = ".rms";

    /*
     * Список открытых хранилищ записей.
     * Любой непустой элемент является открытым или закрытым хранилищем записей.
     */
    private static RecordStore[] OPENED = new RecordStore[2];

    /**
     * Определяет простейший фильтр-компаратор записей, устанавливаемый по умолчанию.
     */
    private static final RecordFilter DEFAULT_FILTER;
    private static final RecordComparator DEFAULT_COMPARATOR;

    /*
     * Используется при любых изменениях.
     */
    static final Object MONITOR;

    /*
     * Определяет простейший фильтр-компаратор записей.
     */
    private static final class DefaultFilterComparator
    implements RecordFilter, RecordComparator {

        public DefaultFilterComparator() {
        }

        /*
         * Возвращает true для всех записей без исключения.
         * Определяет умолчальный фильтр для Enumerator-а.
         */
        public boolean matches(byte[] recordData) {
            return true;
        }

        /*
         * Возвращает в любом случае что записи равны.
         * Определяет умолчальный компаратор для Enumerator-а.
         */
        public int compare(byte[] recordData1, byte[] recordData2) {
            return 0;
        }
    }

    /**
     * Закрывает все хранилища записей данного МИДлета.
     * Внутренний API.
     */
    public static void closeAllRecordStores() {
        synchronized (MONITOR) {
            for (int i = OPENED.length; i-- > 0;) {
                RecordStore store;
                // Only stores with a nonzero open count are saved. A store that fails to save
                // keeps its count and its data in memory, so a later close can still try again.
                if ((store = OPENED[i]) != null && store.openedCount != 0) {
                    if (store.saveData()) {
                        // The count is cleared before close() so the store is closed whatever
                        // number of opens were outstanding.
                        store.openedCount = 0;
                        store.close();
                    } else {
                        System.out.println("/!\\ RecordStore.closeAllRecordStores: "
                        + "не удалось сохранить хранилище записей "+ store.name +".");
                    }
                }
            }
        }
    }

    //---- Статические постоянники ----------------------------------------------------------------
    static {
        // One stateless object serves as the default filter, the default comparator and the global
        // lock, so every store and every enumerator synchronizes on this same object.
        DefaultFilterComparator ref = new DefaultFilterComparator();
        DEFAULT_FILTER = ref;
        DEFAULT_COMPARATOR = ref;

        MONITOR = ref;
    }

    /**
     * Удаляет указанное хранилище записей.
     *
     * @param name - имя хранилища записей.
     * @throws IllegalArgumentException - если аргумент <code>name</code> имеет недопустимое значение.
     * @throws RecordStoreNotFoundException - если хранилище записей не было найдено.
     * @throws RecordStoreException - если произошла иная ошибка.
     */
    public static void deleteRecordStore(String name)
    throws RecordStoreException {
        checkName("deleteRecordStore", name);
        int error = 0;
        synchronized (MONITOR) {
            int i; // name != null
            // A closed entry is dropped from OPENED before the file is removed. An open one blocks
            // deletion.
            if ((i = indexOfRecordStore(name)) >= 0) {
                if (OPENED[i].openedCount != 0) {
                    error = 1;
                } else {
                    OPENED[i] = null;
                }
            }
        }
        if (error == 1) {
            throw new RecordStoreException("RecordStore.deleteRecordStore: "
            + "невозможно удалить открытое хранилище записей "+ name +".");
        }

        try {
            // Any IOException from the delete, whatever its cause, is reported as a missing store.
            CloudFileSystem.instance.deleteFile(toFileName(name));
        } catch (IOException e) {
            throw new RecordStoreNotFoundException("RecordStore.deleteRecordStore: "
            + "не удалось найти хранилище записей "+ name +".");
        }
    }

    /**
     * Возвращает состояние данного хранилища записей.
     *
     * @param name - имя хранилища записей.
     * @return STATE_ERROR - в случае ошибки.
     *         STATE_RESERV - если записи ещё не существуют.
     *         STATE_CLOSED - если записи закрыты.
     *         STATE_OPENED - если записи открыты.
     */
    public static int getState(String name) {
        int i;
        RecordStore store;
        // Invalid names give STATE_ERROR rather than an exception. A store with a file on disk
        // that has never been opened still reports STATE_RESERV, since only OPENED is searched.
        return (name != null && (i = name.length()) >= 1 && i <= NAME_MAXIMUM_LENGTH)
            ? (store = getRecordStore(name)) == null
                ? STATE_RESERV : store.openedCount != 0
                    ? STATE_OPENED : STATE_CLOSED
            : STATE_ERROR;
    }

    /**
     * Возвращает массив всех доступных хранилищ записей.
     *
     * @return массив имен хранилищ записей.
     */
    public static String[] listRecordStores() {
        int extlen = RMS_EXTENSION.length();
        int i;
        // Registered stores are listed first, even those that have never been saved to a file yet.
        Vector list = new Vector(i = OPENED.length);
        for (; i-- > 0;) {
            RecordStore store;
            if ((store = OPENED[i]) != null) {
                list.addElement(store.name);
            }
        }

        try {
            FileEnumeration e;
            if ((e = CloudFileSystem.instance.findFirst(RMS_DIR_PATH)) != null) {
                try {
                    String n;
                    int len;
                    do {
                        // A file is listed only if it is not a directory, ends with ".rms" in any
                        // case, and its base name passes isStoreName; its decoded name is then
                        // added unless a store with that name is already registered in OPENED.
                        if (!((FileAttributes) e).isDirectory()
                        && (n = e.getName()) != null
                        && n.regionMatches(true, len = n.length() - extlen,
                            RMS_EXTENSION, 0, extlen)
                        && isStoreName(n = n.substring(0, len))
                        && !list.contains(n = toStoreName(n))) {
                            list.addElement(n);
                        }
                    } while (e.findNext());
                } finally {
                    e.close();
                }
            }
        } catch (IOException e) {
            // A file system error only cuts the listing short; the stores found so far are still
            // returned.
            e.printStackTrace();
        }

        String[] result;
        list.copyInto(result = new String[list.size()]);
        return result;
    }

    /**
     * <p>Открывает хранилище записей.</p>
     *
     * <p>Если запрошено несуществующее хранилище записей и аргумент <code>createIfNecessary</code>
     * равен <code>true</code>, то создается новое хранилище записей с заданным именем.</p>
     *
     * <p>Первый вызов для конкретного хранилища записей считается <i>open</i> (открыть),
     * а все последующие - <i>reopen</i> (переоткрыть). Для каждого вызова <i>open</i>
     * у этого же хранилища записей соответственно должен быть вызов <i>close</i> (закрыть).
     * Следует помнить, что каждое открытое хранилище записей использует
     * впустую системные ресурсы, и поэтому не следует оставлять открытые хранилища записей
     * если в дальнейшем они потребуются не скоро.</p>
     *
     * @param name - имя хранилища записей.
     * @param createIfNecessary - указывает на создание хранилища записей в том случае,
     * если оно до этого не существовало.
     * @return хранилище записей с именем <code>name</code>.
     * @throws IllegalArgumentException - если параметр <code>name</code> имеет недопустимое значение.
     * @throws RecordStoreNotFoundException - когда хранилище записей не существует и
     * аргумент <code>createIfNecessary</code> равен <code>false</code>.
     * @throws RecordStoreException - в случае иных ошибок.
     */
    public static RecordStore openRecordStore(String name, boolean createIfNecessary)
    throws RecordStoreException {
        checkName("openRecordStore", name);
        int error = 0;
        RecordStore result;
        synchronized (MONITOR) {
            int i; // name != null
            int j;
            if ((i = indexOfRecordStore(name)) >= 0) {
                // An entry kept in OPENED with a zero count is closed; reopening it loads its file
                // again. If loading fails and creation is not allowed, the entry stays registered
                // and closed.
                if ((j = (result = OPENED[i]).openedCount) == 0
                && !result.loadData() && !createIfNecessary) {
                    error = 1;
                } else {
                    result.openedCount = j + 1;
                }
            } else if (!(result = new RecordStore(name)).loadData() && !createIfNecessary) {
                error = 2;
            } else {
                register(result);
                result.openedCount = 1;
            }
        }
        // Exceptions are thrown after MONITOR is released, so building the message never runs
        // while the lock is held. The same pattern is used in every method below that sets an
        // error code.
        switch (error) {
            case 1:
                throw new RecordStoreException("RecordStore.openRecordStore: "
                + "не удалось загрузить хранилище записей "+ name +".");
            case 2:
                throw new RecordStoreNotFoundException("RecordStore.openRecordStore: "
                + "не удалось найти хранилище записей "+ name +".");
            default:
                return result;
        }
    }

    /**
     * <p>Получает доступ к хранилищу записей.</p>
     *
     * <p>Если запрошено несуществующее хранилище записей и аргумент <code>createIfNecessary</code>
     * равен <code>true</code>, то создается новое хранилище записей с заданным именем.</p>
     *
     * <p>Первый вызов для конкретного хранилища записей считается <i>open</i> (открыть),
     * а все последующие - <i>reopen</i> (переоткрыть). Для каждого вызова <i>open</i>
     * у этого же хранилища записей соответственно должен быть вызов <i>close</i> (закрыть).
     * Следует помнить, что каждое открытое хранилище записей использует впустую системные ресурсы,
     * и поэтому не следует оставлять открытые хранилища записей,
     * если в дальнейшем они потребуются не скоро.</p>
     *
     * @param name - имя хранилища записей.
     * @param createIfNecessary - указывает на создание хранилища записей в том случае,
     * если оно до этого не существовало.
     * @param authmode - тип авторизации доступа. Игнорируется.
     * @param writable - право на изменение хранилища записей мидлетами. Игнорируется.
     * @return хранилище записей с именем <code>name</code>.
     * @throws IllegalArgumentException - если параметр <code>name</code> имеет недопустимое значение.
     * @throws RecordStoreNotFoundException - когда хранилище записей не существует и
     * аргумент <code>createIfNecessary</code> равен <code>false</code>.
     * @throws RecordStoreException - в случае иных ошибок.
     */
    public static RecordStore openRecordStore(String name,
        boolean createIfNecessary, int authmode, boolean writable)
    throws RecordStoreException {
        return openRecordStore(name, createIfNecessary);
    }

    /**
     * <p>Получает доступ к хранилищу записей, принадлежащему указанному мидлету (разработчику).</p>
     *
     * <p>Аргументы <code>vendorName</code> и <code>suiteName</code> игнорируются.</p>
     *
     * @param name - имя хранилища записей.
     * @param vendorName - имя мидлета (разработчика), к которому принадлежит хранилище записей.
     * @param suiteName - имя пакета мидлетов, к которому принадлежит хранилище записей.
     * @return хранилище записей с именем <code>name</code>.
     * @throws IllegalArgumentException - если параметр <code>name</code> имеет недопустимое значение.
     * @throws RecordStoreNotFoundException - когда хранилище записей не существует.
     * @throws RecordStoreException - в случае иных ошибок.
     */
    public static RecordStore openRecordStore(String name,
        String vendorName, String suiteName)
    throws RecordStoreException {
        return openRecordStore(name, false);
    }

    /*
     * Контролирует правильность формата имени открываемого хранилища записей.
     */
    private static void checkName(String method, String name) {
        int len;
        if (name == null || (len = name.length()) < 1 || len > NAME_MAXIMUM_LENGTH) {
            throw new IllegalArgumentException("RecordStore."+ method +": "
            + "недопустимое имя хранилища записей.");
        }
    }

    /*
     * Регистрирует вновь созданное хранилище записей.
     */
    private static void register(RecordStore store) {
        int len;
        int i;
        // Searches backward from the last slot for a null entry; any negative result means no free
        // slot is left.
        if ((i = Array.findb(OPENED, (len = OPENED.length) - 1, null)) >= 0) {
            OPENED[i] = store;
        } else {
            // The list is full: double its length (2 -> 4 -> 8) and put the store in the first new
            // slot, at the old length, which is always free after the copy.
            Array.copy(OPENED, 0, OPENED = new RecordStore[len << 1], 0, len);
            OPENED[len] = store;
        }
    }

    /*
     * Определяет правильность формата имени хранилища записей.
     */
    private static boolean isStoreName(String name) {
        int len;
        // One spare char at the end lets a '$' in the last position read a zero char instead of
        // running off the array, so that name is rejected as an invalid digit.
        char[] chars = new char[(len = name.length()) + 1];
        name.getChars(0, len, chars, 0);
        for (int i = 0; i < len;) {
            char c;
            if ((c = chars[i++]) == HEX_PREFIX) {
                char code = 0;
                // A '$' near the end with fewer than four chars after it still reads past the
                // name's length and can throw ArrayIndexOutOfBoundsException when more than one
                // digit is missing.
                for (int j = 4; j-- > 0;) {
                    if ((c = chars[i++]) >= '0' && c <= '9') {
                        code = (char) (code << 4 | (c - 0x30));
                    } else if (c >= 'A' && c <= 'F') {
                        code = (char) (code << 4 | (c - (0x41 - 10)));
                    } else {
                        return false;
                    }
                }
                // символ, не требующий кодирования, не должен быть закодирован
                if (code == '_'
                || (code >= '0' && code <= '9') || (code >= 'a' && code <= 'z')) {
                    return false;
                }
            } else if (c != '_'
            && (c < '0' || c > '9') && (c < 'a' || c > 'z')) {
                return false;
            }
        }
        return true;
    }

    /*
     * Возвращает шестнадцатеричный символ цифры.
     */
    private static char getDigitRepresentation(int digit) {
        if (digit >= 0 && digit < 10) { // 0,1,2,3,4,5,6,7,8,9
            return (char) ('0' + digit);
        } else if (digit >= 10 && digit < 16) { // A,B,C,D,E,F
            return (char) (('A' - 10) + digit);
        } else {
            throw new ArrayIndexOutOfBoundsException(digit);
        }
    }

    /*
     * Возвращает индекс в списке открытых хранилищ записей для хранилища записей с указанным именем.
     *
     * @param name - имя хранилища записей.
     * @return индекс открытого хранилища записей с именем <code>name</code>,
     * либо -1 - если хранилище записей с именем <code>name</code> не было найдено
     * или оно не было создано.
     */
    private static int indexOfRecordStore(String name) {
        RecordStore store;
        for (int i = OPENED.length; i-- > 0;) {
            if ((store = OPENED[i]) != null && name.equals(store.name)) {
                return i;
            }
        }
        return -1;
    }

    /*
     * Возвращает открытое хранилище записей с указанным именем.
     *
     * @param name - имя хранилища записей.
     * @return открытое хранилище записей с именем <code>name</code>.
     * <code>null</code> - если хранилище записей с именем <code>name</code> не было найдено
     * или оно не было создано.
     */
    private static RecordStore getRecordStore(String name) {
        RecordStore store;
        for (int i = OPENED.length; i-- > 0;) {
            if ((store = OPENED[i]) != null && name.equals(store.name)) {
                return store;
            }
        }
        return null;
    }

    /*
     * Возвращает преобразование полного имени файла хранилища записей в короткое имя хранилища записей.
     *
     * @param fileName - полное имя файла хранилища записей без пути и без расширения файла.
     * @return короткое имя хранилища записей.
     */
    private static String toStoreName(String fileName) {
        // Decoded names are cut at 32 chars, matching NAME_MAXIMUM_LENGTH, so a long file name
        // cannot overflow the result array.
        char[] result = new char[NAME_MAXIMUM_LENGTH];
        int length = 0;
        for (int len = fileName.length(), i = 0; i < len && length < NAME_MAXIMUM_LENGTH;) {
            char c;
            if ((c = fileName.charAt(i++)) == HEX_PREFIX) {
                c = 0;
                // At most four hex digits are read after '$'; a non-hex char ends the code early
                // and is consumed, and the partial value is kept.
                for (int j = 0; i < len;) {
                    char d;
                    if ((d = fileName.charAt(i++)) >= '0' && d <= '9') {
                        c = (char) (c << 4 | (d - 0x30));
                    } else if (d >= 'A' && d <= 'F') { // A,B,C,D,E,F
                        c = (char) (c << 4 | (d - (0x41 - 10)));
                    } else {
                        break; // failed
                    }

                    if (++j >= 4) {
                        break; // success
                    }
                }
            }
            result[length++] = c;
        }

        return new String(result, 0, length);
    }

    /*
     * Возвращает преобразование короткого имени хранилища записей в полное имя файла хранилища записей.
     *
     * @param name - короткое имя хранилища записей.
     * @return полное имя файла хранилища записей с путём и расширением файла.
     */
    private static String toFileName(String name) {
        // Each name char becomes at most five file chars ('$' plus four hex digits), so 32 chars
        // need at most 160 slots.
        char[] result = new char[NAME_MAXIMUM_LENGTH * 5];
        int length = 0;
        for (int len = name.length(), i = 0; i < len;) {
            char c;
            // Only '_', '0'-'9' and 'a'-'z' go into the file name as they are; every other char,
            // including upper case, is written as '$' and four upper-case hex digits of its UTF-16
            // code. For example, 'A' (0x41) becomes "$0041" and "Ab" becomes "$0041b".
            if ((c = name.charAt(i++)) != '_' && (c < '0' || c > '9') && (c < 'a' || c > 'z')) {
                result[length++] = HEX_PREFIX;
                // Digits go from the highest nibble to the lowest, the same order in which
                // toStoreName and isStoreName shift them back in.
                result[length++] = getDigitRepresentation(c >> 12 & 0x0F);
                result[length++] = getDigitRepresentation(c >> 8 & 0x0F);
                result[length++] = getDigitRepresentation(c >> 4 & 0x0F);
                result[length++] = getDigitRepresentation(c & 0x0F);
            } else {
                result[length++] = c;
            }
        }

        return RMS_DIR_PATH + new String(result, 0, length) + RMS_EXTENSION;
    }

    //---- Внутренюжник ---------------------------------------------------------------------------
    private final class Enumerator
    implements RecordListener, RecordEnumeration {

        /**
         * Следующий метод доступа {@link #nextRecord()}
         * или {@link #nextRecordId()} возвращает первый элемент в этой индексной таблице.
         */
        private boolean nowCreated = true;

        private boolean autoRebuild;

        /**
         * Внутренний индекс для перечисляемых записей.
         */
        private int current;

        /**
         * Количество записей в фильтрованной и сортированной индексной таблице.
         */
        private int count;

        /**
         * Фактические данные индексной таблицы.
         */
        private Record[] records;

        /**
         * Фильтр записей.
         */
        private final RecordFilter filter;

        /**
         * Компаратор записей.
         */
        private final RecordComparator comparator;

        /*
         * Используется при любых изменениях.
         */
        private final Object monitor;

        //---------------------------------------------------------------------------
        public Enumerator(RecordFilter filter,
            RecordComparator comparator, boolean autoRebuild) {
            this.autoRebuild = autoRebuild;
            this.comparator = comparator;
            this.filter = filter;

            monitor = new Object();
            rebuild();
            if (autoRebuild) {
                addRecordListener(this);
            }
        }

        /*
         * Перестраивает перечисление, если запись добавлена в данное хранилище записей.
         * Реализует RecordListener.recordAdded
         */
        public void recordAdded(RecordStore store, int recordID) {
            if (store == RecordStore.this) {
                rebuild();
            }
        }

        /*
         * Перестраивает перечисление, если запись изменена в данном хранилище записей.
         * Реализует RecordListener.recordChanged
         */
        public void recordChanged(RecordStore store, int recordID) {
            if (store == RecordStore.this) {
                rebuild();
            }
        }

        /*
         * Перестраивает перечисление, если запись удалена из данного хранилища записей.
         * Реализует RecordListener.recordDeleted
         */
        public void recordDeleted(RecordStore store, int recordID) {
            if (store == RecordStore.this) {
                rebuild();
            }
        }

        /*
         * Реализует RecordEnumeration.destroy
         * Перестаёт следить за изменениями хранилища записей.
         */
        public void destroy() {
            keepUpdated(false);
        }

        /*
         * Вновь индексирует записи, собранные данным Enumerator-ом.
         * Ничего не делает, если хранилище записей закрыто.
         */
        public void rebuild() {
            RecordComparator comparator = this.comparator;
            RecordFilter filter = this.filter;
            RecordStore store = RecordStore.this;
            boolean opened;
            int sourceCount;
            Record[] sourceRecs;
            // Only the array reference and the count are taken under the store lock; filtering and
            // sorting run on that snapshot. A later deleteRecord shifts the same array in place,
            // but the listener then rebuilds.
            synchronized (RecordStore.MONITOR) {
                if (opened = (store.openedCount != 0)) {
                    sourceCount = store.count;
                    sourceRecs = store.records;
                } else {
                    sourceRecs = null;
                    sourceCount = 0;
                }
            }
            // A closed store leaves the previous index table untouched.
            if (sourceRecs == null || !opened) {
                return;
            }

            Record[] rebuiltRecs = new Record[sourceCount];
            int rebuiltCount = 0;
            try {
                for (int i = 0; i < sourceCount;) {
                    Record rec;
                    if ((rec = sourceRecs[i++]) != null && filter.matches(rec.getData())) {
                        rebuiltRecs[rebuiltCount++] = rec;
                    }
                }

                int lim = rebuiltCount - 1;
                // A simple exchange sort in O(n^2) compares: after pass i, position i holds the
                // smallest remaining record as the comparator orders them. The default comparator
                // returns 0, so it keeps the order the records were added in.
                for (int i = 0; i < lim; i++) {
                    Record rec1 = rebuiltRecs[i];
                    for (int j = i + 1; j < rebuiltCount; j++) {
                        Record rec2 = rebuiltRecs[j];
                        if (comparator.compare(rec2.getData(), rec1.getData()) < 0) {
                            rebuiltRecs[i] = rec2;
                            rebuiltRecs[j] = rec1;
                            rec1 = rec2;
                        }
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                return;
            }

            // The new table is published in one step under the enumerator's own lock, and the
            // cursor goes back to the start.
            synchronized (monitor) {
                nowCreated = true;
                count = rebuiltCount;
                records = rebuiltRecs;
            }
        }

        /**
         * Сбрасывает обратно на начальное положение данную перечислимую конструкцию.
         * Реализует RecordEnumeration.reset
         */
        public void reset() {
            synchronized (monitor) {
                nowCreated = true;
            }
        }

        /*
         * Реализует RecordEnumeration.keepUpdated
         */
        public void keepUpdated(boolean flag) {
            synchronized (monitor) {
                if (autoRebuild != flag) {
                    // Assigns flag and then tests it: true registers this enumerator as a listener
                    // and false unregisters it. The listener list changes only when the mode
                    // actually changes.
                    if (autoRebuild = flag) {
                        addRecordListener(this);
                    } else {
                        removeRecordListener(this);
                    }
                }
            }
            // Turning updates on rebuilds at once so the table catches up with changes made while
            // updates were off.
            if (flag) {
                rebuild();
            }
        }

        /*
         * Реализует RecordEnumeration.isKeptUpdated
         */
        public boolean isKeptUpdated() {
            return autoRebuild;
        }

        /*
         * Реализует RecordEnumeration.hasNextElement
         */
        public boolean hasNextElement() {
            boolean result;
            synchronized (monitor) {
                // Right after creation or a reset, any non-empty table has a next element. After
                // that, one exists only while current is below the last index.
                result = nowCreated ? count > 0 : current < count - 1;
            }
            return result;
        }

        /*
         * Реализует RecordEnumeration.hasPreviousElement
         */
        public boolean hasPreviousElement() {
            boolean result;
            synchronized (monitor) {
                result = nowCreated ? count > 0 : current > 0;
            }
            return result;
        }

        /*
         * Реализует RecordEnumeration.numRecords
         */
        public int numRecords() {
            return count;
        }

        /*
         * Реализует RecordEnumeration.nextRecordId
         */
        public int nextRecordId() throws InvalidRecordIDException {
            boolean error = false;
            int result;
            synchronized (monitor) {
                int index;
                if ((index = toNextRecord()) < 0) {
                    error = true;
                    result = 0;
                } else {
                    result = records[index].getID();
                }
            }
            if (error) {
                throw new InvalidRecordIDException("RecordEnumeration.nextRecordId: "
                + "в перечислении больше не осталось записей.");
            }
            return result;
        }

        /*
         * Реализует RecordEnumeration.previousRecordId
         */
        public int previousRecordId() throws InvalidRecordIDException {
            boolean error = false;
            int result;
            synchronized (monitor) {
                int index;
                if ((index = toPrevRecord()) < 0) {
                    error = true;
                    result = 0;
                } else {
                    result = records[index].getID();
                }
            }
            if (error) {
                throw new InvalidRecordIDException("RecordEnumeration.previousRecordId: "
                + "в перечислении больше не осталось записей.");
            }
            return result;
        }

        /*
         * Реализует RecordEnumeration.nextRecord
         */
        public byte[] nextRecord() throws RecordStoreException {
            int error = 0;
            RecordStore store;
            byte[] result;
            synchronized (monitor) {
                if ((store = RecordStore.this).openedCount == 0) {
                    error = 1;
                    result = null;
                } else {
                    int index;
                    if ((index = toNextRecord()) < 0) {
                        error = 2;
                        result = null;
                    } else {
                        int len;
                        // Returns a copy of the data so the caller cannot change the stored
                        // record.
                        Array.copy(result = records[index].getData(), 0,
                            result = new byte[len = result.length], 0, len);
                    }
                }
            }
            switch (error) {
                case 1:
                    throw new RecordStoreNotOpenException("RecordEnumeration.nextRecord: "
                    + "хранилище записей "+ store.name +" не открыто.");
                case 2:
                    throw new InvalidRecordIDException("RecordEnumeration.nextRecord: "
                    + "в перечислении больше не осталось записей.");
                default:
                    return result;
            }
        }

        /*
         * Реализует RecordEnumeration.previousRecord
         */
        public byte[] previousRecord() throws RecordStoreException {
            int error = 0;
            RecordStore store;
            byte[] result;
            synchronized (monitor) {
                if ((store = RecordStore.this).openedCount == 0) {
                    error = 1;
                    result = null;
                } else {
                    int index;
                    if ((index = toPrevRecord()) < 0) {
                        error = 2;
                        result = null;
                    } else {
                        int len;
                        Array.copy(result = records[index].getData(), 0,
                            result = new byte[len = result.length], 0, len);
                    }
                }
            }
            switch (error) {
                case 1:
                    throw new RecordStoreNotOpenException("RecordEnumeration.previousRecord: "
                    + "хранилище записей "+ store.name +" не открыто.");
                case 2:
                    throw new InvalidRecordIDException("RecordEnumeration.previousRecord: "
                    + "в перечислении больше не осталось записей.");
                default:
                    return result;
            }
        }

        /*
         * Возвращает следующий элемент индексной таблицы.
         *
         * @return следующий номер перечисления записи, либо -1 если не осталось больше записей.
         */
        private int toNextRecord() {
            // The first step forward after creation, a reset or a rebuild lands on index 0, and
            // the first step backward lands on the last index.
            if (nowCreated) {
                if (count <= 0) {
                    return -1;
                }
                nowCreated = false;
                return current = 0;
            } else {
                int cur;
                int i;
                // At the end the cursor stays where it is and -1 is returned, so
                // hasPreviousElement still works afterwards.
                if ((cur = current) >= count - 1) {
                    i = -1;
                } else {
                    i = ++cur;
                    current = cur;
                }
                return i;
            }
        }

        /*
         * Возвращает предыдущий элемент индексной таблицы.
         *
         * @return номер предыдущего перечисления записи, либо -1 если больше не осталось записей.
         */
        private int toPrevRecord() {
            if (nowCreated) {
                int cnt;
                if ((cnt = count) <= 0) {
                    return -1;
                }
                nowCreated = false;
                return current = cnt - 1;
            } else {
                int cur;
                int i;
                if ((cur = current) <= 0) {
                    i = -1;
                } else {
                    i = --cur;
                    current = cur;
                }
                return i;
            }
        }
    }

    /**
     * Счётчик открытий данного хранилища записей; <code>0</code> - хранилище записей закрыто.
     */
    int openedCount;

    /**
     * Версия содержимого этого хранилища записей.
     */
    private int version;

    /**
     * Следующий идентификатор записи, который должен быть присвоен, если добавлена запись.
     */
    private int nextID;

    /**
     * Количество записей.
     */
    int count;

    /**
     * Время последнего изменения этого хранилища записей.
     */
    private long lastModified;

    /**
     * Записи хранилища записей (могут быть несортированы).
     * Используются первые {@link #count} элементов.
     */
    Record[] records;

    /**
     * Массив объектов RecordListener, которые следят за изменениями хранилища записей.
     * Вызывается соответствующими уведомлениями.
     */
    private RecordListener[] listeners;

    /**
     * Название данного хранилища записей.
     */
    final String name;

    /*
     * Определяет новое хранилище записей с указанным именем.
     *
     * @param name - имя нового хранилища записей. Не может быть <code>null</code>.
     */
    private RecordStore(String name) {
        this.name = name;
    }

    /*
     * Добавляет в список наблюдателей простой наблюдатель.
     *
     * @param listener - RecordListener
     */
    public void addRecordListener(RecordListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (MONITOR) {
            RecordListener[] listeners;
            if ((listeners = this.listeners) == null) {
                listeners = this.listeners = new RecordListener[3];
            }
            int len;
            // findf returns the array length when nothing is found, so a listener that is already
            // present is not added again.
            if (Array.findf(listeners, 0, listener) >= (len = listeners.length)) {
                int index;
                if ((index = Array.findf(listeners, 0, null)) >= len) {
                    // With no free slot the array grows to 2n+1: 3 -> 7.
                    Array.copy(listeners, 0, listeners = new RecordListener[(len << 1) + 1], 0, len);
                    this.listeners = listeners;
                }
                listeners[index] = listener;
            }
        }
    }

    /*
     * Удаляет указанный наблюдатель из списка наблюдателей.
     *
     * @param listener - наблюдатель, которого следует удалить.
     */
    public void removeRecordListener(RecordListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (MONITOR) {
            RecordListener[] listeners;
            int index;
            if ((listeners = this.listeners) != null
            && (index = Array.findf(listeners, 0, listener)) < listeners.length) {
                // A removed listener leaves a null hole, which addRecordListener fills again
                // before it grows the array.
                listeners[index] = null;
            }
        }
    }

    /**
     * Закрывает данное хранилище записей.
     *
     * @throws RecordStoreNotOpenException - когда данное хранилище записей закрыто.
     * @throws RecordStoreException - если произошла иная ошибка.
     */
    public void closeRecordStore()
    throws RecordStoreException {
        int error = 0;
        synchronized (MONITOR) {
            int i;
            if ((i = openedCount) == 0) {
                error = 1;
            } else if ((openedCount = --i) == 0) {
                // If the save fails, the count is already zero but the records stay in memory. The
                // store reports as closed, and the next open reloads it from the file.
                if (!saveData()) {
                    error = 2;
                } else {
                    close();
                }
            }
        }
        switch (error) {
            case 1:
                throw new RecordStoreNotOpenException("RecordStore.closeRecordStore: "
                + "невозможно закрыть уже закрытое хранилище записей "+ name +".");
            case 2:
                throw new RecordStoreException("RecordStore.closeRecordStore: "
                + "не удалось сохранить хранилище записей "+ name +".");
        }
    }

    /**
     * <p>Удаляет указанную запись хранилища записей.</p>
     *
     * <p>После успешного выполнения запись с идентификатором <code>recordID</code> больше
     * не может быть использована приложением. Всё оставшееся пространство, используемое удаленной записью,
     * освобождается для других целей, но сам же идентификатор записи никогда не будет повторно использован.
     * Последующее добавление записи будет обязательно иметь идентификатор записи,
     * отличный от <code>recordId</code>.
     * Если существует набор перечислений записей для данного хранилища записей,
     * то он автоматически обновляется или перестраивается.
     * Таким образом, следующий идентификатор записи в перечисленных записях
     * будет отличаться от <code>recordId</code>.
     * Если было зарегистрировано хотя бы одно слушающее окно с этим хранилищем записей,
     * то здесь будет вызвана функция recordDeleted().
     * Слушающие окна запуска выполняются в некоторой неуказанной области видимости.</p>
     *
     * @param recordID - идентификатор удаляемой записи хранилища записей.
     * @throws RecordStoreNotOpenException - когда хранилище записей закрыто.
     * @throws InvalidRecordIDException - когда вызывается запись с недействительным
     * идентификатором записи.
     * @throws RecordStoreException - если произошла иная ошибка.
     */
    public void deleteRecord(int recordID)
    throws RecordStoreException {
        int error = 0;
        synchronized (MONITOR) {
            if (openedCount == 0) {
                error = 1;
            } else {
                int index;
                if ((index = indexOfRecord(recordID)) < 0) {
                    error = 2;
                } else {
                    Record[] recs = records;
                    int len;
                    // Removal shifts the later records down by one slot to keep them contiguous,
                    // then nulls the slot that became free at the end. nextID is left as it is, so
                    // IDs are never used again.
                    if ((len = count - 1) > index) {
                        Array.copy(recs, index + 1, recs, index, len - index);
                    }
                    count = len;
                    recs[len] = null;
                    ++version;
                    lastModified = System.currentTimeMillis();
                }
            }
        }
        switch (error) {
            case 1:
                throw new RecordStoreNotOpenException("RecordStore.deleteRecord: "
                + "хранилище записей "+ name +" не открыто.");
            case 2:
                throw new InvalidRecordIDException("RecordStore.deleteRecord: "
                + "неизвестный идентификатор записи ("+ recordID +").");
            default:
                // Listeners are told about the change outside MONITOR, so a listener that calls
                // back into the store cannot deadlock on this call.
                notifyListenersDeleted(recordID);
        }
    }

    /**
     * Устанавливает режим авторизации хранилища записей.
     *
     * @param authmode - kак вызываемое хранилище записей должно быть доступно.
     * @param writable - устанавливает право на изменение хранилища записей мидлетами.
     * @throws IllegalArgumentException - если аргумент <code>authmode</code> имеет недопустимое значение.
     * @throws RecordStoreException - если произошла иная ошибка.
     */
    public void setMode(int authmode, boolean writable)
    throws RecordStoreException {
        if (authmode != AUTHMODE_ANY && authmode != AUTHMODE_PRIVATE) {
            throw new IllegalArgumentException("RecordStore.setMode: "
            + "аргумент authmode имеет недопустимое значение.");
        }
    }

    /**
     * Устанавливает данные существующей записи к новым данным.
     *
     * @param recordID - идентификатор записи для перезаписи.
     * @param src - данные для записи, непрозрачный байтовый массив.
     * @param offset - смещение внутри входного значения <code>src</code> для записи массива внутрь.
     * @param length - количество байтов внутри входного значения <code>src</code> для записи массива внутрь.
     * @throws RecordStoreNotOpenException - когда данное хранилище записей закрыто.
     * @throws InvalidRecordIDException - когда вызывается запись с недействительным
     * идентификатором записи.
     * @throws ArrayIndexOutOfBoundsException - <code>offset</code> и/или <code>length</code> некорректно.
     * @throws RecordStoreException - если произошла иная ошибка.
     */
    public void setRecord(int recordID, byte[] src, int offset, int length)
    throws RecordStoreException {
        // Bounds are checked before the lock is taken. A null src is allowed and stores an empty
        // record.
        if (src != null) {
            Array.checkBound("RecordStore.setRecord", src.length, offset, length);
        }
        int error = 0;
        synchronized (MONITOR) {
            if (openedCount == 0) {
                error = 1;
            } else {
                int index;
                if ((index = indexOfRecord(recordID)) < 0) {
                    error = 2;
                } else {
                    if (src != null) {
                        // The caller's bytes are copied, so later changes to src cannot alter the
                        // stored record.
                        Array.copy(src, offset, src = new byte[length], 0, length);
                    } else {
                        src = new byte[0];
                    }
                    records[index].setData(src);
                    ++version;
                    lastModified = System.currentTimeMillis();
                }
            }
        }
        switch (error) {
            case 1:
                throw new RecordStoreNotOpenException("RecordStore.setRecord: "
                + "хранилище записей "+ name +" не открыто.");
            case 2:
                throw new InvalidRecordIDException("RecordStore.setRecord: "
                + "неизвестный идентификатор записи ("+ recordID +").");
            default:
                notifyListenersChanged(recordID);
        }
    }

    /**
     * Вставляет запись в данное хранилище записей.
     *
     * @param src - данные записи, непрозрачный байтовый массив.
     * @param offset - входное смещение.
     * @param length - количество байтов массива, подлежащих использованию.
     * @return идентификатор недавно добавленной записи.
     * @throws RecordStoreNotOpenException - когда данное хранилище записей закрыто.
     * @throws ArrayIndexOutOfBoundsException - <code>offset</code> и/или <code>length</code> некорректно.
     * @throws RecordStoreException - если произошла иная ошибка.
     */
    public int addRecord(byte[] src, int offset, int length)
    throws RecordStoreException {
        if (src != null) {
            Array.checkBound("RecordStore.addRecord", src.length, offset, length);
        }
        int error = 0;
        int result;
        synchronized (MONITOR) {
            if (openedCount == 0) {
                error = 1;
                result = 0;
            } else {
                Record[] recs;
                // Storage starts with 3 slots and grows to 2n+1 when full: 3 -> 7 -> 15.
                if ((recs = records) == null || recs.length <= 0) {
                    recs = records = new Record[3];
                }
                int len;
                if ((len = count) == recs.length) {
                    Record[] oldRecords = recs;
                    records = (recs = new Record[(len << 1) + 1]);
                    Array.copy(oldRecords, 0, recs, 0, len);
                }
                if (src != null) {
                    Array.copy(src, offset, src = new byte[length], 0, length);
                } else {
                    src = new byte[0];
                }
                int nextID;
                // The ID is taken and nextID is advanced under the lock, so two threads adding at
                // once always get different IDs.
                result = nextID = this.nextID++;
                recs[len] = new Record(nextID, src);
                count = len + 1;
                ++version;
                lastModified = System.currentTimeMillis();
            }
        }
        if (error == 1) {
            throw new RecordStoreNotOpenException("RecordStore.addRecord: "
            + "хранилище записей "+ name +" не открыто.");
        }
        notifyListenersAdded(result);
        return result;
    }

    /**
     * Возвращает данные для заданной записи.
     *
     * @param recordID - идентификатор извлекаемой записи.
     * @param dst - массив, в который считываются данные записи.
     * @param offset - смещение в массиве <code>dst</code>, с которого записываются данные.
     * @return количество байтов массива, которые были считаны.
     * @throws NullPointerException - когда <code>dst</code> имеет значение <code>null</code>.
     * @throws RecordStoreNotOpenException - когда данное хранилище записей закрыто.
     * @throws InvalidRecordIDException - когда вызывается запись с недействительным идентификатором записи.
     * @throws ArrayIndexOutOfBoundsException - если аргумент <code>offset</code> недействителен
     * или длина данных записи превышает место, оставшееся в массиве.
     * @throws RecordStoreException - если произошла иная ошибка.
     */
    public int getRecord(int recordID, byte[] dst, int offset)
    throws RecordStoreException {
        if (dst == null) {
            throw new NullPointerException("RecordStore.getRecord: "
            + "аргумент dst равен нулевой ссылке.");
        }
        int error = 0;
        int result;
        synchronized (MONITOR) {
            if (openedCount == 0) {
                error = 1;
                result = 0;
            } else {
                int index;
                if ((index = indexOfRecord(recordID)) < 0) {
                    error = 2;
                    result = 0;
                } else {
                    byte[] data;
                    // The whole record must fit from offset to the end of dst; if it does not,
                    // nothing is copied.
                    if (!Array.isBoundValid(dst.length, offset, result = (data = records[index].getData()).length)) {
                        error = 3;
                        result = 0;
                    } else {
                        Array.copy(data, 0, dst, offset, result);
                    }
                }
            }
        }
        switch (error) {
            case 1:
                throw new RecordStoreNotOpenException("RecordStore.getRecord: "
                + "хранилище записей "+ name +" не открыто.");
            case 2:
                throw new InvalidRecordIDException("RecordStore.getRecord: "
                + "неизвестный идентификатор записи ("+ recordID +").");
            case 3:
                throw new ArrayIndexOutOfBoundsException("RecordStore.getRecord: "
                + "индекс выходит из диапазона.");
            default:
                return result; // длина считанной информации
        }
    }

    /**
     * Возвращает длину заданной записи.
     *
     * @param recordID - идентификатор записи в хранилище записей.
     * @return длина записи в хранилище записей.
     * @throws RecordStoreNotOpenException - когда данное хранилище записей закрыто.
     * @throws InvalidRecordIDException - когда вызывается запись с недействительным
     * идентификатором записи.
     * @throws RecordStoreException - если произошла иная ошибка.
     */
    public int getRecordSize(int recordID)
    throws RecordStoreException {
        int error = 0;
        int result;
        synchronized (MONITOR) {
            if (openedCount == 0) {
                error = 1;
                result = 0;
            } else {
                int index;
                if ((index = indexOfRecord(recordID)) < 0) {
                    error = 2;
                    result = 0;
                } else {
                    result = records[index].getSize();
                }
            }
        }
        switch (error) {
            case 1:
                throw new RecordStoreNotOpenException("RecordStore.getRecordSize: "
                + "хранилище записей "+ name +" не открыто.");
            case 2:
                throw new InvalidRecordIDException("RecordStore.getRecordSize: "
                + "неизвестный идентификатор записи ("+ recordID +").");
            default:
                return result;
        }
    }

    /**
     * Возвращает идентификатор, который будет присвоен следующей вновь созданной записи.
     *
     * @return идентификатор следующей вновь добавленной записи.
     * @throws RecordStoreNotOpenException - когда данное хранилище записей закрыто.
     */
    public int getNextRecordID()
    throws RecordStoreException {
        if (openedCount == 0) {
            throw new RecordStoreNotOpenException("RecordStore.getNextRecordID: "
            + "хранилище записей "+ name +" не открыто.");
        }
        return nextID;
    }

    /**
     * Данная операция возвращает количество записей, существующих в данный момент в записи.
     *
     * @return количество записанных записей в данных.
     * @throws RecordStoreNotOpenException - когда данное хранилище записей закрыто.
     */
    public int getNumRecords()
    throws RecordStoreNotOpenException {
        if (openedCount == 0) {
            throw new RecordStoreNotOpenException("RecordStore.getNumRecords: "
            + "хранилище записей "+ name +" не открыто.");
        }
        return count;
    }

    /**
     * <p>Возвращает текущую версию данного хранилища записей.</p>
     *
     * <p>Версия хранилища записей - целочисленный счетчик, который увеличивается
     * при каждой внутренней записи (путем {@link #addRecord(byte[] src, int offset, int length)
     * addRecord()}), удаление (путем {@link #deleteRecord(int id) deleteRecord()})
     * или обновление (путем {@link #setRecord(int id, byte[] src, int offset, int length)
     * setRecord()}) хранилища записей. Инициализируется значением <code>1</code>.</p>
     *
     * @return текущая версия данного хранилища записей.
     * @throws RecordStoreNotOpenException - когда данное хранилище записей закрыто.
     */
    public int getVersion()
    throws RecordStoreNotOpenException {
        if (openedCount == 0) {
            throw new RecordStoreNotOpenException("RecordStore.getVersion: "
            + "хранилище записей "+ name +" не открыто.");
        }
        return version;
    }

    /**
     * Возвращает текущий размер данного хранилища записей в байтах.
     *
     * @return размер данного хранилища записей в байтах.
     * @throws RecordStoreNotOpenException - когда данное хранилище записей закрыто.
     */
    public int getSize()
    throws RecordStoreNotOpenException {
        int error = 0;
        int result;
        synchronized (MONITOR) {
            if (openedCount != 0) {
                // заголовок файла - 32 байта; каждая запись - 8 байт и данные, выровненные по 4 байта
                result = 32;
                Record[] recs = records;
                for (int i = count; i-- > 0;) {
                    result += recs[i].getSize() + 8;
                    // Rounds the running total up to a multiple of 4. This is exact only because
                    // the total so far is already aligned.
                    result += -result & 3;
                }
            } else {
                error = 1;
                result = 0;
            }
        }
        if (error == 1) {
            throw new RecordStoreNotOpenException("RecordStore.getSize: "
            + "хранилище записей "+ name +" не открыто.");
        }
        return result;
    }

    /**
     * Возвращает количество оставшихся в RecordStore байтов.
     *
     * @return оставшееся количество байтов для данного RecordStore.
     * @throws RecordStoreNotOpenException - когда данное хранилище записей закрыто.
     */
    public int getSizeAvailable()
    throws RecordStoreNotOpenException {
        if (openedCount == 0) {
            throw new RecordStoreNotOpenException("RecordStore.getSizeAvailable: "
            + "хранилище записей "+ name +" не открыто.");
        }
        return Memory.getFree();
    }

    /**
     * Возвращает время последней модификации RecordStore.
     *
     * @return время, в котором последняя модификация была завершена, в миллисекундах.
     * @throws RecordStoreNotOpenException - когда данное хранилище записей закрыто.
     */
    public long getLastModified()
    throws RecordStoreNotOpenException {
        if (openedCount == 0) {
            throw new RecordStoreNotOpenException("RecordStore.getLastModified: "
            + "хранилище записей "+ name +" не открыто.");
        }
        return lastModified;
    }

    /**
     * Возвращает копию данных для указанной записи.
     *
     * @param recordID - индекс извлекаемой записи.
     * @return новый байт-массив, содержащий данные для указанной записи.
     * @throws RecordStoreNotOpenException - когда данное хранилище записей закрыто.
     * @throws InvalidRecordIDException - когда вызывается запись с недействительным идентификатором записи.
     * @throws RecordStoreException - если произошла иная ошибка.
     */
    public byte[] getRecord(int recordID)
    throws RecordStoreException {
        int error = 0;
        byte[] result;
        synchronized (MONITOR) {
            if (openedCount == 0) {
                error = 1;
                result = null;
            } else {
                int index;
                if ((index = indexOfRecord(recordID)) < 0) {
                    error = 2;
                    result = null;
                } else {
                    byte[] data;
                    Array.copy(data = records[index].getData(), 0,
                        result = new byte[data.length], 0, data.length);
                }
            }
        }
        switch (error) {
            case 1:
                throw new RecordStoreNotOpenException("RecordStore.getRecord: "
                + "хранилище записей "+ name +" не открыто.");
            case 2:
                throw new InvalidRecordIDException("RecordStore.getRecord: "
                + "неизвестный идентификатор записи ("+ recordID +").");
            default:
                return result;
        }
    }

    /**
     * Определяет имя данного хранилища записей.
     *
     * @return имя данного хранилища записей.
     */
    public String getName()
    throws RecordStoreNotOpenException {
        return name;
    }

    /**
     * Метод возвращает перечисление записей хранилища записей, с которыми можно пользоваться в данном хранилище записей.
     *
     * @param filter - если не <code>null</code>, фильтр записей используется для возвращения перечисления набора только тех записей,
     * которые соответствуют фильтрации. В ином случае все записи могут вернуть результат.
     * @param comparator - если не <code>null</code>, компаратор записей используется для итерации перечисления отсортированного множества.
     * В ином случае порядок перебора элементов не опреледелён.
     * @param keepUpdated - если значение <code>true</code>, множество записей поддерживается в качестве окна в хранилище записей
     * и фильтруется и упорядочивается при добавлении обновляемых записей. Когда значением является <code>false</code>,
     * то набор записей - только моментальный снимок того, что записи были в объекте RecordStore, когда был вызван
     * <code>enumerateRecords()</code>.
     * @return объект RecordEnumeration, который может быть использован для просматривания записей хранилища записей.
     * @throws RecordStoreNotOpenException - когда данное хранилище записей закрыто.
     */
    public RecordEnumeration enumerateRecords(RecordFilter filter,
        RecordComparator comparator, boolean keepUpdated)
    throws RecordStoreNotOpenException {
        if (openedCount == 0) {
            throw new RecordStoreNotOpenException("RecordStore.enumerateRecords: "
            + "хранилище записей "+ name +" не открыто.");
        }
        // capture null parameters and set defaults
        return new Enumerator(filter == null ? DEFAULT_FILTER : filter,
            comparator == null ? DEFAULT_COMPARATOR : comparator, keepUpdated);
    }

    /*
     * Уведомляет все наблюдатели данного хранилища записей о событии добавления записи.
     *
     * @param recordID - идентификатор добавленной записи.
     */
    private void notifyListenersAdded(int recordID) {
        RecordListener[] listeners;
        RecordListener listener;
        // Listeners are called from the last slot to the first, outside MONITOR. A
        // RuntimeException from one listener is printed and does not stop the rest.
        int i = (listeners = this.listeners) == null ? 0 : listeners.length;
        for (; i-- > 0;) {
            if ((listener = listeners[i]) != null) {
                try {
                    listener.recordAdded(this, recordID);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*
     * Уведомляет все наблюдатели данного хранилища записей о событии изменения записи.
     *
     * @param recordID - идентификатор изменённой записи.
     */
    private void notifyListenersChanged(int recordID) {
        RecordListener[] listeners;
        RecordListener listener;
        int i = (listeners = this.listeners) == null ? 0 : listeners.length;
        for (; i-- > 0;) {
            if ((listener = listeners[i]) != null) {
                try {
                    listener.recordChanged(this, recordID);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*
     * Уведомляет все наблюдатели данного хранилища записей о событии удаления записи.
     *
     * @param recordID - идентификатор удалённой записи.
     */
    private void notifyListenersDeleted(int recordID) {
        RecordListener[] listeners;
        RecordListener listener;
        int i = (listeners = this.listeners) == null ? 0 : listeners.length;
        for (; i-- > 0;) {
            if ((listener = listeners[i]) != null) {
                try {
                    listener.recordDeleted(this, recordID);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*
     * Закрывает данное хранилище записей.
     */
    private void close() {
        // Clearing the listeners means an auto-updating Enumerator is no longer notified after the
        // store is closed, even if the store is opened again later.
        count = 0;
        records = null;
        listeners = null;
        System.out.println("RecordStore: внесены изменения в запись "+ name +".");
    }

    /*
     * Сохраняет данное хранилище записей.
     */
    private boolean saveData() {
        // attempt to create rms directory if not exists
        try {
            try {
                // The rms directory is created only when reading its attributes fails. Any failure
                // to create it is ignored here, and the file open below reports it instead.
                CloudFileSystem.instance.readAttributes(RMS_DIR_NAME, null);
            } catch (IOException e) {
                CloudFileSystem.instance.createDirectory(RMS_DIR_NAME);
            }
        } catch (IOException e) {
        }

        HandleOutputStream file;
        if ((file = new FileOutputStream(toFileName(name))).hasOpenError()) {
            return false;
        }
        try {
            DataOutputStream stream;
            try {
                // write all records
                int len = count;
                Record[] recs = records;

                (stream = new DataOutputStream(file))
                .writeLong(RMS_SIGNATURE);
                stream.writeInt(len);
                stream.writeInt(version);
                stream.writeLong(lastModified);
                stream.writeInt(nextID);
                // The reserved word completes the 32-byte header; loadData skips it.
                stream.writeInt(0);

                for (int i = 0; i < len;) {
                    Record rec;
                    stream.writeInt((rec = recs[i++]).getID());
                    int size;
                    stream.writeInt(size = rec.getSize());
                    stream.write(rec.getData());

                    // выравнивание данных нулями до границы 4 байт
                    switch (size & 3) {
                    case 1:
                        stream.writeByte(0);
                    case 2:
                        stream.writeByte(0);
                    case 3:
                        stream.writeByte(0);
                    }
                }
            } finally {
                file.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /*
     * Загружает данные данного хранилища записей.
     */
    private boolean loadData() {
        HandleInputStream file;
        // A missing or unreadable file resets the store to empty, with version and nextID both 1,
        // and returns false, so the caller can still create the store.
        if ((file = new FileInputStream(toFileName(name))).hasOpenError()) {
            version = nextID = 1;
            count = 0;
            lastModified = System.currentTimeMillis();
            records = null;
            return false;
        }
        try {
            DataInputStream stream;
            try {
                // test signature and if failed exit
                if ((stream = new DataInputStream(file)).readLong() != RMS_SIGNATURE) {
                    version = nextID = 1;
                    count = 0;
                    lastModified = System.currentTimeMillis();
                    records = null;
                    return false;
                }

                // load all records
                int len;
                count = len = stream.readInt();
                version = stream.readInt();
                lastModified = stream.readLong();
                nextID = stream.readInt();

                Record[] recs;
                records = (recs = new Record[len]);

                // Skips the reserved header word written as zero by saveData.
                stream.skipBytes(4);
                for (int id, size, i = 0; i < len;) {
                    byte[] data;
                    id = stream.readInt();
                    // readFully fills the whole record or throws EOFException at a truncated file.
                    stream.readFully(data = new byte[size = stream.readInt()]);

                    // Skips the same zero padding that saveData writes after each record, as 4
                    // minus the remainder of the size.
                    if ((size &= 3) != 0) { // skip padding [1..3]
                        stream.skipBytes(4 - size);
                    }

                    recs[i++] = new Record(id, data);
                }
            } finally {
                file.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // A file that cannot be read to its end resets the store to empty, as above.
            version = nextID = 1;
            count = 0;
            lastModified = System.currentTimeMillis();
            records = null;
            return false;
        }
    }

    /*
     * Возвращает индекс записи с указанным идентификатором, либо -1.
     */
    private int indexOfRecord(int recordID) {
        Record[] recs = records;
        // Searches backward through the first count slots. Records are kept in the order they were
        // added, so IDs are not sorted and a linear scan is needed.
        for (int i = count; i-- > 0;) {
            if (recs[i].getID() == recordID) {
                return i;
            }
        }
        return -1;
    }
}
