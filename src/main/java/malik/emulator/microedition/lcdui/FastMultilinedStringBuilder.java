/*
 * Caches the line table of the base builder. split does the work only when the text changed
 * through clear or insertString, or when the font or width differs from the last split. modified
 * starts true, so the first split always runs.
 */
package malik.emulator.microedition.lcdui;

import javax.microedition.lcdui.Font;

/**
 *  Многострочная строка, которая разбивает текст заново, только если с
 *  прошлого разбиения изменились текст, шрифт или ширина.
 */
public class FastMultilinedStringBuilder extends MultilinedStringBuilder {

    private boolean modified = true;
    private Font splitFont;
    private int splitWidth;

    public FastMultilinedStringBuilder() {
        super();
    }

    public void split(Font font, int width) {
        // Fonts are compared by reference, so an equal but distinct Font object also forces a new
        // split.
        if (modified || font != splitFont || width != splitWidth) {
            super.split(font, width);
            modified = false;
            splitFont = font;
            splitWidth = width;
        }
    }

    public void clear() {
        super.clear();
        modified = true;
    }

    protected void insertString(int position, String str) {
        super.insertString(position, str);
        modified = true;
    }

}
