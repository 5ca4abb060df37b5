package malik.emulator.microedition.lcdui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.ScrollBar;

import malik.emulator.application.PointerEvent;

/**
 *  Вид вертикальной шкалы прокрутки: её толщина, отрисовка и отклик на
 *  манипулятор. Ползунок занимает долю дорожки, равную доле видимой
 *  страницы в содержимом.
 */
public abstract class ScrollBarStyle {

    /**
     *  Возвращает толщину шкалы в пикселах.
     */
    public abstract int size();

    /** Цвет дорожки (RGB). */
    protected abstract int trackColor();

    /** Цвет ползунка (RGB). */
    protected abstract int thumbColor();

    /**
     *  Рисует шкалу в прямоугольнике 0, 0, size, height графики g.
     */
    public void verticalScrollBarPaintEvent(ScrollBar bar, Graphics g, int size, int height) {
        g.setColor(trackColor());
        g.fillRect(0, 0, size, height);
        int[] thumb = thumb(bar, height);
        g.setColor(thumbColor());
        // The thumb is inset 1 px on each side, so a size below 3 draws no thumb.
        g.fillRect(1, thumb[0], size - 2, thumb[1]);
    }

    /**
     *  Нажатие или перетаскивание на шкале ставит середину ползунка под
     *  указатель. Координаты события отсчитываются от верха шкалы.
     */
    public void verticalScrollBarPointerEvent(ScrollBar bar, PointerEvent event, int width, int height) {
        switch (event.getAction()) {
        // Actions 9, 10 and 14 move the thumb; every other action is ignored.
        case 9:
        case 10:
        case 14: {
            int[] thumb = thumb(bar, height);
            int free = height - thumb[1];
            int max = bar.getRange() - bar.getPage();

            if (free > 0 && max > 0) {
                // This centres the thumb on the pointer, scaling the free track onto the scroll
                // range in long arithmetic. Example: height 100, thumb 20, range 500, page 100, y
                // 50 gives (50 - 10) * 400 / 80 = 200.
                bar.setPosition((int) ((long) (event.getY() - (thumb[1] >> 1)) * max / free));
            }
            break;
        }
        }
    }

    /**
     *  Возвращает верх и высоту ползунка на дорожке высотой height.
     */
    private static int[] thumb(ScrollBar bar, int height) {
        int range = bar.getRange();
        int page = bar.getPage();
        int max = range - page;

        // When there is nothing to scroll or no track, the thumb fills the whole track.
        if (max <= 0 || height <= 0) {
            return new int[] { 0, height };
        }

        int h = (int) ((long) height * page / range);

        // The thumb is at least 8 px tall, or the whole track when the track is shorter than that.
        if (h < 8) {
            h = (height < 8) ? height : 8;
        }

        int pos = bar.getPosition();

        // A position past max is capped, so the thumb never leaves the track. Example: height 100,
        // thumb 20, position 200, max 400 gives a top of 40.
        return new int[] { (int) ((long) (height - h) * ((pos > max) ? max : pos) / max), h };
    }

}
