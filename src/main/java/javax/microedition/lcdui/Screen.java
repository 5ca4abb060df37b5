/*
 * Base class for screens whose content the implementation draws itself: each subclass supplies
 * paint, and this class gives the defaults. By default a screen has a 2-pixel margin at the top
 * and bottom and none at the sides, has no input focus, and ignores keyboard, pointer and
 * invalidate events. Requests that need focus throw IllegalStateException.
 */
package javax.microedition.lcdui;

import malik.emulator.application.KeyboardEvent;
import malik.emulator.application.PointerEvent;

/**
 * <code>Screen</code> является абстрактным суперклассом экранов, содержимое 
 * которых отрисовывается самой реализацией. По умолчанию экран не 
 * поддерживает фокус ввода на элементах.
 * 
 */
public abstract class Screen extends Displayable {
 
    Screen(String title, Ticker ticker, boolean fullScreen) {
        super(title, ticker, fullScreen); 
    }
    
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    // Отрисовка
    
    abstract void paint(ScreenGraphics g);
    
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    // Геттеры - границы
    
    int getMarginLeft() {
        return 0;
    }
    
    /**
     * Only the vertical margins are non-zero: 2 at top and bottom, against 0 at left and right.
     */
    int getMarginTop() {
        return 2;
    }

    int getMarginRight() {
        return 0;
    }
    
    int getMarginBottom() {
        return 2;
    }
    
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    // Фокус ввода
    
    void setFocus(Item item, Display display) {
        // Fails rather than ignoring the item, which matches focusSupported returning false.
        throw new IllegalStateException("Display.setCurrentItem: " + 
            "экран-владелец не поддерживает установку фокуса ввода на элемент.");
    }
    
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    // Методы-события
    
    void onClientKeyboardEvent(KeyboardEvent event) {
    }
    
    void onClientPointerEvent(PointerEvent event) {
    }
    
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    // Методы-запросы - состояние
    
    void requestStateChanged(Item item) {
        // Rejects item state changes the same way setFocus rejects focus.
        throw new IllegalStateException("Item.notifyStateChanged: " +
            "экран-владелец не поддерживает установку фокуса ввода на элемент.");
    }
    
    /**
     * Empty by default, so an invalidation request has no effect unless a subclass overrides this.
     */
    void requestInvalidate() {
    }
    
    boolean focusSupported() {
        return false;
    }
    
    boolean isFocused(Item item) {
        return false;
    }
    
}
