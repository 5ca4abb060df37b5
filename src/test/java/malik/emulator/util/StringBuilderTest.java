/*
 * Exercises the package's own StringBuilder: it grows past its capacity of 2, null appends add
 * nothing, and out-of-range insert positions clamp to the ends. delete stops at the end, and a
 * reversed range removes nothing.
 */
package malik.emulator.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class StringBuilderTest {
    @Test
    public void editsGrowClampAndIgnoreNull() {
        StringBuilder s = new StringBuilder(2);
        s.append("hello").append((String) null).append((char[]) null, 0, 0).append(" ").append("world".toCharArray(), 1, 3);
        assertEquals("hello orl", s.toString());
        s.insert(-5, "[").insert(99, "]").insert(1, new char[] {'x', 'y'}, 1, 1);
        assertEquals("[yhello orl]", s.toString());
        s.delete(7, 100).delete(3, 1);
        assertEquals("[yhello", s.toString());
        char[] dst = new char[4];
        // copy takes [2, 5), "hel", into dst from index 1; a range ending at 8, past the length of
        // 7, throws.
        s.copy(2, 5, dst, 1);
        assertArrayEquals(new char[] {0, 'h', 'e', 'l'}, dst);
        s.set(0, '(');
        assertEquals(7, s.length());
        assertEquals("(yhello", s.toString());
        try {
            s.copy(5, 8, dst, 0);
            fail();
        } catch (StringIndexOutOfBoundsException expected) {
        }
        s.clear();
        assertEquals("", s.toString());
    }
}
