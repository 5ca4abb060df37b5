package malik.emulator.microedition.lcdui;

/**
 *  Вид шкалы прокрутки по умолчанию для экранов поверх дисплея.
 */
public class ScreenScrollBarStyle extends ScrollBarStyle {

    public ScreenScrollBarStyle() {
    }

    public int size() {
        // Thickness in pixels. The thumb is drawn 1 px in from each side, so it is 6 px wide.
        return 8;
    }

    protected int trackColor() {
        return 0xdcdcdc;
    }

    protected int thumbColor() {
        return 0x808080;
    }

}
