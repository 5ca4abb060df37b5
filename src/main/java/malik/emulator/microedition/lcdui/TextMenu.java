/*
 * Stores strings in a doubling array with a count and a selected index, all changed under one
 * monitor. Every change ends in correctScrollBar, which sets the scroll range to rows times row
 * height, scrolls the selected row into view and repaints. Key events move the selection or fire
 * the select command. A pointer press on the already selected row, followed by a release on that
 * same row, also fires it. paint draws only the rows that cross the clip, and subclasses can reuse
 * paintRow and override getItemFont to change row height.
 */
package malik.emulator.microedition.lcdui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.CustomSurfaceScreen;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.ScrollBar;

import malik.emulator.application.KeyboardEvent;
import malik.emulator.application.PointerEvent;
import malik.emulator.media.graphics.RasterCanvas;
import malik.emulator.microedition.DeviceManager;
import malik.emulator.microedition.DeviceSettings;
import malik.emulator.util.Array;

/**
 *  Меню из строк текста с одной выбранной строкой. Выбор двигают клавиши
 *  вверх и вниз и манипулятор; клавиша выбора и повторное касание выбранной
 *  строки передают слушателю команду выбора (setSelectCommand).
 */
public class TextMenu extends CustomSurfaceScreen {

    /**
     * Guards items, count and selected while they change; size and getSelectedIndex read without
     * it.
     */
    private final Object monitor = new Object();
    private String[] items = new String[8];
    private int count;
    /**
     * -1 only while the menu is empty; otherwise insert, delete and setSelectedIndex keep it
     * within 0..count-1.
     */
    private int selected = -1;
    /**
     * Index of the row pressed while it was already selected, or -1.
     */
    private int pressed = -1;
    private Command selectCommand;
    private CommandListener listener;

    /**
     *  Создаёт пустое меню.
     *
     *  @param title заголовок.
     *  @param style стиль шкалы прокрутки; <code>null</code> — стиль по умолчанию.
     */
    public TextMenu(String title, ScrollBarStyle style) {
        super(title, 0, true, style);
    }

    /**
     *  Добавляет строку в конец меню и возвращает её номер.
     */
    public int append(String text) {
        // Holding the monitor keeps the chosen index equal to count until the insertion is done;
        // insert re-enters the same monitor.
        synchronized (monitor) {
            int index = count;
            insert(index, text);
            return index;
        }
    }

    public void insert(int index, String text) {
        if (text == null) {
            throw new NullPointerException("TextMenu.insert: аргумент text равен нулевой ссылке.");
        }

        synchronized (monitor) {
            int n = count;

            if (index < 0 || index > n) {
                throw new IndexOutOfBoundsException("TextMenu.insert: аргумент index выходит из диапазона.");
            }

            String[] list = items;

            if (n == list.length) {
                Array.copy(list, 0, list = items = new String[n << 1], 0, n);
            }

            // Moves the tail one slot right; for an append n - index is 0 and nothing moves.
            Array.copy(list, index, list, index + 1, n - index);
            list[index] = text;
            count = n + 1;

            // The first string selects row 0. An insertion at or before the selection shifts it,
            // so the same string stays selected: with row 2 selected, inserting at 1 selects 3.
            if (selected < 0) {
                selected = 0;
            } else if (selected >= index) {
                selected++;
            }

            correctScrollBar();
        }
    }

    public void delete(int index) {
        synchronized (monitor) {
            int n = count;

            if (index < 0 || index >= n) {
                throw new IndexOutOfBoundsException("TextMenu.delete: аргумент index выходит из диапазона.");
            }

            String[] list = items;
            Array.copy(list, index + 1, list, index, n - index - 1);
            list[count = n - 1] = null;

            // Keeps the selection valid. With 3 rows and row 2 selected, deleting row 2 gives
            // count 2, equal to selected, so it becomes 1. Deleting row 0 instead moves it from 2
            // to 1. Removing the only row gives -1.
            if (selected > index || selected == count) {
                selected--;
            }

            correctScrollBar();
        }
    }

    public void deleteAll() {
        synchronized (monitor) {
            Array.fill(items, 0, count, null);
            count = 0;
            selected = -1;
            correctScrollBar();
        }
    }

    public int size() {
        return count;
    }

    public String getString(int index) {
        synchronized (monitor) {
            if (index < 0 || index >= count) {
                throw new IndexOutOfBoundsException("TextMenu.getString: аргумент index выходит из диапазона.");
            }

            return items[index];
        }
    }

    /**
     *  Возвращает номер выбранной строки или -1, если меню пусто.
     */
    public int getSelectedIndex() {
        return selected;
    }

    /**
     *  Выбирает строку; номер приводится к границам меню.
     */
    public void setSelectedIndex(int index) {
        synchronized (monitor) {
            int n = count;
            // Clamps the index: with 5 rows, -1 becomes 0 and 7 becomes 4. This lets the key
            // handlers pass selected ± 1 without bounds checks.
            selected = (n == 0) ? -1 : (index < 0) ? 0 : (index >= n) ? n - 1 : index;
            correctScrollBar();
        }
    }

