/*
 * Checks record stores end to end in a temporary folder. Each test opens its own store by name,
 * adds, changes and deletes records, then checks ids, versions, enumeration order, listener calls
 * and the files under rms/. The class setup points the cloud root property at that folder before
 * any store is opened, so all tests share one directory. The child helper starts a second JVM on
 * the same directory and reads back its "> " lines, which shows that data and names come from disk
 * and not from memory.
 */
package javax.microedition.rms;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Record stores as a MIDlet uses them, kept in a temporary sandbox folder.
 */
public class RecordStoreTest {
    /**
     * The sandbox directory: every test uses it, and child JVMs get its path too.
     */
    private static File root;

    @BeforeClass
    public static void sandbox() throws Exception {
        root = Files.createTempDirectory("rms-test").toFile();
        // This must be set before the first openRecordStore call; child passes the same path with
        // -D so the second JVM sees these files.
        System.setProperty("malik.emulator.cloud.root", root.getPath());
    }

    private static byte[] b(String s) {
        // For the ASCII strings used here the byte count equals the string length, which the tests
        // pass as record sizes.
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void recordsAndErrors() throws Exception {
        try {
            // With creation not allowed, a missing store is an error and not an empty new store.
            RecordStore.openRecordStore("absent", false);
            fail();
        } catch (RecordStoreNotFoundException expected) {
        }
        RecordStore rs = RecordStore.openRecordStore("crud", true);
        // A new store starts record ids at 1.
        assertEquals(1, rs.getNextRecordID());
        int a = rs.addRecord(b("alpha"), 0, 5);
        // Offset 1 and length 4 of "xbetax" store just "beta", which the check below reads back.
        int b = rs.addRecord(b("xbetax"), 1, 4);
        // Null data with length 0 still makes a record: it gets id 3 and size 0.
        int c = rs.addRecord(null, 0, 0);
        assertArrayEquals(new int[] {1, 2, 3}, new int[] {a, b, c});
        assertArrayEquals(b("beta"), rs.getRecord(b));
        assertEquals(0, rs.getRecordSize(c));
        rs.setRecord(a, b("ALPHA!"), 0, 6);
        byte[] dst = new byte[8];
        // Reading into an 8-byte buffer at offset 1 returns the copied length, 6, so bytes 1 to 6
        // hold the new data.
        assertEquals(6, rs.getRecord(a, dst, 1));
        assertEquals("ALPHA!", new String(dst, 1, 6, StandardCharsets.UTF_8));
        rs.deleteRecord(b);
        assertEquals(2, rs.getNumRecords());
        assertEquals(4, rs.addRecord(b("d"), 0, 1)); // ids are never reused
        assertArrayEquals(b("d"), rs.getRecord(4));
        // The six changes are three adds, one set, one delete and one more add.
        assertEquals(7, rs.getVersion()); // 1, then six changes
        try {
            rs.getRecord(b);
            fail();
        } catch (InvalidRecordIDException expected) {
        }
        try {
            // Record a now holds 6 bytes, and a 5-byte buffer must raise an exception rather than
            // be filled partly.
            rs.getRecord(a, new byte[5], 0);
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        rs.closeRecordStore();
        // Once closed, the store rejects calls, and a second close also throws.
        try {
            rs.getNumRecords();
            fail();
        } catch (RecordStoreNotOpenException expected) {
        }
        try {
            rs.closeRecordStore();
            fail();
        } catch (RecordStoreNotOpenException expected) {
        }
    }

    @Test
    public void reopenedFromAnotherJvm() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("persist", true);
        byte[] big = new byte[20001]; // larger than the stream buffer, size not a multiple of 4
        for (int i = 0; i < big.length; i++) {
            // Multiplying by 31 makes each byte vary with its position, so a hash comparison
            // catches bytes that are lost or moved.
            big[i] = (byte) (i * 31);
        }
        rs.addRecord(b("one"), 0, 3);
        rs.addRecord(b("two"), 0, 3);
        rs.addRecord(big, 0, big.length);
        // Deleting id 2 leaves a gap that Child must skip; after four adds the next id is 5.
        rs.deleteRecord(2);
        rs.addRecord(b("four"), 0, 4);
        int version = rs.getVersion();
        rs.closeRecordStore();
        // The store is written as its name plus ".rms" under rms/ in the sandbox.
        assertTrue(new File(root, "rms/persist.rms").isFile());

        List<String> out = child("reopen", "persist");
        // The child reports the version taken before close, next id 5, three records, and hashes
        // for ids 1, 3 and 4 only.
        assertEquals(Arrays.asList("version " + version, "next 5", "count 3",
            "1 " + Arrays.hashCode(b("one")), "3 " + Arrays.hashCode(big), "4 " + Arrays.hashCode(b("four"))), out);
    }

    @Test
    public void enumeration() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("enum", true);
        for (String s : new String[] {"pear", "apple", "kiwi", "fig", "plum"}) {
            rs.addRecord(b(s), 0, s.length());
        }
        // Records by id: pear 1, apple 2, kiwi 3, fig 4, plum 5; without kiwi, sorted they read
        // apple, fig, pear, plum.
        RecordFilter notKiwi = data -> !new String(data, StandardCharsets.UTF_8).equals("kiwi");
        RecordComparator alpha = (x, y) -> Integer.signum(
            new String(x, StandardCharsets.UTF_8).compareTo(new String(y, StandardCharsets.UTF_8)));
        // false asks for a snapshot that ignores later adds.
        RecordEnumeration e = rs.enumerateRecords(notKiwi, alpha, false);
        assertEquals(4, e.numRecords());
        // The first step gives apple, the next two give fig (4) and pear (1), and stepping back
        // from pear gives fig again.
        assertEquals("apple", new String(e.nextRecord(), StandardCharsets.UTF_8));
        assertEquals(4, e.nextRecordId()); // fig
        assertEquals(1, e.nextRecordId()); // pear
        assertEquals(4, e.previousRecordId());
        // After reset, previousRecord starts from the end and gives plum, so no next element is
        // left.
        e.reset();
        assertEquals("plum", new String(e.previousRecord(), StandardCharsets.UTF_8));
        assertFalse(e.hasNextElement());
        try {
            e.nextRecordId();
            fail();
        } catch (InvalidRecordIDException expected) {
        }

        // With keepUpdated true, banana added later joins the sorted order apple, banana, fig,
        // pear, plum, so the second nextRecord is banana.
        RecordEnumeration live = rs.enumerateRecords(notKiwi, alpha, true);
        rs.addRecord(b("banana"), 0, 6);
        assertEquals(4, e.numRecords()); // a snapshot
        assertEquals(5, live.numRecords());
        live.nextRecord();
        assertEquals("banana", new String(live.nextRecord(), StandardCharsets.UTF_8));
        rs.closeRecordStore();
        try {
            rs.enumerateRecords(null, null, false);
            fail();
        } catch (RecordStoreNotOpenException expected) {
        }
    }

