package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;

/**
 * Класс Layer является общим предком слоёв игры: спрайтов (Sprite) и карт тайлов (TiledLayer).
 * Слой имеет положение, размеры и признак видимости. Поля доступны потомкам из этого пакета напрямую
 * и читаются под блокировкой monitor.
 */
public abstract class Layer {
    /** Объект блокировки слоя. */
    final Object monitor = new Object();

    /** Видимость слоя. Новый слой видим. */
    boolean visibility = true;

    /** Координата по оси X левого верхнего угла слоя. */
    int left;

    /** Координата по оси Y левого верхнего угла слоя. */
    int top;

    /** Ширина слоя. */
    int width;

    /** Высота слоя. */
    int height;

    /**
     * Package-private, so only classes of this package can extend Layer.
     */
    Layer() {
    }

    /**
     * Рисует слой, если он видим.
     *
     * @param g Объект Graphics, на котором рисуется слой.
     */
    public abstract void paint(Graphics g);

    /**
     * Задаёт положение левого верхнего угла слоя.
     */
    public void setPosition(int x, int y) {
        synchronized(monitor) {
            // Both coordinates change under one lock. A caller of getX and then getY can still see
            // a move between the two calls.
            left = x;
            top = y;
        }
    }

    /**
     * Сдвигает слой на dx по горизонтали и на dy по вертикали.
     */
    public void move(int dx, int dy) {
        synchronized(monitor) {
            // The sums are int and wrap on overflow.
            left += dx;
            top += dy;
        }
    }

    /** Возвращает координату по оси X левого верхнего угла слоя. */
    public final int getX() {
        synchronized(monitor) {
            return left;
        }
    }

    /** Возвращает координату по оси Y левого верхнего угла слоя. */
    public final int getY() {
        synchronized(monitor) {
            return top;
        }
    }

    /** Возвращает ширину слоя. */
    public final int getWidth() {
        // This class never sets width or height; subclasses set them.
        synchronized(monitor) {
            return width;
        }
    }

    /** Возвращает высоту слоя. */
    public final int getHeight() {
        synchronized(monitor) {
            return height;
        }
    }

    /** Задаёт видимость слоя. */
    public void setVisible(boolean visible) {
        visibility = visible;
    }

    /** Возвращает true, если слой видим. */
    public final boolean isVisible() {
        return visibility;
    }
}
