package malik.emulator.microedition.lcdui;

import javax.microedition.lcdui.Font;

import malik.emulator.util.Array;
import malik.emulator.util.StringBuilder;

/**
 *  Строка, разбитая на строки экрана. Метод split строит таблицу строк по
 *  содержимому content[0, length): строка кончается на символе '\n' (он в
 *  длину строки не входит) или там, где её ширина в заданном шрифте
 *  превысила бы заданную; тогда перенос делается по последнему пробелу
 *  строки (пробел в строку не входит), а без пробела — по символу. В строке
 *  всегда есть хотя бы один символ, кроме пустых строк; пустой текст и текст
 *  на '\n' дают в конце пустую строку, так что строк всегда не меньше одной.
 */
public class MultilinedStringBuilder extends StringBuilder {

    private int[] offsets = new int[16];
    private int[] lengths = new int[16];
    /**
     * Before the first split, lines() is 1 with offset and length 0.
     */
    private int lines = 1;

    public MultilinedStringBuilder() {
        super();
    }

    public MultilinedStringBuilder(int capacity) {
        super(capacity);
    }

    /**
     *  Возвращает текст, укороченный так, чтобы он уместился в width пикселах
     *  шрифта font; укороченный текст кончается многоточием.
     */
    public static String truncate(String text, Font font, int width) {
        // Text that is null or already fits is returned as is. Example: width 30, a 6 px ellipsis
        // and 5 px characters leave a 24 px limit, so 4 characters plus the ellipsis are kept.
        if (text == null || font.stringWidth(text) <= width) {
            return text;
        }

        String ellipsis = "\u2026";
        int limit = width - font.stringWidth(ellipsis);
        int len = text.length();
        int w = 0;
        int i = 0;

        for (; i < len; i++) {
            int cw = font.charWidth(text.charAt(i));

            if (w + cw > limit) {
                break;
            }

            w += cw;
        }

        // A width too narrow for the ellipsis itself gives an empty string.
        return (limit < 0) ? "" : text.substring(0, i).concat(ellipsis);
    }

    /**
     *  Разбивает текст на строки шириной не более width пикселов шрифта font.
     */
    public void split(Font font, int width) {
        char[] chars = content;
        int len = length;
        int count = 0;
        int start = 0;

        for (;;) {
            int pos = start;
            int w = 0;
            int end;
            int next;

            for (;;) {
                if (pos >= len) {
                    end = next = pos;
                    break;
                }

                char c = chars[pos];

                if (c == '\n') {
                    end = pos;
                    next = pos + 1;
                    break;
                }

                w += font.charWidth(c);

                // The check pos > start keeps at least one character per line, even one wider than
                // width, so the outer loop always advances.
                if (w > width && pos > start) {
                    // Перенос по последнему пробелу строки, иначе по символу.
                    int space = pos;

                    // The search starts at the character before pos. A space at start does not
                    // count, so a wrap never produces an empty line.
                    while (--space > start && chars[space] != ' ') {
                    }

                    if (space > start) {
                        end = space;
                        next = space + 1;
                    } else {
                        // With no space to break at, the overflowing character starts the next
                        // line. Example: "ab cd" with 5 px characters and width 17 gives "ab"
                        // (offset 0, length 2) and "cd" (offset 3, length 2).
                        end = next = pos;
                    }
                    break;
                }

                pos++;
            }

            // Both tables double together so they keep the same length.
            if (count == offsets.length) {
                int[] grown;

                Array.copy(offsets, 0, grown = new int[count << 1], 0, count);
                offsets = grown;
                Array.copy(lengths, 0, grown = new int[count << 1], 0, count);
                lengths = grown;
            }

            offsets[count] = start;
            lengths[count++] = end - start;

            // Последняя строка кончается на конце текста; после '\n' в конце
            // текста идёт ещё одна, пустая.
            if (end >= len) {
                break;
            }

            start = next;
        }

        lines = count;
    }

    /**
     *  Возвращает число строк (не меньше одной).
     */
    public int lines() {
        return lines;
    }

    /**
     *  Возвращает номер строки, в которой стоит позиция position: последнюю
     *  строку, начинающуюся не позже неё.
     */
    public int lineAt(int position) {
        int[] offsets = this.offsets;
        int low = 0;
        int high = lines - 1;

        while (low < high) {
            int mid = (low + high + 1) >>> 1;

            if (offsets[mid] <= position) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }

        return low;
    }

    public int lineOffset(int line) {
        checkLine("MultilinedStringBuilder.lineOffset", line);
        return offsets[line];
    }

    public int lineLength(int line) {
        checkLine("MultilinedStringBuilder.lineLength", line);
        return lengths[line];
    }

    private void checkLine(String method, int line) {
        if (line < 0 || line >= lines) {
            throw new IndexOutOfBoundsException(method + ": аргумент line выходит из диапазона.");
        }
    }

}