    @Test
    public void listenerIsTold() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("listen", true);
        final StringBuilder log = new StringBuilder();
        RecordListener listener = new RecordListener() {
            public void recordAdded(RecordStore s, int id) { log.append("+").append(id); }
            public void recordChanged(RecordStore s, int id) { log.append("~").append(id); }
            public void recordDeleted(RecordStore s, int id) { log.append("-").append(id); }
        };
        rs.addRecordListener(listener);
        // The expected log shows one event per change; adding z after removal adds nothing.
        rs.addRecordListener(listener); // added once only
        int id = rs.addRecord(b("x"), 0, 1);
        rs.setRecord(id, b("y"), 0, 1);
        rs.deleteRecord(id);
        rs.removeRecordListener(listener);
        rs.addRecord(b("z"), 0, 1);
        assertEquals("+1~1-1", log.toString());
        rs.closeRecordStore();
    }

    @Test
    public void listAndDeleteWithCapitalsAndCyrillic() throws Exception {
        // The name mixes Cyrillic letters, a space and a capital letter, all of which the file
        // name must escape.
        String name = "Рекорды Hi";
        RecordStore rs = RecordStore.openRecordStore(name, true);
        rs.addRecord(b("1"), 0, 1);
        rs.closeRecordStore();
        // Each character is written as $ plus four hex digits, the capital H and the space
        // included; only the lowercase i stays as it is.
        assertTrue(new File(root, "rms/$0420$0435$043A$043E$0440$0434$044B$0020$0048i.rms").isFile());
        assertTrue(child("list").contains(name)); // decoded from the file name in a new JVM

        RecordStore open = RecordStore.openRecordStore("busy", true);
        try {
            // Deleting an open store fails with a general RecordStoreException, not the not-found
            // subtype.
            RecordStore.deleteRecordStore("busy");
            fail();
        } catch (RecordStoreException expected) {
            assertFalse(expected instanceof RecordStoreNotFoundException);
        }
        open.closeRecordStore();

        // Closed now, so the delete succeeds; "busy" was only closed and stays listed.
        RecordStore.deleteRecordStore(name);
        assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains(name));
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("busy"));
        try {
            // After deletion the name is unknown both to open without creation and to delete.
            RecordStore.openRecordStore(name, false);
            fail();
        } catch (RecordStoreNotFoundException expected) {
        }
        try {
            RecordStore.deleteRecordStore(name);
            fail();
        } catch (RecordStoreNotFoundException expected) {
        }
    }

    @Test
    public void truncatedFileOpensEmptyWhenCreationIsAllowed() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("cut", true);
        rs.addRecord(b("first"), 0, 5);
        rs.addRecord(b("second!!"), 0, 8);
        rs.closeRecordStore();
        // 32 header bytes, then the two records in 16 bytes each: the cut falls in the last data
        try (RandomAccessFile file = new RandomAccessFile(new File(root, "rms/cut.rms"), "rw")) {
            // 32 + 16 + 16 = 64 bytes, so a length of 61 cuts off the last three bytes of the
            // second record.
            file.setLength(61);
        }
        rs = RecordStore.openRecordStore("cut", true);
        // The whole damaged store is dropped, not only the cut record: the count is 0 and ids
        // start at 1 again.
        assertEquals(0, rs.getNumRecords());
        assertEquals(1, rs.addRecord(b("x"), 0, 1));
        rs.closeRecordStore();
    }

    /** Runs {@link Child} in a new JVM on the same sandbox and returns its result lines. */
    private static List<String> child(String... args) throws Exception {
        // The command uses the running JDK's java, surefire's test classpath when that property is
        // set (otherwise java.class.path), the same sandbox property, Child's class name and then
        // the arguments.
        List<String> cmd = new ArrayList<>(Arrays.asList(
            System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
            "-Dmalik.emulator.cloud.root=" + root.getPath(), Child.class.getName()));
        cmd.addAll(Arrays.asList(args));
        // Child error output goes to the test's own output so failures are visible; only standard
        // output is captured.
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            // All output is read before waitFor, so the child cannot block on a full pipe.
            in.transferTo(bytes);
        }
        // An uncaught exception in Child gives a nonzero exit code and fails the test here.
        assertEquals(0, p.waitFor());
        List<String> result = new ArrayList<>();
        for (String line : bytes.toString(StandardCharsets.UTF_8).split("\n")) {
            // Only lines marked "> " count as results; any other output is ignored.
            if (line.startsWith("> ")) {
                result.add(line.substring(2));
            }
        }
        return result;
    }

    /**
     * Runs in the second JVM: "list" prints every store name; any other first argument opens the
     * store named by the second argument, without creating it, and prints its version, next id,
     * count and per-record hashes.
     */
    public static final class Child {
        public static void main(String[] args) throws Exception {
            // UTF-8 output matches the parent's decoding, so Cyrillic names come back unchanged.
            PrintStream out = new PrintStream(System.out, true, "UTF-8");
            if (args[0].equals("list")) {
                for (String n : RecordStore.listRecordStores()) {
                    out.println("> " + n);
                }
                return;
            }
            RecordStore rs = RecordStore.openRecordStore(args[1], false);
            out.println("> version " + rs.getVersion());
            out.println("> next " + rs.getNextRecordID());
            out.println("> count " + rs.getNumRecords());
            // Checks every id below the next id; deleted ones throw and are skipped.
            for (int id = 1; id < rs.getNextRecordID(); id++) {
                try {
                    out.println("> " + id + " " + Arrays.hashCode(rs.getRecord(id)));
                } catch (InvalidRecordIDException deleted) {
                }
            }
        }
    }
}
