/*
 * A 6-pixel-thick scroll bar style; the base style paints its track and thumb in the two colors
 * given here.
 */
package malik.emulator.microedition.lcdui;

/**
 *  Вид шкалы прокрутки системных полей ввода.
 */
public class SystemScrollBarStyle extends ScrollBarStyle {

    public SystemScrollBarStyle() {
    }

    public int size() {
        return 6;
    }

    protected int trackColor() {
        return 0xf0f0f0;
    }

    protected int thumbColor() {
        return 0x2050a0;
    }

}
