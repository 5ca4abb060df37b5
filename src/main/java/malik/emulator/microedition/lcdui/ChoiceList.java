/*
 * Keeps two arrays, icons and fonts, parallel to the menu's strings. Each insert or delete here
 * first updates the string list through the base menu, then shifts both arrays by the same step,
 * so index i of every array describes row i. Row height follows the tallest row font, so calls
 * that change a font re-apply the current selection, which makes the base menu recompute the
 * scroll range. paint replaces the base drawing with an optional icon followed by the text in the
 * row's own font, centred vertically.
 */
package malik.emulator.microedition.lcdui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import malik.emulator.util.Array;

/**
 *  Список элементов всплывающего ChoiceGroup: у каждой строки свой значок и
 *  свой шрифт. Команда типа OK становится командой выбора, которую передают
 *  клавиша выбора и повторное касание выбранной строки.
 */
public class ChoiceList extends TextMenu {

    /**
     * Both arrays start with 8 slots and double together, so their length is never below the row
     * count.
     */
    private Image[] icons = new Image[8];
    private Font[] fonts = new Font[8];

    /**
     *  Создаёт пустой список.
     *
     *  @param title заголовок.
     *  @param style стиль шкалы прокрутки; <code>null</code> — стиль по умолчанию.
     */
    public ChoiceList(String title, ScrollBarStyle style) {
        super(title, style);
    }

    public int append(String text, Image icon) {
        return append(text, icon, null);
    }

    public synchronized int append(String text, Image icon, Font font) {
        int index = size();
        insert(index, text, icon);
        // insert has already set the default font; this replaces it, and re-applying the selection
        // lets correctScrollBar see the new tallest font.
        fonts[index] = font != null ? font : Font.getDefaultFont();
        setSelectedIndex(getSelectedIndex());
        return index;
    }

    public synchronized void insert(int index, String text, Image icon) {
        int n = size();
        Image[] icons = this.icons;
        Font[] fonts = this.fonts;

        // Growth happens before the base insert. For example, the ninth row doubles both arrays
        // from 8 to 16 slots, so the shift below has room for n + 1 entries.
        if (n == icons.length) {
            Array.copy(icons, 0, icons = this.icons = new Image[n << 1], 0, n);
            Array.copy(fonts, 0, fonts = this.fonts = new Font[n << 1], 0, n);
        }

        super.insert(index, text);
        // Moves rows index..n-1 one slot right, following the string that the base insert placed
        // at index.
        Array.copy(icons, index, icons, index + 1, n - index);
        Array.copy(fonts, index, fonts, index + 1, n - index);
        icons[index] = icon;
        fonts[index] = Font.getDefaultFont();
        repaint();
    }

    public synchronized void delete(int index) {
        super.delete(index);
        int n = size();
        // Here n is the count after deletion. Shifting n - index entries left and nulling slot n
        // drops the deleted row's icon and font.
        Array.copy(icons, index + 1, icons, index, n - index);
        Array.copy(fonts, index + 1, fonts, index, n - index);
        icons[n] = null;
        fonts[n] = null;
    }

    public synchronized void deleteAll() {
        Array.fill(icons, 0, icons.length, null);
        Array.fill(fonts, 0, fonts.length, null);
        super.deleteAll();
    }

    /**
     *  Заменяет текст и значок строки; выбор остаётся на месте.
     */
    public synchronized void setString(int index, String text, Image icon) {
        // Deleting and reinserting each move the selection, so it is saved first and restored
        // afterwards. For example, with 3 rows and row 2 selected, deleting row 2 drops the
        // selection to 1, inserting at 2 leaves it at 1, and setSelectedIndex puts it back at 2.
        Font font = fonts[index];
        int selected = getSelectedIndex();
        delete(index);
        insert(index, text, icon);
        fonts[index] = font;
        setSelectedIndex(selected);
    }

    public synchronized void setFont(int index, Font font) {
        if (index < 0 || index >= size()) {
            throw new IndexOutOfBoundsException("ChoiceList.setFont: аргумент index выходит из диапазона.");
        }
        // A null font falls back to the default font. Re-applying the selection recomputes the
        // scroll range for the possibly changed row height.
        fonts[index] = font != null ? font : Font.getDefaultFont();
        setSelectedIndex(getSelectedIndex());
    }

    /**
     *  Самый высокий из шрифтов строк: по нему считается высота строки.
     */
    protected Font getItemFont() {
        Font[] fonts = this.fonts;
        Font tallest = Font.getDefaultFont();

        // Rows without a font are skipped, and the default font is the floor, so rows are never
        // shorter than the default.
        for (int i = size(); i-- > 0; ) {
            Font font;
            if ((font = fonts[i]) != null && font.getHeight() > tallest.getHeight()) {
                tallest = font;
            }
        }

        return tallest;
    }

    protected synchronized void paint(Graphics g) {
        int line = getItemFont().getHeight() + 4;
        int width = getWidth();
        int clipY = g.getClipY();
        int first = clipY / line;
        int last = (clipY + g.getClipHeight() - 1) / line;
        int selected = getSelectedIndex();
        int count = size();

        for (int i = first; i <= last && i < count; i++) {
            int top = i * line;
            int x = 2;
            Font font = fonts[i];
            Image icon = icons[i];

            paintRow(g, i == selected, top, width, line);

            if (icon != null) {
                // The icon gets a square of line - 4 pixels, 2 pixels below the row top. The text
                // then starts at x = line, e.g. at 20 for a 20-pixel row.
                g.drawStretch(icon, x, top + 2, line - 4, line - 4, 0);
                x += line - 2;
            }

            g.setFont(font);
            // The text is cut with an ellipsis to the width left after x minus a 2-pixel margin,
            // and centred in the row by its own font height.
            g.drawString(MultilinedStringBuilder.truncate(getString(i), font, width - x - 2), x,
                top + ((line - font.getHeight()) >> 1), Graphics.LEFT | Graphics.TOP);
        }
    }

}