    /**
     *  Задаёт команду, которую передают слушателю клавиша выбора и повторное
     *  касание выбранной строки.
     */
    public void setSelectCommand(Command command) {
        selectCommand = command;
    }

    /**
     *  Команда типа OK становится командой выбора.
     */
    public void addCommand(Command command) {
        super.addCommand(command);
        // Each OK command added replaces the previous select command.
        if (command != null && command.getCommandType() == Command.OK) {
            setSelectCommand(command);
        }
    }

    public void setCommandListener(CommandListener listener) {
        super.setCommandListener(listener);
        // A copy is kept because fireSelect calls the listener directly.
        this.listener = listener;
    }

    /**
     *  Возвращает шрифт строк меню.
     */
    protected Font getItemFont() {
        return Font.getDefaultFont();
    }

    @Override
    protected void paint(Graphics g) {
        Font font = getItemFont();
        // Adds 2 pixels above and below the text, which is drawn at top + 2.
        int line = font.getHeight() + 4;
        int width = getWidth();
        int clipY = g.getClipY();
        // Rows crossing the clip: with a 20-pixel row, clipY 30 and clip height 50, rows 1 through
        // 3 are drawn.
        int first = clipY / line;
        int last = (clipY + g.getClipHeight() - 1) / line;
        int selected = this.selected;

        g.setFont(font);

        synchronized (monitor) {
            for (int i = first; i <= last && i < count; i++) {
                int top = i * line;

                paintRow(g, i == selected, top, width, line);
                g.drawString(MultilinedStringBuilder.truncate(items[i], font, width - 4), 2, top + 2,
                    Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     *  Закрашивает фон строки (выбранной — цветом выделения) и ставит цвет её текста.
     */
    protected static void paintRow(Graphics g, boolean selected, int top, int width, int line) {
        if (selected) {
            // The selected row is filled across its full width and height with one system color,
            // and a second color is set for its text. Other rows only set the text color and leave
            // the background as is.
            g.setColor(RasterCanvas.getSystemColor(13));
            g.fillRect(0, top, width, line);
            g.setColor(RasterCanvas.getSystemColor(14));
        } else {
            g.setColor(RasterCanvas.getSystemColor(7));
        }
    }

    @Override
    protected void keyboardNotify(KeyboardEvent event) {
        int action = event.getAction();

        // Only actions 5 and 6 are handled; the select key fires only on action 6.
        if (action != 5 && action != 6) {
            return;
        }

        DeviceSettings settings = DeviceManager.getInstance().getSettings();
        int key = event.getKey();

        // Keys are compared with the keys the device settings map to 38, 36 and 37; these move the
        // selection up, move it down and fire the select command respectively.
        if (key == settings.getKeyUsedAs(38)) {
            setSelectedIndex(selected - 1);
        } else if (key == settings.getKeyUsedAs(36)) {
            setSelectedIndex(selected + 1);
        } else if (key == settings.getKeyUsedAs(37) && action == 6) {
            fireSelect();
        }
    }

    @Override
    protected void pointerNotify(PointerEvent event) {
        int line = getItemFont().getHeight() + 4;
        // The row under the pointer may lie past the last row; setSelectedIndex then clamps it, so
        // a tap below the list selects the last row.
        int index = event.getY() / line;

        switch (event.getAction()) {
        case 10:
            if (event.getButton() == 0) {
                // A press is remembered only on the row that was already selected, so the first
                // tap just selects a row and a later tap on it can fire.
                pressed = (index >= 0 && index < count && index == selected) ? index : -1;
                setSelectedIndex(index);
            }
            break;
        case 11:
            // Fires only when the primary button is released over the same row it was pressed on.
            if (event.getButton() == 0 && pressed >= 0 && pressed == index) {
                pressed = -1;
                fireSelect();
            }
            pressed = -1;
            break;
        }
    }

    private void fireSelect() {
        Command command = selectCommand;
        CommandListener listener = this.listener;

        // Nothing fires without a command, a listener and at least one row.
        if (command != null && listener != null && selected >= 0) {
            listener.commandAction(command, this);
        }
    }

    /**
     *  Ставит диапазон шкалы по числу строк и прокручивает к выбранной.
     */
    private void correctScrollBar() {
        // Uses the same row height as paint. If the selected row sits above the visible page, the
        // view scrolls to its top; if below, to align its bottom. With a 20-pixel row, a 60-pixel
        // page at position 0 and row 4 selected, top is 80 and 100 > 60, so the position becomes
        // 40.
        int line = getItemFont().getHeight() + 4;
        ScrollBar scroll = getScrollBar();

        scroll.setRange(count * line);

        int top = selected * line;
        int pos = scroll.getPosition();

        if (selected >= 0) {
            if (top < pos) {
                scroll.setPosition(top);
            } else if (top + line > pos + scroll.getPage()) {
                scroll.setPosition(top + line - scroll.getPage());
            }
        }

        repaint();
    }

}
